/*
 * Starts the app the way a launcher does and saves a picture of its first screen. The package
 * manager's launch intent for this package is resolved to the activity class it targets. That
 * activity is built with the same intent, and its whole window is drawn into a bitmap saved as
 * target/start.png. The screen qualifiers fix the picture's size, and native graphics mode makes
 * the drawing produce real pixels.
 */
package alrera.applock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: Robolectric is the host here. Launches the app the way a home screen does and saves
 * a picture of the screen to target/start.png. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // targetActivity names the real activity behind the launch entry's activity alias; that
        // class is the one loaded and started.
        String name = context.getPackageManager().resolveActivity(launch, 0).activityInfo.targetActivity;
        Class<? extends Activity> start = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, launch).setup().get();

        View screen = activity.getWindow().getDecorView();
        // The decor view is laid out at 360x640 dp at xhdpi, which is twice the density, so the
        // bitmap is 720x1280 pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + name + ", screen saved to target/start.png");
    }
}
