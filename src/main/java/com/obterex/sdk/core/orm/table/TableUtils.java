/*
 * Collects the persistable columns of an entity class by reflection, starting at the class and
 * walking up through its superclasses. A field counts when it is not static or transient, carries
 * Column, and has a type ColumnConverterFactory supports. The map keeps discovery order and is
 * keyed by column name. A name already present is not overwritten, so a subclass column hides a
 * parent column with the same name.
 */
package com.obterex.sdk.core.orm.table;

import android.util.Log;

import com.obterex.sdk.core.orm.annotation.Column;
import com.obterex.sdk.core.orm.converter.ColumnConverterFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;

final class TableUtils {

    private TableUtils() {
    }

    /**
     * 查找对象中的所有属性成员变量.
     */
    static LinkedHashMap<String, ColumnEntity> findColumnMap(Class<?> entityType) {
        LinkedHashMap<String, ColumnEntity> columnMap = new LinkedHashMap<>();
        addColumns2Map(entityType, columnMap);
        return columnMap;
    }

    /**
     * 查找对象中属性成员变量注解的字段，包括父类的属性
     */
    private static void addColumns2Map(Class<?> entityType, HashMap<String, ColumnEntity> columnMap) {
        //根类直接返回
        if (Object.class.equals(entityType)) {
            // Stops the recursion at the root of the hierarchy.
            return;
        }
        try {
            Field[] fields = entityType.getDeclaredFields();
            for (Field field : fields) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) {
                    continue;
                }
                Column column = field.getAnnotation(Column.class);

                if (column != null && ColumnConverterFactory.isSupportColumnConverter(field.getType())) {
                    ColumnEntity temp = new ColumnEntity(entityType, field, column);
                    if (!columnMap.containsKey(temp.getName())) {
                        columnMap.put(temp.getName(), temp);
                    }
                }
            }
            // Recurses into the parent so inherited columns follow the subclass's own columns in
            // the map.
            addColumns2Map(entityType.getSuperclass(), columnMap);
        } catch (Throwable e) {
            // A failure at one level stops the walk upward. Columns found so far stay in the map,
            // and only the message is logged.
            Log.e("FP-DB", e.getMessage());
        }
    }


}
