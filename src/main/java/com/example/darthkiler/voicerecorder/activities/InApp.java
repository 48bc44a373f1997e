/*
 * Runs the purchase screen: opening it logs an event and creates a Billing object, and the buy
 * button logs the choice and asks Billing to buy SKU_PRO. The listener passed to purchase logs a
 * completed purchase and reports each outcome in the in_app_message view.
 */
package com.example.darthkiler.voicerecorder.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.darthkiler.voicerecorder.Billing;
import com.example.darthkiler.voicerecorder.R;
import com.example.darthkiler.voicerecorder.utils.EventUtils;

/**
 * The purchase screen. Pro is unlocked only by a purchase that Billing confirms.
 */
public class InApp extends AppCompatActivity {
    private Billing billing;
    private EventUtils eventUtils;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app);
        message = findViewById(R.id.in_app_message);
        eventUtils = new EventUtils(this);
        eventUtils.logOpenBanner();
        billing = new Billing(this);
    }

    public void buyPro(View view) {
        eventUtils.logSelectPurchase(Billing.SKU_PRO);
        billing.purchase(Billing.SKU_PRO, new Billing.PurchaseListener() {
            @Override
            public void onPurchased(String sku) {
                eventUtils.logPurchase(sku);
                showMessage(R.string.purchase_done);
            }

            @Override
            public void onPurchaseFailed(boolean cancelled) {
                // A cancelled purchase gets its own text, and any other failure shows the general
                // failure text.
                showMessage(cancelled ? R.string.purchase_cancelled : R.string.purchase_failed);
            }
        });
    }

    public void close(View view) {
        finish();
    }

    /**
     * Each outcome replaces the text of the one before, and the view is made visible the first
     * time a result arrives.
     */
    private void showMessage(int text) {
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }
}
