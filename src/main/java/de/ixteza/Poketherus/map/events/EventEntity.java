/*
 * Stores an entity name for one tile, and reads and writes it together with the tile position in a
 * compound.
 */
package de.ixteza.Poketherus.map.events;

import de.ixteza.Poketherus.map.MapTerrain;
import de.ixteza.Poketherus.saveformat.TagCompound;
import de.ixteza.Poketherus.saveformat.TagString;

/**
 * An entity, e.g. an NPC, standing on this tile, given by its name.
 */
public class EventEntity extends Event {
	private String entityName;
	
	public EventEntity(MapTerrain map, int x, int y) {
		super(map, x, y);
	}
	
	@Override
	public EventType getType() {
		return EventType.ENTITY;
	}
	
	@Override
	public void loadFromCompound(TagCompound compound) {
		// The compound's X and Y replace the position given to the constructor, while the map name
		// is kept.
		this.position.set(compound.getInt("X"), compound.getInt("Y"));
		this.entityName = compound.getString("Entity");
	}
	
	@Override
	public void saveToCompound(TagCompound compound) {
		compound.setInt("X", this.position.getPosX());
		// Writes only X, Y and Entity, the keys loadFromCompound reads back.
		compound.setInt("Y", this.position.getPosY());
		compound.setTag("Entity", new TagString(this.entityName));
	}
}
