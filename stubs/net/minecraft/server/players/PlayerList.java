// Stand-in for Minecraft 1.20.1, not the real game.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** What each player's persistent data held when they left, as the player files keep it. */
    private final Map<UUID, CompoundTag> saved = new HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() { return players; }

    /** A player joins at the given place; the login is posted. */
    public ServerPlayer join(UUID id, ServerLevel level, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server, level);
        player.setUUID(id);
        if (saved.containsKey(id)) player.loadPersistentData(saved.get(id));
        player.m_7678_(x, y, z, 0, 0);
        level.m_7967_(player);
        players.add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void leave(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        ((ServerLevel) player.m_9236_()).removeEntity(player);
        players.remove(player);
        saved.put(player.m_20148_(), player.getPersistentData().m_6426_());
    }

    /** A new body at the level's spawn takes the old one's place: Clone, then PlayerRespawnEvent. */
    public ServerPlayer respawn(ServerPlayer old) {
        ServerLevel level = (ServerLevel) old.m_9236_();
        ServerPlayer player = new ServerPlayer(server, level);
        player.setUUID(old.m_20148_());
        player.m_7678_(level.spawnPos.m_123341_() + 0.5, level.spawnPos.m_123342_(), level.spawnPos.m_123343_() + 0.5, 0, 0);
        level.removeEntity(old);
        players.remove(old);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, old.isDeadOrDying()));
        level.m_7967_(player);
        players.add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
        return player;
    }
}
