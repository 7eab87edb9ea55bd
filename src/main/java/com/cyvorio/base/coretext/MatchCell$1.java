package com.cyvorio.base.coretext;

import com.solsabex.coretext.event.CYLayoutEventListener;

/**
 * Layout event listener for a match cell.
 */
class MatchCell$1 implements CYLayoutEventListener {
}
