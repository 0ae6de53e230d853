/*
 * Declares the mod's common config with Forge's builder; other code reads each field through
 * get(), and the entry point registers the built spec. On every load or reload the handler
 * refreshes BiomeUtil and PlayerRestrictionHandler first. It then compares the instant-defeat flag
 * with its value at the previous load, so only a change from on to off restarts timers that had
 * run out. The HUD values are read when the bar is drawn, so setting them changes the next frame
 * even without a reload.
 */
package com.jalnevex.enwithered;

import com.jalnevex.enwithered.server.PlayerRestrictionHandler;
import com.jalnevex.enwithered.util.BiomeUtil;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * The mod's settings. Lists of tiers are 1-based: the first entry is tier 1. Every load or reload
 * rebuilds the caches of BiomeUtil and PlayerRestrictionHandler.
 */
@Mod.EventBusSubscriber(modid = "enwithered", bus = Mod.EventBusSubscriber.Bus.MOD)
public class Config {

    /**
     * Static fields initialise in textual order, so the builder must come before every define and
     * SPEC must stay after the last one. A value declared after SPEC would not be part of the
     * built spec.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Matched ignoring case and surrounding spaces, so " top_right " works; an unknown name puts
     * the bar on the bottom row.
     */
    public static final ForgeConfigSpec.ConfigValue<String> HUD_ANCHOR = BUILDER
            .comment("Where the timer bar sits: TOP_LEFT, TOP_CENTER, TOP_RIGHT, CENTER_LEFT, CENTER, CENTER_RIGHT,",
                    "BOTTOM_LEFT, BOTTOM_CENTER or BOTTOM_RIGHT")
            .define("hudAnchor", "BOTTOM_CENTER");
    public static final ForgeConfigSpec.IntValue HUD_OFFSET_X = BUILDER
            .comment("Pixels added to the anchor's x; the bar is kept on screen")
            .defineInRange("hudOffsetX", 0, -4096, 4096);
    /**
     * With the defaults, the 13-pixel bar on a 240-pixel screen sits at y = 240 - 13 - 60 = 167,
     * and the title is drawn 11 pixels above it.
     */
    public static final ForgeConfigSpec.IntValue HUD_OFFSET_Y = BUILDER
            .comment("Pixels added to the anchor's y; the bar is kept on screen")
            .defineInRange("hudOffsetY", -60, -4096, 4096);

