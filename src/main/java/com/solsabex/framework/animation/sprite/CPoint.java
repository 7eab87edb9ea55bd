/*
 * Declares an empty point type with no fields or methods.
 */
package com.solsabex.framework.animation.sprite;

public class CPoint {
}
