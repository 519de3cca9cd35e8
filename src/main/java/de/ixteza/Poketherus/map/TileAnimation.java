package de.ixteza.Poketherus.map;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;
import com.badlogic.gdx.utils.Disposable;

import de.ixteza.Poketherus.saveformat.TagCompound;
import de.ixteza.Poketherus.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * The animation of one tileset tile: a strip of 16x16 frames stored as a Base64 PNG; times are
 * stored in milliseconds.
 */
public class TileAnimation implements Disposable {
	private TileAnimationType animationType;
	private Texture animationImage;
	private float animationDuration, animationDelay, particleDuration;
	private String particleName;
	
	public void loadFromCompound(TagCompound compound) throws IOException {
		this.animationType = TileAnimationType.values()[compound.getInt("type")];
		byte[] bytes = Base64.decode(compound.getString("image"), 0);
		Pixmap pixmap = new Pixmap(new Gdx2DPixmap(new ByteArrayInputStream(bytes), Gdx2DPixmap.GDX2D_FORMAT_RGBA8888));
		this.animationImage = new Texture(pixmap);
		pixmap.dispose();
		this.animationDuration = compound.getInt("duration") / 1000f;
		this.animationDelay = compound.getInt("delay") / 1000f;
		this.particleName = compound.getString("particle");
		this.particleDuration = compound.getInt("particleDuration") / 1000f;
	}
	
	public TileAnimationType getAnimationType() {
		return this.animationType;
	}
	
	public Texture getAnimationImage() {
		return this.animationImage;
	}
	
	/**
	 * Seconds per frame.
	 */
	public float getAnimationDuration() {
		return this.animationDuration;
	}
	
	/**
	 * Seconds between two runs of a NORMAL animation.
	 */
	public float getAnimationDelay() {
		return this.animationDelay;
	}
	
	/**
	 * "" for none.
	 */
	public String getParticleName() {
		return this.particleName;
	}
	
	public float getParticleDuration() {
		return this.particleDuration;
	}

	@Override
	public void dispose() {
		this.animationImage.dispose();
	}
	
	public enum TileAnimationType {
		/** Loops, with the delay between runs. */
		NORMAL,
		/** Plays once for every step onto the tile. */
		WALK,
		/** Holds while an entity stands on the tile. */
		STAND;
	}
}
