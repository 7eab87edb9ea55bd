/*
 * Declares an empty listener interface with no methods to implement.
 */
package com.cyvorio.fs.modules.messages.interfaces;

public interface AdapterDataListener {


}
