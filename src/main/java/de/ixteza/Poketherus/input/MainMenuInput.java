package de.ixteza.Poketherus.input;

import com.badlogic.gdx.InputAdapter;

import de.ixteza.Poketherus.screens.OldMainMenuScreen;
import de.ixteza.Poketherus.screens.util.MainMenuButton;

/**
 * The old main menu's input: the button under the mouse gets the hover frame, a press on a button
 * clicks it.
 */
public class MainMenuInput extends InputAdapter {
	private final OldMainMenuScreen screen;
	
	public MainMenuInput(OldMainMenuScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		this.screen.setHoverButton(this.screen.findMenuButton(screenX, screenY));
		return true;
	}
	
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		MainMenuButton menuButton = this.screen.findMenuButton(screenX, screenY);
		if (menuButton == null)
			return false;
		this.screen.clickButton(menuButton);
		return true;
	}
}
