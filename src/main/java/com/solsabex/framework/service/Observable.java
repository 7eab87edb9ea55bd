/*
 * Declares a generic class with an empty nested Observer interface.
 */
package com.solsabex.framework.service;

public class Observable<T> {
    public interface Observer<T> {

    }
}
