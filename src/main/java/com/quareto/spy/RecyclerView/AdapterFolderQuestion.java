/*
 * Shows a list of question folders, one row each, and opens only those that are unlocked. A folder
 * counts as unlocked when SSSP returns true for the item's name_en, with false as the default.
 * Binding uses that flag to show either the name_fa text in white or the locked string in red. The
 * row's click listener reads the flag again at tap time, so a change made after binding applies on
 * the next tap. An unlocked tap starts ActivityQuestion; a locked tap shows a short toast.
 */
package com.quareto.spy.RecyclerView;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quareto.spy.Activity.ActivityQuestion;
import com.quareto.spy.DB.DBManager;
import com.quareto.spy.R;
import com.quareto.spy.library.SSSP;

import java.util.List;

public class AdapterFolderQuestion extends RecyclerView.Adapter<AdapterFolderQuestion.ViewHolder> {
    private DBManager db;
    private Context context;
    private String TAG = "AdapterFolderQuestion_log";
    private String Table = "";
    private List<ItemFolderQuestion> itemFolderQuestions;
    private LayoutInflater mInflater;
    // data is passed into the constructor
    public AdapterFolderQuestion(Context context, List<ItemFolderQuestion> itemFolderQuestions) {
        this.mInflater = LayoutInflater.from(context);
        this.itemFolderQuestions = itemFolderQuestions;
        this.context=context;
        db=new DBManager(context);
    }

    // inflates the cell layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_list_name, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the item
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ItemFolderQuestion item = itemFolderQuestions.get(position);


        // A missing key reads as false, so a folder with no stored flag shows as locked.
        if (SSSP.getInstance(context).getBoolean(item.getName_en(),false)) {
            holder.tx_name_fa.setText(item.getName_fa());
            holder.tx_name_fa.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.tx_name_fa.setText(R.string.locked);
            holder.tx_name_fa.setTextColor(context.getResources().getColor(R.color.red_200));
        }


        holder.ll_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures the item for this bind, so a recycled holder gets a new
                // listener for its new item on the next bind.
                if (SSSP.getInstance(context).getBoolean(item.getName_en(),false))

                {Intent intent_support = new Intent(context, ActivityQuestion.class);
                    // ActivityQuestion receives under "name" the same name_en value that serves as
                    // the lock key.
                    intent_support.putExtra("name",item.getName_en());
                    context.startActivity(intent_support);}
                else {
                    Toast.makeText(context, R.string.locked, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The list held here is the caller's own list, so the removal also shows in that list. A
     * position outside 0..size-1 makes List.remove throw.
     */
    void remove(int position) {
        itemFolderQuestions.remove(position);
        notifyItemRangeRemoved(position, 1);
        notifyItemChanged(position);
    }



    @Override
    public int getItemCount() {
        // The count follows the list size, so any change made to the list elsewhere needs a
        // matching notify call.
        return itemFolderQuestions.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tx_name_fa;
        TextView txt_delete_recy;
        TextView txt_help_game;
        TextView txt_name_recy;
        LinearLayout ll_room;



        ViewHolder(View itemView) {
            super(itemView);
            tx_name_fa = itemView.findViewById(R.id.txt_name_game);
            txt_help_game=itemView.findViewById(R.id.txt_help_game);
            ll_room=itemView.findViewById(R.id.ll_room_game);
            // This list always hides the help line of the shared row_list_name layout.
            txt_help_game.setVisibility(View.GONE);
        }


    }
}
