/*
 * Runs the game's start menu. It applies the saved or device language before inflating the layout,
 * logs an analytics event, schedules a weekly reminder alarm, and wires buttons that start the
 * other screens. Shared preferences reached through SSSP hold the language, a launch counter,
 * one-shot gift flags and the chosen offline mode, which onResume uses to jump straight to that
 * mode's screen. A Volley GET asks the server whether a newer build exists and reveals the update
 * button when the answer is "1". The public static constants are preference keys and server
 * endpoints, and typeBuy picks the purchase screen the gift-buy button opens.
 */
package com.quareto.spy;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quareto.spy.Activity.ActivityLearning;
import com.quareto.spy.Activity.ActivityPoolakeyGift;
import com.quareto.spy.Activity.ActivitySingle;
import com.quareto.spy.Activity.ActivityZalroDorGift;
import com.quareto.spy.Activity.GiftActivity;
import com.quareto.spy.Broadcast.ReceiverAlarmWeekend;
import com.quareto.spy.library.SSSP;
import com.quareto.spy.offline.ActivityOffline;
import com.quareto.spy.offlineAdvance.ActivityNightgames;
import com.quareto.spy.offlineAdvance.ActivityofflineList;
import com.quareto.spy.offlineAdvance.ActivityofflineModelGame;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * typeBuy is process-wide and starts as Bazaar (1), so the gift-buy button opens
     * ActivityPoolakeyGift unless something changes it before the click.
     */
    public static int typeBuy = 1;
    /**
     * Polled in POSTInfoUrl with versionName as a query value; a response body of exactly "1"
     * reveals the update button.
     */
    public static final String chack_update_url = "https://spy-api.example/wp-content/themes/ringtone/api/check_update.php";
    public static final String check_show_url = "https://spy-api.example/wp-content/themes/ringtone/api/check_show.php";
    //======================================================================================================SP
    public static final String SS_user_id = "user_id";
    public static final String SS_username = "username";
    public static final String SS_help = "help";
    public static final String SS_identifier = "identifier";
    public static final String SS_register = "register";
    public static final String SS_every = "ss_every";
    public static final String SS_start = "start";
    public static final String SS_sleep = "sleep";
    public static final String SS_job = "job";
    public static final String SS_place = "place";
    public static final String SS_food = "food";
    public static final String SS_things = "things";
    /**
     * Holds SS_Simple_game, SS_Advanced_game or nothing; onResume compares the stored text against
     * those two values to decide where to redirect.
     */
    public static final String SS_model_game = "model_game";
    public static final String SS_Simple_game = "Simple_game";
    public static final String SS_Advanced_game = "Advanced_game";

    public static final String SS_rate = "rate";
    public static final String SS_ch_joker = "ch_joker";
    public static final String SS_lock_room_country = "lock_room_country";
    public static final String SS_count_true = "count_true";
    public static final String SS_count_wrong = "count_wrong";
    public static final String SS_level = "level";

    /**
     * Several stored key strings differ from their constant names ("first2", "gift10",
     * "gift_buy10"). Preferences are looked up by the string, so changing one of these values
     * leaves earlier saved state unreachable and the matching one-time step in onCreate runs
     * again.
     */
    public static final String SS_first = "first2";
    public static final String SS_show = "show";
    public static final String SS_gift = "gift10";
    public static final String SS_gift_buy = "gift_buy10";
    public static final String SS_rate_almas = "rate_almas";

    /**
     * Holds a language code such as "fa" or "en"; onCreate falls back to the device language when
     * it is absent, and setLocale writes the code back.
     */
    public static final String SS_language = "language";

    /**
     * These are the values typeBuy can hold. Only Bazaar and ZalroDor open a purchase screen
     * below. Any other value makes the buy button do nothing.
     */
    public static final int Bazaar = 1;
    public static final int ZalroDor = 2;
    public static final int Myket = 3;

    public static final String url_cafebazaar = "https://cafebazaar.ir/app/com.quareto.spy";
    /**
     * bt_up opens this address directly. Its last path segment, "spy.apk", is the name
     * getnamefromurl derives and the file bt_instal looks for in Downloads.
     */
    public static final String file_update = "https://spy-api.example/wp-content/themes/ringtone/api/spy.apk";

    public static final String update_url = "https://spy-api.example/wp-content/themes/ringtone/api/update_spy_word.php";

    public static final String user_register = "https://spy-api.example/wp-content/themes/ringtone/api/spy_online/register.php";
    public static final String user_login = "https://spy-api.example/wp-content/themes/ringtone/api/spy_online/login.php";
    public static final String get_user = "https://spy-api.example/wp-content/themes/ringtone/api/spy_online/get_users.php";
    public static final String get_category = "https://spy-api.example/wp-content/themes/ringtone/api/spy_online/get_category.php";
    public static final String get_question_url = "https://spy-api.example/wp-content/themes/ringtone/api/spy_single/get_question.php";
    public static final String get_folders_question_url = "https://spy-api.example/wp-content/themes/ringtone/api/spy_single/get_folders_question.php";
    public static final String check_username = "https://spy-api.example/wp-content/themes/ringtone/api/spy_online/check_username.php";
    public static final String get_question_multi = "https://spy-api.example/wp-content/themes/ringtone/api/spy_online/get_question_multi.php";


    public static final String codeId = "codeId";
    public static final String number_update = "number_update";
    public static final String number_update_place = "number_update_place";
    public static final String number_update_food = "number_update_food";
    public static final String number_update_job = "number_update_job";
    public static final String number_update_every = "number_update_every";
    public static final String number_update_things = "number_update_things";
    public static final String get_user_new = "https://spy-api.example/wp-content/themes/ringtone/api/spy_online/get_users_new.php";
    public static final String put_question_user = "https://spy-api.example/wp-content/themes/ringtone/api/spy_online/put_question_user.php";
    public static final String get_question_player = "https://spy-api.example/wp-content/themes/ringtone/api/spy_online/get_questions_user.php";
    public static final String get_my_questions = "https://spy-api.example/wp-content/themes/ringtone/api/spy_online/get_my_questions.php";
    public static final String get_rate_player = "https://spy-api.example/wp-content/themes/ringtone/api/spy_online/get_rate_user.php";
    public static final String put_rate_player = "https://spy-api.example/wp-content/themes/ringtone/api/spy_online/put_rate_user.php";
    public static final String post_spam = "https://spy-api.example/wp-content/themes/ringtone/api/spy_online/post_spam.php";


    public static int number_palyer_main = 0;
    private boolean bool_show = false;


    FirebaseAnalytics mFirebaseAnalytics;


    private final String TAG ="MainActivity_log";
    private DownloadManager downloadmanager;
    private LinearLayout ll_gift,ll_gift_buy;
    private Spinner sp_language;
    public static final String moneyKey = "moneyKey";
    Button bt_start_offline, bt_start_Single, bt_start_online, bt_setting, bt_up,
            bt_learning, bt_gift, bt_gift_buy, bt_instal;
    TextView tx_version;
    private String versionName;
    private String lang;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    /**
     * The value 11 serves twice: as the notification permission request code checked in
     * onRequestPermissionsResult, and as the PendingIntent request code of the weekly alarm.
     */
    private int REQUEST_CODE = 11;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen. While the saved mode holds
        // either value, the menu starts that mode's screen again; an empty or unknown value leaves
        // the menu showing.
        String model_game = SSSP.getInstance(this).getString(SS_model_game, "");
        if (model_game.equals(SS_Advanced_game)) {
            startActivity(new Intent(this, ActivityofflineList.class));
        } else if (model_game.equals(SS_Simple_game)) {
            startActivity(new Intent(this, ActivityOffline.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language has to be applied before setContentView so the inflated layout and string
        // lookups use it. setLocale also saves it, so on first run the device language gets
        // stored.
        lang = SSSP.getInstance(this).getString(SS_language, Locale.getDefault().getLanguage());
        setLocale(MainActivity.this, lang);
        setContentView(R.layout.activity_main);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "YOUR_FIREBASE_PROJECT_ID");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "spyGame");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        // One SELECT_CONTENT event is logged per onCreate, which includes the recreations caused
        // by restartApplication and configuration changes.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // Kept in a field so the DownloadManager method can enqueue through it; that method relies
        // on onCreate having run first.
        downloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // On API 33 and up, posting notifications needs a runtime grant: without it the weekly
        // alarm is scheduled from onRequestPermissionsResult after the user allows it. With the
        // grant, and on older versions, it is scheduled directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int res = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
            if (res != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        REQUEST_CODE);
            } else {
                setNotificationWeeken();
            }
        }else {
            setNotificationWeeken();
        }
        // SS_first defaults to true, so only the first onCreate that finds no stored flag enables
        // SS_place and then clears the flag.
        if (SSSP.getInstance(this).getBoolean(SS_first, true)) {
            SSSP.getInstance(this).putBoolean(SS_place, true);
            SSSP.getInstance(this).putBoolean(SS_first, false);
        }
        tx_version = findViewById(R.id.tx_version);

        // If the package lookup fails, versionName stays null and POSTInfoUrl sends the text
        // "null" as the version.
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tx_version.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Called after versionName is read because the request includes it. Volley delivers the
        // response on the main thread, so it cannot arrive before onCreate returns; by then bt_up,
        // assigned further down, is already set.
        POSTInfoUrl();
        ll_gift = findViewById(R.id.ll_gift);
        ll_gift_buy = findViewById(R.id.ll_gift_buy);
        List<String> categories = new ArrayList<String>();
        // Position 0 is a prompt. onItemSelected maps positions 1 and 2 to "fa" and "en", so this
        // order must match those cases.
        categories.add(getResources().getString(R.string.choose_lang));
        categories.add(getResources().getString(R.string.persian));
        categories.add(getResources().getString(R.string.english));
        // Spinner click listener
        Spinner spinner = findViewById(R.id.sp_language);
        spinner.setOnItemSelectedListener(this);
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, categories);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);


        bt_gift = findViewById(R.id.bt_gift);
        bt_gift_buy = findViewById(R.id.bt_gift_buy);
        bt_up = findViewById(R.id.bt_up);
        bt_instal = findViewById(R.id.bt_instal);
        bt_start_offline = findViewById(R.id.bt_start_offline);
        bt_start_Single = findViewById(R.id.bt_start_Single);
        bt_start_online = findViewById(R.id.bt_start_online);
        bt_learning = findViewById(R.id.bt_learning);

        bt_setting = findViewById(R.id.bt_setting);
        // Launch counter: SS_show defaults to 1 and is stored one higher on each onCreate, so the
        // nth onCreate sees show == n.
        int show = SSSP.getInstance(this).getInt(SS_show, 1);
        SSSP.getInstance(this).putInt(SS_show, show + 1);
        // Worked example: the 6th onCreate sees show 6, reveals the gift-buy panel and clears
        // SS_gift_buy. The 7th and 8th therefore do not reveal it here.
        if (show > 5) {
            if (SSSP.getInstance(this).getBoolean(SS_gift_buy, true)) {
                SSSP.getInstance(this).putBoolean(SS_gift_buy, false);
                ll_gift_buy.setVisibility(View.VISIBLE);
            }
        }
        // Equality checks ignore the cleared flag, so the 9th onCreate reveals the gift-buy panel
        // again, and so does the 20th below.
        if (show == 9 ) ll_gift_buy.setVisibility(View.VISIBLE);
        // Same one-shot pattern for the gift panel: first revealed on the 13th onCreate, after
        // which SS_gift is false and the panel is not revealed again.
        if (show > 12) {
            if (SSSP.getInstance(this).getBoolean(SS_gift, true)) {
                SSSP.getInstance(this).putBoolean(SS_gift, false);
                ll_gift.setVisibility(View.VISIBLE);
            }
        }
        if (show == 20 )  ll_gift_buy.setVisibility(View.VISIBLE);

        // POSTInfoUrl reveals this button when the server reports an update; a click hands
        // file_update to whatever app handles ACTION_VIEW for that address.
        bt_up.setOnClickListener(v -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(file_update));
            startActivity(browserIntent);
        });
        // Opens Downloads/spy.apk through a FileProvider content URI with authority packageName +
        // ".provider". FLAG_GRANT_READ_URI_PERMISSION lets the receiving installer read it.
        // FileProvider throws if no provider with that authority covers the file's directory.
        bt_instal.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "spy.apk");
            intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".provider", apk), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        });
        bt_start_offline.setOnClickListener(v -> {
            startActivity(new Intent(MainActivity.this, ActivityofflineModelGame.class));
        });
        bt_start_Single.setOnClickListener(v -> {
            // lang is the value read in onCreate. Only "fa" opens ActivitySingle; every other
            // language just shows a toast.
            if (lang.equals("fa")) {
                startActivity(new Intent(MainActivity.this, ActivitySingle.class));
            } else {
                Toast.makeText(this, "In the next version..", Toast.LENGTH_SHORT).show();
            }
        });
        bt_start_online.setOnClickListener(v -> {
            Intent browserIntent = new Intent(MainActivity.this, ActivityNightgames.class);
            startActivity(browserIntent);
        });
        bt_setting.setOnClickListener(v -> {
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
        });
        bt_learning.setOnClickListener(v -> {
            startActivity(new Intent(MainActivity.this, ActivityLearning.class));
        });


        bt_gift.setOnClickListener(v -> {
            startActivity(new Intent(MainActivity.this, GiftActivity.class));
        });

        bt_gift_buy.setOnClickListener(v -> {
            // Two independent checks. Because Bazaar and ZalroDor differ, at most one screen
            // starts per click.
            if (typeBuy == ZalroDor) startActivity(new Intent(MainActivity.this, ActivityZalroDorGift.class));
            if (typeBuy == Bazaar) startActivity(new Intent(MainActivity.this, ActivityPoolakeyGift.class));
        });

    }


    /**
     * Picks a random title and message and schedules a repeating RTC_WAKEUP alarm that hands them
     * to ReceiverAlarmWeekend every seven days. It runs again on each onCreate, and setRepeating
     * replaces an existing alarm for a matching PendingIntent rather than adding a second one.
     */
    private void setNotificationWeeken() {

        Log.d(TAG, "setNotificationWeeken: ");
        String[] tiltes = {"اگه جاسوس قهار تو خونه داری؟", " یه جاسوس همیشه آماده است!", "یه جاسوس همیشه یه قدم جلوتره", "یک جاسوس مون نشه؟", "بریم جاسوس بازی کنیم؟", "یه جاسوس همیشه یه نقشه داره!", "یه جاسوس حرفه ای", "یه جاسوس همیشه هوشیاره!", " یه جاسوس واقعی!", "جاسوس و چالش های جدید", "بازی جاسوس و حقه هاش", "جاسوس هیچوقت تسلیم نمیشه", "جاسوس بلدی؟"};
        String[] messages = {" آخر هفته رو با یه ماموریت مخفی سوپرایزش کن!", "حواست به ماموریت های آخر هفته ت باشه", "آخر هفته ات رو با برنامه ریزی دقیق شروع کن!", "آخر هفته تو با خانواده باش", "به خودت برس و از آخر هفته لذت ببر", "فرصتی برای استراحت و تجدید قوا", "از طبیعت لذت ببر و با عزیزانت وقت بگذران", "وقت بازی مورد علاقه\u200cات ", "به خودت یه هدیه بده و از زندگی لذت ببر", "آخر هفته فرصتی برای دور هم بودن", "به کارهای مورد علاقه\u200cات بپرداز و شاد باش", "زندگی کوتاه است، از هر لحظه لذت ببر", "آخر هفته پربرکتی داشته باشی"};
        Random random = new Random();
        // One index drawn from messages.length serves both arrays, so the title and message at the
        // same position go together. Both arrays hold 13 entries; tiltes must stay at least as
        // long as messages.
        int index = random.nextInt(messages.length);
        final String tilte = tiltes[index];
        final String message = messages[index];

        // weekly reminder on Monday at 22:10
        Calendar mCalendar = Calendar.getInstance();
        // This moves the date to Monday of the current week; when that is already past, the first
        // trigger is the next Monday, then every 7 days after that.
        mCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        mCalendar.set(Calendar.HOUR_OF_DAY, 22);
        mCalendar.set(Calendar.MINUTE, 10);
        mCalendar.set(Calendar.SECOND, 0);
        // Worked example: run on a Monday at 23:00, the computed Monday 22:10 is 50 minutes in the
        // past. Seven days are added, so the first alarm fires the following Monday at 22:10.
        if (mCalendar.before(Calendar.getInstance())) mCalendar.add(Calendar.DAY_OF_YEAR, 7);

        Intent myIntent = new Intent(this, ReceiverAlarmWeekend.class);
        myIntent.putExtra("name",tilte);
        myIntent.putExtra("msg",message);
        // The receiver reads the pair under the extra keys "name" and "msg". FLAG_IMMUTABLE means
        // the extras cannot be changed by whoever later sends the PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                REQUEST_CODE, myIntent,  PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // INTERVAL_DAY*7 is 604,800,000 ms. From API 19 on, setRepeating is inexact, so delivery
        // can land somewhat after 22:10.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY*7, pendingIntent);

        Log.d(TAG, "setNotificationWeeken: end");

    }


    /**
     * Returns true when the package manager finds the named package and false when it throws
     * NameNotFoundException; any other exception propagates to the caller.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A Spinner reports position 0 when it first lays out. That position is the prompt and
        // matches no case, so opening the screen does not restart it. Each real choice saves the
        // language and relaunches MainActivity so the layout is inflated again in that language.
        switch (position) {
            case 1:
                setLocale(MainActivity.this, "fa");
                restartApplication();
                break;
            case 2:
                setLocale(MainActivity.this, "en");
                restartApplication();

                break;
        }


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Sends a GET to chack_update_url with the version in the query string and an Accept:
     * application/json header. A body exactly equal to "1" makes bt_up visible; any other body, or
     * an error, is only logged. Each call builds a new RequestQueue.
     */
    private void POSTInfoUrl() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("version", versionName);
            Log.d(TAG, " versionName " + versionName);
        } catch (JSONException e) {
        }
        RequestQueue queue = Volley.newRequestQueue(this);

        StringRequest postRequest = new StringRequest(Request.Method.GET, chack_update_url + "?version= " + versionName,
                response -> {
                    Log.d(TAG, "Success up " + response);
                    if (response.equals("1")) {
                        bt_up.setVisibility(View.VISIBLE);
                        Log.d(TAG, "bt_up VISIBLE " + response);

                    } else {
                        Log.d(TAG, "bt_up GONE " + response);
                    }
                },
                error -> {
                    Log.d(TAG, "Error response " + error);
                }

        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                return params;
            }
        };
        queue.add(postRequest);
    }

    private boolean check_true() {
        // bool_show is reset to false before each request; the response callback sets it to true
        // only when the body is exactly "1".
        bool_show = false;
        RequestQueue queue = Volley.newRequestQueue(this);

        StringRequest postRequest = new StringRequest(Request.Method.GET, check_show_url + "?version= 1",
                response -> {
                    Log.d(TAG, "Success " + response);
                    if (response.equals("1")) {
                        bool_show = true;

                    }
                },
                error -> {
                    Log.d(TAG, "Error response " + error);
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                return params;
            }
        };
        queue.add(postRequest);
        return bool_show;
    }


    /**
     * Returns the text after the last "/". For example, file_update gives "spy.apk". String.split
     * drops trailing empty strings, so ".../spy.apk/" still gives "spy.apk", and text with no "/"
     * comes back whole.
     */
    private String getnamefromurl(String url) {
        String[] imgS = url.split("/");
        return imgS[imgS.length - 1];

    }

    /**
     * Enqueues the URL with the system DownloadManager into the public Downloads directory, under
     * the name from getnamefromurl. The download is allowed over Wi-Fi or mobile but not while
     * roaming, and a notification is shown when it finishes. On the download-complete broadcast,
     * the receiver below hides bt_up and reveals bt_instal.
     */
    private void DownloadManager(String url) {
        String fileName = getnamefromurl(url);
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + "spy");
        if (!folder.exists()) {
            folder.mkdir();
        }
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle(fileName);
        request.setDescription("Downloading");
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(false);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        long downloadId = downloadmanager.enqueue(request);

        Log.d(TAG, "DownloadId: " + downloadId);


        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Toast.makeText(MainActivity.this, R.string.downloaded, Toast.LENGTH_SHORT).show();
                bt_up.setVisibility(View.GONE);
                bt_instal.setVisibility(View.VISIBLE);

            }
        };

        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_suport, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only suport_game opens the support page. Returning true for every item marks each one as
        // handled, so super's handling never runs.
        if (item.getItemId() == R.id.suport_game) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/spy"));
                startActivity(browserIntent);

        }
        return true;
    }

    /**
     * Sets the JVM default locale, updates the given context's resource configuration, and stores
     * the code under SS_language so the next onCreate applies it again. Text already on screen
     * keeps the old language, which is why onItemSelected relaunches the activity afterwards.
     */
    public void setLocale(Context context, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();

        conf.setLocale(locale);
        res.updateConfiguration(conf, res.getDisplayMetrics());
        //save data to shared preference
        SSSP.getInstance(this).putString(SS_language, lang);
    }

    /**
     * Repeats setLocale's steps with "fa" fixed, then calls restartApplication so the screen is
     * rebuilt in that language.
     */
    public void setLocaleFa(Context context) {
        String lang = "fa";
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();

        conf.setLocale(locale);
        res.updateConfiguration(conf, res.getDisplayMetrics());
        //save data to shared preference
        SSSP.getInstance(this).putString(SS_language, lang);
        restartApplication();

    }

    /**
     * Same steps as setLocaleFa, with "en" as the language.
     */
    public void setLocaleEn(Context context) {
        String lang = "en";
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();

        conf.setLocale(locale);
        res.updateConfiguration(conf, res.getDisplayMetrics());
        //save data to shared preference
        SSSP.getInstance(this).putString(SS_language, lang);
        restartApplication();
    }

    /**
     * Starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP. For an activity with a standard launch
     * mode, the existing instance and anything above it are finished and a new one is created, so
     * onCreate runs again and applies the newly stored language.
     */
    void restartApplication() {
        Intent i = new Intent(this, com.quareto.spy.MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, hence the length check. A
        // denial schedules nothing, so no weekly alarm exists until a later onCreate finds the
        // permission granted.
        if (requestCode == REQUEST_CODE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "PermissionsNotifi: ");
                setNotificationWeeken();
            }
        }
    }


}
