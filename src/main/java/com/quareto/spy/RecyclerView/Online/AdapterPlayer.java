/*
 * Lists players as rows of username and rank. A tap opens ActivityQuestionPlayer for that player,
 * unless the row belongs to the current user. onBindViewHolder reads the caller's list by position
 * and sets a fresh click listener on every bind, so a recycled row acts on the player it now
 * shows. remove and getItemCount work on that same list.
 */
package com.quareto.spy.RecyclerView.Online;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quareto.spy.DB.DBManager;
import com.quareto.spy.Online.ActivityQuestionPlayer;
import com.quareto.spy.R;
import com.quareto.spy.library.SSSP;

import java.util.List;

public class AdapterPlayer extends RecyclerView.Adapter<AdapterPlayer.ViewHolder> {
    private String TAG = "AdapterListPages";
    private String Table = "";
    private LayoutInflater mInflater;
    private List<ItemPlayer> itemPlayers;
    private Context context;
    private DBManager db;

    public AdapterPlayer(Context context, List<ItemPlayer> itemPlayers, String Table) {
        this.mInflater = LayoutInflater.from(context);
        this.itemPlayers = itemPlayers;
        this.context = context;
        this.Table = Table;
        db = new DBManager(context);
    }

    @Override
    public AdapterPlayer.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_list_player, parent, false);
        return new AdapterPlayer.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterPlayer.ViewHolder holder, int position) {
        final ItemPlayer item = itemPlayers.get(position);
        Log.d(TAG, "onBindViewHolder:position " + position);

        holder.tx_username.setText(item.getUsername());
        holder.tx_rank.setText(item.getRank());

        holder.ll_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current user's id is read when the row is tapped, not when it is bound. If
                // nothing is stored, the default is "0", so only a row whose user_id is "0" then
                // counts as the current user.
                SSSP sssp = SSSP.getInstance(context);
                String first_user_id = sssp.getString("user_id" , "0");
                // The ids are compared as strings, and getUser_id must not return null. Example:
                // with "42" stored, tapping the row "42" shows the this_you toast, while tapping
                // the row "7" opens the questions with user_id "7" and that row's cate_id.
                if (!item.getUser_id().equals(first_user_id)) {
                    Intent intent_support = new Intent(context, ActivityQuestionPlayer.class);
                    intent_support.putExtra("user_id", item.getUser_id());
                    intent_support.putExtra("cate_id", item.getCategory_id());
                    context.startActivity(intent_support);
                } else {
                    Toast.makeText(context, R.string.this_you, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Drops one player from the shared list and reports the row removed. It then asks the row now
     * at that slot to rebind. A position outside the list makes remove throw.
     */
    void remove(int position) {
        itemPlayers.remove(position);
        notifyItemRangeRemoved(position, 1);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return this.itemPlayers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tx_username;
        TextView tx_rank;
        LinearLayout ll_room;
        LinearLayout ll_ch_player;

        ViewHolder(View itemView) {
            super(itemView);
            tx_username = itemView.findViewById(R.id.tx_username);
            tx_rank = itemView.findViewById(R.id.tx_rank);
            ll_room = itemView.findViewById(R.id.ll_room_player);
            ll_ch_player = itemView.findViewById(R.id.ll_ch_player);
        }
    }
}
