/*
 * Stores one WalkDataType per tile in a row-major array of width times height cells, each starting
 * as NONE. loadFromTagList refills the array in the same order from a list of short tags.
 * getWalkData maps (x, y) to index y * width + x and answers BLOCKED for any coordinate outside
 * the grid.
 */
package de.ixteza.Poketherus.map;

import com.badlogic.gdx.utils.Disposable;

import de.ixteza.Poketherus.entity.EntityFace;
import de.ixteza.Poketherus.saveformat.TagBase;
import de.ixteza.Poketherus.saveformat.TagShort;

import java.util.List;

public class MapWalkData implements Disposable {
	private int width, height;
	private WalkDataType[] walkData;
	
	/**
	 * Takes the map's size at the moment of the call, so the map's width and height must already
	 * be set.
	 */
	public MapWalkData(MapTerrain map) {
		this(map.getWidth(), map.getHeight());
	}
	
	public MapWalkData(int width, int height) {
		this.width = width;
		this.height = height;
		this.walkData = new WalkDataType[width * height];
		this.fillWalkData();
	}
	
	public int getWidth() {
		return this.width;
	}
	
	public int getHeight() {
		return this.height;
	}
	
	private void fillWalkData() {
		for (int i = 0; i < walkData.length; i++) {
			walkData[i] = WalkDataType.NONE;
		}
	}
	
	public WalkDataType[] getDataArray() {
		return walkData;
	}
	
	public WalkDataType getWalkData(int x, int y) {
		if (x < 0 || x >= this.getWidth() || y < 0 || y >= this.getHeight())
			return WalkDataType.BLOCKED;
		// For example, with width 40, cell (3, 2) is index 2 * 40 + 3 = 83.
		return walkData[y * this.getWidth() + x];
	}
	
	public void loadFromTagList(List<TagBase> list) {
		// Resetting to NONE means cells past the end of a short list stay NONE rather than keeping
		// old values.
		this.walkData = new WalkDataType[this.getWidth() * this.getHeight()];
		this.fillWalkData();
		
		for (int i = 0; i < list.size(); i++) {
			TagShort tag = (TagShort)list.get(i);
			// The short is an ordinal, e.g. 1 gives Layer0; an id out of range stores null.
			walkData[i] = WalkDataType.getFromId(tag.getData());
		}
	}

	@Override
	public void dispose() {
		for (int i = 0; i < walkData.length; i++) {
			walkData[i] = null;
		}
		
		this.walkData = null;
	}
	
	public enum WalkDataType {
		NONE,
		Layer0,
		Layer1,
		Layer2,
		Layer3,
		Layer4,
		ONLY_NORTH,
		ONLY_EAST,
		ONLY_SOUTH,
		ONLY_WEST,
		BLOCKED,
		SURFER,
		DIVE,
		KASCADE;
		
		/**
		 * Only the four ONLY_ types map to a face; every other type gives null.
		 */
		public EntityFace getAttachedFace() {
			switch (this) {
				case ONLY_NORTH:
					return EntityFace.NORTH;
				case ONLY_EAST:
					return EntityFace.EAST;
				case ONLY_SOUTH:
					return EntityFace.SOUTH;
				case ONLY_WEST:
					return EntityFace.WEST;
				default:
					return null;
			}
		}
		
		/**
		 * Ids are ordinals, so the constant order is what saved ids refer to, and reordering the
		 * constants changes the meaning of stored data.
		 */
		public static WalkDataType getFromId(int id) {
			if (id < 0 || id >= WalkDataType.values().length) return null;
			return WalkDataType.values()[id];
		}
	}

}
