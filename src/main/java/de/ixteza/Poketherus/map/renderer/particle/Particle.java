/*
 * Wraps an Animation in a Sprite whose own time advances by the frame delta each time it is drawn.
 */
package de.ixteza.Poketherus.map.renderer.particle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;

/**
 * A sprite that plays its animation once, counted from its own start.
 */
public class Particle extends Sprite {
	private final Animation animation;
	private float stateTime = 0F;
	
	public Particle(Animation animation) {
		super(animation.getKeyFrame(0));
		this.animation = animation;
	}
	
	@Override
	public void draw(Batch batch) {
		this.setRegion(this.animation.getKeyFrame(this.stateTime));
		super.draw(batch);
		// Time advances after drawing, so the first draw shows frame 0, and a particle that is not
		// drawn does not age.
		this.stateTime += Gdx.graphics.getDeltaTime();
	}
	
	public boolean isFinished() {
		return this.animation.isAnimationFinished(this.stateTime);
	}
}
