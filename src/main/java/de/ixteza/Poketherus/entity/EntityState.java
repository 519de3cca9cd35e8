/*
 * Movement states, each giving the base frame index of its animations.
 */
package de.ixteza.Poketherus.entity;

public enum EntityState {
	NORMAL,
	SPRINT;
	
	public int getAnimationOrdinal() {
		switch (this) {
			case NORMAL:
				return 0;
			case SPRINT:
				return 3;
		}
		return 0;
	}
}
