package com.android.objects;

/**
 * A picture; image_path is relative to the server's base URL.
 */
public class ImageData {
    public String id;
    public String name;
    public String image_path;
}
