/*
 * Plain holder for an app's package name, label and icon.
 */
package com.android.objects;

import android.graphics.drawable.Drawable;

public class AppDetails {
    public String packagename;
    public String app_name;
    public Drawable drawable;
}
