/*
 * Sets up an offline round. Players are rows of the database table "player" shown in a
 * RecyclerView, the spy count and timer are stepped with buttons, and a joker option is stored in
 * SSSP preferences. onCreate first loads every row through recy, then counts the rows with status
 * "0" and passes that count to update_list_player, whose value wins. The static
 * MainActivity.number_palyer_main carries that count and bounds both the spy buttons and the Start
 * check. Start passes the list size, spy count and timer as string extras to
 * ActivityOfflineAdvancedGame.
 */
package com.quareto.spy.offlineAdvance;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quareto.spy.Activity.ActivityLearning;
import com.quareto.spy.Online.ActivityGetCateOnline;
import com.quareto.spy.DB.DBManager;
import com.quareto.spy.MainActivity;
import com.quareto.spy.R;
import com.quareto.spy.RecyclerView.AdapterName;
import com.quareto.spy.RecyclerView.InterfaceUpdateList;
import com.quareto.spy.RecyclerView.ItemListName;
import com.quareto.spy.SettingsActivity;
import com.quareto.spy.library.SSSP;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Passed to AdapterName as both context and InterfaceUpdateList, which gives the adapter a way to
 * call update_list_player.
 */
public class ActivityOfflineName extends AppCompatActivity implements InterfaceUpdateList {


    // Views
    private EditText et_input_player;
    private TextView nev_time;
    private TextView plus_time;
    private TextView random_time;
    private EditText et_number_time;
    private TextView tx_num_list;
    private TextView nev_member;
    private Button bt_add_player;
    private Button bt_Start_player;
    private Button name_game;
    private Button start_game_offline;
    private TextView plus_member;
    private TextView plus_spy;
    private TextView nev_spy;
    private TextView random_spy;
    private EditText et_number_spy;
    private EditText et_number_member;
    private CheckBox ch_joker;
    private ImageView img_help_joker;

    private RecyclerView recyclerView;
    private AdapterName adapter;
    // Variables
    private String TAG = "OfflineNameActivity_log";
    /**
     * Spy count. The minus button keeps it at 1 or more, the plus button caps it by player count
     * and joker flag, and random_spy draws it from 1 to half the list size.
     */
    private int spy_number = 1;
    /**
     * Round timer value. The minus button never takes it below 3, and the plus button has no upper
     * limit.
     */
    private int spy_timer = 3;

    // Arrays
    private List<ItemListName> itemListName = new ArrayList<>();

    private DBManager db;

