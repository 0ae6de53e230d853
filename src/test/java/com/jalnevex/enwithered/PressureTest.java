/*
 * Checks the pressure applied inside restricted land and the resistance earned from kills. Soul
 * sand valley is tier 1 and basalt deltas tier 2, under the default 300-second timer, so no test
 * here reaches expiry. Debuffs, spawns and progression are set through the same entry strings a
 * player would write. Malformed entries among them must be skipped or fall back to defaults. Spawn
 * picks are made predictable by replacing the level's random source, and resistance is checked on
 * the client side as well as the server.
 */
package com.jalnevex.enwithered;

import static org.junit.jupiter.api.Assertions.*;

import com.jalnevex.enwithered.util.BiomeUtil;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PressureTest {
    Game g;

    @BeforeEach
    void boot() throws Exception {
        g = new Game().set(Config.RESTRICTED_BIOMES, List.of("minecraft:soul_sand_valley", "minecraft:basalt_deltas:2"));
    }

    /**
     * Looks up an effect by its id.
     */
    static MobEffect effect(String id) { return BuiltInRegistries.f_256974_.m_7745_(new ResourceLocation(id)); }

    @Test
    void tierDebuffsAreTheUnionUpToTheTierAtTheHighestLevel() {
        // Slowness is listed at level 3 for tier 1 and level 2 for tier 2. Weakness and hunger are
        // tier 2, and poison is tier 3. The unknown effect is dropped, and nausea's bad level
        // falls back to 1.
        g.set(Config.DEBUFFS_BY_TIER, List.of("minecraft:slowness@3", "minecraft:slowness@2:2", "minecraft:weakness:2",
                "minecraft:poison:3", "minecraft:no_such_effect", "minecraft:hunger@999:2", "minecraft:nausea@x"));
        ServerPlayer p = g.join(250.5);
        g.ticks(1);
        // The highest slowness level, 3, is checked as 2, its level less one; hunger's 999 ends at
        // the cap of 255.
        assertEquals(2, p.m_21124_(effect("slowness")).m_19564_());
        assertEquals(0, p.m_21124_(effect("weakness")).m_19564_());
        assertEquals(255, p.m_21124_(effect("hunger")).m_19564_());
        assertEquals(0, p.m_21124_(effect("nausea")).m_19564_());
        // Poison belongs to tier 3, above the player's tier 2.
        assertNull(p.m_21124_(effect("poison")));
        // 300 ticks on, weakness is still there while the player stays.
        g.ticks(300);
        assertNotNull(p.m_21124_(effect("weakness")));
    }

    @Test
    void spawnsNearThePlayerOncePerCooldownUpToTheCap() {
        // A one-second cooldown is 20 ticks, with at most 2 zombies nearby and a radius of 6.
        g.set(Config.SPAWN_BY_TIER, List.of("minecraft:zombie")).set(Config.SPAWN_COOLDOWN_SECONDS, 1)
                .set(Config.SPAWN_MAX_NEARBY, 2).set(Config.SPAWN_RADIUS, 6);
        ServerPlayer p = g.join(150.5);
        // The first attempt comes on the first tick inside, without waiting for a cooldown.
        g.ticks(1);
        assertEquals(1, g.spawned(EntityType.ZOMBIE).size());
        g.ticks(19);
        assertEquals(1, g.spawned(EntityType.ZOMBIE).size());
        // The second zombie comes exactly 20 ticks after the first; after that, the cap of 2 stops
        // any more.
        g.ticks(1);
        assertEquals(2, g.spawned(EntityType.ZOMBIE).size());
        g.ticks(100);
        assertEquals(2, g.spawned(EntityType.ZOMBIE).size());
        for (Entity z : g.spawned(EntityType.ZOMBIE)) {
            double d = Math.hypot(z.m_20185_() - p.m_20185_(), z.m_20189_() - p.m_20189_());
            // With radius 6, spawns land 3 to 7 blocks away horizontally, on the ground at y=64.
            assertTrue(d >= 3 && d <= 7, "distance " + d);
            assertEquals(64, z.m_20186_());
        }
    }

    @Test
    void weightedPickFollowsTheRollAcrossLowerTiersAndMalformedEntriesFallBack() {
        // Zombie's tier x falls back to 1 with weight 3, and skeleton's weight abc falls back to 1
        // at tier 2. Wither is tier 3, and the bad id is dropped, so the tier-2 pool weighs 3 + 1
        // = 4.
        g.set(Config.SPAWN_BY_TIER, List.of("minecraft:zombie:x*3", "minecraft:skeleton:2*abc", "minecraft:wither:3", "bad id!:1"))
                .set(Config.SPAWN_COOLDOWN_SECONDS, 1);
        int[] roll = {3};
        g.level.f_46441_ = new RandomSource() {
            // Every draw that takes a bound returns roll[0], whatever the bound.
            @Override public int m_188503_(int bound) { return roll[0]; }

            @Override public double m_188500_() { return 0.5; }

            @Override public float m_188501_() { return 0f; }
        };
        g.join(250.5);
        g.ticks(1);
        // Roll 3 picks the skeleton and roll 2 the zombie. That matches weights laid end to end in
        // list order: zombie 0 to 2, skeleton 3.
        assertEquals(1, g.spawned(EntityType.SKELETON).size());
        roll[0] = 2;
        g.ticks(20);
        assertEquals(1, g.spawned(EntityType.ZOMBIE).size());
        // The tier-3 wither is never in a tier-2 pool.
        assertEquals(0, g.spawned(EntityType.WITHER).size());
    }

    @Test
    void perTierSpawnCapsFallBackPastTheListAndSpawnRulesApplyWithLight() {
        // The cap list [0] covers tier 1 only, so tier 2 falls back to spawnMaxNearby's default of
        // 6.
        g.set(Config.SPAWN_BY_TIER, List.of("minecraft:zombie")).set(Config.SPAWN_MAX_NEARBY_BY_TIER, List.of(0))
                .set(Config.SPAWN_COOLDOWN_SECONDS, 1);
        g.join(150.5);
        g.ticks(30);
        assertEquals(0, g.spawned(EntityType.ZOMBIE).size());
        g.move(250.5);
        g.ticks(20);
        assertEquals(1, g.spawned(EntityType.ZOMBIE).size());
        // With the mob's own rules on, the level's light as set blocks spawns until it is lowered
        // to 0.
        g.set(Config.SPAWN_IGNORE_LIGHT, false);
        g.ticks(40);
        assertEquals(1, g.spawned(EntityType.ZOMBIE).size());
        g.level.light = 0;
        g.ticks(20);
        assertEquals(2, g.spawned(EntityType.ZOMBIE).size());
    }

    @Test
    void firstWitherAndFirstDragonKillByAPlayerGiveOneEach() {
        ServerPlayer p = g.join(0.5);
        // The second Wither kill gives nothing, and neither does a Dragon with no killer, so the
        // total is 2.
        g.kill(EntityType.WITHER, p);
        g.kill(EntityType.WITHER, p);
        g.kill(EntityType.ENDER_DRAGON, p);
        g.kill(EntityType.ENDER_DRAGON, null);
        assertEquals(2, BiomeUtil.getResistance(p));
        assertEquals(2, BiomeUtil.getResistance(g.mc.f_91074_));
        // With boss progression off, a new player's Wither kill gives no resistance.
        g.set(Config.VANILLA_BOSS_PROGRESSION, false);
        ServerPlayer other = g.server.m_6846_().join(UUID.randomUUID(), g.level, 0.5, 64, 0.5);
        g.kill(EntityType.WITHER, other);
        assertEquals(0, BiomeUtil.getResistance(other));
    }

    @Test
    void listedEntitiesGiveOneEachOnceAndABossOnlyOnce() {
        // The unparsable id is skipped. The Wither is both listed and a vanilla boss, yet counts
        // once.
        g.set(Config.PROGRESSION_ENTITIES, List.of("minecraft:zombie", "minecraft:wither", "not an id!"));
        ServerPlayer p = g.join(0.5);
        g.kill(EntityType.ZOMBIE, p);
        g.kill(EntityType.ZOMBIE, p);
        g.kill(EntityType.WITHER, p);
        assertEquals(2, BiomeUtil.getResistance(p));
    }
}
