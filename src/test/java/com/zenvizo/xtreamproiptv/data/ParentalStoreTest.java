/*
 * Saves a PIN and a locked category as u1 through ParentalControlDb, then switches the session to
 * u2 on the same instance and checks neither is seen. saveCategory takes true for the PIN, carried
 * in the parent id, and false for a category lock; hasCategory takes the same flag.
 */
package com.zenvizo.xtreamproiptv.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvizo.xtreamproiptv.database.ParentalControlDb;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.models.CategoryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParentalStoreTest extends DataTestBase {

    /** The PIN and the locked categories belong to the profile that set them. */
    @Test
    public void pinAndLockedCategoriesAreKeptPerUser() {
        ParentalControlDb db = new ParentalControlDb(app);
        CategoryModel pin = new CategoryModel();
        pin.setParentId("1234");
        // true stores this model's parent id as the user's PIN.
        db.saveCategory(pin, true);
        CategoryModel news = category("1", "News");
        news.setCategoryType("live");
        db.saveCategory(news, false);
        assertTrue(db.hasCategory("live", "1", false));

        UserSession.INSTANCE.setUserId("u2");
        assertEquals("", db.getPassword(""));
        assertFalse(db.hasCategory("live", "1", false));
        // With true and null type and id, hasCategory asks only whether a PIN exists; u2 has none.
        assertFalse(db.hasCategory(null, null, true));
    }
}
