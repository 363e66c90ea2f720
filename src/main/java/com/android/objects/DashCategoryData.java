package com.android.objects;

/**
 * One dashboard category. A parent category (is_parent_id) holds pictures itself; any other one
 * holds sub-categories.
 */
public class DashCategoryData {
    public String category_id;
    public String category_name;
    public String category_image;
    public boolean is_parent_id;
}
