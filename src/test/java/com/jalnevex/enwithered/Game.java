/*
 * Test fixture that loads the mod's entry point and builds one server, one overworld level and one
 * client, laying out the biomes in its constructor. Tests chain set calls to change a config value
 * and reload it. They join or move the single player at y=64 and z=0.5, and advance the game one
 * tick at a time. They then read back the mod's persistent tag, the spawned entities and the HUD's
 * draw calls. Each test gets a fresh Game, while the config values stay static across tests.
 */
package com.jalnevex.enwithered;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoader;

/**
 * Boots the mod through the stand-in's loader, as the game would, in a world of plains with soul
 * sand valley from x=100 and basalt deltas from x=200.
 */
final class Game {
    final ModLoader loader = ModLoader.load(Enwithered.class, Dist.CLIENT);
    final MinecraftServer server = new MinecraftServer();
    final ServerLevel level = new ServerLevel(server, "minecraft:overworld", 7);
    final Minecraft mc = new Minecraft();

    Game() throws Exception {
        level.addBiome("minecraft:soul_sand_valley", 100, -1000, 199, 1000);
        level.addBiome("minecraft:basalt_deltas", 200, -1000, 299, 1000);
        mc.tick();
    }

    /** Sets a value as a player would in the config file, which Forge then reloads. */
    <T> Game set(ForgeConfigSpec.ConfigValue<T> value, T setting) {
        value.set(setting);
        loader.reloadConfigs();
        return this;
    }

    ServerPlayer join(double x) { return mc.join(server, level, x, 64, 0.5); }

    void move(double x) { mc.movePlayer(x, 64, 0.5); }

    void ticks(int n) {
        for (int i = 0; i < n; i++) mc.tick();
    }

    /**
     * Reads the mod's own compound from the current server player, so after a respawn it follows
     * the new body. Tests read keys such as remainingTicks and expired from it.
     */
    CompoundTag tag() { return mc.serverPlayer().getPersistentData().m_128469_("enwithered"); }

    static BlockPos pos(int x, int y) { return new BlockPos(x, y, 0); }

    /**
     * A null killer gives a death that no player caused.
     */
    void kill(EntityType<? extends Mob> type, ServerPlayer killer) {
        Mob mob = type.m_20615_(level);
        level.m_7967_(mob);
        mob.m_6469_(new DamageSource(killer), 1000f);
    }

    List<Entity> spawned(EntityType<?> type) { return level.entities().stream().filter(e -> e.m_6095_() == type).toList(); }

    /**
     * Draws one frame at 320x240 and returns the calls in draw order: frame, fill, title and then
     * time. The last entry is therefore the time text.
     */
    List<String> hud() {
        GuiGraphics graphics = new GuiGraphics();
        new ForgeGui().render(graphics, 320, 240);
        return graphics.drawn;
    }
}
