/*
 * Runs one timed multiple-choice question at a time for the category in name. It fetches the
 * question over Volley from MainActivity.get_question_url using the stored level, then scores
 * either the option tapped or the timeout. The controller_click flag links the steps: a response
 * with hint text sets it, and an option tap or the timer's end clears it. The next button only
 * fetches again once the flag is clear. Score ("rate"), per-category level ("level" + name) and
 * hint credits ("rate_almas") are written to SSSP on every change and read back in onCreate.
 */
package com.quareto.spy.Activity;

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
import com.quareto.spy.MainActivity;
import com.quareto.spy.R;
import com.quareto.spy.library.SSHelper;
import com.quareto.spy.library.SSSP;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityQuestion extends AppCompatActivity {
    private String TAG = "ActivityQuestion_log";

    private TextView question, tx_help_question, tx_rate_almas,
            tx_option_1, tx_help_option_1,
            tx_option_2, tx_help_option_2,
            tx_option_3, tx_help_option_3,
            tx_option_4, tx_help_option_4,
            tx_previous, tx_next, tx_level, tx_rate , tx_add_almas;
    /**
     * True only while a fetched question is on screen and unanswered. It lets option and hint taps
     * through, blocks next, and tells finishGame whether ending now counts as a timeout.
     */
    private boolean controller_click = false;

    private ImageView img_almas;

    /**
     * Correctness flags from the response, kept as the strings "true" or "false" and compared with
     * equals; find_ture marks the option whose flag is "true".
     */
    String answer_1 = "false", answer_2 = "false", answer_3 = "true", answer_4 = "false";
    private ProgressBar progressBar, pb_timer_qus;
    /**
     * Holds only the countdown music. The success and wrong sounds use their own local players,
     * which stop_music does not touch.
     */
    private MediaPlayer mPlayer;
    /**
     * level is the question index sent to the server and rises by one after every answered or
     * timed-out question; rate is the score: +3 right, -1 wrong, -2 timeout.
     */
    int level = 0, rate = 0;
    /**
     * Category sent as the type parameter and appended to the level key, so "city" keeps its
     * progress under "levelcity", apart from other categories.
     */
    private String name = "";
    /**
     * Hint text from the last response. An empty value means the question gets no timer and cannot
     * be answered.
     */
    private String help_question = "";
    private boolean status = true;

    /**
     * Only name is kept across recreation. rate and level come back from SSSP in onCreate, and the
     * question is fetched again for the stored level.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("name", name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);

        // A fresh start takes the category from the launching intent and a recreation takes it
        // from the Bundle; with no extras name stays empty.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                name = extras.getString("name");
            }
        } else {
            name = (String) savedInstanceState.getSerializable("name");
        }


        progressBar = findViewById(R.id.progressBar);
        pb_timer_qus = findViewById(R.id.pb_timer_qus);

        question = findViewById(R.id.question);
        tx_help_question = findViewById(R.id.tx_help_question);
        Animation anim = new AlphaAnimation(0.5f, 1.0f);
        anim.setDuration(250);  //You can manage the blinking time with this parameter
        anim.setStartOffset(500);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        tx_help_question.startAnimation(anim);

        tx_rate_almas = findViewById(R.id.rate_almas);


        tx_option_1 = findViewById(R.id.option_1);
        tx_help_option_1 = findViewById(R.id.help_option_1);

        tx_option_2 = findViewById(R.id.option_2);
        tx_help_option_2 = findViewById(R.id.help_option_2);

        tx_option_3 = findViewById(R.id.option_3);
        tx_help_option_3 = findViewById(R.id.help_option_3);

        tx_option_4 = findViewById(R.id.option_4);
        tx_help_option_4 = findViewById(R.id.help_option_4);

        tx_next = findViewById(R.id.tx_next);
        tx_previous = findViewById(R.id.tx_previous);
        tx_rate = findViewById(R.id.tx_rate);
        tx_level = findViewById(R.id.tx_level);
        tx_add_almas = findViewById(R.id.tx_add_almas);


        img_almas = findViewById(R.id.img_almas);


        // Defaults: score 0, level 1 for a category not yet played, five hint credits.
        rate = SSSP.getInstance(ActivityQuestion.this).getInt("rate", 0);
        level = SSSP.getInstance(ActivityQuestion.this).getInt("level" + name, 1);

        tx_rate.setText(rate + "");
        tx_level.setText(level + "");

        int rate_almas = SSSP.getInstance(ActivityQuestion.this).getInt("rate_almas", 5);

        tx_rate_almas.setText(rate_almas + "");

        // The first question is requested at once. controller_click stays false until it arrives,
        // so option and hint taps do nothing before then.
        POSTInfoUrl();

        func_Click();
    }

    private void func_Click() {

        tx_help_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap while a question is open spends one credit and shows help_question,
                // even when the hint is already on screen. Example: 5 credits, two taps leave 3.
                if(controller_click) {
                    int his_rate_almas = SSSP.getInstance(ActivityQuestion.this).getInt("rate_almas", 5);

                    if(his_rate_almas > 0 ){
                        his_rate_almas--;
                        SSSP.getInstance(ActivityQuestion.this).putInt("rate_almas",his_rate_almas);

                        tx_rate_almas.setText(his_rate_almas+"");

                        tx_help_question.setText(help_question);
                    }else{
                        // At zero credits nothing is spent and a toast asks the player to buy
                        // more.
                        Toast.makeText(ActivityQuestion.this,R.string.mustBuyDiamond,Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        tx_add_almas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActivityQuestion.this,ActivityPurchas2.class));
            }
        });

        img_almas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActivityQuestion.this,ActivityPurchas2.class));
            }
        });


        tx_option_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag before scoring makes any later option tap on this question a
                // no-op. openHelps then calls finishGame with the flag already false, so no
                // timeout penalty is added on top. Options 2 to 4 repeat this pattern.
                if (controller_click) {
                    controller_click = false;
                    if (answer_1.equals("false")) {
                        answer_false(tx_option_1);
                    } else {
                        answer_ture(tx_option_1);
                    }
                    openHelps();
                }
            }
        });

        tx_option_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controller_click) {
                    controller_click = false;
                    if (answer_2.equals("false")) {
                        answer_false(tx_option_2);
                    } else {
                        answer_ture(tx_option_2);
                    }
                    openHelps();
                }
            }
        });

        tx_option_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controller_click) {
                    controller_click = false;
                    if (answer_3.equals("false")) {
                        answer_false(tx_option_3);
                    } else {
                        answer_ture(tx_option_3);
                    }
                    openHelps();
                }
            }
        });

        tx_option_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controller_click) {
                    controller_click = false;
                    if (answer_4.equals("false")) {
                        answer_false(tx_option_4);
                    } else {
                        answer_ture(tx_option_4);
                    }
                    openHelps();
                }
            }
        });


        tx_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked before connectivity and before the open-question check. Tapping next at
                // level 25 or past it ends this screen with RESULT_OK and the alert extras.
                if(level >= 25){
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("STRING_I_NEED","alert_finish");
                    returnIntent.putExtra("tv_inDate",R.string.congratulations);
                    returnIntent.putExtra("msg",R.string.completed_step);
                    returnIntent.putExtra("yes",R.string.next);
                    returnIntent.putExtra("no",R.string.close);
                    setResult(RESULT_OK,returnIntent);
                    finish();
                }else
                if (SSHelper.SSconnect(ActivityQuestion.this)) {
                    // A true flag means the current question is still unanswered, so skipping it
                    // is refused.
                    if (controller_click) {
                        Toast.makeText(ActivityQuestion.this, R.string.not_allowed, Toast.LENGTH_SHORT).show();
                    } else {
                        // With the flag false, finishGame only cancels the timer and music. The
                        // spinner stays visible until a response arrives.
                        finishGame(1);
                        progressBar.setVisibility(View.VISIBLE);
                        // Options return to the border background and their hints hide before the
                        // new question fills them.
                        closeHelps();
                        POSTInfoUrl();
                    }
                } else {
                    Toast.makeText(ActivityQuestion.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });


        tx_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back is never allowed; a tap only shows a toast.
                Toast.makeText(ActivityQuestion.this, R.string.not_allowed, Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Example: rate 10 and level 4 become 13 and 5, and both are saved at once. Only the score
     * label is refreshed here; the level label waits for the next response.
     */
    private void answer_ture(TextView option) {
        option.setBackgroundColor(getResources().getColor(R.color.Teal_A700));

        rate = rate + 3;
        level = level + 1;
        SSSP.getInstance(ActivityQuestion.this).putInt("rate", rate);
        SSSP.getInstance(ActivityQuestion.this).putInt("level" + name, level);

        tx_rate.setText(rate + "");

        // The timer music is stopped first so it does not play over the result sound.
        stop_music();
        final MediaPlayer mPlayer_success = MediaPlayer.create(this, R.raw.success);
        mPlayer_success.start();
    }

    /**
     * Marks the chosen option red and the right one teal. Example: rate 10 and level 4 become 9
     * and 5.
     */
    private void answer_false(TextView option) {
        option.setBackgroundColor(getResources().getColor(R.color.red_300));
        find_ture();

        rate = rate - 1;
        level = level + 1;
        SSSP.getInstance(ActivityQuestion.this).putInt("rate", rate);
        SSSP.getInstance(ActivityQuestion.this).putInt("level" + name, level);

        tx_rate.setText(rate + "");

        stop_music();
        final MediaPlayer mPlayer_wrong = MediaPlayer.create(this, R.raw.wrong);
        mPlayer_wrong.start();
    }

    /**
     * Timeout path, reached only through finishGame while controller_click is true. Example: rate
     * 10 and level 4 become 8 and 5.
     */
    private void finish_time_false() {
        find_ture();

        rate = rate - 2;
        level = level + 1;
        // Must be cleared before openHelps, which calls finishGame; with the flag still set,
        // finishGame would come back here again.
        controller_click = false;
        SSSP.getInstance(ActivityQuestion.this).putInt("rate", rate);
        SSSP.getInstance(ActivityQuestion.this).putInt("level" + name, level);

        tx_rate.setText(rate + "");
        openHelps();
    }

    /**
     * Checks options 1 to 3 in order and stops at the first "true". When none of them is "true",
     * option 4 is marked without reading answer_4.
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
     * Ends the timer and music through finishGame, then shows each option's explanation. Every
     * caller clears controller_click first, so no penalty applies here.
     */
    private void openHelps() {
        finishGame(1);

        tx_help_option_1.setVisibility(View.VISIBLE);
        tx_help_option_2.setVisibility(View.VISIBLE);
        tx_help_option_3.setVisibility(View.VISIBLE);
        tx_help_option_4.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes what a finished question left: puts the fixed prompt back on the hint label, hides
     * the option hints and replaces the teal or red colour with the border drawable.
     */
    private void closeHelps() {
        tx_help_question.setText("راهنمایی؟");

        tx_help_option_1.setVisibility(View.GONE);
        tx_help_option_2.setVisibility(View.GONE);
        tx_help_option_3.setVisibility(View.GONE);
        tx_help_option_4.setVisibility(View.GONE);

        tx_option_1.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_border, getTheme()));
        tx_option_2.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_border, getTheme()));
        tx_option_3.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_border, getTheme()));
        tx_option_4.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_border, getTheme()));
    }

    /**
     * tick is the gap between onTick calls in milliseconds. finish is parsed with Long.parseLong,
     * so a non-numeric string throws NumberFormatException.
     */
    public void startTimer(String finish, long tick) {

        pb_timer_qus.setProgress(100);

        // 20 seconds per unit of finish
        final long time_m = Long.parseLong(finish) * 20000;

        // Any earlier timer music is released before the new player takes its place in mPlayer.
        stop_music();
        mPlayer = MediaPlayer.create(this, R.raw.timer_music);
        mPlayer.start();

        countDownTimer2 = new CountDownTimer(time_m, tick) {
            int i = 20;

            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                i--;
                // With finish "1" and tick 1000, time_m / tick is 20, so progress is i * 5. The
                // first tick gives 19 * 5 = 95, and each later tick drops it by 5.
                pb_timer_qus.setProgress((int) (i * 100 / (time_m / tick)));
            }

            // Time ran out with no answer, so finishGame finds controller_click still true and
            // scores a timeout through finish_time_false. The bar is refilled.
            public void onFinish() {
                i--;
                pb_timer_qus.setProgress(100);
                finishGame(1);
                cancel();
            }
        }.start();
    }

    /**
     * Null until the first question with hint text arrives. Each startTimer call replaces it, and
     * finishGame cancels whichever timer is current.
     */
    public CountDownTimer countDownTimer2;

    /**
     * Common end point for a question: it cancels the countdown, turns an unanswered question into
     * a timeout and stops the music. Once the flag is clear, later calls only cancel and stop
     * again.
     */
    public void finishGame(int value) {
        if (countDownTimer2 != null) {
            countDownTimer2.cancel();
        }
        if (controller_click) {
            finish_time_false();
        }
        stop_music();
    }

    /**
     * Resetting and releasing frees the player. Setting the field to null makes a second call do
     * nothing and lets startTimer create a fresh player.
     */
    private void stop_music() {
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }


    /**
     * Requests the question for the current level and category with a GET; the response fills the
     * screen and starts the timer.
     */
    private void POSTInfoUrl() {
        JSONObject jsonObject = new JSONObject();
        try {
            Log.d(TAG, "level: " + level);
            Log.d(TAG, "name: " + name);
            jsonObject.put("level", level);
        } catch (JSONException e) {
        }

        // Each call builds a new Volley queue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Example: level 3 and name "city" give get_question_url?level=3&type=city.
        String url = MainActivity.get_question_url + "?level=" + level + "&type=" + name;
        StringRequest postRequest = new StringRequest(Request.Method.GET, url
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A question that comes after the screen is left opens no timer.
                if (isDestroyed()) return;
                // The level label is refreshed only here, so it shows the level just requested,
                // which already includes the +1 from the last answer.
                tx_level.setText(level + "");
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response);
                    // An empty object {} leaves the old question text in place and the flag false,
                    // so tapping next requests the same level again.
                    if (json.length() > 0) {
                        controller_click = true;
                        question.setText(json.getString("question"));
                        help_question = json.getString("help");
                        String pic = json.getString("pic");
                        String status = json.getString("status");

                        String option_1 = json.getString("option_1");
                        answer_1 = json.getString("answer_1");
                        String help_option_1 = json.getString("help_option_1");


                        String option_2 = json.getString("option_2");
                        answer_2 = json.getString("answer_2");
                        String help_option_2 = json.getString("help_option_2");


                        String option_3 = json.getString("option_3");
                        answer_3 = json.getString("answer_3");
                        String help_option_3 = json.getString("help_option_3");


                        String option_4 = json.getString("option_4");
                        answer_4 = json.getString("answer_4");
                        String help_option_4 = json.getString("help_option_4");


                        tx_option_1.setText(option_1);
                        tx_help_option_1.setText(help_option_1);
                        tx_option_2.setText(option_2);
                        tx_help_option_2.setText(help_option_2);
                        tx_option_3.setText(option_3);
                        tx_help_option_3.setText(help_option_3);
                        tx_option_4.setText(option_4);
                        tx_help_option_4.setText(help_option_4);

                        // Any status other than "0" is stored as true, using the status value
                        // itself as the key. ActivitySingle reads its room locks from SSSP under
                        // "country", "city" and "location".
                        if (!status.equals("0")) {
                            Log.d(TAG, "putBoolean status: ");
                            SSSP.getInstance(ActivityQuestion.this).putBoolean(status, true);
                        }

                        // A question without hint text is shown but cannot be answered and gets no
                        // timer. With hint text the options unlock and a 20-second countdown
                        // starts ("1" times 20000 ms).
                        if (help_question.equals("")) {
                            controller_click = false;
                        } else {
                            controller_click = true;
                            startTimer("1", 1000);
                        }
                    }
                } catch (JSONException e) {
                    // A question with a missing key can't be answered; next asks for it again.
                    controller_click = false;
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged: the spinner stays visible and controller_click keeps
                // its value.
                Log.d(TAG, "Error response " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                return params;
            }
        };
        requestQueue.add(postRequest);
        // END RequestQueue
    }

    @Override
    protected void onDestroy() {
        // If a question is still open, leaving the screen counts as a timeout: -2 score and the
        // level advances. Turning the screen is no leaving: the same question comes back.
        super.onDestroy();
        // The order matters here: this check must run before finishGame, which reads the flag.
        if (isChangingConfigurations()) controller_click = false;
        // Make sure we cancel the timer on destroy
        finishGame(1);
        stop_music();
    }
}
