/*
 * Decodes a drawable resource at reduced size: the bounds are read first, computeRawSampleSize
 * derives a raw factor from them, calculateSampleSize rounds it, and the pixels are then decoded
 * at that factor, with null returned if decoding throws.
 */
package com.jaldenor.superplumber.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {

    // Rounds up to a power of two up to 8, above that to a multiple of 8
    public static int calculateSampleSize(BitmapFactory.Options options,
                                          int minSide, int maxPixels) {
        int i = computeRawSampleSize(options, minSide, maxPixels);
        if (i <= 8) {
            int j;
            // E.g. a raw value of 7 steps j through 1, 2 and 4 and stops at 8.
            for (j = 1; j < i; j <<= 1)
                ;
            return j;
        }
        return (i + 7) / 8 * 8;
    }

    public static Bitmap decodeSampledBitmap(Resources resources,
                                             int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = calculateSampleSize(options,
                -1, 16384);
        // Reset so that the second call decodes real pixels.
        options.inJustDecodeBounds = false;
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(resources, resId,
                    options);
            return bitmap;
        } catch (Exception e) {

        }
        return null;
    }

    private static int computeRawSampleSize(BitmapFactory.Options
                                                    options, int minSide, int maxPixels) {
        double width = options.outWidth;
        double height = options.outHeight;
        int m;
        if (maxPixels == -1)
            m = 1;
        else
            m = (int) Math.ceil(Math.sqrt(width * height / maxPixels));
        int n;
        if (minSide == -1)
            n = 128;
        else
            n = (int) Math.min(Math.floor(width / minSide), Math.floor(height
                    / minSide));
        // A given minSide replaces m only when its factor n is at least m; with minSide -1, n is
        // 128 and m is kept.
        if (n >= m) {
            if ((maxPixels == -1) && (minSide == -1))
                m = 1;
            else if (minSide != -1)
                m = n;
        }
        return m;
    }
}
