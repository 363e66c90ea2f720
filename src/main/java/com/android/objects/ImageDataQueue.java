/*
 * Pairs a picture with an int share type.
 */
package com.android.objects;

public class ImageDataQueue {
    public ImageData photo;
    public int share_type;
}
