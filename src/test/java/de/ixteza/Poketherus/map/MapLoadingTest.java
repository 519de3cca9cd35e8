/*
 * Checks map loading against the game's map files: the main world's size, layers, tileset and one
 * part's tiles, walk data and events. It also covers the separate house map and the 3x3 ring of
 * parts kept around the player across a part border. Further checks are part-grid bounds,
 * switching worlds, and that an unknown tag type fails. loadMainWorld reads the main world's
 * compressed tag file directly, without a GameScreen.
 */
package de.ixteza.Poketherus.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.ixteza.Poketherus.HeadlessGdx;
import de.ixteza.Poketherus.entity.EntityFace;
import de.ixteza.Poketherus.map.MapWalkData.WalkDataType;
import de.ixteza.Poketherus.map.events.EventType;
import de.ixteza.Poketherus.map.renderer.AnimatedTilesetTile;
import de.ixteza.Poketherus.map.renderer.StaticTilesetTile;
import de.ixteza.Poketherus.saveformat.TagManager;
import de.ixteza.Poketherus.screens.GameScreen;
import de.ixteza.Poketherus.world.World;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class MapLoadingTest {
	private static MapTerrainMainWorld loadMainWorld() throws IOException {
		HeadlessGdx.start();
		MapTerrainMainWorld world = new MapTerrainMainWorld();
		world.loadFromCompound(TagManager.readFromInternalFile("maps/Hauptwelt/Hauptwelt.pkmap"));
		return world;
	}
	
	/**
	 * Each part becomes "x,y" in the order getLoadedParts yields, so list comparisons check order
	 * too.
	 */
	private static List<String> loadedParts(MapTerrainMainWorld terrain) {
		List<String> parts = new ArrayList<>();
		for (MapTerrainMainWorld.MapPart part : terrain.getLoadedParts())
			parts.add(part.x + "," + part.y);
		return parts;
	}
	
	@Test
	public void mainWorldAndSeparateMapLoadFromTheGameFiles() throws IOException {
		MapTerrainMainWorld world = loadMainWorld();
		assertEquals(400, world.getWidth());
		assertEquals(200, world.getHeight());
		assertEquals(2, world.getLayersNum());
		MapTileset tileset = world.getTileset();
		assertTrue(tileset.getRenderTile((short)0) instanceof StaticTilesetTile);
		assertTrue(tileset.getRenderTile((short)5) instanceof AnimatedTilesetTile);
		assertEquals(TileAnimation.TileAnimationType.WALK, tileset.getTileAnimation((short)6).getAnimationType());
		assertEquals("leaves", tileset.getTileAnimation((short)6).getParticleName());
		assertEquals(TileAnimation.TileAnimationType.STAND, tileset.getTileAnimation((short)7).getAnimationType());
		assertEquals(64, tileset.getTileAnimation((short)5).getAnimationImage().getWidth());
		
		// The test's numbers fit parts 40 tiles square: tile (296, 102) lies in part (7, 2).
		world.loadPart(7, 2);
		assertNotEquals(0, world.getTileAt(296, 102, 0));
		assertEquals(WalkDataType.ONLY_SOUTH, world.getWalkdataAt(296, 98));
		assertEquals(WalkDataType.BLOCKED, world.getWalkdataAt(300, 102));
		assertEquals(WalkDataType.Layer1, world.getWalkdataAt(291, 102));
		assertEquals(0, world.getTileAt(296, 102, 1));
		// Layer 1 is empty at the spawn but holds tile 5 in the Layer1 patch at 291.
		assertEquals(5, world.getTileAt(291, 102, 1));
		assertEquals(EventType.INTERACT, world.getEventAt(298, 103).getType());
		assertEquals("Willkommen in der Hauptwelt!", world.getJoinMessageAt(296, 102));
		
		// No player is needed to load a separate map.
		MapTerrain house = new GameScreen(null).loadMap("Haus");
		assertEquals("Haus", house.getName());
		assertEquals(12, house.getWidth());
		assertEquals(2, house.getLayersNum());
		assertTrue(house.getTileset().getRenderTile((short)3) instanceof AnimatedTilesetTile);
		assertEquals(WalkDataType.BLOCKED, house.getWalkdataAt(0, 5));
		assertEquals(WalkDataType.NONE, house.getWalkdataAt(6, 1));
		assertEquals(EventType.WARP, house.getEventAt(6, 1).getType());
		// The warp event reports its own tile position, x 6.
		assertEquals(6, house.getEventAt(6, 1).getPosition().getPosX());
	}
	
	@Test
	public void crossingAPartBorderLoadsThePartsAroundThePlayer() throws InterruptedException {
		// 319 is the last column of part 7, so one step east enters part 8.
		GameScreen screen = HeadlessGdx.startInMainWorld(319, 102);
		MapTerrainMainWorld terrain = (MapTerrainMainWorld)screen.getCurrentWorld().getTerrain();
		// The nine parts around part (7, 2), row by row.
		assertEquals(Arrays.asList("6,1", "7,1", "8,1", "6,2", "7,2", "8,2", "6,3", "7,3", "8,3"), loadedParts(terrain));
		MapTerrainMainWorld.MapPart kept = terrain.getPartAt(300, 100);
		
		assertTrue(screen.getPlayer().doStep(EntityFace.EAST));
		// Up to one second of frames lets the step finish.
		for (int frame = 0; frame < 60 && !screen.getPlayer().canStartWalk(); frame++)
			screen.render(1 / 60f);
		assertEquals(320, screen.getPlayer().getTileX());
		List<String> expected = Arrays.asList("7,1", "8,1", "9,1", "7,2", "8,2", "9,2", "7,3", "8,3", "9,3");
		// The new ring is polled for up to 100 * 50 ms = 5 s rather than expected at once.
		for (int wait = 0; wait < 100 && !expected.equals(loadedParts(terrain)); wait++)
			Thread.sleep(50);
		assertEquals(expected, loadedParts(terrain));
		// Part (7, 2) lies in both rings, so the same object stays rather than being reloaded.
		assertSame(kept, terrain.getPartAt(300, 100));
		// Tile (399, 120) lies in part (9, 3), loaded only after the move.
		assertNotEquals(0, screen.getCurrentWorld().getTileAt(399, 120, 0));
	}
	
	@Test
	public void partsNearTheOriginLoadAndPartsOutsideTheGridAreSkipped() throws IOException {
		MapTerrainMainWorld world = loadMainWorld();
		world.loadPart(0, 0);
		MapTerrainMainWorld.MapPart first = world.getPartAt(0, 0);
		world.loadPart(1, 1);
		// Loading (0, 0) again adds no second entry and keeps the first object.
		world.loadPart(0, 0);
		world.loadPart(-1, 0);
		world.loadPart(10, 0);
		// A 400 by 200 world has parts 0 to 9 across and 0 to 4 down, so (-1, 0), (10, 0) and (0,
		// 5) add nothing.
		world.loadPart(0, 5);
		assertEquals(Arrays.asList("0,0", "1,1"), loadedParts(world));
		assertSame(first, world.getPartAt(0, 0));
		// A tile left of or below the grid lies in no part.
		assertNull(world.getPartAt(-1, 0));
		assertNull(world.getPartAt(0, -1));
	}
	
	@Test
	public void theSeparateMapIsEnteredAndLeftThroughSwitchToWorld() {
		GameScreen screen = HeadlessGdx.startInMainWorld(296, 102);
		World main = screen.getCurrentWorld();
		// switchToWorld returns true once the named world is current.
		assertTrue(screen.switchToWorld("Haus"));
		assertEquals("Haus", screen.getCurrentWorld().getName());
		assertEquals("Du betrittst das Haus.", screen.getCurrentWorld().getJoinMessage());
		assertEquals(EventType.WARP, screen.getCurrentWorld().getEventAt(6, 1).getType());
		assertTrue(screen.switchToWorld("Hauptwelt"));
		// Returning yields the same World object, so the main world isn't rebuilt.
		assertSame(main, screen.getCurrentWorld());
		assertNotEquals(0, screen.getCurrentWorld().getTileAt(296, 102, 0));
	}
	
	@Test
	public void anUnknownTagTypeIsAnError() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
			// The root compound reads 9 as a tag type, then bytes 0, 1 and 'a' as the name "a".
			// readTag then has no case for 9 and throws.
			gzip.write(new byte[]{9, 0, 1, 'a'});
		}
		try {
			TagManager.readCompressed(new ByteArrayInputStream(bytes.toByteArray()));
			fail();
		} catch (IOException expected) {
		}
	}
}
