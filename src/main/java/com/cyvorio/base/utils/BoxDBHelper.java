package com.cyvorio.base.utils;

import com.solsabex.framework.database.BaseDataBaseHelper;

/**
 * Subclasses get a base helper built from null and zero arguments.
 */
public abstract class BoxDBHelper extends BaseDataBaseHelper {

    protected BoxDBHelper() {
        super(null, null, 0, 0);
    }


}
