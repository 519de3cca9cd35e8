package de.ixteza.Poketherus;

import static org.junit.Assume.assumeTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;

import de.ixteza.Poketherus.entity.CameraPlayer;
import de.ixteza.Poketherus.screens.GameScreen;

import java.nio.IntBuffer;

/**
 * Shared test setup: libGDX headless with a mocked GL20, a 1280x720 mocked Graphics and a mocked
 * Input that keeps its processor. Skips the calling test where libGDX's natives can't load.
 */
public class HeadlessGdx {
	private static HeadlessApplication application;
	private static InputProcessor processor;
	
	public static PokemonGame startGame() {
		start();
		PokemonGame game = new PokemonGame();
		game.create();
		return game;
	}
	
	/**
	 * Starts the game in the main world with the player on the given tile, as Singleplayer does.
	 */
	public static GameScreen startInMainWorld(int tileX, int tileY) {
		PokemonGame game = startGame();
		CameraPlayer player = new CameraPlayer(0, "Olaf");
		player.setPosition(tileX * 16, tileY * 16);
		GameScreen screen = new GameScreen(player);
		screen.loadMainWorld();
		screen.switchToWorld("Hauptwelt");
		screen.updateChunks(false);
		game.setScreen(screen);
		return screen;
	}
	
	public static synchronized void start() {
		boolean loaded;
		try {
			GdxNativesLoader.load();
			loaded = true;
		} catch (Throwable ex) {
			loaded = false;
		}
		assumeTrue("libGDX natives can't load on this machine", loaded);
		if (application == null)
			application = new HeadlessApplication(new ApplicationAdapter() {});
		
		GL20 gl = mock(GL20.class);
		when(gl.glCreateProgram()).thenReturn(1);
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		// Only the compile and link status answer success; attribute and uniform counts stay 0.
		doAnswer(invocation -> ((IntBuffer) invocation.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
		doAnswer(invocation -> ((IntBuffer) invocation.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any(IntBuffer.class));
		Gdx.gl = gl;
		Gdx.gl20 = gl;
		
		Graphics graphics = mock(Graphics.class);
		when(graphics.getWidth()).thenReturn(1280);
		when(graphics.getHeight()).thenReturn(720);
		when(graphics.getDeltaTime()).thenReturn(1 / 60f);
		Gdx.graphics = graphics;
		
		Input input = mock(Input.class);
		processor = null;
		doAnswer(invocation -> processor = invocation.getArgument(0)).when(input).setInputProcessor(any());
		when(input.getInputProcessor()).thenAnswer(invocation -> processor);
		Gdx.input = input;
	}
}
