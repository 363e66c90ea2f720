package com.melvalia.photoapps;

import com.selrelio.utils.DirectAdCallback;

/**
 * A navigation step's continuation written as adClosed: it runs once the ad step is over.
 */
public abstract class AdListener implements DirectAdCallback {

    public abstract void adClosed();

    @Override
    public void onComplete() {
        adClosed();
    }
}
