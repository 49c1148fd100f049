/*
 * Lets the image picker library draw its thumbnails with Glide, centre-cropping each picked path
 * into the ImageView the picker hands over.
 */
package com.valtalia.goldpig.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lcw.library.imagepicker.utils.ImageLoader;

/**
 * 图片选择器的图片加载器
 */
public class PickerImageLoader implements ImageLoader {

    @Override
    public void loadImage(ImageView imageView, String imagePath) {
        Glide.with(imageView.getContext()).load(imagePath).centerCrop().into(imageView);
    }
}
