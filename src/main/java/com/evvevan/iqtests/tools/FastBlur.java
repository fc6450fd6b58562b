package com.evvevan.iqtests.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Blurs the image that an ImageView shows with a box blur of the given radius, puts the blurred
 * bitmap back into the view, then tells the listener, if any.
 */
public class FastBlur {

    public interface BlurCompletedListener {
        void onBlurCompleted(View view);
    }

    private Context mContext;
    private ImageView mImageView;
    private int mRadius;
    private BlurCompletedListener mBlurCompletedListener;

    private FastBlur(Context context, ImageView imageView) {
        mContext = context;
        mImageView = imageView;
    }

    public static FastBlur with(Context context, ImageView imageView) {
        return new FastBlur(context, imageView);
    }

    public FastBlur setRadius(int radius) {
        mRadius = radius;
        return this;
    }

    public FastBlur setBlurCompletedListener(BlurCompletedListener listener) {
        mBlurCompletedListener = listener;
        return this;
    }

    public void blur() {
        Drawable drawable = mImageView.getDrawable();
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));

        int[] pixels = new int[width * height];
        int[] transposed = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Two passes of the same row blur, each writing its result transposed: rows, then columns.
        blurRows(pixels, transposed, width, height);
        blurRows(transposed, pixels, height, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        mImageView.setImageDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
        if (mBlurCompletedListener != null) {
            mBlurCompletedListener.onBlurCompleted(mImageView);
        }
    }

    /**
     * Averages each pixel of every row of src with its mRadius neighbours on either side (the edge
     * pixel stands in for those beyond the edge) and writes row y, column x to dst[x * height + y].
     */
    private void blurRows(int[] src, int[] dst, int width, int height) {
        int size = 2 * mRadius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int[] sum = new int[4];
            for (int i = -mRadius; i <= mRadius; i++) {
                add(sum, src[row + clamp(i, width)], 1);
            }
            for (int x = 0; x < width; x++) {
                dst[x * height + y] = (sum[0] / size) << 24 | (sum[1] / size) << 16
                        | (sum[2] / size) << 8 | sum[3] / size;
                add(sum, src[row + clamp(x + mRadius + 1, width)], 1);
                add(sum, src[row + clamp(x - mRadius, width)], -1);
            }
        }
    }

    private static void add(int[] sum, int color, int sign) {
        for (int channel = 0; channel < 4; channel++) {
            sum[channel] += sign * ((color >>> (24 - 8 * channel)) & 0xFF);
        }
    }

    private static int clamp(int index, int length) {
        return Math.max(0, Math.min(index, length - 1));
    }
}
