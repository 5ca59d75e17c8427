/*
 * Binds a list of LaunchDataModel to cells inflated from launch_cross_promo_item. Each cell's text
 * view gets the app name, and Picasso loads the icon URL into its image view, showing a progress
 * animation while loading and an ads icon on failure. The adapter keeps the list it was given
 * rather than a copy, so changes to that list appear once the owner notifies the adapter.
 */
package com.evnonex.bgeraser.newscreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonex.bgeraser.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Cross-promotion cells: each app's icon (loaded from its URL) and name. Taps are handled by the
 * screen's RecyclerItemClickListener.
 */
public class FirstScreenCrossPromoAdapter extends RecyclerView.Adapter<FirstScreenCrossPromoAdapter.Holder> {

    private Context context;
    private ArrayList<LaunchDataModel> data;

    public FirstScreenCrossPromoAdapter(Context context, ArrayList<LaunchDataModel> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.launch_cross_promo_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        LaunchDataModel item = data.get(position);
        holder.name.setText(item.getApp_name());
        // When a recycled ImageView is passed to into() again, Picasso cancels its earlier
        // request, so a cell never ends up with another row's icon.
        Picasso.with(context).load(item.getIcon_url()).placeholder(R.drawable.progress_animation)
                .error(R.drawable.ic_action_ads).into(holder.icon);
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty grid instead of failing.
        return data == null ? 0 : data.size();
    }

    /**
     * The holder looks up the two child views once, so binding does not search the view tree on
     * every call.
     */
    static class Holder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        Holder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.crossPromoIcon);
            name = (TextView) itemView.findViewById(R.id.crossPromoName);
        }
    }
}
