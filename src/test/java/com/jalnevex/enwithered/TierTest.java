/*
 * Checks how BiomeUtil derives a tier index from configured biome and structure lists and from
 * height bands, lowers it by a player's resistance and turns it into a time limit. Biomes and
 * structures are placed by x range, and tiers are asserted at chosen positions; malformed entries
 * are expected to fall back to tier 1.
 */
package com.jalnevex.enwithered;

import static com.jalnevex.enwithered.Game.pos;
import static org.junit.jupiter.api.Assertions.*;

import com.jalnevex.enwithered.util.BiomeUtil;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class TierTest {

    @Test
    void tiersComeFromBiomesStructuresAndHeightLessResistance() throws Exception {
        Game g = new Game()
                .set(Config.RESTRICTED_BIOMES, List.of("minecraft:soul_sand_valley", "minecraft:basalt_deltas:3", "mymod:*:4", "mymod:ashlands:1"))
                .set(Config.RESTRICTED_STRUCTURES, List.of("minecraft:fortress:5", "minecraft:*:2"))
                .set(Config.TIER_HEIGHTS, List.of(-32, 0))
                .set(Config.TIER_SECONDS, List.of(100, 50));
        ServerLevel level = g.level;
        level.addBiome("mymod:ashlands", 300, -10, 309, 10);
        level.addBiome("mymod:frost", 310, -10, 319, 10);
        level.placeStructure("minecraft:fortress", 400, 50, -10, 420, 80, 10);
        level.placeStructure("minecraft:stronghold", 500, 50, -10, 520, 80, 10);
        assertEquals(0, BiomeUtil.getTierIndex(level, pos(0, 64)));
        assertEquals(1, BiomeUtil.getTierIndex(level, pos(150, 64)));
        assertEquals(3, BiomeUtil.getTierIndex(level, pos(250, 64)));
        // Ashlands matches both mymod:*:4 and mymod:ashlands:1, and the expected 1 shows that the
        // exact id wins over the wildcard.
        assertEquals(1, BiomeUtil.getTierIndex(level, pos(305, 64)));
        assertEquals(4, BiomeUtil.getTierIndex(level, pos(315, 64)));
        assertEquals(5, BiomeUtil.getTierIndex(level, pos(410, 64)));
        // The stronghold has no entry of its own, so it takes tier 2 from minecraft:*.
        assertEquals(2, BiomeUtil.getTierIndex(level, pos(510, 64)));
        // On the client copy of the level, the fortress is expected to give tier 0.
        assertEquals(0, BiomeUtil.getTierIndex(new ClientLevel(level), pos(410, 64)));
        // With heights -32 and 0, y=0 is expected to give tier 1, and y=-40, below -32, tier 2.
        assertEquals(1, BiomeUtil.getTierIndex(level, pos(0, 0)));
        assertEquals(2, BiomeUtil.getTierIndex(level, pos(0, -40)));

        ServerPlayer p = g.join(0.5);
        BiomeUtil.setResistance(p, 1);
        assertEquals(2, BiomeUtil.getTierIndex(level, pos(250, 64), p));
        // Tier 3 less resistance 1 is tier 2, which reads 50 seconds from the list, and 20 ticks
        // per second gives 1000.
        assertEquals(50 * 20, BiomeUtil.getTierMaxTicks(level, pos(250, 64), p));
        assertFalse(BiomeUtil.isRestricted(level, pos(150, 64), p));
        assertEquals(100, BiomeUtil.getSecondsForTierIndex(1));
        assertEquals(300, BiomeUtil.getSecondsForTierIndex(3));
    }

    @Test
    void malformedEntriesFallBackToTierOne() throws Exception {
        Game g = new Game()
                .set(Config.RESTRICTED_BIOMES, List.of("minecraft:soul_sand_valley:abc", " minecraft:basalt_deltas:-2 ", "  ", ":*:5"))
                .set(Config.TIER_SECONDS, List.of(0));
        assertEquals(1, BiomeUtil.getTierIndex(g.level, pos(150, 64)));
        assertEquals(1, BiomeUtil.getTierIndex(g.level, pos(250, 64)));
        assertEquals(0, BiomeUtil.getTierIndex(g.level, pos(0, 64)));
        // A configured 0 seconds is still expected to give 1.
        assertEquals(1, BiomeUtil.getSecondsForTierIndex(1));
    }
}
