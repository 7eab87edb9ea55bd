/*
 * Declares an empty utility class with no fields or methods.
 */
package com.cyvorio.fs.xutils;

public class VideoUtils {
}
