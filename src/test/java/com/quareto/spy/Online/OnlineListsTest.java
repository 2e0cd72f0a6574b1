/*
 * Robolectric tests drive the online player list, the control panel's question list and the two
 * answer screens, using the inherited helpers to register users and add questions under a category
 * name unique to the run. Each test opens a screen with intent extras, polls with waitUntil until
 * the views match, then checks row counts, visibility and texts. The player list starts empty and
 * then pages by ten, and an empty last page keeps the rows. The question list pages by ten and
 * asks again for a page that failed. An empty category gives the no-question message on both
 * answer screens.
 */
package com.quareto.spy.Online;

import com.quareto.spy.AppTestSupport;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.quareto.spy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

/** Paging by ten and the empty states of the online lists and question screens. */
@RunWith(RobolectricTestRunner.class)
public class OnlineListsTest extends AppTestSupport {

    @Test
    public void playersEmptyUntilSomeoneWritesThenPagedByTen() {
        // A category new to this run has no questions yet, so the empty view is what the player
        // screen must show before any writer adds one.
        String cate = unique("c");
        register(unique("first"), "pw");
        ActivityShowPlayer a = open(ActivityShowPlayer.class,
                new Intent(context, ActivityShowPlayer.class).putExtra("id", cate).putExtra("name_fa", "مکان‌ها").putExtra("name_en", "Places"));
        waitUntil("the empty view", () -> shown(a, R.id.ll_empty_player));
        assertShown(a, R.id.ll_player, false);
        String firstWriter = null;
        // Eleven writers with one question each fill more than one page: the list is expected to
        // hold 10 rows and then 11.
        for (int i = 0; i < 11; i++) {
            String writer = register(unique("writer"), "pw");
            if (i == 0) firstWriter = writer;
            addQuestion(cate, "q", "h", 2);
        }
        // a wrong answer puts the first writer ahead in the cup list
        ActivityQuestionPlayer q = open(ActivityQuestionPlayer.class,
                new Intent(context, ActivityQuestionPlayer.class).putExtra("user_id", firstWriter).putExtra("cate_id", cate));
        waitUntil("the question", () -> text(q, R.id.tx_question_player).equals("q"));
        click(q, R.id.option_1_player);
        // Waiting for the new rate makes sure the answer was recorded before the lists are
        // reloaded.
        waitUntil("my new rate", () -> text(q, R.id.tx_rate_player).equals("-2"));
        // Switching to the new tab reloads the list from its first page.
        click(a, R.id.tx_new);
        waitUntil("the first page", () -> rows(a, R.id.recyclerview_online_player) == 10);
        assertShown(a, R.id.ll_empty_player, false);
        // Scrolling to the end asks for the next page, adding the eleventh row.
        scrollToEnd(a, R.id.recyclerview_online_player);
        waitUntil("the second page", () -> rows(a, R.id.recyclerview_online_player) == 11);
        // This scroll asks for a page with nothing in it; settle lets that request finish before
        // the count is checked.
        scrollToEnd(a, R.id.recyclerview_online_player);
        settle();
        assertEquals("an empty last page keeps the rows", 11, rows(a, R.id.recyclerview_online_player));
        assertShown(a, R.id.ll_empty_player, false);
        // A page appended twice would repeat names, which would make the set smaller than 11.
        Set<CharSequence> names = new HashSet<>();
        for (int i = 0; i < 11; i++) names.add(((TextView) row(a, R.id.recyclerview_online_player, i).findViewById(R.id.tx_username)).getText());
        assertEquals("the new list's pages, no row twice", 11, names.size());
        // refresh on the new tab reloads the new list, not the cup list
        CharSequence newest = ((TextView) row(a, R.id.recyclerview_online_player, 0).findViewById(R.id.tx_username)).getText();
        click(a, R.id.tx_refresh);
        // The refresh drops the two loaded pages back to one page of 10.
        waitUntil("the new list again", () -> rows(a, R.id.recyclerview_online_player) == 10);
        assertEquals(newest, ((TextView) row(a, R.id.recyclerview_online_player, 0).findViewById(R.id.tx_username)).getText());
        click(a, R.id.tx_cup);
        // The cup tab also starts from one page of 10, not the 11 rows the new tab had loaded.
        waitUntil("the cup list from its first page", () -> rows(a, R.id.recyclerview_online_player) == 10);
    }

    @Test
    public void myQuestionsPagedByTen() throws Exception {
        String cate = unique("c");
        register(unique("author"), "pw");
        // Twelve questions make a full page of 10 and a second page of 2.
        for (int i = 0; i < 12; i++) addQuestion(cate, "q" + i, "h", 1);
        // The thread count is taken before the screen opens; the last assertion allows at most 4
        // more, so repeated loads must not each add their own threads.
        long threads = volleyThreads();
        // The screen is built with a controller so it can later be paused and resumed to force a
        // reload.
        ActivityController<ActivityCPanel> panel = Robolectric.buildActivity(ActivityCPanel.class,
                new Intent(context, ActivityCPanel.class).putExtra("cate_id", cate).putExtra("name_fa", "x")).setup();
        ActivityCPanel a = panel.get();
        waitUntil("the first page", () -> rows(a, R.id.recyclerview_online_question) == 10);
        // the second page fails and is asked for again at the next scroll
        offline(() -> { scrollToEnd(a, R.id.recyclerview_online_question); settle(); });
        assertEquals(10, rows(a, R.id.recyclerview_online_question));
        scrollToEnd(a, R.id.recyclerview_online_question);
        waitUntil("the second page", () -> rows(a, R.id.recyclerview_online_question) == 12);
        scrollToEnd(a, R.id.recyclerview_online_question);
        settle();
        assertEquals(12, rows(a, R.id.recyclerview_online_question));
        assertShown(a, R.id.ll_empty, false);
        // Pause and resume reload the list from its first page, dropping from 12 rows to 10.
        panel.pause().resume();
        waitUntil("the first page again", () -> rows(a, R.id.recyclerview_online_question) == 10);
        // A reload that fails while offline must still hide the loading view.
        offline(() -> { panel.pause().resume(); waitUntil("the failed load", () -> !shown(a, R.id.ll_load_question)); });
        assertTrue("one request queue", volleyThreads() - threads <= 4);
    }

    @Test
    public void noQuestionsToAnswerAlone() {
        String cate = unique("c");
        // The questions asked for belong to this user, who wrote none, and sit in an empty
        // category.
        String nobody = register(unique("quiet"), "pw");
        register(unique("me"), "pw");
        ActivityQuestionPlayer q = open(ActivityQuestionPlayer.class,
                new Intent(context, ActivityQuestionPlayer.class).putExtra("user_id", nobody).putExtra("cate_id", cate));
        waitUntil("no question", () -> text(q, R.id.tx_question_player).equals(context.getString(R.string.no_question)));
        assertEquals(color(R.color.red_400), background(q, R.id.tx_question_player));
        ActivityMultiPlyer m = open(ActivityMultiPlyer.class, new Intent(context, ActivityMultiPlyer.class).putExtra("cate_id", cate));
        waitUntil("no question", () -> text(m, R.id.tx_question_multi).equals(context.getString(R.string.no_question)));
        // Tapping an option while no question is shown must leave the rate at 0.
        click(m, R.id.option_1_multi);
        assertEquals("0", text(m, R.id.tx_rate_mine));
    }
}
