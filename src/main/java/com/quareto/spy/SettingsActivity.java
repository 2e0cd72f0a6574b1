/*
 * Runs the game's settings screen: a credit label, five word categories (place, food, things, job,
 * every) and two checkboxes. Each category has an on/off switch, a row that opens ActivityList, an
 * update button and a 1–12 spinner. Lasting state lives in SSSP preferences: the switches and
 * checkboxes write booleans, "moneyKey" holds the credit, "codeId" holds the user code and the
 * "number_update_*" keys hold each spinner's next value. Two Volley GET helpers reach servers.
 * getCode_getMony registers the code and adds the returned credit, while POSTInfoUrl fetches a
 * category's words, charges 5000 credit when any arrive and passes them to DBManager.
 */
package com.quareto.spy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quareto.spy.Activity.ActivityPoolakeyGift;
import com.quareto.spy.Activity.ActivityZalroDorGift;
import com.quareto.spy.DB.DBManager;
import com.quareto.spy.library.SSHelper;
import com.quareto.spy.library.SSSP;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps only view references and working counters in fields; every lasting value is read from and
 * written to SSSP by key, so other screens see the same credit, code and flags.
 */
public class SettingsActivity extends AppCompatActivity {
    /**
     * Per-category counters loaded from the "number_update_*" keys; each update click reloads one,
     * adds 1 and uses it to preselect that category's spinner.
     */
    private int number_place, number_food, number_things, number_job,number_every;
    private DBManager db;
    private CheckBox check_box_sleep, check_box_help;
    private Spinner sp_place, sp_food, sp_things, sp_job, sp_every;
    private Switch sw_place, sw_food, sw_things, sw_job, sw_every;
    private ProgressBar progressBar_up;
    View Rl_place, rl_food, rl_thinghs, rl_job, rl_every;
    View up_place, up_food, up_things, up_job, up_every;
    View bt_increase_credit;
    private TextView tx_credit,message_pay;
    /**
     * number_up mirrors the "number_update" total and is incremented on each update click, but it
     * is saved only when the update response arrives; code_id is the stored user code, -1 when
     * none is stored yet.
     */
    private int number_up=0, code_id=-1;
    private String mony="";
    private String TAG = "SettingsActivity_log";
    /**
     * Base address for getCode_getMony; the id and plus values are appended to it as query
     * parameters.
     */
    private String chack_update_url = "https://api.example/wp-content/themes/ringtone/api/get_code.php";
    /**
     * Language code captured once in onCreate; the update buttons use this cached value, while the
     * category rows re-read "language" on every click.
     */
    private String lang;
    private RelativeLayout ll_identifier;
    private EditText et_identifier;
    private TextView send_identifier;

