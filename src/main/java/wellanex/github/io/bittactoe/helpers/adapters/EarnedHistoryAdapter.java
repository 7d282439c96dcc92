/*
 * Feeds a RecyclerView list of earned-satoshi entries from four parallel arrays passed in at
 * construction, one row per index. onCreateViewHolder inflates a row layout and wraps it in a
 * holder. onBindViewHolder then fills that holder's title, time and status button from the arrays
 * at the row's position. The row count comes from the title array alone.
 */
package wellanex.github.io.bittactoe.helpers.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import wellanex.github.io.bittactoe.R;
import wellanex.github.io.bittactoe.helpers.holder.EarnedHistoryHolder;

public class EarnedHistoryAdapter extends RecyclerView.Adapter<EarnedHistoryHolder> {

    Context context;
    /**
     * These are parallel arrays: index i in each describes the same row. The time, status and won
     * arrays must therefore be at least as long as the title array, or binding that row throws
     * ArrayIndexOutOfBoundsException.
     */
    String[] FH_E_Title, FH_E_Time;
    Boolean []FH_E_Status_Btn;
    Boolean []FH_E_Won;

    public EarnedHistoryAdapter (Context context, String []FH_E_Title, String[] FH_E_Time, Boolean[] FH_E_Status_Btn, Boolean[] FH_E_Won) {
        this.context = context;
        this.FH_E_Status_Btn = FH_E_Status_Btn;
        this.FH_E_Time = FH_E_Time;
        this.FH_E_Title = FH_E_Title;
        this.FH_E_Won = FH_E_Won;
    }

    @Override
    public EarnedHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.earned_history_adapter_view, null);
        return new EarnedHistoryHolder(v);
    }

    @Override
    public void onBindViewHolder(EarnedHistoryHolder holder, int position) {
        // A title entry of "120" shows as "Earned satoshi : 120".
        holder.fh_e_title.setText("Earned satoshi : "+FH_E_Title[position]);
        holder.fh_e_time.setText(FH_E_Time[position]);
        // Boolean elements are auto-unboxed, so a null entry here or in the status array throws
        // NullPointerException. A lost entry shows "Lost" whatever its status flag. A won entry
        // shows "Active" when its status is true and "Payed out" when it is false.
        if(FH_E_Won[position])
        {
            if(FH_E_Status_Btn[position])
            {
                holder.fh_e_status_btn.setText("Active");
                holder.fh_e_status_btn.setBackgroundColor(Color.parseColor("#66bb6a"));
                holder.fh_e_status_btn.setTextColor(Color.parseColor("#ffffff"));
            }
            else
            {
                holder.fh_e_status_btn.setText("Payed out");
                holder.fh_e_status_btn.setBackgroundColor(Color.parseColor("#ef5350"));
                holder.fh_e_status_btn.setTextColor(Color.parseColor("#ffffff"));
            }
        }
        else
        {
            holder.fh_e_status_btn.setText("Lost");
            holder.fh_e_status_btn.setBackgroundColor(Color.parseColor("#d32f2f"));
            holder.fh_e_status_btn.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    public int getItemCount() {
        return FH_E_Title.length;
    }
}
