package de.ixteza.Poketherus.map.events;

import de.ixteza.Poketherus.map.MapTerrain;

/**
 * A script run when this tile is talked to; the tile needs BLOCKED walk data. Stored as
 * EventScript stores its script.
 */
public class EventInteract extends EventScript {
	
	public EventInteract(MapTerrain map, int x, int y) {
		super(map, x, y);
	}
	
	@Override
	public EventType getType() {
		return EventType.INTERACT;
	}
}
