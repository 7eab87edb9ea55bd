/*
 * Declares an empty class in this package with no members yet.
 */
package com.cyvorio.base.coretext;

public class QuestionTextUtils {
}
