package com.obterex.sdk.core.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as a column. property is added to the column's DDL (e.g. "NOT NULL", "UNIQUE");
 * an id with autoGen is filled in by the database on insert.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();

    String property() default "";

    boolean isId() default false;

    boolean autoGen() default true;
}
