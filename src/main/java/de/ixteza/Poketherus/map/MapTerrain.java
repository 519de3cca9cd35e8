/*
 * Holds one map's size, tile layers, tileset, walk data and events, and rebuilds them from a
 * save-format compound. The constructor creates empty parts. loadFromCompound reads the join
 * message and size first, then the tileset, the layers, the walk data and the events. Walk data is
 * rebuilt only after the size is set, because it takes its array size from this map. The lookup
 * methods pass the coordinates on to the layer, walk data or events, and dispose releases each of
 * them.
 */
package de.ixteza.Poketherus.map;

import com.badlogic.gdx.utils.Disposable;

import de.ixteza.Poketherus.map.events.Event;
import de.ixteza.Poketherus.map.events.MapEvents;
import de.ixteza.Poketherus.saveformat.TagBase;
import de.ixteza.Poketherus.saveformat.TagCompound;
import de.ixteza.Poketherus.saveformat.TagList;

import java.util.ArrayList;
import java.util.List;

public class MapTerrain implements Disposable {
	private String name;
	private String joinMessage = "";
	private int width, height;
	private List<MapLayer> layers;
	private MapTileset tileset;
	private MapWalkData walkData;
	private MapEvents events;
	
	public MapTerrain() {
		this("unknown", 40, 40);
	}
	
	public MapTerrain(String name, int width, int height) {
		this.name = name;
		this.width = width;
		this.height = height;
		this.layers = new ArrayList<>();
		this.tileset = new MapTileset();
		this.walkData = new MapWalkData(this);
		this.events = new MapEvents(this);
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getJoinMessage() {
		return this.joinMessage;
	}
	
	public void setJoinMessage(String joinMessage) {
		this.joinMessage = joinMessage;
	}
	
	public int getWidth() {
		return this.width;
	}
	
	public int getHeight() {
		return this.height;
	}
	
	public int getLayersNum() {
		return this.layers.size();
	}
	
	/**
	 * A layer index outside the list yields tile 0, e.g. layer 3 on a map with two layers; x and y
	 * are not checked here but passed on to the layer.
	 */
	public short getTileAt(int x, int y, int layer) {
		if (layer < 0 || layer >= layers.size())
			return 0;
		return layers.get(layer).getTile(x, y);
	}
	
	public MapWalkData.WalkDataType getWalkdataAt(int x, int y) {
		return this.walkData.getWalkData(x, y);
	}
	
	public Event getEventAt(int x, int y) {
		return this.events.getEventAt(x, y);
	}
	
	public MapTileset getTileset() {
		return this.tileset;
	}
	
	public void setTileset(MapTileset tileset) {
		this.tileset = tileset;
	}
	
	public void setWalkData(MapWalkData walkData) {
		this.walkData = walkData;
	}
	
	public void setEvents(MapEvents events) {
		this.events = events;
	}
	
	/**
	 * Load the map terrain from a compound.
	 * @param compound the compound
	 */
	public void loadFromCompound(TagCompound compound) {
		// Load joinmessage
		if (compound.containsTag("joinMessage"))
			this.joinMessage = compound.getString("joinMessage");
		
		// Load width and height
		this.width = compound.getInt("width");
		// These must be set before the walk data is rebuilt below, since MapWalkData(this) sizes
		// its array from getWidth() and getHeight().
		this.height = compound.getInt("height");
		
		// Load tileset
		TagCompound tilesetCompound = compound.getCompound("tileset");
		this.tileset.loadFromCompound(tilesetCompound);
		
		// Load the layers
		List<TagBase> layersList = compound.getList("layers");
		for (TagBase layerTag : layersList) {
			// Each layer receives the current list size as its index, so the first loaded layer
			// gets 0, the second 1, and so on.
			MapLayer layer = new MapLayer(layers.size(), this);
			layer.loadFromTagList(((TagList)layerTag).getData());
			layers.add(layer);
		}
		
		// A new instance is needed because the one made by the constructor was sized from the
		// constructor's width and height (40 by 40 by default), not from the loaded values.
		this.walkData = new MapWalkData(this);
		this.walkData.loadFromTagList(compound.getList("walkData"));
		
		// Load the events
		if (compound.containsTag("events")) {
			this.events = new MapEvents(this);
			this.events.loadFromTagList(compound.getList("events"));
		}
	}

	@Override
	public void dispose() {
		this.events.dispose();
		this.tileset.dispose();
		this.walkData.dispose();
		this.joinMessage = "";
		
		for (int i = 0; i < layers.size(); i++) {
			layers.get(i).dispose();
		}
		// After clearing, getLayersNum returns 0 and getTileAt returns 0 for every layer.
		layers.clear();
	}
}
