/*
 * Covers the start screens in a headless game. The splash screen loads textures and gives way to
 * the old menu; the login menu is checked for field limits, password masking, letterboxing, the
 * remember box and the login button; the connect screen must show the failure reason. The
 * connection tests point the server property at a host under the reserved .invalid domain, so
 * every attempt fails.
 */
package de.ixteza.Poketherus.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import de.ixteza.Poketherus.HeadlessGdx;
import de.ixteza.Poketherus.PokemonGame;
import de.ixteza.Poketherus.gui.Button;
import de.ixteza.Poketherus.gui.CheckButton;
import de.ixteza.Poketherus.resources.TextureManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StartTest {
	
	/**
	 * Presses and releases at the actor's centre. Stage y grows upward while screen y grows
	 * downward, so y is flipped against the 720-pixel height.
	 */
	private static void click(Stage stage, Actor actor) {
		int x = (int)(actor.getX() + actor.getWidth() / 2);
		int y = 720 - (int)(actor.getY() + actor.getHeight() / 2);
		stage.touchDown(x, y, 0, 0);
		stage.touchUp(x, y, 0, 0);
	}
	
	/**
	 * Polls every 100 ms, at most 100 times, without rendering, so the screen has to change
	 * without the test's help.
	 */
	private static void waitForScreen(PokemonGame game, Class<?> type) throws InterruptedException {
		for (int i = 0; i < 100 && !type.isInstance(game.getScreen()); i++)
			Thread.sleep(100);
		assertTrue(type.isInstance(game.getScreen()));
	}
	
	@Test
	public void splashLoadsTexturesThenShowsOldMainMenu() {
		PokemonGame game = HeadlessGdx.startGame();
		assertTrue(game.getScreen() instanceof SplashScreen);
		assertNotNull(TextureManager.PLAYER_MOVE_ANIMATIONS[0].getKeyFrame(5));
		// With a mocked delta of one second per frame, the splash needs two renders before the
		// menu appears.
		when(Gdx.graphics.getDeltaTime()).thenReturn(1f);
		game.render();
		assertTrue(game.getScreen() instanceof SplashScreen);
		game.render();
		assertTrue(game.getScreen() instanceof OldMainMenuScreen);
	}
	
	@Test
	public void loginMenuTakesNameAndMaskedPasswordThenConnects() throws Exception {
		System.setProperty("poketherus.server", "no-server.invalid");
		PokemonGame game = HeadlessGdx.startGame();
		game.setScreen(new MainMenuScreen());
		game.render();
		// In a taller window the background keeps its 16:9 and is letterboxed.
		game.resize(1280, 960);
		// Clears earlier calls so only this render's viewport is verified.
		clearInvocations(Gdx.gl);
		game.render();
		// A 1280x960 window shows 720 rows at 16:9, leaving (960 - 720) / 2 = 120 rows of bars
		// above and below.
		verify(Gdx.gl).glViewport(0, 120, 1280, 720);
		game.resize(1280, 720);
		Stage stage = (Stage)Gdx.input.getInputProcessor();
		List<TextField> fields = new ArrayList<>();
		CheckButton remember = null;
		Button login = null;
		// TextFields are kept in stage order, CheckButton is tested before Button, and the first
		// remaining Button is taken as login.
		for (Actor actor : stage.getActors()) {
			if (actor instanceof TextField)
				fields.add((TextField)actor);
			else if (actor instanceof CheckButton)
				remember = (CheckButton)actor;
			else if (actor instanceof Button && login == null)
				login = (Button)actor;
		}
		
		// The same 42 characters typed into each field show the limits: the name keeps 16 and the
		// password 32.
		for (TextField field : fields) {
			stage.setKeyboardFocus(field);
			for (char c : "abcdefghijklmnopqrstuvwxyz0123456789abcdef".toCharArray())
				stage.keyTyped(c);
		}
		assertEquals("abcdefghijklmnop", fields.get(0).getText());
		assertEquals(32, fields.get(1).getText().length());
		assertTrue(fields.get(1).isPasswordMode());
		click(stage, remember);
		assertTrue(remember.isChecked());
		
		click(stage, login);
		// Login switches to the connect screen at once.
		assertTrue(game.getScreen() instanceof ConnectScreen);
		// Lets the connect attempt end here, so it can't reach another test's game.
		waitForScreen(game, DisconnectScreen.class);
	}
	
	@Test
	public void failedConnectionShowsTheReason() throws Exception {
		System.setProperty("poketherus.server", "no-server.invalid");
		PokemonGame game = HeadlessGdx.startGame();
		game.setScreen(new ConnectScreen("ash", "secret"));
		waitForScreen(game, DisconnectScreen.class);
		// The message must start with the fixed prefix and a newline, ahead of the failure's own
		// text.
		assertTrue(((DisconnectScreen)game.getScreen()).getMessage().startsWith("Verbindung fehlgeschlagen:\n"));
	}
}
