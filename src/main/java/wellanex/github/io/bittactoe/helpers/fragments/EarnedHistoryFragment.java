/*
 * Shows the earned history screen. On view creation it reads the stored user name from the local
 * bit_tt table. It then starts EarnedHistoryAsyncTask with that name and the inflated root view,
 * and returns the view at once while the task runs. The database opened here is closed in onStop,
 * and each later onCreateView builds a new helper and opens the database again.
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
import wellanex.github.io.bittactoe.helpers.webservices.EarnedHistoryAsyncTask;

public class EarnedHistoryFragment extends Fragment {

    private SQLHelperClass sqlHelper;
    private SQLiteDatabase dbRead;
    private Cursor cursor;
    private String dbUser;

    public EarnedHistoryFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);

        sqlHelper = new SQLHelperClass(getActivity());
        dbRead = sqlHelper.getReadableDatabase();
        getDatabaseItems();

        // Only the user_name of the last row returned survives the loop. With no rows, dbUser
        // keeps its prior value, which is null on first creation.
        if (cursor.moveToFirst()) {
            do {
                dbUser = cursor.getString(cursor.getColumnIndex("user_name"));
            } while (cursor.moveToNext());
        }
        // The cursor is closed right after reading, before the task starts, since nothing else
        // uses it.
        cursor.close();

        EarnedHistoryAsyncTask earnedHistoryAsyncTask = new EarnedHistoryAsyncTask(getContext(), dbUser, rootView);
        earnedHistoryAsyncTask.execute();

        return rootView;
    }

    private void getDatabaseItems() {
        String[] str = {"user_name"};
        // All null arguments mean no filter, grouping or ordering, so every row's user_name is
        // returned.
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
