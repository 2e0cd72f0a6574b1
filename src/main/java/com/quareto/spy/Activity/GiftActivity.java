/*
 * Shows a gift code fetched from a server and lets the user copy it or open an app-store rating
 * page. onCreate reads the stored code id from SSSP and passes it to getCode_getMony, which sends
 * a GET with id and plus in the query string. On success it parses "code" and "mony", saves the
 * code under "codeId" only if none is saved yet, then updates code_id and the button label. The
 * copy button reads whatever code_id holds at tap time, so it depends on that shared field being
 * set by the response.
 */
package com.quareto.spy.Activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quareto.spy.R;
import com.quareto.spy.library.SSSP;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftActivity extends AppCompatActivity {
    private Button bt_code , bt_bazzar;
    /**
     * -1 marks "no code known"; it is both the SSSP default and the starting value.
     */
    private int code_id = -1;

    private String TAG = "GiftActivity_log";
    /**
     * Base address of the code endpoint; the query string is appended in getCode_getMony.
     */
    private String chack_update_url = "https://spy-api.example/wp-content/themes/ringtone/api/get_code.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gift);
        bt_code = findViewById(R.id.bt_code);
        bt_bazzar = findViewById(R.id.bt_bazzar);

        // -1 when nothing was saved under "codeId", which is the case on first launch.
        code_id = SSSP.getInstance(this).getInt("codeId", -1);
        Log.d(TAG, "code_id: "+code_id);

        // The request runs asynchronously; its response sets code_id to the code it shows, so the
        // copy button copies that code (-1 until the response arrives on first launch).
        getCode_getMony(code_id,"0");
        Log.d(TAG, "code_id2: "+code_id);

        bt_code.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The int is turned into text by string concatenation, so the clipboard holds digits
            // only, for example "57".
            ClipData clip = ClipData.newPlainText("label", ""+code_id);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, getString(R.string.copy)+code_id, Toast.LENGTH_SHORT).show();
        });
        bt_bazzar.setOnClickListener(v -> openBazaarRate(this, "com.quareto.spy"));
    }
    /**
     * Sends ACTION_EDIT with a store details URI for the given package, restricted to one store
     * package by setPackage. If no activity in that package handles it, startActivity throws
     * ActivityNotFoundException, which is not caught here.
     */
    public static void openBazaarRate(Context context, final String packageName) {
        Intent i = new Intent(Intent.ACTION_EDIT);
        i.setData(Uri.parse("bazaar://details?id=" + packageName));
        i.setPackage("com.farsitel.bazaar");
        context.startActivity(i);
    }
    private void getCode_getMony(int id,String plus) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",id);
            jsonObject.put("plus",plus);

        } catch (JSONException ignored) {
        }

        // A new queue is built on each call; this screen calls it once per onCreate.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // id and plus travel only in the URL, for example id -1 and plus "0" give "?id=-1&plus=0".
        // The listener runs on the main thread, so it may touch the views.
        StringRequest postRequest = new StringRequest(Request.Method.GET, chack_update_url+"?id="+id+"&plus="+plus,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Success " + response);
                        try {
                            JSONObject json = new JSONObject(response);

                            // getInt throws JSONException when a key is missing or not a number;
                            // the catch below then leaves code_id and the label unchanged.
                            int code = json.getInt("code");
                            int mony = json.getInt("mony");
                            Log.d(TAG, "code_id " + code);
                            Log.d(TAG, "mony " + mony);
                            // Only the first code is kept: with nothing saved (-1) a returned 57
                            // is stored, and the next launch sends id=57 instead of -1.
                            if (SSSP.getInstance(GiftActivity.this).getInt("codeId", -1)<0){
                                SSSP.getInstance(GiftActivity.this).putInt("codeId", code);
                            }

                            // Shared with the copy listener, which reads this field at click time.
                            code_id = code;
                            bt_code.setText(getResources().getString(R.string.your_code)+code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged; the label keeps its layout text and code_id
                        // keeps the stored value.
                        Log.d(TAG, "Error response " + error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Only an Accept header is sent; the request has no body.
                Map<String, String> headerParams = new HashMap<String, String>();
                headerParams.put("Accept", "application/json");
                return headerParams;
            }

        };
        requestQueue.add(postRequest);

    }

}
