/*
 * Robolectric tests of the vault screens reached from MainActivity's navigation drawer: the photo
 * and video vaults, the lock background and the list of wrong unlock attempts. setUp builds a new
 * MainActivity for each test, and a drawer entry is opened by its position. The system picker is
 * answered by hand. pick registers the bytes under a content uri, presses the button, checks the
 * picker intent and returns that uri as a successful result. Outcomes are checked in the files
 * list adapter, the app's external folders, public storage and the preferences.
 */
package alrera.applock;

import static alrera.applock.Host.app;
import static alrera.applock.Host.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import alrera.applock.Activity.FirstActivity;
import alrera.applock.Activity.MainActivity;
import alrera.applock.appthruster.utils.Utils;
import alrera.applock.gesture.lock.SaveGesturePatternLock;

@RunWith(RobolectricTestRunner.class)
public class VaultTest {

    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.installHome();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The position is passed as both position and row id. Queued work then runs, so the chosen
     * screen is in place before the test inspects it.
     */
    void openDrawerItem(int position) {
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        Host.idle();
    }

    ListView files() {
        return (ListView) main.findViewById(R.id.list_files);
    }

    /** Picks the given content with the picker that the button with this id opens. */
    void pick(int button, String uri, byte[] content, String type) {
        // Registered before the click, so reading this uri through the content resolver yields
        // exactly these bytes once the result comes back.
        shadowOf(app().getContentResolver()).registerInputStream(Uri.parse(uri), new ByteArrayInputStream(content));
        click(main, button);
        // Takes the picker intent the button started for a result; its action and MIME type must
        // match what the caller expects.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals(type, picker.getType());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
        Host.idle();
    }

    /**
     * Shared flow for both media vaults. A cancelled pick adds nothing. Two picks add two files
     * and delete both originals from the content resolver. Tapping the first file restores it to
     * the public folder, has it media-scanned and leaves one file in the vault's own folder.
     */
    void pickedMediaMovesIntoTheVault(int item, String type, String media, String folder, String publicDir) {
        openDrawerItem(item);
        click(main, R.id.btnAdd);
        // A cancelled result carries no data intent, and the list must stay empty.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, files().getAdapter().getCount());
        pick(R.id.btnAdd, "content://media/" + media + "/1", new byte[]{1, 2}, type);
        pick(R.id.btnAdd, "content://media/" + media + "/2", new byte[]{3}, type);
        assertEquals(2, files().getAdapter().getCount());
        assertEquals(2, shadowOf(app().getContentResolver()).getDeletedUris().size());

        // The name is read before the click because the restored file leaves the list.
        String restored = (String) files().getAdapter().getItem(0);
        files().performItemClick(null, 0, 0);
        File out = new File(Environment.getExternalStoragePublicDirectory(publicDir), restored);
        assertTrue(out.length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getPath()));
        assertEquals(1, files().getAdapter().getCount());
        // Only the second picked file remains in the app's external files folder for this vault.
        assertEquals(1, app().getExternalFilesDir(folder).list().length);
    }

    @Test
    public void photoVaultTakesPhotosInAndRestoresThem() {
        // Drawer position 2 is the photo vault: its files sit in PhotoVault and are restored to
        // Pictures.
        pickedMediaMovesIntoTheVault(2, "image/*", "images", "PhotoVault", Environment.DIRECTORY_PICTURES);
    }

    @Test
    public void videoVaultTakesVideosInAndRestoresThem() {
        pickedMediaMovesIntoTheVault(3, "video/*", "video", "VideoVault", Environment.DIRECTORY_MOVIES);
    }

    /**
     * Builds the gesture lock screen and returns the bitmap behind its root view, where the chosen
     * background is shown.
     */
    static Bitmap lockBackground() {
        SaveGesturePatternLock lock = Robolectric.buildActivity(SaveGesturePatternLock.class).setup().get();
        return ((BitmapDrawable) lock.findViewById(R.id.rootviews).getBackground()).getBitmap();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedBackgroundIsSavedAndShownDefaultRestoresIt() {
        // A 40x30 solid red PNG has a size and colour that can both be checked after it is saved
        // and decoded again.
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        openDrawerItem(4);
        pick(R.id.btnGallery, "content://media/images/9", png.toByteArray(), "image/*");
        Bitmap shown = lockBackground();
        assertEquals(40, shown.getWidth());
        // The centre pixel (20, 15) must still be strongly red, with a margin for decoding.
        assertTrue(Color.red(shown.getPixel(20, 15)) > 240 && Color.green(shown.getPixel(20, 15)) < 16);
        click(main, R.id.btnDefault);
        assertEquals("", Utils.getFromUserDefaults(app(), "valid_background"));
        Bitmap fallback = BitmapFactory.decodeResource(app().getResources(), R.drawable.applock_0);
        // sameAs compares size and every pixel with the bundled applock_0 drawable.
        assertTrue(fallback.sameAs(lockBackground()));
    }

    @Test
    public void wrongUnlocksAreListedInHiddenEyes() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Utils.saveToUserDefaults(app(), "pin", "1234");
        FirstActivity lock = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The stored PIN is 1234, so both entries are wrong attempts.
        Host.enterPin(lock, "0000");
        Host.enterPin(lock, "9999");
        openDrawerItem(6);
        // Drawer position 6 lists one entry per wrong attempt, here 2.
        assertEquals(2, files().getAdapter().getCount());
        // The long-click listener is called directly on the first row, and it must remove exactly
        // that one entry.
        files().getOnItemLongClickListener().onItemLongClick(files(), null, 0, 0);
        assertEquals(1, files().getAdapter().getCount());
    }
}
