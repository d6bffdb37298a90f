/*
 * Collects a security question and its answer once a PIN has been chosen, saves them with the PIN
 * from the launching intent's "Pin" extra and a login_type of 0 through Utils, then opens
 * MainActivity for a result. On Lollipop and later, the save-and-continue step first checks that
 * the app holds the usage-stats app op, except on devices whose name contains "lg" but not
 * "nexus". If the op is missing, a dialog points the user to the usage access settings. When
 * MainActivity returns RESULT_OK, this activity finishes with RESULT_OK too. An interstitial ad is
 * built and loaded on creation and reloaded after each close.
 */
package alrera.applock.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

import alrera.applock.R;
import alrera.applock.appthruster.utils.AlertMessages;
import alrera.applock.appthruster.utils.Utils;

public class ConfirmEmailActivity extends Activity
{
    EditText etAnswer;
    AlertMessages message;
    Spinner spinner_question;
    TextView tvDone;

    /**
     * Request code shared by Grant_Permission and onRequestPermissionsResult, so the grant result
     * can be matched to its request.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 124;
    /**
     * Assigned in onCreate before loadAdmobAd runs, because loadAdmobAd dereferences it.
     */
    private InterstitialAd mInterstitialAdMob;

    /**
     * Returns true when the usage-stats op is MODE_ALLOWED for this app's uid and package, so true
     * means the flow may proceed without the dialog.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    static public boolean needPermissionForBlocking(Context ctx) {

        AppOpsManager appOpsManager = (AppOpsManager)ctx.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow reports a mode instead of throwing, so MODE_IGNORED, MODE_ERRORED or
        // MODE_DEFAULT all yield false.
        int mode =  appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), ctx.getPackageName());
        return (mode == AppOpsManager.MODE_ALLOWED);

    }


    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmemail);


         // Creating the ad object must come first, because loadAdmobAd calls loadAd on the field.
         mInterstitialAdMob = showAdmobFullAd();
        loadAdmobAd();
        message = new AlertMessages(ConfirmEmailActivity.this);
        spinner_question=findViewById(R.id.spinner_question);
        etAnswer=findViewById(R.id.etAnswer);
        tvDone=findViewById(R.id.tvDone);
        // The question text saved on submit is the string of the selected entry in this array.
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(ConfirmEmailActivity.this,
                android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.array_question));
        spinnerArrayAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinner_question.setAdapter(spinnerArrayAdapter);
        // The listener does nothing; the selection is only read when Done is tapped.
        spinner_question.setOnItemSelectedListener(new QuestionSelectionListener());
        tvDone.setOnClickListener(new AnswerSubmitListener());
    }

    class QuestionSelectionListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent,
                                   View view, int pos, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    }

    class AnswerSubmitListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Only an exactly empty answer is rejected; an answer of spaces is accepted and saved.
            if(etAnswer.getText().toString().equals(""))
                Toast.makeText(getApplicationContext(), "Please enter security question answer..", Toast.LENGTH_SHORT).show();
            else
            {
                // On this path the question and answer are saved before the usage-access check, so
                // they persist even when the dialog is shown; the PIN is saved only when the flow
                // continues.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

                    // For example, "LGE Nexus 5" contains both "lg" and "nexus" and is checked,
                    // while "LGE LG-H870" contains "lg" only and skips the check.
                    String phoneName = Build.MANUFACTURER + " " + Build.MODEL;

                    Utils.saveToUserDefaults(getApplicationContext(), "security_answer",  etAnswer.getText().toString());
                    Utils.saveToUserDefaults(getApplicationContext(), "security_question",  spinner_question.getSelectedItem().toString());

                if(phoneName.toLowerCase().contains("lg")){
                    if(phoneName.toLowerCase().contains("nexus")){
                        if (needPermissionForBlocking(getApplicationContext())) {

                            // getExtras() is null when the launching intent carries no extras, so
                            // this activity must be started with a "Pin" extra.
                            Utils.saveToUserDefaults(ConfirmEmailActivity.this, "pin", getIntent().getExtras().getString("Pin"));
                            Utils.saveIntegerToUserDefaults(ConfirmEmailActivity.this, "login_type", 0);
                            // Request code 1 is the one onActivityResult waits for before
                            // finishing this activity.
                            startActivityForResult(new Intent(ConfirmEmailActivity.this, MainActivity.class), 1);

                        }
                        else{
                            // The dialog does not retry; after granting access the user must tap
                            // Done again.
                            displayDialogue();
                        }
                    }

                    else
                    {
                        Utils.saveToUserDefaults(ConfirmEmailActivity.this, "pin", getIntent().getExtras().getString("Pin"));
                        Utils.saveIntegerToUserDefaults(ConfirmEmailActivity.this, "login_type", 0);
                        startActivityForResult(new Intent(ConfirmEmailActivity.this, MainActivity.class), 1);
                    }
                    }
                    else {

                    // Devices without "lg" in their name always take the usage-access check.
                    if (needPermissionForBlocking(getApplicationContext())) {

                        Utils.saveToUserDefaults(ConfirmEmailActivity.this, "pin", getIntent().getExtras().getString("Pin"));
                        Utils.saveIntegerToUserDefaults(ConfirmEmailActivity.this, "login_type", 0);
                        startActivityForResult(new Intent(ConfirmEmailActivity.this, MainActivity.class), 1);

                    } else {
                        displayDialogue();

                    }


                }
                }else {
                    // Before Lollipop there is no usage-access check, so everything is saved and
                    // MainActivity opens directly.
                    Utils.saveToUserDefaults(getApplicationContext(), "security_answer",  etAnswer.getText().toString());
                    Utils.saveToUserDefaults(getApplicationContext(), "security_question",  spinner_question.getSelectedItem().toString());
                    Utils.saveToUserDefaults(ConfirmEmailActivity.this, "pin", getIntent().getExtras().getString("Pin"));
                    Utils.saveIntegerToUserDefaults(ConfirmEmailActivity.this, "login_type", 0);
                    startActivityForResult(new Intent(ConfirmEmailActivity.this, MainActivity.class), 1);
                }
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code or result leaves this activity open, for example when the user
        // backs out of MainActivity with RESULT_CANCELED.
        if ((resultCode == RESULT_OK) && (requestCode == 1))
        {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only code 124 is handled here, and its granted branch takes no action; other codes go to
        // the superclass.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS: {

                // If request is cancelled, the result arrays are empty
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted


                }
                break;
            }


            default: {
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
            }
        }
    }

    /**
     * Returns true if GET_ACCOUNTS is already granted; otherwise starts the system request and
     * returns false, with the answer arriving later in onRequestPermissionsResult.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean Grant_Permission()
    {
        if(ActivityCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.GET_ACCOUNTS)
                == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        else
        {
            requestPermissions(new String[]{android.Manifest.permission.GET_ACCOUNTS}, REQUEST_CODE_ASK_PERMISSIONS);
            return false;
        }
    }

    /**
     * Inflates lout_permission as a custom dialog. The turn-on image opens the system usage access
     * screen and dismisses the dialog; the cancel text only dismisses it.
     */
    public void displayDialogue()
    {


        LayoutInflater inflater = LayoutInflater.from(ConfirmEmailActivity.this);
        View rowView = inflater.inflate(R.layout.lout_permission,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmEmailActivity.this);
        builder.setView(rowView);
        final AlertDialog alertDialog = builder.create();


        final TextView tvcancel = rowView.findViewById(R.id.tvcancel);
        final ImageView ivturnon = rowView.findViewById(R.id.ivTurnOn);

        ivturnon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // The settings screen is started without a result, so nothing here rechecks access
                // on return.
                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));

                alertDialog.dismiss();

            }
        });



        tvcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });







        alertDialog.show();



    }


    /**
     * Backing out reports RESULT_OK, the same result as a completed setup, so the caller cannot
     * tell the two apart.
     */
    @Override
    public void onBackPressed()
    {
        setResult(Activity.RESULT_OK);
        finish();
    }
    /**
     * A stricter check than needPermissionForBlocking: besides MODE_ALLOWED it requires the
     * usage-stats query to return data, and it returns false before Lollipop or when no
     * AppOpsManager is available.
     */
    public static boolean hasPermission(@NonNull Context context) {
        // UsageStatsManager was introduced in the API level 21
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOpsManager == null) {
            return false;
        }
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        if (mode != AppOpsManager.MODE_ALLOWED) {
            return false;
        }
        long endTime = System.currentTimeMillis();
        UsageStatsManager usageStatsManager =
                (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // The window is the last 10 seconds (1000 * 10 ms); with endTime 50,000 it spans 40,000 to
        // 50,000, and daily buckets overlapping it may be returned.
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, endTime - 1000 * 10, endTime);
        return stats != null && !stats.isEmpty();
    }
    /**
     * Builds the interstitial with the ad unit id from resources; the listener reloads after each
     * close so the next show has a fresh ad.
     */
    private InterstitialAd showAdmobFullAd() {

        InterstitialAd mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}


            @Override
            public void onAdOpened() {}

            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }
        });

        return mInterstitialAd;
    }

    private void loadAdmobAd() {
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the ad only when it is non-null and loaded; otherwise the call does nothing.
     */
    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }
}
