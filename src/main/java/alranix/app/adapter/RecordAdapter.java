/*
 * Lists saved image files in a RecyclerView. Each row shows a preview loaded from the file's URI,
 * the file name and the file size. Row taps and clicks on the share and delete icons go to a
 * RecordListFragment.OnFileActionListener. A delete also removes the file from the list and
 * redraws all rows. The list passed in is used directly, so removals here change the caller's
 * list.
 */
package alranix.app.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import alranix.app.create.RecordListFragment;
import alranix.app.qrgen.R;

import java.io.File;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter {

    private final List<File> files;
    private final RecordListFragment.OnFileActionListener listener;

    public RecordAdapter(List<File> files, RecordListFragment.OnFileActionListener listener) {
        this.files = files;
        this.listener = listener;
    }

    /**
     * Divides by 1024 in floating point and keeps two decimals, so 1536 bytes give "1.50 KB".
     * String.format uses the default locale, so the decimal separator may be a comma.
     */
    private String formatSize(long bytes) {
        return String.format("%.2f KB", bytes * 1.0 / 1024);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecord((RecordViewHolder) holder, position);
    }

    /**
     * Stores the file on the holder and installs three click listeners, each closing over the file
     * and position of this bind.
     */
    public void bindRecord(RecordViewHolder holder, final int position) {
        final File file = files.get(position);
        holder.file = file;
        holder.previewView.setImageURI(Uri.fromFile(file));
        holder.nameView.setText(file.getName());
        // File.length returns 0 for a file that no longer exists, so such a row shows 0.00 KB.
        holder.detailView.setText(formatSize(file.length()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFileOpened(file);
                }
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the delete click does nothing, and the row is not removed
                // either.
                if (listener != null) {
                    // The list entry is removed before the listener runs, so onFileDeleted sees a
                    // list that no longer holds this file.
                    removeAt(position);
                    listener.onFileDeleted(file);
                }
            }
        });
        holder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFileShared(file);
                }
            }
        });
    }

    public RecordViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_record, parent, false);
        return new RecordViewHolder(view);
    }

    /**
     * notifyDataSetChanged rebinds every visible row, so the rows after the removed one get new
     * listeners for their shifted positions.
     */
    public void removeAt(int position) {
        files.remove(position);
        notifyDataSetChanged();
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder {

        public final View itemView;

        public final ImageView previewView;
        public final ImageView shareView;
        public final ImageView deleteView;
        public final TextView nameView;
        public final TextView detailView;

        /**
         * Reassigned on every bind to the row's current file.
         */
        public File file;

        public RecordViewHolder(View view) {
            super(view);
            itemView = view;
            previewView = (ImageView) view.findViewById(R.id.iv_image);
            shareView = (ImageView) view.findViewById(R.id.iv_share);
            deleteView = (ImageView) view.findViewById(R.id.iv_delete);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            detailView = (TextView) view.findViewById(R.id.tv_detail);
        }

        @Override
        public String toString() {
            // Adds the size text shown in the row, for example " '1.50 KB'".
            return super.toString() + " '" + detailView.getText() + "'";
        }
    }
}
