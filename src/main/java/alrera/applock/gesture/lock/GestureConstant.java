/*
 * Holds the gesture library entry names and a helper that returns a blurred copy of a bitmap as a
 * drawable, using the RenderScript intrinsic blur.
 */
package alrera.applock.gesture.lock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.RequiresApi;

public class GestureConstant {

    public static String GestureName = "GesterPattern";
    public static String TempGesture = "tempgesture";

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Drawable createBitmap_ScriptIntrinsicBlur(Bitmap src, float radius,Context context) {
        // Radius for the blur: Supported range 0 < radius <= 25
        if (radius <= 0) {
            // Out-of-range radii are clamped rather than rejected: 0 or -3 becomes 0.1, 40 becomes
            // 25, and 12 passes unchanged.
            radius = 0.1f;
        } else if (radius > 25) {
            radius = 25.0f;
        }
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        // The output bitmap matches the source size in ARGB_8888, four bytes per pixel, which is
        // the layout the U8_4 element below expects.
        Bitmap bitmap = Bitmap.createBitmap(
                src.getWidth(), src.getHeight(), config);

        RenderScript renderScript = RenderScript.create(context);

        Allocation blurInput = Allocation.createFromBitmap(renderScript, src);
        Allocation blurOutput = Allocation.createFromBitmap(renderScript, bitmap);

        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript,
                Element.U8_4(renderScript));
        blur.setInput(blurInput);
        blur.setRadius(radius); // radius must be 0 < r <= 25
        blur.forEach(blurOutput);

        blurOutput.copyTo(bitmap);
        // The RenderScript context is destroyed only after copyTo has pulled the result back into
        // the bitmap.
        renderScript.destroy();
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
