/*
 * Builds one catalogue page. It reads the CategoryModel passed as the fragment argument, shows its
 * templates in a two-column grid through CustomAdapter sized by the screen width, and turns a tap
 * on a cell into a MaskingTemplate launch. The launch goes through the host activity's
 * startActivityForResult, so the result is delivered to the activity under
 * TemplateMainActivity.CALLING_MASKINGSAMPLE.
 */
package com.alnoza.templates.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnoza.templates.Adapters.CustomAdapter;
import com.alnoza.templates.POJO_classes.CategoryModel;
import com.alnoza.templates.R;

/**
 * One page of the template catalogue: the grid of its category's previews (argument
 * "INDIVISUAL_CATEGORY"; an empty page when it is missing). A tap opens the template in
 * MaskingTemplate.
 */
public class TabFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.template_fragment_grid, container, false);
        Bundle args = getArguments();
        // A missing Bundle and a missing key both give null, and the page then stays as the
        // inflated, empty layout.
        CategoryModel categoryModel = args == null ? null : (CategoryModel) args.getSerializable("INDIVISUAL_CATEGORY");
        if (categoryModel == null) {
            return view;
        }
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.template_grid);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        int width = getResources().getDisplayMetrics().widthPixels;
        // The anonymous subclass keeps CustomAdapter's own binding and only adds a click listener
        // to each cell.
        recyclerView.setAdapter(new CustomAdapter(categoryModel, width, getActivity()) {
            @Override
            public void onBindViewHolder(ViewHolder viewHolder, final int position) {
                super.onBindViewHolder(viewHolder, position);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each rebind replaces the listener, so the captured position is always
                        // that of the item the cell currently shows.
                        openTemplate(getCategoryModel().getTemplateList().get(position));
                    }
                });
            }
        });
        return view;
    }

    private void openTemplate(CategoryModel.Templates template) {
        Intent intent = new Intent(getActivity(), MaskingTemplate.class);
        intent.putExtra("TEMPLATE_FILE_PATH", template.getTemplateMetafile());
        // The request starts on the activity rather than the fragment, so the request code reaches
        // the activity's result handler unchanged.
        getActivity().startActivityForResult(intent, TemplateMainActivity.CALLING_MASKINGSAMPLE);
    }
}
