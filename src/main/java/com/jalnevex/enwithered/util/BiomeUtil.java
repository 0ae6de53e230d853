package com.jalnevex.enwithered.util;

import com.jalnevex.enwithered.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Biome-based restriction utility.
 *
 * Reads configuration lists:
 *  - restricted biomes: either "modid:biome" (no tier, resolves to 1) or "modid:biome:tier"
 *
 * Provides helpers to determine if a position is restricted and to compute
 * a max timer (ticks) based on the configured TIER_SECONDS list mapped
 * from the 1-based tier index to timer values.
 */
public final class BiomeUtil {

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private BiomeUtil() {}

    /** Tag keys for per-player persistent data */
    private static final String TAG_ROOT = "enwithered";
    /**
     * Resistance is stored under these keys in player persistent data, so renaming either one
     * resets the stored value for existing players.
     */
    private static final String TAG_RESISTANCE = "resistance";

    /**
     * Builds a human-friendly debug report for the given position, using the same
     * computation logic as the timer system. Structure detection only works on the server.
     */
    public static String buildDebugReport(Level level, BlockPos pos, Player player) {
        ensureCache();
        StringBuilder sb = new StringBuilder();
        sb.append("[Enwithered Debug] Position ").append(pos.m_123341_()).append(", ")
                .append(pos.m_123342_()).append(", ").append(pos.m_123343_());
        sb.append(" in dimension: ").append(level.m_46472_().m_135782_());
        sb.append("\n");

        // Biome
        String id = getBiomeId(level, pos);
        Integer cfg = BIOME_TIER_MAP.get(id);
        int colon = id.indexOf(':');
        if (cfg == null && colon > 0) cfg = BIOME_NS_WILDCARDS.get(id.substring(0, colon));
        int biomeTier = 0;
        // A listed biome with no tier, or one listed through its namespace wildcard, shows the
        // tier that computeBaseTierIndex resolves for it.
        if (cfg != null) biomeTier = cfg > 0 ? cfg : 1;
        sb.append("- Biome: ").append(id.isEmpty() ? "<unknown>" : id)
                .append(cfg != null ? " (listed, tier=" + biomeTier + ")" : " (not listed)")
                .append("\n");

        // Height
        int[] heights = TIER_HEIGHTS_CACHE;
        boolean heightsConfigured = (heights != null && heights.length > 0);
        if (heightsConfigured) {
            sb.append("- Height thresholds: ").append(Arrays.toString(heights))
              .append(" -> y=").append(pos.m_123342_()).append(", heightTier=")
              .append(getTierIndexByHeight(pos.m_123342_()))
              .append("\n");
        } else {
            sb.append("- Height thresholds: <none>\n");
        }

        // Structure
        int structureTier = 0;
        String matched = null;
        if (level instanceof ServerLevel server) {
            var structureReg = server.m_9598_().m_175515_(Registries.f_256944_);
            // Exact configured structures
            if (STRUCTURE_ENTRIES != null && !STRUCTURE_ENTRIES.isEmpty()) {
                // This repeats getStructureTier step by step so the report shows the same tier the
                // timer uses; a change to one must be made in the other too.
                for (StructureEntry entry : STRUCTURE_ENTRIES) {
                    StructureStart start = null;
                    try {
                        Optional<Holder.Reference<Structure>> holderOpt = structureReg.m_203636_(entry.key);
                        if (holderOpt.isPresent()) {
                            Structure structure = holderOpt.get().m_203334_();
                            start = server.m_215010_().m_220494_(pos, structure);
                        }
                    } catch (Throwable ignored) {}
                    // If the first lookup throws, finds no holder or gives a start that fails
                    // m_73603_, the lookup is retried by key; the catch above exists so that this
                    // retry still runs.
                    if (start == null || !start.m_73603_()) {
                        start = server.m_215010_().m_220488_(pos, entry.key);
                    }
                    if (start != null && start.m_73603_()) {
                        structureTier = entry.configuredTier > 0 ? entry.configuredTier : 1;
                        matched = entry.id;
                        break;
                    }
                }
            }
            // Namespace wildcard structures
            if (matched == null && STRUCTURE_NS_WILDCARDS != null && !STRUCTURE_NS_WILDCARDS.isEmpty()) {
                for (Map.Entry<String, Integer> e : STRUCTURE_NS_WILDCARDS.entrySet()) {
                    String ns = e.getKey();
                    int cfgTier = e.getValue() != null ? e.getValue() : 0;
                    for (ResourceLocation rl : structureReg.m_6566_()) {
                        if (!ns.equals(rl.m_135827_())) continue;
                        ResourceKey<Structure> key = ResourceKey.m_135785_(Registries.f_256944_, rl);
                        StructureStart start = null;
                        try {
                            Optional<Holder.Reference<Structure>> holderOpt = structureReg.m_203636_(key);
                            if (holderOpt.isPresent()) {
                                Structure structure = holderOpt.get().m_203334_();
                                start = server.m_215010_().m_220494_(pos, structure);
                            }
                        } catch (Throwable ignored) {}
                        if (start == null || !start.m_73603_()) {
                            start = server.m_215010_().m_220488_(pos, key);
                        }
                        if (start != null && start.m_73603_()) {
                            structureTier = cfgTier > 0 ? cfgTier : 1;
                            matched = ns + ":*";
                            break;
                        }
                    }
                    if (matched != null) break;
                }
            }
            if (matched != null) {
                sb.append("- Structure: inside ").append(matched).append(" (tier=").append(structureTier).append(")\n");
            } else {
                sb.append("- Structure: none detected at player pos");
                boolean noStructuresConfigured = (STRUCTURE_ENTRIES == null || STRUCTURE_ENTRIES.isEmpty())
                        && (STRUCTURE_NS_WILDCARDS == null || STRUCTURE_NS_WILDCARDS.isEmpty());
                if (noStructuresConfigured) {
                    sb.append(" (no structures listed in config)");
                }
                sb.append("\n");
            }
        } else {
            sb.append("- Structure: client world (detection only reliable on server)\n");
        }

        // Base tier, resistance, effective tier
        int base = computeBaseTierIndex(level, pos);
        int resist = getResistance(player);
        int eff = Math.max(0, base - resist);
        sb.append("- Base tier: ").append(base).append(", resistance: ").append(resist).append(", effective tier: ").append(eff).append("\n");

        // An effective tier of 0 shows 0 seconds instead of the global fallback that
        // getSecondsForTierIndex would return for it.
        int seconds = (eff <= 0) ? 0 : getSecondsForTierIndex(eff);
        sb.append("- Timer seconds for effective tier: ").append(seconds);

        return sb.toString();
    }

