/*
 * Plays the offline games end to end through their screens, tapping them as players do, with the
 * helpers of OfflineSupport. players() fills the player list, and game() and start() carry its
 * intent through set-up into an ActivityOfflineAdvancedGame kept in round. pass() taps each card
 * twice and records what it showed as "name / help". Card indices follow the order in which the
 * names were added, and the tests rely on this to look up a role's player in the result map. Time
 * moves through elapse() on the main looper, and each started screen is read back with next()
 * before it is built.
 */
package com.quareto.spy.offlineAdvance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.quareto.spy.ActivityList;
import com.quareto.spy.DB.DBManager;
import com.quareto.spy.R;
import com.quareto.spy.SettingsActivity;
import com.quareto.spy.library.SSSP;
import com.quareto.spy.offline.ActivityOffline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The offline jobs from their start to their result. */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest extends OfflineSupport {

    /**
     * Returns the check box of a recycler row, used for both player rows and word rows; its text
     * is the row's name.
     */
    private static CheckBox tick(android.app.Activity a, int recycler, int row) {
        return row(a, recycler, row).findViewById(R.id.ch_name_recy);
    }

    @Test
    public void simpleGameDealsOneWordToFivePlayersAndShowsItWhenTheTimeIsUp() {
        // Opening the simple game stores Simple_game as the game model.
        ActivityOffline simple = open(ActivityOffline.class, new Intent(context, ActivityOffline.class));
        assertEquals("Simple_game", SSSP.getInstance(context).getString("model_game", ""));
        // Two plus clicks take the player count from 3 to 5.
        click(simple, R.id.plus_member);
        click(simple, R.id.plus_member);
        assertEquals("5", text(simple, R.id.number_member));
        click(simple, R.id.bt_start_game);

        Set<String> words = new HashSet<>();
        int spies = 0;
        // Each turn first shows the player's number; the first tap on the room shows the role, and
        // the second hides it and passes on.
        for (int player = 1; player <= 5; player++) {
            assertEquals(String.valueOf(player), text(simple, R.id.txt_name_game));
            click(simple, R.id.ll_room_game);
            // A spy sees "Spy" with a hint text, while every other player sees the word itself.
            if (text(simple, R.id.txt_name_game).equals("Spy")) {
                spies++;
                assertTrue(text(simple, R.id.txt_help_game).startsWith("Hint: "));
            } else {
                words.add(text(simple, R.id.txt_name_game));
            }
            click(simple, R.id.ll_room_game);
        }
        // There is exactly one spy among five, and the four others all saw the same word.
        assertEquals(1, spies);
        assertEquals(1, words.size());
        assertShown(simple, R.id.ll_timer, true);
        // After three minutes the timer field shows the dealt word.
        elapse(Duration.ofMinutes(3));
        assertEquals("Word: " + words.iterator().next(), text(simple, R.id.timer_game));
        click(simple, R.id.bt_end_game);
        // Ending the game returns the deal to player 1.
        assertEquals("1", text(simple, R.id.txt_name_game));
        // in English every category deals English words
        for (int deal = 0; deal < 20; deal++) {
            // Ten taps show and hide each of the five cards twice; the word shown after ending
            // must be printable ASCII, from space to tilde, so no category may deal words in
            // another script.
            for (int tap = 0; tap < 10; tap++) click(simple, R.id.ll_room_game);
            click(simple, R.id.bt_end_game);
            assertTrue(text(simple, R.id.timer_game), text(simple, R.id.timer_game).matches("Word: [ -~]+"));
            click(simple, R.id.bt_end_game);
        }
    }

    @Test
    public void playerListCountsTheTickedPlayersAndStartsWithThreeOrMore() {
        // All four added players start ticked, so the count is 4, and unticking the fourth leaves
        // 3.
        ActivityofflineList list = players("Ali", "Sara", "Reza", "Mina");
        assertEquals("4", text(list, R.id.tx_num_list));
        tick(list, R.id.recyclerview_player, 3).performClick();
        assertEquals("3", text(list, R.id.tx_num_list));
        click(list, R.id.bt_start_player);
        // Start passes the ticked count as member_p, not the list size.
        assertEquals(3, next(list).getIntExtra("member_p", 0));

        // Deleting the third player moves the unticked fourth one up into row 2 and leaves two
        // ticked players.
        row(list, R.id.recyclerview_player, 2).findViewById(R.id.img_delete_recy).performClick();
        assertEquals("2", text(list, R.id.tx_num_list));
        assertFalse(tick(list, R.id.recyclerview_player, 2).isChecked());
        click(list, R.id.bt_start_player);
        // With only two ticked, start opens nothing and toasts the minimum.
        assertNull(next(list));
        assertEquals("At least 3 players are needed", ShadowToast.getTextOfLatestToast());

        // A fresh list screen shows that both the deletion and the untick were kept.
        ActivityofflineList again = open(ActivityofflineList.class, new Intent(context, ActivityofflineList.class));
        assertEquals(3, rows(again, R.id.recyclerview_player));
        assertEquals("Mina", tick(again, R.id.recyclerview_player, 2).getText().toString());
        assertFalse(tick(again, R.id.recyclerview_player, 2).isChecked());
    }

    @Test
    public void setUpSendsItsCountsToTheGameEvenAfterTheScreenTurns() {
        ActivityofflineList list = players("Ali", "Sara", "Reza", "Mina");
        click(list, R.id.bt_start_player);
        // The screen is built through a controller so it can be recreated later.
        ActivityController<ActivityofflineConfig> turning = Robolectric.buildActivity(ActivityofflineConfig.class, next(list)).setup();
        ActivityofflineConfig config = turning.get();
        // The spy count cannot go below its default of 1.
        click(config, R.id.nev_spy);
        assertEquals("Not allowed", ShadowToast.getTextOfLatestToast());
        // From 1, three plus clicks stop at 3 with four players, and one minus then makes it 2.
        for (int i = 0; i < 3; i++) click(config, R.id.plus_spy);
        assertEquals("3", text(config, R.id.number_spy));
        click(config, R.id.nev_spy);
        // Time goes from 3 to 4 minutes. Rounds drop from the default 5 and stop at 3, so the
        // third minus changes nothing; theLastRoundEndsTheGame reaches 3 with two.
        click(config, R.id.plus_time);
        click(config, R.id.nev_round);
        click(config, R.id.nev_round);
        click(config, R.id.nev_round);
        assertEquals("2 spies, 4 minutes, 3 rounds", text(config, R.id.number_spy) + " spies, "
                + text(config, R.id.number_time) + " minutes, " + text(config, R.id.number_round) + " rounds");

        // the joker needs credit: without it the box stays unticked and the dialog offers settings
        click(config, R.id.ch_joker);
        // This install has no credit, so the tick is refused.
        assertFalse(((CheckBox) config.findViewById(R.id.ch_joker)).isChecked());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button opens SettingsActivity, and elapse(Duration.ZERO) runs the work
        // already queued on the main looper.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        elapse(Duration.ZERO);
        assertEquals(SettingsActivity.class.getName(), next(config).getComponent().getClassName());

        // Recreating plays a screen turn, after which the start intent must still carry 4 members,
        // 2 spies, 4 minutes and 3 rounds.
        turning.recreate();
        config = turning.get();
        click(config, R.id.bt_start_player);
        Intent start = next(config);
        assertEquals(ActivityOfflineAdvancedGame.class.getName(), start.getComponent().getClassName());
        assertEquals("4 2 4 3", start.getStringExtra("member_number") + " " + start.getStringExtra("spy_number") + " "
                + start.getStringExtra("spy_timer") + " " + start.getStringExtra("spy_round"));
    }

    @Test
    public void roundRevealsTheRolesAndEndsWhenTheSpyIsFound() {
        firstRun();
        ActivityOfflineAdvancedGame game = game(players("Ali", "Sara", "Reza"), 1);
        List<MediaPlayer> sounds = new ArrayList<>();
        // Each MediaPlayer the round creates is collected, so their states can be checked once the
        // round is over.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        String[] seen = pass(game);
        int spy = cards(seen, "Spy")[0];
        // The spy's help text is longer than the prefix, so a hint was dealt.
        assertTrue(seen[spy].length() > "Spy / Hint: ".length());
        // With one spy among three, the card after the spy's belongs to a citizen and carries the
        // word.
        String word = seen[(spy + 1) % 3].split(" / ")[0];
        for (int i = 0; i < 3; i++) {
            if (i != spy) assertEquals(word + " / Tap again", seen[i]);
            // After the pass, every card shows Finish as its help text.
            assertTrue(card(game, i).endsWith(" / Finish"));
        }

        // Before bt_start_game, a tap on the spy does not end the round.
        tap(game, spy);
        assertShown(game, R.id.ll_show, false);
        click(game, R.id.bt_start_game);
        assertEquals("Find the spy!", text(game, R.id.message));
        elapse(Duration.ofSeconds(10));
        // Ten seconds off the default three minutes leaves 2:50.
        assertEquals("2:50", text(game, R.id.timer_game));
        tap(game, spy);

        assertShown(game, R.id.ll_show, true);
        assertEquals("The citizens win", text(game, R.id.txt_status_game));
        assertEquals("Word: " + word, text(game, R.id.txt_word));
        assertEquals("Round 1 / 5", text(game, R.id.txt_rand_game));
        Map<String, String> results = results(game);
        // The found spy ranks 0, and the two citizens rank 2 each.
        assertEquals("0 Spy", results.get(new String[]{"Ali", "Sara", "Reza"}[spy]));
        assertEquals(2, results.values().stream().filter("2 Citizen"::equals).count());

        click(game, R.id.bt_continue);
        elapse(Duration.ofSeconds(2));
        // Two seconds after continuing, every sound the round played has reached END.
        for (MediaPlayer sound : sounds) assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
        assertShown(game, R.id.bt_start_game, true);
        assertEquals(3, rows(game, R.id.recyclerview_game));
        // Ending the whole game finishes the screen and resets every stored rank to 0.
        click(game, R.id.bt_end_all);
        assertTrue(game.isFinishing());
        DBManager db = new DBManager(context).open();
        try (Cursor c = db.getAllRecords("player")) {
            while (c.moveToNext()) assertEquals(0, c.getInt(c.getColumnIndexOrThrow("rank")));
        }
        db.close();

        // any player, the first one too, may be drawn a spy: two spies among three, game after game
        ActivityofflineList list = open(ActivityofflineList.class, new Intent(context, ActivityofflineList.class));
        click(list, R.id.bt_start_player);
        ActivityofflineConfig config = open(ActivityofflineConfig.class, next(list));
        click(config, R.id.plus_spy);
        boolean first = false;
        // Two of the three cards are spies each game, so a draw that never picked the first card
        // would fail here; an even draw would miss it 15 times in a row with chance (1/3)^15,
        // about 7 in 100 million.
        for (int g = 0; g < 15 && !first; g++) first = pass(start(config))[0].startsWith("Spy / ");
        assertTrue(first);
    }

    @Test
    public void oneScreenSetUpStartsAGameThatPlaysItsRounds() {
        firstRun();
        // The set-up screen is built through a controller so it can be recreated with its counts.
        ActivityController<ActivityOfflineName> turning = Robolectric.buildActivity(ActivityOfflineName.class, new Intent(context, ActivityOfflineName.class)).setup();
        ActivityOfflineName setUp = turning.get();
        click(setUp, R.id.random_spy);
        for (String name : new String[]{"Ali", "Sara", "Reza", "Mina"}) {
            type(setUp, R.id.et_input_player, name);
            click(setUp, R.id.bt_add_player);
        }
        // After random_spy and four players, these three views are hidden.
        for (int id : new int[]{R.id.start_game_offline, R.id.name_game, R.id.random_time}) assertShown(setUp, id, false);
        // three spies among four, kept when the screen turns, then one player unticked: the game deals as many
        // spies as the ticked players allow
        click(setUp, R.id.plus_spy);
        click(setUp, R.id.plus_spy);
        setUp = turning.recreate().get();
        // Unticking the fourth player leaves three, and the dealt spies fall from 3 to 2.
        tick(setUp, R.id.recyclerview_player, 3).performClick();
        ActivityOfflineAdvancedGame game = start(setUp);
        assertEquals(2, cards(pass(game), "Spy").length);
        click(game, R.id.bt_start_game);
        // Ending right after the start, with no spy found, gives the citizens the round.
        click(game, R.id.bt_end_game);
        assertEquals("The citizens win", text(game, R.id.txt_status_game));
        assertEquals("Round 1 / 5", text(game, R.id.txt_rand_game));
    }

    @Test
    public void editedWordListIsWhatTheGameDraws() {
        // Food words are switched on, and their list is opened from Settings.
        SettingsActivity settings = open(SettingsActivity.class, new Intent(context, SettingsActivity.class));
        click(settings, R.id.sw_food);
        click(settings, R.id.rl_food);
        ActivityController<ActivityList> words = Robolectric.buildActivity(ActivityList.class, next(settings)).setup();
        int seeded = rows(words.get(), R.id.recyclerview_list);
        // Every seeded word is unticked, so only the new word can be drawn.
        for (int i = 0; i < seeded; i++) tick(words.get(), R.id.recyclerview_list, i).performClick();
        type(words.get(), R.id.ed_input_word, "Kebab");
        // An empty hint is allowed, and the spy's card then reads "Spy / Hint: " with nothing
        // after it.
        type(words.get(), R.id.ed_input_help, "");
        click(words.get(), R.id.bt_add_word);
        assertEquals("", text(words.get(), R.id.ed_input_word));

        // After a recreate, the list shows the new word last and ticked, with the seeded words
        // unticked.
        words.recreate();
        assertEquals(seeded + 1, rows(words.get(), R.id.recyclerview_list));
        assertEquals("Kebab", tick(words.get(), R.id.recyclerview_list, seeded).getText().toString());
        assertTrue(tick(words.get(), R.id.recyclerview_list, seeded).isChecked());
        assertFalse(tick(words.get(), R.id.recyclerview_list, 0).isChecked());

        // With only Kebab ticked, each card is either Kebab or the spy card with no hint.
        String[] seen = pass(game(players("Ali", "Sara", "Reza"), 1));
        for (String card : seen) assertTrue(card, card.equals("Kebab / Tap again") || card.equals("Spy / Hint: "));
    }
}
