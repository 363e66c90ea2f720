/*
 * Shows the child categories of one parent category in a two-column grid. It reads them first from
 * the local category store and asks the server only when the store has none for that parent.
 * onCreateView starts CategoryLoadTask. If that task finds nothing, requestCategories posts a
 * request, and its handler keeps the raw reply in responseBody. When the request finishes, the
 * handler starts CategoryParseTask to decode the reply, save each category and refill the list.
 * dashCategories is the one list shared by the background tasks and the adapter, updateVisibility
 * pushes it to the grid, and a non-cancelable progress dialog covers each stage.
 */
package com.selrelio.dashboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.DashCategoryData;
import com.android.objects.DashCategoryDataList;
import com.selrelio.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrelio.helpers.AlertDialogHelper;
import com.selrelio.api.ApiClient;
import com.selrelio.storage.CacheCleaner;
import com.selrelio.utils.AppUtils;
import com.selrelio.utils.Logger;
import com.selrelio.adapter.CategoryAdapter;
import com.selrelio.drawable.ProgressDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvalia.photoapps.DashboardActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DashSubCategoryFragment extends Fragment {

    /**
     * Replaced on each request and kept so that a pending request can be cancelled, either by the
     * next request or by onDestroy.
     */
    private AsyncHttpClient httpClient;
    /**
     * Created on first use by showProgress and reused afterwards.
     */
    private Dialog progressDialog;

    private RecyclerView recyclerView;
    /**
     * Id of the parent whose children are shown; it keys the store reads, the store writes and the
     * server request.
     */
    private String parentId;

    // Category Object:
    private String responseBody;
    /**
     * categoryType and categoryList are set only while a reply is parsed, and onDestroy nulls
     * them.
     */
    private Type categoryType;
    private DashCategoryDataList categoryList;

    // Category Adapter and Items:
    private TextView emptyView;
    /**
     * Filled on background threads by the load and parse tasks and read on the main thread by
     * updateVisibility; it is created once here and never reassigned, so every setCategories call
     * gets this same list object.
     */
    private ArrayList<DashCategoryData> dashCategories;
    private CategoryAdapter categoryAdapter;

    // Local storage
    private CacheCleaner categoryStore;

    private ImageLoader imageLoader;
    private String tag = DashSubCategoryFragment.class.getSimpleName();

    /**
     * Only the dialog helper and the list are made here; the store, views and image loader wait
     * for onCreateView because they are built from the activity or the inflated layout.
     */
    public DashSubCategoryFragment() {
        dialogHelper = new AlertDialogHelper();
        dashCategories = new ArrayList<>();
    }

    // Alert Dialog Manager:
    private AlertDialogHelper dialogHelper;

    /**
     * Shows the grid when there is at least one category and the empty view otherwise. It needs
     * emptyView, recyclerView and categoryAdapter, which are set in onCreateView.
     */
    private void updateVisibility() {
        // A null list and an empty list both count as empty: three categories hide emptyView and
        // show the grid, while zero categories show emptyView and hide the grid.
        if (dashCategories != null && dashCategories.size() > 0) {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
            if (recyclerView.getVisibility() == View.GONE) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if (recyclerView.getVisibility() == View.VISIBLE) {
                recyclerView.setVisibility(View.GONE);
            }
        }
        // The adapter is given the list in both branches, so an empty result is passed on as well.
        categoryAdapter.setCategories(dashCategories);
    }

    /**
     * Reads the cached categories for parentId off the main thread, then decides whether the
     * server has to be asked.
     */
    @SuppressLint("StaticFieldLeak")
    private class CategoryLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Appends rather than replaces, which relies on loadCategories clearing the list
                // first; a failing read is logged and leaves the list empty, which then leads to a
                // server request.
                dashCategories.addAll(categoryStore.getCategories(parentId));
            } catch (Exception e) {
                Logger.logError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showProgress(false);
            // Closed while the store was read: nothing is shown or requested.
            if (!isAdded()) {
                return;
            }
            // Cached data wins: the server is asked only when the store returned nothing for this
            // parent, so zero cached rows means a call to requestCategories.
            if (dashCategories.size() > 0) {
                updateVisibility();
            } else {
                requestCategories();
            }
        }
    }

    /**
     * Decodes the reply held in responseBody, writes each category to the store and replaces the
     * shown list.
     */
    @SuppressLint("StaticFieldLeak")
    private class CategoryParseTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A null or empty body skips parsing, so the list keeps whatever it held.
                if (responseBody != null && responseBody.length() > 0) {
                    Logger.logDebug(tag, "response:" + responseBody);
                    // The TypeToken gives Gson the full target type to build from the JSON.
                    categoryType = new TypeToken<DashCategoryDataList>() {
                    }.getType();
                    categoryList = new Gson().fromJson(responseBody, categoryType);
                    // The list is replaced only when statuscode is 1 and at least one category
                    // came back; any other reply leaves both the list and the store as they were.
                    if (categoryList != null
                            && categoryList.statuscode == 1
                            && categoryList.dashCategoryDatas != null
                            && !categoryList.dashCategoryDatas.isEmpty()) {
                        // Cleared only after the reply passes the checks above, so a rejected
                        // reply never empties the categories already loaded.
                        dashCategories.clear();
                        for (int i = 0; i < categoryList.dashCategoryDatas.size(); i++) {
                            // Each category is saved under parentId, so the next CategoryLoadTask
                            // for this parent finds it without a request.
                            categoryStore.saveCategory(categoryList.dashCategoryDatas.get(i),
                                    parentId);
                            dashCategories.add(categoryList.dashCategoryDatas.get(i));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showProgress(false);
            // Runs whether parsing succeeded, failed or was skipped, so the grid or the empty view
            // always reflects the current list.
            updateVisibility();
        }
    }

    /**
     * Posts the parentId parameters to the category endpoint; with no network it shows a
     * connection alert instead and starts no request or parse task.
     */
    private void requestCategories() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                RequestParams httpParams = ApiClient.buildParams(parentId);
                if (httpClient != null) {
                    // The earlier request is cancelled before the new client replaces the only
                    // reference to it.
                    httpClient.cancelRequests(getActivity(), true);
                }
                // The two numbers are the HTTP and HTTPS ports, 80 and 443.
                httpClient = new AsyncHttpClient(false, 80, 443);
                AppUtils.configureHttpClient(getActivity(), httpClient, true);
                httpClient.post(getActivity(),
                        ApiClient.getCategoryUrl(),
                        httpParams,
                        new CategoryResponseHandler());
            } catch (Exception e) {
                Logger.logError(e);
            }
        } else {
            dialogHelper.showAlertDialog(getActivity(),
                    getString(R.string.label_connection_title),
                    getString(R.string.msg_connection_not_available),
                    false);
        }
    }

    /**
     * Only moves the reply into responseBody; decoding is left to CategoryParseTask, which is
     * started from onFinish.
     */
    private class CategoryResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
            showProgress(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            try {
                // Decodes the bytes with the charset name held in the lbl_utf8 string resource; if
                // that throws, the error is logged and responseBody keeps its previous value.
                responseBody = new String(body, getString(R.string.lbl_utf8));
                if (responseBody.length() > 0) {
                    Logger.logDebug(tag, "DashResponceHandler response:" + responseBody);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            try {
                Logger.logDebug(tag, "error:" + error.getMessage());
                // Hides the dialog only; responseBody is not changed here.
                showProgress(false);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // The library calls onFinish after both onSuccess and onFailure, so the parse task,
            // and with it updateVisibility, runs after every request whatever its outcome.
            new CategoryParseTask().execute();
        }
    }

    /**
     * Takes the ImageLoader singleton; on failure the error is logged and imageLoader stays null,
     * and that null is what the adapter then receives.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Clears the list first because CategoryLoadTask appends to it, so a second call reloads the
     * categories instead of duplicating them.
     */
    private void loadCategories() {
        try {
            dashCategories.clear();
            new CategoryLoadTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Cancels the pending request, closes the progress dialog, clears the loaded data and detaches
    // the adapter.
    @Override
    public void onDestroy() {
        // Failures are printed and ignored so that super.onDestroy() always runs.
        try {
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }
            // Hides the dialog here too, since a task or a request handler may still have it open.
            showProgress(false);
            responseBody = null;
            categoryType = null;
            categoryList = null;
            dashCategories.clear();
            categoryAdapter.clear();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    // Reads the parent category id from the arguments.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a parent_id the fragment backs out and parentId stays null.
        if (getArguments() != null && getArguments().containsKey("parent_id")) {
            parentId = getArguments().getString("parent_id");
        } else {
            getActivity().onBackPressed();
        }
        // Only a DashboardActivity host is asked to load the banner ad; any other host skips this
        // step.
        if (getActivity() instanceof DashboardActivity) {
            ((DashboardActivity) getActivity()).loadNativeBannerActivityAd();
        }
    }

    // Inflates the layout and sets up the category grid.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dashboard_sub_category, container, false);
        // categoryStore and imageLoader must exist before the adapter and loadCategories use them.
        categoryStore = new CacheCleaner(getActivity());
        initImageLoader();
        recyclerView = rootView.findViewById(R.id.list_dash_category);
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        categoryAdapter = new CategoryAdapter(getActivity(), imageLoader);
        recyclerView.setAdapter(categoryAdapter);
        // A tap asks the host to open the next level, passing this parent id and the tapped
        // category id; null items and hosts other than DashboardActivity are ignored.
        categoryAdapter.setOnItemClickListener(category -> {
            if (category != null && getActivity() instanceof DashboardActivity) {
                ((DashboardActivity) getActivity()).showSubCategory(parentId, category.category_id);
            }
        });
        emptyView = rootView.findViewById(R.id.imgNoMedia);
        // Starts hidden until updateVisibility runs after loading.
        emptyView.setVisibility(View.GONE);
        loadCategories();
        return rootView;
    }

    /**
     * Shows or hides the one shared loading dialog for all stages; any exception is logged and
     * swallowed, so callers never see it.
     */
    private void showProgress(boolean value) {
        try {
            if (value) {
                // Built once and then reused, so overlapping stages that each pass true never
                // stack dialogs.
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window dialogWindow = progressDialog.getWindow();
                    if (dialogWindow != null) {
                        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView message = dialogWindow.findViewById(R.id.txt_message);
                        message.setText(getString(R.string.loading));
                        ProgressBar progressBar = dialogWindow.findViewById(R.id.custom_progress);
                        ProgressDrawable progressDrawable = new ProgressDrawable();
                        progressBar.setIndeterminateDrawable(progressDrawable);
                    }
                }
                // A dialog that is already showing is left as it is, so a second call with true
                // has no further effect.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                if (progressDialog != null) {
                    // cancel() dismisses the dialog, but the object stays in progressDialog and is
                    // shown again on the next call with true.
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Returns a fixed screen name that is the same for every instance.
     */
    public static String getFragmentName() {
        return "DashboardSubCategoryFragment";
    }
}
