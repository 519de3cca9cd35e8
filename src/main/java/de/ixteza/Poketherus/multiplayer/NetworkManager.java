/*
 * Keeps one TCP connection to the game server and moves packets both ways between it and the
 * render thread. createNetworkManager connects and installs this object as the last pipeline
 * handler. channelRead0 turns each frame into an InPacket on the network thread and queues it, and
 * processQueue, called from the render thread, drains the queue into the ClientHandle. Outgoing
 * packets are serialized on the calling thread and then written by Netty. enableEncryption wraps
 * every later byte in a stream cipher, including the length prefixes.
 */
package de.ixteza.Poketherus.multiplayer;

import com.badlogic.gdx.Gdx;

import de.ixteza.Poketherus.multiplayer.packets.in.InPacket;
import de.ixteza.Poketherus.multiplayer.packets.in.PacketInAuthenticationRequest;
import de.ixteza.Poketherus.multiplayer.packets.in.PacketInDisconnect;
import de.ixteza.Poketherus.multiplayer.packets.in.PacketInEntityRemove;
import de.ixteza.Poketherus.multiplayer.packets.in.PacketInEntityState;
import de.ixteza.Poketherus.multiplayer.packets.in.PacketInEntityTeleport;
import de.ixteza.Poketherus.multiplayer.packets.in.PacketInEntityWalk;
import de.ixteza.Poketherus.multiplayer.packets.in.PacketInFadeEntity;
import de.ixteza.Poketherus.multiplayer.packets.in.PacketInFadeScreen;
import de.ixteza.Poketherus.multiplayer.packets.in.PacketInKeepAlive;
import de.ixteza.Poketherus.multiplayer.packets.in.PacketInLoginSuccess;
import de.ixteza.Poketherus.multiplayer.packets.in.PacketInPlayerSpawn;
import de.ixteza.Poketherus.multiplayer.packets.in.PacketInSwitchWorld;
import de.ixteza.Poketherus.multiplayer.packets.in.PacketInUpdateEntityID;
import de.ixteza.Poketherus.multiplayer.packets.out.OutPacket;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.MessageToMessageCodec;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Netty connection to the game server. Frames are an int length and a body of the packet id byte
 * and the fields in DataOutput form. Received packets wait in a queue until processQueue hands
 * them to the ClientHandle on the render thread.
 */
public class NetworkManager extends SimpleChannelInboundHandler<ByteBuf> {
	/**
	 * Indexed by packet id.
	 */
	private static final List<Class<? extends InPacket>> IN_PACKETS = Arrays.asList(PacketInKeepAlive.class,
			PacketInDisconnect.class, PacketInAuthenticationRequest.class, PacketInLoginSuccess.class,
			PacketInPlayerSpawn.class, PacketInEntityRemove.class, PacketInEntityTeleport.class,
			PacketInEntityWalk.class, PacketInFadeScreen.class, PacketInFadeEntity.class,
			PacketInSwitchWorld.class, PacketInUpdateEntityID.class, PacketInEntityState.class);
	
	/**
	 * Receives every packet that processQueue drains; the constructor builds it with a reference
	 * back to this manager.
	 */
	private final ClientHandle clientHandle;
	private final SecretKey secretKey;
	/**
	 * Written by the event loop thread in channelRead0 and read by the render thread in
	 * processQueue, which is why the queue is concurrent.
	 */
	private final Queue<InPacket> receivedPackets = new ConcurrentLinkedQueue<>();
	private Channel channel;
	/**
	 * When false, processQueue leaves the remaining packets queued, in their order, until this is
	 * set true again.
	 */
	private boolean receivePacketsEnabled = true;
	/**
	 * Starts true, and only processQueue ever sets it false.
	 */
	private boolean channelOpen = true;
	/**
	 * Stays empty until closeChannel or exceptionCaught stores a reason; a close by the server
	 * alone leaves it unchanged.
	 */
	private String disconnectMessage = "";
	
	private NetworkManager() throws Exception {
		this.clientHandle = new ClientHandle(this);
		// Each manager draws a fresh random 128-bit AES key, which getSecretKey returns.
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(128);
		this.secretKey = generator.generateKey();
	}
	
	/**
	 * Returns once connected; throws if the server can't be reached. The manager's event loop ends
	 * when the channel closes.
	 */
	public static NetworkManager createNetworkManager(InetAddress address, int port) throws Exception {
		final NetworkManager netManager = new NetworkManager();
		// A single event loop thread serves this one channel.
		final EventLoopGroup group = new NioEventLoopGroup(1);
		try {
			// syncUninterruptibly blocks until the connect finishes and rethrows its failure,
			// which the catch below handles.
			netManager.channel = new Bootstrap().group(group).channel(NioSocketChannel.class)
					.option(ChannelOption.TCP_NODELAY, true)
					.handler(new ChannelInitializer<Channel>() {
						@Override
						protected void initChannel(Channel channel) {
							// Accepts frames of up to 65536 bytes, each starting with a 4-byte
							// length at offset 0 that is stripped before this handler sees the
							// body. The prepender adds the same 4-byte length to outgoing buffers.
							// A longer frame raises an error that reaches exceptionCaught.
							channel.pipeline().addLast("splitter", new LengthFieldBasedFrameDecoder(65536, 0, 4, 0, 4))
									.addLast("prepender", new LengthFieldPrepender(4))
									.addLast("handler", netManager);
						}
					}).connect(address, port).syncUninterruptibly().channel();
		} catch (Exception ex) {
			// Without this shutdown, the group's thread would outlive the failed connect.
			group.shutdownGracefully();
			throw ex;
		}
		// Shuts the event loop down once the channel closes, whichever side closed it.
		netManager.channel.closeFuture().addListener(new GenericFutureListener<Future<Void>>() {
			@Override
			public void operationComplete(Future<Void> future) {
				group.shutdownGracefully();
			}
		});
		Gdx.app.log("Multiplayer", "Connected to " + address + ":" + port);
		return netManager;
	}
	
