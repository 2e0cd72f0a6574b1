/*
 * Runs the online sign-up screen: it collects a username, number and password, checks the username
 * with the server on every edit, and sends the registration only once local checks pass. Two flags
 * tie the parts together: username_taken is set only by the username check, while
 * permition_register is recomputed by that check, by the repeat-password watcher and by the
 * outcome of the register request. Both network calls share one Volley queue, created on first use
 * and stopped in onDestroy. When the register endpoint reports status "true", the user data is
 * stored through SSSP and ActivityGetCateOnline is opened.
 */
package com.quareto.spy.Online;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegister extends AppCompatActivity {
    private Button bt_register;
    private EditText et_username, et_number, et_password, et_password_repeat;
    private TextView tx_move_login, message_register;
    private ProgressBar pr_register;

    private String username, number, password, password_repeat;
    private String TAG = "RegisterActivity_log";
    /**
     * Gate for the register button. It stays false until the two passwords match and the username
     * is not reported taken. It is also cleared while a register request is in flight, so a second
     * tap shows the error toast instead of sending again.
     */
    private boolean permition_register = false;
    /**
     * Holds the result of the latest username check to arrive, so the repeat-password watcher can
     * grant permission only for a free name.
     */
    private boolean username_taken = false;
    /**
     * Created lazily by whichever of M_register or checkUsername runs first, then reused by both.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        pr_register = findViewById(R.id.pr_register);
        bt_register = findViewById(R.id.bt_register);
        message_register = findViewById(R.id.message_register);
        tx_move_login = findViewById(R.id.tx_move_login);

        et_username = findViewById(R.id.et_username);
        et_number = findViewById(R.id.et_number);
        et_password = findViewById(R.id.et_password);
        et_password_repeat = findViewById(R.id.et_password_repeat);

        bt_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If SSHelper.SSconnect returns false, the tap does nothing here and shows no
                // toast.
                if (SSHelper.SSconnect(ActivityRegister.this)) {

                    if (permition_register) {

                        // Only the username and password are required to be non-empty; an empty
                        // number is still sent, as an empty query parameter.
                        if (!et_username.getText().toString().equals("") && !et_password.getText().toString().equals("")) {
                            M_register();
                        } else
                            Toast.makeText(ActivityRegister.this, R.string.carefully, Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(ActivityRegister.this, R.string.error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        tx_move_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the login screen without finishing this one, so Back returns here.
                Intent intent_register = new Intent(ActivityRegister.this, ActivityLogin.class);
                startActivity(intent_register);

            }
        });

        et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d(TAG, "afterTextChanged: " + editable);
                // Every keystroke sends its own check request, so the flags reflect whichever
                // response arrives last, not necessarily the latest text.
                checkUsername(String.valueOf(editable));
            }
        });

        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The password is cached here because the repeat watcher compares against this
                // field and M_register sends it instead of reading the view.
                password = et_password.getText().toString();
            }
        });

        et_password_repeat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                password_repeat = et_password_repeat.getText().toString();
                // If the password field was never edited, password is null, equals returns false
                // and permission stays off. For example, with password "abc", a repeat of "ab"
                // turns red and blocks; "abc" turns teal and allows only when the name is not
                // taken.
                if (password_repeat.equals(password)) {
                    et_password_repeat.setTextColor(getResources().getColor(R.color.Teal_700));
                    permition_register = !username_taken;
                } else {
                    et_password_repeat.setTextColor(getResources().getColor(R.color.red_A700));
                    permition_register = false;
                }
            }
        });
    }

    private void M_register() {
        pr_register.setVisibility(View.VISIBLE);
        // Cleared before sending so repeated taps are refused. It is set back to true only on a
        // non-"true" status or a network error; after a success it stays false.
        permition_register = false;
        Log.d(TAG, "insertToDatabase: ");
        JSONObject obj = new JSONObject();
        username = et_username.getText().toString();
        number = et_number.getText().toString();
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(ActivityRegister.this);
        // Each value passes through Uri.encode, so a space in the username becomes %20 in the
        // query string.
        StringRequest postRequest = new StringRequest(Request.Method.GET, MainActivity.user_register + "?username=" + Uri.encode(username) + "&number=" + Uri.encode(number) + "&password=" + Uri.encode(password),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String object) {
                        pr_register.setVisibility(View.GONE);
                        Log.d(TAG, "onResponse: " + object);
                        try {
                            JSONObject jsonObj = new JSONObject(object);
                            // getString throws if any key is missing, so the reply needs all three
                            // keys, user_id included, even on failure. Otherwise the catch runs,
                            // no message is shown and permition_register stays false.
                            String status = jsonObj.getString("status");
                            String message = jsonObj.getString("message");
                            String user_id = jsonObj.getString("user_id");

                            message_register.setVisibility(View.VISIBLE);
                            message_register.setText(message);

                            // The status is compared as text; a JSON boolean true also reads back
                            // as "true" through getString.
                            if (status.equals("true")) {
                                SSSP.getInstance(ActivityRegister.this).putString("username", username);
                                SSSP.getInstance(ActivityRegister.this).putString("user_id", user_id);
                                SSSP.getInstance(ActivityRegister.this).putBoolean("register", true);

                                Intent intent_register = new Intent(ActivityRegister.this, ActivityGetCateOnline.class);
                                // NO_HISTORY keeps the new screen out of the back stack once the
                                // user leaves it, and NEW_TASK with MULTIPLE_TASK starts it in a
                                // new task. This activity is not finished here.
                                intent_register.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                startActivity(intent_register);
                            } else {
                                message_register.setBackgroundColor(getResources().getColor(R.color.red_300));
                                permition_register = true;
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
                        pr_register.setVisibility(View.GONE);
                        // A network failure re-enables the button so the user can tap again.
                        permition_register = true;
                    }
                }
        ) {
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
     * Asks the server whether the given name is taken, then updates username_taken,
     * permition_register and the username text colour. Empty text is sent too, since the watcher
     * calls this on every change.
     */
    private void checkUsername(String username) {
        JSONObject obj = new JSONObject();
        Log.d(TAG, "username: " + username);

        if (requestQueue == null) requestQueue = Volley.newRequestQueue(ActivityRegister.this);
        StringRequest postRequest = new StringRequest(Request.Method.GET, MainActivity.check_username + "?username=" + Uri.encode(username),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String object) {
                        try {
                            JSONObject jsonObj = new JSONObject(object);
                            String message = jsonObj.getString("message");
                            String status = jsonObj.getString("status");

                            Log.d(TAG, "status: " + status);
                            // "true" means the username is already taken; a free one still needs the
                            // two passwords to match
                            username_taken = status.equals("true");
                            if (username_taken) {
                                permition_register = false;
                                et_username.setTextColor(getResources().getColor(R.color.red_900));
                            } else {
                                // For a free name, permission is recomputed from the two views
                                // rather than the cached strings, so it matches what is on screen
                                // at the moment the response arrives.
                                permition_register = et_password_repeat.getText().toString().equals(et_password.getText().toString());
                                et_username.setTextColor(getResources().getColor(R.color.Teal_700));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error both flags keep their earlier values, and the
                        // username colour is left unchanged.
                        Log.d(TAG, "Error response " + error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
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
