/*
 * Shows a black screen with a fixed title and a changing status line while a background thread
 * builds the network client and starts the server connection. show() creates the camera, batch and
 * font, then starts that thread. The thread reports progress through setCurrentText, and render()
 * draws whatever text was set last. On any exception the thread clears the game's multiplayer
 * handler and posts a switch to a DisconnectScreen onto the render thread. dispose() interrupts a
 * connector that is still running and unregisters this screen from the client handle.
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

import de.ixteza.Poketherus.PokemonGame;
import de.ixteza.Poketherus.multiplayer.NetworkManager;

import java.net.InetAddress;

public class ConnectScreen implements Screen {
	private OrthographicCamera camera;
	private SpriteBatch spriteBatch;
	private BitmapFont font;
	/**
	 * Status text written by the connector thread and read by render(); it starts empty, so only
	 * the title shows until the thread sets the first message.
	 */
	private String currentText;
	private Thread connectingThread;
	private final String username, password;
	
	public ConnectScreen(String username, String password) {
		this.currentText = "";
		this.username = username;
		this.password = password;
	}
	
	public void startConnecting() {
		this.connectingThread = new Thread("Server Connector") {
			@Override
			public void run() {
				try {
					ConnectScreen.this.setCurrentText("Erstelle Netzwerkmanager");
					// The host comes from the system property "poketherus.server" if it is set,
					// otherwise from the built-in default; the port is fixed.
					InetAddress address = InetAddress.getByName(System.getProperty("poketherus.server", "game-server.example"));
					int port = 1337;
					NetworkManager netManager = NetworkManager.createNetworkManager(address, port);
					// The handle is registered with this screen and with the game before
					// connecting, so dispose() can reach it through the game's multiplayer
					// handler.
					netManager.getClientHandle().setConnectScreen(ConnectScreen.this);
					PokemonGame.getGameInstance().setMultiplayerHandler(netManager.getClientHandle());
					
					ConnectScreen.this.setCurrentText("Verbinden");
					Gdx.app.log("Multiplayer", "Connecting to server ...");
					netManager.getClientHandle().setLoginDetails(username, password);
					netManager.getClientHandle().connectToServer();
				} catch (final Exception ex) {
					Gdx.app.error("Multiplayer", "Can't connect to server", ex);
					// Undoes the registration above, so dispose() finds no handler after a failed
					// attempt.
					PokemonGame.getGameInstance().setMultiplayerHandler(null);
					
					// The screen switch is posted to the libGDX render thread instead of being
					// made on this connector thread; the exception message becomes the second line
					// of the disconnect text.
					Gdx.app.postRunnable(new Runnable() {
						public void run() {
							PokemonGame.getGameInstance().setScreen(new DisconnectScreen("Verbindung fehlgeschlagen:\n" + ex.getMessage()));
						}
					});
				}
			}
		};
		this.connectingThread.start();
	}

	@Override
	public void show() {
		this.camera = new OrthographicCamera();
		this.spriteBatch = new SpriteBatch();
		
		this.font = new BitmapFont();
		this.font.setColor(Color.WHITE);
		this.font.setScale(2f);
		
		// Runs last, after the font and batch exist, because the thread's status updates are drawn
		// with them.
		this.startConnecting();
	}

	@Override
	public void render(float delta) {
		Gdx.gl20.glClearColor(0, 0, 0, 1);
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		this.spriteBatch.setProjectionMatrix(this.camera.combined);
		this.spriteBatch.begin();
		
		this.drawTitle("Verbinde zu Server ...");
		this.drawStatus(this.currentText);
		
		this.spriteBatch.end();
	}

	private void drawTitle(String text) {
		TextBounds bounds = this.font.getBounds(text);
		
		// Centers the title horizontally and places it 20 units below the top edge. For example, a
		// 200-wide title in an 800-wide viewport gets x = 400 - 100 = 300.
		float x = this.camera.viewportWidth / 2 - (bounds.width / 2);
		float y = this.camera.viewportHeight - bounds.height - 20;
		
		this.font.draw(this.spriteBatch, text, x, y);
	}
	
	private void drawStatus(String text) {
		TextBounds bounds = this.font.getMultiLineBounds(text);
		
		float x = 0;
		// Centers the multi-line block vertically. drawMultiLine then centers each line across the
		// full viewport width, starting from x = 0.
		float y = this.camera.viewportHeight / 2 - (bounds.height / 2);
		
		this.font.drawMultiLine(this.spriteBatch, text, x, y, this.camera.viewportWidth, HAlignment.CENTER);
	}
	
	@Override
	public void resize(int width, int height) {
		// Matches the camera to the window size with y pointing up, so text positions are in
		// pixels.
		this.camera.setToOrtho(false, width, height);
		this.camera.update();
	}

	public void setCurrentText(String text) {
		this.currentText = text;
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
		this.font.dispose();
		if (this.connectingThread.isAlive())
			this.connectingThread.interrupt();
		if (PokemonGame.getGameInstance().getMultiplayerHandler() != null)
			PokemonGame.getGameInstance().getMultiplayerHandler().setConnectScreen(null);
	}
}
