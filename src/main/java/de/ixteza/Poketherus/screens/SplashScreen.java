/*
 * Shows a splash picture stretched over the window while summing frame deltas. Once two seconds
 * have passed, it hands over to OldMainMenuScreen through the game instance. Switching calls hide,
 * which disposes this screen's batch and texture.
 */
package de.ixteza.Poketherus.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import de.ixteza.Poketherus.PokemonGame;

/**
 * Shows the splash picture over the whole window for a short while, then the main menu.
 */
public class SplashScreen implements Screen {
	/**
	 * Seconds, the unit of render's delta.
	 */
	private static final float DURATION = 2F;
	private OrthographicCamera camera;
	private SpriteBatch spriteBatch;
	private Texture splashTexture;
	/**
	 * At 60 frames a second each frame adds 1/60, so the switch comes on frame 120.
	 */
	private float shownTime = 0F;
	
	@Override
	public void show() {
		this.camera = new OrthographicCamera();
		this.spriteBatch = new SpriteBatch();
		this.splashTexture = new Texture(Gdx.files.internal("textures/splash.png"));
	}
	
	@Override
	public void render(float delta) {
		Gdx.gl20.glClearColor(0, 0, 0, 1);
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		this.spriteBatch.setProjectionMatrix(this.camera.combined);
		this.spriteBatch.begin();
		// Stretched to the viewport, so the picture takes on the window's aspect ratio.
		this.spriteBatch.draw(this.splashTexture, 0, 0, this.camera.viewportWidth, this.camera.viewportHeight);
		this.spriteBatch.end();
		
		// Time is added after drawing, so the frame that crosses the limit is still drawn.
		this.shownTime += delta;
		// The check comes after spriteBatch.end, because setScreen calls hide and so dispose while
		// this render call is still running.
		if (this.shownTime >= DURATION)
			PokemonGame.getGameInstance().setScreen(new OldMainMenuScreen());
	}
	
	@Override
	public void resize(int width, int height) {
		this.camera.setToOrtho(false, width, height);
		this.camera.update();
	}
	
	@Override
	public void hide() {
		this.dispose();
	}
	
	@Override
	public void pause() {}
	
	@Override
	public void resume() {}
	
	@Override
	public void dispose() {
		this.spriteBatch.dispose();
		this.splashTexture.dispose();
	}
}
