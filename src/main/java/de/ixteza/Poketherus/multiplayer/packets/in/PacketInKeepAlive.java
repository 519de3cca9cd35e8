/*
 * Reads one eight-byte long and hands the packet to handlePacketKeepAlive.
 */
package de.ixteza.Poketherus.multiplayer.packets.in;

import de.ixteza.Poketherus.multiplayer.ClientHandle;

import java.io.DataInput;
import java.io.IOException;

public class PacketInKeepAlive extends InPacket {
	private long time;
	
	@Override
	public void read(DataInput in) throws IOException {
		// The value is kept as sent; nothing here interprets it.
		this.time = in.readLong();
	}
	
	@Override
	public void handle(ClientHandle handle) {
		handle.handlePacketKeepAlive(this);
	}
	
	public long getTime() {
		return this.time;
	}
}
