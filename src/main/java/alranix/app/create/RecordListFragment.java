/*
 * Shows the files in App.savedFiles as a vertical list with dividers. Row actions go to the host
 * activity, which must implement OnFileActionListener; onAttach checks this. The RecyclerView is
 * the whole layout and is built once. Callers report data changes through refreshData, which
 * either redraws at once or marks the list to be redrawn on the next resume.
 */
package alranix.app.create;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import alranix.app.adapter.RecordAdapter;
import alranix.app.qrgen.App;
import alranix.app.qrgen.R;

import java.io.File;

public class RecordListFragment extends Fragment {

    RecyclerView recyclerView;
    /**
     * Read by onResume and set to true only by refreshData(false).
     */
    boolean needsRefresh;

    private OnFileActionListener actionListener;

    public static RecordListFragment newInstance() {
        return new RecordListFragment();
    }

    private void setupRecyclerView() {
        Context context = recyclerView.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        // The adapter shares App.savedFiles and keeps this actionListener reference. Clearing the
        // field in onDetach does not reach it.
        recyclerView.setAdapter(new RecordAdapter(App.savedFiles, actionListener));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onAttach runs before onCreateView, so actionListener is already set when the adapter is
        // created here, once.
        if (recyclerView == null) {
            recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_record_list, container, false);
            setupRecyclerView();
        }
        return recyclerView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFileActionListener) {
            actionListener = (OnFileActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFileActionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Does nothing beyond the superclass call.
        super.onCreate(savedInstanceState);
    }

    /**
     * Passing true requires the view to exist, since recyclerView is set only in onCreateView.
     * Passing false defers the refresh to the next onResume call.
     */
    public void refreshData(boolean refreshNow) {
        if (refreshNow) {
            // Redraws every row from the current contents of App.savedFiles.
            recyclerView.getAdapter().notifyDataSetChanged();
        } else {
            needsRefresh = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the flag at error level on every resume.
        Log.e("onResume", " onResume : " + needsRefresh);
        // The flag is not cleared here, so once set, every later onResume call refreshes.
        if (needsRefresh) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        actionListener = null;
    }

    /**
     * Implemented by the host activity. RecordAdapter calls onFileOpened on a row tap,
     * onFileShared from the share icon, and onFileDeleted after it has already removed the file
     * from the list.
     */
    public interface OnFileActionListener {
        void onFileDeleted(File file);
        void onFileShared(File file);
        void onFileOpened(File file);
    }
}
