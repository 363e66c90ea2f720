package com.selrelio.adconfig;

/**
 * Settings the web ads read.
 */
public final class AdConfig {

    /**
     * Share of the ad that must be on screen (0..1) before a visibility event counts; half, as
     * the usual viewability rule has it.
     */
    private static final double VISIBILITY_THRESHOLD = 0.5;

    private AdConfig() {
        // Do nothing.
    }

    /**
     * Event values must be strictly above this to count.
     */
    public static double getThreshold() {
        return VISIBILITY_THRESHOLD;
    }
}
