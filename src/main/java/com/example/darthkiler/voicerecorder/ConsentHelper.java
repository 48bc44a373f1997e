package com.example.darthkiler.voicerecorder;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.example.darthkiler.voicerecorder.activities.ParentActivity;

import java.lang.ref.WeakReference;

/**
 * Asks once whether ads may be personalised. The answer is kept with SharedPreferance; once it
 * exists the activity's isDecition is set and no dialog shows.
 */
public class ConsentHelper {
    static final String CONSENT = "consent";
    static final int PERSONALIZED = 1;
    static final int NON_PERSONALIZED = 2;

    /**
     * MainActivity calls initialise() in onCreate and again in onResume; this keeps the second
     * call from opening another dialog while the first is still on screen over the same activity.
     */
    private static WeakReference<AlertDialog> shownDialog;

    private final ParentActivity activity;

    public ConsentHelper(ParentActivity activity) {
        this.activity = activity;
    }

    public void initialise() {
        if (new SharedPreferance().GetSharedPreferences_int(activity, CONSENT) != 0) {
            activity.isDecition = true;
            return;
        }
        AlertDialog shown = shownDialog == null ? null : shownDialog.get();
        if (shown != null && shown.isShowing() && shown.getOwnerActivity() == activity)
            return;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.consent_title)
                .setMessage(R.string.consent_message)
                .setPositiveButton(R.string.consent_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        save(PERSONALIZED);
                    }
                })
                .setNegativeButton(R.string.consent_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        save(NON_PERSONALIZED);
                    }
                })
                .setCancelable(false)
                .create();
        dialog.setOwnerActivity(activity);
        dialog.show();
        shownDialog = new WeakReference<>(dialog);
    }

    private void save(int consent) {
        new SharedPreferance().SalveazaSharedPreferences_int(CONSENT, consent, activity);
        activity.isDecition = true;
    }
}
