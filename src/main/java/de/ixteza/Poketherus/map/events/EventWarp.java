/*
 * Holds the target tile of a warp and stores it in a compound next to the event's own position.
 */
package de.ixteza.Poketherus.map.events;

import de.ixteza.Poketherus.map.MapTerrain;
import de.ixteza.Poketherus.saveformat.TagCompound;

/**
 * Stepping onto this tile takes the walker to the target tile.
 */
public class EventWarp extends Event {
	/**
	 * Only x and y are kept; no map name is stored for the target.
	 */
	private int targetX, targetY;
	
	public EventWarp(MapTerrain map, int x, int y) {
		super(map, x, y);
	}
	
	@Override
	public EventType getType() {
		return EventType.WARP;
	}
	
	@Override
	public void loadFromCompound(TagCompound compound) {
		// The compound's X and Y override the constructor's position.
		this.position.set(compound.getInt("X"), compound.getInt("Y"));
		this.targetX = compound.getInt("TargetX");
		this.targetY = compound.getInt("TargetY");
	}
	
	@Override
	public void saveToCompound(TagCompound compound) {
		// Writes four ints, X, Y, TargetX and TargetY, the same keys loadFromCompound reads.
		compound.setInt("X", this.position.getPosX());
		compound.setInt("Y", this.position.getPosY());
		compound.setInt("TargetX", this.targetX);
		compound.setInt("TargetY", this.targetY);
	}
}
