package de.ixteza.Poketherus.map.renderer;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import de.ixteza.Poketherus.map.MapTileset;

/**
 * What the map renderer draws for one tile id; the tile position lets a tile animate per place.
 */
public abstract class TilesetTile {
	protected final MapTileset tileset;
	protected final short tileId;
	
	public TilesetTile(MapTileset tileset, short tileId) {
		this.tileset = tileset;
		this.tileId = tileId;
	}
	
	public abstract TextureRegion getTextureRegion(int tileX, int tileY);
}
