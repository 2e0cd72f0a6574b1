package com.quareto.spy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.quareto.spy.Activity.ActivityFolderQus;
import com.quareto.spy.Activity.ActivityLearning;
import com.quareto.spy.Activity.ActivityPoolakeyGift;
import com.quareto.spy.Activity.ActivityPurchas2;
import com.quareto.spy.Activity.ActivityQuestion;
import com.quareto.spy.Activity.ActivitySingle;
import com.quareto.spy.Activity.GiftActivity;
import com.quareto.spy.Online.ActivityGetCateOnline;
import com.quareto.spy.Online.ActivityRegister;
import com.quareto.spy.library.SSSP;
import com.quareto.spy.offline.ActivityOffline;
import com.quareto.spy.offlineAdvance.ActivityNightgames;
import com.quareto.spy.offlineAdvance.ActivityOfflineAdvancedGame;
import com.quareto.spy.offlineAdvance.ActivityOfflineName;
import com.quareto.spy.offlineAdvance.ActivityofflineConfig;
import com.quareto.spy.offlineAdvance.ActivityofflineList;
import com.quareto.spy.offlineAdvance.ActivityofflineModelGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** Every screen of the game opens from the launcher the way a player gets there, and shows its views. */
@RunWith(RobolectricTestRunner.class)
public class ScreensWalkTest extends AppTestSupport {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        idle();
    }

    private static void shows(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(a.getLocalClassName() + " lacks a view", v);
        assertTrue(a.getLocalClassName() + ": " + a.getResources().getResourceEntryName(id), v.isShown());
    }

    /** The screen `from` started last must be `cls`; it is opened with that intent. */
    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " was not started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return next;
    }

    @Test
    public void everyScreenOpensFromTheLauncher() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shows(main, R.id.bt_start_offline);

        // offline modes, then the simple game: set-up and its first card
        press(main, R.id.bt_start_offline);
        ActivityofflineModelGame modes = open(main, ActivityofflineModelGame.class);
        shows(modes, R.id.bt_advanced_game);
        press(modes, R.id.bt_simple_game);
        ActivityOffline simple = open(modes, ActivityOffline.class);
        assertEquals("3", text(simple, R.id.number_member));
        press(simple, R.id.bt_start_game);
        assertEquals("1", text(simple, R.id.txt_name_game));
        assertTrue(shadowOf(simple).clickMenuItem(R.id.home_game));
        assertEquals(MainActivity.class.getName(), shadowOf(simple).getNextStartedActivity().getComponent().getClassName());

        // player list, set-up, a round
        press(modes, R.id.bt_advanced_game);
        ActivityofflineList list = open(modes, ActivityofflineList.class);
        for (String name : new String[]{"Ali", "Sara", "Reza"}) {
            ((EditText) list.findViewById(R.id.et_input_player)).setText(name);
            press(list, R.id.bt_add_player);
        }
        assertEquals("3", text(list, R.id.tx_num_list));
        press(list, R.id.bt_start_player);
        ActivityofflineConfig config = open(list, ActivityofflineConfig.class);
        shows(config, R.id.number_spy);
        press(config, R.id.bt_start_player);
        ActivityOfflineAdvancedGame round = open(config, ActivityOfflineAdvancedGame.class);
        shows(round, R.id.bt_start_game);
        assertEquals(3, ((RecyclerView) round.findViewById(R.id.recyclerview_game)).getAdapter().getItemCount());
        assertTrue(shadowOf(list).clickMenuItem(R.id.home_game));
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // gift, and a credit pack that the store does not report bought
        press(modes, R.id.bt_gift);
        GiftActivity gift = open(modes, GiftActivity.class);
        waitUntil("own gift code", () -> text(gift, R.id.bt_code).matches(".*\\d+"));
        press(modes, R.id.bt_gift_buy);
        ActivityPoolakeyGift packs = open(modes, ActivityPoolakeyGift.class);
        press(packs, R.id.rl_purchase_kt_30);
        assertEquals(0, SSSP.getInstance(packs).getInt(MainActivity.moneyKey, 0));

        // online entry, which asks to register first
        press(modes, R.id.bt_online_game);
        ActivityGetCateOnline online = open(modes, ActivityGetCateOnline.class);
        assertEquals(ActivityRegister.class.getName(), shadowOf(online).getNextStartedActivity().getComponent().getClassName());

        // night games, how to play, settings with a word list and the credit screen
        press(main, R.id.bt_start_online);
        shows(open(main, ActivityNightgames.class), R.id.bt_pirate_game);
        press(main, R.id.bt_learning);
        assertFalse(text(open(main, ActivityLearning.class), R.id.tx_learning).isEmpty());
        press(main, R.id.bt_setting);
        SettingsActivity settings = open(main, SettingsActivity.class);
        shows(settings, R.id.sw_place);
        press(settings, R.id.rl_food);
        ActivityList words = open(settings, ActivityList.class);
        assertEquals(21, ((RecyclerView) words.findViewById(R.id.recyclerview_list)).getAdapter().getItemCount());
        press(settings, R.id.bt_increase_credit);
        shows(open(settings, ActivityPoolakeyGift.class), R.id.rl_purchase_kt_100);

        // single player in Persian: rooms, a room's folders, a question, the diamond packs
        ((Spinner) main.findViewById(R.id.sp_language)).setSelection(1);
        idle();
        MainActivity fa = open(main, MainActivity.class);
        press(fa, R.id.bt_start_Single);
        ActivitySingle single = open(fa, ActivitySingle.class);
        shows(single, R.id.ll_public);
        press(single, R.id.ll_public);
        ActivityFolderQus folders = open(single, ActivityFolderQus.class);
        waitUntil("folders", () -> ((RecyclerView) folders.findViewById(R.id.recyclerview_folder)).getAdapter() != null);
        assertTrue(row(folders, R.id.recyclerview_folder, 0).performClick());
        ActivityQuestion question = open(folders, ActivityQuestion.class);
        waitUntil("a question", () -> !text(question, R.id.option_1).isEmpty());
        shows(question, R.id.tx_next);
        assertTrue(shadowOf(single).clickMenuItem(R.id.almas_menu));
        ActivityPurchas2 diamonds = open(single, ActivityPurchas2.class);
        press(diamonds, R.id.rv_30);
        assertEquals(5, SSSP.getInstance(diamonds).getInt(MainActivity.SS_rate_almas, 5));

        // the one-screen set-up: registered and startable, though nothing starts it
        shows(Robolectric.buildActivity(ActivityOfflineName.class).setup().get(), R.id.et_input_player);
    }
}
