/*
 * Shows one read-only summary row per player, with a numbered label, the name, the rank and the
 * role. The role text is coloured by its kind. Rows have no click handling: binding only sets text
 * and colours from the item's fields.
 */
package com.quareto.spy.RecyclerView;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quareto.spy.DB.DBManager;
import com.quareto.spy.R;

import java.util.List;

public class AdapterNameShow extends RecyclerView.Adapter<AdapterNameShow.ViewHolder> {
    private DBManager db;
    private MediaPlayer mPlayer;
    private String TAG = "AdapterNameShow_log";

    private List<ItemListName> itemListNames;
    private Context context;
    private LayoutInflater mInflater;
    // data is passed into the constructor
    public AdapterNameShow(Context context, List<ItemListName> itemListNames) {
        this.mInflater = LayoutInflater.from(context);
        this.itemListNames = itemListNames;
        this.context=context;
        db=new DBManager(context);


    }

    // inflates the cell layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_list_name_show, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the item
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ItemListName item = itemListNames.get(position);
        Log.d(TAG, "position "+position);



        // The label is a fixed prefix followed by the position plus one, so the first row ends in
        // 1.
        holder.tx_number_person.setText("نفر"+(position+1));
        holder.tx_name_show.setText(item.getName());
        // The rank is a String, so setText shows it as text and does not look it up as a resource
        // id.
        holder.tx_rank_show.setText(item.getRank());
        // The status is set first, and the final else then replaces any status that matches no
        // role with the citizen string.
        holder.tx_status_show.setText(item.getStatus());
            // Statuses are compared with the current resource strings, so a status stored in
            // another language falls through to the citizen case.
            if(item.getStatus().equals(context.getResources().getString(R.string.spy))){
                holder.tx_status_show.setText(item.getStatus());
                holder.tx_status_show.setTextColor(context.getResources().getColor(R.color.red_400));
            }
            else if(item.getStatus().equals(context.getResources().getString(R.string.sheriff))){
                holder.tx_status_show.setText(context.getResources().getString(R.string.sheriff));
                holder.tx_status_show.setTextColor(context.getResources().getColor(R.color.Green_400));
            }
            else if(item.getStatus().equals(context.getResources().getString(R.string.joker))){
                holder.tx_status_show.setText(context.getResources().getString(R.string.joker));
                holder.tx_status_show.setTextColor(context.getResources().getColor(R.color.red_400));
            }
            else if(item.getStatus().equals(context.getResources().getString(R.string.rulse))){
                holder.tx_status_show.setText(context.getResources().getString(R.string.rulse));
            }

            else{
                holder.tx_status_show.setTextColor(context.getResources().getColor(R.color.white));
                holder.tx_status_show.setText(R.string.citizen);

            }
    }



    @Override
    public int getItemCount() {
        return itemListNames.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
            tx_number_person = itemView.findViewById(R.id.tx_number_person);
            tx_name_show=itemView.findViewById(R.id.tx_name_show);
            tx_rank_show=itemView.findViewById(R.id.tx_rank_show);
            tx_status_show=itemView.findViewById(R.id.tx_status_show);
            ll_room=itemView.findViewById(R.id.ll_room_game);
        }
        TextView tx_number_person;
        TextView tx_name_show;
        TextView tx_rank_show;
        TextView tx_status_show;
        LinearLayout ll_room;

    }
}
