/*
 * Declares an empty utility class with no fields or methods.
 */
package com.solsabex.framework.security;

public class AESUtils {
}
