/*
 * Runs a multi-round offline spy word game and stores player scores through DBManager. startgame
 * draws one secret word and hint from the enabled category tables through getDB and getCursor2.
 * recy then deals roles by cursor position into a two-column grid. The Start button runs
 * startTimer; either the End button (citizens win) or the countdown running out (spies win) awards
 * points and calls finishGame, which rebuilds the list through recy_show as a rank-sorted reveal.
 * startgame must run before recy, because every card is built from nameGame and helpGame, and the
 * numbers pool must be cleared before each new deal.
 */
package com.quareto.spy.offlineAdvance;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quareto.spy.Activity.ActivityLearning;
import com.quareto.spy.DB.DBManager;
import com.quareto.spy.R;
import com.quareto.spy.RecyclerView.AdapterNameGame;
import com.quareto.spy.RecyclerView.AdapterNameShow;
import com.quareto.spy.RecyclerView.InterfaceNameGame;
import com.quareto.spy.RecyclerView.ItemListName;
import com.quareto.spy.RecyclerView.ItemListWord;
import com.quareto.spy.SettingsActivity;
import com.quareto.spy.library.SSSP;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ActivityOfflineAdvancedGame extends AppCompatActivity implements InterfaceNameGame {
    private String TAG = "ActivityOfflineNameGame_log";
    private DBManager db;

    private Button bt_continue;
    private Button bt_end_all;
    private Button bt_start_game;
    private Button bt_end_game;
    private Button bt_setting;
    public TextView txt_status_game;
    public TextView tx_timer;
    public TextView txt_word;
    public TextView txt_rand_game;
    public TextView txt_win_player;
    private MediaPlayer mPlayer;
    private MediaPlayer mPlayer_alert;
    private RecyclerView recyclerView;
    private AdapterNameGame adapter;

    private ImageView more_help;

    private RecyclerView recyclerView_show;
    private AdapterNameShow adapter_show;

    /**
     * Holds one card per active player; the status field is the role text (spy, joker, sheriff)
     * or, for citizens, the secret word itself, and both scoring loops pick players by comparing
     * against those strings.
     */
    private List<ItemListName> itemListName = new ArrayList<>();
    /**
     * The four settings arrive as strings from the intent or saved state and are parsed where
     * used: spy_timer counts minutes, and spy_round keeps "5" when no extra supplies it.
     */
    private String member_number = "0";
    private String spy_number = "0";
    private String spy_timer;
    private String spy_round = "5";

    /**
     * Both counts are recomputed in recy from the players the database returns, so the values set
     * in onCreate only seed spy_count.
     */
    private int members_count = 0;
    private int spy_count;

    public LinearLayout ll_game;
    public LinearLayout ll_timer;
    public LinearLayout ll_show;
    public TextView message;
    private ProgressBar progressBar;

    /**
     * Each list holds cursor positions from the player query, not player ids; joker and sheriff
     * are filled only when "ch_joker" is on, and only read under that same check.
     */
    private ArrayList<Integer> number_random_spy;
    private ArrayList<Integer> joker;
    private ArrayList<Integer> sheriff;

    // every index already handed out as spy, joker or sheriff in the current round
    ArrayList<Integer> numbers;

    /**
     * Time of the last back press; starting at 0 means the first press always shows the warning.
     */
    private long mBackPressed;

    /**
     * Stays null when startgame could not draw a word, which switches the End button into its
     * restart role.
     */
    private String nameGame;
    private String helpGame=null;

    /**
     * Number of rounds finished so far, raised once per finishGame and compared with spy_round to
     * detect the last round.
     */
    public int rand=0;

    private List<ItemListWord> itemListWords;
    /**
     * Index into the candidate list built in getDB, reset to -1 at the start of every round.
     */
    private int randomIndex = -1;

    public CountDownTimer countDownTimer;

    private static final int TIME_INTERVAL = 3000; // # milliseconds, desired time passed between two back presses.


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_name_game);

        db = new DBManager(this);

        // Marks the current mode as the advanced game for code that reads "model_game".
        SSSP.getInstance(this).putString("model_game", "Advanced_game");

        // Created here so finishGame and the End button have a player to release even before the
        // first countdown; startTimer replaces it on every start.
        mPlayer_alert= MediaPlayer.create(this, R.raw.timer);
        numbers=new ArrayList<>();
        SSSP.getInstance(this).putBoolean("start",false);

        bt_continue = findViewById(R.id.bt_continue);
        bt_end_all=findViewById(R.id.bt_end_all);
        bt_start_game = findViewById(R.id.bt_start_game);
        bt_end_game=findViewById(R.id.bt_end_game);
        bt_setting=findViewById(R.id.bt_setting);
        recyclerView = findViewById(R.id.recyclerview_game);
        recyclerView_show = findViewById(R.id.recyclerview_show);

        ll_game = findViewById(R.id.ll_game);
        ll_timer = findViewById(R.id.ll_timer);
        ll_show = findViewById(R.id.ll_show);
        progressBar = findViewById(R.id.progressBar_game);

        txt_status_game = findViewById(R.id.txt_status_game);
        txt_rand_game = findViewById(R.id.txt_rand_game);
        txt_win_player = findViewById(R.id.txt_win_player);
        txt_word = findViewById(R.id.txt_word);
        tx_timer = findViewById(R.id.timer_game);
        message= findViewById(R.id.message);
        more_help=findViewById(R.id.more_help);

        // The help banner shows unless "help" has been set to false.
        boolean help= SSSP.getInstance(this).getBoolean("help",true);
        if (help == false) {message.setVisibility(View.GONE);}

        itemListWords=new ArrayList<>();


        // Keeps the display awake during play unless "sleep" is false.
        boolean keep_screen_on= SSSP.getInstance(this).getBoolean("sleep",true);
        if (keep_screen_on){
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        // A fresh launch reads the intent extras; a recreated activity reads the values written by
        // onSaveInstanceState, so both paths fill the same four fields.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null)
            {
                member_number= extras.getString("member_number");
                spy_number= extras.getString("spy_number");
                spy_timer= extras.getString("spy_timer");
                spy_round= extras.getString("spy_round", spy_round);
            }
        } else {
            member_number =(String) savedInstanceState.getSerializable("member_number");
            spy_number =(String) savedInstanceState.getSerializable("spy_number");
            spy_timer =(String) savedInstanceState.getSerializable("spy_timer");
            spy_round =(String) savedInstanceState.getSerializable("spy_round");
        }
        Log.d(TAG, "onCreate: spy_timer"+spy_timer);
        // Both parses throw on text that is not a whole number, which ends onCreate.
        members_count = Integer.parseInt(member_number);
        spy_count = Integer.parseInt(spy_number);

        // Caps spies at one fewer than players, so at least one citizen stays; 4 players and 5
        // spies give 3.
        if ((members_count - 1) < spy_count) {spy_count = members_count - 1;}

        // Order matters: recy copies nameGame and helpGame into every card, so the word must be
        // drawn first.
        startgame();
        recy();

        more_help.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent_support = new Intent(ActivityOfflineAdvancedGame.this, ActivityLearning.class);
                startActivity(intent_support);
            }
        });
        bt_setting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent_support = new Intent(ActivityOfflineAdvancedGame.this, SettingsActivity.class);
                startActivity(intent_support);
            }
        });

        bt_start_game.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Opens the guess phase; startgame sets the flag back to false for each new round.
                SSSP.getInstance(ActivityOfflineAdvancedGame.this).putBoolean("start", true);

                bt_start_game.setVisibility(View.GONE);
                more_help.setVisibility(View.GONE);
                ll_timer.setVisibility(View.VISIBLE);

                message.setVisibility(View.VISIBLE);
                message.setText(R.string.found_spy);

                tx_timer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                bt_end_game.setVisibility(View.VISIBLE);

                // Runs the countdown for spy_timer minutes with a one-second tick.
                startTimer(spy_timer, 1000);
            }
        });

        // Starts the next round from the reveal screen: stops the result sound, empties the
        // numbers pool so all positions can be drawn again, and redeals.
        bt_continue.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish_music();
                numbers.clear();
                ll_show.setVisibility(View.GONE);
                ll_game.setVisibility(View.VISIBLE);
                bt_start_game.setVisibility(View.VISIBLE);
                bt_end_game.setVisibility(View.GONE);
                startgame();
                recy();
            }
        });

        // Serves two roles: with no word drawn it restarts the word supply, otherwise it ends the
        // round as a citizen win.
        bt_end_game.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Releases the 30-second warning player; the countdown is cancelled later in
                // finishGame.
                finish_music_lert();
                numbers.clear();

                // Restart path: reset_item marks the enabled tables unused again, so the following
                // startgame can draw a word.
                if (nameGame==null) {

                    reset_item();
                    startgame();
                    recy();
                    tx_timer.setText("");
                    bt_end_game.setText(R.string.finish);
                    bt_start_game.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    tx_timer.setVisibility(View.GONE);
                    bt_end_game.setVisibility(View.GONE);
                }
                else {
                    db.open();

                    // Citizens and the sheriff gain 2 points each (a rank of "3" is stored as 5);
                    // spies and the joker gain nothing on this path.
                    for (int i=0; i < itemListName.size(); i++) {

                        if (!itemListName.get(i).getStatus().equals(getResources().getString(R.string.spy))
                                && !itemListName.get(i).getStatus().equals(getResources().getString(R.string.joker))) {
                            itemListName.get(i).setId("0");
                            db.GivingPoints(itemListName.get(i).getName(), Integer.parseInt(itemListName.get(i).getRank()) + 2);
                        }
                        else {
                            Log.d(TAG, "onClick: ");
                        }
                    }
                    db.close();
                    // Argument 0 selects the citizen-win result in finishGame.
                    finishGame(0);
                }
            }
        });

        // Quits the whole session: every player's rank is set back to "0" before the activity
        // closes.
        bt_end_all.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish_music();
                db.open();
                db.reset_status("player", "rank", "0");
                db.close();
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("member_number", member_number);
        outState.putSerializable("spy_number", spy_number);
        outState.putSerializable("spy_timer", spy_timer);
        outState.putSerializable("spy_round", spy_round);
    }

    /**
     * Draws this round's word and hint and clears the round's guess state; if no word can be
     * drawn, it shows the finished-words screen instead of the game.
     */
    private void startgame() {
        // Cleared first so that any exception in the draw below leaves nameGame null rather than
        // holding last round's word.
        randomIndex = -1;
        nameGame = null;
        // Each round starts with no guesses counted and the guess phase closed until Start.
        SSSP.getInstance(this).putBoolean("start", false);
        SSSP.getInstance(this).putInt("count_true", 0);
        SSSP.getInstance(this).putInt("count_wrong", 0);
        // Any failure in the draw is caught here, including no enabled category (getDB's list is
        // empty, so get(0) throws) or an empty table.
        try {
            String language = SSSP.getInstance(ActivityOfflineAdvancedGame.this).getString("language", Locale.getDefault().getLanguage());
            Log.d(TAG, "language: " + language);
            String nameget;
            // Only "fa" uses the unsuffixed tables; every other language, including the device
            // default, uses the "_en" tables.
            if (!language.equals("fa")){
                nameget = getDB("place_en", "food_en", "things_en", "job_en", "every_en", "name");
            }
            else {
                nameget = getDB("place", "food", "things", "job", "every", "name");
            }
            // getDB joins name and hint with a comma, so neither may contain one; an empty hint
            // stays as an empty second element.
            String[] separated = nameget.split(",", -1);
            nameGame = separated[0];
            helpGame = separated[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "nameGame: " + nameGame);

        // No word available: shows the finished message, relabels the End button as restart and
        // hides the grid, Start button and card list.
        if (nameGame== null) {
            ll_timer.setVisibility(View.VISIBLE);
            tx_timer.setText(R.string.finish_word);
            bt_end_game.setText(R.string.restart);
            bt_setting.setVisibility(View.VISIBLE);
            bt_start_game.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            bt_end_game.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the round result for both endings: argument 0 means citizens won and any other value
     * means spies won; it also counts the round and ends the session after the last one.
     */
    @Override
    public void finishGame(int i) {

        try {
            // If the warning player was already released, reset throws NullPointerException, which
            // this catch absorbs.
            mPlayer_alert.reset();
            mPlayer_alert.release();
            mPlayer_alert=null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cancelling here stops a running countdown from also reaching onFinish and awarding spy
        // points after an End press.
        if (countDownTimer != null) countDownTimer.cancel();

        // Rebuilds itemListName from the same drawn positions, now with the hint on every card and
        // sorted by rank.
        recy_show();

        ll_game.setVisibility(View.GONE);
        ll_timer.setVisibility(View.GONE);
        message.setVisibility(View.GONE);
        ll_show.setVisibility(View.VISIBLE);
        txt_word.setText(getResources().getString(R.string.word) + ": " + nameGame);



        // With spy_round "5", the fifth call makes rand 5, shows the winner text and hides
        // Continue so no further round can start.
        rand++;

        if (rand==Integer.parseInt(spy_round)){txt_win_player.setVisibility(View.VISIBLE); bt_continue.setVisibility(View.GONE);}
        txt_rand_game.setText(getResources().getString(R.string.round) + " " + rand + " / " + spy_round);

        // The text color and sound follow the winning side.
        if (i==0) {
            txt_status_game.setText(R.string.win_city);
            txt_status_game.setTextColor(getResources().getColor(R.color.Green_A700));

            mPlayer= MediaPlayer.create(getApplicationContext(), R.raw.success);
            mPlayer.start();
        }
        else  {
            txt_status_game.setText(R.string.win_spy);
            txt_status_game.setTextColor(getResources().getColor(R.color.red_700));

            mPlayer= MediaPlayer.create(getApplicationContext(), R.raw.joker_laugh);
            mPlayer.start();
        }
    }

    /**
     * Clears the used mark (status "0") on every enabled category table for the current language,
     * so getDB can draw those words again; the "every" tables follow the "ss_every" setting.
     */
    private void reset_item() {

        bt_setting.setVisibility(View.GONE);
        db.open();

        String language = SSSP.getInstance(ActivityOfflineAdvancedGame.this).getString("language", Locale.getDefault().getLanguage());
        if (language.equals("fa")) {
            if (SSSP.getInstance(this).getBoolean("place", false)) {
                Log.d(TAG, "SS_place: ");
                db.reset_status("place", "status", "0");
            }
            if (SSSP.getInstance(this).getBoolean("food", false)) {
                db.reset_status("food", "status", "0");
            }
            if (SSSP.getInstance(this).getBoolean("things", false)) {
                db.reset_status("things", "status", "0");
            }
            if (SSSP.getInstance(this).getBoolean("job", false)) {
                db.reset_status("job", "status", "0");
            }
            if (SSSP.getInstance(this).getBoolean("ss_every", false)) {
                db.reset_status("every", "status", "0");
            }
        }
        else {
            if (SSSP.getInstance(this).getBoolean("place", false)) {
                Log.d(TAG, "SS_place: ");
                db.reset_status("place_en", "status", "0");
            }
            if (SSSP.getInstance(this).getBoolean("food", false)) {
                db.reset_status("food_en", "status", "0");
            }
            if (SSSP.getInstance(this).getBoolean("things", false)) {
                db.reset_status("things_en", "status", "0");
            }
            if (SSSP.getInstance(this).getBoolean("job", false)) {
                db.reset_status("job_en", "status", "0");
            }
            if (SSSP.getInstance(this).getBoolean("ss_every", false)) {
                db.reset_status("every_en", "status", "0");
            }
        }
        progressBar.setVisibility(View.GONE);
        db.close();

    }

    /**
     * Takes one random row from each enabled category table, picks one of those rows with equal
     * chance, marks it used with "1" in its own table and returns "name,help"; the col argument is
     * not read.
     */
    private String getDB(String place, String food, String things, String job, String every, String col) {
        db.open();
        String namePlace;
        ArrayList<ItemListWord> wordList = new ArrayList<>();
        if (SSSP.getInstance(this).getBoolean("place", false)) {
            String nameplace=getCursor2(place,"name","help");
            String[] separated = nameplace.split(",", -1);
            // The table name travels with each candidate so the chosen word can be marked in the
            // table it came from.
            wordList.add(new ItemListWord(place," ",separated[0],separated[1]));
        }
        if (SSSP.getInstance(this).getBoolean("food", false)) {
            String namefood=getCursor2(food,"name","help");
            String[] separatedfood = namefood.split(",", -1);
            wordList.add(new ItemListWord(food," ",separatedfood[0],separatedfood[1]));
        }
        if (SSSP.getInstance(this).getBoolean("things", false)) {
            String nameThings=getCursor2(things,"name","help");
            String[] separatedThings = nameThings.split(",", -1);
            wordList.add(new ItemListWord(things," ",separatedThings[0],separatedThings[1]));
        }
        if (SSSP.getInstance(this).getBoolean("job", false)) {
            String namejob=getCursor2(job,"name","help");
            String[] separatedjob = namejob.split(",", -1);
            wordList.add(new ItemListWord(job," ",separatedjob[0],separatedjob[1]));
        }
        if (SSSP.getInstance(this).getBoolean("ss_every", false)) {
            String name_every=getCursor2(every,"name","help");
            String[] separatedjob = name_every.split(",", -1);
            wordList.add(new ItemListWord(every," ",separatedjob[0],separatedjob[1]));
        }

        // With place and job enabled the list holds two entries, and Math.random() * 2 truncates
        // to 0 or 1; an empty list makes get(0) throw, which startgame catches.
        randomIndex = (int) (Math.random() * wordList.size());
        ItemListWord holder = wordList.get(randomIndex);
        namePlace = holder.getName();
        String help = holder.getHelp();

        // A failed mark is only logged, so the word is still returned and played.
        try {db.UpdateItemUse(holder.getTable(),holder.getName(),"1");} catch (Exception e) {e.printStackTrace();}
        db.close();
        return namePlace+","+help;
    }

    /**
     * Returns the named column of whichever row db.getRowRandom gives first, or "" when the table
     * yields no row.
     */
    private String getCursor(String table, String col) {
        String nameCol="";
        Cursor cursor = db.getRowRandom(table);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            nameCol = cursor.getString(cursor.getColumnIndex(col));
        }
        return nameCol;
    }

    /**
     * Returns name and help of the first row from db.getRowRandom joined by a comma; a comma
     * inside either value would shift the split done by getDB.
     */
    private String getCursor2(String table,String name,String help) {
        String nameCol="";
        String helpCol="";
        Cursor cursor = db.getRowRandom(table);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            nameCol = cursor.getString(cursor.getColumnIndex(name));
            helpCol = cursor.getString(cursor.getColumnIndex(help));

        }
        // An empty table gives "", which has no second element, so the caller's index throws.
        return cursor.getCount() > 0 ? nameCol+","+helpCol : "";
    }

    /**
     * Deals this round's roles to the players returned by the "player" query and shows them in the
     * game grid; with no such players, nothing is dealt and the grid keeps its previous adapter.
     */
    private  void  recy(){

        db.open();
        Log.d(TAG, "recy: ");
        // Emptied first so the list matches only the current query.
        this.itemListName.clear();

        Cursor cursor = db.getSpecifiedRecords("player", "status", "0");
        Log.d(TAG, "getSpecifiedRecords.getCount(): " + cursor.getCount());

        if (cursor.getCount() > 0) {

            // With 6 active players, the joker on and 5 spies requested, the limit below gives
            // min(5, 6 - 1 - 2) = 3 spies.
            members_count=cursor.getCount();
            // Only ticked players take part, so the roles must fit among them and leave a citizen.
            spy_count = Math.min(spy_count, members_count - 1 - (SSSP.getInstance(this).getBoolean("ch_joker", false) ? 2 : 0));

            // Draws cover every cursor position, 0 to members_count-1. Spies are drawn first,
            // then joker and sheriff, all from the same numbers pool.
            number_random_spy= getRandomNonRepeatingIntegers(spy_count,0,members_count-1);
            Log.d(TAG, "number_random_spy: " + number_random_spy);

            // One joker and one sheriff are drawn after the spies from the same pool, so neither
            // can share a position with a spy or with each other.
            if (SSSP.getInstance(this).getBoolean("ch_joker", false)) {

                Log.d(TAG, "SS_ch_joker: ");
                joker = getRandomNonRepeatingIntegers(1,0,members_count-1);
                sheriff = getRandomNonRepeatingIntegers(1,0,members_count-1);
            }
            boolean bool_spy;
            cursor.moveToFirst();
            // The loop index is the cursor position, the same numbering the draws used, so role
            // lookup depends on the query returning players in the same order.
            for( int i = 0 ; i < cursor.getCount(); ++i) {

                    cursor.getString(cursor.getColumnIndex("id"));
                    String rank_player=cursor.getString(cursor.getColumnIndex("rank"));
                    String name_player=cursor.getString(cursor.getColumnIndex("name"));

                    // Spy is tested first, then joker, then sheriff; because the draws never
                    // repeat, at most one test matches.
                    bool_spy=checkNumberSpy(i,number_random_spy);
                    if (SSSP.getInstance(this).getBoolean("ch_joker", false)) {

                        if (bool_spy) {

                            // The spy card carries only the hint, the joker card carries "word:
                            // hint", the sheriff card the hint, and citizens get the word with the
                            // click_again text.
                            itemListName.add(new ItemListName("0", getResources().getString(R.string.spy),
                                    name_player, helpGame,rank_player));
                        }
                        else if (checkNumberSpy(i,joker)){

                            itemListName.add(new ItemListName("0", getResources().getString(R.string.joker),
                                    name_player, nameGame+": "+helpGame,rank_player));
                        }

                        else if (checkNumberSpy(i,sheriff)){

                            itemListName.add(new ItemListName("0", getResources().getString(R.string.sheriff),
                                    name_player, helpGame,rank_player));
                        }
                        else {

                            itemListName.add(new ItemListName("0", nameGame,
                                    name_player, getResources().getString(R.string.click_again),rank_player));
                        }
                    } else {

                        if (bool_spy) {

                            itemListName.add(new ItemListName("0", getResources().getString(R.string.spy),
                                    name_player, helpGame,rank_player));
                        } else {

                            itemListName.add(new ItemListName("0", nameGame,
                                    name_player, getResources().getString(R.string.click_again),rank_player));
                        }
                    }

                cursor.moveToNext();
            }

            // The adapter also receives the spy positions and this activity as its
            // InterfaceNameGame callback.
            adapter = new AdapterNameGame(this,this, itemListName,number_random_spy);
            recyclerView.setAdapter(adapter);
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
            recyclerView.setLayoutManager(mLayoutManager);
        }


        db.close();
    }

    /**
     * Rebuilds every card for the result screen from the positions drawn in recy, giving each
     * player the hint, then sorts the cards by rank.
     */
    private  void  recy_show(){

        db.open();

        itemListName.clear();

        Cursor cursor = db.getSpecifiedRecords("player", "status", "0");

        if (cursor.getCount() > 0) {

            boolean bool_spy;
            cursor.moveToFirst();
            for( int i = 0 ; i < cursor.getCount(); ++i) {

                    cursor.getString(cursor.getColumnIndex("id"));
                    cursor.getString(cursor.getColumnIndex("status"));
                    String rank_player=cursor.getString(cursor.getColumnIndex("rank"));
                    String name_player=cursor.getString(cursor.getColumnIndex("name"));

                    // Uses the lists from the deal, so roles shown match the deal as long as the
                    // player query returns the same rows in the same order.
                    bool_spy=checkNumberSpy(i,number_random_spy);
                    if (SSSP.getInstance(this).getBoolean("ch_joker", false)) {

                        if (bool_spy) {
                            itemListName.add(new ItemListName("0", getResources().getString(R.string.spy),
                                    name_player, helpGame,rank_player));}
                        else if (checkNumberSpy(i,joker)){
                            itemListName.add(new ItemListName("0", getResources().getString(R.string.joker),
                                    name_player, helpGame,rank_player));
                        }
                        else if (checkNumberSpy(i,sheriff)){
                            itemListName.add(new ItemListName("0", getResources().getString(R.string.sheriff),
                                    name_player, helpGame,rank_player));
                        } else {

                            itemListName.add(new ItemListName("0", nameGame,
                                    name_player, helpGame,rank_player));
                        }
                    } else {

                        if (bool_spy) {
                            itemListName.add(new ItemListName("0", getResources().getString(R.string.spy),
                                    name_player, helpGame,rank_player));} else {

                            itemListName.add(new ItemListName("0", nameGame,
                                    name_player, helpGame,rank_player));
                        }
                    }

                cursor.moveToNext();
            }
        }
        db.close();

        // Compares o2 to o1, so higher ranks come first: ranks 7, 2 and 9 show as 9, 7, 2; a rank
        // that is not a number makes the pair compare equal.
        Collections.sort(itemListName, new Comparator<ItemListName>() {
            public int compare(ItemListName o1, ItemListName o2) {
                int sum = 0;
                try {
                    sum =  Integer.valueOf(o2.getRank()).compareTo(Integer.valueOf(o1.getRank())) ;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                return sum;
            }});

        adapter_show = new AdapterNameShow(ActivityOfflineAdvancedGame.this, itemListName);
        recyclerView_show.setAdapter(adapter_show);
        // The result list uses a single column, unlike the two-column game grid.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this,1);
        recyclerView_show.setLayoutManager(mLayoutManager);
        adapter_show.notifyDataSetChanged();

    }

    /**
     * Counts down finish minutes in steps of tick milliseconds, updating the clock and progress
     * bar, and scores a spy win when time runs out.
     */
    public void startTimer(final String finish, final long tick) {
        mPlayer_alert= MediaPlayer.create(this, R.raw.timer);
        // Minutes to milliseconds: "3" gives 3 * 60 * 1000 = 180000.
        long time_m = Long.parseLong(finish)*60*1000;
        Log.d(TAG, "finish: "+finish);

        Log.d(TAG, "time_m: "+time_m);

        countDownTimer = new CountDownTimer(time_m, tick) {

            int i=0;
            public void onTick(long millisUntilFinished) {
                long remainedSecs = millisUntilFinished / 1000;
                // Fields are not zero-padded, so 125 seconds left shows as "2:5".
                tx_timer.setText(( remainedSecs / 60) + ":" + (remainedSecs % 60 ) );
                i++;
                // Progress is ticks seen over total ticks: 3 minutes at 1000 ms gives 180 ticks,
                // so after 90 ticks the bar reads 90 * 100 / 180 = 50.
                progressBar.setProgress((int)(i*100/(time_m/tick)));

                // The warning sound plays when the whole seconds left reach 30.
                if (remainedSecs==30){
                    mPlayer_alert.start();
                }
            }

            @Override
            public void onFinish() {

                i++;
                progressBar.setProgress(100);
                tx_timer.setText("00:00:00");
                Toast.makeText(ActivityOfflineAdvancedGame.this, "Finish", Toast.LENGTH_SHORT).show();
                mPlayer= MediaPlayer.create(ActivityOfflineAdvancedGame.this, R.raw.joker_laugh);
                mPlayer.start();

                // Spies and the joker each gain 4 points; citizens and the sheriff gain nothing on
                // this path.
                db.open();
                for (int i=0; i < itemListName.size(); i++) {
                    if (itemListName.get(i).getStatus().equals(getResources().getString(R.string.spy)) ||
                            itemListName.get(i).getStatus().equals(getResources().getString(R.string.joker))){
                        itemListName.get(i).setId("0");
                        db.GivingPoints(itemListName.get(i).getName(), Integer.parseInt(itemListName.get(i).getRank()) + 4);


                    }
                }
                db.close();
                // Argument 1 selects the spy-win result.
                finishGame(1);

                cancel();
            }
        }.start();
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        // Stops the countdown so onFinish cannot run against a destroyed activity.
        if (countDownTimer!=null){
            countDownTimer.cancel();
        }
        // Both players are released only when the result player exists; a null warning player then
        // throws inside the try and is caught.
        if (mPlayer!=null){
            try {
                mPlayer.reset();
                mPlayer.release();
                mPlayer=null;
                mPlayer_alert.reset();
                mPlayer_alert.release();
                mPlayer_alert=null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Releases the warning player and clears the field; a second call finds null, throws, and the
     * exception is caught.
     */
    public void finish_music_lert() {

        try {
            mPlayer_alert.reset();
            mPlayer_alert.release();
            mPlayer_alert=null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same release for the result player; bt_continue relies on the catch when no result sound was
     * created.
     */
    public void finish_music() {

        try {
            mPlayer.reset();
            mPlayer.release();
            mPlayer=null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws size distinct values from min..max inclusive, skipping any value already in numbers,
     * so spy, joker and sheriff picks in one round never land on the same player. The loop only
     * ends after size new values, so size plus numbers.size() must not exceed max-min+1; with 5
     * players, min 0 and max 4 give five slots in all.
     */
    public ArrayList<Integer> getRandomNonRepeatingIntegers(int size, int min, int max) {

        ArrayList<Integer> num = new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {
            Log.d(TAG, "size(): " +num.size());
            int random = new Random().nextInt((max - min) + 1) + min;
            if (!numbers.contains(random)) {
                // Recording the value in numbers as well makes every later call in the round avoid
                // it; only bt_continue and bt_end_game clear the pool.
                numbers.add(random);
                num.add(random);
            }
            else {
                i--;
            }
        }
        return num;
    }

    /**
     * Reports whether counter appears in the given list; the list element is unboxed, so values
     * are compared, not Integer identities.
     */
    public  boolean checkNumberSpy(int counter, ArrayList<Integer> number_random_spy)
    {
        boolean check = false;
        for(int i=0; i<number_random_spy.size(); i++)
        {
            if(number_random_spy.get(i)==counter)
            {
                check=true;
                break;
            }
        }
        return check;
    }


    public void ArrayList_clear(){

    }

    /**
     * Leaving needs two presses within TIME_INTERVAL: a press at t shows the warning, and a second
     * press at t + 2000 passes the check and goes back, while one at t + 4000 only warns again.
     */
    @Override
    public void onBackPressed() {

        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
            return;
        }
        Toast.makeText(getBaseContext(), getResources().getString(R.string.click_again), Toast.LENGTH_SHORT).show();
        mBackPressed = System.currentTimeMillis();
    }




}
