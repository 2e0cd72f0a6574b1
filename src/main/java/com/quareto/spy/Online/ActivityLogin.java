/*
 * Logs a user in by sending the typed username and password as query parameters of a GET request
 * to MainActivity.user_login. The button handler checks SSHelper.SSconnect and that both fields
 * are filled before calling check_login. When the reply parses, its message is shown. A status of
 * "true" stores the username, user id and register flag in SSSP and opens the category list. One
 * Volley queue is created on the first attempt and stopped in onDestroy.
 */
package com.quareto.spy.Online;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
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
import com.quareto.spy.MainActivity;
import com.quareto.spy.R;
import com.quareto.spy.library.SSHelper;
import com.quareto.spy.library.SSSP;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends AppCompatActivity {

    private EditText et_username, et_password;
    private Button bt_login;
    private String username, password;
    private String TAG = "loginActivity_log";
    private boolean permition_login = false;
    private TextView message_login;
    private ProgressBar pr_login;
    private RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super. onCreate( savedInstanceState);
        setContentView(R.layout.activity_login);
        pr_login=findViewById(R.id.pr_login);
        bt_login = findViewById(R.id.bt_login);
        message_login = findViewById(R.id.message_login);
        et_username = findViewById(R.id.et_username_login);
        et_password = findViewById(R.id.et_password_login);
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing else happens here when SSconnect returns false.
                if (SSHelper.SSconnect(ActivityLogin.this)) {
                    username=et_username.getText().toString();
                    password=et_password.getText().toString();
                    // Both fields must be non-empty; input made only of spaces still passes this
                    // check.
                    if (!username.isEmpty() && !password.isEmpty()) {
                        check_login();
                    } else {
                        Toast.makeText(ActivityLogin.this, R.string.carefully, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void check_login() {
        // The progress bar is hidden again by both the success and the error listener.
        pr_login.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        // query values must be encoded so characters like '&' or '#' can't alter the request
        String encodedUsername = username;
        String encodedPassword = password;
        try {
            // For example, "a b&c" becomes "a+b%26c". UTF-8 is always supported, so the raw values
            // set above are kept only if this throws.
            encodedUsername = URLEncoder.encode(username, "UTF-8");
            encodedPassword = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.GET, MainActivity.user_login + "?username=" + encodedUsername + "&password=" + encodedPassword,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String object) {
                        pr_login.setVisibility(View.GONE);
                        try {
                            // The reply must be an object holding message, status and user_id. If
                            // any of them is missing, the exception is printed and no message is
                            // shown.
                            JSONObject jsonObj = new JSONObject(object);
                            String message = jsonObj.getString("message");
                            String status = jsonObj.getString("status");
                            String user_id = jsonObj.getString("user_id");
                            Log.d(TAG, "status: "+status);
                            message_login.setVisibility(View.VISIBLE);
                            message_login.setText(message);
                            if (status.equals("true")) {
                                // The unencoded username is stored. ActivityGetCateOnline checks
                                // the register flag on resume to decide whether to send the user
                                // to registration.
                                SSSP.getInstance(ActivityLogin.this).putString("username", username);
                                SSSP.getInstance(ActivityLogin.this).putString("user_id", user_id);
                                SSSP.getInstance(ActivityLogin.this).putBoolean("register",true);
                                Intent intent_login = new Intent(ActivityLogin.this, ActivityGetCateOnline.class);
                                // The category screen starts in a new task, and NO_HISTORY means
                                // it is not kept once the user leaves it.
                                intent_login.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                startActivity(intent_login);
                            } else {
                                // On failure the server's message stays visible on a red
                                // background.
                                message_login.setBackgroundColor(getResources().getColor(R.color.red_300));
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
                        pr_login.setVisibility(View.GONE);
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
    protected void onDestroy() {
        super.onDestroy();
        // The screen's one request queue stops with it.
        if (requestQueue != null) requestQueue.stop();
    }
}
