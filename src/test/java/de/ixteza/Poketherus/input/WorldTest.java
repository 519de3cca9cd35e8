/*
 * Drives the real game headlessly through GameInput key and touch events and PokemonGame.render.
 * It checks the player's tile, facing, state and speed, the camera, tile animations and particles.
 * Each test starts fresh on the spawn tile. A spied ParticleRenderer is put into GameScreen by
 * reflection so its calls can be verified. step taps a key and renders until one tile move has
 * ended; moveTo places the player without walking.
 */
package de.ixteza.Poketherus.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;

import de.ixteza.Poketherus.HeadlessGdx;
import de.ixteza.Poketherus.PokemonGame;
import de.ixteza.Poketherus.entity.CameraPlayer;
import de.ixteza.Poketherus.entity.EntityFace;
import de.ixteza.Poketherus.entity.EntityState;
import de.ixteza.Poketherus.map.MapTileset;
import de.ixteza.Poketherus.map.renderer.AnimatedTilesetTile;
import de.ixteza.Poketherus.map.renderer.TilesetTile;
import de.ixteza.Poketherus.map.renderer.WalkAnimatedTilesetTile;
import de.ixteza.Poketherus.map.renderer.particle.ParticleRenderer;
import de.ixteza.Poketherus.screens.GameScreen;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/**
 * Single player around the spawn (296, 102): a ledge row at y 98, a wall at x 300, a Layer1 patch
 * at x 290-292 beside a Layer2 strip at x 289, tall grass from (296, 106), sand at (299, 106).
 */
public class WorldTest {
	private PokemonGame game;
	private GameScreen screen;
	private CameraPlayer player;
	private GameInput input;
	/**
	 * The spy replaces the screen's own renderer, so verify sees the displayParticle calls
	 * GameScreen makes.
	 */
	private ParticleRenderer particles;
	
	@Before
	public void enterWorld() throws Exception {
		this.screen = HeadlessGdx.startInMainWorld(296, 102);
		this.game = PokemonGame.getGameInstance();
		this.player = this.screen.getPlayer();
		// HeadlessGdx's mocked Input hands back the processor last passed to setInputProcessor;
		// the cast expects it to be a GameInput.
		this.input = (GameInput)Gdx.input.getInputProcessor();
		this.particles = spy(this.screen.getParticleRenderer());
		// The swap happens before any frame renders, so no particle call goes to the original
		// renderer.
		this.field("particleRenderer").set(this.screen, this.particles);
	}
	
