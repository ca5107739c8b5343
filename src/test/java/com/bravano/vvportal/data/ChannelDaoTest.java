/*
 * Stores a guest and then a logged-in member through the member DAO and reads them back.
 * getChannelInfos is expected to give the logged-in member in slot 0 and the guest in slot 1.
 * Saving the same member again with a new nickname updates its row, and deleting it empties slot
 * 0.
 */
package com.bravano.vvportal.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bravano.vvportal.data.dao.ChannelDao;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.entity.ChannelInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The guest member and the user who logged in are kept in the member table and read back. */
@RunWith(RobolectricTestRunner.class)
public class ChannelDaoTest {

    @Test
    public void keepsTheGuestAndTheLoggedInMember() {
        DbConnection db = DbConnectionManager.getInstance().openDatabase();
        try {
            ChannelDao dao = ChannelDao.getInstance();
            ChannelInfo guest = new ChannelInfo(3, 2, 0, 0L, 0.0, "g3", "guest-token", "", "", "", "", "", 0, 1, 1000L, 0);
            dao.saveUser(db, guest);
            ChannelInfo[] members = dao.getChannelInfos(db);
            // Only a guest is stored so far, so the logged-in slot is null.
            assertNull(members[0]);
            assertEquals(3, members[1].id);

            ChannelInfo user = new ChannelInfo(9, 1, 1, 86400000L, 12.5, "u9", "token", "Ann", "ann", "138", "a@b.c",
                    "http://logo", 11, 1, 2000L, 1);
            user.savedAccount = "ann";
            // The member is saved twice, yet getChannels later counts 2 rows, so the second save
            // of the same id replaces the first instead of adding a row.
            dao.saveUser(db, user);
            user.nickname = "Annie";
            dao.saveUser(db, user);

            members = dao.getChannelInfos(db);
            ChannelInfo read = members[0];
            assertEquals(9, read.id);
            assertEquals(1, read.type);
            assertEquals("Annie", read.nickname);
            assertEquals(12.5, read.balance, 0.0);
            assertEquals("token", read.token);
            assertEquals("ann", read.savedAccount);
            assertEquals(3, members[1].id);
            assertEquals(2, dao.getChannels(db).size());

            dao.deleteChannel(db, user);
            assertNull(dao.getChannelInfos(db)[0]);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }
}
