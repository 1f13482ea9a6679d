/*
 * Gives class-level find, insert, update, delete, count and trimming calls over the SDK tables.
 * Every call except insert makes a blank instance of the record class by reflection and has it run
 * the work on the one DbOperator the singleton owns. getInstance must run first, and it keeps the
 * application context, so the singleton holds no Activity. Results come back through the
 * DbCallback, and the sync flag of the find calls goes to the item unchanged.
 */
package com.dorrarex.SDK;

import android.content.Context;

import com.dorrarex.SDK.orm.DbOperator;
import com.dorrarex.SDK.orm.IDataItem;

import java.util.Map;

/**
 * Class-level access to the record tables: each call makes a blank item of the class, which knows
 * its table, and lets it run the operation on the shared DbOperator.
 */
public class DBHelper {
    /**
     * Created lazily under the class lock and then kept for the life of the process.
     */
    private static DBHelper instance;
    private final DbOperator operator;

    private DBHelper(Context context) {
        operator = new DbOperator(context);
    }

    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Fields {"score","createTime"} with {"desc","desc"} give "score desc,createTime desc".
     */
    public static String buildOrderBy(String[] fields, String[] orders) {
        // orders must have at least as many entries as fields; empty arrays give an empty string.
        StringBuilder orderBy = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            orderBy.append(i > 0 ? "," : "").append(fields[i]).append(' ').append(orders[i]);
        }
        return orderBy.toString();
    }

    private static IDataItem item(Class type) {
        try {
            // The class needs a public no-argument constructor and must implement IDataItem; any
            // failure, including the cast, becomes an IllegalArgumentException.
            return (IDataItem) type.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(type + " is not a record class", e);
        }
    }

    public void findBy(Class type, String column, String value, DbCallback callback, boolean sync) {
        // The value is bound as an argument and is not pasted into the SQL: findBy(T, "token",
        // "abc") queries with "token=?" and {"abc"}.
        query(type, null, column + "=?", new String[]{value}, null, callback, sync);
    }

    public void findAll(Class type, DbCallback callback, boolean sync) {
        query(type, null, null, null, null, callback, sync);
    }

    public void query(Class type, String[] columns, String selection, String[] args, String orderBy, DbCallback callback, boolean sync) {
        item(type).find(operator, columns, selection, args, orderBy, callback, sync);
    }

    public void insert(IDataItem item, DbCallback callback) {
        item.insert(operator, callback);
    }

    public void update(Class type, Map values, String column, String[] args, DbCallback callback) {
        item(type).update(operator, values, column, args, callback);
    }

    public void delete(Class type, DbCallback callback) {
        // Passes no selection and no arguments, so the item gets no row filter.
        delete(type, null, null, callback);
    }

    public void delete(Class type, String column, String[] args, DbCallback callback) {
        item(type).delete(operator, column, args, callback);
    }

    public void count(Class type, DbCallback callback) {
        item(type).getCount(operator, callback);
    }

    public void deleteOrdered(Class type, String key, String[] fields, String[] orders, String limit, String offset, DbCallback callback) {
        item(type).deleteBeyondMaxCount(operator, key, fields, orders, limit, offset, callback);
    }
}
