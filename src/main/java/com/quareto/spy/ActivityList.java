/*
 * Lists and adds the words for one category, named by the "type" string. On start, recy reads that
 * category's rows from DBManager into itemListName and binds them to the RecyclerView. The add
 * button appends a word to the same list, rebuilds the adapter and then writes the word to the
 * database. Each database use is wrapped in its own open/close pair.
 */
package com.quareto.spy;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quareto.spy.DB.DBManager;
import com.quareto.spy.RecyclerView.AdapterName;
import com.quareto.spy.RecyclerView.InterfaceUpdateList;
import com.quareto.spy.RecyclerView.ItemListName;

import java.util.ArrayList;
import java.util.List;

public class ActivityList extends AppCompatActivity implements InterfaceUpdateList {

    /**
     * This tag is used only for the debug logs in recy.
     */
    private String TAG = "ActivityList_log";
    private RecyclerView recyclerView;
    private List<ItemListName> itemListName = new ArrayList<>();
    private AdapterName adapter;
    private Button bt_add_word, bt_Start_player;
    private EditText ed_input_word, ed_input_help;
    /**
     * The category key is passed to every DBManager query and to the adapter. It survives
     * recreation through onSaveInstanceState.
     */
    private String type = "";
    private DBManager db;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the type lets a recreated activity reload the same category without needing the
        // launching intent.
        outState.putSerializable("type", type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // A fresh start reads the type from the intent extras, while a recreation reads it from
        // the saved bundle.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // With no extras, type stays "" and that value is used as the database key.
            if (extras == null) {
            } else {
                type = extras.getString("type");
            }
        } else {
            type = (String) savedInstanceState.getSerializable("type");
        }

        db = new DBManager(this);
        recyclerView = findViewById(R.id.recyclerview_list);
        ed_input_word = findViewById(R.id.ed_input_word);
        ed_input_help = findViewById(R.id.ed_input_help);
        bt_add_word = findViewById(R.id.bt_add_word);

        //load the saved words into the list
        try {
            // recy is wrapped so that an exception from the database or cursor is printed instead
            // of ending onCreate. The add button listener below is still attached.
            recy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //add word
        bt_add_word.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String new_word = ed_input_word.getText().toString();
                String new_help = ed_input_help.getText().toString();

                // Only the word must be non-empty; an empty help text is accepted and stored as
                // "".
                if (!new_word.equals("")) {


                    // A new item gets status "0" and an empty id, matching how recy builds items.
                    itemListName.add(new ItemListName("", "0", new_word, new_help, ""));

                    // A new adapter is created on every add instead of notifying the old one. This
                    // also covers the case where recy found no rows and set no adapter.
                    adapter = new AdapterName(ActivityList.this, ActivityList.this, itemListName, type);
                    recyclerView.setAdapter(adapter);

                    RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(ActivityList.this, 1);
                    recyclerView.setLayoutManager(mLayoutManager);

                    // The word is written only after the list has been updated on screen.
                    db.open();
                    db.addWord(type, new_word, new_help);
                    db.close();

                    // Clearing both fields keeps a second tap from adding the same word again.
                    ed_input_word.setText("");
                    ed_input_help.setText("");
                }

            }
        });
    }


    private void recy() {

        db.open();
        Log.d(TAG, "recy: ");
        // Clearing the list first means that calling recy again replaces the items instead of
        // duplicating them.
        itemListName.clear();
        Cursor cursor = db.getAllRecords(type);
        Log.d(TAG, "cursor.getCount(): " + cursor.getCount());
        // With zero rows, no adapter or layout manager is set, and the list stays empty until the
        // first word is added.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.getString(cursor.getColumnIndex("id"));
                String status = cursor.getString(cursor.getColumnIndex("status"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String help = cursor.getString(cursor.getColumnIndex("help"));

                itemListName.add(new ItemListName("", status, name, help, ""));
                cursor.moveToNext();
            }

            adapter = new AdapterName(this, this, itemListName, type);
            recyclerView.setAdapter(adapter);

            // A span count of 1 gives a single-column grid, which lays out like a vertical list.
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);
            recyclerView.setLayoutManager(mLayoutManager);
        }
        db.close();
    }

    @Override
    public void update_list_player(int number_of_players_permission) {
    }
}
