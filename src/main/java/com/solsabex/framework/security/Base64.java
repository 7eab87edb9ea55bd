/*
 * Holds the standard Base64 alphabet as a single-element string array.
 */
package com.solsabex.framework.security;

public class Base64 {
    /**
     * Base64 alphabet
     */
    static String[] alphabet = new String[]{"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"};
}
