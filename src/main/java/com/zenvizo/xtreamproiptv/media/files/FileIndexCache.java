/*
 * Stores a single FileModel list in a static FileIndexCache made on demand; the companion's
 * getOrCreateInstance creates it when none is set, peekInstance reads it without creating, and
 * setInstance replaces it.
 */
package com.zenvizo.xtreamproiptv.media.files;

import com.zenvizo.xtreamproiptv.ndplayer.models.FileModel;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileIndexCache {
   @Nullable
   private static FileIndexCache instance;
   @NotNull
   public static final Companion companion = new Companion( null);
   /**
    * Null until setFiles runs; the list is stored as given, so later changes made through the
    * caller's reference show here too.
    */
   @Nullable
   private List<FileModel> files;

   public FileIndexCache() {
   }

   @Nullable
   public final List<FileModel> getFiles() {
      return this.files;
   }

   public final void setFiles(@Nullable List<FileModel> files) {
      this.files = files;
   }

   @Nullable
   public static final FileIndexCache getInstance() {
      return instance;
   }

   public static final void setInstance(@Nullable FileIndexCache cache) {
      instance = cache;
   }

   public static final class Companion {
      private Companion() {}

      @Nullable
      public final FileIndexCache getOrCreateInstance() {
         if (peekInstance() == null) {
            setInstance(new FileIndexCache());
         }
         return peekInstance();
      }

      @Nullable
      public final FileIndexCache peekInstance() {
         return FileIndexCache.getInstance();
      }

      /**
       * Null drops the shared cache and its list; the next getOrCreateInstance starts fresh.
       */
      public final void setInstance(@Nullable FileIndexCache cache) {
         FileIndexCache.setInstance(cache);
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
