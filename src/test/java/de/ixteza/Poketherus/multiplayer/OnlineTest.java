/*
 * Plays the server side of the game's network protocol on the test thread. login opens a loopback
 * listening socket, points a NetworkManager at it, accepts the client's connection and starts a
 * daemon reader that splits the stream into length-prefixed frames and queues them. The test
 * thread ticks the game while it waits on that queue (read) or on a condition (tickUntil), and
 * writes server packets with send, which frames a packet id byte followed by DataOutput fields.
 * Once the client sends its EncryptionKey packet, the reader decrypts the AES key with RSA and
 * replaces both the input and the shared output stream with AES/CFB8 cipher streams, so every
 * later send is encrypted. Each test logs in first, and tearDown closes the client channel and
 * both sockets.
 */
package de.ixteza.Poketherus.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.ixteza.Poketherus.HeadlessGdx;
import de.ixteza.Poketherus.PokemonGame;
import de.ixteza.Poketherus.entity.CameraPlayer;
import de.ixteza.Poketherus.entity.Entity;
import de.ixteza.Poketherus.entity.EntityFace;
import de.ixteza.Poketherus.entity.EntityState;
import de.ixteza.Poketherus.entity.Player;
import de.ixteza.Poketherus.screens.DisconnectScreen;
import de.ixteza.Poketherus.screens.GameScreen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;

/**
 * Drives the game's ClientHandle through NetworkManager against a server played by the test on
 * 127.0.0.1; the test thread is the render thread.
 */
public class OnlineTest {
	/**
	 * Frames read by the reader thread, each positioned at its packet id byte. A frame holding the
	 * single byte -1 means reading ended with an exception, which read(-1) takes as the closed
	 * connection.
	 */
	private final BlockingQueue<DataInputStream> received = new LinkedBlockingQueue<>();
	private ServerSocket server;
	private Socket socket;
	/**
	 * The reader thread writes this when encryption starts and send reads it on the test thread,
	 * hence volatile.
	 */
	private volatile OutputStream out;
	private PokemonGame game;
	
	@After
	public void tearDown() throws Exception {
		// The handler may already be null, so the channel is closed only when one exists. The
		// lost-connection test also calls tearDown itself between its two logins.
		if (this.game.getMultiplayerHandler() != null)
			this.game.getMultiplayerHandler().getNetworkManager().closeChannel("Test end");
		this.game.setMultiplayerHandler(null);
		this.socket.close();
		this.server.close();
	}
	
	/** Logs in as olaf, playing the server up to the authentication response; returns its hash. */
	private String login(String password) throws Exception {
		this.game = HeadlessGdx.startGame();
		// Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
		// client.
		this.server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		NetworkManager netManager = NetworkManager.createNetworkManager(InetAddress.getLoopbackAddress(), this.server.getLocalPort());
		this.game.setMultiplayerHandler(netManager.getClientHandle());
		netManager.getClientHandle().setLoginDetails("olaf", password);
		netManager.getClientHandle().connectToServer();
		// Blocks until the client connects, and no game tick runs before this, so connectToServer
		// has to start the connection on its own.
		this.socket = this.server.accept();
		// After 5 seconds without data a read throws, so the reader queues its -1 marker instead
		// of blocking forever.
		this.socket.setSoTimeout(5000);
		this.out = this.socket.getOutputStream();
		// The frames are read on a daemon thread so the test thread stays free to tick the game,
		// and the reader can't keep the JVM alive.
		Thread reader = new Thread(this::readFrames);
		reader.setDaemon(true);
		reader.start();
		
		// Handshake: LoginStart carries a version byte and the name. The EncryptionKey packet (id
		// 2) switches the reader to the cipher, the test answers with the address, and the
		// AuthenticationResponse (id 3) returns the resulting hash.
		DataInputStream packet = this.read(1);
		assertEquals(1, packet.readByte());
		assertEquals("olaf", packet.readUTF());
		this.read(2);
		this.send(2, "127.0.0.1");
		return this.read(3).readUTF();
	}
	
