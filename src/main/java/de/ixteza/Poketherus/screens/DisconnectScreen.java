/*
 * Draws one message, white at double size on black, until another screen replaces it. show creates
 * the camera, batch and font. The camera only gets a viewport in resize, which libGDX's
 * Game.setScreen calls after show. hide disposes the batch and font, so a later show builds them
 * anew.
 */
package de.ixteza.Poketherus.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Shows why the connection ended, centred as ConnectScreen shows its status.
 */
public class DisconnectScreen implements Screen {
	private OrthographicCamera camera;
	private SpriteBatch spriteBatch;
	private BitmapFont font;
	private final String message;
	
	public DisconnectScreen(String message) {
		this.message = message;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	@Override
	public void show() {
		this.camera = new OrthographicCamera();
		this.spriteBatch = new SpriteBatch();
		
		this.font = new BitmapFont();
		this.font.setColor(Color.WHITE);
		this.font.setScale(2f);
	}
	
	@Override
	public void render(float delta) {
		Gdx.gl20.glClearColor(0, 0, 0, 1);
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		this.spriteBatch.setProjectionMatrix(this.camera.combined);
		this.spriteBatch.begin();
		// The bounds cover every line of the message, so the vertical placement accounts for all
		// of them.
		TextBounds bounds = this.font.getMultiLineBounds(this.message);
		// Half the window height minus half the text height: a 720-pixel window and 40-pixel text
		// give y 340.
		float y = this.camera.viewportHeight / 2 - (bounds.height / 2);
		// With x 0 and the full viewport width, CENTER alignment centres each line across the
		// whole window.
		this.font.drawMultiLine(this.spriteBatch, this.message, 0, y, this.camera.viewportWidth, HAlignment.CENTER);
		this.spriteBatch.end();
	}
	
	@Override
	public void resize(int width, int height) {
		// Y points up from the bottom-left, one unit per pixel, so the layout follows the window
		// size.
		this.camera.setToOrtho(false, width, height);
		this.camera.update();
	}
	
	@Override
	public void hide() {
		// Releasing resources here frees them as soon as the game switches screens.
		this.dispose();
	}
	
	@Override
	public void pause() {}
	
	@Override
	public void resume() {}
	
	@Override
	public void dispose() {
		// Only the batch and font hold native resources; the camera needs no disposal.
		this.spriteBatch.dispose();
		this.font.dispose();
	}
}
