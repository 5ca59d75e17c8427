/*
 * Fills a RecyclerView of templates in one of two modes chosen by the recylerviewClicked string,
 * "advertise_templates" or "apps_templates"; the mode picks the row layout, the views the holder
 * looks up, and how each row is bound. Row images come from the TypedArray, whose length sets the
 * row count, and the text arrays are indexed by the same positions. In advertise mode row 2 is
 * handed to AdvertiseUtils with its image and caption and labelled "Ad", while every other row
 * calls stop on its image and shows its own caption.
 */
package com.evnonex.newlaunchscreen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonex.bgeraser.R;
import com.evnonex.newlaunchscreen.activity.LaunchActivityNew1;
import com.evnonex.newlaunchscreen.utils.AdvertiseUtils;

public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder> {

    private Context context;
    private TypedArray image_template;
    private String recylerviewClicked;
    private String[] text_template, text_template_desc;
    /**
     * Created once per adapter with the activity, so all rows share one instance.
     */
    private AdvertiseUtils advertiseUtils;
    Activity activity;

    public CustomAdapter(LaunchActivityNew1 context, TypedArray image_template, String[] text_template, String[] text_template_desc, String recylerviewClicked, Activity activity) {
        this.context = context;
        this.image_template = image_template;
        this.recylerviewClicked = recylerviewClicked;
        this.text_template = text_template;
        this.activity = activity;
        advertiseUtils = new AdvertiseUtils(context, activity);
        this.text_template_desc = text_template_desc;
    }

    @Override
    public CustomAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout follows the mode, not viewType, so every row of one adapter uses the same
        // layout.
        int layout = 0;
        switch (recylerviewClicked) {
            case "advertise_templates":
                layout = R.layout.advertise_adapter;
                break;

            case "apps_templates":
                layout = R.layout.appstemplate_adapter;
                break;
        }
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CustomAdapter.MyViewHolder holder, int position) {
        switch (recylerviewClicked) {
            case "advertise_templates":
                // Advertise rows set only the image here; the caption is set below along with the
                // ad handling.
                holder.imageView.setBackgroundResource(image_template.getResourceId(position, 0));
                break;

            case "apps_templates":
                // Any exception here, such as a text array shorter than the image list, is
                // printed, and views not yet set keep what a reused holder showed before.
                try {
                    holder.imageView.setBackgroundResource(image_template.getResourceId(position, 0));
                    if (text_template[position] != null) {
                        holder.titleView.setText(text_template[position]);
                    }
                    // A null description, or one equal to "Retouch Your Body" ignoring case,
                    // leaves the body empty; setting null also clears text left by a reused
                    // holder.
                    if (text_template_desc[position] == null || text_template_desc[position].equalsIgnoreCase("Retouch Your Body")) {
                        holder.bodyView.setText(null);
                    } else
                        holder.bodyView.setText(text_template_desc[position]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        if (position == 2 && "advertise_templates".equals(recylerviewClicked)) {
            advertiseUtils.advertise(holder.imageView, holder.advertiseTextView);
            holder.adTextView.setText("Ad");
        } else if ("advertise_templates".equals(recylerviewClicked)) {
            // A holder that showed row 2's ad may be reused for another row: its loop stops and
            // the row gets its own caption and no "Ad" label.
            advertiseUtils.stop(holder.imageView);
            holder.adTextView.setText(null);
            // This line is outside any try, so in this mode text_template needs an entry for every
            // image position.
            holder.advertiseTextView.setText(text_template[position]);
        }
    }


    @Override
    public int getItemCount() {
        // The count follows the image array only; the text arrays are not checked against it.
        return image_template.length();
    }


    /**
     * Looks up only the views of the current mode and leaves the others null, so a holder must be
     * bound in the mode it was made with.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        TextView advertiseTextView, titleView, bodyView;
        TextView adTextView;


        public MyViewHolder(View itemView) {
            super(itemView);
            switch (recylerviewClicked) {
                case "advertise_templates":
                    imageView = (ImageView) itemView.findViewById(R.id.advertise_image);
                    advertiseTextView = (TextView) itemView.findViewById(R.id.advertise_textView);
                    adTextView = (TextView) itemView.findViewById(R.id.ad_textView);
                    break;

                case "apps_templates":
                    imageView = (ImageView) itemView.findViewById(R.id.appstemplate_image);
                    titleView = (TextView) itemView.findViewById(R.id.template_title);
                    bodyView = (TextView) itemView.findViewById(R.id.template_body);
                    break;
            }
            // The holder registers itself as each row's click listener, but onClick does nothing,
            // so a tap on a row has no effect here.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
