// Stand-in for Minecraft 1.20.1, not the real game.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /** What this player's chat shows. */
    public final List<String> chat = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        this.server = server;
    }

    public void sendSystemMessage(Component message) { chat.add(message.getString()); }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(server, this); }

    /** Moves the player into another level and posts the dimension change. */
    public void changeDimension(ServerLevel to, double x, double y, double z) {
        // The game first posts a cancellable travel event and resyncs the client, but here the
        // move always happens.
        var from = m_9236_().m_46472_();
        ((ServerLevel) m_9236_()).removeEntity(this);
        to.m_7967_(this);
        m_7678_(x, y, z, 0, 0);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, to.m_46472_()));
    }
}
