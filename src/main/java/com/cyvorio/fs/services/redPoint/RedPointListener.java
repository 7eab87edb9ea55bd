/*
 * Callback through which a changed node is reported by its int id.
 */
package com.cyvorio.fs.services.redPoint;

public interface RedPointListener {

    void onRedPointChanged(int id);
}
