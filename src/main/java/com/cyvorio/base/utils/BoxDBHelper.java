package com.cyvorio.base.utils;

import com.solsabex.framework.database.BaseDataBaseHelper;

/**
 * Subclasses get a base helper on an in-memory database (no name) at version 1.
 */
public abstract class BoxDBHelper extends BaseDataBaseHelper {

    protected BoxDBHelper() {
        super(null, null, 1, 0);
    }


}
