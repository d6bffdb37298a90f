/*
 * Confirms a new unlock setting and, when done is tapped, commits it to user defaults according to
 * the "type" intent extra, then returns RESULT_OK. Type "0" stores login type 0 and the PIN from
 * the extras. Type "1" also copies the pending "file_name_temp" value into "file_name" and stores
 * login type 1. Each resume loads a Facebook interstitial and posts a runnable three seconds
 * later, which shows the ad only while fbshow is true and the ad has loaded.
 */
package alrera.applock.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import alrera.applock.R;
import alrera.applock.appthruster.utils.Utils;

public class ChangePasswordDoneActivity extends AppCompatActivity {
    TextView ivDone;
    Toolbar toolbar;
    private InterstitialAd interstitialAdFB;
    Handler handler = new Handler();

    /**
     * Gate read by runnable; the delayed show does nothing unless this is true.
     */
    boolean fbshow = false;

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (fbshow) {
                showFBInterstitial();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        initView();
    }

    private void initView() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Applock");
        toolbar.setNavigationOnClickListener(new NavigationClickListener());
        ivDone = (TextView) findViewById(R.id.ivDone);
        ivDone.setOnClickListener(new PasswordDoneClickListener());

    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Creates and starts loading a new interstitial on each call, replacing the previous
     * reference; onResume calls it every time the screen comes back.
     */
    private void loadFBInterstitialAd() {

        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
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

                // After the ad is closed, this clears the gate, starts loading the next ad and
                // drops any pending show, so the closed ad is not shown again by a queued
                // runnable.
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
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        loadFBInterstitialAd();
        // Posts the show attempt 3000 ms after resume, giving the ad load started on the line
        // above time to finish.
        handler.postDelayed(runnable, 3000);
    }


    class NavigationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setResult(RESULT_OK);
            finish();
        }
    }

    class PasswordDoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A type other than "0" or "1" skips both branches and saves nothing, but the activity
            // still finishes with RESULT_OK.
            if (getIntent().getStringExtra("type").equals("0")) {
                Utils.saveIntegerToUserDefaults(getApplicationContext(), "login_type", 0);
                Utils.saveToUserDefaults(getApplicationContext(), "pin", getIntent().getStringExtra("pin"));
            } else if (getIntent().getStringExtra("type").equals("1")) {
                Utils.saveToUserDefaults(getApplicationContext(), "file_name", Utils.getFromUserDefaults(getApplicationContext(), "file_name_temp"));
                Utils.saveIntegerToUserDefaults(getApplicationContext(), "login_type", 1);
                Utils.saveToUserDefaults(getApplicationContext(), "pin", getIntent().getStringExtra("pin"));
            }
            setResult(RESULT_OK);
            finish();
        }
    }
}
