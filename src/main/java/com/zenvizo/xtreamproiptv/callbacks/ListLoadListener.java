/*
 * Load callbacks for categories or stream items. Each result or failure comes with a tag, so one
 * listener can tell several requests apart.
 */
package com.zenvizo.xtreamproiptv.callbacks;

import java.util.ArrayList;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

public interface ListLoadListener {
    void onCategoriesLoaded(ArrayList<CategoryModel> categories, String tag);
    void onItemsLoaded(ArrayList<StreamDataModel> items, String tag);
    void onFailure(String tag);
}
