/*
 * Particle layer whose update only defers to the base particle system.
 */
package com.solsabex.framework.animation.particle;

public class CMelodyStyle extends CParticleSystem {

    @Override
    public synchronized void update(float deltaTime) {
        super.update(deltaTime);
    }

}
