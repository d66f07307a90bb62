// Plain stand-in for the Google Maps Android SDK (not usable here: it needs Google Play services and Google's renderer).
// A marker image: an app resource (decoded when first drawn), a bitmap, or a plain coloured dot of a hue.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    private final int resId;
    private final float hue;
    private Bitmap bitmap;

    BitmapDescriptor(int resId, Bitmap bitmap, float hue) {
        this.resId = resId;
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** Used by the stand-in MapView: the image to show, made once with the given context. */
    public Bitmap toBitmap(Context context) {
        if (bitmap != null) return bitmap;
        if (resId != 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bitmap == null) { // not a PNG/JPEG, e.g. an XML drawable
                Drawable d = context.getDrawable(resId);
                bitmap = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                d.draw(new Canvas(bitmap));
            }
        } else {
            int size = Math.round(20 * context.getResources().getDisplayMetrics().density);
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.HSVToColor(new float[] {hue, 1, 1}));
            new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        }
        return bitmap;
    }
}