    /**
     * Fallback per tier: with tierSeconds [10, 1], tier 1 gets 200 ticks, tier 2 gets 20 ticks,
     * and a tier 3 would get 300 s.
     */
    public static final ForgeConfigSpec.IntValue TIMER_SECONDS = BUILDER
            .comment("Seconds a player may stay in restricted land when TIER_SECONDS gives none for the tier")
            .defineInRange("timerSeconds", 300, 1, 86400);
    public static final ForgeConfigSpec.BooleanValue DEFEAT_INSTANTLY = BUILDER
            .comment("When the timer runs out the player dies at once, instead of getting Wither and Darkness")
            .define("defeatInstantly", false);
    public static final ForgeConfigSpec.IntValue WITHER_AMPLIFIER = BUILDER
            .comment("Amplifier of the Wither effect after the timer runs out (0 is level 1)")
            .defineInRange("witherAmplifier", 0, 0, 255);
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> TIER_SECONDS = BUILDER
            .comment("Timer seconds per tier, e.g. [300, 180, 60] for tiers 1, 2 and 3")
            .defineList("tierSeconds", List.of(), o -> o instanceof Integer);
    /**
     * A position above every threshold gets height tier 0: with [0], y=64 reports heightTier=0.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> TIER_HEIGHTS = BUILDER
            .comment("Height thresholds: at or below the highest is tier 1, at or below the next tier 2, e.g. [64, 0, -32]")
            .defineList("tierHeights", List.of(), o -> o instanceof Integer);

    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> RESTRICTED_BIOMES = BUILDER
            .comment("Restricted biomes: \"modid:biome\" (tier 1), \"modid:biome:tier\", or \"modid:*\" / \"modid:*:tier\"",
                    "for a whole namespace; an exact entry wins over its namespace")
            .defineList("restrictedBiomes", List.of(), o -> o instanceof String);
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> RESTRICTED_STRUCTURES = BUILDER
            .comment("Restricted structures, in the same forms as the biomes: \"modid:structure:tier\" or \"modid:*:tier\"")
            .defineList("restrictedStructures", List.of(), o -> o instanceof String);

    /**
     * Ids that do not parse, such as "not an id!", are skipped. A boss listed here and also
     * counted by vanillaBossProgression still gives only one point.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> PROGRESSION_ENTITIES = BUILDER
            .comment("Entities whose first kill by a player gives that player +1 resistance, e.g. \"minecraft:warden\"")
            .defineList("progressionEntities", List.of(), o -> o instanceof String);
    public static final ForgeConfigSpec.BooleanValue VANILLA_BOSS_PROGRESSION = BUILDER
            .comment("A player's first Wither kill and first Ender Dragon kill give +1 resistance each")
            .define("vanillaBossProgression", true);

    /**
     * A tier or weight that does not parse falls back to 1, and an invalid id is dropped. The pick
     * is weighted across the player's tier and all lower tiers.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> SPAWN_BY_TIER = BUILDER
            .comment("Mobs spawned near players in restricted land: \"namespace:path:tier*weight\" (tier and weight",
                    "optional, default 1); a tier also spawns the mobs of every lower tier")
            .defineList("spawnByTier", List.of(), o -> o instanceof String);
    public static final ForgeConfigSpec.IntValue SPAWN_COOLDOWN_SECONDS = BUILDER
            .comment("Seconds between spawn attempts for a player")
            .defineInRange("spawnCooldownSeconds", 30, 1, 86400);
    /**
     * Zero stops every spawn for the tiers it covers.
     */
    public static final ForgeConfigSpec.IntValue SPAWN_MAX_NEARBY = BUILDER
            .comment("No spawn while this many of the picked mob are near the player")
            .defineInRange("spawnMaxNearby", 6, 0, 1000);
    public static final ForgeConfigSpec.IntValue SPAWN_RADIUS = BUILDER
            .comment("Horizontal spawn radius in blocks (at least 4)")
            .defineInRange("spawnRadius", 16, 0, 128);
    public static final ForgeConfigSpec.BooleanValue SPAWN_IGNORE_LIGHT = BUILDER
            .comment("Spawn on any solid ground with free space; false uses the mob's own spawn rules, light included")
            .define("spawnIgnoreLight", true);
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> SPAWN_COOLDOWN_SECONDS_BY_TIER = BUILDER
            .comment("Per-tier spawn cooldown seconds; tiers past the list use spawnCooldownSeconds")
            .defineList("spawnCooldownSecondsByTier", List.of(), o -> o instanceof Integer);
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> SPAWN_MAX_NEARBY_BY_TIER = BUILDER
            .comment("Per-tier nearby caps; tiers past the list use spawnMaxNearby")
            .defineList("spawnMaxNearbyByTier", List.of(), o -> o instanceof Integer);
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> SPAWN_RADIUS_BY_TIER = BUILDER
            .comment("Per-tier spawn radii; tiers past the list use spawnRadius")
            .defineList("spawnRadiusByTier", List.of(), o -> o instanceof Integer);

    /**
     * Unknown effects are skipped, and a level that does not parse counts as 1. A level past the
     * cap ends at amplifier 255.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DEBUFFS_BY_TIER = BUILDER
            .comment("Extra effects in restricted land: \"namespace:path@level:tier\" (level and tier optional,",
                    "default 1); a tier also gets the effects of every lower tier, at the highest level listed")
            .defineList("debuffsByTier", List.of(), o -> o instanceof String);

    static final ForgeConfigSpec SPEC = BUILDER.build();

    /** The value at the last load, so that turning instant defeat off can restart expired timers. */
    private static boolean lastDefeatInstantly = false;

    /**
     * Runs for the first load and for every reload. The caches are rebuilt before any timer is
     * restarted. The stored flag starts false, so a first load with instant defeat on does nothing
     * extra. Turning it on and then off across two reloads restarts an expired tier-2 timer at its
     * full 20 ticks.
     */
    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        BiomeUtil.onConfigReloaded();
        PlayerRestrictionHandler.onConfigReloaded();
        boolean defeatInstantly = DEFEAT_INSTANTLY.get();
        if (lastDefeatInstantly && !defeatInstantly) {
            PlayerRestrictionHandler.onInstantDefeatDisabled();
        }
        // Stored on every load, even when it is unchanged, so the next reload compares against the
        // latest value.
        lastDefeatInstantly = defeatInstantly;
    }
}
