/*
 * Reads one int, the new entity id, and passes the packet to handlePacketUpdateEntityID.
 */
package de.ixteza.Poketherus.multiplayer.packets.in;

import de.ixteza.Poketherus.multiplayer.ClientHandle;

import java.io.DataInput;
import java.io.IOException;

public class PacketInUpdateEntityID extends InPacket {
	private int newEntityID;
	
	@Override
	public void read(DataInput in) throws IOException {
		// Four bytes, big-endian.
		this.newEntityID = in.readInt();
	}
	
	@Override
	public void handle(ClientHandle handle) {
		handle.handlePacketUpdateEntityID(this);
	}
	
	public int getNewEntityID() {
		return this.newEntityID;
	}
}
