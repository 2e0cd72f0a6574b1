/*
 * Checks the card helpers against one edit field. The PAN formatter puts a dash after every four
 * digits as keys arrive and turns the text red once the number fails the Luhn check. The Luhn
 * check is also tested on its own, and so is the parsing of a month/year expiry. JUnit builds a
 * new instance for each test, so every test gets a fresh field.
 */
package app.payment;

import static org.junit.Assert.*;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The card rules: PAN grouping as typed, the Luhn check and the expiry parsing. */
@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {

    private final AppCompatEditText field = new AppCompatEditText(RuntimeEnvironment.getApplication());

    private int color(int id) {
        return ContextCompat.getColor(field.getContext(), id);
    }

    /**
     * Appends one character at a time, so the formatter reacts to each key as it would to real
     * typing.
     */
    private void type(String keys) {
        for (char c : keys.toCharArray()) field.append(String.valueOf(c));
    }

    @Test
    public void panIsGroupedAsTypedAndABadNumberIsRed() {
        CardFormatKtKt.addCardFormatter(field);
        type("60379912");
        assertEquals("6037-9912", field.getText().toString());
        // Removing the last four characters leaves "6037-", and the next line requires the
        // formatter to drop the dangling dash as well.
        for (int i = 0; i < 4; i++) field.getText().delete(field.length() - 1, field.length());
        assertEquals("6037", field.getText().toString());
        type("991234567893");
        assertEquals("6037-9912-3456-7893", field.getText().toString());
        assertEquals("6037991234567893", CardFormatKtKt.getDigits(field));
        assertEquals(color(android.R.color.black), field.getCurrentTextColor());
        // Index 18 is the final digit of the 19-character grouped text, and turning its 3 into 0
        // gives the number that fails the Luhn check below.
        field.getText().replace(18, 19, "0");
        assertEquals(color(android.R.color.holo_red_dark), field.getCurrentTextColor());
    }

    @Test
    public void luhn() {
        assertTrue(CardFormatKtKt.isValidLuhn("6037991234567893"));
        assertTrue(CardFormatKtKt.isValidLuhn("4111-1111-1111-1111"));
        assertFalse(CardFormatKtKt.isValidLuhn("6037991234567890"));
        assertFalse(CardFormatKtKt.isValidLuhn("4111111111111112"));
    }

    @Test
    public void expiryIsParsedAndChecked() {
        assertNull(CardFormatKtKt.parseExpiryDate(field));
        field.setText("05 / 08");
        CardExpiry expiry = CardFormatKtKt.parseExpiryDate(field);
        assertEquals("05", expiry.getMonth());
        assertEquals("08", expiry.getYear());
        assertTrue(expiry.isValid());
        // Month 13, month 00, empty parts, a missing slash and letters all still parse to an
        // object, but one that is not valid.
        for (String bad : new String[]{"13/08", "00/08", " / ", "0508", "ab/08"}) {
            field.setText(bad);
            assertFalse(bad, CardFormatKtKt.parseExpiryDate(field).isValid());
        }
    }
}
