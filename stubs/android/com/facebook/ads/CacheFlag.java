// Stand-in for the outside SDK type com.facebook.ads.CacheFlag, for this project's builds and tests.
package com.facebook.ads;

public enum CacheFlag {
    VIDEO
}
