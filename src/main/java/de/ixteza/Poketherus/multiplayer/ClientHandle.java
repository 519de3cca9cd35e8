/*
 * Drives the client side of a multiplayer session: it starts the login, sends the session key,
 * answers the server's authentication challenge and applies incoming packets to the game screen
 * and world. NetworkManager owns the channel, the secret key and the send queue; this class queues
 * outgoing packets through it and provides a handler for each incoming packet type.
 * setLoginDetails must come before connectToServer, because both the login start packet and the
 * password hash read those fields. Login success builds and shows a GameScreen, and the later
 * handlers act on GameScreen.getGameScreen() and its current world.
 */
package de.ixteza.Poketherus.multiplayer;

import com.badlogic.gdx.Gdx;

import de.ixteza.Poketherus.PokemonGame;
import de.ixteza.Poketherus.entity.CameraPlayer;
import de.ixteza.Poketherus.entity.Entity;
import de.ixteza.Poketherus.entity.Player;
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
import de.ixteza.Poketherus.multiplayer.packets.out.PacketOutAuthenticationResponse;
import de.ixteza.Poketherus.multiplayer.packets.out.PacketOutEncryptionKey;
import de.ixteza.Poketherus.multiplayer.packets.out.PacketOutKeepAlive;
import de.ixteza.Poketherus.multiplayer.packets.out.PacketOutLoginStart;
import de.ixteza.Poketherus.multiplayer.util.CryptManager;
import de.ixteza.Poketherus.screens.ConnectScreen;
import de.ixteza.Poketherus.screens.DisconnectScreen;
import de.ixteza.Poketherus.screens.GameScreen;
import de.ixteza.Poketherus.world.World;

import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.security.PublicKey;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

public class ClientHandle {
    private final NetworkManager netManager;
    /**
     * Set from the authentication request and mixed into the password hash.
     */
    private String ipAddress = null;
    /**
     * May be null; every use is guarded, so status text appears only while a connect screen is
     * attached.
     */
    private ConnectScreen connectScreen;
    //Login-Data
    private String username;
    private String password;
    
    public ClientHandle(NetworkManager netManager) {
        this.netManager = netManager;
    }
    
    public ConnectScreen getConnectScreen() {
        return this.connectScreen;
    }

    public void setConnectScreen(ConnectScreen screen) {
        this.connectScreen = screen;
    }
    
    public NetworkManager getNetworkManager() {
        return this.netManager;
    }
    
    public String getIPAddress() {
        return this.ipAddress;
    }
    
    public String getUsername() {
        return this.username;
    }
    
    public String getPassword() {
        return this.password;
    }
    
    public void setLoginDetails(String username, String password) {
        this.username = username;
        this.password = password;
    }
    
    public void connectToServer() {
        // The login start is queued before the key packet is built, so it stays queued even if
        // reading or encrypting the key fails below.
        this.netManager.addOutboundPacketToQueue(new PacketOutLoginStart((byte) 1, this.username));
        // Runs when the key packet's send completes, so encryption with the secret key is enabled
        // only after that packet has gone out.
        GenericFutureListener sentPacketListener = new GenericFutureListener() {
            @Override
            public void operationComplete(Future f) throws Exception {
                try {
                    if (connectScreen != null)
                        connectScreen.setCurrentText("Verschlüsslung aktiviert");
                    netManager.enableEncryption(netManager.getSecretKey());
                } catch (Exception ex) {
                    if (connectScreen != null)
                        connectScreen.setCurrentText("Die Verschlüsslung konnte nicht aktiviert "
                            + "werden!\n" + ex.getMessage());
                    Gdx.app.error("Multiplayer", "Can't enable encryption", ex);
                }
            }
        };
        try {
            //Encryption-Key verschlüsseln und senden
            PublicKey publicKey = CryptManager.readPublicKeyFromFile(Gdx.files.internal("server.key"));
            SecretKey key = this.netManager.getSecretKey();
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // getEncoded gives the raw key bytes, and these are what gets RSA-encrypted.
            byte[] encryptedSecretKey = cipher.doFinal(key.getEncoded());
            this.netManager.addOutboundPacketToQueue(new PacketOutEncryptionKey(encryptedSecretKey), sentPacketListener);
        } catch (Exception ex) {
            Gdx.app.error("Multiplayer", "Can't send encryption key", ex);
        }
    }
    