    /** Biome tier map: "modid:biome" -> tier (0 resolves to 1). Populated on config reloads. */
    private static volatile Map<String, Integer> BIOME_TIER_MAP = Collections.emptyMap();
    /** Namespace wildcard map for biomes like "modid:*" -> tier. */
    private static volatile Map<String, Integer> BIOME_NS_WILDCARDS = Collections.emptyMap();

    /** Structure tier map: "modid:structure" -> tier (0 resolves to 1). Populated on config reloads. */
    private static volatile Map<String, Integer> STRUCTURE_TIER_MAP = Collections.emptyMap();
    private static volatile Map<String, Integer> STRUCTURE_NS_WILDCARDS = Collections.emptyMap();

    /** Cached tier timers list. */
    private static volatile int[] TIER_SECONDS_CACHE = new int[0];
    /** Cached tier heights list (sorted descending). */
    private static volatile int[] TIER_HEIGHTS_CACHE = new int[0];

    /** Meta info for structure strings, including config tier and parsed key. */
    private static final class StructureEntry {
        final String id;
        final ResourceKey<Structure> key;
        final int configuredTier;

        StructureEntry(String id, ResourceKey<Structure> key, int configuredTier) {
            this.id = id;
            this.key = key;
            this.configuredTier = configuredTier;
        }
    }
    private static volatile List<StructureEntry> STRUCTURE_ENTRIES = Collections.emptyList();

    private static volatile boolean triedBeforeConfig = false;

