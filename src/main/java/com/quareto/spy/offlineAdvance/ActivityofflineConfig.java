/*
 * Lets players set the round count, the timer and the spy count for an offline advanced game, then
 * starts ActivityOfflineAdvancedGame with those values. The player count comes in as the
 * "member_p" extra. All four counters are kept across recreation through onSaveInstanceState. The
 * plus and minus buttons change the int fields and then write them into the EditTexts, so the
 * start button sends the fields, not any text typed into the boxes. Two stored flags, "help" and
 * "ch_joker", are read through SSSP at startup and written when their checkboxes are clicked. The
 * joker flag and the shared MainActivity.number_palyer_main count together set the spy limit and
 * the minimum number of players.
 */
package com.quareto.spy.offlineAdvance;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.quareto.spy.Activity.ActivityLearning;
import com.quareto.spy.MainActivity;
import com.quareto.spy.R;
import com.quareto.spy.SettingsActivity;
import com.quareto.spy.library.SSSP;

import java.util.Random;

public class ActivityofflineConfig extends AppCompatActivity {

    private String TAG = "ActivityofflineConfig_log";

    private EditText et_number_member , et_number_round , et_number_time, et_number_spy;
    private TextView plus_round , nev_round , random_round , plus_time , nev_time , random_time ,plus_spy
            ,nev_spy ,random_spy;
    private ImageView img_help_joker;
    private CheckBox ch_joker,ch_box_help;

    private Button bt_Start_player;
    /**
     * Starting values are one spy, a timer of 3 and five rounds. The minus buttons stop the timer
     * and the round count at 3 and the spy count at 1.
     */
    private int  spy_number = 1 , spy_timer = 3 , spy_round = 5
            ;
    private String  member_str = "0";

