/*
 * Checks the round's win rules and the word draw through the same taps players use, mostly with
 * the five names in FIVE and two spies. Results come from the round's result list as "rank role"
 * per name, and count() tallies how many names show a given entry. In the cases shown, a win ranks
 * citizens at 2, or spies and the joker at 4, and the losers at 0. Role lookups rely on a card's
 * index matching the name's position in the list given to players().
 */
package com.quareto.spy.offlineAdvance;

import static org.junit.Assert.*;

import com.quareto.spy.R;
import com.quareto.spy.library.SSSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The rules of a round (spies found, wrong guesses, the joker, the time) and the draw when a category's words run out. */
@RunWith(RobolectricTestRunner.class)
public class RoundRulesTest extends OfflineSupport {
    private static final String[] FIVE = {"Ali", "Sara", "Reza", "Mina", "Nima"};

    private static long count(Map<String, String> results, String shown) {
        return results.values().stream().filter(shown::equals).count();
    }

    @Test
    public void citizensWinOnlyWhenEverySpyIsFound() {
        firstRun();
        ActivityOfflineAdvancedGame game = game(players(FIVE), 2);
        String[] seen = pass(game);
        int[] spies = cards(seen, "Spy");
        assertEquals(2, spies.length);
        click(game, R.id.bt_start_game);
        // A found spy's card turns to "Spy / Finish", but finding one of two spies does not end
        // the round.
        tap(game, spies[0]);
        assertEquals("Spy / Finish", card(game, spies[0]));
        // Tapping the same spy again does not count as the second find.
        tap(game, spies[0]);
        assertShown(game, R.id.ll_show, false);
        tap(game, spies[1]);
        assertEquals("The citizens win", text(game, R.id.txt_status_game));
        Map<String, String> results = results(game);
        // Citizens win, with all 3 citizens at rank 2 and both spies at 0.
        assertEquals(3, count(results, "2 Citizen"));
        assertEquals(2, count(results, "0 Spy"));
    }

    @Test
    public void asManyWrongGuessesAsSpiesGiveTheRoundToTheSpies() {
        firstRun();
        ActivityOfflineAdvancedGame game = game(players(FIVE), 2);
        String[] seen = pass(game);
        // Citizens are the cards whose help said "Tap again"; with two spies among five, there are
        // three of them.
        int[] citizens = java.util.stream.IntStream.range(0, 5).filter(i -> seen[i].endsWith(" / Tap again")).toArray();
        click(game, R.id.bt_start_game);
        // One wrong guess reveals a citizen, and the round goes on.
        tap(game, citizens[0]);
        assertEquals("Citizen / Finish", card(game, citizens[0]));
        assertShown(game, R.id.ll_show, false);
        // The second wrong guess equals the number of spies, so the spies win, each at rank 4.
        tap(game, citizens[1]);
        assertEquals("The spies win", text(game, R.id.txt_status_game));
        Map<String, String> results = results(game);
        assertEquals(2, count(results, "4 Spy"));
        assertEquals(3, count(results, "0 Citizen"));
    }

    @Test
    public void guessesAndTheStartCountOnlyInTheirOwnRound() {
        firstRun();
        ActivityOfflineAdvancedGame game = game(players(FIVE), 2);
        click(game, R.id.bt_start_game);
        // Round 1 ends through bt_end_game after one spy was found, which is still a citizens'
        // win.
        tap(game, cards(pass(game), "Spy")[0]);
        click(game, R.id.bt_end_game);
        assertEquals("The citizens win", text(game, R.id.txt_status_game));
        click(game, R.id.bt_continue);

        int[] spies = cards(pass(game), "Spy");
        // A tap before round 2 starts turns the card to Finish without showing its role.
        tap(game, spies[0]);
        assertTrue(card(game, spies[0]).endsWith(" / Finish"));
        assertFalse(card(game, spies[0]).startsWith("Spy"));
        click(game, R.id.bt_start_game);
        // After the start, finding one spy leaves the round open, and the counter reads round 2 of
        // the default 5.
        tap(game, spies[0]);
        assertShown(game, R.id.ll_show, false);
        tap(game, spies[1]);
        assertEquals("Round 2 / 5", text(game, R.id.txt_rand_game));
    }

