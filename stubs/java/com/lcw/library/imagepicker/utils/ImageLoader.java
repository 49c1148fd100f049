/*
 * Stand-in for ImagePicker (com.lcw.library), which no registry serves: the loader the app hands
 * to the picker, which draws each picture's thumbnail with it.
 */
package com.lcw.library.imagepicker.utils;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String imagePath);
}
