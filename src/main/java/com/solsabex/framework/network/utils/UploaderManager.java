/*
 * Holds a static instance field and a private constructor, so no outside code can create an
 * instance.
 */
package com.solsabex.framework.network.utils;

public class UploaderManager {

    private static UploaderManager instance = null;

    private UploaderManager() {
    }

}
