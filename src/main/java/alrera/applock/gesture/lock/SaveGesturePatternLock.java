/*
 * Lets the user draw a gesture and, on confirm, stores it as the single named entry in a gesture
 * file under the app's external files directory. The overlay listener keeps two pieces of shared
 * state, whether a stroke began and the latest gesture, and the confirm handler needs both before
 * it saves. After a successful save it writes a screenshot of the root layout to private storage,
 * records the lock type through Utils, sets the result and finishes. The background comes from a
 * Base64 bitmap kept through Utils, with a bundled image as fallback. An interstitial ad is loaded
 * each time the activity resumes.
 */
package alrera.applock.gesture.lock;

import android.app.Activity;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.FileOutputStream;

import alrera.applock.R;
import alrera.applock.appthruster.utils.Utils;

public class SaveGesturePatternLock extends Activity {

    TextView Redraw, Confirm;
    GestureOverlayView gestureOverlayView;
    GestureLibrary mLibrary;
    Gesture mCurrentGesture;
    /**
     * Set when a stroke starts and cleared only by a redraw; the confirm handler also checks that
     * mCurrentGesture is non-null.
     */
    boolean mGestureDrawn;
    private boolean isFromTAB = false;
    RelativeLayout rootviews;
    private com.google.android.gms.ads.InterstitialAd interstitialAds;
    private GestureOverlayView.OnGestureListener mGestureListener = new GestureEventListener();

    private InterstitialAd interstitialAdFB;

    Handler handler = new Handler();
    /**
     * Set true after a confirmed save and back to false when the interstitial is dismissed.
     */
    boolean fbshow = false;

    /**
     * Returns null when the text is not valid Base64, because that exception is caught. It also
     * returns null when the bytes are not a decodable image, since decodeByteArray returns null.
     */
    public static Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Renders the view into a bitmap of its current size. A view that is not laid out yet has
     * width or height 0, so createBitmap throws, the catch logs it, and null is returned.
     */
    public static Bitmap captureScreen(View v) {
        Bitmap screenshot = null;
        if (v == null) return null;
        try {
            int width = v.getWidth();
            int height = v.getHeight();
            screenshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(screenshot);
            v.draw(c);
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        return screenshot;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_savegesturepatternlock);
        Initialization();
    }

