package com.cyvorio.base.service.share;

import cn.sharesdk.framework.PlatformActionListener;

/**
 * Hears how a share ended: onComplete, onError (e.g. the platform's app is not installed) or
 * onCancel, as ShareSDK reports it.
 */
public interface ShareListener extends PlatformActionListener {
}
