/*
 * Draws a tile id with one fixed picture, whatever the tile's position.
 */
package de.ixteza.Poketherus.map.renderer;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import de.ixteza.Poketherus.map.MapTileset;

public class StaticTilesetTile extends TilesetTile {
	private final TextureRegion region;
	
	public StaticTilesetTile(MapTileset tileset, Texture texture, short tileId) {
		super(tileset, tileId);
		// The region covers the whole texture and is shared by every place where this id appears.
		this.region = new TextureRegion(texture);
	}
	
	@Override
	public TextureRegion getTextureRegion(int tileX, int tileY) {
		return this.region;
	}
}