	/** Queues each frame the client sends; switches to the cipher after the EncryptionKey packet. */
	private void readFrames() {
		try {
			DataInputStream in = new DataInputStream(this.socket.getInputStream());
			while (true) {
				// Each frame is an int length followed by that many bytes, starting with the
				// packet id. A negative length or a closed stream throws and ends the loop with
				// the -1 marker.
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				// The EncryptionKey packet itself arrives in plain text; every later byte in both
				// directions goes through the cipher streams built here.
				if (frame[0] == 2) {
					// Offset 1 skips the id byte. ByteArrayInputStream clamps the length that runs
					// past the end to the array's end.
					DataInputStream packet = new DataInputStream(new ByteArrayInputStream(frame, 1, frame.length));
					// The body is a short byte count followed by the RSA-encrypted AES key.
					byte[] encrypted = new byte[packet.readShort()];
					packet.readFully(encrypted);
					Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
					// The key file path is relative to the working directory, so the tests must
					// run from the directory that holds stubs.
					rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
							new PKCS8EncodedKeySpec(Files.readAllBytes(Paths.get("stubs/server-private.key")))));
					SecretKey key = new SecretKeySpec(rsa.doFinal(encrypted), "AES");
					in = new DataInputStream(new CipherInputStream(this.socket.getInputStream(), cipher(Cipher.DECRYPT_MODE, key)));
					this.out = new CipherOutputStream(this.socket.getOutputStream(), cipher(Cipher.ENCRYPT_MODE, key));
				}
				// The frame is queued whole, so read finds the packet id as its first byte.
				this.received.add(new DataInputStream(new ByteArrayInputStream(frame)));
			}
		} catch (Exception ex) {
			// Any end of reading, whether a closed socket, a timeout or a bad frame, queues one
			// frame holding only -1.
			this.received.add(new DataInputStream(new ByteArrayInputStream(new byte[] {-1})));
		}
	}
	
	private static Cipher cipher(int mode, SecretKey key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
		// The key's own bytes serve as the IV, and AES needs a 16-byte IV, so this takes a 128-bit
		// key. CFB8 works byte by byte with no padding, so each write passes through at once.
		cipher.init(mode, key, new IvParameterSpec(key.getEncoded()));
		return cipher;
	}
	
	/** Ticks the game until the client's next packet comes; -1 stands for the closed connection. */
	private DataInputStream read(int packetID) throws Exception {
		// Up to 500 rounds of a tick and a 10 ms poll, so at least about five seconds before
		// failing. The game keeps ticking while the test waits.
		for (int i = 0; i < 500; i++) {
			this.game.tick();
			DataInputStream packet = this.received.poll(10, TimeUnit.MILLISECONDS);
			if (packet != null) {
				// The first byte must be the expected id; the returned stream is left at the first
				// field.
				assertEquals(packetID, packet.readByte());
				return packet;
			}
		}
		throw new AssertionError("No packet " + packetID);
	}
	
	private void send(int packetID, Object... fields) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(body);
		data.writeByte(packetID);
		for (Object field : fields) {
			// Each Java type picks its DataOutput form: Integer takes 4 bytes, Long 8, Float 4 and
			// Byte 1, and anything else is cast to String for writeUTF. Byte fields therefore need
			// a cast such as (byte)0.
			if (field instanceof Integer) data.writeInt((Integer)field);
			else if (field instanceof Long) data.writeLong((Long)field);
			else if (field instanceof Float) data.writeFloat((Float)field);
			else if (field instanceof Byte) data.writeByte((Byte)field);
			else data.writeUTF((String)field);
		}
		// Wrapping the current out on each call picks up the cipher stream once the reader has
		// switched it.
		DataOutputStream frame = new DataOutputStream(this.out);
		// The body is built first so its length can prefix it; send(5, 9) writes length 5, then id
		// 5 and the int 9.
		frame.writeInt(body.size());
		body.writeTo(frame);
		frame.flush();
	}
	
	/**
	 * Ticks until the condition holds or 500 rounds of about 10 ms pass, and the final assert
	 * fails the test on timeout. render also draws the screen with a 1/60 s delta, for changes
	 * driven by drawing, such as the fades.
	 */
	private void tickUntil(BooleanSupplier condition, boolean render) throws Exception {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			if (render)
				this.game.getScreen().render(1 / 60f);
			this.game.tick();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}
	
	private DisconnectScreen disconnectScreen() throws Exception {
		this.tickUntil(() -> this.game.getScreen() instanceof DisconnectScreen, false);
		return (DisconnectScreen)this.game.getScreen();
	}
	
	private GameScreen enterWorld() throws Exception {
		// The expected hash is fixed for this password and the loopback address the test sends, so
		// it checks the client's hashing end to end.
		assertEquals("dad28f7e74e8e16d8e772b36d27323d2", this.login("geheim"));
		// LoginSuccess: entity id 7, world name, tile x 296, tile y 102.
		this.send(3, 7, "Hauptwelt", 296, 102);
		this.tickUntil(() -> this.game.getScreen() instanceof GameScreen, false);
		return (GameScreen)this.game.getScreen();
	}
	
	@Test
	public void loginWithRightPasswordEntersTheWorldTheServerNames() throws Exception {
		GameScreen screen = this.enterWorld();
		assertEquals("Hauptwelt", screen.getCurrentWorld().getName());
		assertEquals(7, screen.getPlayer().getEntityID());
		assertEquals("olaf", screen.getPlayer().getName());
		// Tiles are 16 pixels, so 296 * 16 = 4736.
		assertEquals(296 * 16, screen.getPlayer().getX(), 0);
		assertEquals(102 * 16, screen.getPlayer().getY(), 0);
		assertSame(screen.getPlayer(), screen.getCurrentWorld().getEntity(7));
	}
	
	@Test
	public void wrongPasswordShowsTheServersMessageEvenWhenItClosesAtOnce() throws Exception {
		this.login("falsch");
		// The socket closes right after the message, and the screen must still show that message.
		this.send(1, "Falsches Passwort!");
		this.socket.close();
		assertEquals("Falsches Passwort!", this.disconnectScreen().getMessage());
	}
	
	@Test
	public void playingOnlineSendsOwnMovesAndShowsWhatTheServerSends() throws Exception {
		GameScreen screen = this.enterWorld();
		CameraPlayer player = screen.getPlayer();
		
		// PlayerSpawn for id 9 at 297,102 facing 0, then EntityState 1 and an EntityWalk from
		// there with face 3. The wait ends once that walk is finished (walk state 0).
		this.send(4, 9, "greta", "Hauptwelt", 297, 102, (byte)0);
		this.send(12, 9, (byte)1);
		this.send(7, 9, "Hauptwelt", 297, 102, (byte)3);
		this.tickUntil(() -> screen.getCurrentWorld().getEntity(9) != null && screen.getCurrentWorld().getEntity(9).getWalkState() == 0, false);
		Player other = (Player)screen.getCurrentWorld().getEntity(9);
		assertEquals("greta", other.getName());
		assertEquals(EntityState.SPRINT, other.getState());
		assertEquals(EntityFace.NORTH, other.getFaceDirection());
		// EntityTeleport to 300,100 with face 1 must move the entity at once, leave it free to
		// walk and turn it west.
		this.send(6, 9, "Hauptwelt", 300, 100, (byte)1);
		this.tickUntil(() -> other.getX() == 300 * 16 && other.getY() == 100 * 16, false);
		assertTrue(other.canStartWalk());
		assertEquals(EntityFace.WEST, other.getFaceDirection());
		
		// A KeepAlive must come back with the same time value.
		this.send(0, 4242L);
		assertEquals(4242L, this.read(0).readLong());
		
		// A sprinted step sends ChangeState 1, then PlayerMove with the start tile and face 3.
		// Finishing the walk sends state 0.
		player.setState(EntityState.SPRINT);
		assertTrue(player.doStep(EntityFace.NORTH));
		assertEquals(1, this.read(4).readByte());
		DataInputStream move = this.read(5);
		assertEquals(296, move.readInt());
		assertEquals(102, move.readInt());
		assertEquals(3, move.readByte());
		player.finishWalk();
		assertEquals(0, this.read(4).readByte());
		// At this tile the step east is refused, so the player only turns, and ChangeFace carries
		// face 2.
		player.setPosition(297 * 16, 103 * 16);
		assertFalse(player.doStep(EntityFace.EAST));
		assertEquals(2, this.read(6).readByte());
		
		// FadeEntity out (0) for id 9 over 0.05 s; rendering advances it until alpha reaches 0.
		this.send(9, (byte)0, 9, 0.05f);
		this.tickUntil(() -> other.getColor().a == 0, true);
		// Packets after a screen fade-out wait until it is done; input stays blocked until the fade-in.
		this.send(8, (byte)0, 0.05f);
		// After a 100 ms pause and a tick, the entity must still exist, because the removal waits
		// for the fade. Rendering then finishes the fade and applies the removal.
		this.send(5, 9);
		this.tickUntil(() -> screen.getPlayerInput().isBlocked(), false);
		Thread.sleep(100);
		this.game.tick();
		assertNotNull(screen.getCurrentWorld().getEntity(9));
		this.tickUntil(() -> screen.getCurrentWorld().getEntity(9) == null, true);
		// FadeScreen in (1) ends the input block.
		this.send(8, (byte)1, 0.05f);
		this.tickUntil(() -> !screen.getPlayerInput().isBlocked(), false);
		
		// SwitchWorld to Haus at 5,6 puts the camera player at 5 * 16 = 80 pixels on x.
		this.send(10, "Haus", 5, 6);
		this.tickUntil(() -> screen.getCurrentWorld().getName().equals("Haus"), false);
		assertEquals(5 * 16, player.getX(), 0);
		this.send(10, "Hauptwelt", 296, 102);
		this.tickUntil(() -> screen.getCurrentWorld().getName().equals("Hauptwelt"), true);
		assertEquals(102 * 16, player.getY(), 0);
		
		// UpdateEntityID must register the same player under 42 and drop id 7.
		this.send(11, 42);
		this.tickUntil(() -> player.getEntityID() == 42, false);
		assertSame(player, screen.getCurrentWorld().getEntity(42));
		assertNull(screen.getCurrentWorld().getEntity(7));
		
		// After the kick the client must close its side, which the reader reports as -1.
		this.send(1, "Du wurdest gekickt!");
		assertEquals("Du wurdest gekickt!", this.disconnectScreen().getMessage());
		this.read(-1);
	}
	
	@Test
	public void lostConnectionOrUnknownPacketShowsTheDisconnectScreen() throws Exception {
		this.enterWorld();
		// A dropped socket gives the generic Disconnected message.
		this.socket.close();
		assertEquals("Disconnected", this.disconnectScreen().getMessage());
		this.read(-1);
		// tearDown is called by hand so a second login can check that the unknown packet id 99
		// also disconnects.
		this.tearDown();
		
		this.enterWorld();
		this.send(99);
		this.disconnectScreen();
		this.read(-1);
	}
	
	@Test
	public void closingTheGameClosesTheConnection() throws Exception {
		this.enterWorld();
		this.game.dispose();
		// No tick after dispose, as in the game: the closed connection must come without one.
		assertEquals(-1, this.received.poll(5, TimeUnit.SECONDS).readByte());
	}
}
