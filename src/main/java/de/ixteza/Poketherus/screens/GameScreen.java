/*
 * Runs the in-game view. It keeps a main world that is loaded once and a current world, draws map
 * layers, entities, the player and particles each frame, and plays fades through a tween manager
 * that only advances inside render(). switchToWorld moves between the main world and maps read
 * from internal .pkmap files, and it disposes the terrain of any non-main world it leaves. Chunk
 * loading applies only to the main world: it keeps the 3x3 block of parts around the player's
 * chunk loaded, either inline or on a background thread serialized on this screen's monitor.
 * show() builds the renderer from currentWorld and spawns the player into it, so a world must
 * already be selected through switchToWorld (after loadMainWorld for the main world) before the
 * screen is shown.
 */
package de.ixteza.Poketherus.screens;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import de.ixteza.Poketherus.PokemonGame;
import de.ixteza.Poketherus.entity.CameraPlayer;
import de.ixteza.Poketherus.entity.Entity;
import de.ixteza.Poketherus.gui.DebugRenderer;
import de.ixteza.Poketherus.input.GameInput;
import de.ixteza.Poketherus.map.MapTerrain;
import de.ixteza.Poketherus.map.MapTerrainMainWorld;
import de.ixteza.Poketherus.map.renderer.PkMapRenderer;
import de.ixteza.Poketherus.map.renderer.particle.ParticleRenderer;
import de.ixteza.Poketherus.saveformat.TagCompound;
import de.ixteza.Poketherus.saveformat.TagManager;
import de.ixteza.Poketherus.tween.SpriteAccessor;
import de.ixteza.Poketherus.tween.SpriteBatchAccessor;
import de.ixteza.Poketherus.util.MathHelper;
import de.ixteza.Poketherus.world.World;

import java.util.List;

public class GameScreen implements Screen {
	private GameInput playerInput;
	private World currentWorld, mainWorld;
	/**
	 * Holds the newest asynchronous loader. Each loader clears this only if it is still the one
	 * stored here when it finishes.
	 */
	private Thread chunkLoaderThread = null;
	private final CameraPlayer player;
	private ParticleRenderer particleRenderer;
	private DebugRenderer debugRenderer;
	private PkMapRenderer renderer;
	private OrthographicCamera camera;
	private TweenManager tweenManager;

	public GameScreen(CameraPlayer defaultPlayer) {
		this.player = defaultPlayer;
	}

	public static GameScreen getGameScreen() {
		// Casts the game's active screen, so it throws ClassCastException whenever another screen
		// is showing.
		return (GameScreen)PokemonGame.getGameInstance().getScreen();
	}

	public World getCurrentWorld() {
		return this.currentWorld;
	}

	/**
	 * Reads the compressed tag file maps/<name>.pkmap into a new terrain. Both a missing file and
	 * a parse failure are logged and return null.
	 */
	public MapTerrain loadMap(String name) {
		FileHandle file = Gdx.files.internal("maps/" + name + ".pkmap");
		if (!file.exists()) {
			Gdx.app.error("MapLoader", "Unknown map: " + name);
			return null;
		}

		try {
			TagCompound compound = TagManager.readCompressed(file.read());
			MapTerrain map = new MapTerrain();
			map.setName(name);
			map.loadFromCompound(compound);
			Gdx.app.log("MapLoader", "Loaded map " + name + "!");
			return map;
		} catch (Exception ex) {
			Gdx.app.error("MapLoader", "Can't load map " + name, ex);
			return null;
		}
	}

	public void loadMainWorld() {
		// Loads at most once. A failure logs the error and exits the application.
		if (this.mainWorld != null) return;
		try {
			TagCompound compound = TagManager.readFromInternalFile("maps/Hauptwelt/Hauptwelt.pkmap");
			MapTerrainMainWorld terrain = new MapTerrainMainWorld();
			terrain.loadFromCompound(compound);
			this.mainWorld = new World(terrain);
		} catch (Exception ex) {
			Gdx.app.error("MapLoader", "Can't load main world!", ex);
			Gdx.app.exit();
		}
	}

