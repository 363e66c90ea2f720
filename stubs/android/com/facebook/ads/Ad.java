// Stand-in for the outside SDK type com.facebook.ads.Ad, for this project's builds and tests.
// No network and no real ads: it only marks the objects the listeners are handed.
package com.facebook.ads;

public interface Ad {
}
