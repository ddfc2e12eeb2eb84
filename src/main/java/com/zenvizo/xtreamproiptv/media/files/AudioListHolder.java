/*
 * Keeps one shared FileModel list in a static AudioListHolder that is created on first request;
 * callers reach it through the companion, where getOrCreateInstance builds it if absent,
 * peekInstance returns it or null, and setInstance replaces or clears it.
 */
package com.zenvizo.xtreamproiptv.media.files;

import com.zenvizo.xtreamproiptv.ndplayer.models.FileModel;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AudioListHolder {
   @Nullable
   private static AudioListHolder instance;
   @NotNull
   public static final Companion companion = new Companion( null);
   @Nullable
   private List<FileModel> files;

   public AudioListHolder() {
   }

   @Nullable
   public final List<FileModel> getFiles() {
      return this.files;
   }

   public final void setFiles(@Nullable List<FileModel> files) {
      this.files = files;
   }

   @Nullable
   public static final AudioListHolder getInstance() {
      return instance;
   }

   public static final void setInstance(@Nullable AudioListHolder holder) {
      instance = holder;
   }

   public static final class Companion {
      private Companion() {}

      @Nullable
      public final AudioListHolder getOrCreateInstance() {
         if (peekInstance() == null) {
            setInstance(new AudioListHolder());
         }
         return peekInstance();
      }

      @Nullable
      public final AudioListHolder peekInstance() {
         return AudioListHolder.getInstance();
      }

      /**
       * Passing null clears it, so the next getOrCreateInstance starts with a new holder whose
       * list is null.
       */
      public final void setInstance(@Nullable AudioListHolder holder) {
         AudioListHolder.setInstance(holder);
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
