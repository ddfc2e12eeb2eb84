package com.zenvizo.xtreamproiptv.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.util.DisplayMetrics;

import com.zenvizo.xtreamproiptv.utils.AppUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility class for formatting file sizes, durations, column counts, and other media file metadata.
 *
 * This object provides helper methods for calculating grid spans, formatting file size strings,
 * calculating directory sizes, converting millisecond durations to readable time, formatting
 * last-modified times, and sharing videos via intent.
 */
public final class FileSizeFormatter {
   @NotNull
   public static final FileSizeFormatter instance = new FileSizeFormatter();

   private FileSizeFormatter() {}

   /**
    * Calculates the number of columns to display in a grid based on the screen width.
    *
    * This method uses display metrics to determine how many columns can comfortably fit
    * assuming each column is approximately 180dp wide.
    *
    * @param context Context used to get the resources and display metrics
    * @return The number of columns that should be used in the grid layout
    */
   public final int getGridColumns(@NotNull Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
      // Width in dp, e.g. 1080 px at density 3 is 360 dp, giving 2 columns.
      float screenWidthDp = (float) displayMetrics.widthPixels / displayMetrics.density;
      // The cast truncates; at least one column is used on screens narrower than 180 dp.
      return Math.max(1, (int)(screenWidthDp / (float) 180));
   }

   /**
    * Formats a file size in bytes into a human-readable string in MB or GB.
    *
    * Converts large file sizes (above 1 GB) into GB; otherwise, shows in MB,
    * with rounding to two decimal places.
    *
    * @param size File size in bytes
    * @return Formatted file size string with a " GB" or " MB" suffix
    */
   @NotNull
   public final String formatFileSize(float size) {
      float sizeInMb = size / (float)1024 / (float)1024;
      double rounded;
      String unit;
      // Strictly above 1024 MB switches to GB; exactly 1024 MB stays in MB. Example: 1610612736
      // bytes is 1536 MB, shown as 1.5 GB.
      if (sizeInMb > (float)1024) {
         float sizeInGb = sizeInMb / (float)1024;
         // Rounds to two decimals by scaling by 100, rounding, then dividing back.
         rounded = (double)Math.round(sizeInGb * 100.0D) / 100.0D;
         unit = " GB";
      } else {
         rounded = (double)Math.round(sizeInMb * 100.0D) / 100.0D;
         unit = " MB";
      }

      return AppUtils.doubleToFloat(rounded) + unit;
   }

   /**
    * Recursively calculates the total size of all files in a directory.
    *
    * @param dir The directory
    * @return Total size in bytes
    */
   public final long getDirectorySize(@NotNull File dir) {
      Intrinsics.checkNotNullParameter(dir, "dir");
      long size = 0L;
      // A missing directory contributes 0 bytes.
      if (dir.exists()) {
         File[] fileList = dir.listFiles();
         int i = 0;
         // An unreadable directory lists as null and contributes 0 bytes.
         if (fileList == null) {
            return 0L;
         }
         for(int length = fileList.length; i < length; ++i) {
            Intrinsics.checkNotNullExpressionValue(fileList[i], "fileList[i]");
            // Subdirectories are summed recursively; only file lengths are added, never the size
            // of directory entries themselves.
            size += fileList[i].isDirectory() ? getDirectorySize(fileList[i]) : fileList[i].length();
         }
      }

      return size;
   }

   /**
    * Converts a millisecond duration string to a formatted time string in `HH:mm:ss` format.
    *
    * If the string is null or empty, returns an empty string.
    *
    * @param duration Duration in milliseconds as a string
    * @return Formatted duration string (e.g., "01:30:45")
    */
   @SuppressLint({"DefaultLocale"})
   @NotNull
   public final String formatDuration(@Nullable String duration) {
      String formatted;
      // Null or empty input gives an empty string, not "00:00:00".
      if (duration != null && duration.length() != 0) {
         // Parsed as int, so durations are capped at Integer.MAX_VALUE ms, about 596 hours.
         int millis = AppUtils.parseIntSafe(duration);
         StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
         String format = "%02d:%02d:%02d";
         // Hours are not wrapped at 24, and %02d only pads, so hours above 99 print with more
         // digits. Minutes are total minutes minus whole hours and seconds are total seconds
         // minus whole minutes: 5445000 ms gives 01:30:45.
         Object[] args = new Object[]{TimeUnit.MILLISECONDS.toHours((long)millis), TimeUnit.MILLISECONDS.toMinutes((long)millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours((long)millis)), TimeUnit.MILLISECONDS.toSeconds((long)millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long)millis))};
         formatted = String.format(format, Arrays.copyOf(args, args.length));
         Intrinsics.checkNotNullExpressionValue(formatted, "java.lang.String.format(format, *args)");
      } else {
         formatted = "";
      }

      return formatted;
   }

   /**
    * Formats a last modified timestamp from a file path string.
    *
    * Returns the timestamp in the format: `MM/dd/yyyy hh:mm a`
    *
    * @param lastModified The file path string
    * @return Formatted last modified timestamp, or "" on failure
    */
   @NotNull
   public final String formatLastModified(@Nullable String lastModified) {
      try {
         // A null path makes the File constructor throw NullPointerException, which is caught
         // below and turned into "".
         File file = new File(lastModified);
         // AM/PM marker and digits follow the device locale; a new formatter per call avoids
         // sharing SimpleDateFormat across threads.
         SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.getDefault());
         // lastModified() returns 0 for a missing file, so a bad path formats as the epoch in
         // local time rather than failing.
         String formatted = sdf.format(file.lastModified());
         Intrinsics.checkNotNullExpressionValue(formatted, "sdf.format(file.lastModified())");
         return formatted;
      } catch (Exception e) {
         e.printStackTrace();
         return "";
      }
   }

   /**
    * Shares a video file using Android's share dialog.
    *
    * It looks up the file's MediaStore uri and sends it via an intent.
    *
    * @param context The application or activity context
    * @param filePath Video string
    */
   public final void shareVideo(@NotNull Context context, @Nullable String filePath) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            // Receivers can't open a bare path, so the file's MediaStore content uri is shared.
            MediaScannerConnection.scanFile(context, new String[]{filePath}, null, (path, uri) -> {
                if (uri == null) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                // A wildcard video type lets the chooser offer any app accepting video.
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser = Intent.createChooser(intent, "Share Video File");
                if (!(context instanceof Activity)) {
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(chooser);
            });
        } catch (Exception e) {
            // Parse or launch failures are only logged; the user sees nothing.
            e.printStackTrace();
        }
   }
}
