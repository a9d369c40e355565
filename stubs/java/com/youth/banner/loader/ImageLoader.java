/*
 * Stand-in for the banner library's ImageLoader (com.youth.banner is not served here): shows one
 * image path in an ImageView.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
