/*
 * Exercises StreamDatabaseHelper directly: categories and streams are inserted as an import would,
 * then read back through getStreamsByPlaylist, getCategories and countStreams. Category id -1
 * reads every stream and -2 only those with no category. A category saved to ParentalControlDb
 * with false drops out of these lists. The second test covers the insert's special cases: series
 * rows, radio rows, quoted ids and the reset of a single table.
 */
package com.zenvizo.xtreamproiptv.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zenvizo.xtreamproiptv.database.ParentalControlDb;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogueStoreTest extends DataTestBase {

    /**
     * Sorted so the assertions do not depend on the order in which the store returns rows.
     */
    private static List<String> ids(List<StreamDataModel> list) {
        List<String> out = new ArrayList<>();
        for (StreamDataModel s : list) out.add(s.getStreamId());
        java.util.Collections.sort(out);
        return out;
    }

    /** Import as ImportActivity does it, then read by category, All, Uncategorised, with a locked category left out. */
    @Test
    public void importedCatalogueIsReadByCategoryWithHiddenCategoriesLeftOut() {
        StreamDatabaseHelper db = new StreamDatabaseHelper(app);
        // Live categories and the live table are cleared first, so only the four streams below are
        // present.
        db.deleteCategories("live");
        db.insertCategories(new ArrayList<>(Arrays.asList(category("1", "News"), category("2", "Sports"))), "live", false);
        db.resetTable("live");
        // Stream 104 has a null category id, which places it under -2.
        db.insertStreams(new ArrayList<>(Arrays.asList(stream("101", "World", "1", "live"), stream("102", "City", "1", "live"),
                stream("103", "Sport", "2", "live"), stream("104", "Loose", null, "live"))), "live", false);

        CategoryModel sports = category("2", "Sports");
        sports.setCategoryType("live");
        // Saving with false locks category 2 for user u1; ParentalStoreTest uses the true form for
        // the PIN.
        new ParentalControlDb(app).saveCategory(sports, false);

        assertEquals(Arrays.asList("101", "102"), ids(db.getStreamsByPlaylist("1", "live", "live")));
        // -1 lists 101, 102 and 104 but not 103, whose category is locked.
        assertEquals(Arrays.asList("101", "102", "104"), ids(db.getStreamsByPlaylist("-1", "live", "live")));
        assertEquals(Arrays.asList("104"), ids(db.getStreamsByPlaylist("-2", "live", "live")));
        // With true, locked categories are left out, so only News remains; with false, both come
        // back.
        ArrayList<CategoryModel> shown = db.getCategories("live", "live", true);
        assertEquals(1, shown.size());
        assertEquals("1", shown.get(0).getCategoryId());
        assertEquals(2, db.getCategories("live", "live", false).size());
        // countStreams for -1 still gives 4, so the count includes the locked category's stream
        // while the list leaves it out.
        assertEquals(4, db.countStreams("-1", "live", "live"));
        assertEquals(1, db.countStreams("-2", "live", "live"));
    }

    /** Rules of the insert: series keyed by series id, radio stored as live, quotes in a category id, reset of one table only. */
    @Test
    public void insertRulesAndTableReset() {
        StreamDatabaseHelper db = new StreamDatabaseHelper(app);
        // The series row has an empty stream id; it is stored and read back under series id 301.
        StreamDataModel series = stream("", "River Town", "20", "series");
        series.setSeriesId("301");
        db.insertStreams(new ArrayList<>(Arrays.asList(series)), "series", false);
        assertEquals("301", db.getStreamsByPlaylist("20", "series", "series").get(0).getStreamId());

        // A radio_streams row inserted into the live table is found by its channel number 7.
        StreamDataModel radio = stream("150", "Radio One", "1", "radio_streams");
        radio.setNum(7);
        db.insertStreams(new ArrayList<>(Arrays.asList(radio)), "live", false);
        StreamDataModel byNumber = db.getStreamByChannelNumber("7");
        assertNotNull(byNumber);
        assertEquals("150", byNumber.getStreamId());

        // A category id containing an apostrophe is still matched by both the count and the list.
        db.insertStreams(new ArrayList<>(Arrays.asList(stream("201", "Quoted", "O'Neil", "movie"))), "movie", false);
        assertEquals(1, db.countStreams("O'Neil", "movie", "movie"));
        assertEquals(1, db.getStreamsByPlaylist("O'Neil", "movie", "movie").size());

        // Resetting movie empties only that table; the radio row stays as the single live row of
        // this test.
        db.resetTable("movie");
        assertTrue(db.getStreamsByPlaylist("-1", "movie", "movie").isEmpty());
        assertEquals(1, db.getStreamsByPlaylist("-1", "live", "live").size());
    }
}
