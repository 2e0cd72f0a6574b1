/*
 * Runs a round of the offline game, one row per player, with each row stepping through states kept
 * in the item's id field. In state "0" a tap reveals the player's role (status) and help text, and
 * in state "1" a tap shows the name again and greys the row. In state "2" a tap is a guess.
 * Picking the joker, reaching as many wrong picks as there are spies, or finding every spy ends
 * the round and awards points through DBManager.GivingPoints. The listener's finishGame then
 * receives 1 or 0. The correct and wrong counters are kept in SSSP, so they carry over between
 * taps.
 */
package com.quareto.spy.RecyclerView;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quareto.spy.DB.DBManager;
import com.quareto.spy.R;
import com.quareto.spy.library.SSSP;
import com.quareto.spy.offlineAdvance.ActivityOfflineAdvancedGame;

import java.util.ArrayList;
import java.util.List;

public class AdapterNameGame extends RecyclerView.Adapter<AdapterNameGame.ViewHolder> {
    private DBManager db;
    private InterfaceNameGame listener;
    private ArrayList<Integer> number_spy;
    private MediaPlayer mPlayer;
    private String TAG = "AdapterListPages";
    private List<ItemListName> itemListNames;
    private Context context;
    private LayoutInflater mInflater;
    // data is passed into the constructor
    public AdapterNameGame(Context context, ActivityOfflineAdvancedGame listener, List<ItemListName> itemListNames
    ,ArrayList<Integer> number_spy) {
        this.mInflater = LayoutInflater.from(context);
        this.itemListNames = itemListNames;
        this.number_spy=number_spy;
        this.context=context;
        db=new DBManager(context);
        this.listener=listener;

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
        final ItemListName item = itemListNames.get(position);
        // Binding sets only the name. Role, help and colour changes made by taps are not reapplied
        // on rebind, but the item's id state is kept.
        holder.txt_name_recy.setText(item.getName());



        holder.ll_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getId().equals("0")){
                    // Each sound gets its own MediaPlayer, which releases itself on completion;
                    // the field keeps only the latest one.
                    mPlayer = MediaPlayer.create(context, R.raw.click);
                    mPlayer.start();
                    mPlayer.setOnCompletionListener(MediaPlayer::release);
                        holder.txt_name_recy.setText(item.getStatus());
                        holder.txt_help_game.setText(item.getHelp());
                        holder.txt_name_recy.setTextColor(context.getResources().getColor(R.color.blue_100));

                        // For a spy or a sheriff, a role-specific prefix string goes before the
                        // item's help text. Other roles show the help text as it is.
                        if(item.getStatus().equals(context.getResources().getString(R.string.spy))){
                            holder.txt_help_game.setText(context.getResources().getString(R.string.help)+item.getHelp());
                        }
                        if(item.getStatus().equals(context.getResources().getString(R.string.sheriff))){
                            holder.txt_help_game.setText(context.getResources().getString(R.string.help_sheriff)+item.getHelp());
                        }
                    // The next tap on this row takes the "1" branch.
                    item.setId("1");
                }
                else if (item.getId().equals("1")){
                    mPlayer = MediaPlayer.create(context, R.raw.next);
                    mPlayer.start();
                    mPlayer.setOnCompletionListener(MediaPlayer::release);
                    holder.txt_name_recy.setText(item.getName());
                    holder.txt_help_game.setText(R.string.finish);
                    holder.txt_help_game.setTextColor(context.getResources().getColor(R.color.grey_600));
                    item.setId("2");
                    // Moving to "2" makes the next tap on this row a guess.
                    holder.txt_name_recy.setTextColor(context.getResources().getColor(R.color.grey_600));
                }
                else if (item.getId().equals("2")){
                    // State "2" is the guessing phase; taps do nothing unless the "start"
                    // preference is true, which the Start button sets for each round.
                    if(SSSP.getInstance(context).getBoolean("start",true)) {
                        // Picking the joker ends the round at once with winner 1. Every spy and
                        // the joker get their rank plus 4, so a spy ranked "3" is passed 7. Their
                        // ids are also reset to "0". Rank is parsed with Integer.parseInt, so a
                        // rank that is not numeric throws NumberFormatException.
                        if (item.getStatus().equals(context.getResources().getString(R.string.joker))) {
                            db.open();
                            for(int i=0;i<itemListNames.size();i++){
                                if(itemListNames.get(i).getStatus().equals(context.getResources().getString(R.string.spy))
                                        || itemListNames.get(i).getStatus().equals(context.getResources().getString(R.string.joker))){
                                    itemListNames.get(i).setId("0");
                                    db.GivingPoints(itemListNames.get(i).getName(), Integer.parseInt(itemListNames.get(i).getRank())+4);
                                }
                            }
                            db.close();

                            listener.finishGame(1);
                        }
                        else if (item.getStatus().equals(context.getResources().getString(R.string.spy))) {
                            MediaPlayer mPlayer_correct = MediaPlayer.create(context, R.raw.correct);
                            mPlayer_correct.start();
                            mPlayer_correct.setOnCompletionListener(MediaPlayer::release);
                            holder.txt_name_recy.setText(R.string.spy);
                            holder.txt_name_recy.setTextColor(0xFF00FF00);
                            // count_true lives in preferences, so correct picks add up across taps
                            // until a round end or the next round's draw resets it.
                            int i = SSSP.getInstance(context).getInt("count_true", 0);
                            SSSP.getInstance(context).putInt("count_true", ++i);

                            // With two spies, the first correct pick leaves i at 1 and nothing
                            // more happens. The second pick makes i 2, which meets the size of 2,
                            // so every player who is neither a spy nor the joker gets rank plus 2
                            // and the round ends with winner 0.
                            if (i >= number_spy.size()) {
                                db.open();
                                for(int j=0;j<itemListNames.size();j++){
                                    if(!itemListNames.get(j).getStatus().equals(context.getResources()
                                            .getString(R.string.spy))
                                            && !itemListNames.get(j).getStatus().equals(context.getResources()
                                            .getString(R.string.joker))){
                                        itemListNames.get(j).setId("0");
                                        db.GivingPoints(itemListNames.get(j).getName(), Integer.parseInt(itemListNames.get(j).getRank())+2);
                                    }

                                }
                                db.close();
                                // Both counters are reset here, in the wrong-pick branch and when
                                // the next round is drawn.
                                SSSP.getInstance(context).putInt("count_true", 0);
                                SSSP.getInstance(context).putInt("count_wrong", 0);
                                listener.finishGame(0);
                            }
                        } else {
                            MediaPlayer mPlayer_wrong = MediaPlayer.create(context, R.raw.wrong);
                            mPlayer_wrong.start();
                            mPlayer_wrong.setOnCompletionListener(MediaPlayer::release);
                            // Wrong picks add up the same way. With a single spy, the first wrong
                            // pick makes i 1 and ends the round.
                            int i = SSSP.getInstance(context).getInt("count_wrong", 0);
                            SSSP.getInstance(context).putInt("count_wrong", ++i);
                            holder.txt_name_recy.setText(R.string.citizen);
                            holder.txt_name_recy.setTextColor(0xFFFF0000);
                            if (i >= number_spy.size()) {
                                db.open();
                                for(int j=0;j<itemListNames.size();j++){
                                        // Every row's id goes back to "0" here, not only the rows
                                        // that get points.
                                        itemListNames.get(j).setId("0");
                                    if(itemListNames.get(j).getStatus().equals(context.getResources()
                                            .getString(R.string.spy))
                                            || itemListNames.get(j).getStatus().equals(context.getResources()
                                            .getString(R.string.joker))){
                                        itemListNames.get(j).setId("0");
                                        db.GivingPoints(itemListNames.get(j).getName(), Integer.parseInt(itemListNames.get(j).getRank())+4);
                                    }

                                }
                                db.close();
                                SSSP.getInstance(context).putInt("count_true", 0);
                                SSSP.getInstance(context).putInt("count_wrong", 0);
                                listener.finishGame(1);
                            }
                        }
                        // This runs after any guess, even one that ended the round. It overrides
                        // any reset of the tapped row made above, so the row stays at "3", which
                        // matches no branch, and further taps on it do nothing.
                        item.setId("3");
                    }
                }

            }
        });


    }


    // total number of cells
    @Override
    public int getItemCount() {
        return itemListNames.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_name_recy;
        TextView txt_help_game;
        LinearLayout ll_room;



        ViewHolder(View itemView) {
            super(itemView);
            txt_name_recy = itemView.findViewById(R.id.txt_name_game);
            txt_help_game=itemView.findViewById(R.id.txt_help_game);
            ll_room=itemView.findViewById(R.id.ll_room_game);
            // The "help" preference defaults to shown. It is read once when the holder is created,
            // so a later change affects only holders created after it.
            if(!SSSP.getInstance(context).getBoolean("help",true)) txt_help_game.setVisibility(View.GONE);
        }


    }
}
