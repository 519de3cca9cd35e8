/*
 * Writes one long, eight bytes big-endian, holding the time passed in at construction.
 */
package de.ixteza.Poketherus.multiplayer.packets.out;

import java.io.DataOutput;
import java.io.IOException;

public class PacketOutKeepAlive extends OutPacket {
	private final long time;
	
	public PacketOutKeepAlive(long time) {
		super(0);
		this.time = time;
	}
	
	@Override
	public void write(DataOutput out) throws IOException {
		out.writeLong(this.time);
	}
}
