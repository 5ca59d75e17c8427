/*
 * Shows an array of drawable resource ids as list rows and keeps track of one selected row. Each
 * bind loads the row's image with Glide and shows the overlay frame only on the selected row.
 * Tapping a row moves the selection and rebinds both the old and new rows, so the overlay moves
 * with it.
 */
package com.evnonex.photoeditorformen.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.evnonex.photoeditorformen.R;

public class FiltersAdapter extends RecyclerView.Adapter<FiltersAdapter.ViewHolder> {


    private Context mContext;
    private int[] liveFilters;
    /**
     * -1 means no row is selected, so no overlay shows until the first tap.
     */
    private int selected = -1;


    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView filterImage;
        private RelativeLayout rootView;
        private FrameLayout layoutSelect;

        public ViewHolder(View v) {
            super(v);

            filterImage = v.findViewById(R.id.filter_view_item);
            rootView = v.findViewById(R.id.filterImage);
            layoutSelect = v.findViewById(R.id.filter_view_secondary);
        }
    }


    public FiltersAdapter(FragmentActivity context, int[] liveFilters) {
        mContext = context;
        this.liveFilters = liveFilters;
    }

    @Override
    public int getItemCount() {
        return liveFilters.length;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Glide treats each int entry as a drawable resource id.
        Glide.with(mContext).load(liveFilters[position]).into(holder.filterImage);
        holder.layoutSelect.setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);

        holder.rootView.setOnClickListener(view -> {
            // The lambda uses the position from this bind, so tapping the row that is already
            // selected changes nothing.
            if (selected == position) {
                return;
            } else {
                int previousSelect = selected;
                selected = position;
                // Rebinding the old row hides its overlay. On the first tap previousSelect is
                // still -1.
                notifyItemChanged(previousSelect);
                notifyItemChanged(position);
            }
        });
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(
                R.layout.filters_adapter_view, null);
        return new ViewHolder(v);
    }
}
