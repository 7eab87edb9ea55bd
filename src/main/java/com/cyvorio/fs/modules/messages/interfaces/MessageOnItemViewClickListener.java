package com.cyvorio.fs.modules.messages.interfaces;

/**
 * Declares no methods, so implementing it adds no behaviour.
 */
public interface MessageOnItemViewClickListener {
}
