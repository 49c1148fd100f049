/*
 * Static helpers that load images into an ImageView with Glide, all caching the transformed result
 * on disk. They differ in the extras: center crop for URLs, none for resources or raw URLs, and a
 * circle transform with an avatar placeholder for user avatars.
 */
package com.valtalia.goldpig.util.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.valtalia.goldpig.R;
import com.valtalia.goldpig.util.image.transform.CircleTransform;

/**
 * @function 图片加载工具类
 */
public class ImageLoader {
    /**
     * 加载指定URL的图片
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        // centerCrop fills the view and trims overflow; loadImageRaw is the same load without it.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().into(imageView);
    }

    /**
     * 加载本地图片
     */
    public static void loadResourceImage(Context context, Integer resourceId, ImageView imageView) {
        Glide.with(context).load(resourceId).diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
    }

    /**
     * 加载指定URL的图片
     */
    public static void loadImageRaw(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
    }

    /**
     * 加载用户头像
     */
    public static void loadAvatar(Context context, String url, ImageView imageView) {
        // The placeholder shows while loading; the CircleTransform output is what the RESULT cache
        // stores.
        Glide.with(context).load(url).transform(new BitmapTransformation[]{new CircleTransform(context)})
                .diskCacheStrategy(DiskCacheStrategy.RESULT).placeholder(R.mipmap.avatar).into(imageView);
    }

}
