/*
 * Robolectric tests of the settings screen. Each test builds SettingActivity, or reaches it from
 * MainActivity, drives it through the Host helpers, and checks three things: the values read back
 * through Utils, the icons shown, and the activity started next. setUp calls Host.installHome
 * before every test, so each one starts from the same setup. The settings and icon helpers are
 * shared by the tests. icon turns an ImageView's drawable back into the resource id it was created
 * from, so a toggle is checked against R.drawable constants rather than pixels.
 */
package alrera.applock;

import static alrera.applock.Host.app;
import static alrera.applock.Host.click;
import static alrera.applock.Host.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import alrera.applock.Activity.AppIconHideActivity;
import alrera.applock.Activity.ChangeEmailActivity;
import alrera.applock.Activity.MainActivity;
import alrera.applock.Activity.SettingActivity;
import alrera.applock.appthruster.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        Host.installHome();
    }

    /**
     * Builds a new SettingActivity through create, start and resume. Each call gives a separate
     * instance, which has to read its state back from stored values.
     */
    static SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Asks Robolectric's drawable shadow which resource the ImageView's drawable was created from,
     * so the result can be compared with an R.drawable id.
     */
    static int icon(SettingActivity settings, int id) {
        return shadowOf(((ImageView) settings.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void toolbarSettingsOpensTheSettingsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        // Passing the menu item straight to onOptionsItemSelected takes the same handler a tap on
        // the toolbar item reaches.
        main.onOptionsItemSelected(main.toolbar.getMenu().findItem(R.id.action_settings));
        // next picks up the SettingActivity that main started, so the check below runs on the
        // screen the menu actually opened.
        SettingActivity settings = next(main, SettingActivity.class);
        assertTrue(Host.shown(settings.findViewById(R.id.lout_edapplock)));
        assertEquals("Setting", settings.getSupportActionBar().getTitle());

        // Recreated by the system (here a configuration change), the screen still works.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().recreate().get();
        click(settings, R.id.lout_sound);
        // One tap from the default leaves 1 under param_valid_sound, read back with the same
        // getFromUserDefaults1 family used to store it.
        assertEquals(1, Utils.getFromUserDefaults1(app(), "param_valid_sound"));
    }

    @Test
    public void rowsToggleTheirValuesWhichSurviveReopening() {
        SettingActivity settings = settings();
        // The four arrays are parallel: index i pairs a row, the preference key it toggles, the
        // ImageView showing its state and the drawable expected once it is on. For example, index
        // 1 is the sound row, key param_valid_sound, ImageView sound and drawable sound_on.
        int[] rows = {R.id.lout_edapplock, R.id.lout_sound, R.id.lout_AppRminder, R.id.lout_installalert, R.id.lout_cleanup};
        String[] keys = {"valid_edapplock", "param_valid_sound", "new_app_reminder", "app_install_alert", "cleanup_reminder"};
        int[] icons = {R.id.ivlockunlock, R.id.sound, R.id.ivappRminder, R.id.ivInstallAlert, R.id.ivCleanup};
        int[] onIcons = {R.drawable.edapplock, R.drawable.sound_on, R.drawable.sound_off, R.drawable.sound_on, R.drawable.sound_off};
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            assertEquals(keys[i], 1, Utils.getIntegerFromUserDefaults(app(), keys[i]));
            assertEquals(keys[i], onIcons[i], icon(settings, icons[i]));
        }
        // A second instance shows that both the values and the icons come back from storage, not
        // only from the first activity's views.
        settings = settings();
        for (int i = 0; i < rows.length; i++) {
            assertEquals(keys[i], onIcons[i], icon(settings, icons[i]));
            // Each row is a toggle: one more tap flips the stored 1 back to 0.
            click(settings, rows[i]);
            assertEquals(keys[i], 0, Utils.getIntegerFromUserDefaults(app(), keys[i]));
        }
    }

    @Test
    public void lockingAnAppPlaysTheLockSoundWhenSoundIsOn() throws Exception {
        Host.install("com.alpha", "Alpha", Intent.CATEGORY_LAUNCHER);
        Utils.saveToUserDefaults1(app(), "param_valid_sound", 1);
        // Robolectric's media player only prepares sources it has media info for. The lock sound's
        // raw resource uri is registered with a 200 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://alrera.applock/" + R.raw.lock_sound),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        final List<MediaPlayer> played = new ArrayList<>();
        // Every MediaPlayer the app creates is recorded, so the test can count them and ask
        // whether they play.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(player));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.list_apps);
        // The app list fills in after setup, so the test waits until the adapter has a row before
        // clicking it.
        Host.until(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        assertEquals(1, played.size());
        assertTrue(played.get(0).isPlaying());
    }

    @Test
    public void securityQuestionChangeRefusesAnEmptyAnswer() {
        SettingActivity settings = settings();
        click(settings, R.id.lout_changeemail);
        ChangeEmailActivity change = next(settings, ChangeEmailActivity.class);
        // Done with no answer typed must be refused.
        click(change, R.id.ivDone);
        // The screen stays open, and the assertion below shows nothing was stored.
        assertFalse(change.isFinishing());
        assertEquals("", Utils.getFromUserDefaults(app(), "security_answer"));
        ((Spinner) change.findViewById(R.id.spinner_question)).setSelection(2);
        Host.type(change, R.id.etAnswer, "Paris");
        click(change, R.id.ivDone);
        assertTrue(change.isFinishing());
        assertEquals("Paris", Utils.getFromUserDefaults(app(), "security_answer"));
        // The question is stored as its text from array_question, not as the spinner index.
        assertEquals(app().getResources().getStringArray(R.array.array_question)[2],
                Utils.getFromUserDefaults(app(), "security_question"));
    }

    @Test
    public void hideIconSwitchDisablesAndRestoresTheLauncherEntry() {
        SettingActivity settings = settings();
        click(settings, R.id.hideapp);
        AppIconHideActivity hide = next(settings, AppIconHideActivity.class);
        // The screen's only view is the Switch, the first child of the content frame.
        Switch toggle = (Switch) ((ViewGroup) hide.findViewById(android.R.id.content)).getChildAt(0);
        // The launcher entry is the component alrera.applock.Launcher; its enabled state is what
        // hides or shows the icon.
        ComponentName launcher = new ComponentName(app(), "alrera.applock.Launcher");
        PackageManager pm = app().getPackageManager();
        toggle.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
        // A fresh AppIconHideActivity started from settings shows the switch checked, so the
        // hidden state is read back and not kept in the old view.
        assertTrue(((Switch) ((ViewGroup) next(settings, AppIconHideActivity.class).findViewById(android.R.id.content)).getChildAt(0)).isChecked());
        toggle.performClick();
        // The second tap puts the launcher entry back to explicitly enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));
    }
}
