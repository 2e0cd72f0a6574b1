/*
 * Lets a user write or edit a quiz question with a help text and four options, one marked as the
 * answer, and send it to the server. Field values come from intent extras on first creation and
 * from the saved state after recreation, then fill the edit fields. Four checked-change listeners
 * keep at most one option checked and set option_true. The save button checks the required fields
 * and that flag, then putQuestion sends everything as a GET to MainActivity.put_question_user and
 * closes the screen on any response.
 */
package com.quareto.spy.Online;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quareto.spy.MainActivity;
import com.quareto.spy.R;
import com.quareto.spy.library.SSSP;

import org.json.JSONObject;

public class ActivityAddQuestion extends AppCompatActivity {

    private String TAG = "ActivityAddQuestion_log";
    /**
     * Only cate_id starts as ""; user_id is always set from SSSP in onCreate.
     */
    private String  user_id, cate_id = "" ;
    private EditText  et_question, et_help, et_option1, et_option2, et_option3, et_option4;

    /**
     * Becomes true when any option is checked and is cleared at the start of putQuestion.
     */
    private boolean option_true = false;
    private RadioButton radioButton1, radioButton2, radioButton3, radioButton4 , radioSexButton;
    private RadioGroup radioSexGroup;
    private Button bt_save;


    /**
     * Empty defaults apply only when the activity starts without extras; extras.getString returns
     * null for any missing key, and those nulls are sent as text in the request.
     */
    private String question_id = "";
    private String question = "";
    private String help = "";
    private String option_1 = "";
    private String answer_1 ="";
    private String option_2 = "";
    private String answer_2 ="";
    private String option_3 = "";
    private String answer_3 ="";
    private String option_4 = "";
    private String answer_4 = "";
    private ProgressBar pr_add;
    private RequestQueue requestQueue;


