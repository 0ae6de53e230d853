/*
 * Defines one Forge SimpleChannel with two server-to-client messages, each sent to a single
 * player. The first carries the HUD state (restricted flag, remaining and maximum ticks, effective
 * tier); the second carries the player's resistance count. register must run before any send, and
 * the mod's constructor calls it. On arrival the client passes the HUD values to EnwitheredHud and
 * the resistance to BiomeUtil, both as work queued through the network context.
 */
package com.jalnevex.enwithered.network;

import com.jalnevex.enwithered.client.EnwitheredHud;
import com.jalnevex.enwithered.util.BiomeUtil;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Server-to-client messages: the HUD state, and the player's resistance, so that the client's own
 * tier computation subtracts it.
 */
public final class NetworkHandler {

    private NetworkHandler() {}

    /**
     * The equals checks compare this version string on client and server, so both sides must
     * report the same value.
     */
    private static final String PROTOCOL = "1";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("enwithered", "main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private record HudMessage(boolean restricted, int remaining, int max, int effectiveTier) {}

    private record ResistanceMessage(int resistance) {}

    public static void register() {
        // Id 0. The decoder reads a boolean and then three ints in exactly the order the encoder
        // writes them, so changing one side alone misreads every field after the change.
        CHANNEL.registerMessage(0, HudMessage.class,
                (msg, buf) -> buf.writeBoolean(msg.restricted()).writeInt(msg.remaining()).writeInt(msg.max()).writeInt(msg.effectiveTier()),
                buf -> new HudMessage(buf.readBoolean(), buf.readInt(), buf.readInt(), buf.readInt()),
                (msg, ctx) -> handle(ctx, () -> EnwitheredHud.applyServerHud(msg.restricted(), msg.remaining(), msg.max(), msg.effectiveTier())));
        CHANNEL.registerMessage(1, ResistanceMessage.class,
                (msg, buf) -> buf.writeInt(msg.resistance()),
                buf -> new ResistanceMessage(buf.readInt()),
                (msg, ctx) -> handle(ctx, () -> BiomeUtil.setResistance(Minecraft.m_91087_().f_91074_, msg.resistance())));
    }

    /**
     * enqueueWork moves the update from the network thread onto the game's main thread. Marking
     * the packet handled tells Forge it was consumed.
     */
    private static void handle(Supplier<NetworkEvent.Context> ctx, Runnable work) {
        ctx.get().enqueueWork(work);
        ctx.get().setPacketHandled(true);
    }

    /**
     * remaining and max are in ticks: 40 of 200 is two seconds left of a ten-second timer.
     */
    public static void sendRestrictionHud(ServerPlayer player, boolean restricted, int remaining, int max, int effectiveTier) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new HudMessage(restricted, remaining, max, effectiveTier));
    }

    public static void sendResistance(ServerPlayer player, int resistance) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ResistanceMessage(resistance));
    }
}
