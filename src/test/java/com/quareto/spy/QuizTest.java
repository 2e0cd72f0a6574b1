/*
 * Robolectric tests of the single-player quiz move through the rooms screen, the folder list and
 * the question screen, and read progress back from the SSSP store under the keys rate, rate_almas
 * and level plus the folder name. Helpers map a level to its right and wrong option button by
 * cycling through the four option ids, wait for a question to load, and play a whole folder of 24
 * questions. One test plays both folders of the public room and checks that the country room
 * opens. The other steps through the scoring, hint, timeout and lifecycle rules of one question
 * screen.
 */
package com.quareto.spy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.quareto.spy.Activity.ActivityFolderQus;
import com.quareto.spy.Activity.ActivityQuestion;
import com.quareto.spy.Activity.ActivitySingle;
import com.quareto.spy.library.SSSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The single-player quiz: rooms, folders, questions; its scoring and hint rules. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest extends AppTestSupport {
    /**
     * The order matters: right and wrong pick from it by level modulo 4.
     */
    private static final int[] OPTIONS = {R.id.option_1, R.id.option_2, R.id.option_3, R.id.option_4};

    /** The stand-in's right option for a level. */
    private static int right(int level) { return OPTIONS[level % 4]; }

    /**
     * This is always the option after the right one, wrapping round. For level 3, right gives
     * option_4 (index 3) and wrong gives option_1 (index 4 % 4 = 0).
     */
    private static int wrong(int level) { return OPTIONS[(level + 1) % 4]; }

    private static void waitForQuestion(ActivityQuestion q, String folder, int level) {
        // The test also waits for the progress bar to go, so clicks land on a question that has
        // finished loading.
        waitUntil("question " + level, () -> text(q, R.id.question).equals(folder + " question " + level) && !shown(q, R.id.progressBar));
    }

    private TextView folderRow(Activity a, int position) { return row(a, R.id.recyclerview_folder, position).findViewById(R.id.txt_name_game); }

    /**
     * Robolectric's shadow tells which drawable resource the lock image was built from, so open
     * and closed locks can be compared by resource id.
     */
    private static int lockOf(Activity a, int id) { return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId(); }

    /** Opens the folder's row, answers its 24 questions (right on even levels) and taps next at the end. */
    private void playFolder(ActivityController<ActivityFolderQus> folders, int position, String folder) {
        row(folders.get(), R.id.recyclerview_folder, position).performClick();
        ActivityQuestion q = open(ActivityQuestion.class, next(folders.get()));
        for (int level = 1; level <= 24; level++) {
            waitForQuestion(q, folder, level);
            // The hint is taken once per folder, on level 1.
            if (level == 1) {
                click(q, R.id.tx_help_question);
                assertEquals("hint for question 1", text(q, R.id.tx_help_question));
            }
            // Even levels are answered right (+3) and odd levels wrong (−1). Twelve of each give
            // 36 − 12 = 24, the rate checked after one folder, and 48 after two.
            click(q, level % 2 == 0 ? right(level) : wrong(level));
            click(q, R.id.tx_next);
        }
        // After next is pressed on level 24, the screen finishes and returns RESULT_OK.
        assertTrue("the folder ends after level 24", q.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(q).getResultCode());
        // Restarting and resuming the folder screen brings it back to the front, where it shows
        // which folders are now open.
        folders.pause().stop().restart().resume();
    }

    @Test
    public void aRoomsFoldersArePlayedInTurnAndOpenTheNextRoom() {
        newInstall();
        // Persian is set so the folder names come out as the Persian labels checked below.
        SSSP.getInstance(context).putString(MainActivity.SS_language, "fa");
        ActivityController<ActivitySingle> rooms = Robolectric.buildActivity(ActivitySingle.class, new Intent(context, ActivitySingle.class)).setup();
        // The country room starts disabled on a new install.
        assertFalse(rooms.get().findViewById(R.id.room_country).isEnabled());
        click(rooms.get(), R.id.ll_public);
        ActivityController<ActivityFolderQus> folders = Robolectric.buildActivity(ActivityFolderQus.class, next(rooms.get())).setup();
        // There are only two folder rows, and the second shows the locked label until the first is
        // played.
        waitUntil("the folders", () -> rows(folders.get(), R.id.recyclerview_folder) == 2);
        assertEquals("پوشه 1", folderRow(folders.get(), 0).getText().toString());
        assertEquals(context.getString(R.string.locked), folderRow(folders.get(), 1).getText().toString());
        row(folders.get(), R.id.recyclerview_folder, 1).performClick();
        // Clicking a locked folder starts no screen.
        assertNull(next(folders.get()));

        playFolder(folders, 0, "public_1");
        assertEquals(24, SSSP.getInstance(context).getInt("rate", 0));
        assertEquals(4, SSSP.getInstance(context).getInt("rate_almas", 5));
        TextView opened = folderRow(folders.get(), 1);
        assertEquals("پوشه 2", opened.getText().toString());
        assertEquals(color(R.color.white), opened.getCurrentTextColor());

        playFolder(folders, 1, "public_2");
        assertEquals(48, SSSP.getInstance(context).getInt("rate", 0));
        // After all 24 questions the level for public_2 stands at 25, one past the last question.
        assertEquals(25, SSSP.getInstance(context).getInt("levelpublic_2", 1));

        // back on the rooms, which start again: the country room is open, the city room is not
        rooms.pause().stop().restart();
        // The restart starts a fresh rooms screen, which is opened from the next started intent.
        ActivitySingle again = open(ActivitySingle.class, next(rooms.get()));
        assertTrue(again.findViewById(R.id.room_country).isEnabled());
        assertFalse(again.findViewById(R.id.room_city).isEnabled());
        int lockOpen = R.drawable.ic_baseline_lock_open_24;
        assertEquals(lockOpen, lockOf(again, R.id.img_lock_country));
        assertNotEquals(lockOpen, lockOf(again, R.id.img_lock_city));

        // the city room, once open, shows its own lock open
        SSSP.getInstance(context).putBoolean("city", true);
        ActivitySingle city = open(ActivitySingle.class, new Intent(context, ActivitySingle.class));
        assertTrue(city.findViewById(R.id.room_city).isEnabled());
        assertEquals(lockOpen, lockOf(city, R.id.img_lock_city));
    }

    @Test
    public void answersScoreAndHintsCostDiamonds() {
        newInstall();
        // One diamond pays for exactly one hint.
        SSSP.getInstance(context).putInt("rate_almas", 1);
        Intent intent = new Intent(context, ActivityQuestion.class).putExtra("name", "public_1");
        ActivityController<ActivityQuestion> screen = Robolectric.buildActivity(ActivityQuestion.class, intent).setup();
        ActivityQuestion q = screen.get();
        waitForQuestion(q, "public_1", 1);

        // while the question is open there is no next; the hint costs its diamond, then needs one
        click(q, R.id.tx_next);
        // Pressing next before answering only shows the not-allowed toast.
        assertEquals(context.getString(R.string.not_allowed), String.valueOf(ShadowToast.getTextOfLatestToast()));
        click(q, R.id.tx_help_question);
        assertEquals("hint for question 1", text(q, R.id.tx_help_question));
        assertEquals("0", text(q, R.id.rate_almas));
        // With no diamonds left, a second hint only shows a toast, and the stored count stays 0.
        click(q, R.id.tx_help_question);
        assertEquals(context.getString(R.string.mustBuyDiamond), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, SSSP.getInstance(context).getInt("rate_almas", 5));

        // wrong: -1, the right option shown, the explanations open, one answer only
        click(q, wrong(1));
        // This second click must be ignored, as the -1 checked below shows.
        click(q, right(1));
        assertEquals(color(R.color.red_300), background(q, wrong(1)));
        assertEquals(color(R.color.Teal_A700), background(q, right(1)));
        assertEquals("-1", text(q, R.id.tx_rate));
        assertShown(q, R.id.help_option_1, true);
        // The level is saved once the question is answered, before next is pressed, so 1 becomes
        // 2.
        assertEquals(2, SSSP.getInstance(context).getInt("levelpublic_1", 1));

        // next: a new question with the hint prompt back; right: +3
        click(q, R.id.tx_next);
        waitForQuestion(q, "public_1", 2);
        assertShown(q, R.id.help_option_1, false);
        assertEquals("راهنمایی؟", text(q, R.id.tx_help_question));
        click(q, right(2));
        // The rate goes from −1 + 3 to 2.
        assertEquals("2", text(q, R.id.tx_rate));

        // time runs out: -2 and the right option shown
        click(q, R.id.tx_next);
        waitForQuestion(q, "public_1", 3);
        // Moving the main looper forward 21 seconds lets the question timer run out, so the rate
        // goes from 2 − 2 to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals("0", text(q, R.id.tx_rate));
        assertEquals(color(R.color.Teal_A700), background(q, right(3)));

        // leaving an open question counts as time running out
        click(q, R.id.tx_next);
        waitForQuestion(q, "public_1", 4);
        // Destroying the screen with question 4 open scores −2 (0 − 2) and moves the level to 5.
        screen.pause().stop().destroy();
        assertEquals(-2, SSSP.getInstance(context).getInt("rate", 0));
        assertEquals(5, SSSP.getInstance(context).getInt("levelpublic_1", 1));

        // turning the screen with a question open costs nothing: the same question comes back
        ActivityController<ActivityQuestion> turning = Robolectric.buildActivity(ActivityQuestion.class, intent).setup();
        waitForQuestion(turning.get(), "public_1", 5);
        // Recreating keeps question 5 and the rate stays −2, so the restore neither scores nor
        // advances.
        waitForQuestion(turning.recreate().get(), "public_1", 5);
        assertEquals(-2, SSSP.getInstance(context).getInt("rate", 0));
        // Leaving question 5 open here costs −2, which gives the −4 and level 6 checked after the
        // next step.
        turning.pause().stop().destroy();

        // a question that comes after the screen is left runs no timer
        Robolectric.buildActivity(ActivityQuestion.class, intent).create().destroy();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(-4, SSSP.getInstance(context).getInt("rate", 0));
        assertEquals(6, SSSP.getInstance(context).getInt("levelpublic_1", 1));
    }
}
