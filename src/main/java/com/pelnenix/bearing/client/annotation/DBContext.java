package com.pelnenix.bearing.client.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names the database a model or a caller works on: the app database or the selected event's one.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DBContext {

    DBContextType value();

    enum DBContextType {
        APP,
        EVENT
    }
}
