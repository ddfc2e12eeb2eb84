/*
 * Orders categories by name, Z to A, ignoring case, with a missing name sorted as an empty string.
 */
package com.zenvizo.xtreamproiptv.adapters;

import com.zenvizo.xtreamproiptv.models.CategoryModel;

import java.util.Comparator;

import kotlin.text.StringsKt;

final class NameDescComparator<T> implements Comparator<CategoryModel> {
   public static final NameDescComparator INSTANCE = new NameDescComparator<>();

   @Override
   public final int compare(CategoryModel first, CategoryModel second) {
      String secondName = second.getCategoryName();
      String lhs;
      if (secondName != null) {
         lhs = secondName;
      } else {
         lhs = "";
      }

      String firstName = first.getCategoryName();
      String rhs;
      if (firstName != null) {
         rhs = firstName;
      } else {
         rhs = "";
      }

      return StringsKt.compareTo(lhs, rhs, true);
   }
}
