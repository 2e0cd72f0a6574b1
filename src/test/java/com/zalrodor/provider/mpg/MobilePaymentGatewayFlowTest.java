package com.zalrodor.provider.mpg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.google.gson.Gson;
import com.quareto.standin.MpgRoutes;
import com.quareto.standin.StandInServer;
import com.zalrodor.provider.core.view.ButtonProgress;
import com.zalrodor.provider.model.response.ShetabResponse;
import com.zalrodor.safekeyboard.SafeKeyboardSheet;
import com.zalrodor.toolbox.ShetabRouter;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import ui.cardpicker.ExpiryPickerSheet;

/** M1: ShetabRouter opens the gateway screen, the card is entered and paid, the caller gets the result. */
@RunWith(RobolectricTestRunner.class)
public class MobilePaymentGatewayFlowTest {

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View sheet(FragmentActivity a, Class<?> type) {
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(type.getName());
        assertNotNull(type.getSimpleName() + " shown", f);
        return f.requireView();
    }

    /** Presses the safe keyboard's keys by the digits they show. */
    private static void typeOnKeyboard(FragmentActivity a, String digits) {
        View pad = sheet(a, SafeKeyboardSheet.class);
        int[] keys = {R.id.btn_key_0, R.id.btn_key_1, R.id.btn_key_2, R.id.btn_key_3, R.id.btn_key_4,
                R.id.btn_key_5, R.id.btn_key_6, R.id.btn_key_7, R.id.btn_key_8, R.id.btn_key_9};
        for (char d : digits.toCharArray())
            for (int id : keys)
                if (((TextView) pad.findViewById(id)).getText().toString().equals(String.valueOf(d)))
                    pad.findViewById(id).performClick();
    }

    @Test
    public void cardPaymentFromShetabRouterReachesTheGatewayAndReturnsTheResult() throws Exception {
        StandInServer.start();
        String answer = MpgRoutes.open("A00000000000000000000000000000000042", "Spy Shop", 150000);
        FragmentActivity caller = Robolectric.setupActivity(FragmentActivity.class);
        new ShetabRouter(caller).apply(new Gson().fromJson(answer, ShetabResponse.class));
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(1002, started.requestCode);
        assertEquals("zmpg", started.intent.getData().getScheme());

        MobilePaymentGatewayActivity a =
                Robolectric.buildActivity(MobilePaymentGatewayActivity.class, started.intent).setup().get();
        waitFor(() -> text(a, R.id.txt_merchant_name).equals("Spy Shop"));
        assertTrue(text(a, R.id.btn_pay), text(a, R.id.btn_pay).contains("150,000"));
        assertEquals(View.GONE, a.findViewById(R.id.progress_circular).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_cards).getVisibility());

        TextView pan = a.findViewById(R.id.edt_pan);
        for (char c : "6037991234567893".toCharArray()) pan.append(String.valueOf(c));
        assertEquals("6037-9912-3456-7893", pan.getText().toString());

        a.findViewById(R.id.btn_pay).performClick();
        assertEquals(a.getString(R.string.zalrodor_sdk_mpg_invalid_pin), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.edt_cvv).performClick();
        later(600);
        typeOnKeyboard(a, "123");
        assertEquals("123", text(a, R.id.edt_cvv));

        a.findViewById(R.id.btn_otp).performClick();
        waitFor(() -> a.getString(R.string.zalrodor_sdk_mpg_sent).equals(ShadowToast.getTextOfLatestToast()));
        later(1000);
        String otpLabel = ((ButtonProgress) a.findViewById(R.id.btn_otp)).getText();
        assertTrue(otpLabel, otpLabel.startsWith("01:5"));

        a.findViewById(R.id.edt_pin).performClick();
        later(600);
        typeOnKeyboard(a, "12345");
        sheet(a, SafeKeyboardSheet.class).findViewById(R.id.btn_key_next).performClick();
        later(100);
        sheet(a, ExpiryPickerSheet.class).findViewById(R.id.btn_confirm).performClick();
        later(2000);
        assertTrue(text(a, R.id.edt_date), text(a, R.id.edt_date).matches("01/\\d\\d"));

        a.findViewById(R.id.btn_pay).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("com.zalrodor.provider.mpg.payment.result", result.getAction());
        Uri paid = result.getData();
        assertTrue(paid.getQueryParameter("id").startsWith("SID-"));
        assertEquals("150000", paid.getQueryParameter("amount"));
    }
}
