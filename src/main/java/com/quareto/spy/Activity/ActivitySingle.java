/*
 * Shows the single-player room menu. It reads the unlock flags "country", "city" and "location"
 * from SSSP, enables each room's label and shows an open-lock icon when its flag is true. Each of
 * the five rows passes a "name" extra: the online row opens ActivityGetCateOnline, and the others
 * open ActivityFolderQus with "public", "country", "city" or "location". onRestart rebuilds the
 * screen so the flags are read again after the player returns, and the action bar opens the
 * diamond purchase screen.
 */
package com.quareto.spy.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.quareto.spy.Online.ActivityGetCateOnline;
import com.quareto.spy.R;
import com.quareto.spy.library.SSSP;

public class ActivitySingle extends AppCompatActivity {

    private LinearLayout ll_online, ll_public, ll_country, ll_city, ll_location;
    private TextView room_public, room_country, room_city, room_location;
    private String TAG = "ActivitySingle_log";

    /**
     * On return from another screen, this instance finishes and starts again from the same intent.
     * onCreate then runs again and picks up any room unlocked meanwhile, because the flags are
     * read only there.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart: ");
        Intent intent = getIntent();
        finish();
        startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single);


        ll_online = findViewById(R.id.ll_online);

        ll_public = findViewById(R.id.ll_public);

        ll_country = findViewById(R.id.ll_country);

        ll_city = findViewById(R.id.ll_city);

        ll_location = findViewById(R.id.ll_location);

        room_public = findViewById(R.id.room_public);

        room_country = findViewById(R.id.room_country);
        ImageView img_lock_country = findViewById(R.id.img_lock_country);
        // True means unlocked. It enables the text and shows the open-lock icon.
        // The default is locked.
        boolean open_room_country = SSSP.getInstance(ActivitySingle.this).getBoolean("country", false);
        room_country.setEnabled(open_room_country);

        // Only the unlocked case changes the icon; a locked room keeps the icon the layout gives
        // it.
        if (open_room_country) {
            img_lock_country.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_lock_open_24, getTheme()));
        }

        room_city = findViewById(R.id.room_city);
        ImageView img_lock_city = findViewById(R.id.img_lock_city);
        // The same steps as the country room, under the key "city"; the location room below uses
        // "location".
        boolean open_room_city = SSSP.getInstance(ActivitySingle.this).getBoolean("city", false);
        room_city.setEnabled(open_room_city);
        if (open_room_city) {
            img_lock_city.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_lock_open_24, getTheme()));
        }

        room_location = findViewById(R.id.room_location);
        ImageView img_lock_location = findViewById(R.id.img_lock_location);
        boolean open_room_location = SSSP.getInstance(ActivitySingle.this).getBoolean("location", false);
        room_location.setEnabled(open_room_location);
        if (open_room_location) {
            img_lock_location.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_lock_open_24, getTheme()));
        }


        ClickItem();

    }

    private void ClickItem() {
        ll_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The online row sends "public", the same value as the public row, but opens
                // ActivityGetCateOnline.
                Intent intent_support = new Intent(ActivitySingle.this, ActivityGetCateOnline.class);
                intent_support.putExtra("name", "public");
                startActivity(intent_support);
            }
        });

        ll_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_support = new Intent(ActivitySingle.this, ActivityFolderQus.class);
                intent_support.putExtra("name", "public");
                startActivity(intent_support);
            }
        });
        ll_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_support = new Intent(ActivitySingle.this, ActivityFolderQus.class);
                intent_support.putExtra("name", "country");
                startActivity(intent_support);
            }
        });
        ll_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_support = new Intent(ActivitySingle.this, ActivityFolderQus.class);
                intent_support.putExtra("name", "city");
                startActivity(intent_support);
            }
        });
        ll_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_support = new Intent(ActivitySingle.this, ActivityFolderQus.class);
                intent_support.putExtra("name", "location");
                startActivity(intent_support);
            }
        });
    }

    /**
     * Creates menu: creates items in the action bar if it is present
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_buy_diamonds, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Called when the user selects action bar item (currently buy diamonds)
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Only almas_menu is handled here: it opens ActivityPurchas2 and returns true so the tap
        // is consumed. Any other id goes to the default handling.
        if (id == R.id.almas_menu){
            startActivity(new Intent(this, ActivityPurchas2.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
