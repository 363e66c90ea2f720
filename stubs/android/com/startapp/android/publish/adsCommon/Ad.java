// Stand-in for the outside SDK type com.startapp.android.publish.adsCommon.Ad, for this project's builds
// and tests. No network and no real ads: it only marks the objects the listeners are handed.
package com.startapp.android.publish.adsCommon;

public interface Ad {
}
