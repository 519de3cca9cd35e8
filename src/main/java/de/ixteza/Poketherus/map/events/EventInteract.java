package de.ixteza.Poketherus.map.events;

import de.ixteza.Poketherus.map.MapTerrain;
import de.ixteza.Poketherus.saveformat.TagCompound;
import de.ixteza.Poketherus.saveformat.TagString;

/**
 * A script run when this tile is talked to; the tile needs BLOCKED walk data.
 */
public class EventInteract extends Event {
	private String script;
	
	public EventInteract(MapTerrain map, int x, int y) {
		super(map, x, y);
	}
	
	@Override
	public EventType getType() {
		return EventType.INTERACT;
	}
	
	@Override
	public void loadFromCompound(TagCompound compound) {
		this.position.set(compound.getInt("X"), compound.getInt("Y"));
		this.script = compound.getString("Script");
	}
	
	@Override
	public void saveToCompound(TagCompound compound) {
		compound.setInt("X", this.position.getPosX());
		compound.setInt("Y", this.position.getPosY());
		compound.setTag("Script", new TagString(this.script));
	}
}
