/*
 * Abstract base for chat messages in a multi-type list; it passes null to the IMUIMessage
 * constructor.
 */
package com.cyvorio.fs.modules.im.bean;

import com.cyvorio.fs.widgets.recyclerviewadapter.entity.MultiItemEntity;
import com.cyvorio.im.immessage.IMUIMessage;

public abstract class UIMessage extends IMUIMessage implements MultiItemEntity {
    protected UIMessage() {
        super(null);
    }

}
