package com.android.objects;

import java.util.ArrayList;

/**
 * One page of a category's pictures.
 */
public class Category {
    public int statuscode;
    public ArrayList<ImageData> imageData;
}
