/*
 * A Glide bitmap transformation that cuts the largest centred square from the source and paints it
 * as a circle. The target bitmap comes from Glide's pool when one of the right size is free, and
 * is newly allocated otherwise. outWidth and outHeight are not used, so the result's side equals
 * the source's shorter side.
 */
package com.valtalia.goldpig.util.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆形裁剪: crops the centre square of the image to a circle.
 */
public class CircleTransform extends BitmapTransformation {

    public CircleTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // The offsets centre the square: a 300x200 source gives size 200 and offsets (50, 0).
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size);
        // A pooled bitmap is reused when available to save an allocation; only on null is a new
        // ARGB_8888 bitmap created.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint();
        // CLAMP never matters here because the circle lies entirely inside the square the shader
        // draws.
        paint.setShader(new BitmapShader(square, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // The centre and the radius are both half the side, so the circle touches all four edges
        // of the square.
        float radius = size / 2f;
        new Canvas(result).drawCircle(radius, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Glide puts this id in its cache key, and every instance returns the class name, so one
        // image cropped to a circle shares a single cache entry.
        return getClass().getName();
    }
}
