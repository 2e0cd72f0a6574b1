package com.quareto.spy.offline;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quareto.spy.MainActivity;
import com.quareto.spy.R;
import com.quareto.spy.library.SSSP;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The simple offline game: the number of players, spies and minutes is set (activity_offline),
 * then one phone is passed round (activity_game_offline). Each card shows the word drawn, or to a
 * spy the hint, and after the last card the round's timer runs. The word and its hint come from
 * one of the paired arrays (place_array/place_help, ...).
 */
public class ActivityOffline extends AppCompatActivity {
    private TextView number_member, number_spy, number_time;
    private TextView txt_name_game, txt_help_game, tx_timer;
    private LinearLayout ll_room_game, ll_timer;
    private ProgressBar progressBar;
    private Button bt_end_game;

    private int member_number = 3, spy_number = 1, spy_timer = 3;

    private String nameGame, helpGame;
    // card positions that get the hint instead of the word
    private List<Integer> spies = new ArrayList<>();
    // the card in hand, and whether it is turned up
    private int player = 0;
    private boolean shown = false;

    public CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MainActivity reopens this screen on resume while this value is stored.
        SSSP.getInstance(this).putString(MainActivity.SS_model_game, MainActivity.SS_Simple_game);
        setup();
    }

    private void setup() {
        setContentView(R.layout.activity_offline);

        number_member = findViewById(R.id.number_member);
        number_spy = findViewById(R.id.number_spy);
        number_time = findViewById(R.id.number_time);
        number_member.setText(String.valueOf(member_number));
        number_spy.setText(String.valueOf(spy_number));
        number_time.setText(String.valueOf(spy_timer));

        // At least 3 players, and always more players than spies.
        findViewById(R.id.plus_member).setOnClickListener(v -> {
            member_number = member_number + 1;
            number_member.setText(String.valueOf(member_number));
        });
        findViewById(R.id.nev_member).setOnClickListener(v -> {
            if (member_number > 3 && member_number - 1 > spy_number) {
                member_number = member_number - 1;
            } else {
                Toast.makeText(this, R.string.not_allowed, Toast.LENGTH_SHORT).show();
            }
            number_member.setText(String.valueOf(member_number));
        });
        findViewById(R.id.plus_spy).setOnClickListener(v -> {
            if (member_number - 1 > spy_number) {
                spy_number = spy_number + 1;
            } else {
                Toast.makeText(this, R.string.not_allowed, Toast.LENGTH_SHORT).show();
            }
            number_spy.setText(String.valueOf(spy_number));
        });
        findViewById(R.id.nev_spy).setOnClickListener(v -> {
            if (spy_number > 1) {
                spy_number = spy_number - 1;
            } else {
                Toast.makeText(this, R.string.not_allowed, Toast.LENGTH_SHORT).show();
            }
            number_spy.setText(String.valueOf(spy_number));
        });
        // Minutes: at least 3, as in the advanced game.
        findViewById(R.id.plus_time).setOnClickListener(v -> {
            spy_timer = spy_timer + 1;
            number_time.setText(String.valueOf(spy_timer));
        });
        findViewById(R.id.nev_time).setOnClickListener(v -> {
            if (spy_timer > 3) {
                spy_timer = spy_timer - 1;
            } else {
                Toast.makeText(this, R.string.not_allowed, Toast.LENGTH_SHORT).show();
            }
            number_time.setText(String.valueOf(spy_timer));
        });
        findViewById(R.id.bt_start_game).setOnClickListener(v -> startgame());
    }

    private void startgame() {
        setContentView(R.layout.activity_game_offline);

        ll_room_game = findViewById(R.id.ll_room_game);
        txt_name_game = findViewById(R.id.txt_name_game);
        txt_help_game = findViewById(R.id.txt_help_game);
        ll_timer = findViewById(R.id.ll_timer);
        tx_timer = findViewById(R.id.timer_game);
        progressBar = findViewById(R.id.progressBar_game);
        bt_end_game = findViewById(R.id.bt_end_game);

        // One of the four categories, then one of its words with the hint at the same index. The
        // job words are Persian in every locale (OpenHelper fills the Persian job table from
        // them), so other languages draw from the first three.
        int[][] arrays = {{R.array.place_array, R.array.place_help}, {R.array.food_array, R.array.food_help},
                {R.array.thinghs_array, R.array.thinghs_help}, {R.array.job_array, R.array.job_help}};
        Random random = new Random();
        boolean fa = getResources().getConfiguration().getLocales().get(0).getLanguage().equals("fa");
        int[] category = arrays[random.nextInt(fa ? arrays.length : arrays.length - 1)];
        String[] names = getResources().getStringArray(category[0]);
        String[] helps = getResources().getStringArray(category[1]);
        int index = random.nextInt(names.length);
        nameGame = names[index];
        helpGame = helps[index];

        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < member_number; i++) positions.add(i);
        Collections.shuffle(positions);
        spies = positions.subList(0, spy_number);

        player = 0;
        shown = false;
        showCard();

        ll_room_game.setOnClickListener(v -> {
            if (!shown) {
                // First tap: the card in hand is turned up.
                if (spies.contains(player)) {
                    txt_name_game.setText(R.string.spy);
                    txt_help_game.setText(getResources().getString(R.string.help) + helpGame);
                } else {
                    txt_name_game.setText(nameGame);
                    txt_help_game.setText(R.string.click_again);
                }
                shown = true;
            } else {
                // Second tap: the card is hidden and the phone goes to the next player; after the
                // last one the round starts.
                player++;
                shown = false;
                if (player < member_number) {
                    showCard();
                } else {
                    startTimer();
                }
            }
        });

        bt_end_game.setOnClickListener(v -> {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
                finishGame();
            } else {
                startgame();
            }
        });
    }

    private void showCard() {
        txt_name_game.setText(String.valueOf(player + 1));
        txt_help_game.setText(R.string.show_word);
    }

    private void startTimer() {
        ll_room_game.setVisibility(View.GONE);
        ll_timer.setVisibility(View.VISIBLE);
        bt_end_game.setVisibility(View.VISIBLE);
        final long time_m = spy_timer * 60 * 1000L;
        countDownTimer = new CountDownTimer(time_m, 1000) {
            public void onTick(long millisUntilFinished) {
                long remainedSecs = millisUntilFinished / 1000;
                tx_timer.setText((remainedSecs / 60) + ":" + (remainedSecs % 60));
                progressBar.setProgress((int) ((time_m - millisUntilFinished) * 100 / time_m));
            }

            public void onFinish() {
                countDownTimer = null;
                finishGame();
            }
        }.start();
    }

    /**
     * The round is over: the word is shown and the end button deals a new word to the same
     * players.
     */
    private void finishGame() {
        progressBar.setProgress(100);
        tx_timer.setText(getResources().getString(R.string.word) + ": " + nameGame);
        bt_end_game.setText(R.string.new_word);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_swich, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.home_game) {
            SSSP.getInstance(this).putString(MainActivity.SS_model_game, "");
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
