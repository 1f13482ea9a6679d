/*
 * Maps each data-item operation onto a DbOperator call for the table the subclass names. Insert
 * writes the row map as the column values; update, delete, find, count and the trim beyond a
 * maximum count pass their arguments through unchanged with table() added in front.
 */
package com.dorrarex.SDK.orm;

import com.dorrarex.SDK.DbCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * A plain event record: a row of one table, written and queried whole.
 */
public abstract class RecordItem implements IDataItem {
    /** The row's columns, filled by the subclass's constructor. */
    protected final HashMap<String, Object> row = new HashMap<>();

    /**
     * Should return the same name on every call, since each operation asks for the table afresh.
     */
    protected abstract String table();

    @Override
    public void insert(DbOperator db, DbCallback callback) {
        // Inserts whatever the row map holds at the moment of the call.
        db.insert(table(), row, callback);
    }

    @Override
    public void multiInsert(DbOperator db, IDataItem[] array, DbCallback callback) {
    }

    @Override
    public void update(DbOperator db, Map params, String key, String[] values, DbCallback callback) {
        db.update(table(), params, key, values, callback);
    }

    @Override
    public void delete(DbOperator db, String key, String[] values, DbCallback callback) {
        db.delete(table(), key, values, callback);
    }

    @Override
    public void deleteBeyondMaxCount(DbOperator db, String key, String[] fields, String[] orders, String limit, String offset, DbCallback callback) {
        db.deleteBeyondMaxCount(table(), key, fields, orders, limit, offset, callback);
    }

    @Override
    public void find(DbOperator db, String[] columns, String selection, String[] args, String orderBy, DbCallback callback, boolean sync) {
        db.find(table(), columns, selection, args, orderBy, callback, sync);
    }

    @Override
    public void getCount(DbOperator db, DbCallback callback) {
        db.getCount(table(), callback);
    }
}
