package com.example.darthkiler.voicerecorder;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.example.darthkiler.voicerecorder.database.AppDatabase;
import com.example.darthkiler.voicerecorder.database.SettingsDAO;
import com.example.darthkiler.voicerecorder.database.SettingsDB;

import java.util.List;

/**
 * Talks to Play billing. The pro version is switched on only by a purchase of SKU_PRO that the
 * billing client reports; nothing here ever switches it off.
 */
public class Billing implements PurchasesUpdatedListener {
    public static final String SKU_PRO = "pro_version";

    /**
     * Told how a purchase started with purchase() ended.
     */
    public interface PurchaseListener {
        void onPurchased(String sku);

        void onPurchaseFailed(boolean cancelled);
    }

    private final Activity activity;
    private final BillingClient billingClient;
    private PurchaseListener purchaseListener;

    /**
     * Connects and, once connected, reads the purchases already made.
     */
    public Billing(Activity activity) {
        this.activity = activity;
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK)
                    readPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Reads the purchases again and tells the user what was found.
     */
    public void restore() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() != BillingClient.BillingResponse.OK)
            Toast.makeText(activity, R.string.restore_failed, Toast.LENGTH_SHORT).show();
        else if (confirm(result.getPurchasesList()))
            Toast.makeText(activity, R.string.purchase_restored, Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(activity, R.string.no_purchases_found, Toast.LENGTH_SHORT).show();
    }

    public void purchase(String sku, PurchaseListener listener) {
        purchaseListener = listener;
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSku(sku)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        int responseCode = billingClient.launchBillingFlow(activity, params);
        if (responseCode != BillingClient.BillingResponse.OK)
            onPurchasesUpdated(responseCode, null);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        boolean bought = responseCode == BillingClient.BillingResponse.OK && confirm(purchases);
        if (purchaseListener != null) {
            if (bought)
                purchaseListener.onPurchased(SKU_PRO);
            else
                purchaseListener.onPurchaseFailed(responseCode == BillingClient.BillingResponse.USER_CANCELED);
        }
    }

    private void readPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() == BillingClient.BillingResponse.OK)
            confirm(result.getPurchasesList());
    }

    /**
     * Switches the pro version on when the list holds SKU_PRO.
     */
    private boolean confirm(List<Purchase> purchases) {
        if (purchases == null)
            return false;
        for (Purchase purchase : purchases) {
            if (SKU_PRO.equals(purchase.getSku())) {
                setProVersion();
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the static flag at once and stores the "proversion" option on a worker thread, since
     * Room refuses the main thread.
     */
    private void setProVersion() {
        ProVersion.setProversion(true);
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                SettingsDAO settingsDAO = AppDatabase.getInstance(context).settingsDAO();
                while (settingsDAO.findOption("proversion") != null) {
                    settingsDAO.delete(settingsDAO.findOption("proversion"));
                }
                settingsDAO.insertAll(new SettingsDB("proversion", "true"));
            }
        }).start();
    }
}
