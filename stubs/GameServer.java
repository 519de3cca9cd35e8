/*
 * STAND-IN for the game server, NOT the real one: a plain local test server written from the game
 * client's code, so online play can be tried on this machine. JDK only. From the repository root:
 *   java stubs/GameServer.java
 * and start the game with -Dpoketherus.server=localhost. It listens on port 1337, logs in the
 * accounts of stubs/accounts.txt ("name:password" lines) with the private key
 * stubs/server-private.key (PKCS#8, DER; its public half is src/main/resources/server.key), logs
 * every packet it gets, passes each player's spawn, steps, sprint and leaving on to the others, and
 * sends the server packets typed on its standard input to every client (type "help").
 * Protocol: frames of an int length and a body of the packet id byte and the fields in
 * java.io.DataOutput form (writeUTF strings); after the EncryptionKey packet both directions run
 * through AES/CFB8/NoPadding with the key as IV. Locations are world name, tile x, tile y.
 */
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import javax.crypto.*;
import javax.crypto.spec.*;

public class GameServer {
	static final List<String> FACES = List.of("SOUTH", "WEST", "EAST", "NORTH"), STATES = List.of("NORMAL", "SPRINT"), FADES = List.of("OUT", "IN");
	static final String HELP = """
			keepalive                          KeepAlive(now)
			kick <message>                     Disconnect
			authrequest <address>              AuthenticationRequest
			loginsuccess <id> <world> <x> <y>  LoginSuccess
			spawn <id> <name> <x> <y> <face>   PlayerSpawn (face: south|west|east|north)
			remove <id>                        EntityRemove
			teleport <id> <x> <y> <face>       EntityTeleport
			walk <id> <x> <y> <face>           EntityWalk (one step from x y towards face)
			fadescreen out|in <seconds>        FadeScreen
			fadeentity out|in <id> <seconds>   FadeEntity
			switchworld <world> <x> <y>        SwitchWorld (e.g. Haus, Hauptwelt), then the others' PlayerSpawn
			entityid <newId>                   UpdateEntityID
			state <id> normal|sprint           EntityState
			Each is sent to every client; the world of the locations is the last switchworld's.""";
	static final List<Client> players = new CopyOnWriteArrayList<>();
	static final AtomicInteger nextId = new AtomicInteger(1);
	static final Map<String, String> accounts = new HashMap<>();
	static PrivateKey privateKey;
	static volatile String world = "Hauptwelt";