    public void onNetworkTick() {
        
    }
    
    public void onDisconnect(String message) {
        Gdx.app.log("Multiplayer", "Disconnected: " + message);
        
        // Replaces whatever screen was active with one showing the disconnect message.
        PokemonGame.getGameInstance().setScreen(new DisconnectScreen(message));
    }
    
    /* ----- Send Packets ----- */
    public void sendPacket(OutPacket packet) {
        // With an empty listener array, nothing is notified when the send completes.
        this.sendPacket(packet, new GenericFutureListener[0]);
    }
    
    public void sendPacket(OutPacket packet, GenericFutureListener[] listeners) {
        try {
            this.netManager.scheduleOutboundPacket(packet, listeners);
        } catch (Exception ex) {
            Gdx.app.error("Multiplayer", "Can't send packet", ex);
        }
    }
    
    /* ----- Receive Packets ----- */
    public void handlePacketKeepAlive(PacketInKeepAlive packet) {
        // Echoes the server's time value back unchanged.
        this.sendPacket(new PacketOutKeepAlive(packet.getTime()));
    }
    
    public void handlePacketDisconnect(PacketInDisconnect packet) {
        this.netManager.closeChannel(packet.getMessage());
    }
    
    public void handlePacketAuthenticationRequest(PacketInAuthenticationRequest packet) {
        // An empty address closes the connection instead of sending a response.
        if (packet.getIPAddress().isEmpty()) {
            this.netManager.closeChannel("Empty ip address??");
            return;
        }
        this.ipAddress = packet.getIPAddress();
        // The response is MD5 of (MD5 of the password, followed by the address string), so the
        // same password yields a different response for each address the server reports.
        String passwordHash = CryptManager.createMD5(CryptManager.createMD5(this.password)
                + packet.getIPAddress());
        this.sendPacket(new PacketOutAuthenticationResponse(passwordHash));
    }
    
    public void handlePacketLoginSuccess(PacketInLoginSuccess packet) {
        if (this.connectScreen != null)
            this.connectScreen.setCurrentText("Login erfolgreich");
        Gdx.app.log("Multiplayer", "Connected to server!");
        
        // The local player takes the entity id assigned by the server and the username from
        // setLoginDetails.
        CameraPlayer player = new CameraPlayer(packet.getEntityID(), this.username);
        // Server locations count tiles; multiplying by 16 turns them into setPosition's units, so
        // tile (5, 3) becomes (80, 48).
        player.setPosition(packet.getLocation().getPosX() * 16, packet.getLocation().getPosY() * 16);
        GameScreen gameScreen = new GameScreen(player);
        // The main world is loaded, the screen switches to the login world and then chunks are
        // updated, all before the screen is shown.
        gameScreen.loadMainWorld();
        gameScreen.switchToWorld(packet.getLocation().getWorld());
        gameScreen.updateChunks(false);
        
        PokemonGame.getGameInstance().setScreen(gameScreen);
    }
    
    public void handlePacketPlayerSpawn(PacketInPlayerSpawn packet) {
        Gdx.app.log("Multiplayer", "Spawn player with id " + packet.getEntityID() + " and name " + packet.getUserName());
        Player player = new Player(packet.getEntityID(), packet.getUserName());
        player.setPosition(packet.getLocation().getPosX() * 16, packet.getLocation().getPosY() * 16);
        player.setFaceDirection(packet.getFace());
        GameScreen.getGameScreen().getCurrentWorld().spawnEntity(player);
    }
    
    public void handlePacketEntityRemove(PacketInEntityRemove packet) {
        Gdx.app.log("Multiplayer", "Removed entity with id " + packet.getEntityID());
        GameScreen.getGameScreen().getCurrentWorld().removeEntity(packet.getEntityID());
    }
    
