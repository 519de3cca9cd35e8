package de.ixteza.Poketherus.map;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;

import de.ixteza.Poketherus.map.events.Event;
import de.ixteza.Poketherus.map.events.MapEvents;
import de.ixteza.Poketherus.saveformat.TagBase;
import de.ixteza.Poketherus.saveformat.TagCompound;
import de.ixteza.Poketherus.saveformat.TagList;
import de.ixteza.Poketherus.saveformat.TagManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The world is a grid of 40x40-tile parts loaded on demand; width and height count parts, not
 * tiles.
 */
public class MapTerrainMainWorld extends MapTerrain {
	/**
	 * These shadow MapTerrain's private fields, which is why the size getters are overridden.
	 */
	private int width, height, layersNum;
	private MapPart[] parts;
	
	public MapTerrainMainWorld() {}
	
	@Override
	public String getName() {
		return "Hauptwelt";
	}
	
	@Override
	public String getJoinMessage() {
		return "";
	}
	
	@Override
	public int getWidth() {
		// Parts to tiles, e.g. 3 parts wide gives 120 tiles.
		return this.width * 40;
	}
	
	@Override
	public int getHeight() {
		return this.height * 40;
	}
	
	public void unloadPart(int x, int y) {
		// x and y are part coordinates and must be within the grid, or the array access throws.
		MapPart part = parts[y * width + x];
		if (part != null) part.dispose();
		parts[y * width + x] = null;
	}
	
	public List<MapPart> getLoadedParts() {
		List<MapPart> partList = new ArrayList<>();
		for (MapPart part : parts) {
			if (part != null) partList.add(part);
		}
		return partList;
	}
	
	public MapPart getPartAt(int x, int y) {
		// Tile to part by division rounding down, e.g. tile (85, 10) lies in part (2, 0) and tile
		// (-1, 10) in part (-1, 0).
		int partX = Math.floorDiv(x, 40);
		int partY = Math.floorDiv(y, 40);
		
		if (partX >= width || partY >= height || partX < 0 || partY < 0)
			return null;
		return parts[partY * width + partX];
	}
	
	public String getJoinMessageAt(int x, int y) {
		MapPart part = getPartAt(x, y);
		if (part == null) return "";
		return part.joinMessage;
	}
	
	@Override
	public short getTileAt(int x, int y, int layer) {
		MapPart part = getPartAt(x, y);
		if (part == null) return 0;
		if (layer < 0 || layer >= part.layers.size()) return 0;
		return part.layers.get(layer).getTile(part.getPartX(x), part.getPartY(y));
	}
	
	@Override
	public MapWalkData.WalkDataType getWalkdataAt(int x, int y) {
		MapPart part = getPartAt(x, y);
		// Tiles in parts that are not loaded count as blocked.
		if (part == null) return MapWalkData.WalkDataType.BLOCKED;
		return part.walkData.getWalkData(part.getPartX(x), part.getPartY(y));
	}
	
	@Override
	public Event getEventAt(int x, int y) {
		MapPart part = getPartAt(x, y);
		// A part has no events object when its file had no "events" tag.
		if (part == null || part.events == null) return null;
		return part.events.getEventAt(part.getPartX(x), part.getPartY(y));
	}
	
	@Override
	public int getLayersNum() {
		// Layer count comes from the world header, not from any single part.
		return this.layersNum;
	}
	
	/**
	 * Load a MapPart (MapChunk) from file.
	 * @param x the Part X
	 * @param y the Part Y
	 */
	public void loadPart(int x, int y) {
		if (x < 0 || y < 0 || x >= this.width || y >= this.height || this.parts[y * this.width + x] != null) return;
		
		try {
			// If the file not exist, we stop here
			String filePath = String.format("maps/Hauptwelt/Hauptwelt.%d.%d.pkmap", x, y);
			FileHandle file = Gdx.files.internal(filePath);
			if (file.exists() == false) return;
			
			// We read the file an convert to a compound
			TagCompound compound = TagManager.readCompressed(file.read());
			
			// Create a new MapPart object and set x and y
			MapPart part = new MapPart();
			part.x = x;
			part.y = y;
			
			// Load join message
			if (compound.containsTag("joinMessage"))
				part.joinMessage = compound.getString("joinMessage");
			
			// Load the layers
			List<TagBase> layersList = compound.getList("layers");
			for (TagBase layerTag : layersList) {
				// Every part's layers and walk data are a fixed 40x40.
				MapLayer layer = new MapLayer(part.layers.size(), 40, 40);
				layer.loadFromTagList(((TagList)layerTag).getData());
				part.layers.add(layer);
			}
			
			// Load the walkdata
			part.walkData = new MapWalkData(40, 40);
			part.walkData.loadFromTagList(compound.getList("walkData"));
			
			// Load the events
			if (compound.containsTag("events")) {
				// Events are owned by the world map, not by the part.
				part.events = new MapEvents(this);
				part.events.loadFromTagList(compound.getList("events"));
			}
			
			// At least, we add the MapPart to the parts list
			parts[y * width + x] = part;
		} catch (Exception ex) {
			Gdx.app.error("ChunkLoader", "Can't load map part. (X: " + x + ", Y: " + y + ")", ex);
		}
	}
	
	@Override
	public void loadFromCompound(TagCompound compound) {
		// Only the header is read here; every part stays null until loadPart.
		this.width = compound.getInt("width");
		this.height = compound.getInt("height");
		this.layersNum = compound.getInt("layersNum");
		
		MapTileset tileset = new MapTileset();
		tileset.loadFromCompound(compound.getCompound("tileset"));
		this.setTileset(tileset);
		
		this.parts = new MapPart[this.width * this.height];
	}
	
	@Override
	public void dispose() {
		// After dispose, parts is null, so no lookup may be made on this map again.
		for (int i = 0; i < parts.length; i++) {
			MapPart part = parts[i];
			if (part != null) part.dispose();
			parts[i] = null;
		}
		parts = null;
		super.dispose();
	}
	
	public class MapPart implements Disposable {
		public int x, y;
		public String joinMessage;
		public List<MapLayer> layers;
		public MapWalkData walkData;
		public MapEvents events;
		
		{
			joinMessage = "";
			layers = new ArrayList<>();
		}
		
		public MapPart() {}
		
		/**
		 * Returns the X in the part, where the x is valid.
		 * @param globalX the global X
		 * @return the X in the part
		 */
		public int getPartX(int globalX) {
			// E.g. part x = 2 and global x 85 give 85 - 80 = 5.
			return globalX - (this.x * 40);
		}
		
		/**
		 * Returns the Y in the part, where the y is valid.
		 * @param globalY the global Y
		 * @return the Y in the part
		 */
		public int getPartY(int globalY) {
			return globalY - (this.y * 40);
		}

		@Override
		public void dispose() {
			// walkData is always set by loadPart; events may be null.
			this.walkData.dispose();
			if (this.events != null) this.events.dispose();
			for (MapLayer layer : this.layers) {
				layer.dispose();
			}
			
			this.layers.clear();
			this.walkData = null;
			this.events = null;
			this.layers = null;
			this.joinMessage = null;
		}
		
	}
	
}
