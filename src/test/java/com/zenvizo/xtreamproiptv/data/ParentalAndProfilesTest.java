package com.zenvizo.xtreamproiptv.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zenvizo.xtreamproiptv.database.MultiUserDbHelper;
import com.zenvizo.xtreamproiptv.database.ParentalControlDb;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.MultiUserDBModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ParentalAndProfilesTest extends DataTestBase {

    /** PIN set (DialogHelper), changed (UpdateParentalPasswordFragment), categories locked and unlocked (ParentalCategoryAdapter), per user. */
    @Test
    public void pinAndLockedCategoriesAreKeptPerUser() {
        ParentalControlDb db = new ParentalControlDb(app);
        assertEquals("", db.getPassword(""));
        CategoryModel pin = new CategoryModel();
        pin.setParentId("1234");
        assertTrue(db.saveCategory(pin, true) > 0);
        assertEquals("1234", db.getPassword(""));
        assertEquals(1, db.updatePassword("9876"));
        assertEquals("9876", db.getPassword(""));

        CategoryModel news = category("1", "News");
        news.setCategoryType("live");
        db.saveCategory(news, false);
        assertTrue(db.hasCategory("live", "1", false));
        assertFalse(db.hasCategory("movie", "1", false));
        assertEquals(1, db.queryCategories("live", false).size());

        UserSession.INSTANCE.setUserId("u2");
        assertEquals("", db.getPassword(""));
        assertFalse(db.hasCategory("live", "1", false));
        assertFalse(db.hasCategory(null, null, true));
        UserSession.INSTANCE.setUserId("u1");

        assertEquals(1, db.deleteCategory("1"));
        assertFalse(db.hasCategory("live", "1", false));
    }

    /** Reset drops the PIN and the locks, also after earlier calls closed their handles. */
    @Test
    public void resetTablesEmptiesTheStore() {
        ParentalControlDb db = ParentalControlDb.Companion.getInstance();
        CategoryModel pin = new CategoryModel();
        pin.setParentId("1111");
        db.saveCategory(pin, true);
        assertEquals("1111", db.getPassword(""));
        db.resetTables();
        assertEquals("", db.getPassword(""));
    }

    private static MultiUserDBModel profile(String user, String pass, String server, String display) {
        MultiUserDBModel m = new MultiUserDBModel();
        // the login code's field convention: url = user name, host = password, protocol = server, username = display name
        m.setUrl(user);
        m.setHost(pass);
        m.setProtocol(server);
        m.setUsername(display);
        m.setProfileName("xtream code api");
        return m;
    }

    /** Saved on log-in, listed, edited and deleted as the profile screens do it. */
    @Test
    public void profileIsInsertedFoundListedUpdatedAndDeleted() {
        MultiUserDbHelper db = MultiUserDbHelper.getInstance();
        assertNotNull(db);
        MultiUserDBModel model = profile("demo", "demo123", "http://127.0.0.1:8080/", "Home");
        assertFalse(db.userExists(model));
        db.insertUser(model);
        assertTrue(db.userExists(model));
        String id = db.getUserId(model);
        assertFalse("-1".equals(id));

        ArrayList<MultiUserDBModel> all = db.getAllUsers();
        assertEquals(1, all.size());
        MultiUserDBModel stored = all.get(0);
        assertEquals(id, stored.getPassword());
        assertEquals("demo", stored.getUrl());
        assertEquals("Home", stored.getUsername());

        stored.setUsername("Living room");
        assertEquals(1, db.updateUser(stored));
        assertEquals("Living room", db.getUserById(id).getUsername());

        assertTrue(db.deleteUser(id));
        assertTrue(db.getAllUsers().isEmpty());
        assertFalse(db.deleteUser(id));
    }
}
