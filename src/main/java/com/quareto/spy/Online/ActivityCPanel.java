/*
 * Shows the current user's own questions for one category as a paged list, plus the user's rate in
 * that category. The category id and display name come from the launching intent or, after
 * recreation, from the saved state bundle, while the user id and name come from SSSP. onResume
 * clears the list and fetches page 1. Each later page is fetched by the scroll listener when the
 * list reaches its bottom: counter holds the last requested page, and checkExistItem makes further
 * scrolls wait until the pending page answers. All requests share one Volley queue, created on
 * first use and stopped in onDestroy.
 */
package com.quareto.spy.Online;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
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
import com.quareto.spy.RecyclerView.Online.AdapterQuestion;
import com.quareto.spy.RecyclerView.Online.ItemQuestion;
import com.quareto.spy.library.SSSP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCPanel extends AppCompatActivity {

    private String TAG = "ActivityCPanel_log";
    private String category_id, name_fa;
    private String user_id;
    private RecyclerView recyclerView;
    private AdapterQuestion adapter;
    private LinearLayout ll_question, ll_empty;
    private TextView tx_username_p, tx_cate, tx_rank_p, tx_add_spy;
    private List<ItemQuestion> itemQuestions = new ArrayList<>();
    /**
     * Last page number requested. Pages are 1-based, so onResume resets this to 1 before loading
     * the first page.
     */
    private int counter = 1;
    private boolean checkExistItem = true; // false once a page came back empty or a load is pending
    /**
     * Created on first use by getQuestion or getRate and reused by both, so all of this screen's
     * requests go through one queue.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated activity reads the category from this bundle rather than from
        // the intent; these keys must match the reads in onCreate.
        outState.putSerializable("cate_id", category_id);
        outState.putSerializable("name_fa", name_fa);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super. onCreate( savedInstanceState);
        setContentView(R.layout.activity_c_panell);
        // A fresh start reads the extras. If there are none, category_id and name_fa stay null,
        // and the request URLs then carry the text "null".
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                category_id = extras.getString("cate_id");
                name_fa = extras.getString("name_fa");
            }
        } else {
            category_id = (String) savedInstanceState.getSerializable("cate_id");
            name_fa = (String) savedInstanceState.getSerializable("name_fa");
        }
        recyclerView = findViewById(R.id.recyclerview_online_question);
        ll_question = findViewById(R.id.ll_load_question);
        tx_username_p = findViewById(R.id.tx_username_panel);
        tx_rank_p = findViewById(R.id.tx_rank_panel);
        tx_cate = findViewById(R.id.tx_cate);
        ll_empty = findViewById(R.id.ll_empty);
        tx_cate.setText(name_fa);
        tx_username_p.setText(SSSP.getInstance(this).getString("username", "username"));
        // Defaults to "0" when no user id is stored; getQuestion puts this value into every page
        // URL.
        user_id = SSSP.getInstance(this).getString("user_id", "0");
        // The empty-state view doubles as a shortcut to adding a question for this category.
        ll_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: ActivityAddQuestion.class");
                Intent intent_support = new Intent(ActivityCPanel.this, ActivityAddQuestion.class);
                intent_support.putExtra("cate_id", category_id);
                startActivity(intent_support);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A positive direction asks about scrolling down, so this is false once the list
                // cannot move further down, meaning its last rows are showing.
                if (!recyclerView.canScrollVertically(2000)) {
                    if (checkExistItem) {
                        // Example: after page 1 has loaded, counter becomes 2 and page 2 is
                        // requested. The flag is then cleared, so more scroll events do nothing
                        // until the response sets it again.
                        counter = ++counter;
                        getQuestion(counter);
                        checkExistItem = false;
                    }
                }
            }
        });
        getRate();
    }

    /**
     * Requests one page of this user's questions in the current category and appends its rows to
     * itemQuestions. count is the 1-based page, sent as the pagination query parameter. The
     * response must be a JSON array: an empty array ends paging and a non-empty one re-arms it.
     */
    private void getQuestion(int count) {
        Log.d(TAG, "getQuestion: count " + counter);
        JSONObject jsonObject = new JSONObject();
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.GET, MainActivity.get_my_questions + "?user_id=" + user_id + "&cate_id=" + category_id + "&pagination=" + count,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String object) {
                        Log.d(TAG, "onResponse: " + object);
                        try {
                            JSONArray jsonArr = new JSONArray(object);
                            if (jsonArr.length() > 0) {
                                checkExistItem = true;
                                // Any row hides both the loading view and the empty-state view.
                                ll_question.setVisibility(View.GONE);
                                ll_empty.setVisibility(View.GONE);
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    JSONObject jsonObj = jsonArr.getJSONObject(i);
                                    String id = jsonObj.getString("id");
                                    String cate_id = jsonObj.getString("cate_id");
                                    // This local shadows the field and holds the owner id sent
                                    // with each row. Every field read here must be present;
                                    // otherwise getString throws, and the rows after the bad one
                                    // on this page are dropped.
                                    String user_id = jsonObj.getString("user_id");
                                    String rate = jsonObj.getString("rate");
                                    String question = jsonObj.getString("question");
                                    String help = jsonObj.getString("help");
                                    String option_1 = jsonObj.getString("option_1");
                                    String answer_1 = jsonObj.getString("answer_1");
                                    String option_2 = jsonObj.getString("option_2");
                                    String answer_2 = jsonObj.getString("answer_2");
                                    String option_3 = jsonObj.getString("option_3");
                                    String answer_3 = jsonObj.getString("answer_3");
                                    String option_4 = jsonObj.getString("option_4");
                                    String answer_4 = jsonObj.getString("answer_4");
                                    itemQuestions.add(new ItemQuestion(id, cate_id, user_id, rate, question, help, option_1, answer_1, option_2, answer_2, option_3, answer_3, option_4, answer_4));
                                    // The adapter and layout manager are rebuilt over the whole
                                    // accumulated list, so earlier pages stay shown with the new
                                    // rows, in a single column.
                                    adapter = new AdapterQuestion(ActivityCPanel.this, itemQuestions, "player");
                                    recyclerView.setAdapter(adapter);
                                    RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(ActivityCPanel.this, 1);
                                    recyclerView.setLayoutManager(mLayoutManager);
                                }
                            } else {
                                ll_question.setVisibility(View.GONE);
                                // The empty-state view appears only when even the first page had
                                // no rows. An empty later page just stops paging and keeps what is
                                // shown.
                                if (itemQuestions.isEmpty()) {
                                    ll_empty.setVisibility(View.VISIBLE);
                                }
                                checkExistItem = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The failed page is asked for again at the next scroll to the bottom.
                        ll_question.setVisibility(View.GONE);
                        // Example: if page 3 fails, counter returns to 2, so the next bottom
                        // scroll raises it back to 3 and asks for page 3 again.
                        counter = count - 1;
                        checkExistItem = true;
                    }
                }) {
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
     * Fetches the user's rate in this category and shows it in the rank text. It runs once from
     * onCreate, after category_id has been read.
     */
    private void getRate() {
        Log.d(TAG, "PutRate: ");
        String user_id = SSSP.getInstance(this).getString("user_id", "0");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("level", "level");
        } catch (JSONException e) {
        }
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.GET, MainActivity.get_rate_player + "?user_id=" + user_id + "&cate_id=" + category_id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String object) {
                        Log.d(TAG, "Success " + object);
                        try {
                            JSONObject json = new JSONObject(object);
                            // An empty object leaves the rank text unchanged. A non-empty one must
                            // hold an integer user_rate; otherwise the JSONException is only
                            // printed.
                            if (json.length() > 0) {
                                int user_rate = json.getInt("user_rate");
                                tx_rank_p.setText(user_rate + "");
                            }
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
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                return params;
            }
        };
        requestQueue.add(postRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.add_question, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled. Only the add-question item starts a screen, and it
        // passes the category id under the same key the empty-state click uses.
        if (item.getItemId() == R.id.m_add_question) {
            Log.d(TAG, "onClick: ActivityAddQuestion.class");
            Intent intent_support = new Intent(this, ActivityAddQuestion.class);
            intent_support.putExtra("cate_id", category_id);
            startActivity(intent_support);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ll_question.setVisibility(View.VISIBLE);
        Log.d(TAG, "onResume: ");
        // Clearing the rows before resetting counter keeps page 1 from being appended to an
        // earlier load. The adapter keeps the same list object until the page-1 response replaces
        // the adapter.
        itemQuestions.clear();
        recyclerView.removeAllViews();
        counter = 1;
        getQuestion(counter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screen's one request queue stops with it.
        if (requestQueue != null) requestQueue.stop();
    }
}
