package de.ixteza.Poketherus.map.renderer;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;

import de.ixteza.Poketherus.map.MapTerrain;

/**
 * Draws the tiles of a map's layers that lie inside the camera's view, 16 px a tile; tile id 0 is
 * empty, any other id n is drawn with the tileset's render tile n - 1.
 */
public class PkMapRenderer implements Disposable {
	private MapTerrain map;
	private final SpriteBatch spriteBatch;
	private int viewX, viewY, viewWidth, viewHeight;
	
	public PkMapRenderer(MapTerrain map) {
		this.map = map;
		this.spriteBatch = new SpriteBatch();
	}
	
	public void setMap(MapTerrain map) {
		this.map = map;
	}
	
	/**
	 * Takes the camera's projection and the tiles it sees, with one tile of margin on each side.
	 */
	public void setView(OrthographicCamera camera) {
		this.spriteBatch.setProjectionMatrix(camera.combined);
		float width = camera.viewportWidth * camera.zoom;
		float height = camera.viewportHeight * camera.zoom;
		this.viewX = (int)Math.floor((camera.position.x - width / 2) / 16) - 1;
		this.viewY = (int)Math.floor((camera.position.y - height / 2) / 16) - 1;
		this.viewWidth = (int)Math.ceil(width / 16) + 2;
		this.viewHeight = (int)Math.ceil(height / 16) + 2;
	}
	
	public void render(int[] layers) {
		this.spriteBatch.begin();
		for (int layer : layers) {
			for (int y = this.viewY; y <= this.viewY + this.viewHeight; y++) {
				for (int x = this.viewX; x <= this.viewX + this.viewWidth; x++) {
					short tileId = this.map.getTileAt(x, y, layer);
					if (tileId == 0)
						continue;
					TilesetTile tile = this.map.getTileset().getRenderTile((short)(tileId - 1));
					if (tile == null)
						continue;
					TextureRegion region = tile.getTextureRegion(x, y);
					this.spriteBatch.draw(region, x * 16, y * 16);
				}
			}
		}
		this.spriteBatch.end();
	}
	
	public SpriteBatch getSpriteBatch() {
		return this.spriteBatch;
	}
	
	@Override
	public void dispose() {
		this.spriteBatch.dispose();
	}
}
