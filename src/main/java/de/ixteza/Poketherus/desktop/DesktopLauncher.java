/*
 * Starts the game in a 1280x720 desktop window. Setting both frame-rate limits to 0 leaves
 * rendering uncapped, and create also turns vsync off.
 */
package de.ixteza.Poketherus.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

import de.ixteza.Poketherus.PokemonGame;

public class DesktopLauncher {
	public static void main (String[] arg) {
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.title = "Pokémon - The Mystery of Giratina";
		config.width = 1280;
		config.height = 720;
		config.foregroundFPS = 0;
		config.backgroundFPS = 0;
		new LwjglApplication(new PokemonGame(), config);
	}
}
