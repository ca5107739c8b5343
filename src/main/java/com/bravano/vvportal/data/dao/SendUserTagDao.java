/*
 * Stores tags made of a user id, a service id and a service type in send_user_tag. Tags are
 * inserted one at a time, read back all together and cleared as a whole. No user filter applies.
 */
package com.bravano.vvportal.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.tag.SendUserTag;
import com.bravano.vvportal.data.db.pool.DbConnection;

import java.util.ArrayList;
import java.util.List;

public class SendUserTagDao {

    private static volatile SendUserTagDao instance;

    private SendUserTagDao() {
    }

    public static SendUserTagDao getInstance() {
        if (instance == null) {
            synchronized (SendUserTagDao.class) {
                if (instance == null) {
                    instance = new SendUserTagDao();
                }
            }
        }

        return instance;
    }

    public List<SendUserTag> getSendUserTags(DbConnection dc) {
        List<SendUserTag> list = new ArrayList<>();
        // Every row, with no filter or ordering.
        Cursor c = dc.query("send_user_tag", null, null, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                // Argument order (user, service id, service type) must match SendUserTag's
                // constructor.
                SendUserTag sut = new SendUserTag(
                        c.getInt(c.getColumnIndex("sut_user_id")),
                        c.getInt(c.getColumnIndex("sut_service_id")),
                        c.getInt(c.getColumnIndex("sut_service_type"))
                );
                list.add(sut);
            }
        }
        dc.closeCursor(c);
        return list;
    }

    /**
     * No duplicate check here: inserting the same tag twice gives two rows unless the table itself
     * rejects it.
     */
    public void insertSendUserTag(DbConnection dc, SendUserTag sut) {
        ContentValues values = new ContentValues();
        values.put("sut_user_id", sut.userId);
        values.put("sut_service_id", sut.serviceId);
        values.put("sut_service_type", sut.serviceType);
        dc.insert("send_user_tag", null, values);
    }

    public void clearSendUserTags(DbConnection dc) {
        // The "1=1" clause deletes every tag.
        dc.delete("send_user_tag", "1=1", null);
    }
}
