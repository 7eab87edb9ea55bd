/*
 * A drawing layer that owns a list of particles. Each update first removes dead particles, then
 * advances the rest. draw paints them in list order. Dead particles are released, and while the
 * pool holds fewer than maxPoolSize they are also kept in recycledParticles. update and draw are
 * synchronized on the system, so list changes in update don't interleave with a draw.
 */
package com.solsabex.framework.animation.particle;

import android.graphics.Canvas;

import com.solsabex.framework.animation.CLayer;

import java.util.ArrayList;
import java.util.List;

public class CParticleSystem extends CLayer {
    protected ArrayList<CParticle> particles;
    protected ArrayList<CParticle> recycledParticles;
    private int maxPoolSize;

    @Override
    public synchronized void update(float deltaTime) {
        super.update(deltaTime);
        if (particles == null) {
            return;
        }
        // Removal runs before the updates, so a particle that ends during this update stays listed
        // until the next one; its own draw skips it meanwhile.
        recycleDeadParticles();
        for (int i = 0; i < particles.size(); i++) {
            CParticle particle = particles.get(i);
            if (particle == null) {
                continue;
            }
            particle.update(deltaTime);
        }
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isRenderable()) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        if (particles == null) {
            return;
        }
        for (int i = 0; i < particles.size(); i++) {
            CParticle particle = particles.get(i);
            if (particle == null) {
                continue;
            }
            particle.draw(canvas);
        }
    }

    protected void recycleDeadParticles() {
        if (particles == null) {
            return;
        }
        // Dead particles are collected and removed after the loop, because removing by index
        // inside it would skip the element that shifts into the freed slot.
        List<CParticle> deadParticles = new ArrayList<CParticle>();
        for (int i = 0; i < particles.size(); i++) {
            CParticle particle = particles.get(i);
            if (!particle.isAlive()) {
                if (recycledParticles.size() < maxPoolSize) {
                    recycledParticles.add(particle);
                }
                deadParticles.add(particle);
                particle.release();
            }
        }
        particles.removeAll(deadParticles);
    }
}
