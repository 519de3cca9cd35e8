/*
 * Runs the libGDX game. It shows the splash screen and loads textures on create, draws the current
 * screen every frame, and ticks the multiplayer connection once more than 50 ms have passed. The
 * game is kept in a static field so other classes can reach the client handle. Each network tick
 * either processes the connection's queue or, if the channel has closed, reports the reason and
 * drops the handle.
 */
package de.ixteza.Poketherus;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.math.Vector2;

import de.ixteza.Poketherus.multiplayer.ClientHandle;
import de.ixteza.Poketherus.multiplayer.NetworkManager;
import de.ixteza.Poketherus.resources.TextureManager;
import de.ixteza.Poketherus.screens.SplashScreen;

public class PokemonGame extends Game {
	/**
	 * Set by the constructor, so it stays null until the game is built and then refers to the last
	 * one built.
	 */
	private static PokemonGame instance;
	/**
	 * Window size restored when leaving fullscreen. It starts at 1280x720 and is overwritten each
	 * time fullscreen is entered.
	 */
	private final Vector2 oldFullscreenResoultion = new Vector2();
	private ClientHandle multiplayerHandler;
	private long lastTickTime = 0;
	
	public PokemonGame() {
		PokemonGame.instance = this;
		this.oldFullscreenResoultion.set(1280, 720);
		this.lastTickTime = System.currentTimeMillis();
	}

	public static PokemonGame getGameInstance() {
		return PokemonGame.instance;
	}

	public ClientHandle getMultiplayerHandler() {
		return multiplayerHandler;
	}
	
	public void setMultiplayerHandler(ClientHandle handler) {
		this.multiplayerHandler = handler;
	}
	
	public void tick() {
		if (this.multiplayerHandler != null)
			this.networkTick();
	}
	
	private void networkTick() {
		NetworkManager netManager = this.multiplayerHandler.getNetworkManager();
		
		if (!netManager.isChannelOpen()) {
			// An empty message means no reason was given, so a generic text is reported.
			if (netManager.getDisconnectMessage().isEmpty())
				this.multiplayerHandler.onDisconnect("Disconnected");
			else
				this.multiplayerHandler.onDisconnect(netManager.getDisconnectMessage());
			// Dropping the handle stops later ticks from touching the closed connection.
			this.multiplayerHandler = null;
		} else
			try {
				netManager.processQueue();
			} catch (Exception ex) {
				Gdx.app.error("Multiplayer", "Failed to handle packet", ex);
				// Closing the channel lets the next tick take the disconnect branch.
				netManager.closeChannel("Big packet error!");
			}
	}
	
	@Override
	public void create () {
		Gdx.graphics.setVSync(false);
		this.setScreen(new SplashScreen());
		TextureManager.load();
	}

	@Override
	public void dispose() {
		super.dispose();
		TextureManager.unload();
		if (this.multiplayerHandler != null) {
			Gdx.app.log("Multiplayer", "Disconnected");
			this.multiplayerHandler.getNetworkManager().closeChannel("Client closed");
			// Ticks once more so the disconnect branch can report and clear the handle before
			// exit.
			this.networkTick();
		}
	}
	
	@Override
	public void render () {
		super.render();
		long currentTime = System.currentTimeMillis();
		long pastTime = currentTime - this.lastTickTime;
		// The leftover time is not carried over. At 60 fps a tick needs 4 frames (about 67 ms),
		// giving about 15 ticks per second.
		if (pastTime > 50) {
			this.tick();
			this.lastTickTime = currentTime;
		}
	}
	
	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
	}
	
	@Override
	public void pause() {
		super.pause();
	}
	
	@Override
	public void resume() {
		super.resume();
	}
	
	public void switchFullscreen() {
		if (Gdx.app.getType() == Application.ApplicationType.Android)
			return;
		
		if (Gdx.graphics.isFullscreen()) {
			Gdx.graphics.setDisplayMode((int)this.oldFullscreenResoultion.x, (int)this.oldFullscreenResoultion.y, false);
		} else {
			this.oldFullscreenResoultion.set(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
			Graphics.DisplayMode mode = Gdx.graphics.getDesktopDisplayMode();
			Gdx.graphics.setDisplayMode(mode.width, mode.height, true);
		}
		
		Gdx.app.log("Main", "Switched fullscreen!");
	}
}
