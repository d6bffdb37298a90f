/*
 * Walks the lock flows end to end through Robolectric: setting a PIN and security answer on first
 * start, unlocking by PIN with a photo on a wrong try, and the forgot-answer path. It also covers
 * changing the PIN from the menu, saving and using a 9-dot pattern and a gesture, and inputs that
 * must be refused. Each flow drives real views through Host, then checks which activity was
 * started next and what Utils stored. The keys pin, login_type (0 PIN, 1 pattern, 3 gesture, as
 * asserted here), security_answer and file_name are the state the screens share.
 */
package alrera.applock;

import static alrera.applock.Host.app;
import static alrera.applock.Host.click;
import static alrera.applock.Host.enterPin;
import static alrera.applock.Host.next;
import static alrera.applock.Host.returnTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import alrera.applock.Activity.ChangePasswordDoneActivity;
import alrera.applock.Activity.ConfirmEmailActivity;
import alrera.applock.Activity.ConfirmPatternLock;
import alrera.applock.Activity.FirstActivity;
import alrera.applock.Activity.MainActivity;
import alrera.applock.Activity.SavePatternLockActivty;
import alrera.applock.appthruster.utils.Utils;
import alrera.applock.gesture.lock.SaveGesturePatternLock;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * An L down the left side and then along the bottom, in view pixels.
     */
    static final float[][] L_SHAPE = {{100, 100}, {100, 200}, {100, 300}, {200, 300}, {300, 300}};
    /**
     * The same L with each point moved by about 10 px or less, to show that a close repeat still
     * matches.
     */
    static final float[][] L_AGAIN = {{104, 96}, {98, 210}, {102, 305}, {210, 298}, {296, 304}};
    /**
     * A Z through the corners, unlike the L, to show that a different gesture fails.
     */
    static final float[][] Z_SHAPE = {{100, 100}, {300, 100}, {100, 300}, {300, 300}};

    @Before
    public void setUp() throws Exception {
        Host.installHome();
        AppOpsManager ops = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // Marks usage-stats access as allowed for this app's uid before every test.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    static FirstActivity lockScreen(String pin, int loginType) {
        // Sets the stored secret and lock type first, so the lock screen is built with them
        // already in place.
        Utils.saveToUserDefaults(app(), "pin", pin);
        Utils.saveIntegerToUserDefaults(app(), "login_type", loginType);
        return Robolectric.buildActivity(FirstActivity.class).setup().get();
    }

    static boolean opened(Activity from, Class<?> type) {
        android.content.Intent started = shadowOf(from).peekNextStartedActivity();
        // Peeks, leaving the intent for next or returnTo; null means nothing was started.
        return started != null && started.getComponent().getClassName().equals(type.getName());
    }

    static void swipe(View view, float[][] points) {
        long t = SystemClock.uptimeMillis();
        // Down at the first point, one move per further point 20 ms apart, then up at the last
        // point 20 ms later.
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, points[i][0], points[i][1], 0));
        }
        float[] last = points[points.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * points.length, MotionEvent.ACTION_UP, last[0], last[1], 0));
        // Lets anything the gesture posted run before the caller checks.
        Host.idle();
    }

    /** Draws nodes 1 to 9 on the pattern view, each in the middle of its third of the view. */
    static void draw(Activity activity, String pattern) {
        View view = activity.findViewById(R.id.lock9);
        float[][] points = new float[pattern.length()][];
        for (int i = 0; i < pattern.length(); i++) {
            // Zero-based node index: '5' gives 4, so column 4%3 = 1 and row 4/3 = 1. In a 300 by
            // 300 view that is the centre (150, 150), the same point Lock9View uses.
            int node = pattern.charAt(i) - '1';
            points[i] = new float[]{(node % 3 + 0.5f) * view.getWidth() / 3, (node / 3 + 0.5f) * view.getHeight() / 3};
        }
        swipe(view, points);
    }

    @Test
    public void firstStartSetsPinAndQuestionThenOpensMain() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The PIN twice, first as the entry and then as the confirmation, before the question
        // screen opens.
        enterPin(first, "1234");
        enterPin(first, "1234");
        ConfirmEmailActivity question = next(first, ConfirmEmailActivity.class);
        Host.type(question, R.id.etAnswer, "blue");
        click(question, R.id.tvDone);
        assertTrue(opened(question, MainActivity.class));
        assertEquals("1234", Utils.getFromUserDefaults(app(), "pin"));
        assertEquals(0, Utils.getIntegerFromUserDefaults(app(), "login_type"));
        assertEquals("blue", Utils.getFromUserDefaults(app(), "security_answer"));

        // Below Android 5 the question and answer are stored too.
        ConfirmEmailActivity old = Robolectric.buildActivity(ConfirmEmailActivity.class,
                new Intent().putExtra("Pin", "5678")).setup().get();
        Host.type(old, R.id.etAnswer, "green");
        // Forced to 19 only around this click and restored in finally, so a failing click doesn't
        // leave later code on the old path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            click(old, R.id.tvDone);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals("5678", Utils.getFromUserDefaults(app(), "pin"));
        assertEquals("green", Utils.getFromUserDefaults(app(), "security_answer"));
    }

    @Test
    public void unlockWithPinAndIntruderPhotoOnWrongOne() {
        // Camera permission plus one front camera, so that a wrong PIN can take a photo.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        FirstActivity lock = lockScreen("1234", 0);
        enterPin(lock, "1111");
        // A wrong PIN starts nothing but leaves exactly one file in the HackAttempt folder.
        assertNull(shadowOf(lock).peekNextStartedActivity());
        assertEquals(1, app().getExternalFilesDir("HackAttempt").list().length);
        enterPin(lock, "1234");
        assertTrue(opened(lock, MainActivity.class));
    }

    @Test
    public void forgotUnlocksOnlyWithTheStoredAnswer() {
        Utils.saveToUserDefaults(app(), "security_question", "Colour?");
        Utils.saveToUserDefaults(app(), "security_answer", "blue");
        FirstActivity lock = lockScreen("1234", 0);
        // The check at the top of each round shows that the empty and wrong answers started
        // nothing, so only "blue", the last answer, opens MainActivity.
        for (String answer : new String[]{"", "red", "blue"}) {
            assertNull(shadowOf(lock).peekNextStartedActivity());
            click(lock, R.id.tvForgot);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(answer);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.idle();
        }
        assertTrue(opened(lock, MainActivity.class));
    }

    @Test
    public void pinChangeFromMainMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Utils.saveToUserDefaults(app(), "pin", "1234");
        // Menu entry 5 shows the dialog that holds the lout_pin row.
        main.displayview(5);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.lout_pin).performClick();
        FirstActivity change = next(main, FirstActivity.class);
        enterPin(change, "5678");
        enterPin(change, "5678");
        ChangePasswordDoneActivity done = next(change, ChangePasswordDoneActivity.class);
        click(done, R.id.ivDone);
        // The done screen's result goes back to the FirstActivity that changed the PIN, which then
        // finishes.
        returnTo(change, done);
        assertTrue(change.isFinishing());
        assertEquals("5678", Utils.getFromUserDefaults(app(), "pin"));
        assertEquals(0, Utils.getIntegerFromUserDefaults(app(), "login_type"));
    }

    @Test
    public void patternIsSetConfirmedAndUnlocks() {
        SavePatternLockActivty save = Robolectric.buildActivity(SavePatternLockActivty.class).setup().get();
        // Nodes 1, 2 and 3 along the top row, then 5 in the middle.
        draw(save, "1235");
        click(save, R.id.tvContinue);
        ConfirmPatternLock confirm = next(save, ConfirmPatternLock.class);
        draw(confirm, "1235");
        ChangePasswordDoneActivity done = next(confirm, ChangePasswordDoneActivity.class);
        click(done, R.id.ivDone);
        returnTo(confirm, done);
        // Results pass back down the chain, from done to confirm and from confirm to save, before
        // save finishes.
        returnTo(save, confirm);
        assertTrue(save.isFinishing());
        assertEquals(1, Utils.getIntegerFromUserDefaults(app(), "login_type"));
        // The pattern's digits are stored under pin, and a non-empty file named by file_name is
        // written in the files dir.
        assertEquals("1235", Utils.getFromUserDefaults(app(), "pin"));
        assertTrue(new File(app().getFilesDir(), Utils.getFromUserDefaults(app(), "file_name")).length() > 0);

        FirstActivity lock = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The same nodes in another order are rejected, so order counts.
        draw(lock, "1253");
        assertNull(shadowOf(lock).peekNextStartedActivity());
        draw(lock, "1235");
        assertTrue(opened(lock, MainActivity.class));
    }

    @Test
    public void gestureIsSavedAndOnlyTheSameGestureUnlocks() {
        SaveGesturePatternLock save = Robolectric.buildActivity(SaveGesturePatternLock.class).setup().get();
        swipe(save.findViewById(R.id.savegestures), L_SHAPE);
        click(save, R.id.continues);
        assertEquals(3, Utils.getIntegerFromUserDefaults(app(), "login_type"));

        // A tap draws no gesture: confirm keeps the saved one and the lock type.
        Utils.saveIntegerToUserDefaults(app(), "login_type", 0);
        SaveGesturePatternLock tap = Robolectric.buildActivity(SaveGesturePatternLock.class).setup().get();
        swipe(tap.findViewById(R.id.savegestures), new float[][]{{100, 100}});
        click(tap, R.id.continues);
        assertFalse(tap.isFinishing());
        assertEquals(0, Utils.getIntegerFromUserDefaults(app(), "login_type"));
        // Back to gesture lock for the unlock check below.
        Utils.saveIntegerToUserDefaults(app(), "login_type", 3);

        // A PIN is stored as well, yet the unlock below is done with the gesture view alone.
        Utils.saveToUserDefaults(app(), "pin", "1234");
        FirstActivity lock = Robolectric.buildActivity(FirstActivity.class).setup().get();
        swipe(lock.findViewById(R.id.gesture), Z_SHAPE);
        assertNull(shadowOf(lock).peekNextStartedActivity());
        // Close enough to the saved L to unlock, after the Z failed.
        swipe(lock.findViewById(R.id.gesture), L_AGAIN);
        assertTrue(opened(lock, MainActivity.class));
    }

    @Test
    public void refusals() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Empty and two-digit entries, then 1234 followed by two 4321 entries: none of them stores
        // a PIN or opens the question screen.
        enterPin(first, "");
        enterPin(first, "12");
        enterPin(first, "1234");
        enterPin(first, "4321");
        enterPin(first, "4321");
        assertNull(shadowOf(first).peekNextStartedActivity());
        assertEquals("", Utils.getFromUserDefaults(app(), "pin"));

        SavePatternLockActivty save = Robolectric.buildActivity(SavePatternLockActivty.class).setup().get();
        // Only three nodes, so continue starts nothing.
        draw(save, "123");
        click(save, R.id.tvContinue);
        assertNull(shadowOf(save).peekNextStartedActivity());

        ConfirmPatternLock confirm = Robolectric.buildActivity(ConfirmPatternLock.class,
                new android.content.Intent().putExtra("pattern", "1235")).setup().get();
        // A confirmation that differs in the last node starts nothing and leaves file_name_temp
        // unset.
        draw(confirm, "1236");
        assertNull(shadowOf(confirm).peekNextStartedActivity());
        assertEquals("", Utils.getFromUserDefaults(app(), "file_name_temp"));
    }
}
