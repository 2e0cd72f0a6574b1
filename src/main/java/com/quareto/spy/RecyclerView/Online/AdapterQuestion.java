/*
 * Lists a user's questions, each with its rate, four options and a mark on the option flagged as
 * the answer. Tapping the edit icon opens ActivityAddQuestion filled with that question's fields.
 * onBindViewHolder reads the caller's list by position, colours the rate by its sign and clears
 * the marks before setting one. remove and getItemCount work on that same list.
 */
package com.quareto.spy.RecyclerView.Online;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quareto.spy.DB.DBManager;
import com.quareto.spy.Online.ActivityAddQuestion;
import com.quareto.spy.R;

import java.util.List;

public class AdapterQuestion extends RecyclerView.Adapter<AdapterQuestion.ViewHolder> {
    private String TAG = "AdapterQuestion_log";
    private String Table = "";
    private LayoutInflater mInflater;
    private List<ItemQuestion> itemQuestions;
    private Context context;
    private DBManager db;

    /**
     * The list is held by reference, not copied, so edits the caller makes later appear only after
     * a notify call.
     */
    public AdapterQuestion(Context context, List<ItemQuestion> itemQuestions, String Table) {
        this.mInflater = LayoutInflater.from(context);
        this.itemQuestions = itemQuestions;
        this.context = context;
        this.Table = Table;
        db = new DBManager(context);
    }

    @Override
    public AdapterQuestion.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against parent with attachToRoot false, so it gets the parent's
        // layout params while RecyclerView attaches it itself.
        View view = mInflater.inflate(R.layout.row_list_question, parent, false);
        return new AdapterQuestion.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterQuestion.ViewHolder holder, int position) {
        final ItemQuestion item = itemQuestions.get(position);
        Log.d(TAG, "onBindViewHolder:position " + position);

        holder.tx_quest.setText(item.getQuestion());
        holder.tx_rate.setText(item.getRate());

        // The rate is shown as its raw string and then parsed as an int. A value such as "4.5", ""
        // or null makes parseInt throw, and the bind fails.
        int sum_rate = Integer.parseInt(item.getRate());

        // Only a negative rate turns red: "-3" is red, while "0" and "12" are teal.
        if (sum_rate < 0) {
            holder.tx_rate.setTextColor(context.getResources().getColor(R.color.red_700));
        } else {
            holder.tx_rate.setTextColor(context.getResources().getColor(R.color.Teal_700));
        }

        holder.tx_option1.setText(item.getOption_1());
        holder.tx_option2.setText(item.getOption_2());
        holder.tx_option3.setText(item.getOption_3());
        holder.tx_option4.setText(item.getOption_4());

        // Answer flags must match the exact string "true", case included, and each one checked
        // must be non-null. Only the first true option gets the mark: with answers "false",
        // "true", "true", "false", only option 2 is marked. A recycled row's old mark is cleared first.
        holder.img_option1.setImageDrawable(null);
        holder.img_option2.setImageDrawable(null);
        holder.img_option3.setImageDrawable(null);
        holder.img_option4.setImageDrawable(null);
        if (item.getAnswer_1().equals("true")) {
            holder.img_option1.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_true_24));
        } else if (item.getAnswer_2().equals("true")) {
            holder.img_option2.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_true_24));
        } else if (item.getAnswer_3().equals("true")) {
            holder.img_option3.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_true_24));
        } else if (item.getAnswer_4().equals("true")) {
            holder.img_option4.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_true_24));
        }
        holder.ll_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Each value is read from item at tap time, which is the question last bound to this row,
        // because the listener is replaced on every bind. The extras give the edit screen the ids,
        // the question, the help text and each numbered option with its answer flag, with the
        // flags still as strings.
        holder.img_edite_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_support = new Intent(context, ActivityAddQuestion.class);
                intent_support.putExtra("question_id", item.getQuestion_id());
                intent_support.putExtra("user_id", item.getUser_id());
                intent_support.putExtra("cate_id", item.getCategory_id());
                intent_support.putExtra("question", item.getQuestion());
                intent_support.putExtra("help", item.getHelp());
                intent_support.putExtra("option_1", item.getOption_1());
                intent_support.putExtra("answer_1", item.getAnswer_1());
                intent_support.putExtra("option_2", item.getOption_2());
                intent_support.putExtra("answer_2", item.getAnswer_2());
                intent_support.putExtra("option_3", item.getOption_3());
                intent_support.putExtra("answer_3", item.getAnswer_3());
                intent_support.putExtra("option_4", item.getOption_4());
                intent_support.putExtra("answer_4", item.getAnswer_4());
                context.startActivity(intent_support);

            }
        });
    }

    /**
     * Removes one question from the shared list and announces the removal at that position. The
     * change notice then rebinds the question that moved into that slot. A position outside the
     * list makes remove throw.
     */
    void remove(int position) {
        itemQuestions.remove(position);
        notifyItemRangeRemoved(position, 1);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, so onBindViewHolder is never called.
        return this.itemQuestions.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_room;
        TextView tx_rate;
        TextView tx_quest;
        TextView tx_option1;
        ImageView img_option1;
        TextView tx_option2;
        ImageView img_option2;
        TextView tx_option3;
        ImageView img_option3;
        TextView tx_option4;
        ImageView img_option4;
        ImageView img_edite_question;


        /**
         * All twelve views are looked up once per holder, so each bind only sets text, colours,
         * images and listeners.
         */
        ViewHolder(View itemView) {
            super(itemView);
            ll_room = itemView.findViewById(R.id.ll_room_question);
            tx_rate = itemView.findViewById(R.id.tx_rate);
            tx_quest = itemView.findViewById(R.id.tx_quest);
            tx_option1 = itemView.findViewById(R.id.tx_option1);
            img_option1 = itemView.findViewById(R.id.img_option1);
            tx_option2 = itemView.findViewById(R.id.tx_option2);
            img_option2 = itemView.findViewById(R.id.img_option2);
            tx_option3 = itemView.findViewById(R.id.tx_option3);
            img_option3 = itemView.findViewById(R.id.img_option3);
            tx_option4 = itemView.findViewById(R.id.tx_option4);
            img_option4 = itemView.findViewById(R.id.img_option4);
            img_edite_question = itemView.findViewById(R.id.img_edite_question);
        }
    }
}
