/*
 * Shows playlist categories as a list of titles. A tap on the title or on its row layout passes
 * the category to an optional selection listener. The adapter keeps the caller's list and the
 * listener from construction. With no listener, taps do nothing.
 */
package com.zenvizo.xtreamproiptv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.models.CategoryModel;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PlaylistCategoryAdapter extends RecyclerView.Adapter<PlaylistCategoryAdapter.PlaylistCategoryViewHolder> {
   @NotNull
   private Context context;
   /**
    * May be null; every tap checks it before calling, so a missing listener makes the rows inert
    * instead of crashing.
    */
   private final PlaylistCategorySelectListener listener;
   @NotNull
   private ArrayList<CategoryModel> playlistCategories;

   /**
    * The list is kept by reference, not copied, so the adapter shows whatever that list holds when
    * rows are bound.
    */
   public PlaylistCategoryAdapter(@NotNull Context context, @NotNull ArrayList<CategoryModel> playlistcat, @Nullable PlaylistCategorySelectListener listener) {
      super();
      this.context = context;
      this.playlistCategories = playlistcat;
      this.listener = listener;
   }

   @Override
   public void onBindViewHolder(@NotNull final PlaylistCategoryAdapter.PlaylistCategoryViewHolder holder, int position) {
      // The category is captured at bind time, so a tap reports the item this row was bound to,
      // even if the list changes later without a rebind.
      final CategoryModel category = this.playlistCategories.get(position);
      holder.getTitleView().setText(this.playlistCategories.get(position).getCategoryName());
      // The title and the outer layout get separate listeners with the same body, so either tap
      // area selects the category.
      holder.getTitleView().setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View p) {
            PlaylistCategorySelectListener selectListener = PlaylistCategoryAdapter.this.listener;
            if (selectListener != null) {
               selectListener.onCategorySelected(category);
            }

         }
      });
      holder.getOuterLayout().setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View p) {
            PlaylistCategorySelectListener selectListener = PlaylistCategoryAdapter.this.listener;
            if (selectListener != null) {
               selectListener.onCategorySelected(category);
            }

         }
      });
   }

   @Override
   @NotNull
   public PlaylistCategoryAdapter.PlaylistCategoryViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
      // Inflated with no parent view.
      View view = LayoutInflater.from(this.context).inflate(R.layout.playlist_custom_view, null);
      return new PlaylistCategoryAdapter.PlaylistCategoryViewHolder(view);
   }

   @Override
   public int getItemCount() {
      return this.playlistCategories.size();
   }

   /**
    * Finds the title and outer layout once per created row.
    */
   public final class PlaylistCategoryViewHolder extends RecyclerView.ViewHolder {
      @NotNull
      private final LinearLayout outerLayout;
      @NotNull
      private final TextView titleView;

      public PlaylistCategoryViewHolder(@NotNull View itemView) {
         super(itemView);
         View view = itemView.findViewById(R.id.tv_title);
         this.titleView = (TextView)view;
         view = itemView.findViewById(R.id.ll_outer);
         this.outerLayout = (LinearLayout)view;
      }

      @NotNull
      public final LinearLayout getOuterLayout() {
         return this.outerLayout;
      }

      @NotNull
      public final TextView getTitleView() {
         return this.titleView;
      }
   }

   /**
    * Receives the category of the tapped row; it is only called when a listener was given to the
    * adapter.
    */
   public interface PlaylistCategorySelectListener {
      void onCategorySelected(@NotNull CategoryModel category);
   }
}