	public static void main(String[] args) throws Exception {
		privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(Path.of("stubs/server-private.key"))));
		for (String line : Files.readAllLines(Path.of("stubs/accounts.txt")))
			if (line.contains(":"))
				accounts.put(line.substring(0, line.indexOf(':')), line.substring(line.indexOf(':') + 1));
		ServerSocket server = new ServerSocket(1337);
		log("Stand-in game server listening on port 1337, accounts " + accounts.keySet() + " (type help)");
		daemon(() -> {
			BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
			try {
				for (String line; (line = console.readLine()) != null; )
					try {
						command(line.trim().split("\\s+"));
					} catch (RuntimeException ex) {
						log("Bad command (" + ex + "), type help");
					}
			} catch (IOException ex) {
				log("Console closed");
			}
		});
		daemon(() -> {
			while (true) {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException ex) {
					return;
				}
				for (Client client : players)
					client.send(0, System.currentTimeMillis());
			}
		});
		while (true) {
			Client client = new Client(server.accept());
			daemon(client::run);
		}
	}

	static void command(String[] a) {
		switch (a[0]) {
			case "keepalive" -> toAll(null, 0, System.currentTimeMillis());
			case "kick" -> toAll(null, 1, String.join(" ", Arrays.copyOfRange(a, 1, a.length)));
			case "authrequest" -> toAll(null, 2, a[1]);
			case "loginsuccess" -> toAll(null, 3, i(a[1]), a[2], i(a[3]), i(a[4]));
			case "spawn" -> toAll(null, 4, i(a[1]), a[2], world, i(a[3]), i(a[4]), index(FACES, a[5]));
			case "remove" -> toAll(null, 5, i(a[1]));
			case "teleport" -> toAll(null, 6, i(a[1]), world, i(a[2]), i(a[3]), index(FACES, a[4]));
			case "walk" -> toAll(null, 7, i(a[1]), world, i(a[2]), i(a[3]), index(FACES, a[4]));
			case "fadescreen" -> toAll(null, 8, index(FADES, a[1]), Float.parseFloat(a[2]));
			case "fadeentity" -> toAll(null, 9, index(FADES, a[1]), i(a[2]), Float.parseFloat(a[3]));
			case "switchworld" -> {
				world = a[1];
				toAll(null, 10, a[1], i(a[2]), i(a[3]));
				for (Client client : players) {
					client.x = i(a[2]);
					client.y = i(a[3]);
				}
				for (Client client : players)
					client.spawnOthers();
			}
			case "entityid" -> toAll(null, 11, i(a[1]));
			case "state" -> toAll(null, 12, i(a[1]), index(STATES, a[2]));
			default -> System.out.println(HELP);
		}
	}

	static int i(String s) {
		return Integer.parseInt(s);
	}

	/** Index of the name (any case) in the list, as sent for faces, states and fade types. */
	static byte index(List<String> names, String name) {
		if (!names.contains(name.toUpperCase()))
			throw new IllegalArgumentException("expected one of " + names);
		return (byte) names.indexOf(name.toUpperCase());
	}

	/** Sends to every logged-in player but the given one. */
	static void toAll(Client except, int id, Object... fields) {
		for (Client client : players)
			if (client != except)
				client.send(id, fields);
		if (except == null)
			log("Sent packet " + id + " " + Arrays.toString(fields) + " to " + players.size() + " player(s)");
	}

	static void daemon(Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}

	static synchronized void log(String message) {
		System.out.println("[" + java.time.LocalTime.now().withNano(0) + "] " + message);
	}

	static Cipher cipher(int mode, SecretKey key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
		cipher.init(mode, key, new IvParameterSpec(key.getEncoded()));
		return cipher;
	}

	static String md5(String text) throws GeneralSecurityException {
		return String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8))));
	}

	static class Client {
		final Socket socket;
		DataInputStream in;
		OutputStream out;
		String name = "?";
		int id, x = 296, y = 102;
		byte face;
		/** The state last passed on, and whether a ChangeState came since the last step. */
		byte state;
		boolean stateSent;

		Client(Socket socket) {
			this.socket = socket;
		}

		void run() {
			log("Connection from " + this.socket.getRemoteSocketAddress());
			try {
				this.in = new DataInputStream(this.socket.getInputStream());
				this.out = this.socket.getOutputStream();
				while (true) {
					byte[] frame = new byte[this.in.readInt()];
					this.in.readFully(frame);
					DataInputStream packet = new DataInputStream(new ByteArrayInputStream(frame));
					this.receive(packet.readByte(), packet);
				}
			} catch (EOFException | SocketException ex) {
				log(this.name + ": connection closed");
			} catch (Exception ex) {
				log(this.name + ": error " + ex);
			} finally {
				this.close();
			}
		}

		void receive(int packetId, DataInputStream p) throws Exception {
			switch (packetId) {
				case 0 -> log(this.name + ": KeepAlive time=" + p.readLong());
				case 1 -> {
					byte version = p.readByte();
					this.name = p.readUTF();
					log(this.name + ": LoginStart version=" + version + " name=" + this.name);
				}
				case 2 -> {
					byte[] encrypted = new byte[p.readShort()];
					p.readFully(encrypted);
					Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
					rsa.init(Cipher.DECRYPT_MODE, privateKey);
					SecretKey key = new SecretKeySpec(rsa.doFinal(encrypted), "AES");
					log(this.name + ": EncryptionKey (" + encrypted.length + " bytes RSA), encryption on");
					this.in = new DataInputStream(new CipherInputStream(this.socket.getInputStream(), cipher(Cipher.DECRYPT_MODE, key)));
					this.out = new CipherOutputStream(this.socket.getOutputStream(), cipher(Cipher.ENCRYPT_MODE, key));
					this.send(2, this.socket.getInetAddress().getHostAddress());
				}
				case 3 -> {
					String hash = p.readUTF();
					log(this.name + ": AuthenticationResponse hash=" + hash);
					String password = accounts.get(this.name);
					if (password == null || !md5(md5(password) + this.socket.getInetAddress().getHostAddress()).equals(hash)) {
						this.send(1, password == null ? "Unbekannter Benutzer!" : "Falsches Passwort!");
						log(this.name + ": login refused");
						this.socket.close();
						return;
					}
					this.id = nextId.getAndIncrement();
					this.send(3, this.id, "Hauptwelt", this.x, this.y);
					log(this.name + ": logged in with entity id " + this.id);
					this.spawnOthers();
					toAll(this, 4, this.id, this.name, world, this.x, this.y, this.face);
					players.add(this);
				}
				case 4 -> {
					this.state = p.readByte();
					this.stateSent = true;
					log(this.name + ": ChangeState state=" + STATES.get(this.state));
					toAll(this, 12, this.id, this.state);
				}
				case 5 -> {
					int tileX = p.readInt(), tileY = p.readInt();
					this.face = p.readByte();
					log(this.name + ": PlayerMove x=" + tileX + " y=" + tileY + " face=" + FACES.get(this.face));
					// The game sends SPRINT before each sprinted step only, so a step without it is a normal one.
					if (!this.stateSent && this.state != 0) {
						this.state = 0;
						toAll(this, 12, this.id, this.state);
					}
					this.stateSent = false;
					this.x = tileX + new int[] {0, -1, 1, 0}[this.face];
					this.y = tileY + new int[] {-1, 0, 0, 1}[this.face];
					toAll(this, 7, this.id, world, tileX, tileY, this.face);
				}
				case 6 -> {
					this.face = p.readByte();
					log(this.name + ": ChangeFace face=" + FACES.get(this.face));
				}
				default -> throw new IOException("unknown packet id " + packetId);
			}
		}

		/** Sends this client a PlayerSpawn for each other logged-in player. */
		void spawnOthers() {
			for (Client other : players)
				if (other != this)
					this.send(4, other.id, other.name, world, other.x, other.y, other.face);
		}

		/** Fields: Integer, Long, Float, Byte or String (writeUTF). */
		synchronized void send(int packetId, Object... fields) {
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				DataOutputStream data = new DataOutputStream(body);
				data.writeByte(packetId);
				for (Object field : fields) {
					if (field instanceof Integer value) data.writeInt(value);
					else if (field instanceof Long value) data.writeLong(value);
					else if (field instanceof Float value) data.writeFloat(value);
					else if (field instanceof Byte value) data.writeByte(value);
					else data.writeUTF((String) field);
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				new DataOutputStream(bytes).writeInt(body.size());
				body.writeTo(bytes);
				this.out.write(bytes.toByteArray());
				this.out.flush();
			} catch (IOException ex) {
				log(this.name + ": can't send (" + ex + ")");
			}
		}

		void close() {
			try {
				this.socket.close();
			} catch (IOException ex) {
			}
			if (players.remove(this)) {
				log(this.name + " left");
				toAll(this, 5, this.id);
			}
		}
	}
}
