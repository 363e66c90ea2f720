/*
 * Start screen that loads a sponsored-app configuration, shows it in a horizontal list, and routes
 * six buttons to other screens or to feedback, sharing and rating. On create it either reuses the
 * server response cached under "last_responce_data", when that response is recent enough and a
 * token is stored, or posts startupRunnable. That runnable fetches a Firebase instance token
 * through fetchFcmToken and then requests data through fetchAppData. AppDataResponseHandler stores
 * a successful response and calls refreshSponsoredApps, which parses the cache through
 * AdDisplayRules, refills sponsoredApps for the adapter and may load native ads. The inherited
 * handler, httpClient, the two dialog fields and the list are shared state that onDestroy
 * releases.
 */
package com.melvalia.photoapps;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.ResponseApp;
import com.android.objects.SponsoredAppData;
import com.selrelio.R;
import com.selrelio.api.ApiClient;
import com.selrelio.storage.CacheCleaner;
import com.selrelio.utils.AdDisplayRules;
import com.selrelio.utils.AdTimer;
import com.selrelio.utils.AppConstants;
import com.selrelio.utils.AppShareHelper;
import com.selrelio.utils.AppUtils;
import com.selrelio.utils.Logger;
import com.selrelio.adapter.MoreAppsAdapter;
import com.selrelio.drawable.ProgressDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * handler, permissionHelper, getActivity, processDirectAd and the native-ad loaders are not
 * declared here and come from LocalBaseActivity.
 */
public class SplashActivity extends LocalBaseActivity {

	private String TAG = SplashActivity.class.getSimpleName();

	/**
	 * Must be set by initImageLoader before the adapter is built in onCreate, because the adapter
	 * receives this reference at construction.
	 */
	ImageLoader imageLoader;

	private ImageView startButton;
	private ImageView myCreationButton;
	private ImageView rateUsButton;
	private ImageView shareAppButton;
	private ImageView feedbackButton;
	private ImageView settingsButton;

	private RecyclerView moreAppsList;
	private MoreAppsAdapter moreAppsAdapter;

	private Dialog progressDialog;
	private AlertDialog rateDialog;

	private AsyncHttpClient httpClient;

	/**
	 * Built when the field is initialised, before onCreate runs; refreshSponsoredApps loads ads
	 * into it only when the stored "add_data" value is 0.
	 */
	private StartAppNativeAd startAppNativeAd = new StartAppNativeAd(this);

	/**
	 * A received batch of native ads is handed to the adapter. A failure does nothing, so the list
	 * keeps showing only the sponsored apps.
	 */
	private AdEventListener adEventListener = new AdEventListener() {
		@Override
		public void onReceiveAd(Ad ad) {
			if (moreAppsAdapter != null) {
				moreAppsAdapter.setNativeAds(startAppNativeAd.getNativeAds());
			}
		}

		@Override
		public void onFailedToReceiveAd(Ad ad) {

		}
	};

	/**
	 * Matches the clicked view by identity against the six button fields, so those fields must be
	 * assigned before the listener is attached; any other view is ignored.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {


			if (view == startButton) {
				openDashboard();
			} else if (view == myCreationButton) {
				openDownloads();
			} else if (view == rateUsButton) {
				rateUs();
			} else if (view == shareAppButton) {
				shareApp();
			} else if (view == feedbackButton) {
				sendFeedback();
			} else if (view == settingsButton) {
				openSettings();
			}
		}
	};

	Runnable startupRunnable = new Runnable() {
		public void run() {
			// Removing pending copies of itself means one run replaces every queued run. For
			// example, if onCreate queued it at 100 ms and onActivityResult queued it at 1000 ms,
			// the first run cancels the second.
			handler.removeCallbacks(startupRunnable);
			Logger.log(TAG, "FCM PackageName: " + getPackageName() + "\nToken : " + AppUtils.getString(getActivity(), AppConstants.FCM_TOKEN_KEY, ""));
			// When online, the token fetch leads on to the data request. When offline, a cached
			// response is shown if one exists, and otherwise a connection alert is shown.
			if (AppUtils.isNetworkAvailable(getActivity())) {
				fetchFcmToken();
			} else {
				if (AppUtils.getString(getActivity(), "last_responce_data", "").length() != 0) {
					refreshSponsoredApps();
				} else {
					permissionHelper.showAlertDialog(getActivity(), getString(R.string.label_connection_title), getString(R.string.msg_connection_not_available), true);
				}
			}

		}
	};


	/**
	 * Set once the token attempt has either stored a token or used up its single retry; it keeps
	 * fetchFcmToken from queuing more than one retry.
	 */
	boolean regIdRequested = false;
	/**
	 * Makes fetchFcmToken call fetchAppData at most once per activity instance, even if the token
	 * callback runs again after a retry.
	 */
	boolean tokenRequested = false;

