/*
 * Shows a paged two-column grid of one category's images, first from a local image store and then
 * page by page from the server. loadCachedImages runs ImageLoadTask, which reads stored images for
 * categoryId and parentId and calls fetchImages if none are found; each POST's body is kept in
 * responseBody by ImageResponseHandler and parsed by PageParseTask, which stores and appends the
 * new images. After every change, the images list is handed to MyApplication and then copied back
 * from it. The hasMoreImages flag, set after each load or parse, gates the scroll listener that
 * asks for the next page. One progress dialog is reused for all loading steps, and a tap passes
 * the chosen image as JSON to DashboardActivity.
 */
package com.selrelio.dashboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.selrelio.R;
import com.selrelio.adapter.ImageGridAdapter;
import com.selrelio.api.ApiClient;
import com.selrelio.helpers.AlertDialogHelper;
import com.selrelio.drawable.ProgressDrawable;
import com.selrelio.storage.CacheCleaner;
import com.selrelio.utils.AppShareHelper;
import com.selrelio.utils.AppUtils;
import com.selrelio.utils.ListPositionHelper;
import com.selrelio.utils.Logger;
import com.melvalia.photoapps.DashboardActivity;
import com.melvalia.photoapps.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

public class ImageListFragment extends Fragment {


    /**
     * Set in onCreate from the fragment arguments, or to the default id when an argument is
     * absent; both ids key the local store, and categoryId also goes into each request.
     */
    private String parentId;
    private String categoryId;

    /**
     * Client of the latest request, kept so the next fetch can cancel its requests before
     * replacing it.
     */
    private AsyncHttpClient httpClient;
    /**
     * Local image store: PageParseTask saves each downloaded image into it and ImageLoadTask reads
     * them back for the same ids.
     */
    private CacheCleaner imageStore;


