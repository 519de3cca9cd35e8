/*
 * Reads the location to switch to and passes it to handlePacketSwitchWorld.
 */
package de.ixteza.Poketherus.multiplayer.packets.in;

import de.ixteza.Poketherus.multiplayer.ClientHandle;
import de.ixteza.Poketherus.util.Location;

import java.io.DataInput;
import java.io.IOException;

public class PacketInSwitchWorld extends InPacket {
	private Location destinition;
	
	@Override
	public void read(DataInput in) throws IOException {
		// The whole body is one location: the world name, then tile x and y.
		this.destinition = readLocation(in);
	}
	
	@Override
	public void handle(ClientHandle handle) {
		handle.handlePacketSwitchWorld(this);
	}
	
	public Location getDestinition() {
		return this.destinition;
	}
}