	public ClientHandle getClientHandle() {
		return this.clientHandle;
	}
	
	public SecretKey getSecretKey() {
		return this.secretKey;
	}
	
	public void addOutboundPacketToQueue(OutPacket packet) {
		this.scheduleOutboundPacket(packet, new GenericFutureListener[0]);
	}
	
	public void addOutboundPacketToQueue(OutPacket packet, GenericFutureListener listener) {
		this.scheduleOutboundPacket(packet, new GenericFutureListener[] {listener});
	}
	
	/**
	 * The listeners run on the network thread once the packet is written.
	 */
	@SuppressWarnings("unchecked")
	public void scheduleOutboundPacket(OutPacket packet, GenericFutureListener[] listeners) {
		// Serialized on the calling thread; writeAndFlush may be called from any thread, and Netty
		// hands the write to the event loop.
		ByteBuf buffer = this.channel.alloc().buffer();
		try {
			ByteBufOutputStream out = new ByteBufOutputStream(buffer);
			// writeByte keeps only the low 8 bits of the int id, so every id must fit in one byte.
			out.writeByte(packet.getPacketID());
			packet.write(out);
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
		this.channel.writeAndFlush(buffer, this.channel.newPromise().addListeners(listeners));
	}
	
	/**
	 * From now on everything sent and received goes through AES/CFB8 with the key as IV.
	 */
	public void enableEncryption(SecretKey key) throws Exception {
		// There are two separate ciphers because CFB8 keeps state across update calls: each
		// direction must continue its own cipher through its bytes in order.
		final Cipher encrypt = Cipher.getInstance("AES/CFB8/NoPadding");
		encrypt.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(key.getEncoded()));
		final Cipher decrypt = Cipher.getInstance("AES/CFB8/NoPadding");
		decrypt.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(key.getEncoded()));
		// addFirst puts the codec nearest the socket. Inbound bytes are decrypted before the
		// splitter reads their length, and outbound bytes are encrypted after the prepender, so
		// the length prefix is encrypted too. CFB8 works one byte at a time, so chunks of any size
		// give output of the same size.
		this.channel.pipeline().addFirst("crypt", new MessageToMessageCodec<ByteBuf, ByteBuf>() {
			@Override
			protected void encode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) {
				out.add(Unpooled.wrappedBuffer(encrypt.update(ByteBufUtil.getBytes(msg))));
			}
			
			@Override
			protected void decode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) {
				out.add(Unpooled.wrappedBuffer(decrypt.update(ByteBufUtil.getBytes(msg))));
			}
		});
	}
	
	/**
	 * Handles the received packets in order; stops as soon as receiving is disabled. Once the
	 * channel is closed and every packet it brought is handled, isChannelOpen turns false.
	 */
	public void processQueue() {
		InPacket packet;
		// Packets are handled in arrival order, each on the calling thread.
		while (this.receivePacketsEnabled && (packet = this.receivedPackets.poll()) != null)
			packet.handle(this.clientHandle);
		// A closed channel alone does not clear the flag; queued packets, such as a final
		// disconnect, are handled first.
		if (!this.channel.isOpen() && this.receivedPackets.isEmpty())
			this.channelOpen = false;
	}
	
	public void setReceivePacketsEnabled(boolean enabled) {
		this.receivePacketsEnabled = enabled;
	}
	
	public void closeChannel(String message) {
		this.disconnectMessage = message;
		this.channel.close();
	}
	
	/**
	 * The channel as the render thread has seen it in processQueue, so a disconnect packet that
	 * came just before the server closed is still handled and its message shown.
	 */
	public boolean isChannelOpen() {
		return this.channelOpen;
	}
	
	public String getDisconnectMessage() {
		return this.disconnectMessage;
	}
	
	@Override
	protected void channelRead0(ChannelHandlerContext ctx, ByteBuf frame) throws Exception {
		ByteBufInputStream in = new ByteBufInputStream(frame);
		// The first body byte indexes IN_PACKETS, so byte 3 gives PacketInLoginSuccess. A negative
		// or too-large id throws, and Netty passes that to exceptionCaught, which closes the
		// channel.
		InPacket packet = IN_PACKETS.get(in.readByte()).getDeclaredConstructor().newInstance();
		// The whole body is read here because SimpleChannelInboundHandler releases the frame once
		// channelRead0 returns.
		packet.read(in);
		this.receivedPackets.add(packet);
	}
	
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		Gdx.app.error("Multiplayer", "Connection error", cause);
		// Overwrites any message set by closeChannel, so getDisconnectMessage reports the cause.
		this.disconnectMessage = cause.toString();
		ctx.close();
	}
}
