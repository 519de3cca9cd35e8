/*
 * Lets the Tween Engine fade a SpriteBatch between black and full colour through one grey value.
 */
package de.ixteza.Poketherus.tween;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Tween type 0 is the batch colour's brightness: 1 draws as it is, 0 draws black.
 */
public class SpriteBatchAccessor implements TweenAccessor<SpriteBatch> {
	public static final int COLOR = 0;
	
	@Override
	public int getValues(SpriteBatch target, int tweenType, float[] returnValues) {
		switch (tweenType) {
			case COLOR:
				// Reading red alone is enough because setValues writes the same value to red,
				// green and blue.
				returnValues[0] = target.getColor().r;
				return 1;
		}
		return 0;
	}
	
	@Override
	public void setValues(SpriteBatch target, int tweenType, float[] newValues) {
		switch (tweenType) {
			case COLOR:
				// A value of 0.5 tints everything mid grey. Alpha stays 1, so drawn pixels keep
				// their opacity.
				target.setColor(newValues[0], newValues[0], newValues[0], 1f);
				break;
		}
	}
}
