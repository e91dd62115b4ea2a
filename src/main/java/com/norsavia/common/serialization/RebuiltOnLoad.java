package com.norsavia.common.serialization;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as a derived runtime object that is not persisted in JSON but rebuilt
 * after a stored configuration is loaded.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD })
public @interface RebuiltOnLoad {

}
