/*
 * Manages the player roster for an offline advanced game. It loads stored players into a
 * one-column RecyclerView, adds typed names to both the list and the database, and passes the
 * player count on to ActivityofflineConfig. The count is held in MainActivity.number_palyer_main,
 * which both recy() and update_list_player set and which the start button checks. AdapterName
 * receives this activity twice: once as the context and once as the InterfaceUpdateList that this
 * class implements.
 */
package com.quareto.spy.offlineAdvance;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quareto.spy.DB.DBManager;
import com.quareto.spy.MainActivity;
import com.quareto.spy.R;
import com.quareto.spy.RecyclerView.AdapterName;
import com.quareto.spy.RecyclerView.InterfaceUpdateList;
import com.quareto.spy.RecyclerView.ItemListName;
import com.quareto.spy.library.SSSP;

import java.util.ArrayList;
import java.util.List;

public class ActivityofflineList extends AppCompatActivity implements InterfaceUpdateList {



    private RecyclerView recyclerView;
    private AdapterName adapter;
    private List<ItemListName> itemListName = new ArrayList<>();
    private EditText et_input_player;
    private Button name_game,bt_add_player,bt_Start_player,start_game_offline;
    private TextView tx_num_list;
    private DBManager db;
    private String TAG = "ActivityofflineList_log";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_list);

        db = new DBManager(this);

        et_input_player = findViewById(R.id.et_input_player);
        bt_add_player = findViewById(R.id.bt_add_player);
        bt_Start_player = findViewById(R.id.bt_start_player);
        recyclerView = findViewById(R.id.recyclerview_player);
        tx_num_list = findViewById(R.id.tx_num_list);
        // Because recy() runs inside a try, a failure while loading leaves the list empty and does
        // not end the activity.
        try {
            recy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        db.open();
        // Counts only the rows whose status is "0". This replaces the all-rows count that recy()
        // just set, so the label and the shared count show the filtered number.
        Cursor currentCursor1 = db.getSpecifiedRecords("player", "status", "0");
        int sum_player  = currentCursor1.getCount();
        update_list_player(sum_player);
        currentCursor1.close();
        db.close();
        bt_add_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name_player = et_input_player.getText().toString();
                // Empty input is ignored, but a name made only of spaces is accepted.
                if (!name_player.equals("")){
                    // The list entry gets status "0". On every add, a new adapter and layout
                    // manager are built instead of notifying the existing adapter.
                    itemListName.add(new ItemListName("", "0", name_player, "", ""));
                    adapter = new AdapterName(ActivityofflineList.this, ActivityofflineList.this, itemListName,"player");
                    recyclerView.setAdapter(adapter);
                    RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(ActivityofflineList.this, 1);
                    recyclerView.setLayoutManager(mLayoutManager);

                    db.open();
                    db.addplayer(name_player);
                    // The count is queried again after the insert, so it shows the status "0" rows
                    // in the database, not the size of the list.
                    update_list_player(db.getSpecifiedRecords("player", "status", "0").getCount());
                    db.close();
                    et_input_player.setText("");
                }
            }
        });

        bt_Start_player.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Needs at least 3 players by the shared count. The count is passed as the int
                // extra "member_p", which ActivityofflineConfig reads.
                if(MainActivity.number_palyer_main > 2) {
                    Log.d(TAG, "number_palyer_main: " + MainActivity.number_palyer_main);
                    Intent intentConfig = new Intent(ActivityofflineList.this, ActivityofflineConfig.class);
                    intentConfig.putExtra("member_p", MainActivity.number_palyer_main);
                    startActivity(intentConfig);
                } else {
                    Toast.makeText(ActivityofflineList.this.getBaseContext(), R.string.must3p, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Rebuilds itemListName from every player row between a db.open and a db.close. It sets the
     * shared count to the number of rows. The adapter and layout manager are created only when at
     * least one row exists.
     */
    private void recy() {
        //--recycle view
        db.open();
        Log.d(TAG, "recy: ");
        // The list is cleared first so that repeated calls from refreshAdapter do not add entries
        // twice.
        itemListName.clear();
        Cursor currentCursor = db.getAllRecords("player");
        if(currentCursor.getCount()>0){
            currentCursor.moveToFirst();
            for (int i = 0; i < currentCursor.getCount(); i++) {

                String id = currentCursor.getString(currentCursor.getColumnIndex("id"));
                String status = currentCursor.getString(currentCursor.getColumnIndex("status"));
                String name = currentCursor.getString(currentCursor.getColumnIndex("name"));
                // rows without a status are stored back as "0"
                if(status == null || status.isEmpty() ){
                    status = "0";
                    db.open();
                    try {
                        db.UpdateItemUse("player", name, status);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    db.close();
                }

                itemListName.add(new ItemListName("", status, name, "", ""));
                currentCursor.moveToNext();
            }

            // This count includes every row whatever its status, unlike the status "0" count that
            // update_list_player receives.
            MainActivity.number_palyer_main = itemListName.size();

            adapter = new AdapterName(this, this, itemListName,"player");
            recyclerView.setAdapter(adapter);
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);
            recyclerView.setLayoutManager(mLayoutManager);
        }
        currentCursor.close();
        db.close();
    }




    /**
     * Reloads from the database and then notifies the adapter. The try catches the case where
     * adapter is still null because recy() found no rows.
     */
    public void refreshAdapter() {
        recy();
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update_list_player(int sum_player) {
        tx_num_list.setText("" + sum_player);
        MainActivity.number_palyer_main = sum_player;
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
        // The home item clears the stored "model_game" string, then opens MainActivity and marks
        // the selection as handled.
        if (id == R.id.home_game) {
            SSSP.getInstance(this).putString("model_game", "");
            Intent intent = new Intent(this , MainActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
