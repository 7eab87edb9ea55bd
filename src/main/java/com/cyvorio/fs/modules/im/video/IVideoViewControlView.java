/*
 * Contains one nested action interface whose only content is an enum with two values, IN and OUT.
 */
package com.cyvorio.fs.modules.im.video;

public interface IVideoViewControlView {
    public static interface IVideoViewControlAction {
        enum Status {
            IN, OUT
        }
    }
}
