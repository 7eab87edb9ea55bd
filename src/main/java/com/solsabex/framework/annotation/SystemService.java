package com.solsabex.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Fills a field with the service registered under this name, before onCreateImpl.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SystemService {
    /**
     * Looked up in the app context first, then in the host activity. The field is set to null when
     * neither has it.
     */
    String value();
}
