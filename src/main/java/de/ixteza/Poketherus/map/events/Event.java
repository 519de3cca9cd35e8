package de.ixteza.Poketherus.map.events;

import de.ixteza.Poketherus.map.MapTerrain;
import de.ixteza.Poketherus.saveformat.TagCompound;
import de.ixteza.Poketherus.util.Location;

/**
 * Something placed on one tile of a map. Its compound holds "Type" (the EventType id), the tile
 * "X" and "Y", and what the event itself needs.
 */
public abstract class Event {
	protected final Location position;
	
	public Event(MapTerrain map, int x, int y) {
		this.position = new Location(map.getName(), x, y);
	}
	
	public Location getPosition() {
		return this.position;
	}
	
	public abstract EventType getType();
	
	public abstract void loadFromCompound(TagCompound compound);
	
	public abstract void saveToCompound(TagCompound compound);
}
