/*
 * Picks a mode once in onCreate from the from_main extra and the stored PIN, then shows only the
 * matching input: the PIN box, the Lock9View grid or the gesture overlay. Every unlock attempt
 * ends in check. A right answer reaches unlocked, which opens MainActivity or records the package
 * for AppService1 and closes. A wrong answer resets the inputs and tries a camera photo. The
 * forgot link leads to unlocked through the security answer. Any screen it starts that returns
 * RESULT_OK closes this one with RESULT_OK.
 */
package alrera.applock.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import alrera.applock.Fragment.ChangeBackgroundFragment;
import alrera.applock.R;
import alrera.applock.alarm.service.AppService1;
import alrera.applock.appthruster.utils.Utils;
import alrera.applock.gesture.lock.GestureConstant;
import alrera.applock.lock9.Lock9View;

/**
 * The launcher and the lock screen. With no PIN stored, or opened with from_main, it sets a new
 * 4-digit PIN; otherwise it asks for the secret of the stored login_type (0 PIN, 1 pattern,
 * 3 gesture). Opened by the lock service with extra packagename, a right answer lets that app
 * through.
 */
public class FirstActivity extends Activity {

    /** A drawn gesture unlocks when the best prediction is the saved one and scores above this. */
    static final double GESTURE_SCORE = 3.0;

