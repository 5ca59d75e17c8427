/*
 * Supplies the carousel pages of the launch screen and resizes them while the pager scrolls.
 * getItem makes one ItemFragment per entry of the resource array, at full size on the activity's
 * default page and at 0.7 elsewhere; onPageScrolled finds the current and next fragments by the
 * tag FragmentPagerAdapter gives them and interpolates the scale of their layouts, and
 * onPageSelected passes the new position on to the activity.
 */
package com.evnonex.newlaunchscreen.adapter;

import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.evnonex.bgeraser.R;
import com.evnonex.newlaunchscreen.activity.LaunchActivityNew1;
import com.evnonex.newlaunchscreen.fragment.ItemFragment;
import com.evnonex.newlaunchscreen.view.CarouselLinearLayout;

public class CarouselPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener{
    private LaunchActivityNew1 context;
    private FragmentManager fragmentManager;
    /**
     * Scale of the page being made, set in getItem just before each ItemFragment is built.
     */
    private float scale;
    private TypedArray pagerItems;
    public static final float BIG_SCALE = 1.0f;
    public static final float SMALL_SCALE = 0.7f;
    /**
     * 0.3, the range each page's scale crosses during one page of scrolling.
     */
    public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;
    /**
     * Set only when the activity implements the interface; otherwise it stays null.
     */
    private OnPageSelectListner onPageSelectListner;

    public interface OnPageSelectListner{
        void onPageSelect(int position);
    }

    public CarouselPagerAdapter(LaunchActivityNew1 context, FragmentManager fm ,TypedArray pagerItems) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
        this.pagerItems = pagerItems;
        if (context instanceof OnPageSelectListner)
            onPageSelectListner = (OnPageSelectListner) context;
    }

    @Override
    public int getCount() {
        try {
            // One page per resource entry; a failure is printed and reported as zero pages.
            return pagerItems.length();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public Fragment getItem(int position) {
        try {
            // Only the default page starts at full size; the others start shrunk and grow as they
            // are scrolled to.
            scale = position == LaunchActivityNew1.DEFAULT_PAGE_INDICATOR ? BIG_SCALE : SMALL_SCALE;
            // getCount keeps position below the item count, so the modulo leaves it unchanged
            // there.
            position = position % pagerItems.length();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ItemFragment.newInstance(context, position, scale , pagerItems.getResourceId(position, 0));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The offset runs from 0 to 1 across one page. At 0.5 the current page gets 1.0 - 0.3 *
        // 0.5 = 0.85 and the next 0.7 + 0.15 = 0.85, so the two meet halfway.
        if (positionOffset >= 0f && positionOffset <= 1f) {
            //noinspection ConstantConditions
            try {
                // Both views are fetched before either is scaled, so when the next page has no
                // fragment or view yet, as past the last page, the exception leaves both pages
                // unchanged for that call and is only printed.
                CarouselLinearLayout cur = getRootView(position);
                //noinspection ConstantConditions
                CarouselLinearLayout next = getRootView(position + 1);
                cur.setScaleBoth(BIG_SCALE - DIFF_SCALE * positionOffset);
                next.setScaleBoth(SMALL_SCALE + DIFF_SCALE * positionOffset);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        onPageSelectListner.onPageSelect(position);
    }

    /**
     * Finds the fragment by tag and returns its view with id root_container; a missing fragment,
     * or one without a view, throws.
     */
    private CarouselLinearLayout getRootView(int position)
    {
        return (CarouselLinearLayout)
                fragmentManager.findFragmentByTag(this.getFragmentTag(position))
                        .getView().findViewById(R.id.root_container);
    }

    private String getFragmentTag(int position)
    {
        // Matches the tag FragmentPagerAdapter gives the fragments it adds, built from the pager's
        // view id and the item id, which by default equals the position.
        return "android:switcher:" + context.pager.getId() + ":" + position;
    }
}
