/*
 * Checks the old main menu through its input processor. Hover is read from the private field, the
 * multiplayer and exit buttons are observed on a mocked Gdx.app, and the play button must open the
 * game screen at tile 296,102.
 */
package de.ixteza.Poketherus.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;

import de.ixteza.Poketherus.HeadlessGdx;
import de.ixteza.Poketherus.PokemonGame;
import de.ixteza.Poketherus.input.MainMenuInput;
import de.ixteza.Poketherus.screens.util.MainMenuButton;

import java.lang.reflect.Field;

import org.junit.Test;

public class OldMainMenuTest {
	
	private static void click(InputProcessor input, MainMenuButton button) {
		// Touches 5 pixels inside the button's lower-left corner. Screen y runs down from the top
		// of a 720-pixel window, so a button at y 100 is touched at 720 - 1 - 100 - 5 = 614.
		input.touchDown((int)button.getX() + 5, 720 - 1 - (int)button.getY() - 5, 0, 0);
	}
	
	@Test
	public void hoverAndTheFourButtons() throws Exception {
		PokemonGame game = HeadlessGdx.startGame();
		OldMainMenuScreen menu = new OldMainMenuScreen();
		game.setScreen(menu);
		InputProcessor input = Gdx.input.getInputProcessor();
		assertTrue(input instanceof MainMenuInput);
		
		// The hover target is private, so reflection reads it.
		Field hover = OldMainMenuScreen.class.getDeclaredField("currentHoverButton");
		hover.setAccessible(true);
		MainMenuButton options = menu.buttons.get(2);
		input.mouseMoved((int)options.getX() + 5, 720 - 1 - (int)options.getY() - 5);
		assertSame(options, hover.get(menu));
		game.render();
		input.mouseMoved(0, 0);
		// The top-left corner lies on no button, so hover must clear.
		assertNull(hover.get(menu));
		
		Application app = Gdx.app;
		// A mock stands in for Gdx.app so the log call and exit can be verified without ending the
		// run, and it is restored before play is clicked.
		Gdx.app = mock(Application.class);
		click(input, menu.buttons.get(1));
		verify(Gdx.app).log("Multiplayer", "Clicked the multiplayer button!");
		click(input, menu.buttons.get(3));
		verify(Gdx.app).exit();
		Gdx.app = app;
		// Neither click changed the screen.
		assertSame(menu, game.getScreen());
		
		click(input, menu.buttons.get(0));
		GameScreen gameScreen = (GameScreen)game.getScreen();
		assertEquals("Hauptwelt", gameScreen.getCurrentWorld().getName());
		assertEquals(296, gameScreen.getPlayer().getTileX());
		assertEquals(102, gameScreen.getPlayer().getTileY());
	}
}
