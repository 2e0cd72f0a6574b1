/*
 * Runs one quiz round against another user. It fetches a question for the stored local user, the
 * other user in user_id and the category in cate_id, shows four options, and starts a
 * twenty-second countdown with music. The flag controller_click gates the round: a fetch sets it
 * when a playable question arrives, and an option tap, a timeout through finishGame, or an
 * already-answered question clears it, so one path scores an open question. A tap reports score
 * deltas for both users through PutRate and reveals the help text. A timeout only lowers the local
 * rate by two and stores it, and next and report are refused while the gate is open.
 */
package com.quareto.spy.Online;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quareto.spy.Activity.ActivityPurchas2;
import com.quareto.spy.MainActivity;
import com.quareto.spy.R;
import com.quareto.spy.library.SSHelper;
import com.quareto.spy.library.SSSP;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityQuestionPlayer extends AppCompatActivity {

    private TextView tx_add_almas, tx_report_player, tx_option_1, tx_help_option_1, tx_option_2, tx_help_option_2,
    tx_option_3, tx_help_option_3, tx_option_4, tx_help_option_4, tx_next, tx_previous;
    /**
     * question_id is the id of the question on screen, set by each fetch and sent with scoring and
     * reports; user_id is the other user's id, sent as end_user_id.
     */
    private String user_id, question_id;
    private String TAG = "ActivityQuestionPlayer_log";
    private ProgressBar progressBar,pb_timer_qus;
    private TextView tx_question, tx_help_question,tx_rate,tx_level,tx_rate_almas;
    private ImageView img_almas;
    private MediaPlayer mPlayer;
    private RequestQueue requestQueue;
    /**
     * True only while a fetched question is open for answering; option taps, help reveals and the
     * timeout penalty check it, and next and report require it false.
     */
    private boolean controller_click = false;
    /**
     * Correctness flags for the four options, compared as the strings "true" and "false" and
     * replaced by each fetched question; find_ture marks the first one that is "true".
     */
    String answer_1 = "false";
    String answer_2 = "false";
    String answer_3 = "true";
    String answer_4 = "false";
    public CountDownTimer countDownTimer3;
    /**
     * Local copy of the player's score: PutRate overwrites it with the server's rate_first, and a
     * timeout subtracts two and saves it under "rate".
     */
    int rate = 0;
    private String cate_id = "";
    /**
     * Help text of the current question; an empty value from the server marks a question already
     * answered.
     */
    private String help_question = "";
    private boolean status = true;

    /**
     * Scores a correct tap: asks the server to add three for the local player and take two from
     * the other user, paints the tapped option green and reveals the help text. The rate shown
     * here is the value before the server replies; PutRate's response replaces it. The timer music
     * stops, and a one-shot success sound releases itself when done.
     */
    private void answer_ture(TextView option) {
        PutRate("+3", "-2");
        option.setBackgroundColor(getResources().getColor(R.color.Teal_A700));
        tx_rate.setText("" + rate);
        tx_help_question.setText(help_question);
        stop_music();
        MediaPlayer mPlayer_success = MediaPlayer.create(this, R.raw.success);
        mPlayer_success.setOnCompletionListener(MediaPlayer::release);
        mPlayer_success.start();
    }

    /**
     * Counterpart of answer_ture for a wrong tap: the deltas are swapped (local -2, other user
     * +3), the tapped option turns red, and find_ture also paints the correct one green.
     */
    private void answer_false(TextView option) {
        PutRate("-2", "+3");
        option.setBackgroundColor(getResources().getColor(R.color.red_300));
        find_ture();
        tx_rate.setText("" + rate);
        tx_help_question.setText(help_question);
        stop_music();
        MediaPlayer mPlayer_wrong = MediaPlayer.create(this, R.raw.wrong);
        mPlayer_wrong.setOnCompletionListener(MediaPlayer::release);
        mPlayer_wrong.start();
    }

    /**
     * Timeout penalty, reached only from finishGame while the question is still open: the correct
     * option is shown, the local rate drops by two without a server call, e.g. 7 becomes 5, and
     * the result is stored. Clearing the gate here keeps a later finishGame from charging again.
     */
    private void finish_time_false() {
        find_ture();
        rate = rate-2;
        controller_click = false;
        SSSP.getInstance(this).putInt("rate", rate);
        tx_rate.setText("" + rate);
    }

    /**
     * Highlights the first option flagged "true"; if options one to three are all not "true",
     * option four is painted whatever its own flag says.
     */
    private void find_ture() {
        if (answer_1.equals("true")) {
            tx_option_1.setBackgroundColor(getResources().getColor(R.color.Teal_A700));
        } else if (answer_2.equals("true")) {
            tx_option_2.setBackgroundColor(getResources().getColor(R.color.Teal_A700));
        } else if (answer_3.equals("true")) {
            tx_option_3.setBackgroundColor(getResources().getColor(R.color.Teal_A700));
        } else {
            tx_option_4.setBackgroundColor(getResources().getColor(R.color.Teal_A700));
        }
    }

    /**
     * Stops the round through finishGame (the caller has already cleared the gate, so no penalty
     * applies) and shows the four per-option help views.
     */
    private void openHelps() {
        finishGame(1);
        tx_help_option_1.setVisibility(View.VISIBLE);
        tx_help_option_2.setVisibility(View.VISIBLE);
        tx_help_option_3.setVisibility(View.VISIBLE);
        tx_help_option_4.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the board before the next fetch: the help prompt text returns and each option gets
     * the bordered background again, dropping the green or red set by scoring.
     */
    private void closeHelps() {
        tx_help_question.setText("راهنمایی؟");
        tx_option_1.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_border, getTheme()));
        tx_option_2.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_border, getTheme()));
        tx_option_3.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_border, getTheme()));
        tx_option_4.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_border, getTheme()));
    }


    /**
     * Starts the round timer and its music. finish is a count of twenty-second units and tick the
     * interval in ms; for the only call, startTimer("1", 1000), time_m is 20000 ms.
     */
    public void startTimer(String finish, final long tick) {
        pb_timer_qus.setProgress(100);
        final long time_m = Long.parseLong(finish) * 20 * 1000;

        stop_music();
        // The old track was released by stop_music just before, so mPlayer holds at most the
        // current timer track.
        mPlayer = MediaPlayer.create(this, R.raw.timer_music);
        mPlayer.start();
        countDownTimer3 = new CountDownTimer(time_m, tick) {
            int i = 20;


            public void onTick(long millisUntilFinished) {
                long seconds = (millisUntilFinished / 1000);
                --i;
                // i counts down from 20, one per tick, and is scaled by the number of ticks in the
                // run: with 20000/1000 = 20 ticks the bar shows i*5, so the first tick gives 95
                // and the tenth gives 50.
                pb_timer_qus.setProgress((int) (i * 100 / (time_m / tick)));
            }

            // On expiry the bar is refilled and finishGame charges the timeout penalty if no
            // option was tapped.
            public void onFinish() {
                --i;
                pb_timer_qus.setProgress(100);
                finishGame(1);
                cancel();

            }
        }.start();
    }


    /**
     * Common stop for a round, used by the timer, openHelps, next, report and onDestroy: it
     * cancels any timer, charges the timeout penalty only while the question is still open, and
     * silences the timer music. code is not read.
     */
    public void finishGame(int code) {


        if (countDownTimer3 != null) {
            countDownTimer3.cancel();
        }

        if (controller_click) {
            finish_time_false();
        }
        stop_music();
    }

    /**
     * Releases the timer track and nulls the field, so a repeated call, as in onDestroy after
     * finishGame, does nothing the second time.
     */
    private void stop_music() {
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }


    /**
     * Keeps the other user and the category across recreation so onCreate can fetch for the same
     * pair again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("user_id", user_id);
        outState.putSerializable("cate_id", cate_id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_player);


        // A fresh start reads both ids from the launching intent; with no extras user_id stays
        // null and cate_id stays empty, and both are still sent in the fetch.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {

            } else {
                user_id = extras.getString("user_id");
                cate_id = extras.getString("cate_id");

            }
        } else {
            user_id = (String) savedInstanceState.getSerializable("user_id");
            cate_id = (String) savedInstanceState.getSerializable("cate_id");
        }

        progressBar = findViewById(R.id.progressBar_player);
        pb_timer_qus = findViewById(R.id.pb_timer_qus_player);
        tx_question=findViewById(R.id.tx_question_player);
        tx_help_question=findViewById(R.id.tx_help_question_player);

        // The help prompt blinks without end: after a 500 ms offset it fades between half and full
        // opacity over 250 ms, reversing on each repeat.
        Animation anim = new AlphaAnimation(0.5f, 1.0f);
        anim.setDuration(250); //You can manage the time of the blink with this parameter
        anim.setStartOffset(500);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        tx_help_question.startAnimation(anim);
        tx_report_player=findViewById(R.id.tx_report_player);
        tx_rate_almas=findViewById(R.id.rate_almas_player);
        tx_option_1=findViewById(R.id.option_1_player);
        tx_help_option_1=findViewById(R.id.help_option_1_player);
        tx_option_2=findViewById(R.id.option_2_player);
        tx_help_option_2=findViewById(R.id.help_option_2_player);
        tx_option_3=findViewById(R.id.option_3_player);
        tx_help_option_3=findViewById(R.id.help_option_3_player);
        tx_option_4=findViewById(R.id.option_4_player);
        tx_help_option_4=findViewById(R.id.help_option_4_player);
        tx_next=findViewById(R.id.tx_next_player);
        tx_previous=findViewById(R.id.tx_previous_player);
        tx_rate=findViewById(R.id.tx_rate_player);
        tx_level=findViewById(R.id.tx_level_player);
        tx_add_almas = findViewById(R.id.tx_add_almas_player);
        img_almas = findViewById(R.id.img_almas_player);
        // The diamond balance defaults to 5 when none is stored, the same default the help tap
        // uses.
        tx_rate_almas.setText(""+SSSP.getInstance(this).getInt("rate_almas", 5));
        // The first question is requested before the listeners are attached; Volley delivers its
        // response later on the main thread, so the clicks are wired by then.
        POSTInfoUrl();
        func_Click();
    }

    private void func_Click(){

        tx_report_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reporting needs a connection and a closed question, so an open round must be
                // answered or timed out first; finishGame here then only stops the timer and
                // music.
                if (SSHelper.SSconnect(ActivityQuestionPlayer.this)) {
                    if (!controller_click) {
                        finishGame(1);
                        progressBar.setVisibility(View.VISIBLE);
                        POSTInfoUrl_spam();
                    } else {
                        Toast.makeText(ActivityQuestionPlayer.this, R.string.not_allowed, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(ActivityQuestionPlayer.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });

        tx_help_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A help reveal is sold only while the question is open, since after answering the
                // scoring methods show the text free. Each reveal costs one diamond, and a balance
                // of zero only shows a notice.
                if (controller_click) {
                    int his_rate = SSSP.getInstance(ActivityQuestionPlayer.this).getInt("rate_almas", 5);
                    if (his_rate > 0) {
                        his_rate = his_rate - 1;
                        SSSP.getInstance(ActivityQuestionPlayer.this).putInt("rate_almas", his_rate);
                        tx_rate_almas.setText("" + his_rate);
                        tx_help_question.setText(help_question);
                    } else {
                        Toast.makeText(ActivityQuestionPlayer.this, R.string.mustBuyDiamond, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        // Both the add label and the diamond image open the purchase screen.
        tx_add_almas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityQuestionPlayer.this, ActivityPurchas2.class));
            }
        });

        img_almas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityQuestionPlayer.this, ActivityPurchas2.class));
            }
        });


        tx_option_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gate is cleared before scoring so a second tap, or a later timeout, cannot
                // score this question again.
                if(controller_click){
                    controller_click=false;
                    if (answer_1.equals("false")) {
                        answer_false(tx_option_1);
                    } else {
                        answer_ture(tx_option_1);
                    }
                }
            }
        });
        tx_option_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(controller_click){
                    controller_click=false;
                    if (answer_2.equals("false")) {
                        answer_false(tx_option_2);
                    } else {
                        answer_ture(tx_option_2);
                    }
                    // Only this option also calls openHelps, which cancels the timer and shows the
                    // per-option help views; after a tap on another option the timer keeps
                    // running, and its finish then finds the gate closed and only stops music.
                    openHelps();

                }
            }
        });
        tx_option_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(controller_click){
                    controller_click=false;
                    if (answer_3.equals("false")) {
                        answer_false(tx_option_3);
                    } else {
                        answer_ture(tx_option_3);
                    }
                }
            }
        });
        tx_option_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(controller_click){
                    controller_click=false;
                    if (answer_4.equals("false")) {
                        answer_false(tx_option_4);
                    } else {
                        answer_ture(tx_option_4);
                    }
                }
            }
        });

        tx_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SSHelper.SSconnect(ActivityQuestionPlayer.this)) {
                    // Next is refused while a question is open; otherwise the round is stopped,
                    // the board reset and a new question fetched.
                    if (!controller_click) {
                        finishGame(1);
                        progressBar.setVisibility(View.VISIBLE);
                        closeHelps();
                        POSTInfoUrl();
                    } else {
                        Toast.makeText(ActivityQuestionPlayer.this, R.string.not_allowed, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(ActivityQuestionPlayer.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Going back is never allowed; the tap only shows a notice.
        tx_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ActivityQuestionPlayer.this, R.string.not_allowed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches a question for this local user, other user and category by a GET with the ids in the
     * query string; the body is expected to be a JSON array of question objects.
     */
    private void POSTInfoUrl() {
        Log.d(TAG, "POSTInfoUrl: ");

        progressBar.setVisibility(View.VISIBLE);

        // The local user id comes from stored preferences, defaulting to "0" when none is stored.
        String first_user_id = SSSP.getInstance(this).getString("user_id", "0");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("level", "level");
        } catch (JSONException ignored) {
        }

        // One queue is created lazily and shared by all three requests, so onDestroy can stop them
        // together.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.GET, MainActivity.get_question_player + "?first_user_id=" + first_user_id + "&end_user_id=" + user_id + "&cate_id=" + cate_id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String object) {
                        Log.d(TAG, "Success " + object);
                        // A question that comes after the screen is left opens no timer.
                        if (isDestroyed()) return;
                        progressBar.setVisibility(View.GONE);

                        // The literal "[]" means no question is left: the gate stays closed and
                        // the question area shows a red notice instead.
                        if (!object.equals("[]")) {

                            try {
                                JSONArray jsonArr = new JSONArray(object);
                                // Every non-empty object overwrites the same fields, so with
                                // several objects the last one is what stays on screen.
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    JSONObject json = jsonArr.getJSONObject(i);
                                    if (json.length() > 0) {

                                        controller_click = true;

                                        question_id=json.getString("id");
                                        String question = json.getString("question");
                                        tx_question.setText(question);
                                        help_question = json.getString("help");

                                        String option_1 = json.getString("option_1");
                                        answer_1 = json.getString("answer_1");
                                        String option_2 = json.getString("option_2");
                                        answer_2 = json.getString("answer_2");
                                        String option_3 = json.getString("option_3");
                                        answer_3 = json.getString("answer_3");
                                        String option_4 = json.getString("option_4");
                                        answer_4 = json.getString("answer_4");


                                        tx_option_1.setText(option_1);
                                        tx_option_2.setText(option_2);
                                        tx_option_3.setText(option_3);
                                        tx_option_4.setText(option_4);

                                        // An empty help text marks a question the local user has
                                        // already answered: it is shown but locked, with no timer;
                                        // otherwise the gate opens and a twenty-second timer
                                        // starts.
                                        if (help_question.equals("")) {
                                            controller_click = false;
                                            tx_question.setText(R.string.answered);
                                            tx_question.setTextColor(getResources().getColor(R.color.red_400));
                                        } else {
                                            controller_click = true;
                                            startTimer("1", 1000);
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            controller_click = false;
                            tx_question.setText(R.string.no_question);
                            tx_question.setBackgroundColor(getResources().getColor(R.color.red_400));
                            tx_question.setPadding(8, 8, 8, 8);
                            tx_question.setTextColor(getResources().getColor(R.color.white));

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A failed fetch is only logged; the gate and the progress bar keep their
                        // state.
                        Log.d(TAG, "Error response " + error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                return params;
            }
        };
        requestQueue.add(postRequest);
    }


    /**
     * Reports the current question for this other user and category, sending the local id as
     * hunter_user_id; success shows a sent notice, and both outcomes hide the progress bar shown
     * by the report tap.
     */
    private void POSTInfoUrl_spam() {

        String first_user_id = SSSP.getInstance(this).getString("user_id", "0");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("level", "level");
        } catch (JSONException ignored) {
        }

        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.GET, MainActivity.post_spam + "?hunter_user_id=" + first_user_id + "&question_id=" + question_id + "&user_id=" + user_id + "&cate_id=" + cate_id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String object) {

                        Toast.makeText(ActivityQuestionPlayer.this, R.string.sended, Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d(TAG, "Error response " + error);
                        progressBar.setVisibility(View.GONE);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                return params;
            }
        };
        requestQueue.add(postRequest);
    }

    /**
     * Sends signed score deltas as text, e.g. "+3" for the local user and "-2" for the other user,
     * with the question and both ids. The reply is a JSON object whose rate_first becomes the
     * local rate and label; an empty object changes nothing, and errors are only logged.
     */
    private void PutRate(String rate_first, String rate_end) {

        Log.d(TAG, "PutRate: ");
        String first_user_id = SSSP.getInstance(this).getString("user_id", "0");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("level", "level");
        } catch (JSONException ignored) {
        }
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.GET, MainActivity.put_rate_player + "?question_id=" + question_id + "&first_user_id=" + first_user_id + "&rate_first=" + rate_first + "&cate_id=" + cate_id + "&end_user_id=" + user_id + "&rate_end=" + rate_end,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String object) {

                        Log.d(TAG, "Success " + object);
                        try {
                            JSONObject json = new JSONObject(object);

                            if (json.length() > 0) {

                                rate = json.getInt("rate_first");
                                Log.d(TAG, "rate_first " + rate);
                                tx_rate.setText("" + rate);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d(TAG, "Error response " + error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                return params;
            }
        };
        requestQueue.add(postRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving mid-question goes through finishGame and so is charged the two-point timeout
        // penalty locally.
        finishGame(1);
        stop_music();
        // The screen's one request queue stops with it.
        if (requestQueue != null) requestQueue.stop();
    }

}