	/**
	 * The list object given to the adapter; refreshSponsoredApps clears and refills this same
	 * instance rather than replacing it.
	 */
	private ArrayList<SponsoredAppData> sponsoredApps = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDKs are set up and StartApp's own splash and automatic interstitials are turned off
		// before the layout is inflated.
		AppBootstrap.init(this);
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
		StartAppAd.disableSplash();
		StartAppAd.disableAutoInterstitial();
		setContentView(R.layout.activity_splash);
		setActivity(this);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		// Storage is set up here only when permissions are already granted.
		if (hasStoragePermissions()) {
			AppUtils.initStorage(getActivity(), false);
		}

		// The "notify_open" extra is only logged and recorded as an event; its URL is not opened.
		if (getIntent() != null && getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey("notify_open")) {
				String notification_url = getIntent().getExtras().getString("notify_open");
				Logger.log(TAG, "notify_open::" + notification_url);
				logEvent("notify_open", "button_click", "Notification");
			}
		}

		// Runs before initImageLoader, so any cache clearing and stop() on the image-loader
		// singleton happens before the adapter starts using that loader.
		checkForUpdate();
		initImageLoader();

		startButton = (ImageView) findViewById(R.id.img_start);
		myCreationButton = (ImageView) findViewById(R.id.img_mycreation);
		rateUsButton = (ImageView) findViewById(R.id.img_rateus);
		shareAppButton = (ImageView) findViewById(R.id.img_shareapp);
		feedbackButton = (ImageView) findViewById(R.id.img_feedback);
		settingsButton = (ImageView) findViewById(R.id.img_settings);

		settingsButton.setOnClickListener(clickListener);
		feedbackButton.setOnClickListener(clickListener);
		shareAppButton.setOnClickListener(clickListener);
		rateUsButton.setOnClickListener(clickListener);
		myCreationButton.setOnClickListener(clickListener);
		startButton.setOnClickListener(clickListener);

		moreAppsList = (RecyclerView) findViewById(R.id.list_more_apps);
		moreAppsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		moreAppsList.setItemAnimator(new DefaultItemAnimator());
		moreAppsList.setHasFixedSize(true);
		moreAppsAdapter = new MoreAppsAdapter(imageLoader);
		moreAppsList.setAdapter(moreAppsAdapter);
		// The adapter starts with the empty list, so nothing is shown until refreshSponsoredApps
		// fills it.
		moreAppsAdapter.setData(sponsoredApps);

		moreAppsAdapter.setOnItemClickListener(new MoreAppsAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(SponsoredAppData data) {
				// An installed app is launched directly; otherwise its store page opens. A null
				// item is ignored.
				if (data != null) {
					logContentView(data.package_name);
					if (!AppUtils.isAppInstalled(getActivity(), data.package_name)) {
						AppShareHelper.openStorePage(getActivity(), data.package_name);
					} else {
						AppShareHelper.openApp(getActivity(), data.package_name);
					}
				}
			}
		});

		TextView privacyPolicy = (TextView) findViewById(R.id.txt_privacy_policy);
		// The underline spans the whole string; if this fails the text stays unset and the error
		// is only printed.
		try {
			String policyTxt = getString(R.string.privacy_policy);
			SpannableString content = new SpannableString(policyTxt);
			content.setSpan(new UnderlineSpan(), 0, policyTxt.length(), 0);
			privacyPolicy.setText(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		privacyPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("web_url", getString(R.string.privacy_policy_url));
					// Request code 108 has no branch in onActivityResult, which only closes the
					// dialogs when this screen returns.
					startActivityForResult(intent, 108);
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		});

		// Both a cached response and a stored token are needed before the cache can be reused.
		// checkForUpdate blanks the token on the first launch of each app version, so that launch
		// always refetches.
		if (AppUtils.getString(getActivity(), "last_responce_data", "").length() != 0
				&& AppUtils.getString(getActivity(), AppConstants.FCM_TOKEN_KEY, "").length() != 0) {
			String last_update = AppUtils.getString(getActivity(), "last_responce_update_date", "0");
			String current_update = "" + System.currentTimeMillis();

			long timeDifference = AppUtils.getTimeDifference(last_update, current_update);
			Logger.log(TAG, "last_update:" + last_update);
			Logger.log(TAG, "current_update:" + current_update);
			Logger.log(TAG, "timeDifference:" + timeDifference);
			// With the default interval of 3600000 ms, a difference of 1800000 reuses the cache. A
			// difference of 4000000, or any value of 0 or below, schedules a fresh startup run
			// instead.
			if (timeDifference < AppUtils.getLong(getActivity(), "last_update_data_interval", 3600000L) && timeDifference > 0) {
				refreshSponsoredApps();
			} else {
				handler.removeCallbacks(startupRunnable);
				handler.postDelayed(startupRunnable, 100);
			}
		} else {
			handler.removeCallbacks(startupRunnable);
			handler.postDelayed(startupRunnable, 100);
		}


	}

	/**
	 * Pending startup runs and in-flight requests are cancelled first, so a late response cannot
	 * refresh this screen after its list is released. The try block ensures super.onDestroy is
	 * always reached.
	 */
	@Override
	public void onDestroy() {
		try {
			handler.removeCallbacks(startupRunnable);
			if (httpClient != null) {
				httpClient.cancelRequests(getActivity(), true);
			}
			showProgressDialog(false);
			dismissRateDialog();
			sponsoredApps.clear();
			moreAppsAdapter.release();
			moreAppsList.removeAllViewsInLayout();
			moreAppsList.setAdapter(null);
		} catch (Exception e) {
			Logger.logException(e);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// Runs for every request code, so returning from any launched screen closes the
			// progress and permission dialogs.
			showProgressDialog(false);
			permissionHelper.dismissDialog();
		} catch (Exception e) {
			Logger.logException(e);
		}

		// The network settings screen restarts startup after 1000 ms.
		if (requestCode == AppConstants.REQUEST_NETWORK_SETTINGS) {
			handler.removeCallbacks(startupRunnable);
			handler.postDelayed(startupRunnable, 1000);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// Only hasStoragePermissions is checked and grantResults is ignored; if access is still
		// missing, nothing happens and the user must tap again.
		if (requestCode == AppConstants.REQUEST_DASHBOARD_PERMISSION) {
			if (hasStoragePermissions()) {
				openDashboard();

				try {
					((MyApplication) getActivity().getApplicationContext()).initAds();
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		} else if (requestCode == AppConstants.REQUEST_DOWNLOAD_PERMISSION) {
			if (hasStoragePermissions()) {
				openDownloads();

				try {
					((MyApplication) getActivity().getApplicationContext()).initAds();
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		}
	}

	/**
	 * If getInstance throws, imageLoader stays null and the adapter receives null.
	 */
	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * The dialog is nulled after cancelling so the next showRateDialog builds a new one instead of
	 * reusing a dismissed instance.
	 */
	private void dismissRateDialog() {
		try {
			if (rateDialog != null) {
				if (rateDialog.isShowing()) {
					rateDialog.dismiss();
				}
				rateDialog.cancel();
				rateDialog = null;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * The first press arms AdTimer for 3000 ms and shows the exit toast. Whether that timer is
	 * still running at the next press decides if the screen finishes with RESULT_OK.
	 */
	public void onBackPressed() {

		// A second back press while the timer runs closes the app
		if (AdTimer.isRunning()) {
			setResult(RESULT_OK);
			super.onBackPressed();
		} else {
			AdTimer.start(3000);
			Toast.makeText(getActivity(), getString(R.string.msg_exit), Toast.LENGTH_SHORT).show();
		}

	}

	public void openSettings() {
		// Each navigation waits for processDirectAd's adClosed callback before starting the target
		// screen.
		processDirectAd(new AdListener() {
			@Override
			public void adClosed() {
				startActivityForResult(new Intent(getActivity(), SettingActivity.class), 108);
			}
		}, false);
	}

	/**
	 * Without storage access this only requests it; onRequestPermissionsResult reopens the
	 * dashboard through the matching request code.
	 */
	public void openDashboard() {
		if (!hasStoragePermissions()) {
			requestStoragePermissions(AppConstants.REQUEST_DASHBOARD_PERMISSION);
			return;
		}
		processDirectAd(new AdListener() {
			@Override
			public void adClosed() {
				startActivityForResult(new Intent(getActivity(), DashboardActivity.class), AppConstants.REQUEST_DASHBOARD);
			}
		}, false);
	}

	/**
	 * Follows the same permission path as openDashboard, using the download request codes.
	 */
	public void openDownloads() {
		if (!hasStoragePermissions()) {
			requestStoragePermissions(AppConstants.REQUEST_DOWNLOAD_PERMISSION);
			return;
		}
		processDirectAd(new AdListener() {
			@Override
			public void adClosed() {
				startActivityForResult(new Intent(getActivity(), DownloadActivity.class), AppConstants.REQUEST_DOWNLOAD);
			}
		}, false);
	}

	public void sendFeedback() {
		try {
			if (!AppUtils.isNetworkAvailable(getActivity())) {
				permissionHelper.showAlertDialog(getActivity(), getString(R.string.label_connection_title), getString(R.string.msg_connection_not_available), false);
				return;
			}

			logContentView(getString(R.string.label_feedback));

			// The subject joins AppShareHelper.appVersion, the app name and a fixed store name.
			String txtSubject = "Feedback for " +
					AppShareHelper.appVersion + " " + getString(R.string.app_name) + " downloaded from ";

			txtSubject += "Google Play Store";
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_address)});

			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, txtSubject);

			List<ResolveInfo> launcherApps = getPackageManager().queryIntentActivities(emailIntent, 0);

			// Prefer the Gmail app when it is installed
			ResolveInfo gmail = null;
			// The loop does not stop at a match, so when several activities match, the last one
			// wins and the intent becomes explicit. With no match, the system resolves the intent
			// itself.
			for (ResolveInfo app : launcherApps) {

				if ((app.activityInfo.packageName.endsWith(".gm")) || (app.activityInfo.name.toLowerCase().contains("gmail")))
					gmail = app;
			}

			if (gmail != null) {
				emailIntent.setClassName(gmail.activityInfo.packageName, gmail.activityInfo.name);
			}
			startActivityForResult(emailIntent, 108);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Like sendFeedback and rateUs, this shows a connection alert and returns when offline.
	 */
	public void shareApp() {
		try {
			if (!AppUtils.isNetworkAvailable(getActivity())) {
				permissionHelper.showAlertDialog(getActivity(), getString(R.string.label_connection_title), getString(R.string.msg_connection_not_available), false);
				return;
			}

			logContentView(getString(R.string.label_share_app));

			AppShareHelper.shareApp(getActivity());
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public void rateUs() {
		try {
			if (!AppUtils.isNetworkAvailable(getActivity())) {
				permissionHelper.showAlertDialog(getActivity(), getString(R.string.label_connection_title), getString(R.string.msg_connection_not_available), false);
				return;
			}

			showRateDialog();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * On the first launch of each app version, the per-version flag (default true) is switched
	 * off, the stored token is blanked and all caches are cleared. On later launches the caches
	 * are cleared only when enough days have passed since "last_user_update".
	 */
	public void checkForUpdate() {

		if (AppUtils.getBoolean(getActivity(), AppConstants.UPDATE_CHECK_PREFIX + AppUtils.getAppVersion(getActivity()), true)) {
			AppUtils.putBoolean(getActivity(), AppConstants.UPDATE_CHECK_PREFIX + AppUtils.getAppVersion(getActivity()), false);

			Logger.log(TAG, "checkForUpdate");

			try {

				// A blank token makes the cache-reuse check in onCreate fail, so this launch
				// fetches a new token and new data.
				AppUtils.putString(getActivity(), AppConstants.FCM_TOKEN_KEY, "");

				CacheCleaner cacheCleaner = new CacheCleaner(getActivity());
				cacheCleaner.clear();

				ImageLoader imageLoader = ImageLoader.getInstance();
				if (imageLoader != null) {
					imageLoader.clearMemoryCache();
					imageLoader.clearDiskCache();
					imageLoader.stop();

					// The cleanup date is stored only when the image loader exists. If it is
					// null, the day-based cleanup below repeats on every launch.
					AppUtils.putString(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		} else {

			String last_update = AppUtils.getString(getActivity(), "last_user_update", "01-01-2016");
			String current_update = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");

			// Both dates are reformatted from dd-MM-yyyy to yyyy-MM-dd before the day difference
			// is computed.
			int day_different = AppUtils.getDayDifference(AppUtils.convertDateFormat(last_update, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.convertDateFormat(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));
			Logger.log(TAG, "last_update:" + last_update);
			Logger.log(TAG, "current_update:" + current_update);
			Logger.log(TAG, "day_different:" + day_different);
			// With the default "clear_data_count" of 2, a gap of 3 days clears the caches and a
			// gap of 2 does not.
			if (day_different > AppUtils.getInt(getActivity(), "clear_data_count", 2)) {
				try {
					CacheCleaner cacheCleaner = new CacheCleaner(getActivity());
					cacheCleaner.clear();

					ImageLoader imageLoader = ImageLoader.getInstance();
					if (imageLoader != null) {
						imageLoader.clearMemoryCache();
						imageLoader.clearDiskCache();
						imageLoader.stop();

						AppUtils.putString(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		}
	}

	/**
	 * Trace of a failed first attempt: regIdRequested is still false, so it is set, a retry is
	 * queued for 2000 ms, and fetchAppData runs at once with whatever token is stored, possibly an
	 * empty one. The retry's callback may store a token, but it queues nothing more and requests
	 * no data.
	 */
	private void fetchFcmToken() {

		FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {

			if (!task.isSuccessful()) {
				if (task.getException() != null) {
					task.getException().printStackTrace();
				}
				Logger.log(TAG, "getInstanceId failed");
			} else if (task.getResult() != null) {
				String token = task.getResult().getToken();
				// A non-empty token is persisted before fetchAppData reads it back from
				// preferences below.
				if (token.length() != 0) {
					AppUtils.putString(getActivity(), AppConstants.FCM_TOKEN_KEY, token);
					Logger.log(TAG, "FCM PackageName: " + getPackageName() + "\nToken : " + AppUtils.getString(getActivity(), AppConstants.FCM_TOKEN_KEY, ""));
					regIdRequested = true;
				}
			}

			try {
				// Without a token, retry the startup once after a short delay
				if (!regIdRequested) {
					Log.e(TAG, "RegID not find.");
					regIdRequested = true;
					handler.removeCallbacks(startupRunnable);
					handler.postDelayed(startupRunnable, 2000);
				} else {
					Log.e(TAG, "RegID try completed.");
				}

				if (!tokenRequested) {
					tokenRequested = true;
					fetchAppData(AppUtils.getString(getActivity(), AppConstants.FCM_TOKEN_KEY, ""));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * Offline with a cached response, nothing happens here; offline with no cache, a connection
	 * alert is shown.
	 */
	public void fetchAppData(String token) {

		if (AppUtils.isNetworkAvailable(getActivity())) {
			try {
				RequestParams params = ApiClient.buildAppDataParams(getActivity());

				// Earlier requests tied to this activity are cancelled before a new client
				// replaces the old one, so only the latest handler refreshes the list.
				if (httpClient != null) {
					httpClient.cancelRequests(getActivity(), true);
				}
				// HTTP requests use port 80 and HTTPS requests use port 443.
				httpClient = new AsyncHttpClient(false, 80, 443);
				AppUtils.configureHttpClient(getActivity(), httpClient, false);
				httpClient.post(getActivity(), ApiClient.getAppDataUrl(), params, new AppDataResponseHandler(token));

			} catch (Exception e) {
				Logger.logException(e);
			}
		} else {
			if (AppUtils.getString(getActivity(), "last_responce_data", "").length() == 0) {
				permissionHelper.showAlertDialog(getActivity(), getString(R.string.label_connection_title), getString(R.string.msg_connection_not_available), true);
			}
		}
	}


	/**
	 * Rebuilds the screen from the cached response: the four parse calls run first, then the
	 * stored flags and the sponsored-app list are read.
	 */
	public void refreshSponsoredApps() {
		try {
			AdDisplayRules.parseAdConfig(getActivity());

			AdDisplayRules.parseAppConfig(getActivity());

			AdDisplayRules.parseDisplayConfig(getActivity());

			AdDisplayRules.parseExtraConfig(getActivity());

			// When "show_progress" is true and the app was not installed through a listed
			// installer, the flag under the next key is set to false if it was true.
			if (AppUtils.getBoolean(getActivity(), "show_progress", false)) {
				if (!checkInstallSource(getActivity())) {
					if (AppUtils.getBoolean(getActivity(), "facebook_ad", false)) {
						AppUtils.putBoolean(getActivity(), "facebook_ad", false);
					}
				}
			}

			// The shared list is refilled in place and passed to the adapter again, whether or not
			// it is empty.
			sponsoredApps.clear();
			sponsoredApps.addAll(AdDisplayRules.getSponsoredApps(getActivity()));
			if (sponsoredApps.size() > 0) {
				Logger.log(TAG, "sponsoredAppData:" + sponsoredApps.size());
				moreAppsAdapter.setData(sponsoredApps);
			} else {
				moreAppsAdapter.setData(sponsoredApps);
			}

			// The pending startup run is cancelled so it cannot start another fetch behind the
			// update dialog.
			if (AdDisplayRules.isUpdateRequired(getActivity())) {
				handler.removeCallbacks(startupRunnable);
				permissionHelper.showUpdateDialog(getActivity());
			}

			if (AppUtils.isNetworkAvailable(getActivity())) {

				// The default of 99 means native ads load only when a value of exactly 0 has been
				// stored; three ads are requested.
				if (AppUtils.getInt(getActivity(), "add_data", 99) == 0) {
					startAppNativeAd.loadAd(new NativeAdPreferences()
							.setAdsNumber(3)
							.setAutoBitmapDownload(true)
							.setPrimaryImageSize(2), adEventListener);
				}
			}

			// These two loaders run even when offline.
			loadNativeActivityAd();
			loadNativeBannerActivityAd();


		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Any earlier rate dialog is dismissed first, so at most one is held in rateDialog.
	 */
	private void showRateDialog() {
		try {


			dismissRateDialog();
			String txtRateTitle = String.format(getString(R.string.rate_us_title), "" + getString(R.string.app_name));
			String txtRateDesc = String.format(getString(R.string.rate_us_desc), "" + getString(R.string.app_name), "Google Play Store");
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
			dialogBuilder.setTitle(txtRateTitle);
			dialogBuilder.setMessage(txtRateDesc);
			dialogBuilder.setCancelable(true);
			dialogBuilder.setPositiveButton(R.string.label_rate_us, (dialog, which) -> {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    logContentView(getString(R.string.label_rate_us));

                    AppShareHelper.rateApp(getActivity());
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });

			dialogBuilder.setNegativeButton(R.string.label_remind_later, (dialog, which) -> {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    logContentView(getString(R.string.label_remind_later));
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });
			rateDialog = dialogBuilder.create();
			rateDialog.show();
			// Button colours are set after show() because AlertDialog.getButton returns null until
			// the dialog has been created.
			rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
			rateDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));

		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * The dialog is built once and then reused; hiding it keeps the instance for the next
	 * show(true). It is shown only when not already visible.
	 */
	private void showProgressDialog(boolean show) {
		if (show) {
			try {
				if (progressDialog == null) {
					progressDialog = new Dialog(getActivity());
					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressDialog.setContentView(R.layout.custom_dialog_progress);
					progressDialog.setCancelable(false);
					Window progressWindow = progressDialog.getWindow();
					if (progressWindow != null) {
						progressWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

						TextView loading = progressWindow.findViewById(R.id.txt_message);
						loading.setText(getString(R.string.loading));

						ProgressBar progressBar = progressWindow.findViewById(R.id.custom_progress);
						progressBar.setIndeterminateDrawable(new ProgressDrawable());
					}
				}
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		} else {
			try {
				if (progressDialog != null) {
					progressDialog.cancel();
					progressDialog.hide();
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

	}

	/**
	 * Returns true only when the installer is one of the two listed packages. The install event is
	 * logged only once across launches, and a null installer is logged as "Unknown". An exception
	 * returns true, which keeps refreshSponsoredApps from changing the flag.
	 */
	public boolean checkInstallSource(Context context) {
		try {

			List<String> listInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));

			final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
			if (installer != null && listInstallers.contains(installer)) {

				// The install source is logged once: the flag is set with the first event.
				if (!AppUtils.getBoolean(getActivity(), "Install Store", false)) {
					AppUtils.putBoolean(getActivity(), "Install Store", true);

					logContentEventWithValue("Install From Play Store", "" + installer);
				}

			} else if (installer != null) {

				if (!AppUtils.getBoolean(getActivity(), "Install Store", false)) {
					AppUtils.putBoolean(getActivity(), "Install Store", true);

					logContentEventWithValue("Install From Other Store", "" + installer);
				}

			} else {
				if (!AppUtils.getBoolean(getActivity(), "Install Store", false)) {
					AppUtils.putBoolean(getActivity(), "Install Store", true);

					logContentEventWithValue("Install From Other Store", "Unknown");
				}

			}

			if (installer != null && listInstallers.contains(installer)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return true;
	}

	/**
	 * Keeps the token that was current when the request was sent, so the response can tell whether
	 * a token was used.
	 */
	private class AppDataResponseHandler extends AsyncHttpResponseHandler {

		private String fcmToken;

		AppDataResponseHandler(String fcmToken) {
			this.fcmToken = fcmToken;
		}

		/**
		 * The progress dialog is shown only on a first load, when no cached response exists to
		 * display meanwhile.
		 */
		@Override
		public void onStart() {
			super.onStart();

			if (AppUtils.getString(getActivity(), "last_responce_data", "").length() == 0) {
				showProgressDialog(true);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			try {
				String responseBody = new String(body, getString(R.string.lbl_utf8));
				if (responseBody.length() > 0) {
					Logger.log(TAG, "UpdateAppData length:" + responseBody.length());
					Logger.log(TAG, "UpdateAppData response:" + responseBody);

					Type responseType = new TypeToken<ResponseApp>() {
					}.getType();
					ResponseApp data = new Gson().fromJson(responseBody, responseType);

					if (data != null && data.statuscode == 1) {

						if (fcmToken != null && fcmToken.length() != 0) {
							Log.e(TAG, "UpdateAppData Try Complete With Fcm Token");
							AppUtils.putString(getActivity(), "last_responce_update_date", "" + System.currentTimeMillis());
						} else {
							Log.e(TAG, "UpdateAppData Try Complete Without Fcm Token");
						}

						AppUtils.putString(getActivity(), "last_responce_data", responseBody);
						refreshSponsoredApps();
					}
				} else {
					if (AppUtils.getString(getActivity(), "last_responce_data", "").length() != 0) {
						refreshSponsoredApps();
					}
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable throwable) {

			Logger.log(TAG, "error:" + throwable.getMessage());

			showProgressDialog(false);
			if (AppUtils.getString(getActivity(), "last_responce_data", "").length() != 0) {
				refreshSponsoredApps();
			}

		}

		@Override
		public void onFinish() {
			super.onFinish();
			showProgressDialog(false);
		}
	}
}
