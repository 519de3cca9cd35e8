/*
 * Lets the Tween Engine animate a Sprite's alpha. getValues reports one value and setValues
 * applies it.
 */
package de.ixteza.Poketherus.tween;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.g2d.Sprite;

/**
 * Tween type 0 is the sprite's alpha.
 */
public class SpriteAccessor implements TweenAccessor<Sprite> {
	public static final int ALPHA = 0;
	
	@Override
	public int getValues(Sprite target, int tweenType, float[] returnValues) {
		switch (tweenType) {
			case ALPHA:
				returnValues[0] = target.getColor().a;
				return 1;
		}
		// An unknown type reports zero values, and setValues ignores it.
		return 0;
	}
	
	@Override
	public void setValues(Sprite target, int tweenType, float[] newValues) {
		switch (tweenType) {
			case ALPHA:
				// setAlpha changes only alpha and keeps the sprite's RGB tint.
				target.setAlpha(newValues[0]);
				break;
		}
	}
}
