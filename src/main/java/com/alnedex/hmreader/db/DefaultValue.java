/*
 * Marks an entity field with the column default that DbOpenHelper reads by reflection when it adds
 * the column; runtime retention makes that read possible.
 */
package com.alnedex.hmreader.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 默认值注解，在Entity类中用到
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface DefaultValue {
    String value();
}
