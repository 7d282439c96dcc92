/*
 * Caches the time and title text views and the status button of one list row, found once by id in
 * the row view, so a RecyclerView adapter can refill them on reuse.
 */
package wellanex.github.io.bittactoe.helpers.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import wellanex.github.io.bittactoe.R;

public class EarnedHistoryHolder  extends RecyclerView.ViewHolder{
    public TextView fh_e_time, fh_e_title;
    public Button fh_e_status_btn;

    public EarnedHistoryHolder(View v) {
        super(v);
        fh_e_time = (TextView) v.findViewById(R.id.fh_e_time);
        fh_e_title = (TextView) v.findViewById(R.id.fh_e_title);
        fh_e_status_btn = (Button) v.findViewById(R.id.fh_e_status_btn);
    }
}
