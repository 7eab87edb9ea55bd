/*
 * Empty interface that declares no methods.
 */
package com.cyvorio.fs.modules.im.video;

public interface IStatusChangeListener {
}
