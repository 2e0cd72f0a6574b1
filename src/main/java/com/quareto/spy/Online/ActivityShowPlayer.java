/*
 * Shows a paged list of players for one category, loaded over HTTP with Volley, under three tabs.
 * The "new" and "cup" tabs load two server lists page by page. The "multi" tab instead fills the
 * list with five random names and rates from string arrays, rolls them a few times, then opens
 * ActivityMultiPlyer. The click handlers, scroll listener and onResume share status (the tab),
 * counter (the page), checkExistItem (the paging gate) and itemPlayers, the list every adapter
 * draws. onResume clears everything and reloads the rank and the current tab's first page, so each
 * return to the screen starts again from page 1.
 */
package com.quareto.spy.Online;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quareto.spy.MainActivity;
import com.quareto.spy.R;
import com.quareto.spy.RecyclerView.Online.AdapterPlayer;
import com.quareto.spy.RecyclerView.Online.ItemPlayer;
import com.quareto.spy.library.SSSP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityShowPlayer extends AppCompatActivity {
    /**
     * ll_player is made visible when a tab starts a load and hidden by the list builder or by any
     * response or error. ll_empty is shown only when a load returns no rows and nothing is listed
     * yet.
     */
    private LinearLayout ll_player, ll_empty, ll_player_start;
    /**
     * category_id is put into every request URL and every Intent this screen starts; name_en is
     * shown in tx_cate_p and name_fa is passed on to ActivityCPanel.
     */
    private String category_id = "", name_fa, name_en;
    private String TAG = "ActivityShowPlayer_log";
    private RecyclerView recyclerView;
    /**
     * The page number sent as "pagination". The scroll listener steps it on; tab switches,
     * refresh and onResume clear the list and start again from 1.
     */
    private int counter = 1;
    private TextView tx_cup, tx_new, tx_multiplayer, tx_start, tx_go_panel, tx_cate_p, tx_refresh,
            tx_username_p, tx_rank_p;
    private ImageView img_p;
    /**
     * Holds "new", "cup" or "multi" and starts as "new", so the first onResume loads the
     * new-player list. Refresh and scroll paging test only for "new" and send any other value to
     * getusers.
     */
    private String status = "new";
    /**
     * The one list behind every AdapterPlayer built here. Loaders append to it and tab switches,
     * refresh and onResume clear it, so a rebuilt adapter always sees the current rows.
     */
    private List<ItemPlayer> itemPlayers = new ArrayList<>();
    private AdapterPlayer adapter;
    /**
     * Gates scroll paging so only one page request is outstanding. The scroll listener clears it
     * before requesting. A non-empty page sets it again, and an empty page leaves it false, which
     * stops paging. A failed request sets it again, and the next scroll asks for the same page.
     */
    private boolean checkExistItem = true;
    /**
     * Created by whichever request method runs first and shared by all later requests.
     */
    private RequestQueue requestQueue;

    /**
     * Keeps the category values so that onCreate can restore them after the activity is recreated,
     * because the Intent-extras branch is skipped when a saved state exists.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("id", category_id);
        outState.putSerializable("name_fa", name_fa);
        outState.putSerializable("name_en", name_en);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_player);
        // A null bundle means a fresh launch; the values then come from the launching Intent. If
        // the extras are missing, category_id keeps its initial "" and both names stay null.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                category_id = extras.getString("id");
                name_fa = extras.getString("name_fa");
                name_en = extras.getString("name_en");
            }
        } else {
            category_id = (String) savedInstanceState.getSerializable("id");
            name_fa = (String) savedInstanceState.getSerializable("name_fa");
            name_en = (String) savedInstanceState.getSerializable("name_en");
        }
        ll_player = findViewById(R.id.ll_player);
        ll_player_start = findViewById(R.id.ll_player_start);
        ll_empty = findViewById(R.id.ll_empty_player);
        recyclerView = findViewById(R.id.recyclerview_online_player);
        tx_cup = findViewById(R.id.tx_cup);
        tx_new = findViewById(R.id.tx_new);
        tx_multiplayer = findViewById(R.id.tx_multiplayer);
        tx_start = findViewById(R.id.tx_start);
        tx_go_panel = findViewById(R.id.tx_go_panel);
        tx_cate_p = findViewById(R.id.tx_cate_p);
        tx_refresh = findViewById(R.id.tx_refresh);
        tx_username_p = findViewById(R.id.tx_username_p);
        tx_rank_p = findViewById(R.id.tx_rank_p);
        img_p = findViewById(R.id.img_p);

        // tx_username_p shows the value stored under "username" in SSSP, or the literal text
        // "username" when none is stored.
        tx_cate_p.setText(name_en);
        tx_username_p.setText(SSSP.getInstance(this).getString("username", "username"));

        // img_p, tx_go_panel and the m_add_spy menu item all open ActivityCPanel with the same two
        // extras, cate_id and name_fa.
        img_p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_support = new Intent(ActivityShowPlayer.this, ActivityCPanel.class);
                intent_support.putExtra("cate_id", category_id);
                intent_support.putExtra("name_fa", name_fa);
                startActivity(intent_support);
            }
        });

        tx_go_panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_support = new Intent(ActivityShowPlayer.this, ActivityCPanel.class);
                intent_support.putExtra("cate_id", category_id);
                intent_support.putExtra("name_fa", name_fa);
                startActivity(intent_support);
            }
        });

        // Starts the multiplayer roll-through. The list is built at once and then rebuilt at 500,
        // 1000, 1500, 2000 and 2500 ms. Each Runnable is posted from the one before, so the delays
        // add up. Every step clears the list first, so five fresh random rows are on screen at
        // each step. The last step also opens ActivityMultiPlyer with cate_id.
        tx_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_player.setVisibility(View.VISIBLE);
                ll_player_start.setVisibility(View.GONE);
                createListMulti();
                // A Handler made with no Looper argument uses the thread that creates it, here the
                // main thread, so every step may touch the views.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetrecy();
                        createListMulti();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resetrecy();
                                createListMulti();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        resetrecy();
                                        createListMulti();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                resetrecy();
                                                createListMulti();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        resetrecy();
                                                        createListMulti();
                                                        Intent intent_support = new Intent(ActivityShowPlayer.this, ActivityMultiPlyer.class);
                                                        intent_support.putExtra("cate_id", category_id);
                                                        startActivity(intent_support);
                                                    }
                                                }, 500);
                                            }
                                        }, 500);
                                    }
                                }, 500);
                            }
                        }, 500);
                    }
                }, 500 /*delay*/);
            }
        });

        // Unlike the tab buttons, refresh does not change status or highlighting; it only reloads
        // what the current tab shows.
        tx_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the rank and the current tab's first page.
                itemPlayers.clear();
                recyclerView.removeAllViews();
                 // The rank request and the page request run side by side on the shared queue, and
                 // neither depends on the other.
                 getRate();
                counter = 1;
                // Only "new" goes to getusers_new; both "cup" and "multi" go to getusers, so
                // refreshing on the multi tab loads the cup list.
                if (status.equals("new")) getusers_new(counter); else getusers(counter);
            }
        });

        tx_cup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to the cup tab: highlights it, dims the other two, empties the list and
                // loads page 1 from getusers.
                status = "cup";
                tx_cup.setBackgroundColor(getResources().getColor(R.color.Teal_600));
                tx_new.setBackgroundColor(getResources().getColor(R.color.grey_900));
                tx_multiplayer.setBackgroundColor(getResources().getColor(R.color.grey_900));
                ll_player.setVisibility(View.VISIBLE);

                itemPlayers.clear();
                recyclerView.removeAllViews();
                counter = 1;

                getusers(counter);
            }
        });
        tx_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the cup tab, but it loads page 1 from getusers_new.
                status = "new";
                tx_new.setBackgroundColor(getResources().getColor(R.color.Teal_600));
                tx_cup.setBackgroundColor(getResources().getColor(R.color.grey_900));
                tx_multiplayer.setBackgroundColor(getResources().getColor(R.color.grey_900));
                ll_player.setVisibility(View.VISIBLE);

                itemPlayers.clear();
                recyclerView.removeAllViews();
                counter = 1;

                getusers_new(counter);
            }
        });
        // The multi tab makes no request. It shows the start panel and empties the list, and rows
        // appear only after tx_start is tapped or onResume rebuilds them.
        tx_multiplayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status = "multi";
                tx_new.setBackgroundColor(getResources().getColor(R.color.grey_900));
                tx_cup.setBackgroundColor(getResources().getColor(R.color.grey_900));
                tx_multiplayer.setBackgroundColor(getResources().getColor(R.color.Teal_600));

                ll_player_start.setVisibility(View.VISIBLE);
                resetrecy();
            }
        });
        // The listener fires on scroll-state changes, so a page is asked for when a drag or fling
        // ends at the bottom, not on every pixel scrolled.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // load the next page once the list can't scroll further down
                if (!recyclerView.canScrollVertically(2000)) {

                    if (checkExistItem) {
                        // The result is one step up, e.g. 1 becomes 2. The next page comes from
                        // the current tab's list, as in onResume.
                        counter = ++counter;
                        if (status.equals("new")) getusers_new(counter); else getusers(counter);
                        // Clearing the flag right after queueing is enough, because Volley
                        // delivers callbacks on the main thread. No response can run until this
                        // handler returns, so the response always sees false first.
                        checkExistItem = false;
                    }
                }
            }
        });
    }

    /**
     * Drops every row and the RecyclerView's child views. The adapter is not notified here; the
     * rows go away from the screen when a new adapter is set or the list reloads.
     */
    private void resetrecy() {
        itemPlayers.clear();
        recyclerView.removeAllViews();
    }

    /**
     * Appends five rows and does not clear first, so callers run resetrecy before it. Each row
     * takes a random name index and a random rate index on their own, so names and rates can
     * repeat and are not paired. The user id and status are empty strings. If either array is
     * empty, nextInt(0) throws IllegalArgumentException.
     */
    private void createListMulti() {
        String[] namesPlayer = getResources().getStringArray(R.array.namePlayer);
        String[] ratePlayer = getResources().getStringArray(R.array.ratePlayer);

        for (int i = 0; i < 5; i++) {

            int randomName = new Random().nextInt(namesPlayer.length);
            int randomRate = new Random().nextInt(ratePlayer.length);

            String Name = namesPlayer[randomName];
            String Rate = ratePlayer[randomRate];

            itemPlayers.add(new ItemPlayer("", "", category_id, Name, Rate));
        }

        // The new adapter and its one-column grid replace whatever a server load had set up.
        adapter = new AdapterPlayer(ActivityShowPlayer.this, itemPlayers, "player");
        recyclerView.setAdapter(adapter);

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(ActivityShowPlayer.this, 1);
        recyclerView.setLayoutManager(mLayoutManager);


        // Hides ll_player, which tx_start made visible just before calling this.
        ll_player.setVisibility(View.GONE);

    }

    /**
     * Also runs right after onCreate, so this is where the first load of the screen happens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        itemPlayers.clear();
        recyclerView.removeAllViews();
        // The rank is fetched on every resume, whatever the tab.
        getRate();
        counter = 1;
        // With status "multi", the list is rebuilt with five new random rows on every resume
        // instead of being requested.
        if (status.equals("new")) {
            getusers_new(counter);
        } else if (status.equals("cup")) {
            getusers(counter);
        } else {
            resetrecy();
            createListMulti();
        }
    }

    /*
        ################################################################################
        ################################## get item works ##############################
        ################################################################################
     */
    private void getusers(final int page) {
        final JSONObject jsonObject = new JSONObject();
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.GET,
                MainActivity.get_user + "?pagination=" + page + "&category_id=" + category_id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String object) {
                        try {
                            JSONArray jsonArr = new JSONArray(object);
                            if (jsonArr.length() > 0) {
                                checkExistItem = true;
                                ll_player.setVisibility(View.GONE);
                                ll_empty.setVisibility(View.GONE);
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    JSONObject jsonObj = jsonArr.getJSONObject(i);

                                    String user_id = jsonObj.getString("user_id");
                                    // This local status holds the player's own value and hides the
                                    // tab field only inside this loop.
                                    String status = jsonObj.getString("status");
                                    String username = jsonObj.getString("username");
                                    String user_rate = jsonObj.getString("user_rate");

                                    itemPlayers.add(new ItemPlayer(user_id, status, category_id, username, user_rate));

                                    // The adapter and layout manager are replaced after each row,
                                    // so once the loop ends the view shows every row, earlier
                                    // pages included.
                                    adapter = new AdapterPlayer(ActivityShowPlayer.this, itemPlayers, "player");
                                    recyclerView.setAdapter(adapter);

                                    RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(ActivityShowPlayer.this, 1);
                                    recyclerView.setLayoutManager(mLayoutManager);
                                }

                            } else {
                                // An empty page ends paging. The empty panel appears only when
                                // nothing is listed at all. For example, an empty page 3 leaves
                                // the rows of pages 1 and 2 on screen.
                                checkExistItem = false;
                                if (itemPlayers.isEmpty()) {
                                    ll_empty.setVisibility(View.VISIBLE);
                                }
                                ll_player.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ll_player.setVisibility(View.GONE);
                // This steps the page back so the next scroll repeats it. For example, if page 3
                // fails, counter becomes 2, the next scroll raises it to 3 again, and a failed
                // page 1 leaves 0, which the next scroll turns into 1.
                counter = page - 1;
                checkExistItem = true;
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each request asks the server for JSON through the Accept header; no other
                // headers are sent.
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                return params;
            }
        };

        requestQueue.add(postRequest);

    }

    /**
     * Works like getusers in every step, but loads the new-player list from
     * MainActivity.get_user_new. The two share counter, checkExistItem and itemPlayers, so only
     * one tab's pages should be loading at a time.
     */
    private void getusers_new(final int page) {
        final JSONObject jsonObject = new JSONObject();
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.GET,
                MainActivity.get_user_new + "?pagination=" + page + "&category_id=" + category_id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String object) {
                        try {
                            JSONArray jsonArr = new JSONArray(object);
                            if (jsonArr.length() > 0) {
                                checkExistItem = true;
                                ll_player.setVisibility(View.GONE);
                                ll_empty.setVisibility(View.GONE);
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    JSONObject jsonObj = jsonArr.getJSONObject(i);

                                    String user_id = jsonObj.getString("user_id");
                                    String status = jsonObj.getString("status");
                                    String username = jsonObj.getString("username");
                                    String user_rate = jsonObj.getString("user_rate");

                                    itemPlayers.add(new ItemPlayer(user_id, status, category_id, username, user_rate));

                                    adapter = new AdapterPlayer(ActivityShowPlayer.this, itemPlayers, "player");
                                    recyclerView.setAdapter(adapter);

                                    RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(ActivityShowPlayer.this, 1);
                                    recyclerView.setLayoutManager(mLayoutManager);
                                }

                            } else {
                                checkExistItem = false;
                                if (itemPlayers.isEmpty()) {
                                    ll_empty.setVisibility(View.VISIBLE);
                                }
                                ll_player.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ll_player.setVisibility(View.GONE);
                counter = page - 1;
                checkExistItem = true;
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
     * Fetches the signed-in player's rate for this category and shows it in tx_rank_p. The user id
     * comes from SSSP and falls back to "0" when none is stored. The GET goes to
     * MainActivity.get_rate_player with user_id and cate_id.
     */
    private void getRate() {
        String user_id = SSSP.getInstance(this).getString("user_id", "0");
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("level", "level");
        } catch (JSONException e) {
        }

        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);

        StringRequest postRequest = new StringRequest(Request.Method.GET,
                MainActivity.get_rate_player + "?user_id=" + user_id + "&cate_id=" + category_id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String object) {
                        try {
                            JSONObject json = new JSONObject(object);


                            // An empty JSON object leaves the rank text as it was. A missing or
                            // non-numeric user_rate throws a JSONException, which is caught, and
                            // the text stays as it was.
                            if (json.length() > 0) {

                                int user_rate = json.getInt("user_rate");

                                tx_rank_p.setText(user_rate + "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Failures are ignored, so the rank keeps its last shown value.
            @Override
            public void onErrorResponse(VolleyError error) {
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
     * Adds the add_spy menu; its m_add_spy item opens the panel from onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.add_spy, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for every item, so no selection reaches the superclass; only m_add_spy does
     * anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.m_add_spy) {
                Intent intent_support = new Intent(ActivityShowPlayer.this, ActivityCPanel.class);
                intent_support.putExtra("cate_id", category_id);
                intent_support.putExtra("name_fa", name_fa);
                startActivity(intent_support);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screen's one request queue stops with it.
        if (requestQueue != null) requestQueue.stop();
    }
}
