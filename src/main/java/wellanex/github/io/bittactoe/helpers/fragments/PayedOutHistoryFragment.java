/*
 * Builds the payout history screen in the same way as the earned history screen. It reads the user
 * name from the local bit_tt table, hands it with the root view to PayedOutHistoryAsyncTask, and
 * returns the view without waiting for that task. onStop closes the readable database, and the
 * next onCreateView opens a fresh helper and database before querying again.
 */
package wellanex.github.io.bittactoe.helpers.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import wellanex.github.io.bittactoe.R;
import wellanex.github.io.bittactoe.helpers.sqlhelpers.SQLHelperClass;
import wellanex.github.io.bittactoe.helpers.webservices.PayedOutHistoryAsyncTask;

public class PayedOutHistoryFragment extends Fragment {

    private SQLHelperClass sqlHelper;
    private SQLiteDatabase dbRead;
    private Cursor cursor;
    private String dbUser;

    public PayedOutHistoryFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);

        sqlHelper = new SQLHelperClass(getActivity());
        dbRead = sqlHelper.getReadableDatabase();
        getDatabaseItems();

        // The loop overwrites dbUser on each row, so the last row's user_name is the one used. An
        // empty table leaves dbUser unchanged, null the first time.
        if (cursor.moveToFirst()) {
            do {
                dbUser = cursor.getString(cursor.getColumnIndex("user_name"));
            } while (cursor.moveToNext());
        }
        // Closed before the task starts because only dbUser is needed from it.
        cursor.close();

        PayedOutHistoryAsyncTask payedOutHistoryAsyncTask  = new PayedOutHistoryAsyncTask(getContext(), dbUser, rootView);
        payedOutHistoryAsyncTask.execute();

        return rootView;
    }

    private void getDatabaseItems() {
        String[] str = {"user_name"};
        // The query has no selection, grouping or ordering, so it returns the user_name column of
        // every row.
        cursor = dbRead.query("bit_tt", str, null, null, null, null, null, null);

    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            dbRead.close();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
