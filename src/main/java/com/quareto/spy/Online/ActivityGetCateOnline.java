/*
 * Lists the categories offered online, fetched once in onCreate from MainActivity.get_category.
 * Each time the screen resumes, users who have not registered are sent to the registration screen.
 * The response is a JSON array whose entries are shown unless their status is the string "false".
 * The wait layout is hidden as soon as any success response arrives.
 */
package com.quareto.spy.Online;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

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
import com.quareto.spy.RecyclerView.Online.AdapterCategory;
import com.quareto.spy.RecyclerView.Online.ItemCategory;
import com.quareto.spy.library.SSSP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGetCateOnline extends AppCompatActivity {

    private AdapterCategory adapter;
    private RecyclerView recyclerView;
    /**
     * Filled only by the success listener. It is never cleared, since the fetch runs once per
     * activity instance.
     */
    private List<ItemCategory> itemCategories = new ArrayList<>();
    private LinearLayout ll_wait_online;
    private String TAG="ActivityOnlineSearchSpy_log";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super. onCreate( savedInstanceState);
        setContentView(R.layout.activity_get_cate_online);
        ll_wait_online = findViewById(R.id.ll_wait_online);
        recyclerView = findViewById(R.id.recyclerview_online_cate);
        getCategory();
    }
    private void getCategory() {
        JSONObject jsonObject = new JSONObject();

        Log.d(TAG, "getCategory: ");
        // A new Volley queue is made for this one request and is not kept.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.GET, MainActivity.get_category,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String object) {
                        try {
                            // Hidden before parsing, so the wait layout goes away even when the
                            // body is not a valid array.
                            ll_wait_online.setVisibility(View.GONE);
                            Log.d(TAG, "object: "+object);
                            JSONArray jsonArr = new JSONArray(object);
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jsonObj = jsonArr.getJSONObject(i);
                                String status = jsonObj.getString("status");
                                Log.d(TAG, "status: "+status);
                                // Any other status value counts as shown. A missing key in an
                                // entry throws, which stops the loop and drops the remaining
                                // entries.
                                if (!status.equals("false")) {
                                    String id = jsonObj.getString("id");
                                    String name_en = jsonObj.getString("name-en");
                                    String name_fa = jsonObj.getString("name-fa");
                                    Log.d(TAG, "name_fa: "+name_fa);
                                    // The second constructor argument is the fixed "0", and the
                                    // name-fa value is passed before the name-en value.
                                    itemCategories.add(new ItemCategory(id, "0", name_fa, name_en));
                                    // The adapter is rebuilt for each kept entry, so the last one
                                    // covers the full list, in a single column.
                                    adapter = new AdapterCategory(ActivityGetCateOnline.this, itemCategories, "player");
                                    recyclerView.setAdapter(adapter);
                                    RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(ActivityGetCateOnline.this, 1);
                                    recyclerView.setLayoutManager(mLayoutManager);
                                }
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
    protected void onResume() {
        super.onResume();
        // ActivityLogin sets the register flag to true after a successful login; until then every
        // resume opens ActivityRegister. NO_HISTORY keeps that screen out of the back stack once
        // the user leaves it.
        if (SSSP.getInstance(this).getBoolean("register",false) == false ){
            Intent intent_register=new Intent(this,ActivityRegister.class);
            intent_register.setFlags(intent_register.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent_register);
        }
    }
}
