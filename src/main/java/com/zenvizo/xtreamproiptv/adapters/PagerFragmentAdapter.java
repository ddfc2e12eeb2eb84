/*
 * Holds fragments and their tab titles in two parallel lists for a FragmentPagerAdapter;
 * addFragment appends to both, so index n gives both the page and its title.
 */
package com.zenvizo.xtreamproiptv.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PagerFragmentAdapter extends FragmentPagerAdapter {
   private final List<Fragment> fragments = new ArrayList<>();
   private final List<String> titles = new ArrayList<>();

   public PagerFragmentAdapter(@Nullable FragmentManager fragmentManager) {
      super(fragmentManager);
      // Throws NullPointerException for a null manager; super must be the first statement, so the
      // check follows it.
      Intrinsics.checkNotNull(fragmentManager);
   }

   @Override
   public int getCount() {
      return this.fragments.size();
   }

   @Override
   @Nullable
   public CharSequence getPageTitle(int position) {
      // Positions outside the added count throw IndexOutOfBoundsException from the list.
      return this.titles.get(position);
   }

   @Override
   @NotNull
   public Fragment getItem(int position) {
      return this.fragments.get(position);
   }

   public final void addFragment(@NotNull Fragment fragment, @NotNull String title) {

      Intrinsics.checkNotNullParameter(fragment, "fragment");
      Intrinsics.checkNotNullParameter(title, "title");
      this.fragments.add(fragment);
      this.titles.add(title);
   }
}
