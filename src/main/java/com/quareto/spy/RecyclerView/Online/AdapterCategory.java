/*
 * Lists categories as rows that show only a name, and opens ActivityShowPlayer for the tapped
 * category with its id and both names. The adapter keeps the caller's list itself.
 * onCreateViewHolder inflates the rows, onBindViewHolder fills each row from that list by
 * position, and getItemCount and remove read and change the same list.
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

import androidx.recyclerview.widget.RecyclerView;

import com.quareto.spy.DB.DBManager;
import com.quareto.spy.Online.ActivityShowPlayer;
import com.quareto.spy.R;

import java.util.List;

public class AdapterCategory extends RecyclerView.Adapter<AdapterCategory.ViewHolder> {
    private String TAG = "AdapterListPages";
    private String Table = "";
    private LayoutInflater mInflater;
    private List<ItemCategory> itemCategories;
    private Context context;
    private DBManager db;

    /**
     * The list is stored by reference, not copied, so any later change the caller makes to it
     * shows on screen only after a matching notify call.
     */
    public AdapterCategory(Context context, List<ItemCategory> itemCategories, String Table) {
        this.mInflater = LayoutInflater.from(context);
        this.itemCategories = itemCategories;
        this.context = context;
        this.Table = Table;
        db = new DBManager(context);
    }

    @Override
    public AdapterCategory.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_list_name, parent, false);
        return new AdapterCategory.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterCategory.ViewHolder holder, int position) {
        final ItemCategory item = itemCategories.get(position);
        Log.d(TAG, "onBindViewHolder:position " + position);
        holder.txt_name_recy.setText(item.getNameFa());
        // The listener is replaced on every bind, so a recycled row always opens the item it
        // currently shows. item is final so the anonymous class can capture it.
        holder.ll_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_support = new Intent(context, ActivityShowPlayer.class);
                intent_support.putExtra("id", item.getId());
                intent_support.putExtra("name_fa", item.getNameFa());
                intent_support.putExtra("name_en", item.getNameEn());
                context.startActivity(intent_support);
            }
        });
    }

    /**
     * Drops the item from the shared list and reports one row removed at that position. The change
     * notice that follows makes the row that slides into that slot bind again. A position outside
     * the list makes remove throw.
     */
    void remove(int position) {
        itemCategories.remove(position);
        notifyItemRangeRemoved(position, 1);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return this.itemCategories.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_name_recy;
        TextView txt_help_game;
        LinearLayout ll_room;

        ViewHolder(View itemView) {
            super(itemView);
            txt_name_recy = itemView.findViewById(R.id.txt_name_game);
            txt_help_game = itemView.findViewById(R.id.txt_help_game);
            ll_room = itemView.findViewById(R.id.ll_room_game);
            // Hidden once, when the holder is created. Binding never makes it visible again, so it
            // stays hidden on recycled rows too.
            txt_help_game.setVisibility(View.GONE);
        }
    }
}
