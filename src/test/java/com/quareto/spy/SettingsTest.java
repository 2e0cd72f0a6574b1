/*
 * Drives SettingsActivity and GiftActivity under Robolectric and checks what they write: stored
 * choices, the install's codeId, the credit under MainActivity.moneyKey and the word tables read
 * back through DBManager. Every test begins with newInstall(), and where Settings is needed,
 * settings() waits for a non-negative codeId so later steps can use the install's own code. The
 * referral test calls newInstall() three times. It keeps the friend's code in a local between
 * installs and ends by putting that code back, so the friend's side collects the credit.
 */
package com.quareto.spy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.Spinner;

import com.quareto.spy.Activity.GiftActivity;
import com.quareto.spy.DB.DBManager;
import com.quareto.spy.library.SSSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings with its word packs and referral code, the gift code, and the credit a word pack or a word list needs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

    /**
     * The default -1 means no code is stored yet, so waiting for 0 or more keeps every caller from
     * reading the code before Settings has stored it.
     */
    private SettingsActivity settings() {
        SettingsActivity s = open(SettingsActivity.class, new Intent(context, SettingsActivity.class));
        waitUntil("the own code", () -> SSSP.getInstance(context).getInt("codeId", -1) >= 0);
        settle();
        return s;
    }

    /**
     * Reads the balance straight from storage, or 0 when nothing is stored, so the pack tests can
     * check the exact amount a pack takes.
     */
    private int credit() { return SSSP.getInstance(context).getInt(MainActivity.moneyKey, 0); }

    private String firstWord(String table) {
        DBManager db = new DBManager(context);
        db.open();
        Cursor c = db.getAllRecords(table);
        // Gives the row count, a space and the first row's name, e.g. "20 Freedom Tower" for
        // twenty rows; an empty table gives "0 " because moveToFirst() fails.
        String first = c.getCount() + " " + (c.moveToFirst() ? c.getString(c.getColumnIndex("name")) : "");
        c.close();
        db.close();
        return first;
    }

    /**
     * String.valueOf turns a missing toast into the text "null", so callers always get a String to
     * compare.
     */
    private static String toast() { return String.valueOf(ShadowToast.getTextOfLatestToast()); }

    @Test
    public void settingsKeepChoicesDownloadPacksAndCreditAReferral() {
        newInstall();
        settings();
        int friend = SSSP.getInstance(context).getInt("codeId", -1);

        newInstall();
        SettingsActivity s = settings();
        int mine = SSSP.getInstance(context).getInt("codeId", -1);
        assertNotEquals(friend, mine);
        // The options menu item shows the code after the your_code text, and a fresh install
        // starts at 0$.
        assertEquals(context.getString(R.string.your_code) + mine, shadowOf(s).getOptionsMenu().findItem(R.id.code_menu).getTitle().toString());
        assertEquals("0$", text(s, R.id.tx_credit));

        click(s, R.id.sw_food);
        click(s, R.id.check_box_sleap);
        // Each read uses a default that is the opposite of the expected value, so both pass only
        // if the clicks really wrote the keys.
        assertTrue(SSSP.getInstance(context).getBoolean("food", false));
        assertFalse(SSSP.getInstance(context).getBoolean("sleep", true));

        // the friend's code: the panel goes, 5000 credit here
        assertShown(s, R.id.ll_identifier, true);
        type(s, R.id.et_identifier, "" + friend);
        click(s, R.id.send_identifier);
        assertShown(s, R.id.ll_identifier, false);
        settle();
        // settle() lets the new credit reach tx_credit: 0 + 5000 = 5000.
        assertEquals("5000$", text(s, R.id.tx_credit));

        // with credit the place list opens; a pack costs 5000 and replaces the list
        click(s, R.id.rl_place);
        // With 5000$ the place list opens, and next() returns the started intent with its type
        // extra.
        assertEquals("place_en", next(s).getStringExtra("type"));
        assertEquals("20 Freedom Tower", firstWord("place_en"));
        Spinner packs = s.findViewById(R.id.sp_place);
        // Pack 1 is offered first; the click moves the spinner to 2 at once, while the progress
        // bar still shows.
        assertEquals("1", packs.getSelectedItem());
        click(s, R.id.up_place);
        assertShown(s, R.id.progressBar_up, true);
        assertEquals("the next pack is offered", "2", packs.getSelectedItem());
        waitUntil("the pack", () -> !shown(s, R.id.progressBar_up));
        // Once the progress bar is gone, 5000 - 5000 = 0.
        assertEquals("0$", text(s, R.id.tx_credit));
        // The downloaded pack replaced the 20 seeded rows with 10, the first named "place_en 1-1".
        assertEquals("10 place_en 1-1", firstWord("place_en"));
        // The stored pack number moves from 1 to 2, matching the spinner.
        assertEquals(2, SSSP.getInstance(context).getInt("number_update_place", 1));

        // the friend collects the referral's credit the next time Settings asks for its code
        newInstall();
        // A fresh install is given the friend's code, and Settings is opened without settings() so
        // the wait is on the credit rather than on the code.
        SSSP.getInstance(context).putInt("codeId", friend);
        SettingsActivity f = open(SettingsActivity.class, new Intent(context, SettingsActivity.class));
        waitUntil("the referral's credit", () -> text(f, R.id.tx_credit).equals("5000$"));
    }

    @Test
    public void giftShowsAndCopiesTheOwnCode() {
        newInstall();
        GiftActivity g = open(GiftActivity.class, new Intent(context, GiftActivity.class));
        // Once the code is known, the button text is your_code followed by digits.
        waitUntil("the code", () -> text(g, R.id.bt_code).matches(".*\\d+"));
        String code = text(g, R.id.bt_code).replace(context.getString(R.string.your_code), "");
        assertEquals(Integer.parseInt(code), SSSP.getInstance(context).getInt("codeId", -1));

        // The click copies the bare number to the clipboard and toasts it after the copy text.
        click(g, R.id.bt_code);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(context.getString(R.string.copy) + code, toast());

        // The rate button starts an ACTION_EDIT intent whose data is the store URI for this app's
        // package.
        click(g, R.id.bt_bazzar);
        Intent rate = next(g);
        assertEquals(Intent.ACTION_EDIT, rate.getAction());
        assertEquals("bazaar://details?id=com.quareto.spy", rate.getDataString());
    }

    @Test
    public void packsAndWordListsNeedCredit() {
        newInstall();
        SettingsActivity s = settings();

        // a place pack may take the credit down from above -5000, the others from above -2000
        SSSP.getInstance(context).putInt(MainActivity.moneyKey, -4999);
        // -4999 is above -5000, so the place pack goes ahead: -4999 - 5000 = -9999.
        click(s, R.id.up_place);
        waitUntil("the pack", () -> !shown(s, R.id.progressBar_up));
        assertEquals(-9999, credit());
        SSSP.getInstance(context).putInt(MainActivity.moneyKey, -1999);
        // -1999 is above -2000 for food, and the price is the same 5000: -1999 - 5000 = -6999.
        click(s, R.id.up_food);
        waitUntil("the pack", () -> !shown(s, R.id.progressBar_up));
        assertEquals(-6999, credit());
        // -2000 is not above -2000, so the food pack is refused with no_mony and the progress bar
        // never shows.
        SSSP.getInstance(context).putInt(MainActivity.moneyKey, -2000);
        // Resetting first means the toast checked is the one from this click.
        ShadowToast.reset();
        click(s, R.id.up_food);
        assertEquals(context.getString(R.string.no_mony), toast());
        assertShown(s, R.id.progressBar_up, false);
        // -5000 is refused for a place pack too, and after settle() the credit is unchanged.
        SSSP.getInstance(context).putInt(MainActivity.moneyKey, -5000);
        ShadowToast.reset();
        click(s, R.id.up_place);
        assertEquals(context.getString(R.string.no_mony), toast());
        settle();
        assertEquals(-5000, credit());

        // word lists: food is free, the others need credit above 0
        SSSP.getInstance(context).putInt(MainActivity.moneyKey, 0);
        click(s, R.id.rl_food);
        assertEquals("food_en", next(s).getStringExtra("type"));
        ShadowToast.reset();
        // At 0 credit the place list starts nothing, toasts mustBuy and shows the pay message.
        click(s, R.id.rl_place);
        assertNull(next(s));
        assertEquals(context.getString(R.string.mustBuy), toast());
        assertShown(s, R.id.message_pay, true);

        // no network: no pack, whatever the credit
        SSSP.getInstance(context).putInt(MainActivity.moneyKey, 50000);
        // Clearing the active network info leaves no connection, so even 50000 credit gets
        // turn_on_net and no progress bar.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(s, R.id.up_food);
        assertEquals(context.getString(R.string.turn_on_net), toast());
        assertShown(s, R.id.progressBar_up, false);
    }
}
