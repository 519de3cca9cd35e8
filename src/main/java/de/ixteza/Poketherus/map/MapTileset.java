/*
 * Keeps a map's tile textures, optional per-tile animations and the render tiles built from both,
 * all indexed by the same tile id. loadFromCompound decodes each Base64 string tag into an
 * RGBA8888 pixmap and turns it into a Texture. It then sizes the animation array to the number of
 * tiles loaded, fills it from the optional animations compound and finally calls loadRenderTiles.
 * Because render tiles depend on animations, that last step must come after both. dispose frees
 * the textures and animations and empties the render list.
 */
package de.ixteza.Poketherus.map;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;
import com.badlogic.gdx.utils.Disposable;

import de.ixteza.Poketherus.map.renderer.AnimatedTilesetTile;
import de.ixteza.Poketherus.map.renderer.StaticTilesetTile;
import de.ixteza.Poketherus.map.renderer.TilesetTile;
import de.ixteza.Poketherus.map.renderer.WalkAnimatedTilesetTile;
import de.ixteza.Poketherus.saveformat.TagBase;
import de.ixteza.Poketherus.saveformat.TagCompound;
import de.ixteza.Poketherus.saveformat.TagString;
import de.ixteza.Poketherus.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MapTileset implements Disposable {
	private List<Texture> tiles;
	private TileAnimation[] animations;
	/**
	 * After loadRenderTiles, entry i is the render tile for tile id i.
	 */
	private final List<TilesetTile> renderTiles;
	
	{
		this.tiles = new ArrayList<>();
		this.renderTiles = new ArrayList<>();
	}
	
	public MapTileset() {}
	
	public MapTileset(List<Texture> tiles) {
		this.tiles = tiles;
	}
	
	public List<Texture> getTiles() {
		return this.tiles;
	}
	
	public void setTiles(List<Texture> tiles) {
		this.tiles = tiles;
	}
	
	public void addTile(Texture tile) {
		this.tiles.add(tile);
	}
	
	public void removeTile(Texture tile) {
		this.tiles.remove(tile);
	}
	
	public Texture getTileFromId(int id) {
		// Out-of-range ids give null instead of throwing.
		if (id < 0 || id >= tiles.size()) return null;
		return this.tiles.get(id);
	}
	
	public void setTile(int id, Texture tile) {
		this.tiles.set(id, tile);
	}
	
	public TileAnimation getTileAnimation(short tile) {
		// Bounded by the animation array, so a tile without an animation, or an id past the end,
		// gives null.
		if (tile < 0 || tile >= animations.length) return null;
		return this.animations[tile];
	}
	
	public void setTileAnimation(short tile, TileAnimation animation) {
		// Bounded by the tile count; after loading, the animation array has exactly that length.
		if (tile < 0 || tile >= tiles.size()) return;
		this.animations[tile] = animation;
	}
	
	/**
	 * Load all TilesetTiles
	 */
	public void loadRenderTiles() {
		// Clearing first makes a repeat call rebuild the list instead of appending, which keeps
		// list index equal to tile id.
		renderTiles.clear();
		for (short i = 0;i < tiles.size();i++) {
			Texture texture = tiles.get(i);
			TileAnimation animation = this.getTileAnimation(i);
			TileAnimation.TileAnimationType type = (animation == null) ? null : animation.getAnimationType();
			
			// No animation gives a static tile, NORMAL gives an animated tile, and any other
			// animation type gives a walk-animated tile.
			if (type == null) {
				renderTiles.add(new StaticTilesetTile(this, texture, i));
			} else if (type == TileAnimation.TileAnimationType.NORMAL) {
				renderTiles.add(new AnimatedTilesetTile(this, texture, animation, i));
			} else {
				renderTiles.add(new WalkAnimatedTilesetTile(this, texture, animation, i));
			}
		}
	}
	
	/**
	 * Get a rendering Tile by it's ID
	 * @param tileId the tile id
	 * @return TilesetTile, can be null
	 */
	public TilesetTile getRenderTile(short tileId) {
		if (tileId < 0 || tileId >= renderTiles.size()) return null;
		return renderTiles.get(tileId);
	}
	
	/**
	 * Load the tileset from Compound
	 * @param compound the tileset container
	 */
	public void loadFromCompound(TagCompound compound) {
		this.tiles.clear();
		List<TagBase> tilesList = compound.getList("tiles");
		for (TagBase tag : tilesList) {
			// Skipped tags get no id, so later tiles move down; for the list [string A, other tag,
			// string B], A gets id 0 and B gets id 1.
			if (!(tag instanceof TagString)) continue;
			String base64String = ((TagString)tag).getData();
			try {
				byte[] bytes = Base64.decode(base64String, 0);
				InputStream inputStream = new ByteArrayInputStream(bytes);
				Pixmap pixmap = new Pixmap(new Gdx2DPixmap(inputStream, Gdx2DPixmap.GDX2D_FORMAT_RGBA8888));
				this.addTile(new Texture(pixmap));
				// The Texture constructor has already uploaded the pixels, so the pixmap can be
				// freed here.
				pixmap.dispose();
			} catch (Exception ex) {
				// A tile that fails to decode is logged and left out, which shifts later ids the
				// same way a skipped tag does.
				Gdx.app.error("Tileset", "Can't load tileset!", ex);
			}
		}
		// Sized after decoding, so it matches the count of tiles that actually loaded.
		this.animations = new TileAnimation[this.tiles.size()];
		
		if (compound.containsTag("animations")) {
			TagCompound animationsCompound = compound.getCompound("animations");
			for (String key : animationsCompound.getKeys()) {
				// Keys are decimal tile ids, e.g. key "12" is id 12.
				short id = Short.parseShort(key);
				TileAnimation animation = new TileAnimation();
				try {
					animation.loadFromCompound(animationsCompound.getCompound(key));
				} catch (Exception ex) {
					Gdx.app.error("Tileset", "Can't load tileset animation #" + id, ex);
					// The tile keeps a null animation and therefore becomes a static render tile.
					continue;
				}
				
				// Ids outside the loaded tile range are dropped without notice by
				// setTileAnimation.
				this.setTileAnimation(id, animation);
			}
		}
		this.loadRenderTiles();
	}

	@Override
	public void dispose() {
		for (Texture texture : this.tiles) {
			texture.dispose();
		}
		this.tiles.clear();
		
		for (int i = 0; i < animations.length; i++) {
			TileAnimation animation = this.animations[i];
			if (animation != null) animation.dispose();
			this.animations[i] = null;
		}
		this.animations = null;
		this.renderTiles.clear();
	}
	
}
