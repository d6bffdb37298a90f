package alrera.applock.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import alrera.applock.Fragment.SettingFragment;

/** The settings of the drawer's Setting item, opened from the toolbar. */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingFragment(this)).commit();
    }
}
