/*
 * Shows a fixed array of drawable resource ids as a RecyclerView list and tracks one selected
 * position. A click on an icon's image calls setSelectedPosition, which rebinds the old and the
 * new row so bindView marks only the new one. selectedPosition starts at 0, so the first icon is
 * marked before any click.
 */
package alranix.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import alranix.app.qrgen.R;

public class IconAdapter extends RecyclerView.Adapter {

    /**
     * Each element goes to setImageResource, so entries must be drawable resource ids. The
     * constructor stores the caller's array itself, so later changes to that array show up here.
     */
    private final int[] icons;
    private int selectedPosition;

    public IconAdapter(int[] icons) {
        this.icons = icons;
    }

    @Override
    public int getItemCount() {
        return icons.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders and always returns an
        // IconViewHolder.
        bindView((IconViewHolder) holder, position);
    }

    /**
     * The click listener captures the position of this bind, and a rebind replaces it with a new
     * listener for the row's current position.
     */
    public void bindView(final IconViewHolder holder, final int position) {
        int icon = icons[position];
        holder.logoView.setImageResource(icon);
        holder.logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedPosition(position);
            }
        });
        // For example, with selectedPosition 2, row 2 shows the mark and every other row uses
        // GONE, which also frees the mark's space.
        holder.selectedMark.setVisibility(position == selectedPosition ? ImageView.VISIBLE : ImageView.GONE);
    }

    public IconViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon, parent, false);
        return new IconViewHolder(view);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Clicking the already selected icon changes nothing. Otherwise both the previous and the
        // new position are passed to notifyItemChanged.
        if (this.selectedPosition != selectedPosition) {
            int oldPos = this.selectedPosition;
            this.selectedPosition = selectedPosition;

            // For example, moving the selection from 1 to 3 rebinds only rows 1 and 3, so row 1
            // drops its mark and row 3 gains one.
            notifyItemChanged(oldPos);
            notifyItemChanged(this.selectedPosition);
        }
    }

    public class IconViewHolder extends RecyclerView.ViewHolder {

        public final ImageView logoView;
        public final ImageView selectedMark;

        public IconViewHolder(View view) {
            super(view);
            logoView = (ImageView) view.findViewById(R.id.iv_logo);
            selectedMark = (ImageView) view.findViewById(R.id.iv_select);
        }
    }
}
