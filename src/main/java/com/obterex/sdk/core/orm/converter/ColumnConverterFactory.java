package com.obterex.sdk.core.orm.converter;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/**
 * The field types a column may have (int, long, boolean, String and their boxed forms), their
 * SQLite types, and their conversion to and from the database. A boolean is stored as 1 or 0.
 */
public final class ColumnConverterFactory {

    private static final Map<Class<?>, String> DB_TYPES = new HashMap<>();

    static {
        DB_TYPES.put(int.class, "INTEGER");
        DB_TYPES.put(Integer.class, "INTEGER");
        DB_TYPES.put(long.class, "INTEGER");
        DB_TYPES.put(Long.class, "INTEGER");
        DB_TYPES.put(boolean.class, "INTEGER");
        DB_TYPES.put(Boolean.class, "INTEGER");
        DB_TYPES.put(String.class, "TEXT");
    }

    private ColumnConverterFactory() {
    }

    public static boolean isSupportColumnConverter(Class<?> fieldType) {
        return DB_TYPES.containsKey(fieldType);
    }

    public static String getDbType(Class<?> fieldType) {
        return DB_TYPES.get(fieldType);
    }

    public static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else {
            values.put(column, value.toString());
        }
    }

    /**
     * The cursor's value in the field's type; null for SQL NULL.
     */
    public static Object read(Class<?> fieldType, Cursor cursor, int index) {
        if (cursor.isNull(index)) {
            return null;
        }
        if (fieldType == int.class || fieldType == Integer.class) {
            return cursor.getInt(index);
        }
        if (fieldType == long.class || fieldType == Long.class) {
            return cursor.getLong(index);
        }
        if (fieldType == boolean.class || fieldType == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        return cursor.getString(index);
    }
}
