/*
 * Runs a five-question quiz round for one category against a simulated opponent whose score
 * changes at random before each question. onCreate fetches the category's questions with a Volley
 * GET. next_question then walks the returned JSON array by counterQuestion, fills in the question,
 * options and answer flags, and starts a 20-second countdown. The controller_click flag ties the
 * parts together: it is true only while a question is open, which enables answer and help clicks,
 * and false afterwards, which enables Next and Report. Each answer sends a score change to the
 * server and updates the local score, and after the fifth question the two scores pick the win or
 * loss screen.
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
import android.widget.LinearLayout;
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
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMultiPlyer extends AppCompatActivity {

    private String TAG = "ActivityMultiPlyer_log";

    /**
     * Category id from the launching Intent extra "cate_id", kept across recreation through
     * onSaveInstanceState and appended to every request URL.
     */
    private String cate_id = "";
    private String[] names;
    private ProgressBar pb_timer_qus;
    private LinearLayout fl_option, ll_msg_win;
    private ImageView pic_question_multi, img_almas;
    /**
     * Both come from the current question's JSON ("id" and "user_id") in next_question and are
     * reused by the score and report requests; they are null until the first question loads.
     */
    private String question_id, end_user_id;
    private TextView tx_question, tx_help_question, tx_option_1, tx_option_2, tx_option_3, tx_option_4, tx_help_option_1
            , tx_help_option_2, tx_help_option_3, tx_help_option_4, tx_next, tx_previous, tx_rate_mine, tx_rate_player2, tx_rate_almas,
            tx_add_almas, tx_name_player2, tx_level, tx_report_multi, tx_msg_win, tx_reset_game;
    /**
     * 1-based position in jsonArr; values 1 to 5 show a question and 6 ends the round.
     */
    private int counterQuestion = 1;
    /**
     * Countdown for the open question; startTimer replaces it for each question and finishGame
     * cancels it.
     */
    public CountDownTimer countDownTimer3;
    /**
     * True only while a question is open and unanswered. Answer and help clicks need it true, and
     * the first answer sets it false, so each question is scored once; Next and Report need it
     * false.
     */
    private boolean controller_click = false;
    /**
     * Question list from the last successful fetch; next_question reads entry counterQuestion - 1.
     */
    private JSONArray jsonArr;
    /**
     * Answer flags compared as text. The click handlers treat an option as correct unless its flag
     * is exactly "false", while find_ture looks for "true". next_question overwrites all four with
     * the server's answer_1 to answer_4.
     */
    String answer_1 = "false", answer_2 = "false", answer_3 = "true", answer_4 = "false";
    /**
     * Local score: +3 for a right answer and -2 for a wrong answer or a time-out. getQuestions
     * does not reset it, so a replayed round keeps adding to it, and the same holds for
     * rate_Player2.
     */
    int rate = 0;
    private ProgressBar progressBar;
    /**
     * Help text of the current question; an empty value makes next_question lock the question.
     */
    private String help_question = "";
    /**
     * Holds the timer music or the end-of-round sound so stop_music can release it; the short
     * right and wrong sounds use their own players, which release themselves on completion.
     */
    private MediaPlayer mPlayer;
    /**
     * Created by whichever request method runs first, shared by all three, and stopped in
     * onDestroy.
     */
    private RequestQueue requestQueue;
    private boolean status = true;
    /**
     * Score of the simulated opponent, changed by a random -2 to +2 before each question.
     */
    private int rate_Player2 = 0;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cate_id", cate_id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_plyer);

        // A fresh start reads the category from the Intent and a recreation reads the saved value;
        // if neither supplies it, cate_id stays the empty string.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                cate_id= extras.getString("cate_id");
            }
        } else {
            cate_id= (String) savedInstanceState.getSerializable("cate_id");
        }

        // createitem must run first because every later call writes to the views it looks up.
        createitem();
        // get almas
        tx_rate_almas.setText(""+ SSSP.getInstance(this).getInt("rate_almas",5));
        // get user2
        getplayer2();
        // The fetch is asynchronous and the first question appears only when its response arrives.
        // Until then controller_click is false, so answer clicks do nothing.
        getQuestions();
        func_Click();
    }

    /**
     * Looks up the views and wires the report and reset buttons; the remaining listeners are set
     * in func_Click.
     */
    private void createitem() {

        fl_option = findViewById(R.id.fl_option);
        pic_question_multi = findViewById(R.id.pic_question_multi);
        progressBar = findViewById(R.id.progressBar_multi);
        pb_timer_qus = findViewById(R.id.pb_timer_qus_multi);
        tx_reset_game = findViewById(R.id.tx_reset_game);
        tx_question = findViewById(R.id.tx_question_multi);
        tx_help_question = findViewById(R.id.tx_help_question_multi);

        // The help label blinks between half and full opacity: each 250 ms fade starts after a 500
        // ms offset and reverses forever.
        Animation anim    =    new AlphaAnimation(0.5f, 1.0f);
        anim.setDuration(250); //You can manage the blinking time with this parameter
        anim.setStartOffset(500);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        tx_help_question.startAnimation(anim);

        tx_msg_win = findViewById(R.id.tx_msg_win);
        tx_name_player2 = findViewById(R.id.tx_name_player2);
        tx_rate_player2 = findViewById(R.id.tx_rate_player2);
        tx_report_multi = findViewById(R.id.tx_report_multi);
        tx_rate_almas = findViewById(R.id.rate_almas_multi);
        tx_option_1 = findViewById(R.id.option_1_multi);
        tx_help_option_1 = findViewById(R.id.help_option_1_multi);
        tx_option_2 = findViewById(R.id.option_2_multi);
        tx_help_option_2 = findViewById(R.id.help_option_2_multi);
        tx_option_3 = findViewById(R.id.option_3_multi);
        tx_help_option_3 = findViewById(R.id.help_option_3_multi);
        tx_option_4 = findViewById(R.id.option_4_multi);
        tx_help_option_4 = findViewById(R.id.help_option_4_multi);
        tx_next = findViewById(R.id.tx_next_multi);
        tx_previous = findViewById(R.id.tx_previous_multi);
        tx_rate_mine = findViewById(R.id.tx_rate_mine);
        tx_add_almas = findViewById(R.id.tx_add_almas_multi);
        img_almas = findViewById(R.id.img_almas_multi);
        tx_report_multi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set report
                if (SSHelper.SSconnect(ActivityMultiPlyer.this)) {
                    // A report is allowed only when no question is open. Because controller_click
                    // is false here, finishGame only cancels the countdown and adds no penalty.
                    if (!controller_click) {

                        finishGame(1);
                        progressBar.setVisibility(View.VISIBLE);
                        // send report
                        POSTInfoUrl_spam();

                    } else {
                        Toast.makeText(ActivityMultiPlyer.this, R.string.not_allowed, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ActivityMultiPlyer.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
                }

            }
        });
        tx_reset_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetGame();
            }
        });
    }

    private void getplayer2() {
        // The opponent is only a random name from the namePlayer string array; nextInt throws if
        // that array is empty.
        names = getResources().getStringArray(R.array.namePlayer);
        int randomIndex = new Random().nextInt(names.length);
        String randomName = names[randomIndex];
        tx_name_player2.setText(randomName);

    }

    /**
     * Reports the current question with a GET carrying the stored user id (default "0"),
     * question_id, the question's end_user_id and cate_id. The progress bar shown by the caller is
     * hidden on both success and error.
     */
    private void POSTInfoUrl_spam() {

        final String first_user_id = SSSP.getInstance(this).getString("user_id", "0");
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("level", "level");
        } catch (JSONException e) {
        }
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);

        StringRequest postRequest = new StringRequest(Request.Method.GET, MainActivity.post_spam + "?hunter_user_id=" + first_user_id + "&question_id=" + question_id + "&user_id=" + end_user_id + "&cate_id=" + cate_id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Toast.makeText(ActivityMultiPlyer.this, R.string.sended, Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error response " + error);
                        progressBar.setVisibility(View.GONE);

                    }
                }
        ) {
            // The same header override is used by all three requests: only Accept set to
            // application/json is sent.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                return params;
            }
        };

        requestQueue.add(postRequest);
    }

    private void func_Click() {
        tx_help_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help costs one diamond from the stored "rate_almas" count (default 5) and works
                // only while a question is open. With 0 diamonds the help text stays hidden and a
                // toast asks the player to buy more.
                if (controller_click) {
                    int his_rate = SSSP.getInstance(ActivityMultiPlyer.this).getInt("rate_almas", 5);
                    if (his_rate > 0) {
                        his_rate--;
                        SSSP.getInstance(ActivityMultiPlyer.this).putInt("rate_almas", his_rate);
                        tx_rate_almas.setText("" + his_rate);
                        tx_help_question.setText(help_question);
                    } else {
                        Toast.makeText(ActivityMultiPlyer.this, R.string.mustBuyDiamond, Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });

        // The plus label and the diamond icon both open ActivityPurchas2.
        tx_add_almas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityMultiPlyer.this, ActivityPurchas2.class));
            }
        });
        img_almas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityMultiPlyer.this, ActivityPurchas2.class));
            }
        });
        tx_option_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing controller_click before scoring stops a second tap from scoring the
                // same question again.
                if (controller_click) {
                    controller_click = false;
                    if (answer_1.equals("false")) {
                        answer_false(tx_option_1);
                    }
                    else {
                        answer_ture(tx_option_1);
                    }
                }

            }
        });
        tx_option_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller_click) {
                    controller_click = false;
                    if (answer_2.equals("false")) {
                        answer_false(tx_option_2);
                    } else {
                        answer_ture(tx_option_2);
                    }
                    // Only option 2 calls openHelps, which cancels the countdown and shows the
                    // four per-option help texts. After options 1, 3 and 4 the countdown keeps
                    // running, but its finish adds no penalty because controller_click is already
                    // false.
                    openHelps();
                }

            }
        });
        tx_option_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller_click) {
                    controller_click = false;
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
                if (controller_click) {
                    controller_click = false;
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
                if (SSHelper.SSconnect(ActivityMultiPlyer.this)) {
                    // Next works only after the question is answered or timed out. The counter
                    // moves first so next_question reads the following entry. finishGame then
                    // cancels the old countdown, and closeHelps restores the option borders and
                    // help label before the new text is shown.
                    if (!controller_click) {
                        counterQuestion++;
                        finishGame(1);
                        progressBar.setVisibility(View.VISIBLE);

                        closeHelps();
                        next_question(counterQuestion);
                    } else {
                        Toast.makeText(ActivityMultiPlyer.this, R.string.not_allowed, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ActivityMultiPlyer.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });

        tx_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back is never allowed in this mode.
                Toast.makeText(ActivityMultiPlyer.this, R.string.not_allowed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends +3 for this player and -2 for the other side, then updates the local score without
     * waiting for the response. The help text is revealed free of charge once the question is
     * answered.
     */
    private void answer_ture(TextView option) {
        PutRate("+3", "-2");
        option.setBackgroundColor(getResources().getColor(R.color.Teal_A700));
        rate += 3;
        tx_rate_mine.setText("" + rate);
        tx_help_question.setText(help_question);
        stop_music();
        // The short sound gets its own player, released when playback completes, so it does not
        // touch mPlayer or stop_music.
        MediaPlayer mPlayer_success = MediaPlayer.create(this, R.raw.success);
        mPlayer_success.setOnCompletionListener(MediaPlayer::release);
        mPlayer_success.start();

    }

    /**
     * Mirrors answer_ture with -2 locally and +3 for the other side, and find_ture also highlights
     * the correct option so the player sees it.
     */
    private void answer_false(TextView option) {
        PutRate("-2", "+3");
        option.setBackgroundColor(getResources().getColor(R.color.red_300));
        find_ture();
        rate -= 2;
        tx_rate_mine.setText("" + rate);
        tx_help_question.setText(help_question);
        stop_music();
        MediaPlayer mPlayer_wrong = MediaPlayer.create(this, R.raw.wrong);
        mPlayer_wrong.setOnCompletionListener(MediaPlayer::release);
        mPlayer_wrong.start();
    }

    /**
     * Time-out path, reached through finishGame. It reveals the correct option and costs 2 points
     * but sends no PutRate request, and it clears controller_click so the penalty applies once.
     */
    private void finish_time_false() {
        find_ture();
        rate -= 2;
        controller_click = false;
        tx_rate_mine.setText("" + rate);

    }

    /**
     * Highlights the first of options 1 to 3 whose flag is "true"; if none is, option 4 is
     * highlighted even when answer_4 is not "true".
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
     * controller_click was already cleared by the click handler, so finishGame here only stops the
     * countdown and music before the help texts appear.
     */
    private void openHelps() {
        finishGame(1);
        tx_help_option_1.setVisibility(View.VISIBLE);
        tx_help_option_2.setVisibility(View.VISIBLE);
        tx_help_option_3.setVisibility(View.VISIBLE);
        tx_help_option_4.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the help label and option backgrounds for the next question; the per-option help
     * texts shown by openHelps stay visible.
     */
    private void closeHelps() {
        tx_help_question.setText("راهنمایی؟");
        tx_option_1.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_border, getTheme()));
        tx_option_2.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_border, getTheme()));
        tx_option_3.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_border, getTheme()));
        tx_option_4.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_border, getTheme()));
    }

    // Starts the question timer: finish * 20 seconds, ticking every tick milliseconds, with timer music
    public void startTimer(String finish, long tick) {
        // Worked values for the only call, startTimer("1", 1000): time_m = 1 * 20000 = 20000 ms
        // and time_m / tick = 20 steps. So progress = i * 100 / 20 = i * 5, falling 95, 90 and so
        // on as i counts down from 20. finish must parse as a long, or parseLong throws
        // NumberFormatException.
        pb_timer_qus.setProgress(100);
        long time_m = (Long.parseLong(finish) * 20000);
        // Releases any earlier player before creating the new one, so only one timer track plays
        // at a time.
        stop_music();
        mPlayer = MediaPlayer.create(this, R.raw.timer_music);
        mPlayer.start();
        countDownTimer3 = new CountDownTimer(time_m, tick) {
            int i = 20;
            // Called on every tick to update the ProgressBar
            public void onTick(long millisUntilFinished) {
                long secondsUntilFinished = millisUntilFinished / 1000;
                int progress;
                i--;
                progress = (int) (i * 100 / (time_m / tick));
                pb_timer_qus.setProgress(progress);
            }

            public void onFinish() {
                // Time is up
                i--;
                // The bar is refilled at the end, and finishGame applies the time-out penalty only
                // if no answer was given.
                pb_timer_qus.setProgress(100);
                finishGame(1);
                cancel();

            }
        }.start();
    }

    // Stops the timer and music; an unanswered question counts as wrong
    public void finishGame(int i) {
        // Cancelling first keeps an old countdown from firing onFinish after a new question has
        // started.
        if (countDownTimer3 != null)
            countDownTimer3.cancel();
        // Of the callers, only the timer's onFinish and onDestroy can reach this point with a
        // question still open, and that counts as a time-out.
        if (controller_click) {
            finish_time_false();
        }
        stop_music();
    }

    /**
     * reset returns the player to idle before release, and nulling the field makes a repeated
     * call, such as from finishGame and then onDestroy, do nothing.
     */
    private void stop_music() {
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Restores the question layout hidden by the end screen, so the same method also starts a
     * replay.
     */
    private void getQuestions() {
        tx_msg_win.setVisibility(View.GONE);
        fl_option.setVisibility(View.VISIBLE);
        tx_reset_game.setVisibility(View.GONE);
        Log.d(TAG, "POSTInfoUrl: ");
        progressBar.setVisibility(View.VISIBLE);

        final String first_user_id = SSSP.getInstance(this).getString("user_id", "0");
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("level", "level");
        } catch (JSONException e) {
        }
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);

        // Request a string response from the provided URL.
        StringRequest postRequest = new StringRequest(Request.Method.GET, MainActivity.get_question_multi + "?first_user_id=" + first_user_id + "&cate_id=" + cate_id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Success " + response);
                        // A literal "[]" body means the category has no questions.
                        // controller_click stays false so nothing can be answered, and the
                        // question line becomes a red notice. The progress bar is not hidden in
                        // this branch or on error.
                        if (response.equals("[]")) {
                            controller_click = false;
                            tx_question.setText(R.string.no_question);
                            tx_question.setBackgroundColor(getResources().getColor(R.color.red_400));
                            tx_question.setPadding(8, 8, 8, 8);
                            tx_question.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            try {
                                jsonArr = new JSONArray(response);
                                Log.d(TAG, "jsonArr: " + jsonArr);
                                // Any other body must parse as a JSON array; a parse failure is
                                // only printed, and the screen stays on the progress bar.
                                next_question(counterQuestion);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error response " + error);

                    }
                }
        ) {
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
     * Reports a score change as signed strings such as "+3" and "-2", with end_user_id sent as -1.
     * The response is parsed as a JSON object but nothing from it is used, and errors are only
     * logged, so the local score never depends on this call.
     */
    private void PutRate(String rate_first, String rate_end) {
        Log.d(TAG, "PutRate: ");

        final String first_user_id = SSSP.getInstance(this).getString("user_id", "0");
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("level", "level");
        } catch (JSONException e) {
        }
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);

        // Request a string response from the provided URL.
        StringRequest postRequest = new StringRequest(Request.Method.GET, MainActivity.put_rate_player + "?question_id=" + question_id + "&first_user_id=" + first_user_id + "&rate_first=" + rate_first + "&cate_id=" + cate_id + "&end_user_id=-1&rate_end=" + rate_end,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Success " + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            json.length();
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
                }
        ) {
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
     * counter values 1 to 5 show entry counter - 1 of jsonArr; 6 and above show the end screen.
     */
    private void next_question(int counter) {
        tx_help_question.setText(R.string.help);
        Log.d(TAG, "next_question: counter " + counter);
        if (counter < 6) {

            // nextInt(-2, 3) includes -2 and excludes 3, so the opponent gains -2 to +2 each
            // question; a 0 is shown in red, like a loss.
            int random = ThreadLocalRandom.current().nextInt(-2, 3);
            rate_Player2 += random;
            tx_rate_player2.setText(""+rate_Player2);
            if (random > 0) {
                tx_rate_player2.setTextColor(getResources().getColor(R.color.Teal_400));
            } else {
                tx_rate_player2.setTextColor(getResources().getColor(R.color.red_400));
            }

            try {
                // If jsonArr has fewer than counter entries, getJSONObject throws; the exception
                // is only printed and the progress bar stays visible.
                JSONObject json = jsonArr.getJSONObject(counter - 1);
                if (json.length() > 0) {
                    controller_click = true;
                    question_id = json.getString("id");
                    end_user_id = json.getString("user_id");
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
                    progressBar.setVisibility(View.GONE);
                    // An empty help string locks the question: it cannot be answered, the question
                    // line shows the answered string in red, and no timer starts, so the player
                    // moves on with Next.
                    if (help_question.equals("")) {
                        controller_click = false;
                        tx_question.setText(R.string.answered);
                        tx_question.setTextColor(getResources().getColor(R.color.red_400));

                    } else {
                        controller_click = true;
                        startTimer("1", 1000);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            progressBar.setVisibility(View.GONE);
            tx_msg_win.setVisibility(View.VISIBLE);
            fl_option.setVisibility(View.GONE);
            tx_reset_game.setVisibility(View.VISIBLE);
            // A tie counts as a win: for example, rate 4 and rate_Player2 4 take the else branch.
            if (rate < rate_Player2) {
                tx_msg_win.setText("شما بازنده ای :(");
                tx_question.setText("شما بازنده ای :(");
                tx_msg_win.setTextColor(getResources().getColor(R.color.red_700));
                pic_question_multi.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.game_over, getTheme()));
                // The end sound goes into mPlayer so that a later stop_music releases it, as
                // happens in a replay's startTimer or in onDestroy.
                mPlayer = MediaPlayer.create(this, R.raw.joker_laugh);
                mPlayer.start();
            } else {
                tx_msg_win.setText("شما برنده اید :)");
                tx_question.setText("شما برنده اید :)");
                tx_msg_win.setTextColor(getResources().getColor(R.color.Teal_400));
                pic_question_multi.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.winners, getTheme()));
                mPlayer = MediaPlayer.create(this, R.raw.success);
                mPlayer.start();
            }
        }
    }

    /**
     * Only the counter is reset: both scores carry over into the next round, and getQuestions
     * fetches a fresh list.
     */
    private void resetGame() {
        counterQuestion=1;
        getQuestions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // finishGame cancels the countdown so onFinish cannot run after the screen is gone;
        // stop_music then does nothing if finishGame already released the player.
        finishGame(1);
        stop_music();
        // The screen's one request queue stops with it.
        if (requestQueue != null) requestQueue.stop();
    }


}
