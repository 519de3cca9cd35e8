/*
 * Draws a debug overlay only while enabled: the frame rate, plus the current world name and the
 * player's tile position, all read from the GameScreen. The object owns its font and SpriteBatch,
 * so dispose releases them. GameInput flips the flag on F3.
 */
package de.ixteza.Poketherus.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Disposable;

import de.ixteza.Poketherus.screens.GameScreen;

public class DebugRenderer implements Disposable {
	private final GameScreen screen;
	private boolean enabled = false;
	private BitmapFont font;
	private SpriteBatch textBatch;
	
	public DebugRenderer(GameScreen screen) {
		this.screen = screen;
		this.font = new BitmapFont();
		this.font.setColor(Color.WHITE);
		this.font.setScale(1.5F);
		this.textBatch = new SpriteBatch();
	}
	
	/**
	 * The batch argument is unused. Text goes through the private textBatch at x 8, with FPS at y
	 * 60 and the world and tile line below it at y 30.
	 */
	public void draw(Batch batch) {
		if (!this.enabled)
			return;
		
		this.textBatch.begin();
		this.font.draw(this.textBatch, "FPS: " + Gdx.graphics.getFramesPerSecond(), 8, 60);
		this.font.draw(this.textBatch, this.screen.getCurrentWorld().getName() + ", " + this.screen.getPlayer().getTileX() + ", " + this.screen.getPlayer().getTileY(), 8, 30);
		this.textBatch.end();
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void dispose() {
		this.textBatch.dispose();
		this.font.dispose();
		this.textBatch = null;
		this.font = null;
	}
}
