/*
 * Allocates an array of 1024 particle slots on construction; nothing more.
 */
package com.solsabex.framework.animation.particle;

public class CParticleArrayList {
    private CParticle[] particles;
    private int capacity = 1024;

    public CParticleArrayList() {
        particles = new CParticle[capacity];
    }

}
