/*
 * A menu screen whose buttons start other activities: the simple offline game, the advanced roster
 * screen, an online category list and gift screens. Two more buttons open an update download link
 * and install a package from the public Downloads folder.
 */
package com.quareto.spy.offlineAdvance;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.quareto.spy.Activity.ActivityPoolakeyGift;
import com.quareto.spy.Activity.ActivityZalroDorGift;
import com.quareto.spy.Activity.GiftActivity;
import com.quareto.spy.Online.ActivityGetCateOnline;
import com.quareto.spy.MainActivity;
import com.quareto.spy.R;
import com.quareto.spy.offline.ActivityOffline;

import java.io.File;

public class ActivityofflineModelGame extends AppCompatActivity {
    Button bt_gift,bt_gift_buy,bt_up,bt_instal,bt_simple_game,bt_advanced_game,bt_online_game;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_model_game);
        bt_gift = findViewById(R.id.bt_gift);
        bt_gift_buy = findViewById(R.id.bt_gift_buy);
        bt_up = findViewById(R.id.bt_up);
        bt_instal = findViewById(R.id.bt_instal);
        bt_simple_game = findViewById(R.id.bt_simple_game);
        bt_advanced_game = findViewById(R.id.bt_advanced_game);
        bt_online_game = findViewById(R.id.bt_online_game);

        // Hands the link to whatever app handles ACTION_VIEW for that URI.
        bt_up.setOnClickListener((view)->{
            Intent viewIntent =
                    new Intent("android.intent.action.VIEW",
                            Uri.parse("https://downloads.example/wp-content/themes/ringtone/api/spy.apk"));
            startActivity(viewIntent);
        });
        bt_instal.setOnClickListener((view)->{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Expects the package at Downloads/spy.apk. FileProvider turns it into a content URI
            // under the authority packageName + ".provider", and FLAG_GRANT_READ_URI_PERMISSION
            // lets the receiving app read it.
            File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(downloads, "spy" + ".apk")), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        });
        bt_simple_game.setOnClickListener((view)->{
            startActivity(new Intent(this,ActivityOffline.class));
        });
        bt_advanced_game.setOnClickListener((view)->{
            startActivity(new Intent(this,ActivityofflineList.class));
        });
        bt_online_game.setOnClickListener((view)->{
            Intent intent = new Intent(this, ActivityGetCateOnline.class);
            // The "type" extra is set to "place" for ActivityGetCateOnline.
            intent.putExtra("type", "place");
            startActivity(intent);
        });
        bt_gift.setOnClickListener((view)-> {
            startActivity(new Intent(this, GiftActivity.class));
        });

        bt_gift_buy.setOnClickListener((view)->{
            // The gift screen is chosen by MainActivity.typeBuy. The two checks are separate ifs,
            // so a value that matches neither constant starts nothing.
            if(MainActivity.typeBuy == MainActivity.ZalroDor){
                startActivity(new Intent(this, ActivityZalroDorGift.class));

            }
            if(MainActivity.typeBuy == MainActivity.Bazaar){
                startActivity(new Intent(this, ActivityPoolakeyGift.class));

            }
        });
    }

}
