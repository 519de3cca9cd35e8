/*
 * Pairs one fixed terrain with a set of entities held by id. Terrain queries such as name, size,
 * tiles, walk data and events are passed straight to the terrain, while the entity methods only
 * add, look up and remove entries in the map.
 */
package de.ixteza.Poketherus.world;

import de.ixteza.Poketherus.entity.Entity;
import de.ixteza.Poketherus.map.MapTerrain;
import de.ixteza.Poketherus.map.MapTileset;
import de.ixteza.Poketherus.map.MapWalkData;
import de.ixteza.Poketherus.map.events.Event;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class World {
	private final MapTerrain terrain;
	/**
	 * Keyed by entity id; spawning an entity whose id is already present replaces the earlier one.
	 */
	private final Map<Integer, Entity> entities = new HashMap<>();
	
	public void spawnEntity(Entity entity) {
		this.entities.put(entity.getEntityID(), entity);
	}
	
	public Entity getEntity(int entityID) {
		return this.entities.get(entityID);
	}
	
	public Collection<Entity> getEntities() {
		// A live view of the map's values, so later spawns and removals show through it.
		return this.entities.values();
	}
	
	public void removeEntity(int entityID) {
		this.entities.remove(entityID);
	}
	
	public void removeAllEntities() {
		this.entities.clear();
	}
	
	public World(MapTerrain terrain) {
		this.terrain = terrain;
	}
	
	public MapTerrain getTerrain() {
		return this.terrain;
	}

	public String getName() {
		return this.terrain.getName();
	}

	public String getJoinMessage() {
		return this.terrain.getJoinMessage();
	}

	public int getWidth() {
		return this.terrain.getWidth();
	}

	public int getHeight() {
		return this.terrain.getHeight();
	}

	public MapTileset getTileset() {
		return this.terrain.getTileset();
	}

	public short getTileAt(int x, int y, int layer) {
		return this.terrain.getTileAt(x, y, layer);
	}
	
	public MapWalkData.WalkDataType getWalkdataAt(int x, int y) {
		return this.terrain.getWalkdataAt(x, y);
	}
	
	public Event getEventAt(int x, int y) {
		return this.terrain.getEventAt(x, y);
	}
	
}
