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
 * Diamond packs bought through the app store's billing; a purchase adds its diamonds to
 * rate_almas, which the quiz screens spend on hints.
 */
public class ActivityPurchas2 extends AppCompatActivity {
    private String TAG = "ActivityPurchas2_log";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchas);

        RelativeLayout rv_30 = findViewById(R.id.rv_30);
        RelativeLayout rv_60 = findViewById(R.id.rv_60);
        RelativeLayout rv_100 = findViewById(R.id.rv_100);

        rv_30.setOnClickListener(v -> buy("diamonds_30", 30));
        rv_60.setOnClickListener(v -> buy("diamonds_60", 60));
        rv_100.setOnClickListener(v -> buy("diamonds_100", 100));
    }

    private void buy(String productId, int diamonds) {
        StoreBilling.purchase(productId, (id, purchased) -> {
            if (purchased) {
                // The balance starts at 5 when nothing is stored yet, as in the quiz screens.
                int rate_almas = SSSP.getInstance(this).getInt(MainActivity.SS_rate_almas, 5);
                SSSP.getInstance(this).putInt(MainActivity.SS_rate_almas, rate_almas + diamonds);
            } else {
                Log.d(TAG, "not purchased: " + id);
            }
        });
    }
}
