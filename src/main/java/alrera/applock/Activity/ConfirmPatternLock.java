/*
 * Reuses the parent's pattern screen and its fields, and replaces only onPattern. A drawing must
 * equal the pattern extra exactly; a mismatch clears the grid so the user can try again. On a
 * match it saves the screen picture and sends the pattern under pin with type 1. The parent's
 * onActivityResult then closes both screens on RESULT_OK.
 */
package alrera.applock.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.FileOutputStream;

import alrera.applock.appthruster.utils.Utils;
import alrera.applock.gesture.lock.SaveGesturePatternLock;

/**
 * Draws the pattern of SavePatternLockActivty (extra "pattern") again. The same pattern saves a
 * picture of the screen as "file_name_temp" and goes on to ChangePasswordDoneActivity.
 */
public class ConfirmPatternLock extends SavePatternLockActivty {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("Draw the pattern again");
        // Continue is hidden because a matching drawing moves on by itself.
        tvContinue.setVisibility(View.GONE);
    }

    @Override
    void onPattern(String drawn) {
        // The parent's length check does not run here. A short drawing still fails, since the
        // parent only passes on patterns of 4 or more characters.
        if (!drawn.equals(getIntent().getStringExtra("pattern"))) {
            lock9.clear();
            Toast.makeText(this, "The patterns differ, try again", Toast.LENGTH_SHORT).show();
            return;
        }
        try (FileOutputStream out = openFileOutput("pattern.png", MODE_PRIVATE)) {
            SaveGesturePatternLock.captureScreen(root).compress(Bitmap.CompressFormat.PNG, 100, out);
            Utils.saveToUserDefaults(getApplicationContext(), "file_name_temp", "pattern.png");
        } catch (Exception e) {
            // A failed picture write is only logged, and the flow still moves on to the next
            // screen.
            Log.e("ConfirmPatternLock", "pattern picture not saved", e);
        }
        startActivityForResult(new Intent(this, ChangePasswordDoneActivity.class)
                .putExtra("type", "1").putExtra("pin", drawn), 1);
    }
}
