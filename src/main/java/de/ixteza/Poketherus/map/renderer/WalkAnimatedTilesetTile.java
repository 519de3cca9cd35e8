/*
 * Draws a tileset tile whose animation plays on demand for each map cell, keyed by the cell's
 * coordinates, while cells without a running animation show the static texture. play starts or
 * restarts the animation for one cell, and getTextureRegion advances it by the libGDX frame delta.
 * For every animation type except STAND, the entry is dropped once the animation has finished,
 * which returns the cell to the static texture. A STAND entry stays on its last frame until
 * stopAnimation is called.
 */
package de.ixteza.Poketherus.map.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import de.ixteza.Poketherus.map.MapTileset;
import de.ixteza.Poketherus.map.TileAnimation;

import java.util.HashMap;
import java.util.Map;

public class WalkAnimatedTilesetTile extends TilesetTile {
    private final TextureRegion staticRegion;
    private final TextureRegion[] animationRegions;
    private final TileAnimation animation;
    /**
     * Keys are "x:y" strings built by toString, for example "4:7"; there is one entry per
     * animating cell.
     */
    private final Map<String, AnimatedCoord> playedAnimations = new HashMap<String, AnimatedCoord>();
    
    public WalkAnimatedTilesetTile(MapTileset tileset, Texture staticTexture, TileAnimation animation, short tileId) {
        super(tileset, tileId);
        this.staticRegion = new TextureRegion(staticTexture);
        this.animation = animation;
        this.animationRegions = new TextureRegion(this.animation.getAnimationImage()).split(16, 16)[0];
    }
    
    public void play(int tileX, int tileY) {
        AnimatedCoord coord = new AnimatedCoord();
        coord.playedAnimation = new Animation(this.animation.getAnimationDuration(), this.animationRegions);
        coord.playedAnimation.setPlayMode(Animation.PlayMode.NORMAL);
        coord.playedAnimationStepTime = 0F;
        // Calling play on a cell that is already animating replaces its entry, so the animation
        // restarts from frame 0.
        this.playedAnimations.put(this.toString(tileX, tileY), coord);
    }
    
    public void stopAnimation(int tileX, int tileY) {
        this.playedAnimations.remove(this.toString(tileX, tileY));
    }
    
    @Override
    public TextureRegion getTextureRegion(int tileX, int tileY) {
        AnimatedCoord animation = this.playedAnimations.get(this.toString(tileX, tileY));
        if (animation != null) {
            TextureRegion region = animation.playedAnimation.getKeyFrame(animation.playedAnimationStepTime);
            // The returned frame is the one from before this advance, while the finished check
            // uses the advanced time, so the last frame is still shown on the call that ends the
            // animation.
            animation.playedAnimationStepTime += Gdx.graphics.getDeltaTime();
            if (this.animation.getAnimationType() != TileAnimation.TileAnimationType.STAND && animation.playedAnimation.isAnimationFinished(animation.playedAnimationStepTime))
                this.stopAnimation(tileX, tileY);
            return region;
        } return this.staticRegion;
    }
    
    public TileAnimation getAnimation() {
        return this.animation;
    }
    
    public boolean isPlaying(int tileX, int tileY) {
        AnimatedCoord animation = this.playedAnimations.get(this.toString(tileX, tileY));
        if (animation != null)
            return !animation.playedAnimation.isAnimationFinished(animation.playedAnimationStepTime);
        return false;
    }
    
    private String toString(int tileX, int tileY) {
        return String.format("%d:%d", tileX, tileY);
    }
    
    private class AnimatedCoord {
        public Animation playedAnimation = null;
        public float playedAnimationStepTime = 0F;
    }
    
}
