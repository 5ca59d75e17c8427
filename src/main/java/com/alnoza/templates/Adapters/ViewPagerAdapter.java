/*
 * Builds one TabFragment per category page of a ViewPager. Page count and titles come from the
 * MasterJsonModel's category list, while each page's data is the CategoryModel at the same index
 * in a list read from the bundle, so the two lists need matching order and length.
 */
package com.alnoza.templates.Adapters;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alnoza.templates.Activities.TabFragment;
import com.alnoza.templates.POJO_classes.CategoryModel;
import com.alnoza.templates.POJO_classes.MasterJsonModel;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    private TabFragment tabFragment;
    private MasterJsonModel masterJsonModel;
    private final Bundle fragmentBundle;
    private ArrayList<CategoryModel> mCategoryModels;
    public Bundle bundle;

    public ViewPagerAdapter(MasterJsonModel masterJsonModel, Bundle fragmentBundle, FragmentManager fm) {
        super(fm);
        this.masterJsonModel = masterJsonModel;
        this.fragmentBundle = fragmentBundle;
    }

    @Override
    public TabFragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        try {
            // The list is read from the bundle again on every call, under the key CATEGORY.
            mCategoryModels = (ArrayList<CategoryModel>) fragmentBundle.getSerializable("CATEGORY");
            tabFragment = new TabFragment();
            bundle = new Bundle();
            // Each fragment gets a fresh Bundle holding only its own category, stored as
            // Serializable.
            bundle.putSerializable("INDIVISUAL_CATEGORY",
                    mCategoryModels.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tabFragment.setArguments(bundle);
        return tabFragment;
    }

    @Override
    public int getCount() {
        return masterJsonModel.getCategoryList().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return masterJsonModel.getCategoryList().get(position).getCategoryName();
    }
}
