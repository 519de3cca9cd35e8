/*
 * Reads an entity id and its new state and passes them to handlePacketEntityState.
 */
package de.ixteza.Poketherus.multiplayer.packets.in;

import de.ixteza.Poketherus.entity.EntityState;
import de.ixteza.Poketherus.multiplayer.ClientHandle;

import java.io.DataInput;
import java.io.IOException;

public class PacketInEntityState extends InPacket {
	private int entityID;
	private EntityState state;
	
	@Override
	public void read(DataInput in) throws IOException {
		this.entityID = in.readInt();
		// The byte indexes EntityState's constants in their declared order; a negative or
		// out-of-range byte throws.
		this.state = EntityState.values()[in.readByte()];
	}
	
	@Override
	public void handle(ClientHandle handle) {
		handle.handlePacketEntityState(this);
	}
	
	public int getEntityID() {
		return this.entityID;
	}
	
	public EntityState getState() {
		return this.state;
	}
}
