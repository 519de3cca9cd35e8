/*
 * Holds the tile ids of one map layer in a flat short array, which loadFromTagList fills and
 * getTile reads.
 */
package de.ixteza.Poketherus.map;

import com.badlogic.gdx.utils.Disposable;

import de.ixteza.Poketherus.saveformat.TagBase;
import de.ixteza.Poketherus.saveformat.TagShort;

import java.util.List;

/**
 * Tile ids stored row by row from y 0, width * height entries; 0 is empty, id n draws tileset
 * index n - 1.
 */
public class MapLayer implements Disposable {
	private final int index;
	private final int width, height;
	private short[] tiles;
	
	public MapLayer(int index, MapTerrain map) {
		this(index, map.getWidth(), map.getHeight());
	}
	
	public MapLayer(int index, int width, int height) {
		this.index = index;
		this.width = width;
		this.height = height;
		// A new layer is all zeros, so it starts fully empty.
		this.tiles = new short[width * height];
	}
	
	public void loadFromTagList(List<TagBase> list) {
		// Starts from a fresh zeroed array, so cells past the end of the list stay empty. The list
		// must hold only TagShort entries, and no more than width * height of them.
		this.tiles = new short[this.width * this.height];
		for (int i = 0; i < list.size(); i++) {
			this.tiles[i] = ((TagShort)list.get(i)).getData();
		}
	}
	
	public short getTile(int x, int y) {
		if (x < 0 || x >= this.width || y < 0 || y >= this.height)
			return 0;
		// Row-major: with width 10, tile (3, 2) is entry 2 * 10 + 3 = 23. Positions outside the
		// layer return 0 above and so read as empty.
		return this.tiles[y * this.width + x];
	}

	@Override
	public void dispose() {
		this.tiles = null;
	}
}
