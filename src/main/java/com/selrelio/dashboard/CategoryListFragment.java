/*
 * Shows the dashboard categories as a two-column grid, reading them from a JSON string saved under
 * the key "meta_data" rather than from the network. onCreateView first fills the categories list
 * through loadMetaData, then hands that list to a CategoryAdapter built with the shared
 * ImageLoader, and sends each tap to the hosting DashboardActivity. onCreate asks that activity to
 * load its native banner ad, and onDestroy drops the parsed data and detaches the adapter.
 */
package com.selrelio.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.android.objects.DashCategoryData;
import com.android.objects.MetaDataCategory;
import com.selrelio.R;
import com.selrelio.adapter.CategoryAdapter;
import com.selrelio.utils.AppUtils;
import com.selrelio.utils.Logger;
import com.melvalia.photoapps.DashboardActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

public class CategoryListFragment extends Fragment {




    private ImageLoader imageLoader;
    private String tag = CategoryListFragment.class.getSimpleName();
    private String responseBody;
    private Type responseType;
    private MetaDataCategory metaData;
    /**
     * Backing list for the grid; loadMetaData clears and refills it on each call, and onDestroy
     * clears it again.
     */
    private ArrayList<DashCategoryData> categories = new ArrayList<>();
    private RecyclerView categoryList;
    private CategoryAdapter categoryAdapter;


    /**
     * Takes the process-wide ImageLoader singleton; a failure is only logged, which leaves
     * imageLoader null when the adapter is built.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Refills categories from the saved metadata. An empty saved string, a null parse result, or a
     * missing or empty dash_categoryDatas each leave the list empty, so the grid shows no items.
     */
    private void loadMetaData() {
        categories.clear();
        responseBody = AppUtils.getString(Objects.requireNonNull(getActivity()), "meta_data", "");
        if (responseBody != null && responseBody.length() > 0) {

            Logger.log(tag, "response:" + responseBody);

            // The anonymous TypeToken subclass captures MetaDataCategory as the type Gson builds
            // from the saved string.
            responseType = new TypeToken<MetaDataCategory>() {

            }.getType();

            metaData = new Gson().fromJson(responseBody, responseType);
            if (metaData != null && metaData.dash_categoryDatas != null && !metaData.dash_categoryDatas.isEmpty()) {
                Logger.log(tag, "dash_categoryDatas:" + metaData.dash_categoryDatas.size());
                categories.addAll(metaData.dash_categoryDatas);
            }

        }
    }

    /**
     * Releases the parsed metadata, the list and the adapter before calling super; exceptions are
     * only printed so super.onDestroy() still runs.
     */
    @Override
    public void onDestroy() {
        try {
            responseBody = null;
            responseType = null;
            metaData = null;
            categories.clear();

            categoryAdapter.clear();
            categoryList.removeAllViewsInLayout();
        categoryList.setAdapter(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_main_category, container, false);
        // imageLoader and categories must be ready at this point, because the adapter is created
        // with one and given the other below.
        initImageLoader();
        loadMetaData();
        categoryList = view.findViewById(R.id.list_my_dash_category);
        // Two columns per row; Objects.requireNonNull throws a NullPointerException if the
        // fragment has no activity at this point.
        categoryList.setLayoutManager(new GridLayoutManager(Objects.requireNonNull(getActivity()),2));
        categoryList.setItemAnimator(new DefaultItemAnimator());
        categoryList.setHasFixedSize(true);
        categoryAdapter = new CategoryAdapter(Objects.requireNonNull(getActivity()),imageLoader);
        categoryList.setAdapter(categoryAdapter);
        categoryAdapter.setCategories(categories);
        categoryAdapter.setOnItemClickListener(data -> {
            if(data!=null) {
                // Parent categories open their image list, with category_id passed as both ids.
                // Other categories open their sub-categories.
                if(data.is_parent_id){
                    if(Objects.requireNonNull(getActivity()) instanceof DashboardActivity){
                        ((DashboardActivity)Objects.requireNonNull(getActivity())).showSubCategory(data.category_id,data.category_id);
                    }
                }else {
                    if(Objects.requireNonNull(getActivity()) instanceof DashboardActivity){
                        ((DashboardActivity)Objects.requireNonNull(getActivity())).showParentCategory(data.category_id);
                    }
                }

            }
        });
        return view;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The banner ad is requested only when the host is a DashboardActivity; any other host
        // skips it.
        if(Objects.requireNonNull(getActivity()) instanceof DashboardActivity){
            ((DashboardActivity)Objects.requireNonNull(getActivity())).loadNativeBannerActivityAd();
        }
    }
    /**
     * Returns a fixed tag string, which differs from the simple class name held in the tag field.
     */
    public static String getFragmentTag() {
        return "DashBoardMainCategoryFragment";
    }
}
