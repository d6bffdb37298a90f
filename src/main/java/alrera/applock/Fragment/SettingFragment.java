/*
 * Runs the settings screen of the app-lock app. onCreateView inflates the layout, binds its rows
 * and icons, and sets each icon from a stored preference flag. Tapping a row flips that flag and
 * its icon, or opens another screen. The activity field is shared by every preference read, intent
 * and toast. Two helpers post the stored email to server URLs held in string resources and show a
 * toast when the call succeeds. Each resume also loads an interstitial ad and posts a runnable
 * with a 3000 ms delay.
 */
package alrera.applock.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import alrera.applock.Activity.AppIconHideActivity;
import alrera.applock.Activity.ChangeEmailActivity;
import alrera.applock.R;
import alrera.applock.appthruster.utils.Utils;

/**
 * Lint is suppressed because of the constructor that takes the activity; the empty one lets the
 * system recreate the fragment. "activity" is set there and again in onCreateView, and backs every
 * preference, intent and toast below.
 */
@SuppressLint("ValidFragment")
public class SettingFragment extends Fragment {

    /**
     * Rows are found in init; buttonClick attaches their listeners, so init must run first.
     */
    RelativeLayout lout_edapplock, lout_sound,lout_rate;
    RelativeLayout lout_AppRminder,lout_installalert,lout_cleanup,hideapp,lout_changeemail,laout_aboutus,lout_more;
    Activity activity;
    /**
     * A Handler built with no arguments is tied to the looper of the thread that creates the
     * fragment, so the delayed runnable runs on that thread.
     */
    Handler handler = new Handler();
    private InterstitialAd interstitialAdFB;
    /**
     * Starts true and is cleared only when an interstitial is dismissed; the delayed runnable
     * reads it.
     */
    boolean fbshow = true;
    ImageView ivlockunlock, sound;
    ImageView ivappRminder,ivInstallAlert,ivCleanup,hideappbtn;
    public SettingFragment() {
    }

    public SettingFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces whatever the constructor stored, so a fragment recreated through the empty
        // constructor also gets a non-null activity.
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // init must come before buttonClick and the icon setup below, because both use the views
        // init finds; reversing them would throw a NullPointerException.
        init(view);
        buttonClick();
        // The lock icon and the row's selected flag follow the stored "valid_edapplock" flag.
        // Only 0 shows lock_unlock; any other stored value shows edapplock and selects the row.
        // The flag is read with the "1" accessors, so it must also be written with
        // saveToUserDefaults1.
        if (Utils.getFromUserDefaults1(activity, "valid_edapplock") == 0) {
            ivlockunlock.setImageResource(R.drawable.lock_unlock);
        } else {
            ivlockunlock.setImageResource(R.drawable.edapplock);
            lout_edapplock.setSelected(true);
        }
        if (Utils.getFromUserDefaults1(activity, "param_valid_sound") == 1) {
            sound.setImageResource(R.drawable.sound_on);
            lout_sound.setSelected(true);
        } else {
            sound.setImageResource(R.drawable.sound_off);
        }
        // For this key, 0 shows sound_on and any other value shows sound_off.
        // NewAppReminderClickListener uses the same mapping, so the screen stays in step after a
        // tap.
        if (Utils.getIntegerFromUserDefaults(activity,"new_app_reminder") == 0){
            ivappRminder.setImageResource(R.drawable.sound_on);
        }else {
            ivappRminder.setImageResource(R.drawable.sound_off);
        }
        // This key uses the opposite mapping: 0 shows sound_off and any other value shows
        // sound_on, as InstallAlertClickListener also does.
        if (Utils.getIntegerFromUserDefaults(activity,"app_install_alert") == 0){
            ivInstallAlert.setImageResource(R.drawable.sound_off);
        }else {
            ivInstallAlert.setImageResource(R.drawable.sound_on);
        }
        // Same mapping as new_app_reminder: 0 shows sound_on, matching
        // CleanupReminderClickListener.
        if (Utils.getIntegerFromUserDefaults(activity,"cleanup_reminder") == 0){
            ivCleanup.setImageResource(R.drawable.sound_on);
        }else {
            ivCleanup.setImageResource(R.drawable.sound_off);
        }
        return view;

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Precondition: the host activity must be an AppCompatActivity with a support action bar.
     * Otherwise the cast or setTitle call throws before any view is bound.
     */
    public void init(View view) {
        ((AppCompatActivity)activity).getSupportActionBar().setTitle("Setting");

        lout_edapplock = (RelativeLayout) view.findViewById(R.id.lout_edapplock);
        lout_sound = (RelativeLayout) view.findViewById(R.id.lout_sound);
        lout_AppRminder = (RelativeLayout)view.findViewById(R.id.lout_AppRminder);
        lout_installalert = (RelativeLayout)view.findViewById(R.id.lout_installalert);
        lout_cleanup =(RelativeLayout)view.findViewById(R.id.lout_cleanup);
        hideapp = (RelativeLayout)view.findViewById(R.id.hideapp);
        lout_changeemail = (RelativeLayout)view.findViewById(R.id.lout_changeemail);
        ivlockunlock = (ImageView) view.findViewById(R.id.ivlockunlock);
        sound = (ImageView) view.findViewById(R.id.sound);
        hideappbtn = (ImageView) view.findViewById(R.id.hideappbtn);
        ivappRminder = (ImageView) view.findViewById(R.id.ivappRminder);
        ivInstallAlert = (ImageView) view.findViewById(R.id.ivInstallAlert);
        ivCleanup = (ImageView) view.findViewById(R.id.ivCleanup);

        // The manufacturer and model are joined with a space, for example "samsung SM-X" for
        // manufacturer "samsung". The contains check is case-sensitive, so only a lowercase
        // "samsung" hides the row.
        String model = Build.MANUFACTURER+" "+Build.MODEL ;
        Log.e("model no",model);
        if (model.contains("samsung")){
            hideapp.setVisibility(View.GONE);
        }else {
            hideapp.setVisibility(View.VISIBLE);
        }
    }

