/*
 * Draws a tileset tile that plays a one-shot animation, then shows its static texture until a
 * delay runs out, then plays the animation again. Frames come from the first row of 16 by 16 pixel
 * cells in the animation image. Timing uses wall-clock nanoseconds measured between calls to
 * getTextureRegion, not the libGDX frame delta.
 */
package de.ixteza.Poketherus.map.renderer;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.TimeUtils;

import de.ixteza.Poketherus.map.MapTileset;
import de.ixteza.Poketherus.map.TileAnimation;

public class AnimatedTilesetTile extends TilesetTile {
    private TextureRegion staticRegion;
    private final TextureRegion[] animationRegions;
    
    private final TileAnimation animation;
    private final Animation playedAnimation;
    private float animationDelay = 0F;
    private float animationStepTime = 0F;
    private long lastTime = TimeUtils.nanoTime();
    
    public AnimatedTilesetTile(MapTileset tileset, Texture staticTexture, TileAnimation animation, short tileId) {
        super(tileset, tileId);
        this.staticRegion = new TextureRegion(staticTexture);
        this.animation = animation;
        // split returns a grid of rows; only row 0 is kept, so any further rows of a taller image
        // add no frames.
        this.animationRegions = new TextureRegion(animation.getAnimationImage()).split(16, 16)[0];
        this.animationDelay = animation.getAnimationDelay();
        this.animationStepTime = 0F;
        this.playedAnimation = new Animation(animation.getAnimationDuration(), this.animationRegions);
        this.playedAnimation.setPlayMode(Animation.PlayMode.NORMAL);
    }
    
    @Override
    public TextureRegion getTextureRegion(int tileX, int tileY) {
        // Every cell of this tile shares the time, so it advances by the time since the last call,
        // not by a frame per cell.
        long now = TimeUtils.nanoTime();
        // Converts nanoseconds to seconds; for example, 16,666,667 ns becomes about 0.0167 s.
        float deltaTime = (now - this.lastTime) / 1000000000F;
        this.lastTime = now;
        // After the animation ends, the delay counts down on each call. When it reaches zero, the
        // step time resets so the next call restarts at frame 0, but this call still returns the
        // static region.
        if (this.playedAnimation.isAnimationFinished(this.animationStepTime)) {
            this.animationDelay -= deltaTime;
            if (this.animationDelay <= 0F) {
                this.animationStepTime = 0F;
                this.animationDelay = this.animation.getAnimationDelay();
            }
            return this.staticRegion;
        } else {
            // The frame is chosen before the time advances, so the first call after a restart
            // always shows frame 0.
            TextureRegion region = this.playedAnimation.getKeyFrame(this.animationStepTime);
            this.animationStepTime += deltaTime;
            return region;
        }
    }
    
}
