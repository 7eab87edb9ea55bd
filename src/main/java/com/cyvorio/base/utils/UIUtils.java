/*
 * Subclasses the framework UIUtils without adding members, so it offers only the inherited
 * behavior.
 */
package com.cyvorio.base.utils;

public class UIUtils extends com.solsabex.framework.utils.UIUtils {


}
