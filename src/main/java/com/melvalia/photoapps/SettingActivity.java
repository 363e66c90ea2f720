/*
 * Fills in the settings screen once setContentView has run: it hands itself to the base class
 * through setActivity, sets the title, shows the version and asks for a banner ad.
 */
package com.melvalia.photoapps;

import android.os.Bundle;
import android.widget.TextView;

import com.selrelio.R;
import com.selrelio.utils.AppUtils;

/**
 * Settings screen: the app's version and a banner ad slot.
 */
public class SettingActivity extends LocalBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setActivity(this);
        // The theme may supply no action bar, so the title is set only when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_settings));
        }
        TextView txtVersion = findViewById(R.id.txt_version);
        // label_version is a format string that takes the version as its argument.
        txtVersion.setText(getString(R.string.label_version, AppUtils.getAppVersion(this)));
        loadBannerActivityAd();
    }
}
