/*
 * Shares one FileModel list through a static VideoListHolder built lazily; code uses the
 * companion, whose getOrCreateInstance creates the holder when it is missing, whose peekInstance
 * reads it without creating, and whose setInstance replaces or clears it.
 */
package com.zenvizo.xtreamproiptv.media.files;

import com.zenvizo.xtreamproiptv.ndplayer.models.FileModel;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VideoListHolder {
   @Nullable
   private static VideoListHolder instance;
   @NotNull
   public static final Companion companion = new Companion( null);
   @Nullable
   private List<FileModel> files;

   public VideoListHolder() {
   }

   @Nullable
   public final List<FileModel> getFiles() {
      return this.files;
   }

   /**
    * Replaces the reference outright; null is allowed and leaves getFiles returning null.
    */
   public final void setFiles(@Nullable List<FileModel> files) {
      this.files = files;
   }

   @Nullable
   public static final VideoListHolder getInstance() {
      return instance;
   }

   public static final void setInstance(@Nullable VideoListHolder holder) {
      instance = holder;
   }

   public static final class Companion {
      private Companion() {}

      @Nullable
      public final VideoListHolder getOrCreateInstance() {
         // The field is read again after setting, so the returned value comes from the static
         // field rather than the new local object.
         if (peekInstance() == null) {
            setInstance(new VideoListHolder());
         }
         return peekInstance();
      }

      @Nullable
      public final VideoListHolder peekInstance() {
         return VideoListHolder.getInstance();
      }

      public final void setInstance(@Nullable VideoListHolder holder) {
         VideoListHolder.setInstance(holder);
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