	public boolean switchToWorld(String worldName) {
		// Switching to the world that is already current does nothing and reports success.
		if (this.currentWorld != null && this.currentWorld.getName().equals(worldName)) return true;
		if (this.currentWorld != null) {
			// Entities are removed before the target is checked, so a failed map load still leaves
			// the current world empty of entities.
			this.currentWorld.removeAllEntities();
		}

		if (worldName.equals("Hauptwelt")) {
			// The main world's terrain is kept for reuse; only the terrain of a separately loaded
			// map is disposed.
			if (this.currentWorld != null && this.currentWorld != this.mainWorld) {
				this.currentWorld.getTerrain().dispose();
			}
			this.currentWorld = this.mainWorld;
			// The renderer is null until show() runs. show() builds the renderer from currentWorld
			// itself.
			if (this.renderer != null) {
				this.renderer.setMap(this.currentWorld.getTerrain());
			}
			return true;
		}

		MapTerrain terrain = this.loadMap(worldName);
		if (terrain == null) return false;

		// The old non-main terrain is disposed only after the new map has loaded; on failure the
		// method returns false above with the old terrain still intact.
		if (this.currentWorld != this.mainWorld) {
			this.currentWorld.getTerrain().dispose();
		}
		this.currentWorld = new World(terrain);
		if (this.renderer != null) {
			this.renderer.setMap(this.currentWorld.getTerrain());
		}
		return true;
	}

	@Override
	public void render(float delta) {
		Gdx.gl20.glClearColor(0, 0, 0, 1);
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Tweens are advanced before drawing, so fade values set this frame are used by the batch
		// below.
		this.tweenManager.update(delta);

		this.player.setCameraPosition(this.camera);

		this.camera.update();
		this.renderer.setView(this.camera);
		// Layers 0 to 2 lie under the entities, and layers 3 to 6 are drawn over them afterwards.
		this.renderer.render(new int[]{0,1,2});
		this.renderer.getSpriteBatch().begin();
		for (Entity entity : this.currentWorld.getEntities()) {
			// The player is skipped here and drawn after all other entities so it appears above
			// them, with particles on top.
			if (entity == this.player) {
				continue;
			}

			entity.draw(this.renderer.getSpriteBatch());
		}
		this.player.draw(this.renderer.getSpriteBatch());
		this.particleRenderer.renderParticles(this.renderer.getSpriteBatch());
		this.renderer.getSpriteBatch().end();
		this.renderer.render(new int[]{3,4,5,6});

		this.debugRenderer.draw(this.renderer.getSpriteBatch());
	}

	@Override
	public void resize(int width, int height) {
		float newWidth, newHeight;
		float maxWidth, maxHeight;
		// Scales the window down to a world-unit viewport, then clamps it to a maximum size while
		// keeping the aspect ratio. For example, a 1920x1080 desktop window gives 590.77x332.31;
		// the width is over 393.85, so the height becomes 393.85 × 0.5625 = 221.54. A 1280x720
		// Android window gives exactly 320x180 and is not clamped. The camera is updated in
		// render().
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			newWidth = width / 4f;
			newHeight = height / 4f;
			maxWidth = 320f;
			maxHeight = 180f;
		} else {
			newWidth = width / 3.25f;
			newHeight = height / 3.25f;
			maxWidth = 393.85f;
			maxHeight = 221.54f;
		}

		if (newWidth > maxWidth) {
			newHeight = maxWidth * (newHeight / newWidth);
			newWidth = maxWidth;
		}
		if (newHeight > maxHeight) {
			newWidth = maxHeight * (newWidth / newHeight);
			newHeight = maxHeight;
		}

