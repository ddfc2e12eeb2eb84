/*
 * Receives the sort order code saved from DialogHelper.showSortDialog.
 */
package com.zenvizo.xtreamproiptv.callbacks2;

public interface SortingCallBack {
    void onSortSelected(int position);
}