    /**
     * Reloads caches from config values.
     */
    public static void onConfigReloaded() {
        // Build tier timer cache (seconds)
        var seconds = Config.TIER_SECONDS.get();
        if (seconds == null || seconds.isEmpty()) {
            TIER_SECONDS_CACHE = new int[0];
        } else {
            int[] arr = new int[seconds.size()];
            for (int i = 0; i < seconds.size(); i++) {
                Integer v = seconds.get(i);
                // Null entries take the global timer and the rest are raised to at least 1, so a
                // configured tier never yields a zero-length timer.
                arr[i] = (v == null) ? Config.TIMER_SECONDS.get() : Math.max(1, v);
            }
            TIER_SECONDS_CACHE = arr;
        }
        // Build height thresholds cache (sorted descending for quick lookup)
        var heights = Config.TIER_HEIGHTS.get();
        if (heights == null || heights.isEmpty()) {
            TIER_HEIGHTS_CACHE = new int[0];
        } else {
            int[] arr = new int[heights.size()];
            for (int i = 0; i < heights.size(); i++) {
                Integer v = heights.get(i);
                arr[i] = (v == null) ? 0 : v;
            }
            // Sorting ascending and then reversing gives descending order, for example [0, 64,
            // -32] becomes [64, 0, -32], which getTierIndexByHeight relies on.
            Arrays.sort(arr);
            // reverse to descending
            int i = 0, j = arr.length - 1;
            while (i < j) { int t = arr[i]; arr[i] = arr[j]; arr[j] = t; i++; j--; }
            TIER_HEIGHTS_CACHE = arr;
        }
        var biomes = Config.RESTRICTED_BIOMES.get();
        if (biomes == null || biomes.isEmpty()) {
            BIOME_TIER_MAP = Collections.emptyMap();
            BIOME_NS_WILDCARDS = Collections.emptyMap();
        } else {
            Map<String, Integer> map = new HashMap<>(Math.max(16, biomes.size()));
            Map<String, Integer> nsMap = new HashMap<>();
            for (String s : biomes) {
                if (s == null) continue;
                String raw = s.trim();
                if (raw.isEmpty()) continue;
                String id;
                int tier = 0; // no tier -> resolves to 1
                int lastColon = raw.lastIndexOf(':');
                int firstColon = raw.indexOf(':');
                // Only a second colon splits off a tier: "minecraft:plains:3" gives id
                // "minecraft:plains" and tier 3, while "minecraft:plains" has one colon and stays
                // whole with tier 0.
                if (lastColon >= 0 && firstColon >= 0 && lastColon > firstColon) {
                    String maybeTier = raw.substring(lastColon + 1).trim();
                    id = raw.substring(0, lastColon).trim();
                    try {
                        tier = Integer.parseInt(maybeTier);
                        // Explicit tiers below 1 are raised to 1, so a stored 0 always means "no
                        // tier given", and lookups turn that 0 into tier 1.
                        if (tier < 1) tier = 1;
                    } catch (NumberFormatException ignored) {
                        // if not an int, the suffix is dropped and no tier is set
                        tier = 0;
                    }
                } else {
                    id = raw;
                }
                if (id.isEmpty()) continue;
                // Wildcard support: "modid:*" applies to all biomes in the namespace
                int colon = id.indexOf(':');
                // Only the exact form "ns:*" with a non-empty namespace counts as a wildcard, so
                // "minecraft:*:2" stores namespace "minecraft" at tier 2; a later duplicate id or
                // namespace overwrites the earlier one.
                if (colon > 0 && id.length() == colon + 2 && id.charAt(colon + 1) == '*') {
                    String ns = id.substring(0, colon);
                    nsMap.put(ns, tier);
                } else {
                    map.put(id, tier);
                }
            }
            BIOME_TIER_MAP = Collections.unmodifiableMap(map);
            BIOME_NS_WILDCARDS = Collections.unmodifiableMap(nsMap);
        }

        var structures = Config.RESTRICTED_STRUCTURES.get();
        if (structures == null || structures.isEmpty()) {
            STRUCTURE_TIER_MAP = Collections.emptyMap();
            STRUCTURE_NS_WILDCARDS = Collections.emptyMap();
            STRUCTURE_ENTRIES = Collections.emptyList();
        } else {
            Map<String, Integer> map = new HashMap<>(Math.max(16, structures.size()));
            Map<String, Integer> nsMap = new HashMap<>();
            for (String s : structures) {
                if (s == null) continue;
                String raw = s.trim();
                if (raw.isEmpty()) continue;
                String id;
                int tier = 0;
                int lastColon = raw.lastIndexOf(':');
                int firstColon = raw.indexOf(':');
                if (lastColon >= 0 && firstColon >= 0 && lastColon > firstColon) {
                    String maybeTier = raw.substring(lastColon + 1).trim();
                    id = raw.substring(0, lastColon).trim();
                    try {
                        tier = Integer.parseInt(maybeTier);
                        if (tier < 1) tier = 1;
                    } catch (NumberFormatException ignored) {
                        tier = 0;
                    }
                } else {
                    id = raw;
                }
                if (id.isEmpty()) continue;
                int colon = id.indexOf(':');
                if (colon > 0 && id.length() == colon + 2 && id.charAt(colon + 1) == '*') {
                    String ns = id.substring(0, colon);
                    nsMap.put(ns, tier);
                } else {
                    map.put(id, tier);
                }
            }
            STRUCTURE_TIER_MAP = Collections.unmodifiableMap(map);
            STRUCTURE_NS_WILDCARDS = Collections.unmodifiableMap(nsMap);
            // Build entries list for runtime lookups
            List<StructureEntry> entries = new ArrayList<>(map.size());
            for (Map.Entry<String, Integer> e : map.entrySet()) {
                String id = e.getKey();
                ResourceLocation rl = ResourceLocation.m_135820_(id);
                // Ids that give no location are left out of the runtime list, but they remain in
                // STRUCTURE_TIER_MAP.
                if (rl == null) continue;
                ResourceKey<Structure> key = ResourceKey.m_135785_(Registries.f_256944_, rl);
                int configured = e.getValue() != null ? e.getValue() : 0;
                entries.add(new StructureEntry(id, key, configured));
            }
            STRUCTURE_ENTRIES = Collections.unmodifiableList(entries);
        }
    }

