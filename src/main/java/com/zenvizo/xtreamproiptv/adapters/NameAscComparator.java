/*
 * Orders categories by name, A to Z, ignoring case, with a missing name sorted as an empty string.
 */
package com.zenvizo.xtreamproiptv.adapters;

import com.zenvizo.xtreamproiptv.models.CategoryModel;

import java.util.Comparator;

import kotlin.text.StringsKt;

final class NameAscComparator<T> implements Comparator<CategoryModel> {
   public static final NameAscComparator INSTANCE = new NameAscComparator<>();

   @Override
   public final int compare(CategoryModel first, CategoryModel second) {
      String firstName = first.getCategoryName();
      String lhs;
      if (firstName != null) {
         lhs = firstName;
      } else {
         lhs = "";
      }

      String secondName = second.getCategoryName();
      String rhs;
      if (secondName != null) {
         rhs = secondName;
      } else {
         rhs = "";
      }

      return StringsKt.compareTo(lhs, rhs, true);
   }
}