    /**
     * Saves the values loaded at start, not what the user has typed since; those fields are read
     * again when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("question_id", question_id);
        outState.putSerializable("cate_id", cate_id);
        outState.putSerializable("question", question);
        outState.putSerializable("help", help);
        outState.putSerializable("option_1", option_1);
        outState.putSerializable("answer_1", answer_1);
        outState.putSerializable("option_2", option_2);
        outState.putSerializable("answer_2", answer_2);
        outState.putSerializable("option_3", option_3);
        outState.putSerializable("answer_3", answer_3);
        outState.putSerializable("option_4", option_4);
        outState.putSerializable("answer_4", answer_4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_question);
        Log.d(TAG, "ActivityAddQuestion: ");

        // A null bundle means a fresh start, so data comes from the intent; otherwise it comes
        // from onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                question_id= extras.getString("question_id");
                cate_id= extras.getString("cate_id");
                question= extras.getString("question");
                help= extras.getString("help");
                option_1= extras.getString("option_1");
                answer_1= extras.getString("answer_1");
                option_2= extras.getString("option_2");
                answer_2= extras.getString("answer_2");
                option_3= extras.getString("option_3");
                answer_3= extras.getString("answer_3");
                option_4= extras.getString("option_4");
                answer_4= extras.getString("answer_4");
            }
        } else {
            question_id= (String) savedInstanceState.getSerializable("question_id");
            cate_id= (String) savedInstanceState.getSerializable("cate_id");
            question= (String) savedInstanceState.getSerializable("question");
            help= (String) savedInstanceState.getSerializable("help");
            option_1= (String) savedInstanceState.getSerializable("option_1");
            answer_1= (String) savedInstanceState.getSerializable("answer_1");
            option_2= (String) savedInstanceState.getSerializable("option_2");
            answer_2= (String) savedInstanceState.getSerializable("answer_2");
            option_3= (String) savedInstanceState.getSerializable("option_3");
            answer_3= (String) savedInstanceState.getSerializable("answer_3");
            option_4= (String) savedInstanceState.getSerializable("option_4");
            answer_4= (String) savedInstanceState.getSerializable("answer_4");
        }

        // Falls back to "0" when no user id has been stored.
        user_id = SSSP.getInstance(this).getString("user_id" , "0");


        // A new question, with no text or empty text, starts from a default prompt string.
        if (question == null || question.length() == 0){
            question = getResources().getString(R.string.who_spy3);
        }



        pr_add =  findViewById(R.id.pr_add);
        radioButton1 = findViewById(R.id.radioButton1);
        radioButton2 = findViewById(R.id.radioButton2);
        radioButton3 = findViewById(R.id.radioButton3);
        radioButton4 = findViewById(R.id.radioButton4);

        et_question = findViewById(R.id.et_question);
        // TextView.setText treats null as empty, so missing extras show blank fields.
        et_question.setText(question);
        et_help = findViewById(R.id.et_help);
        et_help.setText(help);

        et_option1 = findViewById(R.id.et_option1);
        et_option1.setText(option_1);
        et_option2 = findViewById(R.id.et_option2);
        et_option2.setText(option_2);
        et_option3 = findViewById(R.id.et_option3);
        et_option3.setText(option_3);
        et_option4 = findViewById(R.id.et_option4);
        et_option4.setText(option_4);

        bt_save = findViewById(R.id.bt_save);

        // The four listeners act as one group: checking one clears the other three. Clearing fires
        // their listeners with isChecked false, which do nothing, so the calls do not loop.
        radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    radioButton2.setChecked(false);
                    radioButton3.setChecked(false);
                    radioButton4.setChecked(false);
                    option_true = true;
                }
            }
        });

        radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    radioButton1.setChecked(false);
                    radioButton3.setChecked(false);
                    radioButton4.setChecked(false);
                    option_true = true;
                }

            }
        });

        radioButton3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    radioButton1.setChecked(false);
                    radioButton2.setChecked(false);
                    radioButton4.setChecked(false);
                    option_true = true;
                }
            }
        });

        radioButton4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    radioButton1.setChecked(false);
                    radioButton2.setChecked(false);
                    radioButton3.setChecked(false);
                    option_true = true;
                }
            }
        });
        bt_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "bt_save: ");
                // This local help hides the help field, so the check below reads the typed text.
                String question_text , help , option1 , option2 , option3;
                question_text = et_question.getText().toString();
                help = et_help.getText().toString();
                option1 = et_option1.getText().toString();
                option2 = et_option2.getText().toString();
                option3 = et_option3.getText().toString();

                  // Question, help and options 1 to 3 must be non-empty; option 4 may stay blank.
                  if (question_text.equals("") || help.equals("") || option1.equals("") || option2.equals("") || option3.equals("")){
                    Toast.makeText(ActivityAddQuestion.this, R.string.carefully, Toast.LENGTH_SHORT).show();
                } else if(option_true) {
                      putQuestion();
                  } else Toast.makeText(ActivityAddQuestion.this, R.string.choose_spy, Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void putQuestion(){
        Log.d(TAG, "putQuestion: ");

        // Cleared before sending, so a second save tap while the request is running fails the
        // option_true check in onClick and sends nothing.
        option_true = false;
        pr_add.setVisibility(View.VISIBLE);

        JSONObject jsonObject = new JSONObject();
        // Created on first save and reused for later saves until onDestroy stops it.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        // Every typed value is encoded for the query string. Each answer_n is the text
        // "true" or "false" from isChecked(), so only the checked option is marked true.
        StringRequest postRequest = new StringRequest(Request.Method.GET, MainActivity.put_question_user + "?question_id="+question_id
                +"&cate_id="+cate_id
                +"&user_id="+user_id
                +"&question="+Uri.encode(et_question.getText().toString())
                +"&help="+Uri.encode(et_help.getText().toString())
                +"&option_1="+Uri.encode(et_option1.getText().toString())
                +"&answer_1="+radioButton1.isChecked()
                +"&option_2="+Uri.encode(et_option2.getText().toString())
                +"&answer_2="+radioButton2.isChecked()
                +"&option_3="+Uri.encode(et_option3.getText().toString())
                +"&answer_3="+radioButton3.isChecked()
                +"&option_4="+Uri.encode(et_option4.getText().toString())
                +"&answer_4="+radioButton4.isChecked(),


                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The response body is only logged; any successful reply closes the
                        // screen.
                        Log.d(TAG, "onResponse: "+response);
                        pr_add.setVisibility(View.GONE);
                        ActivityAddQuestion.this.finish();
                    }
                },
                error -> pr_add.setVisibility(View.GONE)
        );
        requestQueue.add(postRequest);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue discards pending requests, so no callback touches this activity's
        // views after it is destroyed.
        super.onDestroy();
        // The screen's one request queue stops with it.
        if (requestQueue != null) requestQueue.stop();
    }
}
