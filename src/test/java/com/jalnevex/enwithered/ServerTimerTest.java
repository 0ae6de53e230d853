/*
 * Checks the server-side timer kept in each player's persistent tag. Soul sand valley is tier 1 at
 * 10 s (200 ticks), and basalt deltas is tier 2 at 1 s (20 ticks). Tests move a player between
 * biomes and dimensions, and through logins, deaths and respawns. They read the stored
 * remainingTicks and expired keys, the effects applied at expiry and the client's HUD state.
 * Timing is asserted tick by tick: a timer expires on the tick it reaches zero, and its penalty
 * lands on the tick after.
 */
package com.jalnevex.enwithered;

import static org.junit.jupiter.api.Assertions.*;

import com.jalnevex.enwithered.client.EnwitheredHud;
import com.jalnevex.enwithered.util.BiomeUtil;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ServerTimerTest {
    Game g;

    @BeforeEach
    void boot() throws Exception {
        g = new Game().set(Config.RESTRICTED_BIOMES, List.of("minecraft:soul_sand_valley", "minecraft:basalt_deltas:2"))
                .set(Config.TIER_SECONDS, List.of(10, 1));
    }

    @Test
    void modLoadsWithConfigCachesAndOverlay() {
        // Boot leaves this value untouched, so it shows the spec's default.
        assertEquals(300, Config.TIMER_SECONDS.get());
        // The tier index for basalt deltas follows its :2 entry.
        assertEquals(2, BiomeUtil.getTierIndex(g.level, Game.pos(250, 64)));
        // Loading the mod registers the overlay under this key.
        assertTrue(ForgeGui.OVERLAYS.containsKey("enwithered:enwithered_timer"));
    }

    @Test
    void countdownRunsWhileRestrictedAndHudStateKeepsComing() {
        g.join(0.5);
        g.ticks(5);
        // Plains create no timer at all.
        assertFalse(g.tag().m_128441_("remainingTicks"));
        g.move(150.5);
        g.ticks(5);
        // Entering tier 1 starts 200 ticks; five ticks later, 195 remain.
        assertEquals(195, g.tag().m_128451_("remainingTicks"));
        // Only the client steps out: the server's HUD messages, every 10 ticks, keep it restricted.
        g.mc.f_91074_.m_7678_(0.5, 64, 0.5, 0, 0);
        g.ticks(100);
        // The server keeps counting: 195 - 100 = 95.
        assertEquals(95, g.tag().m_128451_("remainingTicks"));
        assertTrue(EnwitheredHud.isRestrictedForVisuals());
        // A tier with less time cuts the stored timer down.
        g.move(250.5);
        g.ticks(1);
        // min(95, 20) = 20, less the tick just run, leaves 19.
        assertEquals(19, g.tag().m_128451_("remainingTicks"));
    }

    @Test
    void expiryBringsWitherAndDarknessFromTheNextTick() {
        g.set(Config.WITHER_AMPLIFIER, 2);
        ServerPlayer p = g.join(250.5);
        // Twenty ticks use up tier 2's timer and set expired, but Wither waits for the next tick.
        g.ticks(20);
        assertTrue(g.tag().m_128471_("expired"));
        assertNull(p.m_21124_(MobEffects.f_19615_));
        g.ticks(1);
        // WITHER_AMPLIFIER 2 shows as amplifier 2, with Darkness alongside.
        assertEquals(2, p.m_21124_(MobEffects.f_19615_).m_19564_());
        assertNotNull(p.m_21124_(MobEffects.f_216964_));
        g.ticks(200);
        // Wither is still present 200 ticks later.
        assertNotNull(p.m_21124_(MobEffects.f_19615_));
    }

    @Test
    void instantDefeatKillsOnTheTickAfterExpiry() {
        g.set(Config.DEFEAT_INSTANTLY, true);
        ServerPlayer p = g.join(250.5);
        g.ticks(20);
        // Expired on tick 20 but still alive; death comes on tick 21.
        assertFalse(p.isDeadOrDying());
        g.ticks(1);
        assertTrue(p.isDeadOrDying());
    }

    @Test
    void leavingClearsTimerEffectsAndHud() {
        g.set(Config.DEBUFFS_BY_TIER, List.of("minecraft:poison"));
        ServerPlayer p = g.join(250.5);
        g.ticks(25);
        assertNotNull(p.m_21124_(MobEffects.f_19615_));
        g.move(0.5);
        // The move alone, without a tick, removes Wither and Darkness and both timer keys.
        assertNull(p.m_21124_(MobEffects.f_19615_));
        assertNull(p.m_21124_(MobEffects.f_216964_));
        assertFalse(g.tag().m_128441_("remainingTicks") || g.tag().m_128441_("expired"));
        assertFalse(EnwitheredHud.isRestrictedForVisuals());
        // The tier debuff, poison, is gone after the next tick.
        g.ticks(1);
        assertTrue(p.getActiveEffects().isEmpty());
        assertEquals(List.of(), g.hud());
        // Effects from the world outside, such as a wither skeleton's hit, are not the mod's to clear.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 200, 0, false, true));
        g.ticks(1);
        g.kill(EntityType.WITHER, p);
        assertNotNull(p.m_21124_(MobEffects.f_19615_));
    }

    @Test
    void dimensionChangeRecomputesTheTier() {
        // A nether filled with basalt deltas, so the tier must come from the level the player is
        // now in.
        ServerLevel nether = new ServerLevel(g.server, "minecraft:the_nether", 1);
        nether.addBiome("minecraft:basalt_deltas", -1000, -1000, 1000, 1000);
        ServerPlayer p = g.join(0.5);
        p.changeDimension(nether, 0.5, 64, 0.5);
        g.mc.follow(p);
        g.ticks(1);
        // Tier 2's 20 ticks, with one spent.
        assertEquals(19, g.tag().m_128451_("remainingTicks"));
    }

    @Test
    void loginSendsResistanceAndHudAndLogoutForgetsTheSpawnSchedule() {
        g.set(Config.SPAWN_BY_TIER, List.of("minecraft:zombie")).set(Config.SPAWN_COOLDOWN_SECONDS, 1000);
        ServerPlayer p = g.join(150.5);
        // One zombie on the first tick; the 1000-second cooldown would block another for 20000
        // ticks.
        g.ticks(1);
        BiomeUtil.setResistance(p, 1);
        g.server.m_6846_().leave(p);
        g.join(250.5);
        // Login sends the resistance and the HUD state before any tick: tier 2 less resistance 1
        // gives effective tier 1.
        assertEquals(1, BiomeUtil.getResistance(g.mc.f_91074_));
        assertTrue(EnwitheredHud.isRestrictedForVisuals());
        assertEquals(1, EnwitheredHud.getEffectiveTierForVisuals());
        g.ticks(1);
        // A second zombie on the first tick after rejoining shows that logout dropped the
        // cooldown.
        assertEquals(2, g.spawned(EntityType.ZOMBIE).size());
    }

    @Test
    void deathCarriesProgressAndRefillsAnExpiredTimerAfterRespawn() {
        // A tier-3 biome with 20-tick timers and zombie listed for progression. The spawn point
        // lies inside the biome, so the respawn lands in restricted land.
        g.set(Config.RESTRICTED_BIOMES, List.of("minecraft:basalt_deltas:3")).set(Config.TIER_SECONDS, List.of(1, 1, 1))
                .set(Config.PROGRESSION_ENTITIES, List.of("minecraft:zombie"));
        g.level.spawnPos = new BlockPos(250, 64, 0);
        ServerPlayer p = g.join(250.5);
        g.kill(EntityType.WITHER, p);
        g.kill(EntityType.ZOMBIE, p);
        // 25 ticks pass the 20-tick timer, so the player dies with an expired timer.
        g.ticks(25);
        p.m_6469_(new DamageSource(null), 100f);
        g.mc.follow(g.server.m_6846_().respawn(p));
        ServerPlayer body = g.mc.serverPlayer();
        // Respawning builds a new player object, and the mod's tag and resistance must carry over
        // to it.
        assertNotSame(p, body);
        assertEquals(2, BiomeUtil.getResistance(body));
        assertTrue(g.tag().m_128471_("bossWitherDone"));
        assertTrue(g.tag().m_128469_("entityProgress").m_128471_("minecraft:zombie"));
        assertTrue(g.tag().m_128471_("respawnPending"));
        g.ticks(1);
        assertFalse(g.tag().m_128441_("respawnPending") || g.tag().m_128471_("expired"));
        // On the first tick after respawn, the pending flag is used up and the timer refills to
        // 20, less that tick: 19.
        assertEquals(19, g.tag().m_128451_("remainingTicks"));
    }

    @Test
    void respawnOutsideClearsTheHudAtOnce() {
        ServerPlayer p = g.join(250.5);
        assertTrue(EnwitheredHud.isRestrictedForVisuals());
        // No tick runs between the respawn and the check, so the respawn alone clears the client's
        // HUD state.
        p.m_6469_(new DamageSource(null), 100f);
        g.mc.follow(g.server.m_6846_().respawn(p));
        assertFalse(EnwitheredHud.isRestrictedForVisuals());
    }

    @Test
    void turningInstantDefeatOffRestartsAnExpiredTimer() {
        g.join(250.5);
        g.ticks(21);
        assertTrue(g.tag().m_128471_("expired"));
        // Across two reloads, the second sees instant defeat go from on to off, so the expired
        // timer restarts at tier 2's full 20 ticks.
        g.set(Config.DEFEAT_INSTANTLY, true).set(Config.DEFEAT_INSTANTLY, false);
        assertFalse(g.tag().m_128471_("expired"));
        assertEquals(20, g.tag().m_128451_("remainingTicks"));
    }

    @Test
    void debugCommandRepliesToPlayersAndFailsForTheConsole() {
        // Threshold 0 with y=64 gives heightTier 0, and the fortress entry does not apply at the
        // player's position.
        g.set(Config.TIER_HEIGHTS, List.of(0)).set(Config.RESTRICTED_STRUCTURES, List.of("minecraft:fortress:3"));
        ServerPlayer p = g.join(250.5);
        BiomeUtil.setResistance(p, 1);
        g.server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), "/enwithered debug");
        // Base tier 2 from the biome, less resistance 1, gives effective tier 1 and its 10
        // seconds.
        assertEquals(List.of(String.join("\n",
                "[Enwithered Debug] Position 250, 64, 0 in dimension: minecraft:overworld",
                "- Biome: minecraft:basalt_deltas (listed, tier=2)",
                "- Height thresholds: [0] -> y=64, heightTier=0",
                "- Structure: none detected at player pos",
                "- Base tier: 2, resistance: 1, effective tier: 1",
                "- Timer seconds for effective tier: 10")), p.chat);
        CommandSourceStack console = g.server.createCommandSourceStack();
        // The console's source has no player, so it gets the error text instead of a report.
        g.server.getCommands().performPrefixedCommand(console, "/enwithered debug");
        assertEquals(List.of("A player is required to run this command here"), console.console);
    }
}
