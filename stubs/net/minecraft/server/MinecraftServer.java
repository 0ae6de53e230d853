// Stand-in for Minecraft 1.20.1, not the real game.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Starting one makes it the current server and posts the command registration, as Forge does. */
public class MinecraftServer {
    private final PlayerList players = new PlayerList(this);
    private final RegistryAccess registries = new RegistryAccess();
    private final Commands commands = new Commands();
    public final List<ServerLevel> levels = new ArrayList<>();

    public MinecraftServer() {
        // Only the structure registry exists here, while the game's server carries every dynamic
        // registry.
        registries.add(Registries.f_256944_, new Registry<>(Registries.f_256944_));
        ServerLifecycleHooks.handleServerAboutToStart(this);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_()));
    }

    /** getPlayerList */
    public PlayerList m_6846_() { return players; }

    public RegistryAccess registryAccess() { return registries; }

    public Commands getCommands() { return commands; }

    /** The server console's command source. */
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null); }

    /**
     * Ticks only the levels, while the game's server tick also runs player connections and
     * autosaves.
     */
    public void tick() {
        for (ServerLevel level : levels) level.tick();
    }
}
