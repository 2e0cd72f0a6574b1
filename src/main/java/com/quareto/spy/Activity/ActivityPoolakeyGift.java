/*
 * Sells three store products. Each adds a fixed credit to the balance stored in SSSP under
 * MainActivity.moneyKey once StoreBilling reports it purchased. onCreate binds each pack's row to
 * buy with its product id and credit. buy reads the current balance (0 if unset), logs it and
 * stores the sum. A purchase that is not reported as bought only logs its id.
 */
package com.quareto.spy.Activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.quareto.spy.MainActivity;
import com.quareto.spy.R;
import com.quareto.spy.library.SSSP;
import com.quareto.standin.billing.StoreBilling;

/**
 * Credit packs bought through the app store's billing (MainActivity.Bazaar), the counterpart of
 * ActivityZalroDorGift: the same three packs, the same credit added to moneyKey on a purchase.
 */
public class ActivityPoolakeyGift extends AppCompatActivity {
    private String TAG = "ActivityPoolakeyGift_log";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poolakey_gift);

        RelativeLayout rl_purchase_kt_30 = findViewById(R.id.rl_purchase_kt_30);
        RelativeLayout rl_purchase_kt_60 = findViewById(R.id.rl_purchase_kt_60);
        RelativeLayout rl_purchase_kt_100 = findViewById(R.id.rl_purchase_kt_100);

        // The 30 pack adds 35000; for example, a balance of 1000 becomes 36000.
        rl_purchase_kt_30.setOnClickListener(v -> buy("credit_30", 35000));
        rl_purchase_kt_60.setOnClickListener(v -> buy("credit_60", 60000));
        rl_purchase_kt_100.setOnClickListener(v -> buy("credit_100", 100000));
    }

    private void buy(String productId, int credit) {
        StoreBilling.purchase(productId, (id, purchased) -> {
            if (purchased) {
                int real_p = SSSP.getInstance(this).getInt(MainActivity.moneyKey, 0);
                Log.d(TAG, "real_p: " + real_p);
                // Read and write are separate calls, so each reported purchase adds its credit
                // once to whatever is stored at that moment.
                SSSP.getInstance(this).putInt(MainActivity.moneyKey, real_p + credit);
            } else {
                Log.d(TAG, "not purchased: " + id);
            }
        });
    }
}
