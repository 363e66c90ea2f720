/*
 * Places ads into a screen's layout and logs analytics events for activities that extend this one.
 * Preference flags read through AppUtils ("add_data", "facebook_ad", "direct_add" and others)
 * decide whether ads show and which SDK serves them, and AdDisplayRules decides how often. Inline
 * ads go into one of two containers: the StartApp container adLayout, or the Facebook container
 * fbAdLayout inside the scroll view fbScrollLayout. Showing one container hides and empties the
 * other, and a failed Facebook load falls back to a StartApp format of similar height.
 * processDirectAd stores the caller's continuation in directAdCallback, and completeDirectAd runs
 * it once, when the ad closes, fails or is skipped. setActivity must be called before any method
 * that reads getActivity().
 */
package com.melvalia.photoapps;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.selrelio.R;
import com.selrelio.ads.AdPlacementIds;
import com.selrelio.helpers.AlertDialogHelper;
import com.selrelio.utils.AdDisplayRules;
import com.selrelio.utils.AppUtils;
import com.selrelio.utils.DirectAdCallback;
import com.selrelio.utils.Logger;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.facebook.ads.RewardData;
import com.facebook.ads.RewardedAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.ads.banner.Cover;
import com.startapp.android.publish.ads.banner.Mrec;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

/**
 * Base activity that screens extend to get ads, storage permission prompts and analytics logging.
 * Before any ad loader or hideAdLayouts runs, the current layout must contain the views
 * R.id.adLayout, R.id.fbAdLayout and R.id.fbScrollViewLayout. Those methods cast and dereference
 * findViewById results without a null check, except the guard in loadNativeBannerActivityAd. The
 * activity also forwards its lifecycle callbacks to the StartApp SDK and tears down every ad
 * object it holds in onDestroy.
 */
public class LocalBaseActivity extends AppCompatActivity {
    private String logTag = LocalBaseActivity.class.getSimpleName();
    /**
     * Stays null until setActivity is called. getActivity dereferences it directly, so any call
     * made earlier throws NullPointerException. Because the reference is weak, the held activity
     * can be garbage collected, and getActivity then returns null.
     */
    private WeakReference<AppCompatActivity> activityRef;
    /**
     * Used only when storage access has been requested before and the system will not show a
     * rationale. In that case a dialog is shown instead of a new permission request.
     */
    public AlertDialogHelper permissionHelper = new AlertDialogHelper();
    public Handler handler = new Handler();
    /**
     * Created lazily by the first showProgressDialog(true) and reused after that. Hiding it keeps
     * the object, so later calls show the same instance again.
     */
    private ProgressDialog progressDialog;
    /**
     * Cached lookups of the ad containers. Each stays null until a loader or hideAdLayouts looks
     * it up, and onDestroy sets adLayout and fbAdLayout back to null.
     */
    private LinearLayout fbAdLayout;
    private ScrollView fbScrollLayout;
    private LinearLayout adLayout;
    /**
     * Built when the field is initialised, so it is bound to this activity rather than to
     * getActivity(). It receives the pause, resume, save and restore callbacks below and shows the
     * on-demand StartApp interstitial.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Each of these ad objects is destroyed and replaced before a new load starts, so at most one
     * of each kind is alive at a time.
     */
    private NativeAd nativeAd;
    private NativeBannerAd nativeBannerAd;
    private AdView bannerAdView;
    /**
     * A fresh instance is created on every loadStartAppAutomaticAd call. onUserLeaveHint closes it
     * when the user leaves the screen.
     */
    private StartAppAd startAppAutomaticAd;
    /**
     * A Facebook interstitial that can sit loaded but unshown. processDirectAd and
     * loadFacebookInterstitialAd reuse it while isAdLoaded() is true and isAdInvalidated() is
     * false.
     */
    private InterstitialAd interstitialAd;
    /**
     * Continuation of the step that requested a direct ad. There is at most one; a second
     * processDirectAd call that stores a callback replaces the first before it runs.
     */
    private DirectAdCallback directAdCallback;

    /**
     * Decides whether to load or show an interstitial without a continuation. It returns at once
     * when offline or when "add_data" is not 0. Its default of 99 means a missing key also turns
     * ads off.
     */
    public void showInterstitialIfEligible() {
        if (!AppUtils.isNetworkAvailable(getActivity()) || AppUtils.getInt(getActivity(), "add_data", 99) != 0) {
            return;
        }
        Logger.debug(this.logTag, "Interstitial CheckProcessAd canAdImpressionsInterval : " + AdDisplayRules.canAdImpressionsInterval(getActivity()));
        Logger.debug(this.logTag, "Interstitial CheckProcessAd canShowDirectAd : " + AdDisplayRules.canShowDirectAd(getActivity()));
        // The Facebook route needs three things: the "facebook_ad" flag, the interstitial
        // placement switched on, and a non-empty placement id. In direct mode the frequency rules
        // must also pass. Otherwise the ad is only loaded, and because onAdLoaded shows it only in
        // direct mode, it stays preloaded for processDirectAd.
        if (AppUtils.getBoolean(getActivity(), "facebook_ad", Boolean.valueOf(false)) && AdDisplayRules.isAdEnabled(getActivity(), "ad_display_interstitial_activity_data") && new AdPlacementIds().getInterstitialId(getActivity()).length() != 0) {
            if (AppUtils.getBoolean(getActivity(), "direct_add", Boolean.valueOf(false))) {
                if (AdDisplayRules.canShowDirectAd(getActivity()) && AdDisplayRules.canAdImpressionsInterval(getActivity())) {
                    loadFacebookInterstitialAd();
                }
            } else {
                loadFacebookInterstitialAd();
            }
        } else if (AppUtils.getBoolean(getActivity(), "direct_add", Boolean.valueOf(false)) && AdDisplayRules.canShowDirectAd(getActivity()) && AdDisplayRules.canAdImpressionsInterval(getActivity())) {
            showStartAppInterstitialAd();
        }
    }

    /**
     * Returns the activity passed to setActivity, which need not be this instance. Every
     * preference, analytics and dialog call in the class goes through it.
     */
    public AppCompatActivity getActivity() {
        return this.activityRef.get();
    }