    public void buttonClick() {
        lout_changeemail.setOnClickListener(new ChangeEmailClickListener());
        lout_cleanup.setOnClickListener(new CleanupReminderClickListener());
        lout_installalert.setOnClickListener(new InstallAlertClickListener());
        lout_AppRminder .setOnClickListener(new NewAppReminderClickListener());
        lout_edapplock.setOnClickListener(new EdAppLockClickListener());
        lout_sound.setOnClickListener(new SoundClickListener());

        // When the row is GONE, this listener can't be reached by a tap.
        hideapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, AppIconHideActivity.class));
            }
        });
    }

    /**
     * Reads the int flag. Exactly 1 is saved as 0 and shows sound_off; any other value is saved as
     * 1 and shows sound_on.
     */
    class InstallAlertClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if (Utils.getIntegerFromUserDefaults(activity,"app_install_alert") == 1){
                Utils.saveIntegerToUserDefaults(activity,"app_install_alert",0);
                ivInstallAlert.setImageResource(R.drawable.sound_off);
            }else {
                Utils.saveIntegerToUserDefaults(activity,"app_install_alert",1);
                ivInstallAlert.setImageResource(R.drawable.sound_on);
            }
        }
    }

    /**
     * Flips cleanup_reminder between 1 and 0. Any value other than 1 becomes 1 and shows
     * sound_off; 1 becomes 0 and shows sound_on.
     */
    class CleanupReminderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (Utils.getIntegerFromUserDefaults(activity,"cleanup_reminder") == 1){
                Utils.saveIntegerToUserDefaults(activity,"cleanup_reminder",0);
                ivCleanup.setImageResource(R.drawable.sound_on);
            }else {
                Utils.saveIntegerToUserDefaults(activity,"cleanup_reminder",1);
                ivCleanup.setImageResource(R.drawable.sound_off);
            }
        }
    }

    /**
     * Uses the fragment's startActivity, so the fragment must be attached when the row is tapped.
     */
    class ChangeEmailClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            startActivity( new Intent(activity, ChangeEmailActivity.class));
        }
    }

    /**
     * Writes a boolean to the private "pref" file. commit() writes synchronously on the calling
     * thread.
     */
    private void SavePreferences(String key, Boolean value) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    /**
     * Reads from the same "pref" file as SavePreferences and returns false when the key is absent.
     */
    private Boolean getpreferences(String key) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }
    /**
     * Flips new_app_reminder: 1 becomes 0 with sound_on, and any other value becomes 1 with
     * sound_off.
     */
    class NewAppReminderClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if (Utils.getIntegerFromUserDefaults(activity,"new_app_reminder")==1){
                Utils.saveIntegerToUserDefaults(activity,"new_app_reminder",0);
                ivappRminder.setImageResource(R.drawable.sound_on);
            }else {
                Utils.saveIntegerToUserDefaults(activity,"new_app_reminder",1);
                ivappRminder.setImageResource(R.drawable.sound_off);
            }
        }
    }
    /**
     * Unlike the int listeners, this one never reads the store; the view's selected flag is its
     * only state.
     */
    class EdAppLockClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // The branch follows the row's selected flag, which onCreateView sets from the stored
            // value.
            if (lout_edapplock.isSelected()) {
                lout_edapplock.setSelected(false);
                ivlockunlock.setImageResource(R.drawable.lock_unlock);
                Utils.saveToUserDefaults1(activity, "valid_edapplock", 0);
            } else {
                lout_edapplock.setSelected(true);
                ivlockunlock.setImageResource(R.drawable.edapplock);
                Utils.saveToUserDefaults1(activity, "valid_edapplock", 1);
            }
        }
    }
    class SoundClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Like the lock row, this toggles on the view's selected flag, set in onCreateView. It
            // writes 0 or 1 with the "1" accessors read there.
            if (lout_sound.isSelected()) {
                lout_sound.setSelected(false);
                sound.setImageResource(R.drawable.sound_off);
                Utils.saveToUserDefaults1(activity, "param_valid_sound", 0);

            } else {
                lout_sound.setSelected(true);
                sound.setImageResource(R.drawable.sound_on);
                Utils.saveToUserDefaults1(activity, "param_valid_sound", 1);
            }
        }
    }

    /**
     * Posts the stored email and the given code as form parameters to the URL in
     * R.string.app_hide. The timeout is 60000 ms, and ApplicationHideResponseHandler handles the
     * reply.
     */
    private void sendApplicationHide(String code) {
        String email = Utils.getFromUserDefaults(activity, "valid_email");
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("code", code);
        Log.e("app hide response", "" + params);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(getString(R.string.app_hide), params, new
                ApplicationHideResponseHandler());
    }

    /**
     * Like sendApplicationHide but sends only the email, to R.string.uninstall_prevent, and hands
     * the reply to PreventUninstallResponseHandler.
     */
    private void preventUninstall(){
        String email = Utils.getFromUserDefaults(activity, "valid_email");
        RequestParams params = new RequestParams();
        params.put("email", email);
        Log.e("app hide response", "" + params);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(getString(R.string.uninstall_prevent), params, new
                PreventUninstallResponseHandler());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 17 with RESULT_OK starts the server call; any other code or result
        // only reaches super.
        if(requestCode==17 && resultCode == Activity.RESULT_OK){
            preventUninstall();
        }
    }

    /**
     * Only onSuccess does work here: it shows a toast through the activity field. The other
     * callbacks just defer to the library's base handler.
     */
    class PreventUninstallResponseHandler extends AsyncHttpResponseHandler {
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(String response) {
            super.onSuccess(response);
            Toast.makeText(activity, "Please check your email. We sent notification to your email.", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(Throwable e, String response) {
            super.onFailure(e, response);
        }
    }

    /**
     * Same shape as PreventUninstallResponseHandler; only the toast text differs.
     */
    class ApplicationHideResponseHandler extends AsyncHttpResponseHandler {
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(String response) {
            super.onSuccess(response);
            Toast.makeText(activity, "Please check your Email. we sent notification to your Email.", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(Throwable e, String response) {
            super.onFailure(e, response);
        }
    }

    /**
     * Each call builds a new InterstitialAd with the placement ID from R.string.fb_interstitial
     * and replaces the previous field value. loadAd at the end starts the load.
     */
    private void loadFBInterstitialAd() {

        interstitialAdFB = new InterstitialAd(getActivity(),  getResources().getString(R.string.fb_interstitial));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // After a dismissal, fbshow is cleared, a fresh ad starts loading in the same
                // object, and any pending post of runnable is removed from the handler.
                fbshow = false;
                interstitialAdFB.loadAd();
                handler.removeCallbacks(runnable);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAdFB.loadAd();
    }

    private void showFBInterstitial() {
        // The null check is needed because the field is only set once loadFBInterstitialAd has
        // run; the show happens only when the load has completed.
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen builds and loads another ad and posts
        // one more delayed runnable.
        loadFBInterstitialAd();
        handler.postDelayed(runnable, 3000);
    }

    /**
     * Posted 3000 ms after each resume and cancelled by onInterstitialDismissed if it is still
     * pending.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (fbshow) {
            } else {
            }

        }
    };

}
