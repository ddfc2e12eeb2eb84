/*
 * Makes a tap on a profile row's card act as a tap on that row's next icon, by calling
 * performClick on the icon.
 */
package com.zenvizo.xtreamproiptv.adapters;

import android.view.View;
import android.view.View.OnClickListener;

final class PrimaryClickForwarder implements OnClickListener {
   final MultiUserAdapter.UserViewHolder holder;

   PrimaryClickForwarder(MultiUserAdapter.UserViewHolder holder) {
      this.holder = holder;
   }

   @Override
   public final void onClick(View view) {
      this.holder.getNextIcon().performClick();
   }
}
