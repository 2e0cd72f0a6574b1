/*
 * Lists the names stored in one table as rows that can be checked or deleted. Each change is
 * written straight to the database through DBManager. A row's checkbox mirrors the item's status,
 * where "0" means checked. After a toggle or a delete, the adapter counts the records in the
 * "player" table whose status is "0" and passes that count to the InterfaceUpdateList listener, so
 * the host can refresh its total. Each database use here calls open() first and close() last.
 */
package com.quareto.spy.RecyclerView;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quareto.spy.DB.DBManager;
import com.quareto.spy.R;

import java.util.List;

public class AdapterName extends RecyclerView.Adapter<AdapterName.ViewHolder> {
    private DBManager db;
    private String TAG = "AdapterListPages";
    private String Table = "";
    private List<ItemListName> itemListNames;
    private Context context;
    private LayoutInflater mInflater;
    private InterfaceUpdateList listener;
    // data is passed into the constructor
    public AdapterName(Context context,InterfaceUpdateList listener, List<ItemListName> itemListNames,String Table) {
        this.mInflater = LayoutInflater.from(context);
        this.itemListNames = itemListNames;
        this.context=context;
        this.listener=listener;
        this.Table=Table;
        db=new DBManager(context);
    }

    // inflates the cell layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_list, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the item
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ItemListName item = itemListNames.get(position);
        Log.d(TAG, "onBindViewHolder:position "+position);


        holder.ch_name_recy.setText(item.getName());
        // Any status other than "0" shows as unchecked. setChecked is called in both branches
        // because a recycled holder keeps the check state of the row it showed before.
        if (item.getStatus().equals("0"))
            holder.ch_name_recy.setChecked(true);
        else
            holder.ch_name_recy.setChecked(false);


        // This uses a click listener and not a checked-change listener, so the setChecked calls
        // made during binding never write to the database.
        holder.ch_name_recy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The checkbox has already toggled when onClick runs, so isChecked() is the
                    // new state: checked stores "0", unchecked stores "1", in the item as in the
                    // table, so a later rebind shows it.
                    if(((CompoundButton)view).isChecked()){
                        System.out.println("Checked");
                        item.setStatus("0");
                        db.open();
                        db.UpdateItemUse(Table,item.getName(),"0");
                        db.close();
                    }else{
                        System.out.println("Un-Checked");
                        item.setStatus("1");
                        db.open();
                        db.UpdateItemUse(Table,item.getName(),"1");
                        db.close();
                    }
                db.open();
                // If three records in the player table have status "0", the listener receives 3.
                Cursor cursor = db.getSpecifiedRecords("player"
                                ,"status","0");
                listener.update_list_player(cursor.getCount());
                db.close();

            }
        });


        holder.img_delete_recy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition gives the row's current position, which can differ from the
                // bind-time position after earlier deletes. notifyDataSetChanged then rebinds
                // every row.
                itemListNames.remove(holder.getAdapterPosition());
                notifyDataSetChanged();
                db.open();
                // The table row is matched by its name column against the item's name.
                db.delete(Table, "name",item.getName() );
                Cursor cursor = db.getSpecifiedRecords("player"
                        ,"status","0");
                listener.update_list_player(cursor.getCount());
                db.close();
            }
        });
    }

    /**
     * Removes the entry from the caller's list and notifies one removed row; the position must be
     * within 0..size-1.
     */
    void remove(int position) {
        itemListNames.remove(position);
        notifyItemRangeRemoved(position, 1);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return itemListNames.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_name_recy;
        CheckBox ch_name_recy;
        ImageView img_delete_recy;
        LinearLayout ll_room;



        ViewHolder(View itemView) {
            super(itemView);
            // No separate name view is looked up, because the name is shown as the checkbox's own
            // text.
            ch_name_recy = itemView.findViewById(R.id.ch_name_recy);
            img_delete_recy=itemView.findViewById(R.id.img_delete_recy);
            ll_room=itemView.findViewById(R.id.ll_room);
        }


    }
}