    /**
     * Only the two counters survive recreation. They are boxed to Integer when stored, so the
     * casts in onCreate read them back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("spy_number", spy_number);
        outState.putSerializable("spy_timer", spy_timer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_name);
        // A null bundle means a fresh start, so the defaults 1 and 3 stay.
        if (savedInstanceState != null) {
            spy_number = (Integer) savedInstanceState.getSerializable("spy_number");
            spy_timer = (Integer) savedInstanceState.getSerializable("spy_timer");
        }

        db = new DBManager(this);
        et_input_player =findViewById(R.id.et_input_player);
        bt_add_player = findViewById(R.id.bt_add_player);
        bt_Start_player = findViewById(R.id.bt_start_player);
        recyclerView =findViewById(R.id.recyclerview_player);


        img_help_joker = findViewById(R.id.img_help_joker);
        ch_joker = findViewById(R.id.ch_joker);
        start_game_offline = findViewById(R.id.start_game_offline);
        name_game = findViewById(R.id.name_game);
        plus_time = findViewById(R.id.plus_time);
        nev_time = findViewById(R.id.nev_time);
        random_time = findViewById(R.id.random_time);
        et_number_time = findViewById(R.id.number_time);
        tx_num_list = findViewById(R.id.tx_num_list);
        plus_spy = findViewById(R.id.plus_spy);
        nev_spy = findViewById(R.id.nev_spy);
        random_spy = findViewById(R.id.random_spy);
        et_number_spy = findViewById(R.id.number_spy);

        // The checkbox mirrors the stored "ch_joker" flag, so the choice carries over between
        // visits.
        if (SSSP.getInstance(this).getBoolean("ch_joker",false)){
            ch_joker.setChecked(true);
        }
        else{
            ch_joker.setChecked(false);
        }
        ch_joker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox)view;
                // Ticking needs a stored "moneyKey" above 0. On success the flag is saved and
                // spy_number drops back to 1, because joker mode allows at most players minus 5
                // spies and an earlier, larger value could exceed that.
                if(checkBox.isChecked()){
                    if (SSSP.getInstance(ActivityOfflineName.this).getInt("moneyKey",0) > 0){
                        SSSP.getInstance(ActivityOfflineName.this).putBoolean("ch_joker",true);
                        spy_number = 1;
                        et_number_spy.setText(String.valueOf(spy_number));
                    }
                    else{
                        // Without credit the tick is undone before the dialog appears. The
                        // dialog's positive button opens SettingsActivity, and the negative one
                        // only dismisses it.
                        ch_joker.setChecked(false);
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOfflineName.this, R.style.AlertDialogCustom);
                        builder.setTitle(R.string.not_allowed);
                        builder.setMessage(R.string.its_free);
                        builder.setPositiveButton(R.string.increase, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent_support = new Intent(ActivityOfflineName.this, SettingsActivity.class);
                                startActivity(intent_support);
                            }
                        });
                        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }

                }else{
                    System.out.println("Un-Checked");
                    // Unticking always succeeds and clears the flag, and spy_number is left as it
                    // is.
                    SSSP.getInstance(ActivityOfflineName.this).putBoolean("ch_joker",false);
                }
            }
        });
        img_help_joker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help page uses the same moneyKey gate as the joker box, and the same dialog
                // when the gate fails.
                if (SSSP.getInstance(ActivityOfflineName.this).getInt("moneyKey",0) > 0){
                    Intent intent_support = new Intent(ActivityOfflineName.this, ActivityLearning.class);
                    startActivity(intent_support);
                }
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOfflineName.this, R.style.AlertDialogCustom);
                    builder.setTitle(R.string.not_allowed);
                    builder.setMessage(R.string.its_free);
                    builder.setPositiveButton(R.string.increase, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent_support = new Intent(ActivityOfflineName.this, SettingsActivity.class);
                            startActivity(intent_support);
                        }
                    });
                    builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // if this button is clicked, just close
                            // the dialog box and do nothing
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

            }
        });


        plus_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_number_time.getText().toString();

                spy_timer = spy_timer+1;
                et_number_time.setText(String.valueOf(spy_timer));
            }
        });


        nev_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 3 is the floor. At 3 a toast is shown, and the unchanged value is still written
                // back to the field.
                if (spy_timer > 3){
                    spy_timer = spy_timer -1;
                }else{
                    Toast.makeText(ActivityOfflineName.this , R.string.not_allowed,Toast.LENGTH_SHORT).show();
                }
                et_number_time.setText(String.valueOf(spy_timer));
            }
        });


        plus_spy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upper bound depends on the joker flag. With it, spy_number may grow only
                // while it stays below players minus 4, so 6 players allow up to 2 spies. Without
                // it, the bound is players minus 1, so 4 players allow up to 3.
                if (SSSP.getInstance(ActivityOfflineName.this).getBoolean("ch_joker",false)){
                    if (MainActivity.number_palyer_main -4 > spy_number){
                        spy_number = spy_number+1;

                    }else {
                        Toast.makeText(ActivityOfflineName.this , R.string.not_allowed,Toast.LENGTH_SHORT).show();

                    }
                }
                else{
                    if (MainActivity.number_palyer_main -1 > spy_number){
                        spy_number = spy_number+1;

                    }else {
                        Toast.makeText(ActivityOfflineName.this , R.string.not_allowed,Toast.LENGTH_SHORT).show();

                    }
                }
                et_number_spy.setText(String.valueOf(spy_number));
            }
        });


        nev_spy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_number_spy.getText().toString();

                // 1 is the floor, and the field is rewritten even when the value did not change.
                if (spy_number > 1){
                    spy_number = spy_number -1;
                }else{
                    Toast.makeText(ActivityOfflineName.this , R.string.not_allowed,Toast.LENGTH_SHORT).show();
                }
                et_number_spy.setText(String.valueOf(spy_number));
            }
        });


        random_spy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Random rand = new Random();
                int n =  itemListName.size();
                // Picks a value from 1 to n/2 inclusive. For example, n = 7 gives 1..3. With fewer
                // than 2 players it is 1, the one spy that is always kept.
                spy_number = rand.nextInt(Math.max(n/2, 1)) + 1;


                // The field shows "?" instead of the drawn number. The number stays only in
                // spy_number, and that is what Start sends.
                et_number_spy.setText("?");
            }
        });


        // recy fills the list and sets the shared count to the total number of rows; any exception
        // is printed and the screen still opens.
        try {
            recy();
        } catch (Exception e){
            e.printStackTrace();
        }



        db.open();
        // The shared count is then replaced by the number of rows with status "0", and the label
        // and all limits use that value from here on.
        Cursor c = db.getSpecifiedRecords("player","status", "0");
        update_list_player(c.getCount());
        c.close();
        db.close();
        bt_add_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name_player = et_input_player.getText().toString();

                // An empty field adds nothing. Any other text, including text made only of spaces,
                // becomes a new player with status "0".
                if (!name_player.equals("")){
                    itemListName.add(new ItemListName("","0",name_player,"",""));
                    // Each add builds a new adapter and layout manager over the same list rather
                    // than notifying the existing adapter.
                    adapter = new AdapterName(ActivityOfflineName.this, ActivityOfflineName.this, itemListName, "player");
                    recyclerView.setAdapter(adapter);
                    RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(ActivityOfflineName.this, 1);
                    recyclerView.setLayoutManager(mLayoutManager);
                    // number_palyer_main is static and shared. The spy limits and the Start check
                    // read it, so it must follow every change to the list: the ticked players,
                    // as the label shows them.
                    db.open();
                    db.addplayer(name_player);
                    update_list_player(db.getSpecifiedRecords("player", "status", "0").getCount());
                    db.close();

                    et_input_player.setText("");

                }
            }
        });


        bt_Start_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least 3 counted players are needed. With the joker flag set the minimum rises
                // to 5, the point where the players-minus-4 spy bound first allows one spy.
                if (MainActivity.number_palyer_main> 2) {
                    if (!SSSP.getInstance(ActivityOfflineName.this).getBoolean("ch_joker",false)){
                        Log.d(TAG, "spy_timer: "+ spy_timer);
                        Intent intent = new Intent(ActivityOfflineName.this, ActivityOfflineAdvancedGame.class);
                        // member_number is the full list size, which can differ from the counted
                        // players held in number_palyer_main; all three extras are sent as
                        // strings.
                        intent.putExtra("member_number", String.valueOf(itemListName.size()));
                        intent.putExtra("spy_number", String.valueOf(spy_number));
                        intent.putExtra("spy_timer", String.valueOf(spy_timer));
                        startActivity(intent);
                    }
                   else { if(MainActivity.number_palyer_main >4) {
                       Intent intent = new Intent(ActivityOfflineName.this, ActivityOfflineAdvancedGame.class);
                       intent.putExtra("member_number", String.valueOf(itemListName.size()));
                       intent.putExtra("spy_number", String.valueOf(spy_number));
                       intent.putExtra("spy_timer", String.valueOf(spy_timer));
                       startActivity(intent);
                   } else{
                        Toast.makeText(getBaseContext(), R.string.must5p, Toast.LENGTH_SHORT).show();
                   }
                }
                }
                else{
                    Toast.makeText(getBaseContext(), R.string.must3p, Toast.LENGTH_SHORT).show();
                }

            }
        });

    }


    /**
     * Rebuilds itemListName from every row of "player" in cursor order. A row whose status is null
     * or empty is shown as "0", and that value is written back by name through UpdateItemUse. The
     * shared count and a fresh adapter are set only when the table has rows; with none, the list
     * is just cleared.
     */
    private void recy(){
        db.open();

        Log.d(TAG, "recy: ");


        itemListName.clear();
        Cursor c = db.getAllRecords("player");
        if (c.getCount()>0) {

            c.moveToFirst();
            for (int i=0; i<c.getCount(); i++){

                c.getString(c.getColumnIndex("id"));
                String status = c.getString(c.getColumnIndex("status"));
                String name = c.getString(c.getColumnIndex("name"));


                // Players without a stored status are reset to "0"
                if (status ==null || status.isEmpty()){
                    status = "0";

                    db.open();
                    try {
                        db.UpdateItemUse("player",name,status);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    db.close();
                }

                itemListName.add(new ItemListName("", status, name, "",""));
                c.moveToNext();
            }
            MainActivity.number_palyer_main = itemListName.size();
            adapter = new AdapterName(this, this, itemListName, "player");
            recyclerView.setAdapter(adapter);
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);
            recyclerView.setLayoutManager(mLayoutManager);




        }


        c.close();
        db.close();

    }


    /**
     * Reloads from the database, then notifies the adapter. adapter is still null if neither recy
     * nor the add button has created one, and the catch absorbs that case.
     */
    public void refreshAdapter() {

        recy();
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e){
            e.printStackTrace();
        }


    }



    /**
     * Receives the number of counted players, shows it in tx_num_list and stores it in the static
     * field that the spy buttons and Start read.
     */
    @Override
    public void update_list_player(int sum) {
        tx_num_list.setText(""+sum);
        MainActivity.number_palyer_main = sum;
    }

    ////////////////////////////////     Menu     ///////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu1) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_swich, menu1);
        return super.onCreateOptionsMenu(menu1);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Only home_game is handled here; any other item falls through to the default handling.
        if (id == R.id.home_game) {
            Intent intent = new Intent(this, ActivityGetCateOnline.class);
            // ActivityGetCateOnline receives "type" set to "place".
            intent.putExtra("type","place");
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
