/*
 * Writes the client's authentication reply, one string as a length-prefixed modified UTF-8 text;
 * writeUTF fails on more than 65535 encoded bytes.
 */
package de.ixteza.Poketherus.multiplayer.packets.out;

import java.io.DataOutput;
import java.io.IOException;

public class PacketOutAuthenticationResponse extends OutPacket {
	private final String passwordHash;
	
	public PacketOutAuthenticationResponse(String passwordHash) {
		super(3);
		this.passwordHash = passwordHash;
	}
	
	@Override
	public void write(DataOutput out) throws IOException {
		out.writeUTF(this.passwordHash);
	}
}
