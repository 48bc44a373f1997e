/*
 * Settings screen that reads and writes key/value option rows through AppDatabase's settings DAO
 * and mirrors them in the shared ApplicationClass.settings object. Database work runs on new
 * worker threads. Where views must change afterwards, a Handler created on the UI thread posts the
 * update back once the row is stored. Every write follows one pattern: delete all rows with the
 * option's key, then insert a single new row. The retention option "deleted" is written here as 0
 * when turned off and otherwise as a number of days. Changing the period requires ProVersion;
 * other users are sent to InApp.
 */
package com.example.darthkiler.voicerecorder.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.example.darthkiler.voicerecorder.ApplicationClass;
import com.example.darthkiler.voicerecorder.Billing;
import com.example.darthkiler.voicerecorder.FilesUtils;
import com.example.darthkiler.voicerecorder.ProVersion;
import com.example.darthkiler.voicerecorder.R;
import com.example.darthkiler.voicerecorder.database.AppDatabase;
import com.example.darthkiler.voicerecorder.database.SettingsDB;

import java.io.File;
import java.util.Locale;

public class SettingsActivity  extends ParentActivity {
    /**
     * Created anew in each onResume, so it is null until the first resume; restore checks for
     * that.
     */
    Billing billing;
    ProgressDialog progressDialog;
    /**
     * Opens the InApp screen; changeDays calls this when the user lacks the pro version.
     */
    public void startInapp(){
        Intent intent = new Intent(SettingsActivity.this,InApp.class);
        startActivity(intent);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // For non-pro users, the view returned by getAdView is appended to admoblayout3 when the
        // activity starts.
        if (!ProVersion.proversion){
            LinearLayout linearLayout = findViewById(R.id.admoblayout3);
            View view = getAdView();
            linearLayout.addView(view);

        }

    }

    /**
     * Retention period to restore when retention is switched back on. It starts at 1 and takes the
     * current settings.deleted value when retention is turned off. For example, with 7 days set,
     * turning retention off keeps 7 here and writes "0", and turning it on again writes "7". It
     * lives only in this instance, so after the activity is recreated it is 1 again.
     */
    int days =1;

    /**
     * Assigned on each worker thread from AppDatabase.getInstance before use.
     */
    AppDatabase db;



    boolean storePhone = true;

