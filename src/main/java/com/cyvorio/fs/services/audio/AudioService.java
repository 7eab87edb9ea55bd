/*
 * Service type for audio playback that adds nothing to BaseService; AudioServiceImpl implements
 * it.
 */
package com.cyvorio.fs.services.audio;

import com.solsabex.framework.service.BaseService;

public interface AudioService extends BaseService {
}
