package com.solsabex.framework.app.fragment;

/**
 * How a fragment enters and leaves the screen. An enum, so it can travel as a Serializable extra.
 */
public enum AnimType {
    /**
     * ANIM_NONE: no animation. RIGHT_TO_LEFT, the fragment default, slides in from the right and
     * out to the right.
     */
    ANIM_NONE,
    RIGHT_TO_LEFT
}