    private static void ensureCache() {
        // If the biome map is empty, attempt to populate it once config is available
        if ((BIOME_TIER_MAP == null || BIOME_TIER_MAP.isEmpty()) && !triedBeforeConfig) {
            try {
                // Each cache is replaced by a new, fully built object through its volatile field,
                // and readers copy the field into a local before using it, so a reload never
                // exposes a half-built map or array.
                onConfigReloaded();
            } catch (IllegalStateException e) {
                // Config may not be loaded yet; remember we attempted
                triedBeforeConfig = true;
            }
        }
    }

    /**
     * Determine the biome registry id string at the given position.
     */
    public static String getBiomeId(Level level, BlockPos pos) {
        var holder = level.m_204166_(pos);
        return holder.m_203543_()
                .map(key -> key.m_135782_())
                .map(ResourceLocation::toString)
                .orElse("");
    }

    /**
     * Structure tier detection (server-only). Returns configured tier (minimum 1) if the position
     * is inside any of the configured structures; 0 otherwise.
     */
    private static int getStructureTier(Level level, BlockPos pos, int y, boolean heightsConfigured) {
        // Structure starts are only looked up on a ServerLevel; on a client level structures add
        // nothing to the tier.
        if (!(level instanceof ServerLevel server)) return 0; // Only works server-side
        if ((STRUCTURE_ENTRIES == null || STRUCTURE_ENTRIES.isEmpty())
                && (STRUCTURE_NS_WILDCARDS == null || STRUCTURE_NS_WILDCARDS.isEmpty())) {
            return 0;
        }

        var structureReg = server.m_9598_().m_175515_(Registries.f_256944_);
        // First check exact configured structures (resolved to ResourceKeys)
        if (STRUCTURE_ENTRIES != null && !STRUCTURE_ENTRIES.isEmpty()) {
            // The first matching entry returns, and its order follows the HashMap. If a position
            // lies in two listed structures, the tier comes from whichever is reached first, not
            // from the higher one.
            for (StructureEntry entry : STRUCTURE_ENTRIES) {
                StructureStart start = null;
                try {
                    Optional<Holder.Reference<Structure>> holderOpt = structureReg.m_203636_(entry.key);
                    if (holderOpt.isPresent()) {
                        Structure structure = holderOpt.get().m_203334_();
                        start = server.m_215010_().m_220494_(pos, structure);
                    }
                } catch (Throwable ignored) {}
                if (start == null || !start.m_73603_()) {
                    start = server.m_215010_().m_220488_(pos, entry.key);
                }
                if (start != null && start.m_73603_()) {
                    return entry.configuredTier > 0 ? entry.configuredTier : 1;
                }
            }
        }

        // Then check namespace wildcard structures by enumerating registered structures in namespace
        if (STRUCTURE_NS_WILDCARDS != null && !STRUCTURE_NS_WILDCARDS.isEmpty()) {
            for (Map.Entry<String, Integer> ent : STRUCTURE_NS_WILDCARDS.entrySet()) {
                String ns = ent.getKey();
                int cfgTier = ent.getValue() != null ? ent.getValue() : 0;
                // Enumerate all registered structures and only check those in this namespace
                for (ResourceLocation rl : structureReg.m_6566_()) {
                    if (!ns.equals(rl.m_135827_())) continue;
                    ResourceKey<Structure> key = ResourceKey.m_135785_(Registries.f_256944_, rl);
                    StructureStart start = null;
                    try {
                        Optional<Holder.Reference<Structure>> holderOpt = structureReg.m_203636_(key);
                        if (holderOpt.isPresent()) {
                            Structure structure = holderOpt.get().m_203334_();
                            start = server.m_215010_().m_220494_(pos, structure);
                        }
                    } catch (Throwable ignored) {}
                    if (start == null || !start.m_73603_()) {
                        start = server.m_215010_().m_220488_(pos, key);
                    }
                    if (start != null && start.m_73603_()) {
                        return cfgTier > 0 ? cfgTier : 1;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Checks if the position has a base tier of at least 1 (biome, structure or height).
     */
    public static boolean isRestricted(Level level, BlockPos pos) {
        return computeBaseTierIndex(level, pos) >= 1;
    }

    /**
     * Overload that accounts for player resistance (uses max(0, topTierIndex - resistance)).
     */
    public static boolean isRestricted(Level level, BlockPos pos, Player player) {
        int base = computeBaseTierIndex(level, pos);
        int resist = getResistance(player);
        // This is the same as max(0, base - resist) > 0. For example, base 2 with resistance 2 is
        // not restricted.
        return base > resist; // positive after subtraction => restricted
    }

    /**
     * Returns the strictness (1=weakest, higher stronger) if restricted, otherwise 0.
     */
    public static int getTierIndex(Level level, BlockPos pos) {
        return computeBaseTierIndex(level, pos);
    }

    /**
     * Player-aware overload: returns effective tier index (>=0) after subtracting resistance; 0 if <=0.
     */
    public static int getTierIndex(Level level, BlockPos pos, Player player) {
        int base = computeBaseTierIndex(level, pos);
        int resist = getResistance(player);
        return Math.max(0, base - resist);
    }

    /**
     * Height-based tier index: 0 if above threshold 1, else next tier, etc.
     */
    private static int getTierIndexByHeight(int y) {
        int[] thresholds = TIER_HEIGHTS_CACHE;
        // The fallback of 1 applies only when the thresholds are empty; every caller in this class
        // checks that thresholds exist first.
        if (thresholds == null || thresholds.length == 0) return 1; // if not configured but heights used, default to 1
        // A y equal to a threshold falls into the tier below it. With [64, 0, -32], y=70 gives 0,
        // y=64 or y=10 gives 1, y=-10 gives 2 and y=-40 gives 3.
        if (y > thresholds[0]) return 0; // above the highest threshold -> no restrictions
        for (int i = 0; i < thresholds.length - 1; i++) {
            if (y > thresholds[i + 1]) {
                return i + 1; // tier increases as we go lower
            }
        }
        // The deepest tier equals the number of thresholds, which can be more than the number of
        // TIER_SECONDS entries; getSecondsForTierIndex then uses the global timer.
        return thresholds.length; // below the last threshold -> deepest tier
    }

    /**
     * Returns 0 when no source applies, and otherwise the highest of the biome, structure and
     * height tiers, before resistance is applied.
     */
    public static int computeBaseTierIndex(Level level, BlockPos pos) {
        ensureCache();
        int y = pos.m_123342_();
        boolean heightsConfigured = (TIER_HEIGHTS_CACHE != null && TIER_HEIGHTS_CACHE.length > 0);

        // Biome contribution
        int biomeTier = 0;
        String id = getBiomeId(level, pos);
        Integer cfgTier = BIOME_TIER_MAP.get(id);
        // An exact biome entry takes priority over its namespace wildcard even when the wildcard
        // tier is higher, for example "minecraft:*:3" with "minecraft:plains:1" gives plains tier
        // 1.
        if (cfgTier != null) {
            biomeTier = (cfgTier > 0) ? cfgTier : 1;
        } else if (id != null && !id.isEmpty()) {
            int colon = id.indexOf(':');
            if (colon > 0) {
                String ns = id.substring(0, colon);
                Integer nsTier = BIOME_NS_WILDCARDS.get(ns);
                if (nsTier != null) {
                    biomeTier = (nsTier > 0) ? nsTier : 1;
                }
            }
        }

        // Structure contribution (if configured)
        int structureTier = getStructureTier(level, pos, y, heightsConfigured);

        // Height contribution (always active if thresholds configured)
        int appliedHeightTier = 0; // not applied unless heights are configured
        // With no thresholds the height contributes 0; this is why the default of 1 inside
        // getTierIndexByHeight is never reached from here.
        if (heightsConfigured) {
            appliedHeightTier = getTierIndexByHeight(y);
        }

        // Combined: highest risk wins, and height applies only when configured
        return Math.max(Math.max(biomeTier, structureTier), appliedHeightTier);
    }

    /**
     * Returns the configured timer seconds for the given 1-based tier index.
     * If tierIndex < 1, returns the global TIMER_SECONDS.
     * If tierIndex beyond configured list, returns global TIMER_SECONDS.
     */
    public static int getSecondsForTierIndex(int tierIndex) {
        if (tierIndex < 1) return Config.TIMER_SECONDS.get();
        int[] arr = TIER_SECONDS_CACHE;
        if (arr == null || arr.length == 0) return Config.TIMER_SECONDS.get();
        // Tiers past the end of the list use the global TIMER_SECONDS, so with [60, 30] tier 3
        // gets the global value, not 30.
        if (tierIndex > arr.length) return Config.TIMER_SECONDS.get();
        int v = arr[tierIndex - 1];
        return Math.max(1, v);
    }

    /**
     * Returns the maximum allowed ticks for the given position based on the configured per-tier timers.
     * If the position is not restricted, returns 0.
     */
    public static int getTierMaxTicks(Level level, BlockPos pos) {
        int tierIndex = getTierIndex(level, pos);
        if (tierIndex < 1) return 0; // not restricted
        int seconds = getSecondsForTierIndex(tierIndex);
        // At 20 ticks per second, for example 30 seconds gives 600 ticks.
        return seconds * 20;
    }

    /**
     * Player-aware: returns 0 if resistance covers the base tier; otherwise seconds*20 for effective tier.
     */
    public static int getTierMaxTicks(Level level, BlockPos pos, Player player) {
        int base = computeBaseTierIndex(level, pos);
        int resist = getResistance(player);
        // For example, base 3 with resistance 1 uses tier 2, and 45 seconds for tier 2 gives 900
        // ticks.
        int effIdx = base - resist;
        if (effIdx <= 0) return 0;
        int seconds = getSecondsForTierIndex(effIdx);
        return seconds * 20;
    }

    /**
     * Read the player's resistance from persistent data (default 0).
     */
    public static int getResistance(Player player) {
        if (player == null) return 0;
        CompoundTag root = player.getPersistentData();
        if (root == null) return 0;
        // A player with no data under TAG_ROOT has resistance 0.
        if (!root.m_128441_(TAG_ROOT)) return 0;
        CompoundTag tag = root.m_128469_(TAG_ROOT);
        return tag.m_128451_(TAG_RESISTANCE);
    }

    /**
     * Set the player's resistance in persistent data. Clamps to >= 0.
     */
    public static void setResistance(Player player, int value) {
        if (player == null) return;
        // Negative values are stored as 0, so getResistance never returns less than 0 for values
        // written here.
        int v = Math.max(0, value);
        CompoundTag root = player.getPersistentData();
        // An existing sub-tag is reused so that other keys under TAG_ROOT are kept, and putting it
        // back under TAG_ROOT also attaches a newly created one.
        CompoundTag tag = root.m_128441_(TAG_ROOT) ? root.m_128469_(TAG_ROOT) : new CompoundTag();
        tag.m_128405_(TAG_RESISTANCE, v);
        root.m_128365_(TAG_ROOT, tag);
    }
}