	/**
	 * Opens a private GameScreen field for reading or replacing.
	 */
	private Field field(String name) throws Exception {
		Field field = GameScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
	
	private void render(int frames) {
		for (int i = 0; i < frames; i++)
			this.game.render();
	}
	
	/**
	 * A refused step leaves canStartWalk true, so no frame renders. The cap of 100 frames ends the
	 * wait if it never turns true.
	 */
	private void step(int key) {
		this.input.keyDown(key);
		this.input.keyUp(key);
		for (int i = 0; i < 100 && !this.player.canStartWalk(); i++)
			this.game.render();
	}
	
	/**
	 * Tiles are 16 pixels, so tile (291, 102) is pixel (4656, 1632).
	 */
	private void moveTo(int x, int y) {
		this.player.setPosition(x * 16, y * 16);
	}
	
	private void assertTile(int x, int y) {
		assertEquals(x, this.player.getTileX());
		assertEquals(y, this.player.getTileY());
	}
	
	@Test
	public void walkingStepsBlocksAndTheCameraFollows() throws Exception {
		// A held key keeps walking until the wall at x 300 stops it.
		this.input.keyDown(Input.Keys.D);
		// 200 frames would carry the player well past three tiles, so ending at 299 shows the wall
		// stops the walk.
		this.render(200);
		this.assertTile(299, 102);
		this.input.keyUp(Input.Keys.D);
		// W raises the tile y by one, from 102 to 103.
		this.step(Input.Keys.W);
		this.assertTile(299, 103);
		OrthographicCamera camera = (OrthographicCamera)this.field("camera").get(this.screen);
		// The camera sits on the middle of the player's tile: 299 * 16 + 8 = 4792.
		assertEquals(299 * 16 + 8, camera.position.x, 0.01f);
		
		this.moveTo(291, 102);
		// From 291 the first A moves into the patch at 290; the second A toward the strip at 289
		// is refused but still turns the player west.
		this.step(Input.Keys.A);
		this.assertTile(290, 102);
		this.step(Input.Keys.A);
		this.assertTile(290, 102);
		assertEquals(EntityFace.WEST, this.player.getFaceDirection());
		this.moveTo(288, 102);
		// From 288, outside the patch, D enters the strip at 289.
		this.step(Input.Keys.D);
		this.assertTile(289, 102);
	}
	
	@Test
	public void ledgeJumpsTwoTilesWithShadowAndDust() {
		// One tile north of the ledge row at 98, so S moves onto the ledge.
		this.moveTo(296, 99);
		this.input.keyDown(Input.Keys.S);
		this.input.keyUp(Input.Keys.S);
		// The jump starts on the key press itself, before any frame renders.
		assertTrue(this.player.isInJump());
		this.render(10);
		// Mid-jump the sprite is drawn above its shadow.
		assertTrue(this.player.getY() > this.player.getShadowSprite().getY());
		this.render(60);
		assertFalse(this.player.isInJump());
		// After 70 frames in all, the jump has ended two tiles south of 99.
		this.assertTile(296, 97);
		// Dust shows at the landing tile's corner: 296 * 16 = 4736, 97 * 16 = 1552.
		verify(this.particles).displayParticle(eq(296f * 16), eq(97f * 16), anyFloat(), eq("dust"));
		
		// A ledge is no step from any other side.
		this.step(Input.Keys.W);
		// Walking north from 97 back onto the ledge at 98 is refused.
		this.assertTile(296, 97);
	}
	
	@Test
	public void shiftSprints() {
		this.input.keyDown(Input.Keys.SHIFT_LEFT);
		assertEquals(EntityState.SPRINT, this.player.getState());
		// Frame 3 is the first sprint frame of the player sheet.
		assertEquals(3, this.player.getAnimationID());
		assertEquals(5f, this.player.getSpeed(), 0f);
		this.step(Input.Keys.W);
		// A sprinting tap still moves exactly one tile.
		this.assertTile(296, 103);
		this.input.keyUp(Input.Keys.SHIFT_LEFT);
		assertEquals(EntityState.NORMAL, this.player.getState());
		// Releasing shift restores walking speed at once, without another step.
		assertEquals(3.5f, this.player.getSpeed(), 0f);
	}
	
	@Test
	public void tileAnimations() throws InterruptedException {
		MapTileset tileset = this.screen.getCurrentWorld().getTileset();
		// Tile 5 alternates 1 s of animation with 1 s of its normal picture.
		AnimatedTilesetTile water = (AnimatedTilesetTile)tileset.getRenderTile((short)5);
		Texture waterImage = tileset.getTileAnimation((short)5).getAnimationImage();
		// Waits for the start of a run: 1 s of animation, then 1 s of delay.
		for (int i = 0; i < 60 && water.getTextureRegion(293, 106).getTexture() == waterImage; i++)
			Thread.sleep(20);
		// The two waits, each up to 60 * 20 ms = 1.2 s, leave the test just after a run has begun.
		for (int i = 0; i < 60 && water.getTextureRegion(293, 106).getTexture() != waterImage; i++)
			Thread.sleep(20);
		// Many cells of the tile in one frame don't speed the animation up.
		for (int i = 0; i < 61; i++)
			water.getTextureRegion(293, 106);
		// 61 calls at nearly the same moment leave the tile in its run, so it advances by time and
		// not by calls.
		assertSame(waterImage, water.getTextureRegion(293, 106).getTexture());
		Thread.sleep(1100);
		water.getTextureRegion(293, 106);
		// 1.1 s later the run is over and the normal picture shows.
		assertNotSame(waterImage, water.getTextureRegion(293, 106).getTexture());
		Thread.sleep(1100);
		water.getTextureRegion(293, 106);
		// Another 1.1 s, 2.2 s in all, starts the next run.
		assertSame(waterImage, water.getTextureRegion(293, 106).getTexture());
		
		WalkAnimatedTilesetTile grass = (WalkAnimatedTilesetTile)tileset.getRenderTile((short)6);
		this.moveTo(296, 105);
		// The step onto (296, 106) plays the grass and shows leaves at pixel (4736, 1696).
		this.step(Input.Keys.W);
		assertTrue(grass.isPlaying(296, 106));
		verify(this.particles).displayParticle(eq(296f * 16), eq(106f * 16), anyFloat(), eq("leaves"));
		// Half a second at 1/60 per frame ends the play.
		this.render(30);
		assertFalse(grass.isPlaying(296, 106));
		
		// A landing plays the tile, but shows only its own dust.
		this.player.playTilesetAnimation(297, 107, false);
		// (297, 107) lies in the same grass field.
		assertTrue(grass.isPlaying(297, 107));
		verify(this.particles, never()).displayParticle(eq(297f * 16), eq(107f * 16), anyFloat(), eq("leaves"));
		
		TilesetTile sand = tileset.getRenderTile((short)7);
		Texture sandImage = tileset.getTileAnimation((short)7).getAnimationImage();
		this.moveTo(299, 105);
		this.step(Input.Keys.W);
		// Tile 7 shows its animation only while the player stands on it; 60 frames let it start.
		this.render(60);
		assertSame(sandImage, sand.getTextureRegion(299, 106).getTexture());
		this.step(Input.Keys.A);
		// Stepping west off the sand stops it at once.
		assertNotSame(sandImage, sand.getTextureRegion(299, 106).getTexture());
	}
	
	@Test
	public void f3TogglesDebugTextAndF11Fullscreen() {
		this.input.keyDown(Input.Keys.F3);
		// Each keyDown toggles; the keyUp before the second press lets it toggle again.
		assertTrue(this.screen.getDebugRenderer().isEnabled());
		this.render(1);
		this.input.keyUp(Input.Keys.F3);
		this.input.keyDown(Input.Keys.F3);
		assertFalse(this.screen.getDebugRenderer().isEnabled());
		this.input.keyUp(Input.Keys.F3);
		
		// A mocked DisplayMode has width and height 0, hence the 0 by 0 request.
		when(Gdx.graphics.getDesktopDisplayMode()).thenReturn(mock(Graphics.DisplayMode.class));
		this.input.keyDown(Input.Keys.F11);
		verify(Gdx.graphics).setDisplayMode(0, 0, true);
		this.input.keyUp(Input.Keys.F11);
		when(Gdx.graphics.isFullscreen()).thenReturn(true);
		this.input.keyDown(Input.Keys.F11);
		// Leaving fullscreen asks for the 1280x720 that the mocked Graphics reports.
		verify(Gdx.graphics).setDisplayMode(1280, 720, false);
	}
	
	@Test
	public void mousePressWalksTowardsItsZoneWhileHeld() {
		// Touch y counts from the top, so (640, 40) near the top centre of 1280x720 is the north
		// zone.
		this.input.touchDown(640, 40, 0, Input.Buttons.LEFT);
		assertEquals(EntityFace.NORTH, this.player.getFaceDirection());
		this.render(40);
		// 40 frames of held press walk at least two tiles north from 102.
		assertTrue(this.player.getTileY() >= 104);
		this.input.touchUp(640, 40, 0, Input.Buttons.LEFT);
		this.render(40);
		int y = this.player.getTileY();
		this.render(40);
		// After release, the step in progress finishes within 40 frames; the next 40 bring no
		// further move.
		this.assertTile(296, y);
		
		// (40, 360), the left middle, is the west zone.
		this.input.touchDown(40, 360, 0, Input.Buttons.LEFT);
		assertEquals(EntityFace.WEST, this.player.getFaceDirection());
		this.input.touchUp(40, 360, 0, Input.Buttons.LEFT);
		this.input.touchDown(1240, 360, 1, Input.Buttons.RIGHT);
		// A right-button press in the east zone doesn't change the facing.
		assertEquals(EntityFace.WEST, this.player.getFaceDirection());
		
		// Two fingers down, the first lifted: the second still walks.
		this.input.touchDown(640, 40, 0, Input.Buttons.LEFT);
		this.input.touchDown(40, 360, 1, Input.Buttons.LEFT);
		this.input.touchUp(640, 40, 0, Input.Buttons.LEFT);
		// With the first pointer lifted, walking follows the second pointer's west zone.
		assertEquals(GameInput.WalkFace.WEST, this.input.getCurrentWalkInput());
	}
}
