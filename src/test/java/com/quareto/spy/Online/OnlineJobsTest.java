/*
 * Walks the online mode end to end through the app's screens against the test game server. It
 * covers registration and its checks, log-in from a second install, the category list and a
 * category's players. It also covers the owner's control panel, adding and editing a question,
 * answering another player's question and multiplayer rounds. Users get unique names because the
 * server keeps users between tests. Each test moves between screens by taking the intent a screen
 * started and building the next screen from it. Persian resources are in force, which is why the
 * category and result texts checked are Persian. Several screens are rebuilt with recreate to
 * check that they keep the intent they were opened with.
 */
package com.quareto.spy.Online;

import com.quareto.spy.AppTestSupport;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quareto.spy.Activity.ActivitySingle;
import com.quareto.spy.R;
import com.quareto.spy.library.SSSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** The online jobs, each through the app's own screens against the game server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fa")
public class OnlineJobsTest extends AppTestSupport {

    /**
     * The intent the players screen opens with: the category id and its name in both languages.
     */
    private Intent players(String cate) {
        return new Intent(context, ActivityShowPlayer.class).putExtra("id", cate).putExtra("name_fa", "مکان‌ها").putExtra("name_en", "Places");
    }

    private static TextView rowText(View row, int id) { return row.findViewById(id); }

