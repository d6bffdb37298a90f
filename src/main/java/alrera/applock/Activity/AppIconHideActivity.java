/*
 * Fills the whole screen with one switch. Its starting state is read from the launcher alias's
 * enabled setting. Each toggle disables or enables that alias, passing DONT_KILL_APP so the
 * running process is not stopped.
 */
package alrera.applock.Activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * Hides or shows the launcher icon: the manifest's launcher entry is the activity-alias
 * alrera.applock.Launcher, which this disables or enables.
 */
public class AppIconHideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PackageManager pm = getPackageManager();
        final ComponentName launcher = new ComponentName(this, "alrera.applock.Launcher");
        Switch hide = new Switch(this);
        // This converts 16 dp to pixels, and the cast truncates. At density 1.5 that gives 24 px
        // on every side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        hide.setPadding(pad, pad, pad, pad);
        hide.setText("Hide app icon");
        // The switch starts checked only when the alias is explicitly disabled. The default and
        // enabled states both show as not hidden.
        hide.setChecked(pm.getComponentEnabledSetting(launcher) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        hide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean hidden) {
                pm.setComponentEnabledSetting(launcher, hidden ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
        });
        setContentView(hide);
    }
}
