// Stand-in for Minecraft 1.20.1, not the real game.
package net.minecraft.client;

import java.util.UUID;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/** The client, with the server it plays on in the same process, as in a single-player game. */
public class Minecraft {
    private static Minecraft instance;
    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** font */
    public final Font f_91062_ = new Font();
    public boolean paused;
    private MinecraftServer server;
    private final UUID profileId = UUID.randomUUID();

    public Minecraft() { instance = this; }

    /** getInstance */
    public static Minecraft m_91087_() { return instance; }

    /** isPaused */
    public boolean m_91104_() { return paused; }

    /** The client enters a copy of the level: the same ground and biomes, and a new player entity under its own id. */
    public void enter(Level level, double x, double y, double z) {
        f_91073_ = new ClientLevel(level);
        f_91074_ = new LocalPlayer(f_91073_);
        f_91074_.setUUID(profileId);
        f_91074_.m_7678_(x, y, z, 0, 0);
    }

    /** The client enters the level, then the server logs its player in there. */
    public ServerPlayer join(MinecraftServer server, ServerLevel level, double x, double y, double z) {
        this.server = server;
        enter(level, x, y, z);
        return server.m_6846_().join(profileId, level, x, y, z);
    }

    /** After a respawn or a dimension change, the client takes up the server player's new level and place. */
    public void follow(ServerPlayer player) { enter(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_()); }

    public ServerPlayer serverPlayer() {
        return server.m_6846_().m_11314_().stream().filter(p -> p.m_20148_().equals(f_91074_.m_20148_())).findFirst().orElseThrow();
    }

    /** Moves the player here and, as the movement packets would, on the server. */
    public void movePlayer(double x, double y, double z) {
        f_91074_.m_7678_(x, y, z, 0, 0);
        if (server != null) serverPlayer().m_7678_(x, y, z, 0, 0);
    }

    /** One game tick: the server's, then the client's with its player's tick. */
    public void tick() {
        if (server != null) server.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (!paused && f_91074_ != null) f_91074_.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
