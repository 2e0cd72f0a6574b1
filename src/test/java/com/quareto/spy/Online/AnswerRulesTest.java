/*
 * Tests the rules for answering another player's questions. answering registers an owner, writes
 * the questions as that owner, then registers a guest on a fresh install. It sets the guest's
 * diamonds, opens the owner's questions and waits for Q1, and every test then answers as the
 * guest. red_300 marks the wrong pick and Teal_A700 the right option. The stored rate and
 * rate_almas values hold the guest's score and diamonds.
 */
package com.quareto.spy.Online;

import com.quareto.spy.AppTestSupport;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.quareto.spy.Activity.ActivityPurchas2;
import com.quareto.spy.R;
import com.quareto.spy.library.SSSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The answer screen's scoring and hint rules: wrong answers, time running out, the hint's price, what is refused while a question is open. */
@RunWith(RobolectricTestRunner.class)
public class AnswerRulesTest extends AppTestSupport {

    /** The owner writes the questions (option 1 right), a second user with these diamonds opens them as the players list does. */
    private ActivityQuestionPlayer answering(int questions, int diamonds) {
        String cate = unique("c");
        String owner = register(unique("owner"), "pw");
        for (int i = 1; i <= questions; i++) addQuestion(cate, "Q" + i, "help" + i, 1);
        // register starts with a new install, so the guest replaces the owner as the stored user,
        // and the diamonds are set only afterwards because the new install clears them.
        register(unique("guest"), "pw");
        SSSP.getInstance(context).putInt("rate_almas", diamonds);
        ActivityQuestionPlayer a = open(ActivityQuestionPlayer.class,
                new Intent(context, ActivityQuestionPlayer.class).putExtra("user_id", owner).putExtra("cate_id", cate));
        // The owner's first question appears only once the server's answer arrives.
        waitUntil("the first question", () -> text(a, R.id.tx_question_player).equals("Q1"));
        return a;
    }

    @Test
    public void aWrongAnswerShowsTheRightOneAndCostsTwo() {
        ActivityQuestionPlayer a = answering(1, 5);
        click(a, R.id.option_4_player);
        assertEquals(color(R.color.red_300), background(a, R.id.option_4_player));
        assertEquals(color(R.color.Teal_A700), background(a, R.id.option_1_player));
        assertEquals("help1", text(a, R.id.tx_help_question_player));
        waitUntil("the rate from the server", () -> text(a, R.id.tx_rate_player).equals("-2"));
        // A second click, this time on the right option, changes no colour, because the first
        // answer has closed the question.
        click(a, R.id.option_1_player);
        assertEquals("one answer per question", color(R.color.Teal_A700), background(a, R.id.option_1_player));
        assertEquals(color(R.color.red_300), background(a, R.id.option_4_player));
    }

    @Test
    public void timeUpCountsAsWrongOnThisDeviceOnly() {
        ActivityQuestionPlayer a = answering(1, 5);
        // Twenty-one seconds on the main looper's clock pass the answer time limit without any
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(color(R.color.Teal_A700), background(a, R.id.option_1_player));
        assertEquals("-2", text(a, R.id.tx_rate_player));
        assertEquals(-2, SSSP.getInstance(context).getInt("rate", 0));
        click(a, R.id.option_2_player);
        // An option that was never coloured keeps a background that is not a ColorDrawable.
        assertFalse("too late to answer", a.findViewById(R.id.option_2_player).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void theHintCostsADiamondWhileTheQuestionIsOpen() {
        ActivityQuestionPlayer a = answering(1, 1);
        assertEquals("1", text(a, R.id.rate_almas_player));
        click(a, R.id.tx_help_question_player);
        assertEquals("help1", text(a, R.id.tx_help_question_player));
        assertEquals("0", text(a, R.id.rate_almas_player));
        // With no diamonds left, the hint is refused and the count stays at 0.
        click(a, R.id.tx_help_question_player);
        assertEquals(context.getString(R.string.mustBuyDiamond), ShadowToast.getTextOfLatestToast());
        assertEquals(0, SSSP.getInstance(context).getInt("rate_almas", 5));
        click(a, R.id.tx_add_almas_player);
        assertEquals(ActivityPurchas2.class.getName(), next(a).getComponent().getClassName());

        click(a, R.id.option_1_player);
        SSSP.getInstance(context).putInt("rate_almas", 3);
        // Clearing the toasts means a null latest toast shows that none was shown.
        ShadowToast.reset();
        click(a, R.id.tx_help_question_player);
        assertNull("no hint once answered", ShadowToast.getTextOfLatestToast());
        assertEquals(3, SSSP.getInstance(context).getInt("rate_almas", 5));
    }

    @Test
    public void nextWaitsForAnAnswerThenBringsTheNextQuestionWithTheHintAskedAgain() {
        ActivityQuestionPlayer a = answering(2, 5);
        // Before an answer, both next and report are refused with the not_allowed toast.
        click(a, R.id.tx_next_player);
        assertEquals(context.getString(R.string.not_allowed), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(a, R.id.tx_report_player);
        assertEquals(context.getString(R.string.not_allowed), ShadowToast.getTextOfLatestToast());
        click(a, R.id.option_2_player);
        assertShown(a, R.id.help_option_1_player, true);
        assertEquals("help1", text(a, R.id.tx_help_question_player));
        click(a, R.id.tx_next_player);
        waitUntil("the second question", () -> text(a, R.id.tx_question_player).equals("Q2"));
        // The next question starts again with the hint prompt and uncoloured options, and its help
        // appears only once the hint is asked for again.
        assertEquals("راهنمایی؟", text(a, R.id.tx_help_question_player));
        assertFalse(a.findViewById(R.id.option_2_player).getBackground() instanceof ColorDrawable);
        click(a, R.id.tx_help_question_player);
        assertEquals("help2", text(a, R.id.tx_help_question_player));
    }
}
