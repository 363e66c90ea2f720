package com.melvalia.photoapps;

import android.app.Application;

import com.android.objects.ImageData;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;

/**
 * Holds the picture list of the image list screen, and starts the ad SDK once storage access is
 * granted.
 */
public class MyApplication extends Application {

    private final ArrayList<ImageData> images = new ArrayList<>();

    public ArrayList<ImageData> getImages() {
        return new ArrayList<>(images);
    }

    /**
     * Keeps a copy, so the caller may clear its own list afterwards.
     */
    public void setImages(ArrayList<ImageData> imageDatas) {
        images.clear();
        images.addAll(imageDatas);
    }

    public void initAds() {
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
    }
}
