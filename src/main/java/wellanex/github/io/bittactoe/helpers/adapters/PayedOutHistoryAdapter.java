/*
 * Feeds a RecyclerView list of payout entries from three parallel arrays given at construction.
 * Each row layout is inflated into a holder. Binding sets the amount text, the time text and a
 * status button chosen from the status flag at that position. getItemCount returns the title
 * array's length, so that array alone sets how many rows exist.
 */
package wellanex.github.io.bittactoe.helpers.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import wellanex.github.io.bittactoe.R;
import wellanex.github.io.bittactoe.helpers.holder.PayedOutHistoryHolder;

public class PayedOutHistoryAdapter extends RecyclerView.Adapter<PayedOutHistoryHolder>{

    Context context;
    /**
     * Index i of each array belongs to the same row, so the time and status arrays must be at
     * least as long as the title array.
     */
    String[] FH_PO_Title, FH_PO_Time;
    Boolean []FH_PO_Status_Btn;

    public PayedOutHistoryAdapter (Context context, String []FH_PO_Title, String[] FH_PO_Time, Boolean[] FH_PO_Status_Btn) {
        this.context = context;
        this.FH_PO_Status_Btn = FH_PO_Status_Btn;
        this.FH_PO_Time = FH_PO_Time;
        this.FH_PO_Title = FH_PO_Title;
    }

    @Override
    public PayedOutHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.payedout_history_adapter_view, null);
        return new PayedOutHistoryHolder(v);
    }

    @Override
    public void onBindViewHolder(PayedOutHistoryHolder holder, int position) {
        // A title entry of "1500" shows as "1500 satoshi".
        holder.fh_po_title.setText(FH_PO_Title[position]+" satoshi");
        holder.fh_po_time.setText(FH_PO_Time[position]);
        // False gives "Pending" and true gives "Payed out". A null element throws
        // NullPointerException when unboxed.
        if(!FH_PO_Status_Btn[position])
        {
            holder.fh_po_status_btn.setText("Pending");
            holder.fh_po_status_btn.setBackgroundColor(Color.parseColor("#ef5350"));
            holder.fh_po_status_btn.setTextColor(Color.parseColor("#ffffff"));
        }
        else
        {
            holder.fh_po_status_btn.setText("Payed out");
            holder.fh_po_status_btn.setBackgroundColor(Color.parseColor("#66bb6a"));
            holder.fh_po_status_btn.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    public int getItemCount() {
        return FH_PO_Title.length;
    }
}
