/*
 * loadBackground reads the stored background for this preview and for FirstActivity. The gallery
 * button starts an image pick, and the result is decoded, shrunk to fit the screen, compressed to
 * JPEG at quality 90 and saved. Default clears the stored value, so loadBackground falls back
 * again. The passed activity must be an AppCompatActivity with a support action bar, because the
 * title is set on it.
 */
package alrera.applock.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import alrera.applock.R;
import alrera.applock.appthruster.utils.Utils;
import alrera.applock.gesture.lock.SaveGesturePatternLock;

/**
 * The lock-screen background: a picked image, scaled down to the screen and kept Base64-encoded
 * as "valid_background", or applock_0 when none is kept.
 */
@SuppressLint("ValidFragment")
public class ChangeBackgroundFragment extends Fragment {

    /**
     * Request code that lets onActivityResult recognise the gallery pick.
     */
    static final int PICK = 22;

    /**
     * Passed in through the constructor and used in place of getActivity for context, resources
     * and the action bar.
     */
    Activity activity;
    ImageView ivBackground;

    public ChangeBackgroundFragment(Activity activity) {
        this.activity = activity;
    }

    /** The background as SaveGesturePatternLock reads it. */
    public static Bitmap loadBackground(Context context) {
        String saved = Utils.getFromUserDefaults(context, "valid_background");
        // If StringToBitMap returns null, the default drawable is used as well.
        Bitmap back = saved.equals("") ? null : SaveGesturePatternLock.StringToBitMap(saved);
        return back != null ? back : BitmapFactory.decodeResource(context.getResources(), R.drawable.applock_0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_background, container, false);
        ((AppCompatActivity) activity).getSupportActionBar().setTitle("Change Background");
        ivBackground = (ImageView) view.findViewById(R.id.ivBackground);
        ivBackground.setImageBitmap(loadBackground(activity));
        view.findViewById(R.id.btnGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
            }
        });
        view.findViewById(R.id.btnDefault).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing an empty string is what makes loadBackground choose applock_0 again.
                Utils.saveToUserDefaults(activity, "valid_background", "");
                ivBackground.setImageBitmap(loadBackground(activity));
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result without a URI leaves the stored
        // background unchanged.
        if (requestCode != PICK || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap picked = null;
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
            // A read error leaves picked null, and the toast below reports it.
            picked = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // Reported below.
        }
        if (picked == null) {
            Toast.makeText(activity, "This image cannot be read", Toast.LENGTH_SHORT).show();
            return;
        }
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // The scale is the smaller of the width and height ratios, capped at 1, so an image is
        // shrunk to fit but never enlarged. A 2160x3840 image on a 1080x1920 screen gives 0.5 and
        // becomes 1080x1920. An 800x600 image gives 1.35, which is capped to 1 and left as it is.
        float scale = Math.min(1f, Math.min((float) screen.widthPixels / picked.getWidth(),
                (float) screen.heightPixels / picked.getHeight()));
        if (scale < 1f) {
            picked = Bitmap.createScaledBitmap(picked, Math.round(picked.getWidth() * scale),
                    Math.round(picked.getHeight() * scale), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.JPEG, 90, out);
        Utils.saveToUserDefaults(activity, "valid_background", Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
        // The preview shows the scaled bitmap directly rather than reading the stored value back.
        ivBackground.setImageBitmap(picked);
    }
}
