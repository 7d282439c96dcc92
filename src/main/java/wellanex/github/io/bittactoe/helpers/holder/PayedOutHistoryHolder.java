/*
 * Caches the time and title text views and the status button of one list row, found once by the
 * fh_po_ ids in the row view, so a RecyclerView adapter can refill them on reuse.
 */
package wellanex.github.io.bittactoe.helpers.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import wellanex.github.io.bittactoe.R;

public class PayedOutHistoryHolder extends RecyclerView.ViewHolder{
    public TextView fh_po_time, fh_po_title;
    public Button fh_po_status_btn;

    public PayedOutHistoryHolder(View v) {
        super(v);
        fh_po_time = (TextView) v.findViewById(R.id.fh_po_time);
        fh_po_title = (TextView) v.findViewById(R.id.fh_po_title);
        fh_po_status_btn = (Button) v.findViewById(R.id.fh_po_status_btn);
    }
}