    /**
     * Reloads the credit label from "moneyKey" each time the screen comes back to the front, so
     * any change to the stored credit made while it was hidden is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int real_p = SSSP.getInstance(this).getInt("moneyKey", 0);
        tx_credit.setText(real_p + "$");
    }

    /**
     * Binds the views, restores saved choices into them and only then attaches the listeners.
     * getCode_getMony is started first, but Volley delivers its response later on the main thread,
     * after this method returns, so tx_credit is already bound when the response uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        lang = SSSP.getInstance(this).getString("language", java.util.Locale.getDefault().getLanguage());
        code_id=SSSP.getInstance(this).getInt("codeId",-1);
        Log.d(TAG, "code_id: "+code_id);
        // Sends the stored code with plus "0", where the identifier button sends "5000". With no
        // stored code the id sent is -1, and the code in the response is then saved as "codeId".
        getCode_getMony(code_id,"0");
        // Prints the same value as the line above, because the response writes "codeId" in
        // preferences and never this field.
        Log.d(TAG, "code_id2: "+code_id);
        db = new DBManager(this);
        ll_identifier = findViewById(R.id.ll_identifier);
        et_identifier = findViewById(R.id.et_identifier);
        send_identifier = findViewById(R.id.send_identifier);

        // The identifier box shows until a code has been sent once. The default of true means a
        // first launch shows it, and the send handler stores false so it stays hidden afterwards.
        if(SSSP.getInstance(this).getBoolean("identifier",true))
            ll_identifier.setVisibility(View.VISIBLE);

        progressBar_up = findViewById(R.id.progressBar_up);
        tx_credit = findViewById(R.id.tx_credit);
        message_pay = findViewById(R.id.message_pay);
        bt_increase_credit = findViewById(R.id.bt_increase_credit);

        Rl_place = findViewById(R.id.rl_place);
        rl_food = findViewById(R.id.rl_food);
        rl_thinghs = findViewById(R.id.rl_thinghs);
        rl_job = findViewById(R.id.rl_job);
        rl_every = findViewById(R.id.rl_every);

        up_place = findViewById(R.id.up_place);
        up_food = findViewById(R.id.up_food);
        up_things = findViewById(R.id.up_things);
        up_job = findViewById(R.id.up_job);
        up_every = findViewById(R.id.up_every);

        sw_things = findViewById(R.id.sw_things);
        sw_place = findViewById(R.id.sw_place);
        sw_food = findViewById(R.id.sw_food);
        sw_things = findViewById(R.id.sw_things);
        sw_job = findViewById(R.id.sw_job);
        sw_every = findViewById(R.id.sw_every);

        check_box_sleep = findViewById(R.id.check_box_sleap);
        check_box_help = findViewById(R.id.check_box_help);

        sp_place = findViewById(R.id.sp_place);
        sp_food = findViewById(R.id.sp_food);
        sp_things = findViewById(R.id.sp_things);
        sp_job = findViewById(R.id.sp_job);
        sp_every = findViewById(R.id.sp_every);

        // Defaults of 1 here, whereas the update handlers for food, things, job and every fall
        // back to 0. With nothing stored, a first click on those yields 1, while place yields 2.
        number_place = SSSP.getInstance(this).getInt("number_update_place", 1);
        number_food = SSSP.getInstance(this).getInt("number_update_food", 1);
        number_things = SSSP.getInstance(this).getInt("number_update_things", 1);
        number_job = SSSP.getInstance(this).getInt("number_update_job", 1);
        number_every = SSSP.getInstance(this).getInt("number_update_every", 1);
        Log.d(TAG, "number_place00: " + number_place);

        // Each spinner gets the 1–12 list with its stored counter preselected.
        spiner(sp_place, number_place);
        spiner(sp_food, number_food);
        spiner(sp_things, number_things);
        spiner(sp_job, number_job);
        spiner(sp_every, number_every);

        tx_credit.setText(SSSP.getInstance(this).getInt("moneyKey", 0) + "$");

        // Switch states are restored before the change listeners are attached below, so restoring
        // fires no listener and does not rewrite the same keys.
        if (SSSP.getInstance(this).getBoolean("place", false)) {
            sw_place.setChecked(true);
        } else {
            sw_place.setChecked(false);
        }
        if (SSSP.getInstance(this).getBoolean("food", false)) {
            sw_food.setChecked(true);
        } else {
            sw_food.setChecked(false);
        }
        if (SSSP.getInstance(this).getBoolean("things", false)) {
            sw_things.setChecked(true);
        } else {
            sw_things.setChecked(false);
        }
        if (SSSP.getInstance(this).getBoolean("job", false)) {
            sw_job.setChecked(true);
        } else {
            sw_job.setChecked(false);
        }
        if (SSSP.getInstance(this).getBoolean("ss_every", false)) {
            sw_every.setChecked(true);
        } else {
            sw_every.setChecked(false);
        }
        // On a connection it reads the typed number and reports it with plus "5000". It then hides
        // the box for good and adds 5000 to the stored credit at once. The request runs in the
        // background, so this local add happens first, and the response later adds its own "mony"
        // value on top. Example: credit 0 becomes 5000 on the tap; a response with mony 5000 then
        // brings it to 10000.
        send_identifier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SSHelper.SSconnect(getBaseContext())) {
                    String value = et_identifier.getText().toString();
                    int code = Integer.parseInt(value);
                    getCode_getMony(code, "5000");
                    ll_identifier.setVisibility(View.GONE);
                    SSSP.getInstance(SettingsActivity.this).putBoolean("identifier", false);
                    SSSP.getInstance(SettingsActivity.this).putInt("moneyKey",SSSP.getInstance(SettingsActivity.this).getInt("moneyKey", 0)+5000);
                }else
                    Toast.makeText(SettingsActivity.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
            }
        });


        // Unchecks the box only when "sleep" is stored false; with nothing stored the default is
        // true and the box keeps the state the layout gives it.
        if (!SSSP.getInstance(this).getBoolean("sleep", true)) {
            check_box_sleep.setChecked(false);
        }
        // A click listener rather than a checked-change listener, so only user taps write "sleep";
        // the restore above writes nothing.
        check_box_sleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((CompoundButton) view).isChecked()) {
                    System.out.println("sleep");

                    SSSP.getInstance(SettingsActivity.this).putBoolean("sleep", true);
                } else {
                    System.out.println("Un-Checked");
                    SSSP.getInstance(SettingsActivity.this).putBoolean("sleep", false);
                }
            }
        });
        // Same rule as sleep: the box is unchecked only when "help" is stored false.
        if (!SSSP.getInstance(this).getBoolean("help", true)) {
            check_box_help.setChecked(false);
        }
        check_box_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((CompoundButton) view).isChecked()) {
                    SSSP.getInstance(SettingsActivity.this).putBoolean("help", true);
                } else {
                    SSSP.getInstance(SettingsActivity.this).putBoolean("help", false);
                }
            }
        });


        // Each switch mirrors its checked state into its own key, written on every change.
        sw_place.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    SSSP.getInstance(SettingsActivity.this).putBoolean("place", true);
                else
                    SSSP.getInstance(SettingsActivity.this).putBoolean("place", false);
            }
        });
        sw_food.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    SSSP.getInstance(SettingsActivity.this).putBoolean("food", true);
                else
                    SSSP.getInstance(SettingsActivity.this).putBoolean("food", false);
            }
        });
        sw_things.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    SSSP.getInstance(SettingsActivity.this).putBoolean("things", true);
                else
                    SSSP.getInstance(SettingsActivity.this).putBoolean("things", false);
            }
        });
        sw_job.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    SSSP.getInstance(SettingsActivity.this).putBoolean("job", true);
                else
                    SSSP.getInstance(SettingsActivity.this).putBoolean("job", false);
            }
        });
        // The every switch writes "ss_every", the same key read for it in the restore step above.
        sw_every.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    SSSP.getInstance(SettingsActivity.this).putBoolean("ss_every", true);
                else
                    SSSP.getInstance(SettingsActivity.this).putBoolean("ss_every", false);
            }
        });
        // Opening a list needs stored credit above 0; at 0 or below, the pay message becomes
        // visible and a toast appears. With language "fa" the plain type is passed; any other
        // language gets the "_en" suffix, and ActivityList reads this "type" extra.
        Rl_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SSSP.getInstance(SettingsActivity.this).getInt("moneyKey", 0) > 0) {

                    if (SSSP.getInstance(SettingsActivity.this).getString("language", java.util.Locale.getDefault().getLanguage()).equals("fa")) {
                        Intent intent = new Intent(SettingsActivity.this, ActivityList.class);
                        intent.putExtra("type", "place");
                        startActivity(intent);

                    } else {
                        Intent intent = new Intent(SettingsActivity.this, ActivityList.class);
                        intent.putExtra("type", "place_en");
                        startActivity(intent);

                    }
                } else {
                    message_pay.setVisibility(View.VISIBLE);
                    Toast.makeText(SettingsActivity.this,R.string.mustBuy,Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Unlike the other four rows, food opens its list without checking the credit.
        rl_food.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SSSP.getInstance(SettingsActivity.this).getString("language", java.util.Locale.getDefault().getLanguage()).equals("fa")) {
                    Intent intent = new Intent(SettingsActivity.this, ActivityList.class);
                    intent.putExtra("type", "food");
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(SettingsActivity.this, ActivityList.class);
                    intent.putExtra("type", "food_en");
                    startActivity(intent);

                }
            }
        });
        rl_thinghs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SSSP.getInstance(SettingsActivity.this).getInt("moneyKey", 0) > 0) {

                if (SSSP.getInstance(SettingsActivity.this).getString("language", java.util.Locale.getDefault().getLanguage()).equals("fa")) {
                    Intent intent = new Intent(SettingsActivity.this, ActivityList.class);
                    intent.putExtra("type", "things");
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(SettingsActivity.this, ActivityList.class);
                    intent.putExtra("type", "things_en");
                    startActivity(intent);

                }
                }else{
                    message_pay.setVisibility(View.VISIBLE);
                    Toast.makeText(SettingsActivity.this,R.string.mustBuy,Toast.LENGTH_SHORT).show();
                }
            }
        });
        rl_job.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SSSP.getInstance(SettingsActivity.this).getInt("moneyKey", 0) > 0) {
                    if (SSSP.getInstance(SettingsActivity.this).getString("language", java.util.Locale.getDefault().getLanguage()).equals("fa")) {
                        Intent intent = new Intent(SettingsActivity.this, ActivityList.class);
                        intent.putExtra("type", "job");
                        startActivity(intent);

                    } else {
                        Intent intent = new Intent(SettingsActivity.this, ActivityList.class);
                        intent.putExtra("type", "job_en");
                        startActivity(intent);

                    }
                } else {
                    message_pay.setVisibility(View.VISIBLE);
                    Toast.makeText(SettingsActivity.this,R.string.mustBuy,Toast.LENGTH_SHORT).show();
                }
            }
        });

        rl_every.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SSSP.getInstance(SettingsActivity.this).getInt("moneyKey", 0) > 0) {
                    if (SSSP.getInstance(SettingsActivity.this).getString("language", java.util.Locale.getDefault().getLanguage()).equals("fa")) {
                        Intent intent = new Intent(SettingsActivity.this, ActivityList.class);
                        intent.putExtra("type", "every");
                        startActivity(intent);

                    } else {
                        Intent intent = new Intent(SettingsActivity.this, ActivityList.class);
                        intent.putExtra("type", "every_en");
                        startActivity(intent);

                    }
                } else {
                    message_pay.setVisibility(View.VISIBLE);
                    Toast.makeText(SettingsActivity.this,R.string.mustBuy,Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Needs a connection and credit above -5000, while the other categories need above -2000.
        // It reloads the counters, adds 1 to each, and sends the spinner's chosen number. It then
        // preselects the incremented counter at once, before any response. Example: stored 3
        // becomes number_place 4 and the spinner shows 4; the response later stores the chosen
        // number plus 1.
        up_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SSHelper.SSconnect(getBaseContext())) {
                    if (SSSP.getInstance(SettingsActivity.this).getInt("moneyKey", 0) > -5000) {
                        progressBar_up.setVisibility(View.VISIBLE);
                        number_place = SSSP.getInstance(SettingsActivity.this).getInt("number_update_place", 1);
                        number_up=SSSP.getInstance(SettingsActivity.this).getInt("number_update",0);
                        Log.d(TAG, "number_place0: " + number_place);
                        number_place = number_place + 1;
                        number_up=number_up+1;
                        // The items come from spiner as "1" to "12", so this yields a value from 1
                        // to 12.
                        int num_spiner = Integer.parseInt(sp_place.getSelectedItem().toString());

                        // Uses the language cached in onCreate; the type sent also becomes the
                        // JSON field POSTInfoUrl reads and the table name given to DBManager.
                        if (lang.equals("fa"))
                            POSTInfoUrl("place", "number_update_place", num_spiner);
                        else
                            POSTInfoUrl("place_en", "number_update_place", num_spiner);

                        spiner(sp_place, number_place);

                    }else{
                        Toast.makeText(SettingsActivity.this, R.string.no_mony , Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getBaseContext(), R.string.turn_on_net, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Same flow as up_place, but with a threshold of -2000 and a counter default of 0.
        // Example: credit -1000 passes; a successful update charges 5000, leaving -6000, which
        // then fails this check and place's -5000 check alike.
        up_food.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SSHelper.SSconnect(getBaseContext())) {
                    if (SSSP.getInstance(SettingsActivity.this).getInt("moneyKey", 0) > -2000) {
                        progressBar_up.setVisibility(View.VISIBLE);
                        number_food = SSSP.getInstance(SettingsActivity.this).getInt("number_update_food", 0);
                        number_up=SSSP.getInstance(SettingsActivity.this).getInt("number_update",0);

                        number_food = number_food + 1;
                        number_up=number_up+1;
                        int num_spiner_food = Integer.parseInt(sp_food.getSelectedItem().toString());
                        if (lang.equals("fa"))
                            POSTInfoUrl("food", "number_update_food", num_spiner_food);
                        else
                            POSTInfoUrl("food_en", "number_update_food", num_spiner_food);
                        spiner(sp_food, number_food);

                    } else{
                        Toast.makeText(SettingsActivity.this, R.string.no_mony , Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getBaseContext(), R.string.turn_on_net, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same flow as up_food for the things category and its "number_update_things" key.
        up_things.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SSHelper.SSconnect(getBaseContext())) {
                    if (SSSP.getInstance(SettingsActivity.this).getInt("moneyKey", 0) > -2000) {
                        progressBar_up.setVisibility(View.VISIBLE);
                        number_things = SSSP.getInstance(SettingsActivity.this).getInt("number_update_things", 0);
                        number_up=SSSP.getInstance(SettingsActivity.this).getInt("number_update",0);

                        number_things = number_things + 1;
                        number_up=number_up+1;
                        int num_spiner_things = Integer.parseInt(sp_things.getSelectedItem().toString());

                        if (lang.equals("fa"))
                            POSTInfoUrl("things", "number_update_things", num_spiner_things);
                        else
                            POSTInfoUrl("things_en", "number_update_things", num_spiner_things);

                        spiner(sp_things, number_things);
                    } else{
                        Toast.makeText(SettingsActivity.this, R.string.no_mony, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getBaseContext(), R.string.turn_on_net, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same flow as up_food for the job category and its "number_update_job" key.
        up_job.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SSHelper.SSconnect(getBaseContext())) {
                    if (SSSP.getInstance(SettingsActivity.this).getInt("moneyKey", 0) > -2000) {
                        progressBar_up.setVisibility(View.VISIBLE);
                        number_job = SSSP.getInstance(SettingsActivity.this).getInt("number_update_job", 0);
                        number_up=SSSP.getInstance(SettingsActivity.this).getInt("number_update",0);

                        number_job = number_job + 1;
                        number_up=number_up+1;
                        int num_spiner_job = Integer.parseInt(sp_job.getSelectedItem().toString());

                        if (lang.equals("fa"))
                            POSTInfoUrl("job", "number_update_job", num_spiner_job);
                        else
                            POSTInfoUrl("job_en", "number_update_job", num_spiner_job);
                        spiner(sp_job, number_job);

                    } else{
                        Toast.makeText(SettingsActivity.this, R.string.no_mony , Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getBaseContext(), R.string.turn_on_net, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same flow as up_food for the every category and its "number_update_every" key.
        up_every.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SSHelper.SSconnect(getBaseContext())) {
                    if (SSSP.getInstance(SettingsActivity.this).getInt("moneyKey", 0) > -2000) {
                        progressBar_up.setVisibility(View.VISIBLE);
                        number_every = SSSP.getInstance(SettingsActivity.this).getInt("number_update_every", 0);
                        number_up=SSSP.getInstance(SettingsActivity.this).getInt("number_update",0);

                        number_every = number_every + 1;
                        number_up=number_up+1;
                        int num_spiner_every = Integer.parseInt(sp_every.getSelectedItem().toString());

                        if (lang.equals("fa"))
                            POSTInfoUrl("every", "number_update_every", num_spiner_every);
                        else
                            POSTInfoUrl("every_en", "number_update_every", num_spiner_every);
                        spiner(sp_every, number_every);
                    } else {
                        Toast.makeText(SettingsActivity.this, R.string.no_mony, Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(getBaseContext(), R.string.turn_on_net, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Chooses the purchase screen from MainActivity.typeBuy; when it matches neither ZalroDor
        // nor Bazaar, the tap opens nothing.
        bt_increase_credit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (MainActivity.typeBuy == MainActivity.ZalroDor)
                    startActivity(new Intent(SettingsActivity.this, ActivityZalroDorGift.class));
                if (MainActivity.typeBuy == MainActivity.Bazaar)
                    startActivity(new Intent(SettingsActivity.this, ActivityPoolakeyGift.class));
            }
        });

    }
    /**
     * Inflates menu_setting; the title of its code_menu item is filled in by onPrepareOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu1) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_setting, menu1);
        return super.onCreateOptionsMenu(menu1);
    }

    /**
     * Reports every item as handled without acting on it, so selecting a menu item does nothing
     * here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return true;
    }

    /**
     * Runs each time the menu is prepared, including after invalidateOptionsMenu in
     * getCode_getMony. The title is the your_code text followed by the stored "codeId", so a
     * stored 42 appends 42 and no stored code appends -1.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.code_menu);
        int cod = SSSP.getInstance(this).getInt("codeId", -1);
        item.setTitle(getResources().getString(R.string.your_code) + cod);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Asks the code server for this id and adds any credit it returns. The response's "code" is
     * saved only when no code is stored yet, and its "mony" is added to the stored credit and
     * shown. plus is passed through as text.
     */
    private void getCode_getMony(int id, String plus) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("plus", plus);
        } catch (JSONException e1) {
        }
        // Creates a fresh RequestQueue for each call rather than sharing one.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Sent as GET, with id and plus appended to the query string.
        StringRequest postRequest = new StringRequest(Request.Method.GET, chack_update_url + "?id= " + id + "&plus= " + plus,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Object) {
                        Log.d(TAG, "Success " + Object);
                        try {
                            JSONObject json = new JSONObject(Object);
                            // Both fields are read before anything is written, so a reply missing
                            // either one changes neither the code nor the credit.
                            int code = json.getInt("code");
                            int mony = json.getInt("mony");
                            Log.d(TAG, "code_id " + code);
                            Log.d(TAG, "mony " + mony);
                            // Saves the server's code only while the stored one is negative, so a
                            // code once stored is never replaced here.
                            if (SSSP.getInstance(SettingsActivity.this).getInt("codeId", -1) < 0)
                                SSSP.getInstance(SettingsActivity.this).putInt("codeId", code);

                            int real_p = SSSP.getInstance(SettingsActivity.this).getInt("moneyKey", 0);
                            // Adds the returned amount to the credit as it is stored at the moment
                            // of the response. Example: stored 200 and mony 5000 give 5200, which
                            // is shown and saved.
                            int sum = real_p + mony;
                            tx_credit.setText(sum + "$");
                            SSSP.getInstance(SettingsActivity.this).putInt("moneyKey", sum);
                            // Makes the menu rebuild so its title picks up a newly saved code.
                            invalidateOptionsMenu();

                        } catch (JSONException e) {
                            // A body that is not valid JSON, or lacks the fields, ends here with
                            // only a stack trace.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged; the credit and the code stay as they were.
                        Log.d(TAG, "Error response " + error);

                    }
                }) {
            // Asks for a JSON reply through the Accept header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                return params;

            }
        };
        requestQueue.add(postRequest);
    }

    /**
     * Fetches the words for one category type from MainActivity.update_url, sending the chosen
     * number. type_update names the preference key that receives the next spinner value. A reply
     * holding a non-empty array under the type's name costs 5000 credit, and its rows are written
     * to the database.
     */
    private void POSTInfoUrl(final String type, final String type_update, final int number) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("number", number);
        } catch (JSONException e1) {
        }
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Sent as GET, with type and number in the query string.
        StringRequest postRequest = new StringRequest(Request.Method.GET, MainActivity.update_url + "?type=" + type + "& number=" + number,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Object) {
                        String result = Object;
                        // These steps run before parsing, so the progress bar hides and both
                        // counters are saved even if the body is not valid JSON. The key gets the
                        // chosen number plus 1: choosing 5 stores 6, which spiner preselects the
                        // next time the screen opens.
                        progressBar_up.setVisibility(View.GONE);
                        SSSP.getInstance(SettingsActivity.this).putInt(type_update, number + 1);
                        SSSP.getInstance(SettingsActivity.this).putInt("number_update",number_up);
                        try {
                            JSONObject array = new JSONObject(result);
                            // Reads the field named after the type, such as "place_en", as text
                            // and then parses that text again as a JSON array.
                            String success = array.getString(type);
                            Log.d(TAG, "Success " + success);
                            JSONArray jArray_data = new JSONArray(success);
                            // Charges only when rows arrive; an empty array leaves both the credit
                            // and the database untouched. Example: credit 3000 becomes -2000.
                            if (jArray_data.length() > 0) {
                                int real_p = SSSP.getInstance(SettingsActivity.this).getInt("moneyKey", 0);
                                real_p = real_p - 5000;
                                tx_credit.setText(real_p + "$");
                                SSSP.getInstance(SettingsActivity.this).putInt("moneyKey", real_p);

                                // Opens the database just for this write and closes it right
                                // after.
                                db.open();
                                db.update_tables(type,jArray_data);
                                db.close();


                            }

                        } catch (JSONException e) {
                            // A bad body skips the charge and the database write, but the counters
                            // saved above stay saved.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On an error only a log line is written; the progress bar keeps showing,
                        // and neither counter is saved.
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
    }
    /**
     * Fills a spinner with the fixed items "1" to "12", using custom_spinner for the closed view
     * and the platform dropdown layout for the list. A compareValue above 0 selects its matching
     * item, so 4 selects position 3. A value of 0 or less leaves the adapter's default selection,
     * and a value above 12 matches no item, so getPosition returns -1.
     */
    private void spiner(Spinner spinner, int compareValue) {
        String[] items = new String[]{
                "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<>(SettingsActivity.this,
                R.layout.custom_spinner, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        if (compareValue > 0) {
            int spinnerPosition = adapter.getPosition(String.valueOf(compareValue));
            spinner.setSelection(spinnerPosition);
        }
    }


}
