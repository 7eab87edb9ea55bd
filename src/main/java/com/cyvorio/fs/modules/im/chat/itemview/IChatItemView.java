package com.cyvorio.fs.modules.im.chat.itemview;

import com.cyvorio.im.immessage.IMUIMessage;

/**
 * 对话item的自定义view
 */
public interface IChatItemView<T extends IMUIMessage> {


}
