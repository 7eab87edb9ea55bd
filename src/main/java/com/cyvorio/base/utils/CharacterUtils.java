/*
 * Declares an empty class with no fields or methods.
 */
package com.cyvorio.base.utils;

public class CharacterUtils {

}
