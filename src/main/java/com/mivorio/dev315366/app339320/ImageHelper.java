/*
 * Decodes a drawable resource into an ImageView, downsampled by a power of two so that neither
 * side exceeds 1024 pixels, or the static limits if those are smaller. loadBitmapInto makes a
 * bounds-only decode, picks the sample size with calculateSampleSize, then decodes the pixels; the
 * six one-line methods at the end forward to it.
 */
package com.mivorio.dev315366.app339320;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class ImageHelper {
    /**
     * Optional static limits; zero (the default) or a negative value means 1024.
     */
    static int maxWidth;
    static int maxHeight;

    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        int maxTextureWidth = ImageHelper.maxWidth > 0 ? ImageHelper.maxWidth : 1024;
        int maxTextureHeight = ImageHelper.maxHeight > 0 ? ImageHelper.maxHeight : 1024;
        String s1 = "requested max: " + 1024 + " x " + 1024
                + "\r\nmax texture size: " + maxTextureWidth + " x " + maxTextureHeight;

        // With reqWidth 1024, this is the smaller of 1024 and the width limit: maxWidth 512 gives
        // 512, and 2048 gives 1024.
        int maxRequestedWidth = 1024 > maxTextureWidth ? maxTextureWidth : reqWidth;
        int maxRequestedHeight = 1024 > maxTextureHeight ? maxTextureHeight : reqHeight;

        String s2 = "image is: " + width + " x " + height;

        int inSampleSize = 1;

        // Doubles until both sides fit: a 3000 x 2000 image under 1024 limits tries 2, then 4 (750
        // x 500), so the result is 4. Zero or negative dimensions leave 1.
        while (height / inSampleSize > maxRequestedHeight || width / inSampleSize > maxRequestedWidth) {
            inSampleSize *= 2;
        }

        return inSampleSize;
    }

    public static void loadBitmapInto(ImageView imageView, Resources res, int resId) {
        if (imageView != null) {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass only fills outWidth and outHeight; no pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateSampleSize(options, 1024, 1024);
            String s1 = "Using sample size: " + options.inSampleSize;

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            // Can return null, in which case the view keeps its current image.
            Bitmap reduced = BitmapFactory.decodeResource(res, resId, options);

            // Show the image
            if (reduced != null) {
                String s2 = "Loaded bitmap: " + reduced;
                imageView.setImageBitmap(reduced);
            }
        }
    }

    public static void load(ImageView imageView, Resources res, int resId) { loadBitmapInto(imageView, res, resId); }
    public static void loadImage(ImageView imageView, Resources res, int resId) { loadBitmapInto(imageView, res, resId); }
    public static void loadInto(ImageView imageView, Resources res, int resId) { loadBitmapInto(imageView, res, resId); }
    public static void setImage(ImageView imageView, Resources res, int resId) { loadBitmapInto(imageView, res, resId); }
    public static void setImageResource(ImageView imageView, Resources res, int resId) { loadBitmapInto(imageView, res, resId); }
    public static void setBackgroundImage(ImageView imageView, Resources res, int resId) { loadBitmapInto(imageView, res, resId); }
}
