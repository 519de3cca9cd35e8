/*
 * Loads a texture atlas of particle images and plays short one-shot animations at given positions.
 * displayParticle builds an Animation from all atlas regions sharing a name and queues a Particle.
 * renderParticles draws the particles still running on each call and discards the finished ones.
 */
package de.ixteza.Poketherus.map.renderer.particle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ParticleRenderer implements Disposable {
    private TextureAtlas particleMap;
    private final List<Particle> currentParticles = new ArrayList<Particle>();
    
    public ParticleRenderer() {
        try {
            this.particleMap = new TextureAtlas("textures/particles.pack");
        } catch (Exception ex) {
            Gdx.app.error("ParticleRenderer", "Can't load particle map", ex);
            // If the pack file fails to load, an empty atlas is used, so every later
            // displayParticle call finds no regions and returns without adding a particle.
            this.particleMap = new TextureAtlas();
        }
    }
    
    public void renderParticles(Batch batch) {
        // Finished particles are collected first and removed after the loop, because removing from
        // currentParticles while iterating over it would throw ConcurrentModificationException.
        List<Particle> particlesToRemove = new ArrayList<Particle>();
        for (Particle particle : this.currentParticles) {
            if (particle.isFinished())
                particlesToRemove.add(particle);
            else
                particle.draw(batch);
        }
        for (Particle particle : particlesToRemove)
            this.currentParticles.remove(particle);
    }
    
    public void displayParticle(float posX, float posY, float durationInSeconds, String name) {
        Array<TextureAtlas.AtlasRegion> particleTextures = this.particleMap.findRegions(name);
        if (particleTextures.size == 0) return;
        // durationInSeconds is the time per frame, not for the whole animation: three regions at
        // 0.1 play for 0.3 s.
        Animation animation = new Animation(durationInSeconds, particleTextures);
        Particle particle = new Particle(animation);
        particle.setPosition(posX, posY);
        this.currentParticles.add(particle);
    }
    
    @Override
    public void dispose() {
        this.currentParticles.clear();
        this.particleMap.dispose();
    }
    
}
