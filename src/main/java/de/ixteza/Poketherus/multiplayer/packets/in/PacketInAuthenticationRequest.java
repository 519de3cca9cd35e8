/*
 * Reads one UTF string sent by the server and passes this packet to
 * handlePacketAuthenticationRequest.
 */
package de.ixteza.Poketherus.multiplayer.packets.in;

import de.ixteza.Poketherus.multiplayer.ClientHandle;

import java.io.DataInput;
import java.io.IOException;

public class PacketInAuthenticationRequest extends InPacket {
	private String ipAddress;
	
	@Override
	public void read(DataInput in) throws IOException {
		// A two-byte length, then modified UTF-8, as DataInput.readUTF expects.
		this.ipAddress = in.readUTF();
	}
	
	@Override
	public void handle(ClientHandle handle) {
		handle.handlePacketAuthenticationRequest(this);
	}
	
	public String getIPAddress() {
		return this.ipAddress;
	}
}