    public void Initialization() {
        try {
            rootviews = (RelativeLayout) findViewById(R.id.rootviews);
            Bitmap back;

            // An empty stored value means no custom background was chosen, so the bundled image is
            // used.
            if (Utils.getFromUserDefaults(this, "valid_background").equals("")) {
                back = BitmapFactory.decodeResource(getResources(), R.drawable.applock_0);
            } else {
                BitmapDrawable drawable = new BitmapDrawable(StringToBitMap(Utils.getFromUserDefaults(getApplicationContext(), "valid_background")));
                back = drawable.getBitmap();
            }
            // An undecodable stored string leaves back null, so the bundled image is used here as
            // well.
            if (back != null) {
                rootviews.setBackgroundDrawable(new BitmapDrawable(getResources(), back));
            } else {
                rootviews.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.applock_0)));
            }

            Redraw = (TextView) findViewById(R.id.redaw);
            Redraw.setText("REDRAW");
            Confirm = (TextView) findViewById(R.id.continues);
            Confirm.setText("CONFIRM");
            gestureOverlayView = (GestureOverlayView) findViewById(R.id.savegestures);
            gestureOverlayView.addOnGestureListener(mGestureListener);
            // The library is bound to a fixed file, and load reads any gesture saved earlier so
            // that storeGesture can replace it.
            mLibrary = GestureLibraries.fromFile(getExternalFilesDir(null) + "/gesture.txt");
            mLibrary.load();
        } catch (Exception e) {
        }
        // These listeners are set after the try block, so they are attached even when something
        // inside the try fails.
        Confirm.setOnClickListener(new ConfirmClickListener());
        Redraw.setOnClickListener(new RedrawClickListener());
    }

    /** Returns whether the gesture was saved. */
    public boolean storeGesture() {
        try {
            // The old entry is removed and the library saved first, so only one gesture is ever
            // kept under GestureName.
            mLibrary.removeEntry(GestureConstant.GestureName);
            mLibrary.save();
            mLibrary.addGesture(GestureConstant.GestureName, mCurrentGesture);
            // Success depends only on this second save. A false return or any exception falls
            // through to the toast and a false result.
            if (mLibrary.save()) {
                return true;
            }
        } catch (Exception e) {
        }
        Toast.makeText(this, "Your password does not save", Toast.LENGTH_SHORT).show();
        return false;
    }

    public void ReDrawGestureView() {
        // Re-inflating the layout creates a fresh overlay, which drops the drawn strokes.
        // Initialization then finds the new views and sets the listeners again.
        setContentView(R.layout.activity_savegesturepatternlock);
        Initialization();
        // Cleared after Initialization, so the next confirm needs a new stroke.
        mCurrentGesture = null;
        mGestureDrawn = false;
    }

    class RedrawClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ReDrawGestureView();

        }
    }

    class ConfirmClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A tap starts a gesture but makes none, and then there is nothing to save.
            if (mGestureDrawn && mCurrentGesture != null) {
                // On a failed save the user stays on this screen; storeGesture has already shown
                // the toast.
                if (!storeGesture()) {
                    return;
                }
                saveScreenshot(rootviews);
                // Runs after saveScreenshot, so this 3 replaces the 1 that saveScreenshot stores
                // under the same key.
                Utils.saveIntegerToUserDefaults(SaveGesturePatternLock.this, "login_type", 3);
                setResult(RESULT_OK);
                finish();
                fbshow = true;
                // Cancelled by removeCallbacks if the interstitial is dismissed before the 4000 ms
                // delay ends.
                handler.postDelayed(runnable, 4000);

            }
            else
            {
                Toast.makeText(SaveGesturePatternLock.this, "Please draw pattern first!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class GestureEventListener implements GestureOverlayView.OnGestureListener {

        @Override
        public void onGestureCancelled(GestureOverlayView overlayView, MotionEvent event) {
        }

        @Override
        public void onGestureEnded(GestureOverlayView overlayView, MotionEvent event) {
        }

        @Override
        public void onGesture(GestureOverlayView overlayView, MotionEvent event) {
            // Called for each motion event while drawing, so this holds the overlay's gesture as
            // of the latest movement.
            mCurrentGesture = overlayView.getGesture();

        }

        @Override
        public void onGestureStarted(GestureOverlayView overlayView, MotionEvent event) {
            // Only the start of a stroke is recorded here; onGesture supplies the gesture itself.
            mGestureDrawn = true;

        }
    }


    @Override
    public void onBackPressed() {
        // Back and any returned activity result both report RESULT_OK, the same code a successful
        // confirm sets.
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(RESULT_OK);
        finish();
    }

    public void saveScreenshot(RelativeLayout relativeLayout) {


        try {

            String file_name = "MyFile.png";
            // MODE_PRIVATE overwrites any earlier file with this name. The name is also stored
            // through Utils so other code can find the file.
            FileOutputStream fo = openFileOutput(file_name, MODE_PRIVATE);
            Bitmap bitmap = captureScreen(relativeLayout);
            // Writes JPEG at full quality 100. A null capture throws here and is only logged by
            // the catch below.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);

            Utils.saveToUserDefaults(getApplicationContext(), "file_name", file_name);

            fo.flush();
            fo.close();
            Utils.saveIntegerToUserDefaults(this, "login_type", 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Posted after confirming and on resume; it does nothing when it runs
    Runnable runnable = new Runnable() {
        public void run() {
        }
    };

    private void loadFBInterstitialAd() {
        // The placement ID comes from the fb_interstitial string resource, and a new ad object is
        // made on each resume.
        interstitialAdFB = new InterstitialAd(SaveGesturePatternLock.this, getResources().getString(R.string.fb_interstitial));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dismissing the ad loads another one and cancels any pending post of runnable.
                fbshow = false;
                interstitialAdFB.loadAd();
                handler.removeCallbacks(runnable);
            }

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
            public void onLoggingImpression(Ad ad) {

            }
        };
        interstitialAdFB.setAdListener(interstitialAdListener);
        interstitialAdFB.loadAd();
    }

    private void showFBInterstitial() {
        // show is called only when an ad has already loaded, so an earlier load failure makes this
        // a no-op.
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

        @Override
        public void onResume () {
            super.onResume();
            loadFBInterstitialAd();
            // Posted 3000 ms after each resume, and cancelled if the ad is dismissed first.
            handler.postDelayed(runnable, 3000);

        }
    }
