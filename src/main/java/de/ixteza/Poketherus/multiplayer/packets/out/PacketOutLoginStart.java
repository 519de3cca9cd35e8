/*
 * Writes the login start: the version as one byte, then the username as length-prefixed UTF-8. The
 * reader must take them in this order.
 */
package de.ixteza.Poketherus.multiplayer.packets.out;

import java.io.DataOutput;
import java.io.IOException;

public class PacketOutLoginStart extends OutPacket {
	private final byte version;
	private final String username;
	
	public PacketOutLoginStart(byte version, String username) {
		super(1);
		this.version = version;
		this.username = username;
	}
	
	@Override
	public void write(DataOutput out) throws IOException {
		out.writeByte(this.version);
		out.writeUTF(this.username);
	}
}
