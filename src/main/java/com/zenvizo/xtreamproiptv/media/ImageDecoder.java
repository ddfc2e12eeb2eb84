/*
 * Decodes image bytes into a Bitmap shrunk by a power-of-two sample size: one bounds-only pass
 * reads the dimensions, calculateInSampleSize picks the size from them, and a second pass decodes
 * the pixels.
 */
package com.zenvizo.xtreamproiptv.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ImageDecoder {
   @NotNull
   public static final ImageDecoder instance = new ImageDecoder();

   private ImageDecoder() {}

   // Doubles the sample size while both halved dimensions still exceed the requested size.
   private final int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
      int inSampleSize = 1;
      int height = options.outHeight;
      int width = options.outWidth;
      if (height > reqHeight || width > reqWidth) {
         int halfHeight = height / 2;

         // Example: 4000x3000 with 1000x750 requested halves to 2000x1500; both exceed the
         // request, so the size becomes 2, then 1000 is not above 1000, leaving 2 and a 2000x1500
         // bitmap.
         for(int halfWidth = width / 2; halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth; inSampleSize *= 2) {
         }
      }

      return inSampleSize;
   }

   @NotNull
   public final Bitmap decodeSampledBitmap(@NotNull byte[] data, int reqWidth, int reqHeight) {
      Intrinsics.checkNotNullParameter(data, "data");
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeByteArray(data, 0, data.length, options);
      options.inSampleSize = this.calculateInSampleSize(options, reqWidth, reqHeight);
      // Without this reset the second decode would again fill in only the bounds and return no
      // bitmap.
      options.inJustDecodeBounds = false;
      Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
      Intrinsics.checkNotNullExpressionValue(bitmap, "BitmapFactory.decodeByte…a, 0, data.size, options)");
      return bitmap;
   }
}
