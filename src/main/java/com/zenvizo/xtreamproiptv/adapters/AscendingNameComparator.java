/*
 * Supplies one shared, stateless comparator that sorts CategoryModel items by name from A to Z,
 * ignoring case. CategoryAdapter uses INSTANCE when the stored sort id asks for that order.
 */
package com.zenvizo.xtreamproiptv.adapters;

import com.zenvizo.xtreamproiptv.models.CategoryModel;

import java.util.Comparator;

/**
 * Orders categories by name, A to Z, ignoring case.
 */
final class AscendingNameComparator<T> implements Comparator<CategoryModel> {
    public static final com.zenvizo.xtreamproiptv.adapters.AscendingNameComparator INSTANCE = new com.zenvizo.xtreamproiptv.adapters.AscendingNameComparator();

    @Override
    public final int compare(CategoryModel first, CategoryModel second) {
        String firstName = first.getCategoryName();
        // A null name is treated as empty, so unnamed categories sort before every named one.
        if (firstName == null) {
            firstName = "";
        }

        String secondName = second.getCategoryName();
        if (secondName == null) {
            secondName = "";
        }

        return firstName.compareToIgnoreCase(secondName);
    }
}