    @Test
    public void pickingTheJokerGivesTheRoundToTheSpiesAndTheJoker() {
        firstRun();
        // 1000 credit under the "moneyKey" key lets the joker box be ticked.
        SSSP.getInstance(context).putInt("moneyKey", 1000);
        ActivityofflineList list = players(FIVE);
        click(list, R.id.bt_start_player);
        ActivityofflineConfig config = open(ActivityofflineConfig.class, next(list));
        click(config, R.id.ch_joker);
        ActivityOfflineAdvancedGame game = start(config);
        String[] seen = pass(game);
        // With the joker, the five cards hold one spy, one joker, one sheriff and two citizens.
        int spy = cards(seen, "Spy")[0], joker = cards(seen, "Joker")[0], sheriff = cards(seen, "Sheriff")[0];
        String hint = seen[spy].substring("Spy / Hint: ".length());
        // The sheriff's card carries the spy's hint, and the joker's help ends with the same hint.
        assertEquals("Sheriff / Spy's hint: " + hint, seen[sheriff]);
        assertTrue(seen[joker], seen[joker].endsWith(": " + hint));
        assertEquals(2, java.util.stream.IntStream.range(0, 5).filter(i -> seen[i].endsWith(" / Tap again")).count());

        click(game, R.id.bt_start_game);
        // Picking the joker ends the round for the spies: spy and joker rank 4, sheriff 0.
        tap(game, joker);
        assertEquals("The spies win", text(game, R.id.txt_status_game));
        Map<String, String> results = results(game);
        assertEquals("4 Spy", results.get(FIVE[spy]));
        assertEquals("4 Joker", results.get(FIVE[joker]));
        assertEquals("0 Sheriff", results.get(FIVE[sheriff]));
    }

    @Test
    public void whenTheTimeIsUpTheSpiesWinEvenIfTheScreenWasStopped() {
        firstRun();
        ActivityOfflineAdvancedGame game = game(players("Ali", "Sara", "Reza"), 1);
        int spy = cards(pass(game), "Spy")[0];
        click(game, R.id.bt_start_game);
        // One minute passes, then the screen is stopped for two more, making up the default three
        // minutes.
        elapse(Duration.ofMinutes(1));
        round.pause().stop();
        elapse(Duration.ofMinutes(2));
        // On resume, the expired time toasts Finish and gives the spies the round.
        round.start().resume();
        assertEquals("Finish", ShadowToast.getTextOfLatestToast());
        assertEquals("The spies win", text(game, R.id.txt_status_game));
        assertEquals("4 Spy", results(game).get(new String[]{"Ali", "Sara", "Reza"}[spy]));
    }

    @Test
    public void theLastRoundEndsTheGame() {
        firstRun();
        ActivityofflineList list = players("Ali", "Sara", "Reza");
        click(list, R.id.bt_start_player);
        ActivityofflineConfig config = open(ActivityofflineConfig.class, next(list));
        // Two minus clicks take rounds from 5 to 3.
        click(config, R.id.nev_round);
        click(config, R.id.nev_round);
        start(config);
        // turning the screen keeps the set-up's counts
        ActivityOfflineAdvancedGame game = round.recreate().get();
        // Each round is ended at once; the winner text stays hidden until the last round, where
        // continue is no longer shown.
        for (int r = 1; r <= 3; r++) {
            assertShown(game, R.id.txt_win_player, false);
            click(game, R.id.bt_start_game);
            click(game, R.id.bt_end_game);
            if (r < 3) click(game, R.id.bt_continue);
        }
        assertEquals("Round 3 / 3", text(game, R.id.txt_rand_game));
        assertShown(game, R.id.txt_win_player, true);
        assertShown(game, R.id.bt_continue, false);
    }

    /** A device in another language (MainActivity keeps its code) plays the English words, and only "every" is on. */
    @Test
    public void wordsAreDrawnOnceUntilTheyRunOutAndRestartDealsThemAgain() {
        SSSP.getInstance(context).putString("language", "de");
        SSSP.getInstance(context).putBoolean("ss_every", true);
        ActivityofflineList list = players("Ali", "Sara", "Reza");
        click(list, R.id.bt_start_player);
        ActivityofflineConfig config = open(ActivityofflineConfig.class, next(list));
        // Twenty plus clicks take rounds from 5 to 25, more than the category has words.
        for (int i = 0; i < 20; i++) click(config, R.id.plus_round);
        ActivityOfflineAdvancedGame game = start(config);

        Set<String> words = new HashSet<>();
        // Rounds run while bt_start_game shows, and each ended round must draw a word not seen
        // before.
        while (shown(game, R.id.bt_start_game)) {
            click(game, R.id.bt_start_game);
            click(game, R.id.bt_end_game);
            assertTrue("drawn again: " + text(game, R.id.txt_word), words.add(text(game, R.id.txt_word)));
            click(game, R.id.bt_continue);
        }
        // Exactly 20 distinct words come out before the draw runs out, and Restart is then
        // offered.
        assertEquals(20, words.size());
        assertEquals("No words left", text(game, R.id.timer_game));
        assertEquals("Restart", text(game, R.id.bt_end_game));

        // Restart deals from the same words again, and the round counter keeps going, now at 21 of
        // 25.
        click(game, R.id.bt_end_game);
        assertShown(game, R.id.bt_start_game, true);
        String[] seen = pass(game);
        // The card after the single spy's belongs to a citizen, so it holds the word.
        String word = seen[(cards(seen, "Spy")[0] + 1) % 3].split(" / ")[0];
        click(game, R.id.bt_start_game);
        click(game, R.id.bt_end_game);
        assertEquals("Word: " + word, text(game, R.id.txt_word));
        assertTrue(words.contains("Word: " + word));
        assertEquals("Round 21 / 25", text(game, R.id.txt_rand_game));
    }
}
