/*
 * Drives the two purchase screens against PaidInTests: credit packs reached from Settings and
 * diamond packs reached from a question. creditPacks opens the packs from Settings and stops
 * Settings, so a later restart re-reads the stored credit. The tests compare the values stored
 * through SSSP with what the screens show, first with nothing paid and then with both 30 packs
 * marked as paid.
 */
package com.quareto.spy;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quareto.spy.Activity.ActivityPoolakeyGift;
import com.quareto.spy.Activity.ActivityPurchas2;
import com.quareto.spy.Activity.ActivityQuestion;
import com.quareto.spy.library.SSSP;
import com.quareto.standin.billing.PaidInTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Credit packs and diamond packs on the store's stand-in, which reports nothing bought unless a test says so. */
@RunWith(RobolectricTestRunner.class)
public class BuyTest extends AppTestSupport {
    private int credit() { return SSSP.getInstance(context).getInt(MainActivity.moneyKey, 0); }

    /**
     * With no stored value, diamonds count as 5, which is why a fresh install ends with 5 + 30
     * after one paid pack.
     */
    private int diamonds() { return SSSP.getInstance(context).getInt(MainActivity.SS_rate_almas, 5); }

    /** Settings' buy-credit button opens the packs; back in Settings, the credit shown is the credit kept. */
    private ActivityPoolakeyGift creditPacks(ActivityController<SettingsActivity> settings) {
        click(settings.get(), R.id.bt_increase_credit);
        Intent packs = next(settings.get());
        assertEquals(ActivityPoolakeyGift.class.getName(), packs.getComponent().getClassName());
        // Stopping Settings here and later restarting and resuming it takes it through the same
        // path as a user coming back from the packs screen.
        settings.pause().stop();
        return open(ActivityPoolakeyGift.class, packs);
    }

    @Test
    public void creditPacksUnpaidAddNothing() {
        newInstall();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        ActivityPoolakeyGift packs = creditPacks(settings);
        // The pack's label is the first child of its clickable layout.
        assertEquals("35,000 credit", ((TextView) ((ViewGroup) packs.findViewById(R.id.rl_purchase_kt_30)).getChildAt(0)).getText().toString());
        click(packs, R.id.rl_purchase_kt_30);
        assertEquals(0, credit());
        settings.restart().resume();
        assertEquals("0$", text(settings.get(), R.id.tx_credit));
    }

    @Test
    public void diamondPacksUnpaidAddNothing() {
        newInstall();
        // Zero diamonds, so the hint tapped below must be refused with the buy-diamonds toast.
        SSSP.getInstance(context).putInt(MainActivity.SS_rate_almas, 0);
        ActivityQuestion q = open(ActivityQuestion.class, new Intent(context, ActivityQuestion.class).putExtra("name", "public_1"));
        // The options stay empty until the question has arrived, so the test waits for them.
        waitUntil("a question", () -> !text(q, R.id.option_1).isEmpty());
        click(q, R.id.img_almas);
        ActivityPurchas2 packs = open(ActivityPurchas2.class, next(q));
        click(packs, R.id.rv_30);
        assertEquals(0, diamonds());
        click(q, R.id.tx_help_question);
        assertEquals(context.getString(R.string.mustBuyDiamond), String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPaidPackAddsItsCreditOrDiamonds() {
        newInstall();
        // Both pack products are marked as bought before any screen opens.
        PaidInTests.mark("credit_30");
        PaidInTests.mark("diamonds_30");
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        click(creditPacks(settings), R.id.rl_purchase_kt_30);
        assertEquals(35000, credit());
        settings.restart().resume();
        assertEquals("35000$", text(settings.get(), R.id.tx_credit));

        click(open(ActivityPurchas2.class, new Intent(context, ActivityPurchas2.class)), R.id.rv_30);
        assertEquals(5 + 30, diamonds());
    }
}