    private RecyclerView imageList;
    private TextView noMediaView;
    private ImageGridAdapter imageAdapter;
    private AlertDialogHelper dialogHelper = new AlertDialogHelper();
    private ImageLoader imageLoader;
    /**
     * Raw body of the last successful response, passed from ImageResponseHandler to PageParseTask
     * through this field.
     */
    private String responseBody;
    private Type responseType;
    private Category category;
    private String tag = ImageListFragment.class.getSimpleName();
    /**
     * Created on the first show and then reused, so every loading step shows and hides the same
     * dialog.
     */
    private Dialog progressDialog;


    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            ListPositionHelper helper = ListPositionHelper.of(recyclerView);
            int visibleItems = recyclerView.getChildCount();
            int totalItems = helper.getItemCount();
            int pastVisibleItems = helper.findFirstVisibleItemPosition();
            // Load the next page when the list is scrolled close to its end
            boolean endHasBeenReached = visibleItems + pastVisibleItems >= totalItems - 5;
            // This leaves five items of slack: with 6 children, first visible position 10 and 20
            // items, 16 >= 15, so a page is requested; with 40 items, 16 >= 35 fails. canLoadMore
            // blocks repeat requests while one is in flight.
            if (endHasBeenReached && canLoadMore()) {
                fetchImages();
            }

        }
    };


    /**
     * Single list of every image shown; the tasks add to it on their background threads, the
     * adapter reads it on the main thread, and MyApplication is given a copy after each change.
     */
    private ArrayList<ImageData> images = new ArrayList<>();
    /**
     * Starts false, so scrolling fetches nothing until a load or parse task enables it.
     */
    private boolean hasMoreImages = false;


    /**
     * Shows the no-media text only when the list is empty, and passes the same list to the adapter
     * each time.
     */
    private void refreshImageList() {
        if (images != null && images.size() > 0) {
            if (noMediaView.getVisibility() == View.VISIBLE) {
                noMediaView.setVisibility(View.GONE);
            }
        } else {
            if (noMediaView.getVisibility() == View.GONE) {
                noMediaView.setVisibility(View.VISIBLE);
            }
        }
        imageAdapter.setImages(images);
    }


    /**
     * The library calls onStart first, then onSuccess or onFailure, and onFinish last, so
     * responseBody is set or cleared before onFinish reads the flag.
     */
    private class ImageResponseHandler extends AsyncHttpResponseHandler {


        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            try {
                Logger.log(tag, "error:" + error.getMessage());
                // onFinish then parses nothing, instead of adding the previous page a second time.
                responseBody = null;
                toggleProgress(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // fetchImages clears the flag before posting, so this branch normally starts the
            // parse. It only hides the dialog if a task has enabled loading again in the meantime.
            if (!canLoadMore()) {
                new PageParseTask().execute();
            } else {
                toggleProgress(false);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            toggleProgress(true);

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {

            try {

                // Only stores the body; parsing and appending are left to PageParseTask,
                // started from onFinish.
                responseBody = new String(body, getString(R.string.lbl_utf8));
                if (responseBody != null && responseBody.length() > 0) {

                    Logger.log(tag, "getImages response:" + responseBody);

                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        }

    }


    /**
     * Requests the next page, passing the count of images already held as a string, for example
     * "20" after one full page.
     */
    private void fetchImages() {
        try {

            if (AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {

                RequestParams params = ApiClient.getImageParams(Objects.requireNonNull(getActivity()), categoryId, String.valueOf(images.size()));
                // Clearing the flag first keeps further scroll events from starting a second
                // request while this one is running.
                disableLoadMore();
                if (httpClient != null) {
                    // Any request still running on the previous client is cancelled, with
                    // interruption allowed, before a new client replaces it.
                    httpClient.cancelRequests(Objects.requireNonNull(getActivity()), true);
                }

                // Constructor arguments: no workaround for missing HTTP responses, port 80 for
                // HTTP and port 443 for HTTPS.
                httpClient = new AsyncHttpClient(false, 80, 443);

                AppUtils.configureHttpClient(Objects.requireNonNull(getActivity()), httpClient, true);

                httpClient.post(Objects.requireNonNull(getActivity()), ApiClient.getImagesUrl(), params, new ImageResponseHandler());
            } else {
                // Without a network the user sees a dialog, and the load-more flag is left as it
                // was.
                dialogHelper.showAlertDialog(Objects.requireNonNull(getActivity()), getString(R.string.label_connection_title), getString(R.string.msg_connection_not_available), false);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Parses responseBody off the main thread and returns whether another page may exist;
     * onPostExecute then refreshes the grid and sets the flag.
     */
    @SuppressLint("StaticFieldLeak")
    private class PageParseTask extends AsyncTask<Void, Void, Boolean> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleProgress(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (responseBody != null && responseBody.length() > 0) {
                    Logger.log(tag, "response:" + responseBody);

                    responseType = new TypeToken<Category>() {

                    }.getType();

                    Gson responseParser = new Gson();
                    category = responseParser.fromJson(responseBody, responseType);

                    // A statuscode of 0 ends paging. Any code other than 1, an empty page, or an
                    // exception also leads to the final false.
                    if (category != null && category.statuscode == 0) {

                        return false;
                    }


                    if (category != null && category.statuscode == 1) {


                        if (category.imageData != null && !category.imageData.isEmpty()) {
                            for (int i = 0; i < category.imageData.size(); i++) {

                                // Store images local
                                imageStore.saveImage(category.imageData.get(i), categoryId, parentId);
                                images.add(category.imageData.get(i));
                            }

                            // Store app
                            saveImagesToApp(Objects.requireNonNull(getActivity()), images);
                            // syncImagesFromApp clears images and copies MyApplication's list back
                            // into it, so the grid shows whatever the application holds.
                            syncImagesFromApp(Objects.requireNonNull(getActivity()));

                            // A page of 20 or more images allows another fetch; a shorter page,
                            // such as 13 images, ends paging.
                            return !(category.imageData.size() < 20);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            toggleProgress(false);
            Logger.log(tag, "result:" + result);
            refreshImageList();
            // The flag is set from a runnable posted to the list, so it changes only after work
            // already queued on the main thread has run.
            imageList.post(() -> {
                if (!result) {
                    disableLoadMore();
                } else {
                    enableLoadMore();
                }
            });
        }


    }

    /**
     * Loads the images kept in the local store. doInBackground returns true even after an
     * exception, so a non-empty list always enables paging.
     */
    @SuppressLint("StaticFieldLeak")
    private class ImageLoadTask extends AsyncTask<Void, Void, Boolean> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleProgress(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                // Appends to images, which loadCachedImages emptied just before starting this
                // task.
                images.addAll(imageStore.getImages(categoryId, parentId));

                saveImagesToApp(Objects.requireNonNull(getActivity()), images);

                syncImagesFromApp(Objects.requireNonNull(getActivity()));

                Logger.log(tag, "dashImageDatas size:" + images.size());

            } catch (Exception e) {
                Logger.logException(e);
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            toggleProgress(false);
            Logger.log(tag, "result:" + result);
            // An empty store falls through to a network fetch for the first page instead of
            // showing the grid.
            if (images.size() > 0) {
                refreshImageList();
                imageList.post(() -> {
                    if (!result) {
                        disableLoadMore();
                    } else {
                        enableLoadMore();
                    }
                });
            } else {
                fetchImages();
            }
        }


    }

    private boolean canLoadMore() {
        return hasMoreImages;
    }

    private void enableLoadMore() {
        hasMoreImages = true;
    }

    private void disableLoadMore() {
        hasMoreImages = false;
    }

    /**
     * Releases the parsed data, the lists and the adapter before calling super; any exception here
     * is only printed so super.onDestroy() still runs.
     */
    @Override
    public void onDestroy() {
        try {
            responseBody = null;
            responseType = null;
            category = null;
            images.clear();
            imageAdapter.clear();
            imageList.removeAllViewsInLayout();
            imageList.setAdapter(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Replaces the contents of images with the list held by MyApplication. If the application is
     * of another class, the cast throws and the exception is only logged.
     */
    private void syncImagesFromApp(Context context) {
        try {
            MyApplication myApplicationClass = (MyApplication) context.getApplicationContext();
            images.clear();
            images.addAll(myApplicationClass.getImages());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows or hides the shared progress dialog. Errors, such as having no activity when the
     * dialog is created, are only logged.
     */
    private void toggleProgress(boolean show) {
        try {
            if (show) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(Objects.requireNonNull(getActivity()));
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window mWindow = progressDialog.getWindow();
                    if (mWindow != null) {
                        // A transparent background, so only the layout's own content is drawn.
                        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView message = mWindow.findViewById(R.id.txt_message);
                        message.setText(getString(R.string.loading));
                        ProgressBar progressBar = mWindow.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }

                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

            } else {

                if (progressDialog != null) {
                    // Both cancel and hide are called, and the dialog stays assigned, so the next
                    // show reuses it.
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception exp) {
            Logger.logException(exp);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Each key falls back to AppShareHelper's default id on its own, so one id can come from
        // the arguments and the other from the default.
        if (getArguments()!=null && getArguments().containsKey("parent_id")) {
            parentId = getArguments().getString("parent_id");
        }else {
            parentId = AppShareHelper.getDefaultId(getActivity());
        }

        if (getArguments()!=null && getArguments().containsKey("category_id")) {
            categoryId = getArguments().getString("category_id");
        }  else {
            categoryId = AppShareHelper.getDefaultId(getActivity());
        }
        if(Objects.requireNonNull(getActivity()) instanceof DashboardActivity){
           ((DashboardActivity)Objects.requireNonNull(getActivity())).loadNativeBannerActivityAd();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dash_board_image_list, container, false);

        imageStore = new CacheCleaner(Objects.requireNonNull(getActivity()));
        initImageLoader();
        noMediaView = view.findViewById(R.id.imgNoMedia);
        noMediaView.setVisibility(View.GONE);
        imageList = view.findViewById(R.id.list_my_dash);
        imageList.setLayoutManager(new GridLayoutManager(Objects.requireNonNull(getActivity()),2));
        imageList.setItemAnimator(new DefaultItemAnimator());
        imageList.setHasFixedSize(true);

        // The listener is attached before any data arrives, but it does nothing until
        // hasMoreImages is set.
        imageList.addOnScrollListener(scrollListener);

        imageAdapter = new ImageGridAdapter(Objects.requireNonNull(getActivity()), imageLoader);
        imageList.setAdapter(imageAdapter);
        // The tapped ImageData is turned into JSON with Gson and forwarded only when the host is a
        // DashboardActivity.
        imageAdapter.setOnItemClickListener(data -> {
            if(data!=null) {
                Gson parser = new Gson();
                String jsonData = parser.toJson(data);
                if(Objects.requireNonNull(getActivity()) instanceof DashboardActivity){
                    ((DashboardActivity)Objects.requireNonNull(getActivity())).showPictureDetails(jsonData);
                }
            }
        });

        loadCachedImages();

        return view;
    }

    /**
     * Empties both the local list and MyApplication's copy before the store is read, so
     * ImageLoadTask starts from an empty list in both places.
     */
    private void loadCachedImages() {
        try {
            images.clear();
            saveImagesToApp(Objects.requireNonNull(getActivity()), images);
            syncImagesFromApp(Objects.requireNonNull(getActivity()));
            new ImageLoadTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Hands imageDatas to MyApplication. If the application is of another class, the cast throws
     * and the exception is only logged.
     */
    private void saveImagesToApp(Context context, ArrayList<ImageData> imageDatas) {
        try {
            MyApplication myApplicationClass = (MyApplication) context.getApplicationContext();
            myApplicationClass.setImages(imageDatas);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns a fixed tag string, which differs from the simple class name held in the tag field.
     */
    public static String getFragmentTag() {
        return "DashBoardImageListFragment";
    }
}
