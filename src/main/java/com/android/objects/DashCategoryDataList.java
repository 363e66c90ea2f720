/*
 * Holds a status code and a list of dashboard categories.
 */
package com.android.objects;

import java.util.ArrayList;

public class DashCategoryDataList {
    public int statuscode;
    public ArrayList<DashCategoryData> dashCategoryDatas;
}
