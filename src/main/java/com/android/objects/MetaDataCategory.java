/*
 * Wraps the list of dashboard categories.
 */
package com.android.objects;

import java.util.ArrayList;

public class MetaDataCategory {
    public ArrayList<DashCategoryData> dash_categoryDatas;
}
