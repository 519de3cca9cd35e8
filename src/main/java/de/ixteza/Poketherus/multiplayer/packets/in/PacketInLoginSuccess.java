/*
 * Reads the entity id given to this client and its starting location, then passes them to
 * handlePacketLoginSuccess.
 */
package de.ixteza.Poketherus.multiplayer.packets.in;

import de.ixteza.Poketherus.multiplayer.ClientHandle;
import de.ixteza.Poketherus.util.Location;

import java.io.DataInput;
import java.io.IOException;

public class PacketInLoginSuccess extends InPacket {
	private int entityID;
	private Location location;
	
	@Override
	public void read(DataInput in) throws IOException {
		this.entityID = in.readInt();
		// readLocation reads the world name, x and y, in that order.
		this.location = readLocation(in);
	}
	
	@Override
	public void handle(ClientHandle handle) {
		handle.handlePacketLoginSuccess(this);
	}
	
	public int getEntityID() {
		return this.entityID;
	}
	
	public Location getLocation() {
		return this.location;
	}
}
