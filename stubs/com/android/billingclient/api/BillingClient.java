// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient (library 1.x API, int response codes).
// It always answers unpaid: the connection succeeds, queryPurchases finds no purchase, and a purchase flow ends with
// USER_CANCELED and no purchase. Callbacks come on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

public class BillingClient {
    private static final String TAG = "BillingStandIn";

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * This always reports OK and never calls onBillingServiceDisconnected, whereas the library
     * binds to the Play Store service and can fail or lose the connection.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        Log.d(TAG, "queryPurchases " + skuType + ": none");
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<Purchase>());
    }

    /**
     * The activity is ignored and no purchase screen opens, unlike the library, which shows the
     * Play purchase dialog.
     */
    public int launchBillingFlow(Activity activity, final BillingFlowParams params) {
        Log.d(TAG, "launchBillingFlow " + params.getSku() + ": ends unpaid");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        return BillingResponse.OK;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
