package de.ixteza.Poketherus.multiplayer.packets.out;

import java.io.DataOutput;
import java.io.IOException;

/**
 * A packet to the server: its id byte, then the fields that write puts out.
 */
public abstract class OutPacket {
	private final int packetID;
	
	protected OutPacket(int packetID) {
		this.packetID = packetID;
	}
	
	public int getPacketID() {
		return this.packetID;
	}
	
	public abstract void write(DataOutput out) throws IOException;
}
