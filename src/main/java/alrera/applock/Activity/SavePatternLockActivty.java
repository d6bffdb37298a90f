/*
 * Keeps the last accepted drawing in pattern, and Continue proceeds only while one is held.
 * ConfirmPatternLock subclasses this screen and overrides onPattern, so root, tvTitle, tvContinue
 * and lock9 are shared with it. When the confirmation returns RESULT_OK, this screen also finishes
 * with RESULT_OK.
 */
package alrera.applock.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import alrera.applock.R;
import alrera.applock.lock9.Lock9View;

/** Draws a new pattern of at least 4 nodes; Continue asks for it again in ConfirmPatternLock. */
public class SavePatternLockActivty extends Activity {

    View root;
    TextView tvTitle, tvContinue;
    Lock9View lock9;
    /**
     * Null before anything is drawn and after a drawing that is too short.
     */
    String pattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern);
        root = findViewById(R.id.root);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("Draw a pattern of at least 4 dots");
        tvContinue = (TextView) findViewById(R.id.tvContinue);
        tvContinue.setOnClickListener(new ContinueClickListener());
        lock9 = (Lock9View) findViewById(R.id.lock9);
        lock9.setOnPatternListener(new Lock9View.OnPatternListener() {
            @Override
            public void onFinish(String drawn) {
                onPattern(drawn);
            }
        });
    }

    void onPattern(String drawn) {
        // The rule is on the string's length. A 3-character drawing is rejected and also drops any
        // earlier accepted pattern; a 5-character one replaces it.
        if (drawn.length() < 4) {
            pattern = null;
            lock9.clear();
            Toast.makeText(this, "Connect at least 4 dots", Toast.LENGTH_SHORT).show();
        } else {
            pattern = drawn;
        }
    }

    class ContinueClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (pattern == null) {
                Toast.makeText(SavePatternLockActivty.this, "Draw a pattern first", Toast.LENGTH_SHORT).show();
            } else {
                startActivityForResult(new Intent(SavePatternLockActivty.this, ConfirmPatternLock.class)
                        .putExtra("pattern", pattern), 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; any RESULT_OK from the screens it starts closes this
        // one.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
