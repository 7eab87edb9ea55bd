/*
 * Nests LayoutListener, a static CYLayoutEventListener implementation with no members of its own.
 */
package com.cyvorio.base.coretext;

import com.solsabex.coretext.event.CYLayoutEventListener;

/**
 * Desc: 匹配类型cell管理
 */
public class MatchCell {

    static class LayoutListener implements CYLayoutEventListener {
    }
}
