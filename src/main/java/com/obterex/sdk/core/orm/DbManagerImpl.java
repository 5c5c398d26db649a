/*
 * Keeps one open SQLiteDatabase per file name in a static map, and in each instance a cache of
 * TableEntity descriptions keyed by entity class. Each data method first calls getTable, which
 * creates the table the first time a class is seen, then maps fields to columns through
 * ColumnEntity and ColumnConverterFactory. The data methods are synchronized on the instance, so
 * calls on one database run one at a time.
 */
package com.obterex.sdk.core.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milavia.sdk.base.FunSdk;
import com.obterex.sdk.core.orm.converter.ColumnConverterFactory;
import com.obterex.sdk.core.orm.table.ColumnEntity;
import com.obterex.sdk.core.orm.table.TableEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A DbManager over one SQLite database of the app, opened with the app context. Each entity's
 * table is created on its first use. Values reach SQLite as bound parameters.
 */
public final class DbManagerImpl implements DbManager {

    private static final Map<String, DbManagerImpl> INSTANCES = new HashMap<>();

    private final String dbName;
    /**
     * Opened in the constructor, so the database file is created on the first getInstance for that
     * name.
     */
    private final SQLiteDatabase database;
    /**
     * Only touched from synchronized methods, through getTable, so it needs no lock of its own.
     */
    private final Map<Class<?>, TableEntity<?>> tables = new HashMap<>();

    private DbManagerImpl(DaoConfig config) {
        dbName = config.getDbName();
        database = FunSdk.getAppContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    /**
     * One instance a database name, until it is closed.
     */
    public static DbManager getInstance(DaoConfig config) {
        synchronized (INSTANCES) {
            DbManagerImpl dbManager = INSTANCES.get(config.getDbName());
            if (dbManager == null) {
                dbManager = new DbManagerImpl(config);
                INSTANCES.put(config.getDbName(), dbManager);
            }
            return dbManager;
        }
    }

    @Override
    public synchronized <T> List<T> findLast(Class<T> entityType, String orderByColumn, int limit) {
        TableEntity<T> table = getTable(entityType);
        List<T> result = new ArrayList<>();
        // Table and column names are spliced into the SQL as quoted identifiers, and only LIMIT is
        // bound. With orderByColumn "id" and limit 20, this returns the 20 highest ids, highest
        // first.
        try (Cursor cursor = database.rawQuery("SELECT * FROM \"" + table.getName() + "\" ORDER BY \""
                + orderByColumn + "\" DESC LIMIT ?", new String[]{String.valueOf(limit)})) {
            while (cursor.moveToNext()) {
                T entity = table.newEntity();
                for (ColumnEntity column : table.getColumns()) {
                    // A column the entity declares but the table lacks gives index -1 and is
                    // skipped, so that field keeps its default.
                    int index = cursor.getColumnIndex(column.getName());
                    if (index >= 0) {
                        column.setValueFromCursor(entity, cursor, index);
                    }
                }
                result.add(entity);
            }
        }
        return result;
    }

    @Override
    public synchronized void saveOrUpdate(Object entity) {
        TableEntity<?> table = getTable(entity.getClass());
        ColumnEntity id = table.getId();
        // A table without an id column never inserts; its rows always go through replace.
        boolean insert = id != null && id.isAutoIdUnset(entity);
        ContentValues values = new ContentValues();
        for (ColumnEntity column : table.getColumns()) {
            // On insert the id column is left out so SQLite assigns it; on replace it is included,
            // so the row with that id is overwritten.
            if (!(insert && column == id)) {
                ColumnConverterFactory.put(values, column.getName(), column.getFieldValue(entity));
            }
        }
        if (insert) {
            // insertOrThrow returns the new rowid, which is written back into the entity's id
            // field.
            id.setAutoIdValue(entity, database.insertOrThrow(table.getName(), null, values));
        } else {
            database.replaceOrThrow(table.getName(), null, values);
        }
    }

    @Override
    public synchronized void delete(Object entity) {
        TableEntity<?> table = getTable(entity.getClass());
        ColumnEntity id = table.getId();
        if (id == null) {
            throw new IllegalArgumentException(table.getName() + " has no id column");
        }
        // The id is bound as its String form; id 42 becomes the argument "42".
        database.delete(table.getName(), "\"" + id.getName() + "\" = ?",
                new String[]{String.valueOf(id.getFieldValue(entity))});
    }

    @Override
    public void close() {
        // The instance leaves the map before the database closes, so the next getInstance for this
        // name opens a new instance.
        synchronized (INSTANCES) {
            INSTANCES.remove(dbName);
        }
        // Taking the instance lock waits for any running query or write to finish before closing.
        synchronized (this) {
            database.close();
        }
    }

    @SuppressWarnings("unchecked")
    private <T> TableEntity<T> getTable(Class<T> entityType) {
        // The unchecked cast holds because each entry is put under the class it was built from.
        TableEntity<T> table = (TableEntity<T>) tables.get(entityType);
        if (table == null) {
            table = new TableEntity<>(entityType);
            database.execSQL(table.getCreateTableSql());
            tables.put(entityType, table);
        }
        return table;
    }
}
