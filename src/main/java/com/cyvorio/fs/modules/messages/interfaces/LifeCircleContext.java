/*
 * Supplies the Android Context of the host that an adapter works in.
 */
package com.cyvorio.fs.modules.messages.interfaces;

import android.content.Context;

/**
 * 标识一个上下文环境。
 */
public interface LifeCircleContext {
    Context getContext();
}
