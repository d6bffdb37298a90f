/*
 * Lets the user pick a security question from a spinner and store it, with a typed answer, in user
 * defaults under "security_question" and "security_answer". init wires the views and listeners
 * once the layout is set, and preselects the question saved earlier. The done button and the
 * dialog save listener run the same sequence: empty check, save, toast, clear field, hide
 * keyboard, finish. getDialogue runs on done and on the keyboard action, and reads the "rate_time"
 * value that RateAppClickListener writes when the user opens the store page.
 */
package alrera.applock.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import alrera.applock.R;
import alrera.applock.appthruster.utils.AlertMessages;
import alrera.applock.appthruster.utils.Utils;

public class ChangeEmailActivity extends AppCompatActivity {

    ImageView imgBack, ivDone;
    Spinner spinner_question;
    EditText etAnswer;
    AlertMessages message;
    public FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_changeemail);
        init();
    }

    @SuppressLint("ResourceType")
    public void init() {
        message = new AlertMessages(ChangeEmailActivity.this);
        ivDone = (ImageView) findViewById(R.id.ivDone);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        spinner_question = (Spinner) findViewById(R.id.spinner_question);


        etAnswer = (EditText) findViewById(R.id.etAnswer);
        // The spinner items come from the array_question string resource, and the stored question
        // is the item's text, so the next line can find it again by string equality through
        // getPosition.
        ArrayAdapter<String> adapter = new ArrayAdapter(ChangeEmailActivity.this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.array_question));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_question.setAdapter(adapter);

        // Restores the last saved question so that reopening the screen shows the current choice
        // instead of the first item.
        spinner_question.setSelection(adapter.getPosition(Utils.getFromUserDefaults(getApplicationContext(), "security_question")));

        // Handle Keyboard "Done" button.
        etAnswer.setOnEditorActionListener(new AnswerEditorActionListener());
        spinner_question.setOnItemSelectedListener(new QuestionSelectedListener());

        imgBack.setOnClickListener(new BackClickListener());
        ivDone.setOnClickListener(new DoneClickListener());
    }

    /**
     * Compares the calendar date of the saved "rate_time" with today's date, and returns at once
     * when the saved value is 0.
     */
    public void getDialogue() {
        Random r = new Random();
        int Low = 1;
        int High = 3;
        // High - Low is 2, so nextInt(2) yields 0 or 1 and Result is 1 or 2; the value is only
        // logged.
        int Result = r.nextInt(High - Low) + Low;
        Log.e("random number", "" + Result);

        if (Utils.getLongFromUserDefaults(getApplicationContext(), "rate_time") == 0)
            return;


        // Day, month and year are taken from each Calendar and rebuilt as "yyyy-MM-dd" strings, so
        // the time of day drops out and only calendar dates are compared.
        Calendar timePrevious = Calendar.getInstance();
        timePrevious.setTimeInMillis(Utils.getLongFromUserDefaults(getApplicationContext(), "rate_time"));
        int preDay = timePrevious.get(Calendar.DAY_OF_MONTH);
        int preMonth = timePrevious.get(Calendar.MONTH);
        int preYear = timePrevious.get(Calendar.YEAR);
        String day = String.valueOf(preDay);
        String month = String.valueOf(preMonth);
        String year = String.valueOf(preYear);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int today = cal.get(Calendar.DAY_OF_MONTH);
        int thisMonth = cal.get(Calendar.MONTH);
        int thisYear = cal.get(Calendar.YEAR);
        String pday = String.valueOf(today);
        String pthisMonth = String.valueOf(thisMonth);
        String pthisYear = String.valueOf(thisYear);

        // Any exception from parsing or comparing is caught here, so this method never throws back
        // into the click and editor listeners that call it.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date startDate = sdf.parse(year + "-" + month + "-" + day);
            Date endDate = sdf.parse(pthisYear + "-" + pthisMonth + "-" + pday);
            if (startDate.before(endDate)) {

            }

        } catch (Exception e) {
        }
    }

    /**
     * Saves only a non-empty answer; an empty field shows a toast and leaves the activity open.
     * getDialogue runs first on every click, even when the answer is empty.
     */
    class DoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            getDialogue();
            if (etAnswer.getText().toString().equals(""))
                Toast.makeText(ChangeEmailActivity.this, "Please Enter Answer !", Toast.LENGTH_LONG).show();
            else {
                Utils.saveToUserDefaults(getApplicationContext(), "security_question", spinner_question.getSelectedItem().toString());
                Utils.saveToUserDefaults(getApplicationContext(), "security_answer", etAnswer.getText().toString());
                Toast.makeText(ChangeEmailActivity.this, "Successfully updated security question.", Toast.LENGTH_LONG).show();
                etAnswer.setText("");
                // Hides the soft keyboard using the answer field's window token before the
                // activity closes.
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etAnswer.getWindowToken(), 0);
                finish();
            }
        }
    }

    /**
     * Click Listeners of Views
     */

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    class QuestionSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    class AnswerEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView view, int keyCode, KeyEvent event) {
            // The keyCode parameter receives the editor action id. By Java precedence the test
            // reads as (event present and key is Enter) or action id is IME_ACTION_DONE. Returning
            // false leaves the action to the default handling.
            if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (keyCode == EditorInfo.IME_ACTION_DONE)) {

                getDialogue();
            }
            return false;
        }
    }

    /**
     * Follows the same save path as DoneClickListener but serves a dialog button, and it dismisses
     * the dialog in both the empty and the saved case.
     */
    class SaveAnswerClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            if (etAnswer.getText().toString().equals(""))
                Toast.makeText(ChangeEmailActivity.this, "Please Enter Answer !", Toast.LENGTH_LONG).show();
            else {
                Utils.saveToUserDefaults(getApplicationContext(), "security_question", spinner_question.getSelectedItem().toString());
                Utils.saveToUserDefaults(getApplicationContext(), "security_answer", etAnswer.getText().toString());
                Toast.makeText(ChangeEmailActivity.this, "Successfully updated security question.", Toast.LENGTH_LONG).show();
                etAnswer.setText("");


                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etAnswer.getWindowToken(), 0);
                finish();
            }
            dialog.dismiss();
        }
    }

    /**
     * Opens the Play Store page for this app's own package and records the current time as
     * "rate_time", the value getDialogue later reads.
     */
    class RateAppClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            String RATE_APP_URL = "https://play.google.com/store/apps/details?id=" + getPackageName();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(RATE_APP_URL));
            startActivity(intent);
            Utils.saveLongToUserDefaults(getApplicationContext(), "rate_time", System.currentTimeMillis());
            dialog.cancel();
        }
    }

}
