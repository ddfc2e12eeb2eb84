/*
 * Supplies one shared, stateless comparator that sorts CategoryModel items by name from Z to A,
 * ignoring case. CategoryAdapter uses INSTANCE when the stored sort id asks for that order.
 */
package com.zenvizo.xtreamproiptv.adapters;

import com.zenvizo.xtreamproiptv.models.CategoryModel;

import java.util.Comparator;

/**
 * Orders categories by name, Z to A, ignoring case.
 */
final class DescendingNameComparator<T> implements Comparator<CategoryModel> {
    public static final com.zenvizo.xtreamproiptv.adapters.DescendingNameComparator INSTANCE = new com.zenvizo.xtreamproiptv.adapters.DescendingNameComparator();

    @Override
    public final int compare(CategoryModel first, CategoryModel second) {
        String secondName = second.getCategoryName();
        if (secondName == null) {
            secondName = "";
        }

        String firstName = first.getCategoryName();
        if (firstName == null) {
            firstName = "";
        }

        // Swapping the arguments reverses the order: comparing "b" with "a" puts "b" first, and
        // null names, read as empty, land last.
        return secondName.compareToIgnoreCase(firstName);
    }
}
