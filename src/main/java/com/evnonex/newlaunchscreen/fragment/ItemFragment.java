/*
 * Builds one page of an image carousel: a square image half the screen width that, when tapped,
 * opens DetailedStickerAdsActivity for the sticker category tied to the page's position.
 * newInstance stores the position, scale and drawable id as arguments. onCreate reads the screen
 * size, which onCreateView later uses. Each onCreateView starts an asynchronous request for the
 * master category list, and its callback fills the shared categories field. A click reads that
 * field, so a tap before a successful response only shows a toast.
 */
package com.evnonex.newlaunchscreen.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evnonex.bgeraser.R;
import com.evnonex.global.stickers.api.ApiClient;
import com.evnonex.global.stickers.api.ApiInterface;
import com.evnonex.global.stickers.model.MasterCategory;
import com.evnonex.global.stickers.model.MasterJson;
import com.evnonex.newlaunchscreen.activity.DetailedStickerAdsActivity;
import com.evnonex.newlaunchscreen.activity.LaunchActivityNew1;
import com.evnonex.newlaunchscreen.utils.MainAppUtils;
import com.evnonex.newlaunchscreen.view.CarouselLinearLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItemFragment extends Fragment {

    private static final String POSITON = "position";
    private static final String SCALE = "scale";
    private static final String TEMPLATE_ID = "template_id";
    private int screenWidth;
    private int screenHeight;
    private static final String DRAWABLE_RESOURE = "resource";

    /**
     * Holds the loaded categories without the first four, or null before any successful response
     * and after the response handler throws; the click handler treats null and empty the same.
     */
    MasterCategory[] categories = null;

    /**
     * Set by an accepted tap and cleared 1000 ms later through the view's handler, so repeat taps
     * within that second are dropped.
     */
    private boolean isClicked = false;

    /**
     * Shared by every request this fragment starts; each successful response replaces categories
     * wholesale, so the last response to arrive wins.
     */
    private Callback<MasterJson> callBackMaster = new Callback<MasterJson>() {
        @Override
        public void onResponse(Call<MasterJson> call, Response<MasterJson> response) {
            try {
                // A response with no body throws here, and the catch turns that into categories =
                // null.
                Log.i("LaunchActivity","onResponse: "+response.body().toString());
                MasterJson mJson = response.body();
                categories = mJson.getCategories();

                // skip the first four categories
                int length = categories.length;
                // With fewer than four categories the size goes negative and the allocation throws
                // into the catch; with exactly four the result is empty. For example, 10
                // categories give an array of 6 holding indices 4 through 9.
                MasterCategory[] categoriesTemp = new MasterCategory[length - 4];
                int k = 0;
                for (int i = 4; i < length; i++) {
                    categoriesTemp[k] = categories[i];
                    k++;
                }
                categories = categoriesTemp;

            } catch (Exception e) {
                e.printStackTrace();
                // With no list, taps show the connection toast instead of opening a category.
                categories = null;
            }
        }

        // A failed request leaves categories as it was, which is null if nothing has loaded yet.
        @Override
        public void onFailure(Call<MasterJson> call, Throwable t) {
        }
    };

    /**
     * Linear search that returns the first category with a matching id, or null; categories must
     * be non-null, which the click handler checks before calling.
     */
    private MasterCategory getCategoryItem(int id){
        for(int i=0;i<categories.length;i++){
            if(id == categories[i].getCat_Id()){
                return categories[i];
            }
        }
        return null;
    }

    /**
     * Needs an attached activity; it runs from onCreate so that screenWidth is set before
     * onCreateView sizes the image.
     */
    private void getWidthAndHeight() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
    }


    /**
     * Arguments go into a Bundle through Fragment.instantiate, so they come back if the system
     * recreates the fragment; the activity serves only as the Context.
     */
    public static Fragment newInstance(LaunchActivityNew1 context, int pos, float scale, int templateId) {
        Bundle b = new Bundle();
        b.putInt(POSITON, pos);
        b.putFloat(SCALE, scale);
        b.putInt(TEMPLATE_ID,templateId);
        return Fragment.instantiate(context, ItemFragment.class.getName(), b);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWidthAndHeight();
    }


    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no parent, no view is built and none of the setup below, including the request,
        // runs.
        if (container == null) {
            return null;
        }
        final int position = getArguments().getInt(POSITON);
        float scale = getArguments().getFloat(SCALE);
        // The template id argument is a drawable resource id, which Glide loads below.
        int drawableId = getArguments().getInt(TEMPLATE_ID);
        // Square sized to half the screen width on each side, e.g. 540 by 540 pixels on a
        // 1080-pixel-wide screen.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(screenWidth / 2, screenWidth/2);
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.viewpager_fragment_image, container, false);

        CarouselLinearLayout root = (CarouselLinearLayout) linearLayout.findViewById(R.id.root_container);
        ImageView imageView = (ImageView) linearLayout.findViewById(R.id.pagerImg);

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<MasterJson> call = apiInterface.getMasterJson();
        // Asynchronous, so the view is returned before the list arrives; each recreated view sends
        // another request.
        call.enqueue(callBackMaster);

        imageView.setLayoutParams(param);

        Glide.with(this).load(drawableId).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The debounce runs before the list check, so the connection toast is also limited
                // to one per accepted tap per second.
                if(isClicked)
                    return;

                isClicked = true;
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isClicked = false;
                    }
                },1000);

                if(categories!=null && categories.length>0) {
                    MasterCategory category = null;
                    // Positions 0 to 5 map to fixed category ids; any other position leaves
                    // category null.
                    switch (position){
                        case 0:
                            category = getCategoryItem(25);
                            break;
                        case 1:
                            category = getCategoryItem(2000);
                            break;
                        case 2:
                            category = getCategoryItem(30);
                            break;
                        case 3:
                            category = getCategoryItem(31);
                            break;
                        case 4:
                            category = getCategoryItem(32);
                            break;
                        case 5:
                            category = getCategoryItem(21);
                            break;
                    }
                    // A page whose category is not in the loaded list opens nothing.
                    if (category == null)
                        return;

                    Intent intent = new Intent(getActivity(), DetailedStickerAdsActivity.class);

                    // The extra keys come from MainAppUtils, so the receiving activity has to read
                    // the same constants.
                    intent.putExtra(MainAppUtils.KEY_STICKER_CAT_ID, category.getCat_Id());
                    intent.putExtra(MainAppUtils.KEY_STICKER_BANNER_URI, category.getBanner_Image());
                    intent.putExtra(MainAppUtils.KEY_STICKER_COUNT, category.getCount());
                    intent.putExtra(MainAppUtils.KEY_STICKER_CATEGORY_LOCK_TYPE, category.getLock());

                    // Goes through getActivity(), so it relies on the fragment still being
                    // attached when tapped.
                    getActivity().startActivity(intent);
                }else
                    Toast.makeText(getActivity(),"Please check internet connection",Toast.LENGTH_SHORT).show();
            }
        });
        root.setScaleBoth(scale);

        return linearLayout;
    }
}