    public void setActivity(AppCompatActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Below API 23, permissions are granted at install, so the method reports true. From API 23
     * on, both storage permissions must compare equal to 0, which is
     * PackageManager.PERMISSION_GRANTED.
     */
    public boolean hasStoragePermissions() {
        if (Build.VERSION.SDK_INT < 23 || (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0 && androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE") == 0)) {
            return true;
        }
        return false;
    }

    /**
     * Chooses between a targeted request, a first-time request and a settings dialog. The result
     * is delivered to the activity's onRequestPermissionsResult with requestCode.
     */
    @TargetApi(16)
    public void requestStoragePermissions(int requestCode) {
        // Defaults to true. The flag is cleared just before the full request, so the
        // four-permission request happens once per stored preference state.
        boolean isFirstTime = AppUtils.getBoolean(getActivity(), "firstTimePermission", Boolean.valueOf(true));
        // A rationale is reported only after an earlier denial without "don't ask again". The
        // request then re-asks for the denied storage permission together with both location
        // permissions.
        if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, requestCode);
        } else if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.READ_EXTERNAL_STORAGE")) {
            androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, requestCode);
        } else if (isFirstTime) {
            AppUtils.putBoolean(getActivity(), "firstTimePermission", Boolean.valueOf(false));
            androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, requestCode);
        } else {
            this.permissionHelper.showPermissionDialog(getActivity());
        }
    }

    /**
     * Logs a custom Firebase event with category and name parameters. Any exception, including a
     * null activity, is printed and swallowed, so the caller continues.
     */
    public void logEvent(String eventName, String itemCategory, String itemName) {
        try {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("item_category", itemCategory);
            bundle.putString("item_name", itemName);
            analytics.logEvent(eventName, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the simple class name of the activity from getActivity() as "fb_content", which is
     * not necessarily this class, with the given id under "fb_content_id".
     */
    public void logContentView(String contentId) {
        try {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("fb_content", getActivity().getClass().getSimpleName());
            bundle.putString("fb_content_id", contentId);
            analytics.logEvent("fb_mobile_content_view", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logContentEvent(String contentType) {
        try {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("content_type", contentType);
            analytics.logEvent("content", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the same "content" event as logContentEvent, with the item name placed under
     * "content_type" and the extra string under "value".
     */
    public void logContentEventWithValue(String itemName, String value) {
        try {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("value", value);
            bundle.putString("content_type", itemName);
            analytics.logEvent("content", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an inline banner. A Facebook banner is used when the flag, the placement switch and a
     * non-empty id all pass; in every other case a StartApp banner is used. When offline or with
     * ads off, both containers are hidden.
     */
    public void loadBannerActivityAd() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            hideAdLayouts();
            return;
        }
        if (AppUtils.getInt(getActivity(), "add_data", 99) == 0) {
            if (AppUtils.getBoolean(getActivity(), "facebook_ad", Boolean.valueOf(false)) && AdDisplayRules.isAdEnabled(getActivity(), "ad_display_banner_activity_data") && new AdPlacementIds().getBannerId(getActivity()).length() != 0) {
                loadFacebookBannerAd();
            } else {
                loadStartAppBannerAd();
            }
        } else {
            hideAdLayouts();
        }
    }

    /**
     * Works through a cascade: Facebook native, then Facebook native banner, then the StartApp
     * 250dp Mrec. The third condition is the negation of Facebook-banner eligibility. For example,
     * with "facebook_ad" true but both native placements off and the banner placement on with an
     * id, the else branch loads a Facebook banner.
     */
    public void loadNativeActivityAd() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            hideAdLayouts();
            return;
        }
        if (AppUtils.getInt(getActivity(), "add_data", 99) == 0) {
            if (AppUtils.getBoolean(getActivity(), "facebook_ad", Boolean.valueOf(false)) && AdDisplayRules.isAdEnabled(getActivity(), "ad_display_native_activity_data") && new AdPlacementIds().getNativeId(getActivity()).length() != 0) {
                loadFacebookNativeAd();
            } else if (AppUtils.getBoolean(getActivity(), "facebook_ad", Boolean.valueOf(false)) && AdDisplayRules.isAdEnabled(getActivity(), "ad_display_native_banner_activity_data") && new AdPlacementIds().getNativeBannerId(getActivity()).length() != 0) {
                loadFacebookNativeBannerAd();
            } else if (!AppUtils.getBoolean(getActivity(), "facebook_ad", Boolean.valueOf(false)) || !AdDisplayRules.isAdEnabled(getActivity(), "ad_display_banner_activity_data") || new AdPlacementIds().getBannerId(getActivity()).length() == 0) {
                loadStartAppMrecAd();
            } else {
                loadFacebookBannerAd();
            }
        } else {
            hideAdLayouts();
        }
    }

    public void loadNativeBannerActivityAd() {
        // Screens restored on recreation call this from super.onCreate, before the layout is set;
        // the activity then loads the ad itself.
        if (findViewById(R.id.fbAdLayout) == null) {
            return;
        }
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            hideAdLayouts();
            return;
        }
        // Same gating as the other loaders. A Facebook native banner is tried first. When banner
        // eligibility also fails, the StartApp 157dp cover is used; otherwise a Facebook banner.
        if (AppUtils.getInt(getActivity(), "add_data", 99) == 0) {
            if (AppUtils.getBoolean(getActivity(), "facebook_ad", Boolean.valueOf(false)) && AdDisplayRules.isAdEnabled(getActivity(), "ad_display_native_banner_activity_data") && new AdPlacementIds().getNativeBannerId(getActivity()).length() != 0) {
                loadFacebookNativeBannerAd();
            } else if (!AppUtils.getBoolean(getActivity(), "facebook_ad", Boolean.valueOf(false)) || !AdDisplayRules.isAdEnabled(getActivity(), "ad_display_banner_activity_data") || new AdPlacementIds().getBannerId(getActivity()).length() == 0) {
                loadStartAppCoverAd();
            } else {
                loadFacebookBannerAd();
            }
        } else {
            hideAdLayouts();
        }
    }

    /**
     * Releases every container and ad object before super.onDestroy(). Each field is set to null,
     * so a listener that fires late finds null and skips its work. The try block keeps a failing
     * destroy from preventing super.onDestroy() from running.
     */
    @Override
    public void onDestroy() {
        try {
            // Hides the progress dialog while the activity window still exists.
            showProgressDialog(false);
            if (this.adLayout != null) {
                this.adLayout.removeAllViews();
                this.adLayout = null;
            }
            if (this.fbAdLayout != null) {
                this.fbAdLayout.removeAllViews();
                this.fbAdLayout = null;
            }
            if (this.nativeAd != null) {
                this.nativeAd.destroy();
                this.nativeAd = null;
            }
            if (this.nativeBannerAd != null) {
                this.nativeBannerAd.destroy();
                this.nativeBannerAd = null;
            }
            if (this.bannerAdView != null) {
                this.bannerAdView.destroy();
                this.bannerAdView = null;
            }
            if (this.interstitialAd != null) {
                this.interstitialAd.destroy();
                this.interstitialAd = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Called outside the try block so the superclass teardown runs even when ad cleanup
        // throws.
        super.onDestroy();
        try {
            // Only asks the runtime for a collection; there is no guarantee the request is acted
            // on.
            Runtime.getRuntime().gc();
        } catch (Exception e2) {
            Logger.logException(e2);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The StartApp SDK needs these lifecycle calls to track the interstitial held in
        // startAppAd.
        this.startAppAd.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // StartApp restores its state before the framework restores the views.
        this.startAppAd.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.startAppAd.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // StartApp writes its state after the framework has written its own into outState.
        this.startAppAd.onSaveInstanceState(outState);
    }

    /**
     * Runs when the user leaves the screen on their own, for example by pressing Home.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Logger.info(this.logTag, "onUserLeaveHint<<" + AppUtils.getAppState(getActivity()) + ">>");
        try {
            showProgressDialog(false);
            // Only in direct mode. onAdLoaded compares the loaded ad against this field, so after
            // the field is set to null, an interstitial still loading will not pop up once the
            // user is gone.
            if (AppUtils.getBoolean(getActivity(), "direct_add", Boolean.valueOf(false)) && this.interstitialAd != null) {
                this.interstitialAd.destroy();
                this.interstitialAd = null;
            }
            if (this.startAppAutomaticAd != null) {
                this.startAppAutomaticAd.close();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows or hides the shared "please wait" dialog that covers an interstitial load.
     */
    private void showProgressDialog(boolean show) {
        if (show) {
            try {
                if (this.progressDialog == null) {
                    this.progressDialog = new ProgressDialog(getActivity());
                    this.progressDialog.setMessage(getString(R.string.please_wait));
                    this.progressDialog.setTitle(getString(R.string.ad_attribution));
                    this.progressDialog.setIndeterminate(true);
                    // Whether the user can dismiss the dialog comes from "set_cancelable", which
                    // defaults to true.
                    this.progressDialog.setCancelable(AppUtils.getBoolean(getActivity(), "set_cancelable", Boolean.valueOf(true)));
                }
                // Guards against showing the same dialog twice when two loads overlap.
                if (this.progressDialog.isShowing()) {
                    return;
                }
                this.progressDialog.show();
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            try {
                if (this.progressDialog != null) {
                    // cancel() and hide() keep the dialog object, so the next show reuses it. Any
                    // failure, for example a window that is already gone, is logged instead of
                    // thrown.
                    this.progressDialog.cancel();
                    this.progressDialog.hide();
                }
            } catch (Exception e2) {
                Logger.logException(e2);
            }
        }
    }

    /**
     * Logs an "ad_click" event. The SDK name goes in as the category and the ad type as the name.
     */
    public void logAdClick(String itemCategory, String itemName) {
        try {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("item_category", itemCategory);
            bundle.putString("item_name", itemName);
            analytics.logEvent("ad_click", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs an "ad_action" event for impressions and failures, with the same parameters as
     * logAdClick.
     */
    public void logAdAction(String itemCategory, String itemName) {
        try {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("item_category", itemCategory);
            bundle.putString("item_name", itemName);
            analytics.logEvent("ad_action", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides and empties the Facebook containers, then fills adLayout with a StartApp banner.
     */
    private void loadStartAppBannerAd() {
        ScrollView scrollView = this.fbScrollLayout;
        if (scrollView != null) {
            // Visibility 0 is View.VISIBLE and 8 is View.GONE.
            if (scrollView.getVisibility() == 0) {
                this.fbScrollLayout.setVisibility(8);
            }
        } else {
            this.fbScrollLayout = (ScrollView) findViewById(R.id.fbScrollViewLayout);
            if (this.fbScrollLayout.getVisibility() == 0) {
                this.fbScrollLayout.setVisibility(8);
            }
        }
        LinearLayout linearLayout = this.fbAdLayout;
        if (linearLayout != null) {
            linearLayout.removeAllViews();
            if (this.fbAdLayout.getVisibility() == 0) {
                this.fbAdLayout.setVisibility(8);
            }
        } else {
            this.fbAdLayout = (LinearLayout) findViewById(R.id.fbAdLayout);
            this.fbAdLayout.removeAllViews();
            if (this.fbAdLayout.getVisibility() == 0) {
                this.fbAdLayout.setVisibility(8);
            }
        }
        // Making the container visible and choosing the layer type happen only on the first
        // lookup. Once adLayout is cached, a container hidden earlier stays hidden until
        // onReceiveAd makes it visible.
        if (this.adLayout == null) {
            this.adLayout = (LinearLayout) findViewById(R.id.adLayout);
            this.adLayout.setVisibility(0);
            try {
                boolean lollipop = false;
                // Layer type 1 is View.LAYER_TYPE_SOFTWARE. It is applied only on API 21 exactly,
                // or when the model name contains "nexus" in any case.
                if (Build.VERSION.SDK_INT == 21) {
                    lollipop = true;
                }
                boolean nexus = Build.MODEL.toLowerCase().contains("nexus");
                if (lollipop || nexus) {
                    this.adLayout.setLayerType(1, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        LinearLayout linearLayout2 = this.adLayout;
        if (linearLayout2 != null) {
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP. 50dp at density 2.0 gives 100 pixels of
            // reserved height.
            linearLayout2.setMinimumHeight((int) TypedValue.applyDimension(1, 50.0f, getResources().getDisplayMetrics()));
            this.adLayout.setBackgroundColor(0);
        }
        Banner startAppBanner = new Banner(getActivity(), new BannerListener() {

            @Override
            public void onReceiveAd(View banner) {
                // The container may have been set to GONE by an earlier failure or by
                // hideAdLayouts, so it is shown again once an ad arrives.
                if (LocalBaseActivity.this.adLayout != null && LocalBaseActivity.this.adLayout.getVisibility() == 8) {
                    LocalBaseActivity.this.adLayout.setVisibility(0);
                }
                Logger.debug(LocalBaseActivity.this.logTag, "Banner Add loadStartAppBanner Add:onAdImpression");
                LocalBaseActivity.this.logAdAction("STARTAPP", "BANNER_ADD_IMPRESSION");
            }

            @Override
            public void onFailedToReceiveAd(View banner) {
                Logger.debug(LocalBaseActivity.this.logTag, "Banner Add loadStartAppBanner Add:onFailedToReceiveAd");
                LocalBaseActivity.this.logAdAction("STARTAPP", "BANNER_ADD_FAILED");
                // A failed StartApp banner has no further fallback; both containers are hidden.
                LocalBaseActivity.this.hideAdLayouts();
            }

            @Override
            public void onClick(View banner) {
                Logger.debug(LocalBaseActivity.this.logTag, "Banner Add loadStartAppBanner Add:onAdClicked");
                LocalBaseActivity.this.logAdClick("STARTAPP", "BANNER_ADD_CLICKED");
            }
        });
        LinearLayout linearLayout3 = this.adLayout;
        if (linearLayout3 != null) {
            // Clears any previous ad view first, so only one banner is attached at a time.
            linearLayout3.removeAllViews();
            this.adLayout.addView(startAppBanner);
        }
    }

    /**
     * Same container handling as loadStartAppBannerAd, but it reserves 250dp and places a StartApp
     * Mrec. It is the fallback when a Facebook native ad fails.
     */
    private void loadStartAppMrecAd() {
        ScrollView scrollView = this.fbScrollLayout;
        if (scrollView != null) {
            if (scrollView.getVisibility() == 0) {
                this.fbScrollLayout.setVisibility(8);
            }
        } else {
            this.fbScrollLayout = (ScrollView) findViewById(R.id.fbScrollViewLayout);
            if (this.fbScrollLayout.getVisibility() == 0) {
                this.fbScrollLayout.setVisibility(8);
            }
        }
        LinearLayout linearLayout = this.fbAdLayout;
        if (linearLayout != null) {
            linearLayout.removeAllViews();
            if (this.fbAdLayout.getVisibility() == 0) {
                this.fbAdLayout.setVisibility(8);
            }
        } else {
            this.fbAdLayout = (LinearLayout) findViewById(R.id.fbAdLayout);
            this.fbAdLayout.removeAllViews();
            if (this.fbAdLayout.getVisibility() == 0) {
                this.fbAdLayout.setVisibility(8);
            }
        }
        if (this.adLayout == null) {
            this.adLayout = (LinearLayout) findViewById(R.id.adLayout);
            this.adLayout.setVisibility(0);
            try {
                boolean lollipop = false;
                if (Build.VERSION.SDK_INT == 21) {
                    lollipop = true;
                }
                boolean nexus = Build.MODEL.toLowerCase().contains("nexus");
                if (lollipop || nexus) {
                    this.adLayout.setLayerType(1, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        LinearLayout linearLayout2 = this.adLayout;
        if (linearLayout2 != null) {
            // 250dp at density 3.0 reserves 750 pixels.
            linearLayout2.setMinimumHeight((int) TypedValue.applyDimension(1, 250.0f, getResources().getDisplayMetrics()));
            this.adLayout.setBackgroundColor(0);
        }
        Mrec startAppMrec = new Mrec(getActivity(), new BannerListener() {

            @Override
            public void onReceiveAd(View banner) {
                if (LocalBaseActivity.this.adLayout != null && LocalBaseActivity.this.adLayout.getVisibility() == 8) {
                    LocalBaseActivity.this.adLayout.setVisibility(0);
                }
                Logger.debug(LocalBaseActivity.this.logTag, "Mrec Add loadStartAppMrecAdd:onAdImpression");
                LocalBaseActivity.this.logAdAction("STARTAPP", "MREC_ADD_IMPRESSION");
            }

            @Override
            public void onFailedToReceiveAd(View banner) {
                Logger.debug(LocalBaseActivity.this.logTag, "Mrec Add loadStartAppMrecAdd:onFailedToReceiveAd");
                LocalBaseActivity.this.logAdAction("STARTAPP", "MREC_ADD_FAILED");
                // When this fallback also fails, both containers are hidden.
                LocalBaseActivity.this.hideAdLayouts();
            }

            @Override
            public void onClick(View banner) {
                Logger.debug(LocalBaseActivity.this.logTag, "Mrec Add loadStartAppMrecAdd:onAdClicked");
                LocalBaseActivity.this.logAdClick("STARTAPP", "MREC_ADD_CLICKED");
            }
        });
        LinearLayout linearLayout3 = this.adLayout;
        if (linearLayout3 != null) {
            linearLayout3.removeAllViews();
            this.adLayout.addView(startAppMrec);
        }
    }

    /**
     * Same container handling, with a 157dp StartApp cover. It is the fallback when a Facebook
     * native banner fails.
     */
    private void loadStartAppCoverAd() {
        ScrollView scrollView = this.fbScrollLayout;
        if (scrollView != null) {
            if (scrollView.getVisibility() == 0) {
                this.fbScrollLayout.setVisibility(8);
            }
        } else {
            this.fbScrollLayout = (ScrollView) findViewById(R.id.fbScrollViewLayout);
            if (this.fbScrollLayout.getVisibility() == 0) {
                this.fbScrollLayout.setVisibility(8);
            }
        }
        LinearLayout linearLayout = this.fbAdLayout;
        if (linearLayout != null) {
            linearLayout.removeAllViews();
            if (this.fbAdLayout.getVisibility() == 0) {
                this.fbAdLayout.setVisibility(8);
            }
        } else {
            this.fbAdLayout = (LinearLayout) findViewById(R.id.fbAdLayout);
            this.fbAdLayout.removeAllViews();
            if (this.fbAdLayout.getVisibility() == 0) {
                this.fbAdLayout.setVisibility(8);
            }
        }
        if (this.adLayout == null) {
            this.adLayout = (LinearLayout) findViewById(R.id.adLayout);
            this.adLayout.setVisibility(0);
            try {
                boolean lollipop = false;
                if (Build.VERSION.SDK_INT == 21) {
                    lollipop = true;
                }
                boolean nexus = Build.MODEL.toLowerCase().contains("nexus");
                if (lollipop || nexus) {
                    this.adLayout.setLayerType(1, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        LinearLayout linearLayout2 = this.adLayout;
        if (linearLayout2 != null) {
            // 157dp at density 2.0 reserves 314 pixels.
            linearLayout2.setMinimumHeight((int) TypedValue.applyDimension(1, 157.0f, getResources().getDisplayMetrics()));
            this.adLayout.setBackgroundColor(0);
        }
        Cover startAppCover = new Cover(getActivity(), new BannerListener() {

            @Override
            public void onReceiveAd(View banner) {
                if (LocalBaseActivity.this.adLayout != null && LocalBaseActivity.this.adLayout.getVisibility() == 8) {
                    LocalBaseActivity.this.adLayout.setVisibility(0);
                }
                Logger.debug(LocalBaseActivity.this.logTag, "Cover Add loadStartAppCoverAdd:onAdImpression");
                LocalBaseActivity.this.logAdAction("STARTAPP", "COVER_ADD_IMPRESSION");
            }

            @Override
            public void onFailedToReceiveAd(View banner) {
                Logger.debug(LocalBaseActivity.this.logTag, "Cover Add loadStartAppCoverAdd:onFailedToReceiveAd");
                LocalBaseActivity.this.logAdAction("STARTAPP", "COVER_ADD_FAILED");
                LocalBaseActivity.this.hideAdLayouts();
            }

            @Override
            public void onClick(View banner) {
                Logger.debug(LocalBaseActivity.this.logTag, "Cover Add loadStartAppCoverAdd:onAdClicked");
                LocalBaseActivity.this.logAdClick("STARTAPP", "COVER_ADD_CLICKED");
            }
        });
        LinearLayout linearLayout3 = this.adLayout;
        if (linearLayout3 != null) {
            linearLayout3.removeAllViews();
            this.adLayout.addView(startAppCover);
        }
    }

    /**
     * Empties and hides the StartApp container, then loads a Facebook banner into fbAdLayout.
     */
    private void loadFacebookBannerAd() {
        LinearLayout linearLayout = this.adLayout;
        if (linearLayout != null) {
            linearLayout.removeAllViews();
            if (this.adLayout.getVisibility() == 0) {
                this.adLayout.setVisibility(8);
            }
        } else {
            this.adLayout = (LinearLayout) findViewById(R.id.adLayout);
            this.adLayout.removeAllViews();
            if (this.adLayout.getVisibility() == 0) {
                this.adLayout.setVisibility(8);
            }
        }
        // Every method that sets fbAdLayout also sets fbScrollLayout, so both are non-null
        // together when this branch is skipped.
        if (this.fbAdLayout == null) {
            this.fbScrollLayout = (ScrollView) findViewById(R.id.fbScrollViewLayout);
            this.fbScrollLayout.setVisibility(0);
            this.fbAdLayout = (LinearLayout) findViewById(R.id.fbAdLayout);
            this.fbAdLayout.setVisibility(0);
            try {
                boolean lollipop = false;
                if (Build.VERSION.SDK_INT == 21) {
                    lollipop = true;
                }
                boolean nexus = Build.MODEL.toLowerCase().contains("nexus");
                if (lollipop || nexus) {
                    this.fbAdLayout.setLayerType(1, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        LinearLayout linearLayout2 = this.fbAdLayout;
        if (linearLayout2 != null) {
            // Reserves 60dp and adds the bordered background used by every Facebook format.
            linearLayout2.setMinimumHeight((int) TypedValue.applyDimension(1, 60.0f, getResources().getDisplayMetrics()));
            this.fbAdLayout.setBackgroundResource(R.drawable.ad_fb_custom_border);
        }
        // Destroys the previous banner before a new one replaces the field.
        if (this.bannerAdView != null) {
            this.bannerAdView.destroy();
        }
        // R.bool.is_tablet selects the 90dp-high banner; otherwise the 50dp one is used.
        this.bannerAdView = new AdView(getActivity(), new AdPlacementIds().getBannerId(getActivity()), getResources().getBoolean(R.bool.is_tablet) ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
        LinearLayout linearLayout3 = this.fbAdLayout;
        if (linearLayout3 != null) {
            linearLayout3.removeAllViews();
            this.fbAdLayout.addView(this.bannerAdView);
            // Needed because a StartApp loader or hideAdLayouts may have set both views to GONE
            // while fbAdLayout stayed cached, and the first-lookup branch above is then skipped.
            this.fbAdLayout.setVisibility(0);
            this.fbScrollLayout.setVisibility(0);
        }
        this.bannerAdView.loadAd(this.bannerAdView.buildLoadAdConfig().withAdListener(new AdListener() {

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                try {
                    Logger.debug(LocalBaseActivity.this.logTag, "Banner loadFacebookBannerAdd AdError :" + adError.getErrorMessage());
                    Logger.debug(LocalBaseActivity.this.logTag, "Banner loadFacebookBannerAdd AdError :" + adError.getErrorCode());
                    LocalBaseActivity.this.logAdAction("FB", "Banner " + adError.getErrorMessage());
                    // May switch "facebook_ad" off, which moves later loads to StartApp.
                    LocalBaseActivity.this.handleAdError(adError);
                    if (LocalBaseActivity.this.bannerAdView != null) {
                        LocalBaseActivity.this.bannerAdView.destroy();
                        LocalBaseActivity.this.bannerAdView = null;
                    }
                    if (LocalBaseActivity.this.adLayout != null) {
                        LocalBaseActivity.this.adLayout.removeAllViews();
                        if (LocalBaseActivity.this.adLayout.getVisibility() == 0) {
                            LocalBaseActivity.this.adLayout.setVisibility(8);
                        }
                    }
                    if (LocalBaseActivity.this.fbAdLayout != null) {
                        LocalBaseActivity.this.fbAdLayout.removeAllViews();
                    }
                    // Falls back to a StartApp banner only while ads are still on. That loader
                    // hides the Facebook containers itself.
                    if (AppUtils.getInt(LocalBaseActivity.this.getActivity(), "add_data", 99) == 0) {
                        LocalBaseActivity.this.loadStartAppBannerAd();
                    } else {
                        LocalBaseActivity.this.hideAdLayouts();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                Logger.debug(LocalBaseActivity.this.logTag, "Banner loadFacebookBannerAdd:onAdLoaded");
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                Logger.debug(LocalBaseActivity.this.logTag, "Banner loadFacebookBannerAdd:onAdClicked");
                LocalBaseActivity.this.logAdClick("FB", "BANNER ADD CLICKED");
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                Logger.debug(LocalBaseActivity.this.logTag, "Banner loadFacebookBannerAdd:onLoggingImpression");
                LocalBaseActivity.this.logAdAction("FB", "BANNER IMPRESSION");
            }
        }).build());
    }

    /**
     * Loads a Facebook native banner into fbAdLayout, reserving 110dp.
     */
    private void loadFacebookNativeBannerAd() {
        LinearLayout linearLayout = this.adLayout;
        if (linearLayout != null) {
            linearLayout.removeAllViews();
            if (this.adLayout.getVisibility() == 0) {
                this.adLayout.setVisibility(8);
            }
        } else {
            this.adLayout = (LinearLayout) findViewById(R.id.adLayout);
            this.adLayout.removeAllViews();
            if (this.adLayout.getVisibility() == 0) {
                this.adLayout.setVisibility(8);
            }
        }
        if (this.fbAdLayout == null) {
            this.fbScrollLayout = (ScrollView) findViewById(R.id.fbScrollViewLayout);
            this.fbScrollLayout.setVisibility(0);
            this.fbAdLayout = (LinearLayout) findViewById(R.id.fbAdLayout);
            this.fbAdLayout.setVisibility(0);
            try {
                boolean lollipop = false;
                if (Build.VERSION.SDK_INT == 21) {
                    lollipop = true;
                }
                boolean nexus = Build.MODEL.toLowerCase().contains("nexus");
                if (lollipop || nexus) {
                    this.fbAdLayout.setLayerType(1, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        LinearLayout linearLayout2 = this.fbAdLayout;
        if (linearLayout2 != null) {
            linearLayout2.setMinimumHeight((int) TypedValue.applyDimension(1, 110.0f, getResources().getDisplayMetrics()));
            this.fbAdLayout.setBackgroundResource(R.drawable.ad_fb_custom_border);
        }
        // unregisterView() detaches the old ad from any views it was rendered into, before
        // destroy() releases it.
        if (this.nativeBannerAd != null) {
            this.nativeBannerAd.unregisterView();
            this.nativeBannerAd.destroy();
            this.nativeBannerAd = null;
        }
        this.nativeBannerAd = new NativeBannerAd(getActivity(), new AdPlacementIds().getNativeBannerId(getActivity()));
        this.nativeBannerAd.setAdListener(new NativeAdListener() {

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                Logger.debug(LocalBaseActivity.this.logTag, "NativeBanner loadFacebookNativeBannerAdd : onAdsLoaded");
                try {
                    if (LocalBaseActivity.this.nativeBannerAd != null) {
                        // Renders only when the callback is for the ad currently held and it
                        // reports loaded, so a replaced or destroyed ad does not draw into the
                        // container.
                        if (LocalBaseActivity.this.nativeBannerAd == ad && LocalBaseActivity.this.nativeBannerAd.isAdLoaded()) {
                            if (LocalBaseActivity.this.adLayout != null) {
                                LocalBaseActivity.this.adLayout.removeAllViews();
                                if (LocalBaseActivity.this.adLayout.getVisibility() == 0) {
                                    LocalBaseActivity.this.adLayout.setVisibility(8);
                                }
                            }
                            if (LocalBaseActivity.this.fbAdLayout != null) {
                                LocalBaseActivity.this.fbAdLayout.removeAllViews();
                            }
                            // Fixed colour ints style the rendered template, which is inserted at
                            // index 0 at the 100dp template height.
                            NativeAdViewAttributes viewAttributes = new NativeAdViewAttributes(LocalBaseActivity.this.getActivity()).setBackgroundColor(-1).setTitleTextColor(-11643291).setDescriptionTextColor(-7301988).setButtonBorderColor(-12549889).setButtonTextColor(-12549889).setButtonColor(-1);
                            LocalBaseActivity.this.fbAdLayout.addView(NativeBannerAdView.render(LocalBaseActivity.this.getActivity(), LocalBaseActivity.this.nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100, viewAttributes), 0);
                            LocalBaseActivity.this.fbAdLayout.setVisibility(0);
                            LocalBaseActivity.this.fbScrollLayout.setVisibility(0);
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                try {
                    Logger.debug(LocalBaseActivity.this.logTag, "NativeBanner loadFacebookNativeBannerAdd AdError :" + adError.getErrorMessage());
                    Logger.debug(LocalBaseActivity.this.logTag, "NativeBanner loadFacebookNativeBannerAdd AdError :" + adError.getErrorCode());
                    LocalBaseActivity.this.logAdAction("FB", "Native Banner " + adError.getErrorMessage());
                    LocalBaseActivity.this.handleAdError(adError);
                    if (LocalBaseActivity.this.nativeBannerAd != null) {
                        LocalBaseActivity.this.nativeBannerAd.unregisterView();
                        LocalBaseActivity.this.nativeBannerAd.destroy();
                        LocalBaseActivity.this.nativeBannerAd = null;
                    }
                    if (LocalBaseActivity.this.adLayout != null) {
                        LocalBaseActivity.this.adLayout.removeAllViews();
                        if (LocalBaseActivity.this.adLayout.getVisibility() == 0) {
                            LocalBaseActivity.this.adLayout.setVisibility(8);
                        }
                    }
                    if (LocalBaseActivity.this.fbAdLayout != null) {
                        LocalBaseActivity.this.fbAdLayout.removeAllViews();
                    }
                    // While ads are on, the 157dp StartApp cover replaces the failed Facebook
                    // native banner.
                    if (AppUtils.getInt(LocalBaseActivity.this.getActivity(), "add_data", 99) == 0) {
                        LocalBaseActivity.this.loadStartAppCoverAd();
                    } else {
                        LocalBaseActivity.this.hideAdLayouts();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onMediaDownloaded(com.facebook.ads.Ad ad) {
                Logger.debug(LocalBaseActivity.this.logTag, "NativeBanner loadFacebookNativeBannerAdd : onMediaDownloaded");
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                Logger.debug(LocalBaseActivity.this.logTag, "NativeBanner loadFacebookNativeBannerAdd:onAdClicked");
                LocalBaseActivity.this.logAdClick("FB", "NATIVE BANNER ADD CLICKED");
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                Logger.debug(LocalBaseActivity.this.logTag, "NativeBanner loadFacebookNativeBannerAdd:onLoggingImpression");
                LocalBaseActivity.this.logAdAction("FB", "NATIVE BANNER IMPRESSION");
            }
        });
        this.nativeBannerAd.loadAd();
    }

    /**
     * Loads a full Facebook native ad. The container reserves 310dp, and setAdHeight then sizes
     * the rendered view.
     */
    private void loadFacebookNativeAd() {
        LinearLayout linearLayout = this.adLayout;
        if (linearLayout != null) {
            linearLayout.removeAllViews();
            if (this.adLayout.getVisibility() == 0) {
                this.adLayout.setVisibility(8);
            }
        } else {
            this.adLayout = (LinearLayout) findViewById(R.id.adLayout);
            this.adLayout.removeAllViews();
            if (this.adLayout.getVisibility() == 0) {
                this.adLayout.setVisibility(8);
            }
        }
        if (this.fbAdLayout == null) {
            this.fbScrollLayout = (ScrollView) findViewById(R.id.fbScrollViewLayout);
            this.fbScrollLayout.setVisibility(0);
            this.fbAdLayout = (LinearLayout) findViewById(R.id.fbAdLayout);
            this.fbAdLayout.setVisibility(0);
            try {
                boolean lollipop = false;
                if (Build.VERSION.SDK_INT == 21) {
                    lollipop = true;
                }
                boolean nexus = Build.MODEL.toLowerCase().contains("nexus");
                if (lollipop || nexus) {
                    this.fbAdLayout.setLayerType(1, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        // Releases the previous native ad before the field is reused, so only the new ad's
        // callback can pass the identity check.
        if (this.nativeAd != null) {
            this.nativeAd.unregisterView();
            this.nativeAd.destroy();
            this.nativeAd = null;
        }
        LinearLayout linearLayout2 = this.fbAdLayout;
        if (linearLayout2 != null) {
            linearLayout2.setMinimumHeight((int) TypedValue.applyDimension(1, 310.0f, getResources().getDisplayMetrics()));
            this.fbAdLayout.setBackgroundResource(R.drawable.ad_fb_custom_border);
        }
        this.nativeAd = new NativeAd(getActivity(), new AdPlacementIds().getNativeId(getActivity()));
        this.nativeAd.setAdListener(new NativeAdListener() {

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                Logger.debug(LocalBaseActivity.this.logTag, "NativeAd loadFacebookNativeAdd : onAdsLoaded");
                try {
                    if (LocalBaseActivity.this.nativeAd != null) {
                        // The same identity check as the native banner, so a stale callback leaves
                        // the container alone.
                        if (LocalBaseActivity.this.nativeAd == ad && LocalBaseActivity.this.nativeAd.isAdLoaded()) {
                            if (LocalBaseActivity.this.adLayout != null) {
                                LocalBaseActivity.this.adLayout.removeAllViews();
                                if (LocalBaseActivity.this.adLayout.getVisibility() == 0) {
                                    LocalBaseActivity.this.adLayout.setVisibility(8);
                                }
                            }
                            if (LocalBaseActivity.this.fbAdLayout != null) {
                                LocalBaseActivity.this.fbAdLayout.removeAllViews();
                            }
                            NativeAdViewAttributes viewAttributes = new NativeAdViewAttributes(LocalBaseActivity.this.getActivity()).setBackgroundColor(-1).setTitleTextColor(-11643291).setDescriptionTextColor(-7301988).setButtonBorderColor(-12549889).setButtonTextColor(-12549889).setButtonColor(-1);
                            View adEmbeddedView = NativeAdView.render(LocalBaseActivity.this.getActivity(), LocalBaseActivity.this.nativeAd, viewAttributes);
                            // Width -1 is MATCH_PARENT. The height starts at 0 and is set by
                            // setAdHeight after the view is attached.
                            LocalBaseActivity.this.fbAdLayout.addView(adEmbeddedView, new ViewGroup.LayoutParams(-1, 0));
                            LocalBaseActivity.this.fbAdLayout.setVisibility(0);
                            LocalBaseActivity.this.fbScrollLayout.setVisibility(0);
                            LocalBaseActivity.this.setAdHeight(adEmbeddedView);
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                try {
                    Logger.debug(LocalBaseActivity.this.logTag, "NativeAd loadFacebookNativeAdd onAdError : " + adError.getErrorMessage());
                    Logger.debug(LocalBaseActivity.this.logTag, "NativeAd loadFacebookNativeAdd onAdError : " + adError.getErrorCode());
                    LocalBaseActivity.this.logAdAction("FB", "Native " + adError.getErrorMessage());
                    LocalBaseActivity.this.handleAdError(adError);
                    if (LocalBaseActivity.this.adLayout != null) {
                        LocalBaseActivity.this.adLayout.removeAllViews();
                        if (LocalBaseActivity.this.adLayout.getVisibility() == 0) {
                            LocalBaseActivity.this.adLayout.setVisibility(8);
                        }
                    }
                    if (LocalBaseActivity.this.fbAdLayout != null) {
                        LocalBaseActivity.this.fbAdLayout.removeAllViews();
                    }
                    // While ads are on, the 250dp StartApp Mrec is the fallback.
                    if (AppUtils.getInt(LocalBaseActivity.this.getActivity(), "add_data", 99) == 0) {
                        LocalBaseActivity.this.loadStartAppMrecAd();
                    } else {
                        LocalBaseActivity.this.hideAdLayouts();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onMediaDownloaded(com.facebook.ads.Ad ad) {
                Logger.debug(LocalBaseActivity.this.logTag, "NativeAd loadFacebookNativeAdd : onMediaDownloaded");
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                Logger.debug(LocalBaseActivity.this.logTag, "NativeAd loadFacebookNativeAdd:onAdClicked");
                LocalBaseActivity.this.logAdClick("FB", "NATIVE ADD CLICKED");
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                Logger.debug(LocalBaseActivity.this.logTag, "NativeAd loadFacebookNativeAdd:onLoggingImpression");
                LocalBaseActivity.this.logAdAction("FB", "NATIVE IMPRESSION");
            }
        });
        this.nativeAd.loadAd();
    }

    /**
     * Loads a StartApp ad in automatic mode and shows it as soon as it arrives. The progress
     * dialog appears only when both "direct_add" and "direct_add_progress" are set.
     */
    public void loadStartAppAutomaticAd() {
        if (AppUtils.getBoolean(getActivity(), "direct_add", Boolean.valueOf(false)) && AppUtils.getBoolean(getActivity(), "direct_add_progress", Boolean.valueOf(false))) {
            showProgressDialog(true);
        }
        this.startAppAutomaticAd = new StartAppAd(this);
        this.startAppAutomaticAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {

            @Override
            public void onReceiveAd(Ad ad) {
                LocalBaseActivity.this.showProgressDialog(false);
                // completeDirectAd runs right after showAd(), so the continuation goes on while
                // the ad is on screen. The interstitial paths wait for the ad to close.
                LocalBaseActivity.this.startAppAutomaticAd.showAd();
                LocalBaseActivity.this.completeDirectAd();
                // Records the impression, its time and the reset counter that the frequency rules
                // read next time. It also stores the show time under
                // "previous_load_add_timemills".
                AdDisplayRules.recordImpression(LocalBaseActivity.this.getActivity());
                AdDisplayRules.recordImpressionTime(LocalBaseActivity.this.getActivity());
                AdDisplayRules.resetDirectAdCounter(LocalBaseActivity.this.getActivity());
                AppUtils.putLong(LocalBaseActivity.this.getActivity(), "previous_load_add_timemills", System.currentTimeMillis());
                Logger.debug(LocalBaseActivity.this.logTag, "Automatic Add loadStartAppAutomaticAd Add:onAdImpression");
                LocalBaseActivity.this.logAdAction("STARTAPP", "AUTOMATIC_ADD_IMPRESSION");
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                LocalBaseActivity.this.showProgressDialog(false);
                Logger.debug(LocalBaseActivity.this.logTag, "Automatic Add loadStartAppAutomaticAd Add:onFailedToReceiveAd");
                LocalBaseActivity.this.logAdAction("STARTAPP", "AUTOMATIC_ADD_FAILED");
                // A failed load still releases the waiting step.
                LocalBaseActivity.this.completeDirectAd();
            }
        });
    }

    /**
     * Shows the StartApp interstitial through startAppAd, whose lifecycle is forwarded above. No
     * explicit load is made here.
     */
    private void showStartAppInterstitialAd() {
        this.startAppAd.showAd(new AdDisplayListener() {

            @Override
            public void adHidden(Ad ad) {
                // The continuation runs only once the user closes the ad.
                LocalBaseActivity.this.completeDirectAd();
            }

            @Override
            public void adDisplayed(Ad ad) {
                // Impression bookkeeping happens on display, matching the Facebook path's
                // showFacebookInterstitialAd.
                AdDisplayRules.recordImpression(LocalBaseActivity.this.getActivity());
                AdDisplayRules.recordImpressionTime(LocalBaseActivity.this.getActivity());
                AdDisplayRules.resetDirectAdCounter(LocalBaseActivity.this.getActivity());
                AppUtils.putLong(LocalBaseActivity.this.getActivity(), "previous_load_add_timemills", System.currentTimeMillis());
                Logger.debug(LocalBaseActivity.this.logTag, "Interstitial Add loadStartAppInterstitialAd Add:onAdImpression");
                LocalBaseActivity.this.logAdAction("STARTAPP", "INTERSTITIAL_ADD_IMPRESSION");
            }

            @Override
            public void adNotDisplayed(Ad ad) {
                Logger.debug(LocalBaseActivity.this.logTag, "Interstitial Add loadStartAppInterstitialAd Add:onFailedToReceiveAd");
                LocalBaseActivity.this.logAdAction("STARTAPP", "INTERSTITIAL_ADD_FAILED");
                // When StartApp cannot display, the waiting step continues at once.
                LocalBaseActivity.this.completeDirectAd();
            }

            @Override
            public void adClicked(Ad ad) {
                Logger.debug(LocalBaseActivity.this.logTag, "Interstitial Add loadStartAppInterstitialAd Add:onAdClicked");
                LocalBaseActivity.this.logAdClick("STARTAPP", "INTERSTITIAL_ADD_CLICKED");
            }
        });
    }

    /**
     * Reuses a loaded interstitial that is still valid. Otherwise it destroys any stale one and
     * starts a new load whose listener decides whether to show it.
     */
    private void loadFacebookInterstitialAd() {
        if (this.interstitialAd == null || !this.interstitialAd.isAdLoaded() || this.interstitialAd.isAdInvalidated()) {
            Logger.debug(this.logTag, "Interstitial loadFacebookInterstitialAd:new loaded");
            // The dialog covers the wait only in direct mode with "direct_add_progress" set. Every
            // listener path that ends the wait hides it.
            if (AppUtils.getBoolean(getActivity(), "direct_add", false) && AppUtils.getBoolean(getActivity(), "direct_add_progress", false)) {
                showProgressDialog(true);
            }
            if (this.interstitialAd != null) {
                this.interstitialAd.destroy();
                this.interstitialAd = null;
            }
            // Built with this rather than getActivity(), so the ad is tied to this activity
            // instance.
            this.interstitialAd = new InterstitialAd(this, new AdPlacementIds().getInterstitialId(getActivity()));
            this.interstitialAd.loadAd(this.interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {

                @Override
                public void onError(com.facebook.ads.Ad ad, AdError adError) {
                    try {
                        Logger.debug(LocalBaseActivity.this.logTag, "Interstitial loadFacebookInterstitialAd AdError :" + adError.getErrorMessage());
                        Logger.debug(LocalBaseActivity.this.logTag, "Interstitial loadFacebookInterstitialAd AdError :" + adError.getErrorCode());
                        LocalBaseActivity.this.showProgressDialog(false);
                        LocalBaseActivity.this.logAdAction("FB", "Interstitial " + adError.getErrorMessage());
                        // May turn "facebook_ad" off, so the next showInterstitialIfEligible takes
                        // the StartApp branch.
                        LocalBaseActivity.this.handleAdError(adError);
                        if (LocalBaseActivity.this.interstitialAd != null) {
                            LocalBaseActivity.this.interstitialAd.destroy();
                            LocalBaseActivity.this.interstitialAd = null;
                        }
                        // Falls back to the StartApp interstitial only in direct mode, with ads on
                        // and both rules passing.
                        if (AppUtils.getInt(LocalBaseActivity.this.getActivity(), "add_data", 99) == 0 && AppUtils.getBoolean(LocalBaseActivity.this.getActivity(), "direct_add", false) && AdDisplayRules.canShowDirectAd(LocalBaseActivity.this.getActivity()) && AdDisplayRules.canAdImpressionsInterval(LocalBaseActivity.this.getActivity())) {
                            LocalBaseActivity.this.showStartAppInterstitialAd();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    Logger.debug(LocalBaseActivity.this.logTag, "Interstitial loadFacebookInterstitialAd:onAdLoaded");
                    LocalBaseActivity.this.showProgressDialog(false);
                    // The identity check ignores an ad that has since been destroyed or replaced.
                    // Outside direct mode the loaded ad is kept for processDirectAd to show later.
                    if (ad == LocalBaseActivity.this.interstitialAd && AppUtils.getBoolean(LocalBaseActivity.this.getActivity(), "direct_add", false) && AdDisplayRules.canShowDirectAd(LocalBaseActivity.this.getActivity()) && AdDisplayRules.canAdImpressionsInterval(LocalBaseActivity.this.getActivity())) {
                        LocalBaseActivity.this.showFacebookInterstitialAd();
                    }
                }

                @Override
                public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                    Logger.debug(LocalBaseActivity.this.logTag, "Interstitial loadFacebookInterstitialAd:onInterstitialDisplayed");
                }

                @Override
                public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                    Logger.debug(LocalBaseActivity.this.logTag, "Interstitial loadFacebookInterstitialAd:onInterstitialDismissed");
                    LocalBaseActivity.this.showProgressDialog(false);
                    // The dismissed ad is destroyed, so the next request loads a fresh one instead
                    // of reusing a shown ad.
                    if (LocalBaseActivity.this.interstitialAd != null) {
                        LocalBaseActivity.this.interstitialAd.destroy();
                        LocalBaseActivity.this.interstitialAd = null;
                    }
                    LocalBaseActivity.this.completeDirectAd();
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {
                    Logger.debug(LocalBaseActivity.this.logTag, "Interstitial loadFacebookInterstitialAd:onAdClicked");
                    LocalBaseActivity.this.showProgressDialog(false);
                    LocalBaseActivity.this.logAdClick("FB", "INTERSTITIAL ADD CLICKED");
                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {
                    Logger.debug(LocalBaseActivity.this.logTag, "Interstitial loadFacebookInterstitialAd:onLoggingImpression");
                    LocalBaseActivity.this.logAdAction("FB", "INTERSTITIAL IMPRESSION");
                }
            }).withCacheFlags(EnumSet.of(CacheFlag.VIDEO)).withRewardedAdListener(new RewardedAdListener() {

                @Override
                public void onRewardedAdServerSucceeded() {
                    LocalBaseActivity.this.logAdAction("FB", "REWARDED VIDEO ADD CLICKED");
                }

                @Override
                public void onRewardedAdServerFailed() {
                }

                @Override
                public void onRewardedAdCompleted() {
                    LocalBaseActivity.this.logAdAction("FB", "REWARDED VIDEO IMPRESSION");
                }
            }).withRewardData(new RewardData(AppUtils.getUserId(getActivity()), "INR", 1)).build());
            // Returns after starting the load; showing is left to onAdLoaded.
            return;
        }
        Logger.debug(AdDisplayRules.TAG, "Interstitial loadFacebookInterstitialAd Already Loaded");
        // An ad already loaded is shown only in direct mode with both rules passing.
        if (AppUtils.getBoolean(getActivity(), "direct_add", false) && AdDisplayRules.canShowDirectAd(getActivity()) && AdDisplayRules.canAdImpressionsInterval(getActivity())) {
            showFacebookInterstitialAd();
        }
    }

    /**
     * Runs the stored step continuation, if any. It is cleared first, so a later ad cannot run a
     * step that has already continued.
     */
    private void completeDirectAd() {
        DirectAdCallback callback = this.directAdCallback;
        this.directAdCallback = null;
        if (callback != null) {
            // Because the field was cleared first, the callback may call processDirectAd again and
            // store a new continuation without that continuation being wiped.
            callback.onComplete();
        }
    }

    /**
     * Gates a step behind an interstitial. Each path either calls adCallback.onComplete() directly
     * or stores it for completeDirectAd, so the step continues whether or not an ad shows.
     * autoImpression picks the StartApp automatic load-and-show over the on-demand interstitial.
     */
    public void processDirectAd(final DirectAdCallback adCallback, final boolean autoImpression) {
        try {
            // Offline, or with ads off (including a missing "add_data", which defaults to 99), the
            // step continues at once.
            if (!AppUtils.isNetworkAvailable(getActivity()) || AppUtils.getInt(getActivity(), "add_data", 99) != 0) {
                adCallback.onComplete();
                return;
            }
            Logger.info(this.logTag, "Interstitial Add processDirectAd : Call");
            // Called before the rule checks, so whatever it records is in place when the rules are
            // read below.
            AdDisplayRules.onDirectAdRequested(getActivity());
            Logger.info(this.logTag, "Interstitial Add processDirectAd canAdImpressionsInterval : " + AdDisplayRules.canAdImpressionsInterval(getActivity()));
            Logger.info(this.logTag, "Interstitial Add processDirectAd canShowDirectAd : " + AdDisplayRules.canShowDirectAd(getActivity()));
            if (!AdDisplayRules.canAdImpressionsInterval(getActivity()) || !AdDisplayRules.canShowDirectAd(getActivity())) {
                adCallback.onComplete();
            } else if (this.interstitialAd != null && this.interstitialAd.isAdLoaded() && !this.interstitialAd.isAdInvalidated()) {
                Logger.info(this.logTag, "Interstitial processDirectAd interstitialFacebookPreLoadAd  Already Loaded");
                this.directAdCallback = adCallback;
                showFacebookInterstitialAd();
            } else if (!AppUtils.getBoolean(getActivity(), "direct_add", Boolean.valueOf(false))) {
                this.directAdCallback = adCallback;
                if (autoImpression) {
                    loadStartAppAutomaticAd();
                } else {
                    showStartAppInterstitialAd();
                }
            } else {
                // With "direct_add" on and no preloaded Facebook ad, nothing is shown here and the
                // step continues.
                adCallback.onComplete();
            }
        } catch (Exception e) {
            Logger.logException(e);
            // An exception still continues the step, so the caller does not stay blocked.
            adCallback.onComplete();
        }
    }

    /**
     * Records the impression, its time, the counter reset and the timestamp before show(). Callers
     * only reach this after checking that interstitialAd is loaded.
     */
    private void showFacebookInterstitialAd() {
        AdDisplayRules.recordImpression(getActivity());
        AdDisplayRules.recordImpressionTime(getActivity());
        AdDisplayRules.resetDirectAdCounter(getActivity());
        AppUtils.putLong(getActivity(), "previous_load_add_timemills", System.currentTimeMillis());
        this.interstitialAd.show();
    }

    /**
     * Empties both containers and sets them and the scroll view to GONE, looking each up first if
     * it is not cached. Ad objects are not destroyed here.
     */
    public void hideAdLayouts() {
        ScrollView scrollView = this.fbScrollLayout;
        if (scrollView != null) {
            if (scrollView.getVisibility() == 0) {
                this.fbScrollLayout.setVisibility(8);
            }
        } else {
            this.fbScrollLayout = (ScrollView) findViewById(R.id.fbScrollViewLayout);
            if (this.fbScrollLayout.getVisibility() == 0) {
                this.fbScrollLayout.setVisibility(8);
            }
        }
        LinearLayout linearLayout = this.fbAdLayout;
        if (linearLayout != null) {
            linearLayout.removeAllViews();
            if (this.fbAdLayout.getVisibility() == 0) {
                this.fbAdLayout.setVisibility(8);
            }
        } else {
            this.fbAdLayout = (LinearLayout) findViewById(R.id.fbAdLayout);
            this.fbAdLayout.removeAllViews();
            if (this.fbAdLayout.getVisibility() == 0) {
                this.fbAdLayout.setVisibility(8);
            }
        }
        LinearLayout linearLayout2 = this.adLayout;
        if (linearLayout2 != null) {
            linearLayout2.removeAllViews();
            if (this.adLayout.getVisibility() == 0) {
                this.adLayout.setVisibility(8);
            }
        } else {
            this.adLayout = (LinearLayout) findViewById(R.id.adLayout);
            this.adLayout.removeAllViews();
            if (this.adLayout.getVisibility() == 0) {
                this.adLayout.setVisibility(8);
            }
        }
    }

    /**
     * Turns "facebook_ad" off when the error code is not 1000 and both "show_progress" and
     * "facebook_ad" are set. Loaders then fall back to their StartApp branches.
     */
    public void handleAdError(AdError adError) {
        if (adError.getErrorCode() != 1000 && AppUtils.getBoolean(getActivity(), "show_progress", Boolean.valueOf(false)) && AppUtils.getBoolean(getActivity(), "facebook_ad", Boolean.valueOf(false))) {
            AppUtils.putBoolean(getActivity(), "facebook_ad", Boolean.valueOf(false));
        }
    }

    /**
     * Sets the height of the rendered native view to 300dp using the system display density. For
     * example, density 2.625 gives 787 pixels.
     */
    private void setAdHeight(View view) {
        if (view == null) {
            return;
        }
        // Reads the layout params assigned when the view was added at zero height, then replaces
        // that height.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = (int) (Resources.getSystem().getDisplayMetrics().density * 300.0f);
        view.setLayoutParams(lp);
        view.requestLayout();
    }
}