    /**
     * The value 3 is kept only when the launching intent has no extras at all. If extras exist but
     * lack "member_p", Bundle.getInt returns 0.
     */
    private int member_int = 3;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The boxed Integers are stored as Serializable, so onCreate casts them back with
        // (Integer). Each key read there must therefore have been written here.
        outState.putSerializable("member_p", member_int);
        outState.putSerializable("spy_number", spy_number);
        outState.putSerializable("spy_timer", spy_timer);
        outState.putSerializable("spy_round", spy_round);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_config);

        // A fresh start takes only the player count from the intent, and the other three counters
        // keep their field defaults.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                member_int = extras.getInt("member_p");
            }
        } else {
            // After recreation, such as a rotation, all four counters come from the saved bundle
            // instead of the intent.
            member_int= (Integer) savedInstanceState.getSerializable("member_p");
            spy_number = (Integer) savedInstanceState.getSerializable("spy_number");
            spy_timer = (Integer) savedInstanceState.getSerializable("spy_timer");
            spy_round = (Integer) savedInstanceState.getSerializable("spy_round");
        }
        Log.d(TAG, "member_int: " + member_int);

        img_help_joker = findViewById(R.id.img_help_joker);
        ch_joker = findViewById(R.id.ch_joker);
        plus_round = findViewById(R.id.plus_round);
        nev_round = findViewById(R.id.nev_round);
        random_round = findViewById(R.id.random_round);
        et_number_round = findViewById(R.id.number_round);
        plus_time = findViewById(R.id.plus_time);
        nev_time = findViewById(R.id.nev_time);
        random_time = findViewById(R.id.random_time);
        et_number_time = findViewById(R.id.number_time);
        bt_Start_player = findViewById(R.id.bt_start_player);
        plus_spy = findViewById(R.id.plus_spy);
        nev_spy = findViewById(R.id.nev_spy);
        random_spy = findViewById(R.id.random_spy);
        et_number_spy = findViewById(R.id.number_spy);
        ch_box_help = findViewById(R.id.ch_box_help);

        // Only a stored false changes the help box. When the flag is true or missing, the box
        // keeps the checked state set by the layout.
        boolean is_detail = SSSP.getInstance(this).getBoolean("help",true);
        if(!is_detail){
            ch_box_help.setChecked(false);
        }
        ch_box_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time the click listener runs, isChecked already gives the new state, so
                // the stored flag matches what the user sees.
                boolean checked = ((CompoundButton) view).isChecked();
                if (checked) {
                    SSSP.getInstance(ActivityofflineConfig.this).putBoolean("help",true);
                } else {
                    SSSP.getInstance(ActivityofflineConfig.this).putBoolean("help",false);
                }
            }
        });
        // Restores the joker box from the stored flag, which defaults to unchecked.
        boolean is_joker = SSSP.getInstance(this).getBoolean("ch_joker",false);
        if(is_joker){
            ch_joker.setChecked(true);
        }else {
            ch_joker.setChecked(false);
        }

        ch_joker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning joker on needs a stored "moneyKey" above 0. When it succeeds, the spy
                // count is reset to 1, which is always within the tighter joker limit that
                // plus_spy checks.
                boolean checked = ((CompoundButton) view).isChecked();
                if (checked) {
                    int moneyKey = SSSP.getInstance(ActivityofflineConfig.this).getInt("moneyKey",0);
                    if(moneyKey >0){
                        SSSP.getInstance(ActivityofflineConfig.this).putBoolean("ch_joker", true);
                        spy_number =1;
                        et_number_spy.setText(String.valueOf(spy_number));
                    }else {
                        // Without the key, the box is unchecked again and the flag is not written.
                        // The positive button opens SettingsActivity, and the negative button only
                        // closes the dialog.
                        ch_joker.setChecked(false);
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityofflineConfig.this, R.style.AlertDialogCustom);
                        builder.setTitle(R.string.not_allowed);
                        builder.setMessage(R.string.its_free);
                        builder.setPositiveButton(R.string.increase, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startActivity(new Intent(ActivityofflineConfig.this, SettingsActivity.class));
                            }
                        });
                        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                        // create and show the alert dialog
                        AlertDialog dialog = builder.create();
                        dialog.show();

                    }
                } else {
                    System.out.println("Un-Checked");
                    // Unchecking only clears the flag and leaves the current spy count as it is.
                    SSSP.getInstance(ActivityofflineConfig.this).putBoolean("ch_joker", false);

                }
            }
        });

        img_help_joker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same moneyKey gate as the joker box: a positive value opens
                // ActivityLearning, and any other value shows the same dialog that leads to
                // SettingsActivity.
                int moneyKey = SSSP.getInstance(ActivityofflineConfig.this).getInt("moneyKey",0);
                if(moneyKey >0){
                    Intent intent_support = new Intent(ActivityofflineConfig.this,ActivityLearning.class);
                    startActivity(intent_support);
                }else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityofflineConfig.this, R.style.AlertDialogCustom);
                    builder.setTitle(R.string.not_allowed);
                    builder.setMessage(R.string.its_free);
                    builder.setPositiveButton(R.string.increase, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(new Intent(ActivityofflineConfig.this, SettingsActivity.class));
                        }
                    });
                    builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    // create and show the alert dialog
                    AlertDialog dialog = builder.create();
                    dialog.show();

                }

            }
        });
        plus_round.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num_r = et_number_round.getText().toString();
                // The round count has no upper limit. Writing the field back into the box replaces
                // anything typed there.
                spy_round = spy_round + 1;
                et_number_round.setText(String.valueOf(spy_round));
            }
        });
        nev_round.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lowest round count is 3. At 3 the toast appears and the box is rewritten
                // with the unchanged value.
                if ( spy_round > 3 ) {
                    spy_round = spy_round - 1;
                } else {
                    Toast.makeText(ActivityofflineConfig.this, R.string.not_allowed , Toast.LENGTH_SHORT).show();
                }
                et_number_round.setText(String.valueOf(spy_round));
            }
        });

        plus_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num_r = et_number_time.getText().toString();
                // Like the round count, the timer has no upper limit.
                spy_timer = spy_timer + 1;
                et_number_time.setText(String.valueOf(spy_timer));
            }
        });
        nev_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer uses the same floor of 3 as the rounds.
                if (spy_timer > 3) {
                    spy_timer = spy_timer -1;
                } else {
                    Toast.makeText(ActivityofflineConfig.this, R.string.not_allowed , Toast.LENGTH_SHORT).show();
                }
                et_number_time.setText(String.valueOf(spy_timer));
            }
        });

        plus_spy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The joker flag is read again on every click. With joker on, the spy count is
                // capped at players minus 4; with 7 players it can rise to 3, because 7-4 > 2
                // allows the step to 3 and 7-4 > 3 then fails. Without joker the cap is players
                // minus 1, so 7 players allow up to 6 spies.
                boolean joker = SSSP.getInstance(ActivityofflineConfig.this).getBoolean("ch_joker",false);
                if(joker){
                    if( (MainActivity.number_palyer_main - 4 ) > spy_number) {
                        spy_number = spy_number + 1;
                    } else {
                        Toast.makeText(ActivityofflineConfig.this, R.string.not_allowed , Toast.LENGTH_SHORT).show();
                    }
                }else {
                    if( (MainActivity.number_palyer_main - 1 ) > spy_number) {
                        spy_number = spy_number + 1;
                    } else {
                        Toast.makeText(ActivityofflineConfig.this, R.string.not_allowed , Toast.LENGTH_SHORT).show();
                    }
                }
                et_number_spy.setText(String.valueOf(spy_number));

            }
        });
        nev_spy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num_r = et_number_spy.getText().toString();
                // The spy count cannot drop below 1.
                if (spy_number > 1) {
                    spy_number = spy_number - 1;
                } else {
                    Toast.makeText(ActivityofflineConfig.this, R.string.not_allowed , Toast.LENGTH_SHORT).show();
                }
                et_number_spy.setText(String.valueOf(spy_number));
            }
        });

        random_spy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Random r = new Random();
                // nextInt(member_int / 2) + 1 gives a count from 1 up to half the players, rounded
                // down. For 7 players this is nextInt(3) + 1, which gives 1 to 3.
                spy_number = r.nextInt((member_int /2) - 1 + 1) + 1;
                // the count stays hidden from the players
                et_number_spy.setText("?");

            }
        });

        bt_Start_player.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks the shared player count from the list screen, not member_int. With fewer
                // than 3 players, the must3p toast is shown.
                if(MainActivity.number_palyer_main > 2) {
                    // The joker flag is read again from storage here. Without joker the game needs
                    // at least 3 players; with joker it needs at least 5.
                    boolean joker = SSSP.getInstance(ActivityofflineConfig.this).getBoolean("ch_joker",false);
                    if(!joker){
                        Log.d(TAG, "spy_timer: " + spy_timer);
                        Intent intent = new Intent(ActivityofflineConfig.this, ActivityOfflineAdvancedGame.class);
                        // All four values are sent as String extras, not as ints.
                        intent.putExtra("member_number", String.valueOf(member_int));
                        intent.putExtra("spy_number", String.valueOf(spy_number));
                        intent.putExtra("spy_timer", String.valueOf(spy_timer));
                        intent.putExtra("spy_round", String.valueOf(spy_round));
                        startActivity(intent);

                    }else {
                        if (MainActivity.number_palyer_main > 4) {

                            // Sends the same extras as the non-joker branch; only the minimum
                            // number of players is different.
                            Intent intent = new Intent(ActivityofflineConfig.this, ActivityOfflineAdvancedGame.class);
                            intent.putExtra("member_number", String.valueOf(member_int));
                            intent.putExtra("spy_number", String.valueOf(spy_number));
                            intent.putExtra("spy_timer", String.valueOf(spy_timer));
                            intent.putExtra("spy_round", String.valueOf(spy_round));
                            startActivity(intent);

                        } else {
                            Toast.makeText(ActivityofflineConfig.this.getBaseContext(), R.string.must5p, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(ActivityofflineConfig.this.getBaseContext(), R.string.must3p, Toast.LENGTH_SHORT).show();
                }
            }
        });



    }

}