		this.camera.viewportWidth = newWidth;
		this.camera.viewportHeight = newHeight;
	}

	public void updateChunks(boolean async) {
		if (this.currentWorld != this.mainWorld)
			return;
		if (async) {
			if (this.chunkLoaderThread != null) {
				this.chunkLoaderThread.interrupt();
			}
			Thread thread = new Thread(new Runnable() {
				public void run() {
					// One loader at a time; only the newest clears the reference.
					synchronized (GameScreen.this) {
						GameScreen.this.updateChunks(false);
					}
					if (GameScreen.this.chunkLoaderThread == Thread.currentThread())
						GameScreen.this.chunkLoaderThread = null;
				}
			});
			thread.setName("AsyncChunkLoader");
			this.chunkLoaderThread = thread;
			thread.start();
		} else {
			// These are the nine offsets of the 3x3 block centered on the player's chunk,
			// including the chunk itself.
			int[][] directions = {
				{0,0},
				{0,1},
				{0,-1},
				{1,0},
				{1,1},
				{1,-1},
				{-1,0},
				{-1,1},
				{-1,-1}
			};

			MapTerrainMainWorld terrain = (MapTerrainMainWorld)this.mainWorld.getTerrain();
			int playerX = this.player.getChunkX(), playerY = this.player.getChunkY();

			for (int[] direction : directions) {
				int chunkX = playerX + direction[0];
				int chunkY = playerY + direction[1];

				terrain.loadPart(chunkX, chunkY);
			}

			List<MapTerrainMainWorld.MapPart> loadedParts = terrain.getLoadedParts();
			for (MapTerrainMainWorld.MapPart part : loadedParts) {
				//Unload Parts
				if (MathHelper.Diff(playerX, part.x) > 1 || MathHelper.Diff(playerY, part.y) > 1) {
					terrain.unloadPart(part.x, part.y);
				}
			}

			Gdx.app.log("ChunkLoader", "Updated chunks!");
		}
	}

	@Override
	public void show() {
		// The camera starts at 320x180, and resize() replaces these sizes.
		this.camera = new OrthographicCamera(320, 180);

		this.renderer = new PkMapRenderer(this.currentWorld.getTerrain());
		this.particleRenderer = new ParticleRenderer();
		this.debugRenderer = new DebugRenderer(this);

		this.tweenManager = new TweenManager();
		Tween.registerAccessor(Sprite.class, new SpriteAccessor());
		Tween.registerAccessor(SpriteBatch.class, new SpriteBatchAccessor());


		// The chunk position is recorded before the player is spawned. Chunks are then loaded
		// synchronously, so the parts around the player exist before the first frame.
		this.player.updateLastChunk();
		this.currentWorld.spawnEntity(this.player);

		this.updateChunks(false);

		this.playerInput = new GameInput(this);
		Gdx.input.setInputProcessor(this.playerInput);

		Gdx.app.log("Main", "Finished start!");
	}

	public CameraPlayer getPlayer() {
		return this.player;
	}

	public ParticleRenderer getParticleRenderer() {
		return this.particleRenderer;
	}

	public PkMapRenderer getMapRenderer() {
		return this.renderer;
	}

	public GameInput getPlayerInput() {
		return this.playerInput;
	}

	public DebugRenderer getDebugRenderer() {
		return this.debugRenderer;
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
		// Input is detached first, so no events reach the input handler that belongs to a disposed
		// screen.
		Gdx.input.setInputProcessor(null);

		this.player.dispose();
		this.renderer.dispose();
		this.particleRenderer.dispose();
		this.debugRenderer.dispose();
		// The current world's tileset is always disposed, and the main world's tileset as well
		// when it is a different world.
		this.currentWorld.getTileset().dispose();
		if (this.currentWorld != this.mainWorld) {
			this.mainWorld.getTileset().dispose();
		}

		this.tweenManager.killAll();
	}

	/**
	 * The batch's COLOR is set to 1 and then driven to 0. The callback runs when the tween
	 * completes and may be null.
	 */
	public void fadeOut(float duration, final Runnable fadedOut) {
		Batch batch = this.getMapRenderer().getSpriteBatch();
		Tween.set(batch, SpriteBatchAccessor.COLOR).target(1f).start(this.tweenManager);

		// The set tween and the to tween start on the same manager, so the color snaps to the
		// start value and then moves over duration seconds as render() updates the manager.
		Tween.to(batch, SpriteBatchAccessor.COLOR, duration).target(0f)
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						if (fadedOut != null) {
							fadedOut.run();
						}
					}
				})
				.start(this.tweenManager);
	}

	/**
	 * Works like fadeOut in reverse: COLOR snaps to 0 and rises to 1, and a null callback is
	 * skipped.
	 */
	public void fadeIn(float duration, final Runnable fadedIn) {
		Batch batch = this.getMapRenderer().getSpriteBatch();
		Tween.set(batch, SpriteBatchAccessor.COLOR).target(0f).start(this.tweenManager);

		Tween.to(batch, SpriteBatchAccessor.COLOR, duration).target(1f)
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						if (fadedIn != null) {
							fadedIn.run();
						}
					}
				})
				.start(this.tweenManager);
	}

	public void fadeEntityOut(int entityID, float duration) {
		Entity entity = this.currentWorld.getEntity(entityID);
		// An unknown entity ID is ignored without any error. Otherwise ALPHA snaps to 1 and falls
		// to 0 over duration seconds.
		if (entity == null) return;

		Tween.set(entity, SpriteAccessor.ALPHA).target(1f).start(this.tweenManager);
		Tween.to(entity, SpriteAccessor.ALPHA, duration).target(0f)
				.start(this.tweenManager);
	}

	public void fadeEntityIn(int entityID, float duration) {
		Entity entity = this.currentWorld.getEntity(entityID);
		// Same as fadeEntityOut in reverse: ALPHA snaps to 0 and rises to 1.
		if (entity == null) return;

		Tween.set(entity, SpriteAccessor.ALPHA).target(0f).start(this.tweenManager);
		Tween.to(entity, SpriteAccessor.ALPHA, duration).target(1f)
				.start(this.tweenManager);
	}
}
