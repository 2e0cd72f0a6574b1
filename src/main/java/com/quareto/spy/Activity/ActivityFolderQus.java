/*
 * Shows one room's question folders in a single-column grid, fetched with Volley. onCreate reads
 * the room name from the extras, then getFolders sends a GET with that name as a query parameter.
 * The response listener parses each folder, records the open ones in SSSP, fills
 * itemFolderQuestions, and installs the adapter and layout manager. onRestart reuses the same list
 * but builds a new adapter. adapter stays null until a response parses, and onRestart uses that to
 * tell whether there is anything to redraw.
 */
package com.quareto.spy.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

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
import com.quareto.spy.RecyclerView.AdapterFolderQuestion;
import com.quareto.spy.RecyclerView.ItemFolderQuestion;
import com.quareto.spy.library.SSSP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the question folders of the room in `name`, loaded from the server as a JSON array of
 * {"name_en", "name_fa", "status"}. A status other than "0" means the folder is open: its unlock
 * flag (keyed by name_en, as ActivityQuestion sets the next folder's) is stored as true.
 */
public class ActivityFolderQus extends AppCompatActivity {
    /**
     * Log tag shared by both Volley listeners.
     */
    private String TAG = "ActivityFolderQus_log";

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private AdapterFolderQuestion adapter;
    /**
     * Filled only by the response listener and shared with every adapter built here, so a rebuilt
     * adapter shows the same rows.
     */
    private List<ItemFolderQuestion> itemFolderQuestions = new ArrayList<>();
    /**
     * Stays empty when the intent has no extras; Bundle.getString gives null if the extras lack
     * the "name" key.
     */
    private String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_qus);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            name = extras.getString("name");
        }

        recyclerView = findViewById(R.id.recyclerview_folder);
        progressBar = findViewById(R.id.progressBar_folder);

        // Called after both views are found, because the listeners use recyclerView and
        // progressBar.
        getFolders();
    }

    /**
     * Back from a question, a folder may have been unlocked, so the rows are made again: a row
     * only rebound would keep the locked colour.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // adapter is null until a response has been parsed, so nothing is rebuilt before the first
        // list arrives.
        if (adapter != null) recyclerView.setAdapter(adapter = new AdapterFolderQuestion(this, itemFolderQuestions));
    }

    /**
     * Builds a new request queue on each call and queues one GET. Volley delivers both listeners
     * on the main thread, so they can touch views directly.
     */
    private void getFolders() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = MainActivity.get_folders_question_url + "?name=" + name;
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing, so the spinner also goes away when the body is
                        // not a JSON array.
                        progressBar.setVisibility(View.GONE);
                        try {
                            // The body must be a top-level array. For example,
                            // [{"name_en":"a","name_fa":"b","status":"1"}] gives one row and
                            // stores true under key a.
                            JSONArray jsonArr = new JSONArray(response);
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jsonObj = jsonArr.getJSONObject(i);
                                String name_en = jsonObj.getString("name_en");
                                String name_fa = jsonObj.getString("name_fa");
                                String status = jsonObj.getString("status");
                                // Only a status other than "0" writes the flag. A "0" leaves any
                                // stored flag as it was and does not reset it to false.
                                if (!status.equals("0")) {
                                    SSSP.getInstance(ActivityFolderQus.this).putBoolean(name_en, true);
                                }
                                // Every folder gets a row, open or not, in the server's order.
                                itemFolderQuestions.add(new ItemFolderQuestion(name_en, name_fa));
                            }
                            // Built after the loop so the adapter sees the whole list. A
                            // JSONException partway through leaves the earlier rows in the list,
                            // but no adapter is set.
                            adapter = new AdapterFolderQuestion(ActivityFolderQus.this, itemFolderQuestions);
                            recyclerView.setAdapter(adapter);
                            // A span count of 1 gives a single column.
                            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(ActivityFolderQus.this, 1);
                            recyclerView.setLayoutManager(mLayoutManager);
                        } catch (JSONException e) {
                            // A parse failure is only printed, so the screen stays empty.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error is only logged, so the spinner stays visible.
                        Log.d(TAG, "Error response " + error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The only header sent is Accept: application/json; the request has no body.
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                return params;
            }
        };
        // Volley.newRequestQueue starts the queue, so adding the request is enough to send it.
        requestQueue.add(postRequest);
    }
}
