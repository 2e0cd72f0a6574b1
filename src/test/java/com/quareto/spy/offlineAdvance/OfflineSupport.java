package com.quareto.spy.offlineAdvance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quareto.spy.AppTestSupport;
import com.quareto.spy.R;
import com.quareto.spy.library.SSSP;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** What the offline tests share: the player list, the set-up and the round screens, driven as players do. */
public abstract class OfflineSupport extends AppTestSupport {
    /** The round screen of the last game(), to stop or turn it. */
    protected ActivityController<ActivityOfflineAdvancedGame> round;

    /** What the app's first run turns on: the place words. */
    protected void firstRun() { SSSP.getInstance(context).putBoolean("place", true); }

    /** Opens the player list and adds the players by name. */
    protected ActivityofflineList players(String... names) {
        ActivityofflineList list = open(ActivityofflineList.class, new Intent(context, ActivityofflineList.class));
        for (String name : names) {
            type(list, R.id.et_input_player, name);
            click(list, R.id.bt_add_player);
        }
        return list;
    }

    /** Start on the list, then on the set-up screen: this many spies and the other counts as they are. */
    protected ActivityOfflineAdvancedGame game(ActivityofflineList list, int spies) {
        click(list, R.id.bt_start_player);
        ActivityofflineConfig config = open(ActivityofflineConfig.class, next(list));
        for (int i = 1; i < spies; i++) click(config, R.id.plus_spy);
        return start(config);
    }

    protected ActivityOfflineAdvancedGame start(Activity setUp) {
        click(setUp, R.id.bt_start_player);
        round = Robolectric.buildActivity(ActivityOfflineAdvancedGame.class, next(setUp)).setup();
        return round.get();
    }

    protected static void tap(Activity game, int card) { row(game, R.id.recyclerview_game, card).performClick(); }

    protected static String card(Activity game, int card) {
        return ((TextView) row(game, R.id.recyclerview_game, card).findViewById(R.id.txt_name_game)).getText() + " / "
                + ((TextView) row(game, R.id.recyclerview_game, card).findViewById(R.id.txt_help_game)).getText();
    }

    /** The phone goes round: each player taps their card to see it and again to hide it. Returns what each saw. */
    protected static String[] pass(Activity game) {
        String[] seen = new String[rows(game, R.id.recyclerview_game)];
        for (int i = 0; i < seen.length; i++) {
            tap(game, i);
            seen[i] = card(game, i);
            tap(game, i);
        }
        return seen;
    }

    /** The cards whose first tap showed this role (e.g. "Spy"). */
    protected static int[] cards(String[] seen, String role) {
        return java.util.stream.IntStream.range(0, seen.length).filter(i -> seen[i].startsWith(role + " / ")).toArray();
    }

    /** The result list: each name with "rank role". */
    protected static Map<String, String> results(Activity game) {
        Map<String, String> shown = new HashMap<>();
        for (int i = 0; i < rows(game, R.id.recyclerview_show); i++) {
            android.view.View r = row(game, R.id.recyclerview_show, i);
            shown.put(((TextView) r.findViewById(R.id.tx_name_show)).getText().toString(),
                    ((TextView) r.findViewById(R.id.tx_rank_show)).getText() + " " + ((TextView) r.findViewById(R.id.tx_status_show)).getText());
        }
        return shown;
    }

    protected static void elapse(Duration time) { shadowOf(Looper.getMainLooper()).idleFor(time); }
}