    /**
     * Handles a tap on the retention switch. checked captures switch3's state first, and the
     * tapped switch is then set to the opposite of it. The branch depends on what switch3 reads
     * afterwards. The first branch asks for confirmation before turning retention off, because
     * doing so empties the deleted folder. The other branch turns retention back on at once with
     * the remembered days value.
     */
    public void changeDaysState(final View switchView){
        boolean checked = ((Switch)findViewById(R.id.switch3)).isChecked();
        Switch s = (Switch)switchView;
        s.setChecked(!checked);
        if (((Switch)findViewById(R.id.switch3)).isChecked()){
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Warning!");
            builder.setMessage("This Action will clear section with deleted audios and all deleted files will be lost.");

            builder.setNegativeButton("Cancel", null);

            builder.setPositiveButton("Delete", null);


            final AlertDialog add = builder.create();

            // Set up the buttons
            add.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(final DialogInterface dialog) {


                    // getButton only returns the buttons once the dialog is shown, which is why
                    // this runs in onShow. Replacing their click listeners also drops the default
                    // auto-dismiss, so each handler calls dismiss itself.
                    Button b = add.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button c = add.getButton(AlertDialog.BUTTON_NEGATIVE);
                    FilesUtils.setButtonColors(c,SettingsActivity.this.getContext());
                    FilesUtils.setButtonColors(b,SettingsActivity.this.getContext());
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Created on the UI thread during the click, so runnables posted to it
                            // run there and may touch views.
                            final Handler handler = new Handler();
                            final Thread thread= new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    db = AppDatabase.getInstance(getApplicationContext());

                                    // Removes every existing "deleted" row, duplicates included,
                                    // so only the new row remains after the insert below.
                                    while (db.settingsDAO().findOption("deleted")!=null){

                                        db.settingsDAO().delete(db.settingsDAO().findOption("deleted"));
                                    }

                                    // 0 marks retention as off; onCreate shows the switch off for
                                    // any value other than 1, 7 or 30.
                                    final SettingsDB settingsDB = new SettingsDB("deleted","0");
                                    db.settingsDAO().insertAll(settingsDB);

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Empties the folder built from workingDirectory plus
                                            // deletedfoder only when it exists, since listFiles
                                            // gives null for a missing folder.
                                            if (new File(ApplicationClass.settings.workingDirectory+ApplicationClass.settings.deletedfoder).exists()){
                                                FilesUtils.deleteFiles(new File(ApplicationClass.settings.workingDirectory+ApplicationClass.settings.deletedfoder).listFiles());
                                            }
                                            // days must be saved before settings.deleted is
                                            // zeroed, or the period could not be restored when
                                            // retention is re-enabled.
                                            days = ApplicationClass.settings.deleted;
                                            ApplicationClass.settings.deleted = 0;
                                            ((Switch)switchView).setChecked(checked);
                                            // Hides constraintLayout34 and view19 while retention
                                            // is off; the other branch shows both again.
                                            findViewById(R.id.constraintLayout34).setVisibility(View.GONE);
                                            findViewById(R.id.view19).setVisibility(View.GONE);
                                        }
                                    });

                                }
                            });
                            thread.start();
                            // Dismisses at once; the database work and folder cleanup finish after
                            // the dialog is gone.
                            dialog.dismiss();
                        }
                    });
                    c.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                }
            });

            add.setCancelable(true);
            add.show();





        }else {
            // Turning retention on needs no confirmation: the tapped switch gets back the earlier
            // state and the remembered days value is written.
            s.setChecked(checked);
            final Handler handler = new Handler();
            final Thread thread= new Thread(new Runnable() {
                @Override
                public void run() {
                    db = AppDatabase.getInstance(getApplicationContext());

                    while (db.settingsDAO().findOption("deleted")!=null){

                        db.settingsDAO().delete(db.settingsDAO().findOption("deleted"));
                    }

                    // Stores the number as text, so 7 becomes "7".
                    final SettingsDB settingsDB = new SettingsDB("deleted",days+"");
                    db.settingsDAO().insertAll(settingsDB);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            findViewById(R.id.constraintLayout34).setVisibility(View.VISIBLE);
                            findViewById(R.id.view19).setVisibility(View.VISIBLE);
                            ApplicationClass.settings.deleted = days;
                        }
                    });

                }
            });
            thread.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);



        TextView versionText = findViewById(R.id.textView28);

        // Label shows the application name followed by a fixed version string.
        versionText.setText(String.format("%s, v. %s", FilesUtils.getApplicationName(SettingsActivity.this), "1.4.1"));




        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Options are read off the UI thread. A missing autosave row leaves autosave on,
                // and any stored value other than "true" turns it off.
                db = AppDatabase.getInstance(getApplicationContext());
                final SettingsDB sdcardOption = db.settingsDAO().findOption("sdcard");
                if (sdcardOption!=null){
                    sdcardOption.getValue().equals("true");
                }

                final SettingsDB autosaveOption = db.settingsDAO().findOption("autosave");
                boolean autosave=true;
                if (autosaveOption!=null){
                    if (autosaveOption.getValue().equals("true")){
                        autosave = true;
                    }else {
                        autosave = false;
                    }
                }


                // Copied into a final local so the posted runnable can read it.
                final boolean finalAutosave = autosave;
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Only 1, 7 and 30 count as retention on; the label reads "1 day" for 1
                        // and "7 days" for 7. Any other value, such as 0, shows the switch off
                        // with the 1-day label and hides the period row.
                        if (ApplicationClass.settings.deleted ==1 || ApplicationClass.settings.deleted ==7 || ApplicationClass.settings.deleted==30){
                            ((Switch)findViewById(R.id.switch3)).setChecked(true);
                            ((TextView)findViewById(R.id.textView59)).setText(String.format(Locale.ENGLISH, ApplicationClass.settings.deleted == 1 ? "%d day" : "%d days", ApplicationClass.settings.deleted));
                            findViewById(R.id.constraintLayout34).setVisibility(View.VISIBLE);
                        }else {
                            ((TextView)findViewById(R.id.textView59)).setText(R.string.day_1);
                            ((Switch)findViewById(R.id.switch3)).setChecked(false);
                            findViewById(R.id.constraintLayout34).setVisibility(View.GONE);
                        }


                        ((Switch) findViewById(R.id.switch2)).setChecked(finalAutosave);


                    }
                });

            }
        });
        thread.start();

    }


    /**
     * Asks billing to restore purchases when onResume has already created it. It then swaps
     * const555 for const666 if ProVersion.proversion is set when the call returns.
     */
    public void restore(View view){
        if (billing !=null){
            billing.restore();
        }


        if (ProVersion.proversion){
            findViewById(R.id.const555).setVisibility(View.GONE);
            findViewById(R.id.const666).setVisibility(View.VISIBLE);
            
        }
    }
    

    @Override
    protected void onResume() {
        // A fresh Billing object is created on every resume and replaces the previous reference.
        billing = new Billing(SettingsActivity.this);
        


        // Same panel swap as restore, so pro users see const666 whenever the screen resumes.
        if (ProVersion.proversion){
            findViewById(R.id.const555).setVisibility(View.GONE);
            findViewById(R.id.const666).setVisibility(View.VISIBLE);
        }
        super.onResume();
    }
    
    

    /**
     * Sets the pro flag straight from the switch's checked state.
     */
    public void changeproversion(View view){
        ProVersion.setProversion(((Switch)view).isChecked());
    }

    /**
     * Opens an email chooser addressed to support with a Suggestion subject. The body is prefilled
     * with the device model, Android release and application name.
     */
    public void support(View view){
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","support@voicerecorder.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Suggestion");
        intent.putExtra(Intent.EXTRA_TEXT, "Please, specify your suggestion below:\n\n\n\n\n\n\n\n" +
                "------------------------------------\nSuggestion\n" +
                "Model: "+ Build.MODEL+"\n" +
                "System Version: "+Build.VERSION.RELEASE+"\n"+
                "Application: "+ FilesUtils.getApplicationName(SettingsActivity.this)+"\n"+
                "Version:1.4.1\n");
        startActivity(Intent.createChooser(intent, "Send email..."));
    }

    /**
     * Shares the app's store link as plain text through a chooser.
     */
    public void shareLink(View view){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Hey! Look what I found! It's Great App!");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.voicerecorder");
        startActivity(Intent.createChooser(intent, "Share URL"));
    }

    /**
     * Opens the app's store page with an ACTION_VIEW intent.
     */
    public void rate(View view){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.voicerecorder"));
        startActivity(intent);
    }

    public void goToHelp(View view){
        Intent intent = new Intent(SettingsActivity.this,Help.class);
        startActivity(intent);
    }



    /**
     * Persists switch2's state as "true" or "false" on a worker thread, replacing any existing
     * autosave rows. It then copies the same state into settings.autoSaving.
     */
    public void changeAutosave(View view){

        Thread thread= new Thread(new Runnable() {
            @Override
            public void run() {
                db = AppDatabase.getInstance(getApplicationContext());

                while (db.settingsDAO().findOption("autosave")!=null){
                    db.settingsDAO().delete(db.settingsDAO().findOption("autosave"));
                }

                SettingsDB settingsDB ;


                if (((Switch)findViewById(R.id.switch2)).isChecked()){
                    settingsDB = new SettingsDB("autosave","true");
                }else {
                    settingsDB = new SettingsDB("autosave","false");
                }

                db.settingsDAO().insertAll(settingsDB);

                ApplicationClass.settings.autoSaving = ((Switch)findViewById(R.id.switch2)).isChecked();


            }
        });
        thread.start();

    }

    public void goToInApp(View view){
        Intent intent = new Intent(SettingsActivity.this,InApp.class);
        startActivity(intent);
    }

    public void goBack(View view){
        finish();
    }


    /**
     * Opens the "Keep on" dialog built from sort_alert for choosing 1, 7 or 30 days. Button
     * colors, labels and radio state are set in onShow, once the dialog's views exist.
     */
    public void changeDays(View view){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(View.inflate(this,R.layout.sort_alert,null));

        builder.setTitle("Keep on");

        builder.setPositiveButton("Confirm", null);
        builder.setNegativeButton("Cancel",null);

        final AlertDialog add = builder.create();

        // Set up the buttons
        add.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {
                add.setCancelable(true);


                final Button b = add.getButton(AlertDialog.BUTTON_POSITIVE);
                Button c = add.getButton(AlertDialog.BUTTON_NEGATIVE);
                FilesUtils.setButtonColors(b,SettingsActivity.this.getContext());
                FilesUtils.setButtonColors(c,SettingsActivity.this.getContext());

                ((TextView)add.findViewById(R.id.textView34)).setText(R.string.day_1);
                ((TextView)add.findViewById(R.id.textView33)).setText(R.string.day_7);
                ((TextView)add.findViewById(R.id.textView27)).setText(R.string.day_30);

                final RadioGroup radioButtonGroup = add.findViewById(R.id.radioGroup);

                // Preselects the radio button for the current period; any other value, such as 0
                // when retention is off, falls back to the 1-day button.
                switch (ApplicationClass.settings.deleted){
                    case 1:{
                        ((RadioButton)radioButtonGroup.findViewById(R.id.radioButton)).setChecked(true);
                        break;
                    }
                    case 7:{
                        ((RadioButton)radioButtonGroup.findViewById(R.id.radioButton2)).setChecked(true);
                        break;
                    }
                    case 30:{
                        ((RadioButton)radioButtonGroup.findViewById(R.id.radioButton3)).setChecked(true);
                        break;
                    }
                    default: {
                        ((RadioButton)radioButtonGroup.findViewById(R.id.radioButton)).setChecked(true);
                        break;
                    }
                }



                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only pro users can save a new period; others are sent to InApp and the
                        // choice is dropped.
                        if (ProVersion.getProVersion()){
                            // Starts as "1": radioButton3 gives "30", otherwise radioButton2 gives
                            // "7", otherwise "1" stays.
                            String daysValue = "1";
                            if (((RadioButton)radioButtonGroup.findViewById(R.id.radioButton3)).isChecked()){
                                daysValue = "30";
                            }else {
                                if (((RadioButton)radioButtonGroup.findViewById(R.id.radioButton2)).isChecked()){
                                    daysValue = "7";
                                }
                            }
                            final String finalDaysValue = daysValue;
                            final Handler handler = new Handler();
                            Thread thread= new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    db = AppDatabase.getInstance(getApplicationContext());

                                    // Same replace-all pattern as changeDaysState, so only one
                                    // "deleted" row remains.
                                    while (db.settingsDAO().findOption("deleted")!=null){

                                        db.settingsDAO().delete(db.settingsDAO().findOption("deleted"));
                                    }

                                    final SettingsDB settingsDB = new SettingsDB("deleted", finalDaysValue);
                                    db.settingsDAO().insertAll(settingsDB);

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            ((TextView)findViewById(R.id.textView59)).setText(String.format(finalDaysValue.equals("1") ? "%s day" : "%s days", finalDaysValue));
                                            // The label and settings.deleted change only after the
                                            // row is written; Integer.valueOf turns "30" back into
                                            // 30.
                                            ApplicationClass.settings.deleted = Integer.valueOf(finalDaysValue);

                                        }
                                    });

                                }
                            });
                            thread.start();
                        }else {
                            startInapp();
                        }

                        // The dialog closes in both cases, before the worker thread finishes.
                        dialog.dismiss();
                    }
                });
                c.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }
        });

        add.setCancelable(false);
        add.show();

    }

    /**
     * Returns the activity itself; used as the Context for FilesUtils.setButtonColors.
     */
    Context getContext(){
        return this;
    }

}
