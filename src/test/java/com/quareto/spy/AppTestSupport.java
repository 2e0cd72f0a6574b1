package com.quareto.spy;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quareto.spy.Online.ActivityAddQuestion;
import com.quareto.spy.Online.ActivityRegister;
import com.quareto.spy.library.SSSP;
import com.quareto.standin.StandInServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/** What the screen tests share: the stand-in, playable sounds, waiting for answers, and the app's own screens to set a scene. */
public abstract class AppTestSupport {
    protected final Context context = RuntimeEnvironment.getApplication();
    /** Names unique in this JVM: the stand-in keeps its users between tests. */
    protected static String unique(String name) { return name + System.nanoTime() % 100000000; }

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // as on a device, the public folders (Download) lie in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /** Runs the main looper (where Volley delivers) until the condition holds, for at most 10 s. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Lets answers that change nothing visible arrive. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 400;
        waitUntil("", () -> System.currentTimeMillis() > end);
    }

    /** Runs the steps with every new HTTPS connection failing, as on a network that fails. */
    protected static void offline(Runnable steps) throws Exception {
        SSLSocketFactory online = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext trustsNothing = SSLContext.getInstance("TLS");
        trustsNothing.init(null, new TrustManager[0], null);
        HttpsURLConnection.setDefaultSSLSocketFactory(trustsNothing.getSocketFactory());
        try { steps.run(); } finally { HttpsURLConnection.setDefaultSSLSocketFactory(online); }
    }

    /** The live request threads of all Volley request queues (four to a queue). */
    protected static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    protected static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    protected static void type(Activity a, int id, String s) { ((EditText) a.findViewById(id)).setText(s); }

    protected static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    protected static boolean shown(Activity a, int id) { return a.findViewById(id).getVisibility() == View.VISIBLE; }

    protected int color(int res) { return context.getResources().getColor(res); }

    protected static int background(Activity a, int id) { return ((ColorDrawable) a.findViewById(id).getBackground()).getColor(); }

    protected static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static RecyclerView list(Activity a, int id) { return a.findViewById(id); }

    protected static int rows(Activity a, int id) {
        RecyclerView rv = list(a, id);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Lays the list out and returns the row view at the position. */
    protected static View row(Activity a, int id, int position) {
        RecyclerView rv = list(a, id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls the list to its last row and flings on, as the user does to page. */
    protected static void scrollToEnd(Activity a, int id) {
        RecyclerView rv = list(a, id);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 400);
        rv.smoothScrollBy(0, 200);
        rv.stopScroll();
    }

    /** Another install of the app: nothing stored. */
    protected void newInstall() {
        context.getSharedPreferences("spy_settings", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** Registers on a new install through the register screen and returns the user id the app stored. */
    protected String register(String name, String password) {
        newInstall();
        ActivityRegister a = open(ActivityRegister.class, new Intent(context, ActivityRegister.class));
        type(a, R.id.et_username, name);
        waitUntil("the name check", () -> ((TextView) a.findViewById(R.id.et_username)).getCurrentTextColor() == color(R.color.Teal_700));
        type(a, R.id.et_number, "09120000000");
        type(a, R.id.et_password, password);
        type(a, R.id.et_password_repeat, password);
        click(a, R.id.bt_register);
        waitUntil("registration", () -> SSSP.getInstance(context).getBoolean("register", false));
        next(a);
        return SSSP.getInstance(context).getString("user_id", "0");
    }

    /** Writes a question through the add-question screen, the option at correct (1..4) marked right. */
    protected void addQuestion(String cate, String question, String help, int correct) {
        Intent intent = new Intent(context, ActivityAddQuestion.class).putExtra("cate_id", cate);
        ActivityAddQuestion a = open(ActivityAddQuestion.class, intent);
        type(a, R.id.et_question, question);
        type(a, R.id.et_help, help);
        int[] options = {R.id.et_option1, R.id.et_option2, R.id.et_option3, R.id.et_option4};
        for (int i = 0; i < 4; i++) type(a, options[i], "o" + (i + 1));
        int[] radios = {R.id.radioButton1, R.id.radioButton2, R.id.radioButton3, R.id.radioButton4};
        ((RadioButton) a.findViewById(radios[correct - 1])).setChecked(true);
        click(a, R.id.bt_save);
        waitUntil("the question saved", a::isFinishing);
    }

    protected static void assertShown(Activity a, int id, boolean shown) {
        assertTrue(a.getResources().getResourceEntryName(id) + (shown ? " hidden" : " shown"), shown(a, id) == shown);
    }
}
