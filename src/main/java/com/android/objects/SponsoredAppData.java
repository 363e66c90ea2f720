package com.android.objects;

/**
 * An app shown in the home screen's "more apps" strip; app_icon is relative to the base URL.
 */
public class SponsoredAppData {
    public String package_name;
    public String app_name;
    public String app_icon;
}
