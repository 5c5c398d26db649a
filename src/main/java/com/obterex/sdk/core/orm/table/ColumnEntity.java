/*
 * Wraps one reflected entity field and its @Column settings so the table code can read and write
 * that field on an entity, fill it from a Cursor through ColumnConverterFactory, and write the
 * column's SQL definition. The constructor fixes all settings once, and every other method reads
 * that immutable state. The auto id flag is set only for id fields of an int or long type, boxed
 * or primitive.
 */
package com.obterex.sdk.core.orm.table;

import android.database.Cursor;

import com.obterex.sdk.core.orm.annotation.Column;
import com.obterex.sdk.core.orm.converter.ColumnConverterFactory;

import java.lang.reflect.Field;

/**
 * One column of an entity: its @Column settings and access to the field behind it.
 */
public final class ColumnEntity {

    private final Field field;
    private final String name;
    private final String property;
    private final boolean isId;
    private final boolean isAutoId;

    public ColumnEntity(Class<?> entityType, Field field, Column column) {
        // The field is made accessible once here so the later get and set calls can reach private
        // fields. Without this they throw IllegalAccessException, which is wrapped as
        // IllegalStateException.
        field.setAccessible(true);
        this.field = field;
        this.name = column.name();
        this.property = column.property();
        this.isId = column.isId();
        Class<?> type = field.getType();
        // An auto id needs isId, autoGen and an int, Integer, long or Long field. A String id
        // marked autoGen stays a plain primary key.
        this.isAutoId = isId && column.autoGen() && (type == int.class || type == Integer.class
                || type == long.class || type == Long.class);
    }

    public String getName() {
        return name;
    }

    public boolean isId() {
        return isId;
    }

    public boolean isAutoId() {
        return isAutoId;
    }

    public Object getFieldValue(Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets the field; a null value leaves a primitive field as it is.
     */
    public void setFieldValue(Object entity, Object value) {
        if (value == null && field.getType().isPrimitive()) {
            return;
        }
        try {
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setValueFromCursor(Object entity, Cursor cursor, int index) {
        setFieldValue(entity, ColumnConverterFactory.read(field.getType(), cursor, index));
    }

    /**
     * An auto id that the database has not given yet (null or 0).
     */
    public boolean isAutoIdUnset(Object entity) {
        Object value = getFieldValue(entity);
        // The && stops the evaluation before the Number cast unless isAutoId is true, and isAutoId
        // is only true for int or long fields, so the cast always fits.
        return isAutoId && (value == null || ((Number) value).longValue() == 0);
    }

    public void setAutoIdValue(Object entity, long id) {
        Class<?> type = field.getType();
        // The database gives a long. An int field gets it narrowed, so 5L becomes 5, because
        // Field.set does not unbox a Long into an int field.
        setFieldValue(entity, (type == int.class || type == Integer.class) ? (Object) (int) id : (Object) id);
    }

    String getDefinition() {
        String definition = "\"" + name + "\" " + ColumnConverterFactory.getDbType(field.getType());
        if (isId) {
            definition += isAutoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY";
        }
        // The property text is appended as it is written: an auto id named id with property NOT
        // NULL gives "id" <db type> PRIMARY KEY AUTOINCREMENT NOT NULL.
        return property.isEmpty() ? definition : definition + " " + property;
    }
}