    public void handlePacketEntityTeleport(PacketInEntityTeleport packet) {
        Entity entity = GameScreen.getGameScreen().getCurrentWorld().getEntity(packet.getEntityID());
        // Ids not found in the current world are ignored.
        if (entity == null) return;
        entity.cancelWalk(false);
        entity.setPosition(packet.getDestinition().getPosX() * 16, packet.getDestinition().getPosY() * 16);
        entity.setFaceDirection(packet.getFace());
    }
    
    public void handlePacketEntityWalk(PacketInEntityWalk packet) {
        Entity entity = GameScreen.getGameScreen().getCurrentWorld().getEntity(packet.getEntityID());
        if (entity == null) return;
        // Any running walk is completed first. The entity is then snapped to the server's current
        // location only if it differs, so the new step in the sent direction starts from where the
        // server places it.
        entity.finishWalk();
        if (!entity.getLocation().equalsCoords(packet.getCurrentLocation()))
            entity.setPosition(packet.getCurrentLocation().getPosX() * 16, packet.getCurrentLocation().getPosY() * 16);
        entity.doStep(packet.getFace());
    }
    
    public void handlePacketFadeScreen(PacketInFadeScreen packet) {
        if (packet.getFadeType() == PacketInFadeScreen.FadeType.FADE_OUT) {
            // While the screen fades out, packet receiving is paused and input is blocked. The
            // callback turns receiving back on when the fade ends, but input stays blocked until a
            // fade-in packet arrives.
            this.netManager.setReceivePacketsEnabled(false);
            GameScreen.getGameScreen().getPlayerInput().setBlocked(true);
            GameScreen.getGameScreen().fadeOut(packet.getDuration(), new Runnable() {
                    @Override
                    public void run() {
                        netManager.setReceivePacketsEnabled(true);
                    }
            });
        } else {
            // Any fade type other than FADE_OUT is treated as a fade in and unblocks input.
            GameScreen.getGameScreen().fadeIn(packet.getDuration(), null);
            GameScreen.getGameScreen().getPlayerInput().setBlocked(false);
        }
    }
    
    public void handlePacketFadeEntity(PacketInFadeEntity packet) {
        // Likewise, any type other than FADE_OUT fades the entity in.
        if (packet.getFadeType() == PacketInFadeEntity.FadeType.FADE_OUT)
            GameScreen.getGameScreen().fadeEntityOut(packet.getEntityID(), packet.getDuration());
        else
            GameScreen.getGameScreen().fadeEntityIn(packet.getEntityID(), packet.getDuration());
    }
    
    public void handlePacketSwitchWorld(PacketInSwitchWorld packet) {
        // A failed world switch closes the connection and leaves the player where it was.
        if (!GameScreen.getGameScreen().switchToWorld(packet.getDestinition().getWorld())) {
            this.netManager.closeChannel("Can't switch world?? Come on, report this :)");
            return;
        }
        // The walk is cancelled and the player moved only after the switch has succeeded.
        GameScreen.getGameScreen().getPlayer().cancelWalk(false);
        GameScreen.getGameScreen().getPlayer().setPosition(packet.getDestinition().getPosX() * 16, packet.getDestinition().getPosY() * 16);
    }
    
    public void handlePacketUpdateEntityID(PacketInUpdateEntityID packet) {
        World world = GameScreen.getGameScreen().getCurrentWorld();
        Player player = GameScreen.getGameScreen().getPlayer();
        
        // Removal has to come before the id changes, because removeEntity finds the entity by id;
        // spawning again then registers it under the new id.
        world.removeEntity(player.getEntityID());
        player.setEntityID(packet.getNewEntityID());
        world.spawnEntity(player);
        Gdx.app.log("Multiplayer", "Updated entity id to " + packet.getNewEntityID());
    }
    
    public void handlePacketEntityState(PacketInEntityState packet) {
        Entity entity = GameScreen.getGameScreen().getCurrentWorld().getEntity(packet.getEntityID());
        // Ids not found in the current world are ignored.
        if (entity == null) return;
        entity.setState(packet.getState());
    }
    
}
