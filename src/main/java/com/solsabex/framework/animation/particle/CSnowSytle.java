package com.solsabex.framework.animation.particle;

/**
 * Snow particle system; flakeCount is set to 58 but is not read in this class.
 */
public class CSnowSytle extends CParticleSystem {
    private static int flakeCount = 58;
}
