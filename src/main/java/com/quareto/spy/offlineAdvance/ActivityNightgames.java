/*
 * Shows three buttons that each send the user outside this app: one opens a fixed web address, and
 * two start separate game apps by package name. For the two game buttons, appInstalledOrNot picks
 * the branch. An installed app is started through its launch intent, or through its market details
 * page if it has no launch intent. A missing app gets its store web page instead.
 */
package com.quareto.spy.offlineAdvance;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.quareto.spy.R;

public class ActivityNightgames extends AppCompatActivity {

    Button bt_sherlockـholmes;
    Button bt_pirate_game;
    Button bt_wink_game;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nightgames);
        bt_sherlockـholmes = findViewById(R.id.bt_sherlockـholmes);
        bt_pirate_game = findViewById(R.id.bt_pirate_game);
        bt_wink_game = findViewById(R.id.bt_wink_game);


        // Hands the fixed URL to whichever app handles ACTION_VIEW for it, usually a browser.
        bt_sherlockـholmes.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://puzzle.example"))));
        bt_pirate_game.setOnClickListener(v -> {
            String packname_pirate = "com.nightgames.pirate";
            if (appInstalledOrNot(packname_pirate)){
                Intent intent = getPackageManager().getLaunchIntentForPackage(packname_pirate);
                if(intent != null){
                    // FLAG_ACTIVITY_NEW_TASK starts the other app in its own task rather than on
                    // top of this one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else{
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.setData(Uri.parse("market://details?id=" + packname_pirate));
                    startActivity(intent1);
                }
            }
            else{
                // Not installed: the store's https page for the same package is opened.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/app/com.nightgames.pirate"));
                startActivity(browserIntent);
            }




        });

        // Same three-way choice as the pirate button, for a different package.
        bt_wink_game.setOnClickListener(v -> {
            String packname = "com.quareto.wink";

            if (appInstalledOrNot(packname)){
                Intent intent = getPackageManager().getLaunchIntentForPackage(packname);
                if(intent != null){
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else{
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.setData(Uri.parse("market://details?id=" + packname));
                    startActivity(intent1);
                }
            }
            else{
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/app/com.quareto.wink"));
                startActivity(browserIntent);
            }





        });
    }

    /**
     * getPackageInfo succeeds for an installed package and throws NameNotFoundException otherwise,
     * which is caught and turned into false; the returned info itself is discarded.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }
}
