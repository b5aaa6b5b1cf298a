/*
 * Stores and reads impression records of ad placements in the SQLite table "table_frequency",
 * which FrequencySqlHelper opens. getInstance keeps one DAO for the Context that ClientMetadata
 * currently holds. insert writes one row. The three public queries each build a where clause and
 * pass it to the private query, which maps rows back into FreEntity objects, newest tameStamp
 * first. Day and hour matching uses the month, day and hour fields of a FreEntity built at the
 * moment of the query.
 */
package com.renberix.sdk.bidding;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.egrows.sdk.sdk.common.ClientMetadata;
import com.renberix.sdk.models.FreEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Impression records per placement (table_frequency) for the frequency caps.
 */
public class FrequencyDao {
    /**
     * Shared instance, replaced whenever ClientMetadata hands out a different Context object.
     */
    private static FrequencyDao sInstance;
    private final Context context;
    private final FrequencySqlHelper helper;

    private FrequencyDao(Context context) {
        this.context = context;
        helper = new FrequencySqlHelper(context);
    }

    public static synchronized FrequencyDao getInstance() {
        Context context = ClientMetadata.getInstance().getContext();
        // Compares by identity, so a new Context object means a new DAO and a new
        // FrequencySqlHelper; the old pair is dropped.
        if (sInstance == null || sInstance.context != context) {
            sInstance = new FrequencyDao(context);
        }
        return sInstance;
    }

    public synchronized void insert(FreEntity e) {
        ContentValues v = new ContentValues();
        v.put("channelId", e.channelId);
        v.put("placementId", e.placementId);
        v.put("month", e.month);
        v.put("day", e.day);
        v.put("hour", e.hour);
        // The column name "tameStamp" is also read and sorted on in query, so any rename must
        // change both places.
        v.put("tameStamp", e.timeStamp);
        helper.getWritableDatabase().insert("table_frequency", null, v);
    }

    /** Records of this placement made today (same month and day). */
    public List<FreEntity> queryByDay(String placementId) {
        // Only the month, day and hour fields of this entity are used, as the values to match
        // against.
        FreEntity now = new FreEntity(0, placementId);
        return query("placementId=? AND month=? AND day=?", null, placementId, now.month, now.day);
    }

    /** Records of this placement made this hour. */
    public List<FreEntity> queryByHour(String placementId) {
        FreEntity now = new FreEntity(0, placementId);
        return query("placementId=? AND month=? AND day=? AND hour=?", null, placementId, now.month, now.day, now.hour);
    }

    /** The latest record of this placement, or null. */
    public FreEntity queryLatest(String placementId) {
        // With the "tameStamp DESC" order and a limit of "1", the cursor holds at most the single
        // row with the largest timestamp.
        List<FreEntity> list = query("placementId=?", "1", placementId);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Shares the instance lock with insert, so a read never overlaps a write through this DAO; a
     * null limit means no row limit.
     */
    private synchronized List<FreEntity> query(String where, String limit, Object... args) {
        String[] a = new String[args.length];
        // selectionArgs must be strings, so an int such as day 7 is passed as "7".
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        List<FreEntity> list = new ArrayList<>();
        // try-with-resources closes the cursor even if getColumnIndexOrThrow throws for a missing
        // column.
        try (Cursor c = helper.getReadableDatabase().query("table_frequency", null, where, a, null, null, "tameStamp DESC", limit)) {
            while (c.moveToNext()) {
                FreEntity e = new FreEntity();
                e._id = c.getLong(c.getColumnIndexOrThrow("_id"));
                e.channelId = c.getInt(c.getColumnIndexOrThrow("channelId"));
                e.placementId = c.getString(c.getColumnIndexOrThrow("placementId"));
                e.month = c.getInt(c.getColumnIndexOrThrow("month"));
                e.day = c.getInt(c.getColumnIndexOrThrow("day"));
                e.hour = c.getInt(c.getColumnIndexOrThrow("hour"));
                e.timeStamp = c.getLong(c.getColumnIndexOrThrow("tameStamp"));
                list.add(e);
            }
        }
        return list;
    }
}