    /** Online mode from the single-player rooms, register; a taken name turns red. */
    @Test
    public void registerFromTheSinglePlayerRooms() throws Exception {
        ActivitySingle single = Robolectric.buildActivity(ActivitySingle.class).setup().get();
        click(single, R.id.ll_online);
        ActivityGetCateOnline categories = open(ActivityGetCateOnline.class, next(single));
        Intent toRegister = next(categories);
        assertEquals(ActivityRegister.class.getName(), toRegister.getComponent().getClassName());
        ActivityRegister a = open(ActivityRegister.class, toRegister);
        // Counts the Volley request threads before any request from this screen, to compare once
        // registration is done.
        long threads = volleyThreads();
        String name = unique("sara");
        type(a, R.id.et_username, name);
        // The name field turns Teal_700 once the server reports the name as free.
        waitUntil("a free name", () -> ((TextView) a.findViewById(R.id.et_username)).getCurrentTextColor() == color(R.color.Teal_700));
        type(a, R.id.et_password, "secret");
        type(a, R.id.et_password_repeat, "secre");
        // A repeat that differs from the password turns red straight away, with no waiting.
        assertEquals(color(R.color.red_A700), ((TextView) a.findViewById(R.id.et_password_repeat)).getCurrentTextColor());
        click(a, R.id.bt_register);
        // Mismatched passwords refuse registration with the error toast.
        assertEquals(context.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        // another free name while the passwords differ still sends nothing
        type(a, R.id.et_username, name + "b");
        // Lets the name check for the new name come back before the next click.
        settle();
        click(a, R.id.bt_register);
        // The hidden progress bar is how the test sees that no request started.
        assertShown(a, R.id.pr_register, false);
        type(a, R.id.et_username, name);
        type(a, R.id.et_password_repeat, "secret");
        // a failed network leaves the form ready to send again
        offline(() -> { click(a, R.id.bt_register); waitUntil("the failure", () -> !shown(a, R.id.pr_register)); });
        click(a, R.id.bt_register);
        waitUntil("registered", () -> shown(a, R.id.message_register));
        // All requests from this screen must add at most one request queue, and a queue has four
        // threads.
        assertTrue("one request queue", volleyThreads() - threads <= 4);
        assertTrue(SSSP.getInstance(context).getBoolean("register", false));
        assertEquals(name, SSSP.getInstance(context).getString("username", ""));
        assertNotEquals("0", SSSP.getInstance(context).getString("user_id", "0"));
        // After registering, the screen moves on to the category list.
        assertEquals(ActivityGetCateOnline.class.getName(), next(a).getComponent().getClassName());

        // A new install keeps the server's users, so the name just registered must come back as
        // taken, shown in red_900.
        newInstall();
        ActivityRegister second = open(ActivityRegister.class, new Intent(context, ActivityRegister.class));
        type(second, R.id.et_username, name);
        waitUntil("a taken name", () -> ((TextView) second.findViewById(R.id.et_username)).getCurrentTextColor() == color(R.color.red_900));
    }

    /** Log in on a second install with the name and password registered on the first. */
    @Test
    public void logInOnASecondInstall() {
        String name = unique("ali");
        // The password contains a space, which must survive both registration and log-in.
        String id = register(name, "pass word");
        newInstall();
        ActivityGetCateOnline categories = open(ActivityGetCateOnline.class, new Intent(context, ActivityGetCateOnline.class));
        // With no stored registration, the category screen sends the user to registration, and its
        // link leads on to log-in.
        ActivityRegister reg = open(ActivityRegister.class, next(categories));
        click(reg, R.id.tx_move_login);
        ActivityLogin a = open(ActivityLogin.class, next(reg));
        type(a, R.id.et_username_login, name);
        type(a, R.id.et_password_login, "wrong");
        click(a, R.id.bt_login);
        waitUntil("refused", () -> shown(a, R.id.message_login));
        // A refused log-in shows the message on a red_300 background and stores no registration.
        assertEquals(color(R.color.red_300), background(a, R.id.message_login));
        assertFalse(SSSP.getInstance(context).getBoolean("register", false));
        type(a, R.id.et_password_login, "pass word");
        click(a, R.id.bt_login);
        waitUntil("logged in", () -> SSSP.getInstance(context).getBoolean("register", false));
        // The log-in stores the same user id that registration returned.
        assertEquals(id, SSSP.getInstance(context).getString("user_id", "0"));
        assertEquals(name, SSSP.getInstance(context).getString("username", ""));
        assertEquals(ActivityGetCateOnline.class.getName(), next(a).getComponent().getClassName());
    }

    /** The categories the server offers; a row opens its players. */
    @Test
    public void chooseACategory() {
        register(unique("mina"), "pw");
        ActivityGetCateOnline a = open(ActivityGetCateOnline.class, new Intent(context, ActivityGetCateOnline.class));
        // A registered user is not sent on to registration.
        assertNull("registered: no register screen", next(a));
        // The server offers four categories, and the wait panel hides once they are listed.
        waitUntil("categories", () -> rows(a, R.id.recyclerview_online_cate) == 4);
        assertShown(a, R.id.ll_wait_online, false);
        // The second row is the foods category: it has id 2, shows the Persian name and passes the
        // English name on.
        View row = row(a, R.id.recyclerview_online_cate, 1);
        assertEquals("غذاها", rowText(row, R.id.txt_name_game).getText().toString());
        row.findViewById(R.id.ll_room_game).performClick();
        Intent show = next(a);
        assertEquals(ActivityShowPlayer.class.getName(), show.getComponent().getClassName());
        assertEquals("2", show.getStringExtra("id"));
        assertEquals("Foods", show.getStringExtra("name_en"));
    }

    /** The category's players, newest first, with my name and rank; a row opens that player's questions. */
    @Test
    public void seePlayers() {
        String cate = unique("c");
        // Two users each write a question in the category, so both appear as players.
        String other = register(unique("omid"), "pw");
        addQuestion(cate, "q", "h", 1);
        String me = unique("neda");
        register(me, "pw");
        addQuestion(cate, "q", "h", 1);
        // turned before its answer arrives, the screen keeps what it was opened with (so in the tests below)
        ActivityShowPlayer a = Robolectric.buildActivity(ActivityShowPlayer.class, players(cate)).setup().recreate().get();
        // Waits for both players to be listed and for my rank to load as 0.
        waitUntil("players", () -> rows(a, R.id.recyclerview_online_player) == 2 && text(a, R.id.tx_rank_p).equals("0"));
        assertEquals(me, text(a, R.id.tx_username_p));
        // The category line shows the English name from the intent.
        assertEquals("Places", text(a, R.id.tx_cate_p));
        // The newest player, who registered last, is in the first row.
        assertEquals(me, rowText(row(a, R.id.recyclerview_online_player, 0), R.id.tx_username).getText().toString());
        row(a, R.id.recyclerview_online_player, 0).findViewById(R.id.ll_room_player).performClick();
        // Tapping my own row gives the this_you toast instead of opening my questions.
        assertEquals(context.getString(R.string.this_you), ShadowToast.getTextOfLatestToast());
        View second = row(a, R.id.recyclerview_online_player, 1);
        assertEquals("0", rowText(second, R.id.tx_rank).getText().toString());
        second.findViewById(R.id.ll_room_player).performClick();
        Intent q = next(a);
        assertEquals(ActivityQuestionPlayer.class.getName(), q.getComponent().getClassName());
        assertEquals(other, q.getStringExtra("user_id"));
        // The other player's row opens that player's questions in this category.
        assertEquals(cate, q.getStringExtra("cate_id"));

        click(a, R.id.tx_cup);
        // The cup tab is highlighted and the new tab dimmed, and the cup list holds the same two
        // players.
        assertEquals(color(R.color.Teal_600), background(a, R.id.tx_cup));
        assertEquals(color(R.color.grey_900), background(a, R.id.tx_new));
        waitUntil("the cup list", () -> rows(a, R.id.recyclerview_online_player) == 2);
    }

    /** The control panel lists my questions with their rate and marks the right option; menus lead there and on. */
    @Test
    public void controlPanel() {
        String cate = unique("c");
        String me = unique("pari");
        register(me, "pw");
        // This question marks option 3 as right.
        addQuestion(cate, "کجا؟", "h", 3);
        ActivityShowPlayer show = open(ActivityShowPlayer.class, players(cate));
        assertTrue(shadowOf(show).clickMenuItem(R.id.m_add_spy));
        // The menu item and the panel link both open the control panel.
        assertEquals(ActivityCPanel.class.getName(), next(show).getComponent().getClassName());
        click(show, R.id.tx_go_panel);
        ActivityCPanel a = Robolectric.buildActivity(ActivityCPanel.class, next(show)).setup().recreate().get();
        // The panel waits for both my question and my rank.
        waitUntil("my question", () -> rows(a, R.id.recyclerview_online_question) == 1 && text(a, R.id.tx_rank_panel).equals("0"));
        assertEquals(me, text(a, R.id.tx_username_panel));
        // The category name shown is the Persian one that players passes.
        assertEquals("مکان‌ها", text(a, R.id.tx_cate));
        assertShown(a, R.id.ll_empty, false);
        assertShown(a, R.id.ll_load_question, false);
        View row = row(a, R.id.recyclerview_online_question, 0);
        assertEquals("کجا؟", rowText(row, R.id.tx_quest).getText().toString());
        assertEquals("0", rowText(row, R.id.tx_rate).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.img_option3)).getDrawable());
        // Only the right option's image carries a drawable.
        assertNull(((ImageView) row.findViewById(R.id.img_option1)).getDrawable());
        assertTrue(shadowOf(a).clickMenuItem(R.id.m_add_question));
        Intent add = next(a);
        assertEquals(ActivityAddQuestion.class.getName(), add.getComponent().getClassName());
        // The add-question menu passes the panel's category on.
        assertEquals(cate, add.getStringExtra("cate_id"));
        // a row recycled for a question whose right option is another keeps no old mark
        addQuestion(cate, "کی؟", "h", 1);
        ActivityCPanel b = open(ActivityCPanel.class, new Intent(context, ActivityCPanel.class).putExtra("cate_id", cate));
        waitUntil("both questions", () -> rows(b, R.id.recyclerview_online_question) == 2);
        View recycled = row(b, R.id.recyclerview_online_question, 0);
        RecyclerView rv = list(b, R.id.recyclerview_online_question);
        // Binds position 1's data into the view holder that is already showing row 0, as recycling
        // would. The marks must then follow position 1: option 1 set and option 3 cleared.
        rv.getAdapter().bindViewHolder(rv.getChildViewHolder(recycled), 1);
        assertNotNull(((ImageView) recycled.findViewById(R.id.img_option1)).getDrawable());
        assertNull(((ImageView) recycled.findViewById(R.id.img_option3)).getDrawable());
    }

    /** The first question from the empty panel, then edited through its row. */
    @Test
    public void addAndEditAQuestion() {
        String cate = unique("c");
        register(unique("reza"), "pw");
        // The panel opens for a category where this user has no questions, so it shows the empty
        // layout.
        ActivityController<ActivityCPanel> panel = Robolectric.buildActivity(ActivityCPanel.class,
                new Intent(context, ActivityCPanel.class).putExtra("cate_id", cate).putExtra("name_fa", "مکان‌ها")).setup();
        ActivityCPanel p = panel.get();
        waitUntil("the empty panel", () -> shown(p, R.id.ll_empty));
        click(p, R.id.ll_empty);
        ActivityAddQuestion a = open(ActivityAddQuestion.class, next(p));
        // The add screen starts with the who_spy3 text in the question field.
        assertEquals(context.getString(R.string.who_spy3), text(a, R.id.et_question));
        type(a, R.id.et_option1, "o1");
        click(a, R.id.bt_save);
        // With only one option typed, saving is refused with the carefully toast.
        assertEquals(context.getString(R.string.carefully), ShadowToast.getTextOfLatestToast());
        // The text holds characters that have meaning in form and URL encoding, and the panel must
        // show it back unchanged.
        type(a, R.id.et_question, "2+2 & #?");
        type(a, R.id.et_help, "شهر");
        type(a, R.id.et_option2, "تهران");
        type(a, R.id.et_option3, "o3");
        click(a, R.id.bt_save);
        // With no right option chosen, saving gives the choose_spy toast.
        assertEquals(context.getString(R.string.choose_spy), ShadowToast.getTextOfLatestToast());
        click(a, R.id.radioButton2);
        click(a, R.id.bt_save);
        // The add screen finishes once the server accepts the question.
        waitUntil("saved", a::isFinishing);

        // Pausing and resuming the panel reloads its list.
        panel.pause().resume();
        waitUntil("listed", () -> rows(p, R.id.recyclerview_online_question) == 1);
        assertShown(p, R.id.ll_empty, false);
        View row = row(p, R.id.recyclerview_online_question, 0);
        assertEquals("2+2 & #?", rowText(row, R.id.tx_quest).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.img_option2)).getDrawable());
        row.findViewById(R.id.img_edite_question).performClick();
        // The edit icon opens the add screen filled in from the question, and the fields survive a
        // rebuild.
        ActivityAddQuestion edit = Robolectric.buildActivity(ActivityAddQuestion.class, next(p)).setup().recreate().get();
        assertEquals("تهران", text(edit, R.id.et_option2));
        assertEquals("شهر", text(edit, R.id.et_help));
        type(edit, R.id.et_question, "پایتخت ایران؟");
        type(edit, R.id.et_option4, "o4");
        click(edit, R.id.radioButton2);
        click(edit, R.id.bt_save);
        waitUntil("saved again", edit::isFinishing);

        panel.pause().resume();
        // The edit replaces the question, so there is still one row, with the new text and option
        // 4.
        waitUntil("edited in place", () -> rows(p, R.id.recyclerview_online_question) == 1
                && rowText(row(p, R.id.recyclerview_online_question, 0), R.id.tx_quest).getText().toString().equals("پایتخت ایران؟"));
        assertEquals("o4", rowText(row(p, R.id.recyclerview_online_question, 0), R.id.tx_option4).getText().toString());
    }

    /** A second user answers the first one's question with a hint; both rates change; the question is reported and then shown as answered. */
    @Test
    public void answerAnotherPlayersQuestion() {
        String cate = unique("c");
        String owner = unique("owner");
        register(owner, "pw");
        addQuestion(cate, "Q?", "the help", 1);
        String guest = unique("guest");
        register(guest, "pw");
        ActivityShowPlayer show = open(ActivityShowPlayer.class, players(cate));
        // Only the owner has questions here, so one player is listed.
        waitUntil("the owner listed", () -> rows(show, R.id.recyclerview_online_player) == 1);
        row(show, R.id.recyclerview_online_player, 0).findViewById(R.id.ll_room_player).performClick();
        ActivityController<ActivityQuestionPlayer> turning = Robolectric.buildActivity(ActivityQuestionPlayer.class, next(show)).setup();
        waitUntil("the question", () -> text(turning.get(), R.id.tx_question_player).equals("Q?"));
        // turned with the question open: time is up on this device, and the same player's question comes back
        ActivityQuestionPlayer a = turning.recreate().get();
        waitUntil("the question again", () -> text(a, R.id.tx_question_player).equals("Q?"));
        assertEquals("o1", text(a, R.id.option_1_player));
        // The guest's new install shows the default 5 diamonds.
        assertEquals("5", text(a, R.id.rate_almas_player));
        click(a, R.id.tx_help_question_player);
        assertEquals("the help", text(a, R.id.tx_help_question_player));
        // The hint took one diamond.
        assertEquals(4, SSSP.getInstance(context).getInt("rate_almas", 5));
        click(a, R.id.option_1_player);
        assertEquals(color(R.color.Teal_A700), background(a, R.id.option_1_player));
        // The guest's rate shows 3 once the server answers.
        waitUntil("my new rate", () -> text(a, R.id.tx_rate_player).equals("3"));
        click(a, R.id.tx_report_player);
        // The report is confirmed with the sended toast.
        waitUntil("the report sent", () -> context.getString(R.string.sended).equals(ShadowToast.getTextOfLatestToast()));
        click(a, R.id.tx_next_player);
        // The owner's only question has been answered, so next shows the answered text.
        waitUntil("answered", () -> text(a, R.id.tx_question_player).equals(context.getString(R.string.answered)));

        ActivityShowPlayer after = open(ActivityShowPlayer.class, players(cate));
        // The refreshed list has both players and my rank at 3. The guest, as the newest, comes
        // first, and the owner stands at -2.
        waitUntil("both rates", () -> rows(after, R.id.recyclerview_online_player) == 2 && text(after, R.id.tx_rank_p).equals("3"));
        assertEquals(guest, rowText(row(after, R.id.recyclerview_online_player, 0), R.id.tx_username).getText().toString());
        assertEquals("3", rowText(row(after, R.id.recyclerview_online_player, 0), R.id.tx_rank).getText().toString());
        assertEquals("-2", rowText(row(after, R.id.recyclerview_online_player, 1), R.id.tx_rank).getText().toString());
    }

    /** Multiplayer rounds against the drawn opponent: five questions each, the result matches the scores, reset plays again. */
    @Test
    public void multiplayerRoundsToAWinAfterALoss() {
        String cate = unique("c");
        register(unique("author"), "pw");
        // Five questions with option 1 right, one for each question of a round.
        for (int i = 1; i <= 5; i++) addQuestion(cate, "M" + i, "h" + i, 1);
        register(unique("player"), "pw");
        ActivityShowPlayer show = open(ActivityShowPlayer.class, players(cate));
        click(show, R.id.tx_multiplayer);
        // Multiplayer shows the start panel, and start fills the list with five rows.
        assertShown(show, R.id.ll_player_start, true);
        click(show, R.id.tx_start);
        assertEquals(5, rows(show, R.id.recyclerview_online_player));
        // 2.6 seconds on the looper clock let the screen start the game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        ActivityMultiPlyer a = Robolectric.buildActivity(ActivityMultiPlyer.class, next(show)).setup().recreate().get();
        // The drawn opponent's name is shown.
        assertFalse(text(a, R.id.tx_name_player2).isEmpty());

        boolean lost = false, winAfterLoss = false;
        // Up to eight rounds give room for a loss followed by a win.
        for (int round = 0; round < 8; round++) {
            waitUntil("a question", () -> text(a, R.id.tx_question_multi).startsWith("M"));
            Set<String> asked = new HashSet<>();
            for (int q = 0; q < 5; q++) {
                asked.add(text(a, R.id.tx_question_multi));
                // Option 3 is wrong, so the answers aim to lose until a round is lost. After that
                // they pick option 1, which is right, and aim to win.
                click(a, lost ? R.id.option_1_multi : R.id.option_3_multi);
                click(a, R.id.tx_next_multi);
            }
            assertEquals("five different questions", 5, asked.size());
            assertShown(a, R.id.tx_msg_win, true);
            assertShown(a, R.id.fl_option, false);
            // The result follows the two shown scores: a lower score than the opponent's loses,
            // and an equal or higher one wins.
            boolean lose = Integer.parseInt(text(a, R.id.tx_rate_mine)) < Integer.parseInt(text(a, R.id.tx_rate_player2));
            String result = lose ? "شما بازنده ای :(" : "شما برنده اید :)";
            assertEquals(result, text(a, R.id.tx_msg_win));
            assertEquals(result, text(a, R.id.tx_question_multi));
            // Stops at the first win that comes straight after a loss.
            winAfterLoss = lost && !lose;
            if (winAfterLoss) break;
            lost = lose;
            // Reset hides the result and shows the options again for a new round.
            click(a, R.id.tx_reset_game);
            assertShown(a, R.id.tx_msg_win, false);
            assertShown(a, R.id.fl_option, true);
        }
        assertTrue("a win after a loss", winAfterLoss);
    }
}
