/*
 * Shows a main menu of four textured buttons over a background and a dark panel, and turns hover
 * and click input into a pulsing highlight or a screen change. show creates every texture, sprite,
 * button and the tween manager, and resize then sizes the background, centres the panel and stacks
 * the buttons in pixel coordinates. An input handler built around this screen calls
 * findMenuButton, setHoverButton and clickButton, which share the button list and the single hover
 * sprite. hide disposes everything, so each show builds it all again.
 */
package de.ixteza.Poketherus.screens;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import de.ixteza.Poketherus.PokemonGame;
import de.ixteza.Poketherus.entity.CameraPlayer;
import de.ixteza.Poketherus.input.MainMenuInput;
import de.ixteza.Poketherus.screens.util.MainMenuButton;
import de.ixteza.Poketherus.tween.SpriteAccessor;

import java.util.ArrayList;
import java.util.List;

public class OldMainMenuScreen implements Screen {
	private OrthographicCamera camera;
	private SpriteBatch sb;
	private TweenManager tweenManager;
	
	private Sprite backgroundSprite;
	private Texture backgroundTexture;
	
	public Sprite blackSprite;
	private Texture blackTexture;
	
	private Texture buttonTexture;
	private BitmapFont buttonFont;
	public List<MainMenuButton> buttons = new ArrayList<>();
	
	private MainMenuButton currentHoverButton = null;
	private Texture buttonHoverTexture;
	private Sprite buttonHoverSprite;
	
	/**
	 * Background sizes as width and height pairs, in ascending order; getBestScale scans them
	 * front to back.
	 */
	private final int[][] pictureScales = {{480, 272}, {640, 360}, {848, 480}, {852, 480}, {858, 484}, {960, 540}, {964, 544}, {1024, 576},
			{1072, 600}, {1280, 720}, {1360, 768}, {1366, 768}, {1376, 768}, {1600, 900}, {1920, 1080}, {2048, 1152}, {2560, 1440}, {3200, 1600}, 
			{3840, 2160}};
	
	@Override
	public void render(float delta) {
		// Clears to opaque black before drawing.
		Gdx.gl20.glClearColor(0, 0, 0, 1);
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		sb.setProjectionMatrix(camera.combined);
		sb.begin();
		// Drawn back to front: background, then panel, then buttons, then the hover overlay on
		// top.
		backgroundSprite.draw(sb);
		blackSprite.draw(sb);
		for (MainMenuButton button : buttons) {
			button.draw(sb);
		}
		if (this.currentHoverButton != null)
			this.buttonHoverSprite.draw(sb);
		sb.end();
		
		// Tweens run at three times real time, so the one-unit hover fade in setHoverButton takes
		// about a third of a second.
		tweenManager.update(delta * 3);
	}
	
	/**
	 * Returns the first entry at least as wide and as tall as the render size, or the last entry
	 * when none is big enough. For 1300x700, 1280x720 is too narrow and 1360x768 is chosen; for
	 * 4000x2000 the loop runs out and 3840x2160 is returned.
	 */
	public Vector2 getBestScale(int renderWidth, int renderHeight) {
		// Each loop pass overwrites these, so after the loop they hold the matching entry or the
		// last one.
		int width = this.pictureScales[0][0];
		int height = this.pictureScales[0][1];
		
		for (int[] scale : this.pictureScales) {
			width = scale[0];
			height = scale[1];
			
			if (renderWidth <= scale[0] && renderHeight <= scale[1])
				 break;
		}
		return new Vector2(width, height);
	}
	
	@Override
	public void resize(int width, int height) {
		Vector2 bestScale = this.getBestScale (width, height);
		this.backgroundSprite.setSize(bestScale.x, bestScale.y);
		// Integer division, so for an odd width the panel centre rounds down.
		this.blackSprite.setCenter(width / 2, height / 2);
		
		// Buttons stack downwards from the panel, one button height plus 20 pixels apart, in list
		// order.
		for (int i = 0; i < this.buttons.size(); i++) {
			MainMenuButton button = this.buttons.get(i);
			button.setCenterX(this.blackSprite.getX() + (this.blackSprite.getWidth() / 2));
			button.setY(height - (this.blackSprite.getY() + 95 + ((this.buttonTexture.getHeight() + 20) * i)));
		}
		
		// Replaces the 1920x1080 viewport from show with the window size, so one world unit is one
		// pixel and the coordinates above line up with the screen.
		camera.setToOrtho(false, width, height);
		camera.update();
	}
	
