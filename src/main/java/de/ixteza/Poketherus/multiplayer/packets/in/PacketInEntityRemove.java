/*
 * Reads one int entity id and hands the packet to handlePacketEntityRemove.
 */
package de.ixteza.Poketherus.multiplayer.packets.in;

import de.ixteza.Poketherus.multiplayer.ClientHandle;

import java.io.DataInput;
import java.io.IOException;

public class PacketInEntityRemove extends InPacket {
	private int entityID;
	
	@Override
	public void read(DataInput in) throws IOException {
		// Four bytes, big-endian, as DataInput reads every int.
		this.entityID = in.readInt();
	}
	
	@Override
	public void handle(ClientHandle handle) {
		handle.handlePacketEntityRemove(this);
	}
	
	public int getEntityID() {
		return this.entityID;
	}
}
