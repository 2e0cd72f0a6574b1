/*
 * Robolectric walk through the launcher's buttons. Each press clicks a view, runs the main looper,
 * checks the class of the next started intent and opens that screen, so later presses can start
 * from it. The walk covers the offline modes screen's buttons, the online entry's redirect to
 * registration, settings, the install button on two screens, the night games and learning screens,
 * and the single-player rooms after the language spinner is changed.
 */
package com.quareto.spy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Spinner;

import com.quareto.spy.Activity.ActivityLearning;
import com.quareto.spy.Activity.ActivityPoolakeyGift;
import com.quareto.spy.Activity.ActivitySingle;
import com.quareto.spy.Activity.GiftActivity;
import com.quareto.spy.Online.ActivityGetCateOnline;
import com.quareto.spy.Online.ActivityRegister;
import com.quareto.spy.offline.ActivityOffline;
import com.quareto.spy.offlineAdvance.ActivityNightgames;
import com.quareto.spy.offlineAdvance.ActivityofflineList;
import com.quareto.spy.offlineAdvance.ActivityofflineModelGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;


/** The launcher's buttons open their screens, how to play and the night games among them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensWalkTest extends AppTestSupport {

    /** Clicks the view; the screen it starts must be `cls`, which is opened with that intent. */
    private static <T extends Activity> T press(Activity from, int id, Class<T> cls) {
        // performClick returns true only if a click listener ran, so a button with no listener
        // fails here.
        assertTrue(from.findViewById(id).performClick());
        // Idling the main looper runs any posted work, so a screen started from a posted task is
        // also caught.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = next(from);
        assertNotNull(cls.getSimpleName() + " was not started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T screen = open(cls, intent);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void everyScreenOpensFromTheLauncher() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ActivityofflineModelGame modes = press(main, R.id.bt_start_offline, ActivityofflineModelGame.class);
        press(modes, R.id.bt_simple_game, ActivityOffline.class);
        press(modes, R.id.bt_advanced_game, ActivityofflineList.class);
        press(modes, R.id.bt_gift, GiftActivity.class);
        press(modes, R.id.bt_gift_buy, ActivityPoolakeyGift.class);
        // the online entry asks to register first
        ActivityGetCateOnline online = press(modes, R.id.bt_online_game, ActivityGetCateOnline.class);
        assertEquals(ActivityRegister.class.getName(), next(online).getComponent().getClassName());
        press(main, R.id.bt_setting, SettingsActivity.class);

        // install hands the downloaded update to the installer as a content URI it can read
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "spy.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1, 2});
        // The modes screen and the launcher both carry an install button with the same id, and
        // both are checked the same way.
        for (Activity screen : new Activity[]{modes, main}) {
            assertTrue(screen.findViewById(R.id.bt_instal).performClick());
            Intent install = next(screen);
            assertEquals("content", install.getData().getScheme());
            // Reading the URI back through the content resolver and getting both bytes shows that
            // it points at that file and can be opened.
            assertEquals(2, context.getContentResolver().openInputStream(install.getData()).readAllBytes().length);
        }

        assertTrue(press(main, R.id.bt_start_online, ActivityNightgames.class).findViewById(R.id.bt_pirate_game).isShown());
        assertFalse(text(press(main, R.id.bt_learning, ActivityLearning.class), R.id.tx_learning).isEmpty());

        // single player, in Persian
        ((Spinner) main.findViewById(R.id.sp_language)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Changing the language restarts the launcher, and the new MainActivity is opened from the
        // next started intent.
        MainActivity fa = open(MainActivity.class, next(main));
        assertTrue(press(fa, R.id.bt_start_Single, ActivitySingle.class).findViewById(R.id.ll_public).isShown());
    }
}