	@Override
	public void show() {
		camera = new OrthographicCamera(1920, 1080);
		camera.position.set(camera.viewportWidth * 0.5f, camera.viewportHeight * 0.5f, 0);
		camera.update();
		sb = new SpriteBatch();
		
		backgroundTexture = new Texture(Gdx.files.internal("main-menu/background.png"));
		backgroundTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		backgroundSprite = new Sprite(backgroundTexture);
		
		blackTexture = new Texture(Gdx.files.internal("main-menu/black.png"));
		blackTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		blackSprite = new Sprite(blackTexture);
		blackSprite.setSize(blackTexture.getWidth(), blackTexture.getHeight());
		
		this.buttonTexture = new Texture(Gdx.files.internal("main-menu/button.png"));
		this.buttonTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		this.buttonHoverTexture = new Texture(Gdx.files.internal("main-menu/button-hover.png"));
		this.buttonHoverTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		this.buttonHoverSprite = new Sprite(this.buttonHoverTexture);
		this.buttonHoverSprite.setSize(this.buttonHoverTexture.getWidth(), this.buttonHoverTexture.getHeight());
		
		// Needs buttonTexture, loaded above, since every button is built from it.
		this.addButtons();
		
		// Input is attached only after the buttons exist.
		Gdx.input.setInputProcessor(new MainMenuInput(this));
		
		this.tweenManager = new TweenManager();
		// The ALPHA tweens of setHoverButton are interpreted by this accessor.
		Tween.registerAccessor(Sprite.class, new SpriteAccessor());
	}
	
	private void addButtons() {
		this.buttonFont = new BitmapFont();
		this.buttonFont.setColor(Color.BLACK);
		this.buttonFont.setScale(2.0f);
		
		MainMenuButton singlePlayer = new MainMenuButton("Singleplayer", this.buttonFont, this.buttonTexture);
		MainMenuButton multiPlayer = new MainMenuButton("Multiplayer", this.buttonFont, this.buttonTexture);
		MainMenuButton options = new MainMenuButton("Optionen", this.buttonFont, this.buttonTexture);
		MainMenuButton exit = new MainMenuButton("Beenden", this.buttonFont, this.buttonTexture);
		
		this.buttons.add(singlePlayer);
		this.buttons.add(multiPlayer);
		this.buttons.add(options);
		this.buttons.add(exit);
	}
	
	public void setHoverButton(MainMenuButton button) {
		if (this.currentHoverButton == button) return;
		
		// Stops the previous pulse before the overlay moves or is hidden.
		this.tweenManager.killAll();
		this.currentHoverButton = button;
		
		// With a null button the current hover is cleared and render stops drawing the overlay.
		if (button != null) {
			// Offset 3 pixels left and down so the overlay frames the button.
			this.buttonHoverSprite.setPosition(button.getX() - 3, button.getY() - 3);
			
			Tween.set(this.buttonHoverSprite, SpriteAccessor.ALPHA).target(0).start(this.tweenManager);
			// Fades alpha from 0 to 1 and back, repeating up to 100 times with a 0.2 pause between
			// runs.
			Tween.to(this.buttonHoverSprite, SpriteAccessor.ALPHA, 1).target(1).repeatYoyo(100, 0.2f).start(this.tweenManager);
			// Advances the new tweens at once so the pulse is already under way on the next frame.
			this.tweenManager.update(0.4f);
		}
	}
	
	/**
	 * Picks the action by the button's id; see MainMenuButton for how ids are handed out.
	 */
	public void clickButton(MainMenuButton button) {
		if (button.id == 0) {
			CameraPlayer player = new CameraPlayer(0, "Olaf");
			player.setPosition(4736, 1632);
			
			GameScreen gameScreen = new GameScreen(player);
			gameScreen.loadMainWorld();
			gameScreen.switchToWorld("Hauptwelt");
			
			gameScreen.updateChunks(false);
			// Switching screens makes the game call hide here, which disposes this menu.
			PokemonGame.getGameInstance().setScreen(gameScreen);
		} else if (button.id == 1) {
			Gdx.app.log("Multiplayer", "Clicked the multiplayer button!");
		} else if (button.id == 2) {
			PokemonGame.getGameInstance().setScreen(new MainMenuScreen());
		} else if (button.id == 3) {
			Gdx.app.exit();
		}
	}
	
	public MainMenuButton findMenuButton(int x, int y) {
		// Screen y grows downwards, sprite y grows upwards
		y = Gdx.graphics.getHeight() - 1 - y;
		
		for (MainMenuButton menuButton : this.buttons) {
			// Edges count as inside; if buttons overlapped, the first in list order would win.
			if (x >= menuButton.getX() && x <= menuButton.getX() + menuButton.getWidth() && y >= menuButton.getY() && y <= menuButton.getY() + menuButton.getHeight())
				return menuButton;
		}
		return null;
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
		// Detaches input first so no events reach the screen while its resources are released.
		Gdx.input.setInputProcessor(null);
		this.sb.dispose();
		this.tweenManager.killAll();
		this.backgroundTexture.dispose();
		this.blackTexture.dispose();
		this.buttonTexture.dispose();
		this.buttonFont.dispose();
		this.buttons.clear();
		this.buttonHoverTexture.dispose();
	}
	
}
