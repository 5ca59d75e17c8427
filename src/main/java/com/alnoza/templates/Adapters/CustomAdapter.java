/*
 * Shows each template of one CategoryModel as a square cell in a RecyclerView, loading its preview
 * image with Picasso. Created cells are sized from the shared width field, then bound by position
 * to the category's template list, whose size is also the item count.
 */
package com.alnoza.templates.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnoza.templates.POJO_classes.CategoryModel;
import com.alnoza.templates.R;
import com.squareup.picasso.Picasso;

public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {
    private static final String TAG = "CustomAdapter";
    private CategoryModel mCategoryModel;
    /**
     * Static, so every CustomAdapter instance shares it and each constructor call overwrites the
     * value that all ViewHolders read.
     */
    private static int width = 0;
    private Context context;

    public CustomAdapter(CategoryModel dataSet, int width, Context context) {
        mCategoryModel = dataSet;
        this.width =  width;
        this.context = context;
    }

    public CategoryModel getCategoryModel() {
        return mCategoryModel;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView mImageView;
        private final LinearLayout lLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            lLayout = (LinearLayout) itemView.findViewById(R.id.llayout);
            // Makes the cell a square of half the width: 1080 gives 540 per side, and integer
            // division turns 1081 into 540 as well.
            lLayout.setLayoutParams(new LinearLayout.LayoutParams(width / 2, width / 2));
            mImageView = (ImageView) itemView.findViewById(R.id.imageView);

        }

        public ImageView getImageView() {
            return mImageView;
        }


    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // The position indexes the category's template list; Picasso shows place_holder while the
        // preview loads and error if loading fails.
        Picasso.with(viewHolder.mImageView.getContext())
                .load(mCategoryModel.getTemplateList().get(position).getTemplatePreview())
                .placeholder(R.drawable.place_holder)
                .error(R.drawable.error)
                .into(viewHolder.mImageView);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the view itself; the parent is
        // still passed so the layout's params resolve against it.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.template_fragment_tab, viewGroup, false);

        return new ViewHolder(v);
    }


    @Override
    public int getItemCount() {
        return mCategoryModel.getTemplateList().size();
    }
}
