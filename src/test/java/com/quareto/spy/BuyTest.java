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

/** Credit packs (G17) and diamond packs (G18) on the store's stand-in, which reports nothing bought unless a test says so. */
@RunWith(RobolectricTestRunner.class)
public class BuyTest extends AppTestSupport {
    private static final int[] CREDIT_PACKS = {R.id.rl_purchase_kt_30, R.id.rl_purchase_kt_60, R.id.rl_purchase_kt_100};
    private static final int[] DIAMOND_PACKS = {R.id.rv_30, R.id.rv_60, R.id.rv_100};

    private int credit() { return SSSP.getInstance(context).getInt(MainActivity.moneyKey, 0); }

    private int diamonds() { return SSSP.getInstance(context).getInt(MainActivity.SS_rate_almas, 5); }

    /** Settings' buy-credit button opens the packs; back in Settings, the credit shown is the credit kept. */
    private ActivityPoolakeyGift creditPacks(ActivityController<SettingsActivity> settings) {
        click(settings.get(), R.id.bt_increase_credit);
        Intent packs = next(settings.get());
        assertEquals(ActivityPoolakeyGift.class.getName(), packs.getComponent().getClassName());
        settings.pause().stop();
        return open(ActivityPoolakeyGift.class, packs);
    }

    @Test
    public void creditPacksUnpaidAddNothing() {
        newInstall();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        ActivityPoolakeyGift packs = creditPacks(settings);
        assertEquals("35,000 credit", ((TextView) ((ViewGroup) packs.findViewById(R.id.rl_purchase_kt_30)).getChildAt(0)).getText().toString());
        for (int pack : CREDIT_PACKS) click(packs, pack);
        assertEquals(0, credit());
        settings.restart().resume();
        assertEquals("0$", text(settings.get(), R.id.tx_credit));
    }

    @Test
    public void diamondPacksUnpaidAddNothing() {
        newInstall();
        SSSP.getInstance(context).putInt(MainActivity.SS_rate_almas, 0);
        ActivityQuestion q = open(ActivityQuestion.class, new Intent(context, ActivityQuestion.class).putExtra("name", "public_1"));
        waitUntil("a question", () -> !text(q, R.id.option_1).isEmpty());
        click(q, R.id.img_almas);
        ActivityPurchas2 packs = open(ActivityPurchas2.class, next(q));
        for (int pack : DIAMOND_PACKS) click(packs, pack);
        assertEquals(0, diamonds());
        click(q, R.id.tx_help_question);
        assertEquals(context.getString(R.string.mustBuyDiamond), String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPaidPackAddsItsCreditOrDiamondsOnce() {
        newInstall();
        for (String product : new String[]{"credit_30", "credit_60", "credit_100", "diamonds_30", "diamonds_60", "diamonds_100"})
            PaidInTests.mark(product);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        ActivityPoolakeyGift packs = creditPacks(settings);
        int[] credits = {35000, 60000, 100000};
        for (int i = 0; i < 3; i++) {
            int before = credit();
            click(packs, CREDIT_PACKS[i]);
            assertEquals(before + credits[i], credit());
        }
        click(packs, R.id.rl_purchase_kt_100);
        assertEquals("bought once, added once", 195000, credit());
        settings.restart().resume();
        assertEquals("195000$", text(settings.get(), R.id.tx_credit));

        ActivityPurchas2 diamondPacks = open(ActivityPurchas2.class, new Intent(context, ActivityPurchas2.class));
        int[] counts = {30, 60, 100};
        for (int i = 0; i < 3; i++) {
            int before = diamonds();
            click(diamondPacks, DIAMOND_PACKS[i]);
            assertEquals(before + counts[i], diamonds());
        }
        click(diamondPacks, R.id.rv_30);
        assertEquals(5 + 190, diamonds());
    }
}
