/*
 * Runs the app on the host to look at its screens: main() runs launch() as a JUnit test and exits
 * with 0 only on success. launch() resolves the launcher activity from the package manager, builds
 * it through setup(), lets a second of main-looper time pass with settle(), and prints the visible
 * text tree. Each name in the click property is then clicked on the current activity. After each
 * click it prints any showing dialog, and when the click started an explicit intent, it opens the
 * named activity, which becomes the target of later clicks. print() lays the tree out at a fixed
 * 1080-pixel width before walk() prints it.
 */
package com.quareto.spy.dev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.quareto.standin.StandInServer;

/**
 * "Start the app" on the host: boots Robolectric (through JUnitCore, the only public way to get a
 * Robolectric sandbox), starts the stand-in servers, launches the manifest's launcher activity and prints what is visible.
 * Optional: -Dclick=<id name>[,<id name>...] clicks those views, one after another, and prints again;
 * a screen that a click starts is opened with its intent, and the next click is on it.
 * Not picked up by `mvn test` (the name doesn't match surefire's *Test patterns).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    public static void main(String[] args) {
        Result r = new JUnitCore().run(RunApp.class);
        // Failures go to standard error with their traces, and the exit code of 0 or 1 lets a
        // script tell success from failure.
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // StandInServer.start() runs before any activity is built.
        StandInServer.start();
        // Every media source reports a 1000 ms duration and no preparation delay, so sounds the
        // app prepares do not wait.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // as on a device, the public folders (Download) lie in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Context ctx = RuntimeEnvironment.getApplication();
        // The intent is limited to the app's own package, so only its manifest's launcher activity
        // can match.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        ResolveInfo ri = ctx.getPackageManager().resolveActivity(main, 0);
        if (ri == null) throw new IllegalStateException("no launcher activity in the manifest");
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> cls = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
        main.setClassName(ctx, ri.activityInfo.name);
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        settle();
        System.out.println("== launched " + ri.activityInfo.name);
        print(activity.getWindow().getDecorView(), "  ");

        // With no property, the split gives one blank name, which the loop skips.
        String clicks = System.getProperty("click", "");
        for (String idName : clicks.split(",")) {
            if (idName.isBlank()) continue;
            // An unknown name gives id 0; findViewById then returns null and the run stops, naming
            // the id.
            int id = activity.getResources().getIdentifier(idName.trim(), "id", ctx.getPackageName());
            View v = activity.findViewById(id);
            if (v == null) throw new IllegalArgumentException("no view with id " + idName);
            v.performClick();
            settle();
            System.out.println("== after click on " + idName);
            // The latest dialog may belong to an earlier click, so only one that is still showing
            // is printed.
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                System.out.println("  [dialog " + d.getClass().getSimpleName() + "]");
                print(d.getWindow().getDecorView(), "    ");
            }
            // getNextStartedActivity consumes the intent; an intent without a component, such as
            // an implicit one, leaves the current activity as the click target.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                String name = started.getComponent().getClassName();
                activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), started).setup().get();
                settle();
                System.out.println("== opened " + name);
            }
            print(activity.getWindow().getDecorView(), "  ");
        }
    }

    private static void settle() {
        // Advances the main looper's clock by one second and runs every task due in that time,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static void print(View root, String indent) {
        // The width is exactly 1080 and the height at most 1920, so wrap_content screens can come
        // out shorter; layout then uses the measured size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        walk(root, indent);
    }

    private static void walk(View v, String indent) {
        // A gone or invisible view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Only ids whose top byte is 0x7f, the app package's resource ids, get a #name; other
        // views print without one.
        String id = v.getId() != View.NO_ID && (v.getId() >>> 24) == 0x7f
                ? v.getResources().getResourceEntryName(v.getId()) : null;
        // EditText extends TextView, so it has to be tested first; a null hint prints as empty.
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            System.out.println(indent + "EditText" + (id != null ? "#" + id : "") + " text=\"" + e.getText()
                    + "\" hint=\"" + (e.getHint() == null ? "" : e.getHint()) + "\"");
        } else if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Empty TextViews are skipped, and Buttons and other TextView subclasses print under
            // their own class name.
            if (t != null && t.length() > 0)
                System.out.println(indent + v.getClass().getSimpleName() + (id != null ? "#" + id : "") + " \"" + t + "\"");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children print with the same indent, so the output is a flat list in tree order.
            for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i), indent);
        }
    }
}