    TextView tvTitle;
    EditText etPin;
    Lock9View lock9;
    GestureOverlayView gestureView;
    /**
     * True while a new PIN is being chosen. In that mode the OK button feeds the two-step entry in
     * onPin instead of check.
     */
    boolean setting;
    /**
     * Holds the first of the two entries while setting. It is null until a 4-character entry
     * arrives and goes back to null on a mismatch.
     */
    String firstPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        // The background comes from ChangeBackgroundFragment.loadBackground, so the chosen image
        // or the default drawable sits behind every mode.
        findViewById(R.id.root).setBackgroundDrawable(
                new BitmapDrawable(getResources(), ChangeBackgroundFragment.loadBackground(this)));
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        etPin = (EditText) findViewById(R.id.etPin);
        lock9 = (Lock9View) findViewById(R.id.lock9);
        gestureView = (GestureOverlayView) findViewById(R.id.gesture);
        findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPin(etPin.getText().toString());
            }
        });

        // from_main forces setting even when a PIN is stored; an empty stored PIN also counts as
        // none set.
        setting = getIntent().getBooleanExtra("from_main", false)
                || Utils.getFromUserDefaults(this, "pin").equals("");
        if (setting) {
            tvTitle.setText("Set a 4-digit PIN");
            // Returning here leaves the forgot link hidden and the PIN box as the only input.
            return;
        }
        TextView tvForgot = (TextView) findViewById(R.id.tvForgot);
        tvForgot.setVisibility(View.VISIBLE);
        tvForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgot();
            }
        });
        // Any value other than 0 or 1, such as 3, falls through to the gesture overlay.
        int loginType = Utils.getIntegerFromUserDefaults(this, "login_type");
        if (loginType == 0) {
            tvTitle.setText("Enter your PIN");
            return;
        }
        // Pattern and gesture modes hide the PIN box and OK button, so onPin is not reached from
        // them.
        etPin.setVisibility(View.GONE);
        findViewById(R.id.tvOk).setVisibility(View.GONE);
        if (loginType == 1) {
            tvTitle.setText("Draw your pattern");
            lock9.setVisibility(View.VISIBLE);
            lock9.setOnPatternListener(new Lock9View.OnPatternListener() {
                @Override
                public void onFinish(String pattern) {
                    // The drawn pattern string is compared with the value under the key pin, the
                    // same key the PIN mode reads.
                    check(pattern.equals(Utils.getFromUserDefaults(FirstActivity.this, "pin")));
                }
            });
        } else {
            tvTitle.setText("Draw your gesture");
            gestureView.setVisibility(View.VISIBLE);
            gestureView.addOnGestureListener(new GestureEndListener());
        }
    }

    /**
     * Only the end of a stroke matters: the finished gesture is judged once, and the other three
     * callbacks do nothing.
     */
    class GestureEndListener implements GestureOverlayView.OnGestureListener {
        @Override
        public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
        }

        @Override
        public void onGesture(GestureOverlayView overlay, MotionEvent event) {
        }

        @Override
        public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
            check(recognised(overlay.getGesture()));
        }

        @Override
        public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
        }
    }

    /**
     * Loads gesture.txt from the app's external files folder on every call. A null gesture, or a
     * library that fails to load, counts as wrong. Only the top prediction is checked: a top score
     * of 3.2 for the saved name passes, while 2.5 fails. A top prediction for any other name fails
     * whatever its score.
     */
    boolean recognised(Gesture gesture) {
        GestureLibrary library = GestureLibraries.fromFile(getExternalFilesDir(null) + "/gesture.txt");
        if (gesture == null || !library.load()) {
            return false;
        }
        List<Prediction> predictions = library.recognize(gesture);
        return !predictions.isEmpty() && predictions.get(0).name.equals(GestureConstant.GestureName)
                && predictions.get(0).score > GESTURE_SCORE;
    }

    /**
     * Clears the box first so each attempt starts empty. While setting, the only rule on an entry
     * is that its length is exactly 4 characters.
     */
    void onPin(String pin) {
        etPin.setText("");
        if (!setting) {
            check(pin.equals(Utils.getFromUserDefaults(this, "pin")));
        } else if (pin.length() != 4) {
            toast("The PIN needs 4 digits");
        } else if (firstPin == null) {
            firstPin = pin;
            tvTitle.setText("Enter the PIN again");
        } else if (!firstPin.equals(pin)) {
            firstPin = null;
            tvTitle.setText("Set a 4-digit PIN");
            toast("The two PINs differ, start again");
        } else if (getIntent().getBooleanExtra("from_main", false)) {
            startActivityForResult(new Intent(this, ChangePasswordDoneActivity.class)
                    .putExtra("type", "0").putExtra("pin", pin), 2);
        } else {
            startActivityForResult(new Intent(this, ConfirmEmailActivity.class).putExtra("Pin", pin), 2);
        }
    }

    /**
     * Clears both the grid and the overlay whichever one is visible, then attempts a photo, so
     * every wrong answer can add a new picture.
     */
    void check(boolean right) {
        if (right) {
            unlocked();
            return;
        }
        toast("Wrong, try again");
        lock9.clear();
        gestureView.clear(false);
        takeIntruderPhoto();
    }

    /**
     * With no packagename the screen was opened from the launcher. It then moves on to
     * MainActivity and closes later through onActivityResult. With a packagename it marks that
     * package as passed for AppService1 and finishes.
     */
    void unlocked() {
        String pkg = getIntent().getStringExtra("packagename");
        if (pkg == null) {
            startActivityForResult(new Intent(this, MainActivity.class), 1);
        } else {
            AppService1.unlockedPackage = pkg;
            finish();
        }
    }

    void forgot() {
        final EditText answer = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(Utils.getFromUserDefaults(this, "security_question"))
                .setView(answer)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String given = answer.getText().toString();
                        // An empty answer never unlocks, even when the stored answer is empty as
                        // well.
                        if (!given.equals("") && given.equals(Utils.getFromUserDefaults(FirstActivity.this, "security_answer"))) {
                            unlocked();
                        } else {
                            toast("Wrong answer");
                        }
                    }
                })
                .show();
    }

    /** One picture with the front camera (else camera 0) into HackAttempt, when CAMERA is granted. */
    void takeIntruderPhoto() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || Camera.getNumberOfCameras() == 0) {
            return;
        }
        try {
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Counting down, the lowest-numbered front camera is the one kept.
            for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    id = i;
                }
            }
            Camera camera = Camera.open(id);
            // A bare SurfaceTexture gives the preview somewhere to render, because takePicture
            // needs a started preview and no view is on screen.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // Names the file after the current millisecond and steps forward past names
                    // already taken: if 5000.jpg exists, the photo becomes 5001.jpg.
                    long time = System.currentTimeMillis();
                    File dir = getExternalFilesDir("HackAttempt");
                    while (new File(dir, time + ".jpg").exists()) {
                        time++;
                    }
                    try (FileOutputStream out = new FileOutputStream(new File(dir, time + ".jpg"))) {
                        // A null data array still writes a file, an empty one.
                        out.write(data == null ? new byte[0] : data);
                    } catch (Exception e) {
                        Log.e("FirstActivity", "intruder photo not saved", e);
                    }
                    // The camera is released inside the callback, after the write, whether or not
                    // the write succeeded.
                    camera.release();
                }
            });
        } catch (Exception e) {
            Log.e("FirstActivity", "no intruder photo", e);
        }
    }

    void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen ending with RESULT_OK closes this one and passes RESULT_OK up. Any other
        // result keeps the lock screen in place.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Only a lock screen opened without packagename gets the normal Back behaviour.
        if (getIntent().getStringExtra("packagename") == null) {
            super.onBackPressed();
            return;
        }
        // Over a locked app, Back goes home rather than into that app.
        startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }
}
