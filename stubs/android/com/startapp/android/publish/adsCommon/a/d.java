/*
 * Stand-in for the StartApp SDK's display-listener type (com.startapp.android.publish.adsCommon.a.d),
 * which can't be had here. BaseWebAd only holds a reference of this type, so it has no members.
 */
package com.startapp.android.publish.adsCommon.a;

public interface d {

}
