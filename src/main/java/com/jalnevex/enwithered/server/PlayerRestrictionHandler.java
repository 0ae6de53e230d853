/*
 * Enforces per-player time limits in restricted biome tiers, applies penalties once a timer runs
 * out, and grants resistance that lowers a player's effective tier. onConfigReloaded parses
 * configuration strings into immutable caches, and the tick, login, death and movement handlers
 * read them. Each player's effective tier (base biome tier minus resistance, floored at 0) is kept
 * in EFFECTIVE_TIER_CACHE, refreshed by recalcTierAndSync and the login handler. onPlayerTick
 * reads that tier every server tick to count down a timer stored in the player's persistent NBT,
 * apply debuffs, schedule mob spawns and sync the HUD. Boss and configured-entity kills raise
 * resistance once per kind, and the clone handler carries that progress across death.
 */
package com.jalnevex.enwithered.server;

import com.jalnevex.enwithered.Config;
import com.jalnevex.enwithered.network.NetworkHandler;
import com.jalnevex.enwithered.util.BiomeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "enwithered", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PlayerRestrictionHandler {

    /**
     * Every persisted value lives in one compound stored under this key in the player's persistent
     * data. Handlers re-put the compound after editing it so that a freshly created tag gets
     * attached.
     */
    private static final String TAG_ROOT = "enwithered";
    private static final String TAG_REMAINING = "remainingTicks";
    private static final String TAG_EXPIRED = "expired";
    private static final String TAG_RESPAWN_PENDING = "respawnPending";
    private static final String TAG_RESPAWN_BIOME = "respawnBiome";
    private static final String TAG_BOSS_WITHER = "bossWitherDone";
    private static final String TAG_BOSS_DRAGON = "bossDragonDone";
    private static final String TAG_ENTITY_PROGRESS = "entityProgress";

    // Cache of entity ids that grant +1 resistance on first kill
    private static volatile Set<ResourceLocation> PROGRESSION_ENTITY_SET = Collections.emptySet();
    // Tiered spawns: map tier -> list of (entityId, weight)
    private static final class SpawnEntry {
        final ResourceLocation id;
        final int weight;
        /**
         * A weight below 1 is raised to 1, so every entry keeps at least a one-unit share of the
         * weighted roll.
         */
        SpawnEntry(ResourceLocation id, int weight) { this.id = id; this.weight = Math.max(1, weight); }
    }
    /**
     * Keys are tiers of 1 or more, because the parser turns lower or unparseable tiers into 1.
     * Each cache is swapped as a whole, so readers see either the old map or the new one.
     */
    private static volatile Map<Integer, List<SpawnEntry>> SPAWN_BY_TIER_CACHE = Collections.emptyMap();
    // Spawn runtime cache
    private static volatile int SPAWN_COOLDOWN_TICKS = 600;
    /**
     * Global fallback cap on same-type entities near the player. A value of 0 blocks every spawn,
     * because the nearby count can never be below 0.
     */
    private static volatile int SPAWN_MAX_NEARBY = 6;
    /**
     * Global fallback horizontal half-width of the spawn box. The reload step clamps it to at
     * least 4 so that the spawn distance range (radius - 4) is never negative.
     */
    private static volatile int SPAWN_RADIUS = 16;
    // Per-tier overrides (optional)
    private static volatile int[] SPAWN_COOLDOWN_TICKS_BY_TIER = new int[0];
    private static volatile int[] SPAWN_MAX_NEARBY_BY_TIER = new int[0];
    private static volatile int[] SPAWN_RADIUS_BY_TIER = new int[0];
    /**
     * When true, spawn placement is checked with this class's own loaded-chunk, solid-ground and
     * free-space tests instead of SpawnPlacements rules.
     */
    private static volatile boolean SPAWN_IGNORE_LIGHT = true;

    // Per-tier additional debuffs to apply while in restricted biomes
    private static final class EffectEntry {
        final MobEffect effect;
        final int amplifier;
        EffectEntry(MobEffect effect, int amplifier) {
            this.effect = effect;
            this.amplifier = amplifier;
        }
    }
    private static volatile Map<Integer, List<EffectEntry>> DEBUFFS_BY_TIER_CACHE = Collections.emptyMap();

    // Runtime spawn scheduler per player (game time tick when next spawn attempt allowed)
    private static final Map<UUID, Long> NEXT_SPAWN_TICK = new ConcurrentHashMap<>();

    // Union of all configured extra debuffs; used to clean up when leaving restricted biomes
    private static volatile Set<MobEffect> ALL_CONFIGURED_DEBUFFS = Collections.emptySet();
    // Cache of effective tier (base - resistance) for players; cleared on logout
    private static final Map<UUID, Integer> EFFECTIVE_TIER_CACHE = new ConcurrentHashMap<>();

    /**
     * Rebuilds every config-derived cache in place: the progression set, the tiered spawn pool,
     * the tiered debuffs, and the global and per-tier spawn settings. Each cache is built in a
     * local collection and published with a single volatile write. An empty or null config list
     * resets its cache to empty.
     */
    public static void onConfigReloaded() {
        // Progression entity set
        List<? extends String> entries = Config.PROGRESSION_ENTITIES.get();
        if (entries == null || entries.isEmpty()) {
            PROGRESSION_ENTITY_SET = Collections.emptySet();
        } else {
            Set<ResourceLocation> set = new HashSet<>();
            for (String s : entries) {
                if (s == null) continue;
                String raw = s.trim();
                if (raw.isEmpty()) continue;
                // A null parse result skips the entry. Duplicate ids collapse in the set, so
                // listing a type twice still grants only one resistance point.
                ResourceLocation rl = ResourceLocation.m_135820_(raw);
                if (rl != null) set.add(rl);
            }
            PROGRESSION_ENTITY_SET = Collections.unmodifiableSet(set);
        }
        // Tiered spawn pool: entries formatted as "namespace:path:tier*weight" (tier and weight optional)
        List<? extends String> spawnEntries = Config.SPAWN_BY_TIER.get();
        if (spawnEntries == null || spawnEntries.isEmpty()) {
            SPAWN_BY_TIER_CACHE = Collections.emptyMap();
        } else {
            Map<Integer, List<SpawnEntry>> map = new HashMap<>();
            for (String s : spawnEntries) {
                if (s == null) continue;
                String raw = s.trim();
                if (raw.isEmpty()) continue;
                // Parse optional weight suffix: *N
                int weight = 1;
                // Weight is split off first so that the tier parse below sees only "id:tier". For
                // example, "minecraft:zombie:2*5" gives weight 5, and "minecraft:zombie:2"
                // remains. Requiring star > 0 keeps a leading '*' from being read as a weight.
                int star = raw.lastIndexOf('*');
                if (star > 0) {
                    String w = raw.substring(star + 1).trim();
                    try {
                        int parsed = Integer.parseInt(w);
                        if (parsed > 0) weight = parsed;
                    } catch (NumberFormatException ignored) {}
                    // The text after '*' is removed even when it was not a valid number, in which
                    // case the weight stays at 1.
                    raw = raw.substring(0, star).trim();
                }
                int first = raw.indexOf(':');
                int last = raw.lastIndexOf(':');
                String id;
                int tier;
                // With a single colon, as in "minecraft:zombie", first equals last, so the whole
                // string is the id and the tier is 1. With two colons, as in "minecraft:zombie:2",
                // the id is "minecraft:zombie" and the tier is 2. Tiers below 1 or that fail to
                // parse become 1.
                if (first < 0 || last <= first) {
                    id = raw;
                    tier = 1;
                } else {
                    String suffix = raw.substring(last + 1).trim();
                    id = raw.substring(0, last).trim();
                    try { tier = Integer.parseInt(suffix); if (tier < 1) tier = 1; } catch (NumberFormatException ignored) { tier = 1; }
                }
                ResourceLocation rl = ResourceLocation.m_135820_(id);
                if (rl == null) continue;
                map.computeIfAbsent(tier, k -> new ArrayList<>()).add(new SpawnEntry(rl, weight));
            }
            // freeze
            Map<Integer, List<SpawnEntry>> frozen = new HashMap<>();
            for (Map.Entry<Integer, List<SpawnEntry>> e : map.entrySet()) frozen.put(e.getKey(), Collections.unmodifiableList(e.getValue()));
            SPAWN_BY_TIER_CACHE = Collections.unmodifiableMap(frozen);
        }

        // Extra debuffs by biome tier. Format: "namespace:path@level:tier" (level and tier optional, default 1).
        List<? extends String> debuffEntries = Config.DEBUFFS_BY_TIER.get();
        if (debuffEntries == null || debuffEntries.isEmpty()) {
            DEBUFFS_BY_TIER_CACHE = Collections.emptyMap();
            ALL_CONFIGURED_DEBUFFS = Collections.emptySet();
        } else {
            Map<Integer, List<EffectEntry>> map = new HashMap<>();
            HashSet<MobEffect> union = new HashSet<>();
            for (String s : debuffEntries) {
                if (s == null) continue;
                String raw = s.trim();
                if (raw.isEmpty()) continue;
                // Tier is an optional trailing :N; level is an optional @N (1..256). We parse Tier first.
                int lastColon = raw.lastIndexOf(':');
                String idAndAmp = raw;
                int tier = 1;
                // A trailing ":N" counts as a tier only when the text before it still contains a
                // colon. "minecraft:slowness@2:3" gives tier 3, while for "minecraft:slowness@2"
                // the remainder "minecraft" has no colon, so the whole string is kept and the tier
                // is 1. A tier written without a namespace, such as "slowness:2", is therefore
                // read as part of the id.
                if (lastColon > 0) {
                    String suffix = raw.substring(lastColon + 1).trim();
                    String before = raw.substring(0, lastColon).trim();
                    // If 'before' contains a namespace colon, then 'suffix' is the tier number
                    if (before.indexOf(':') >= 0) {
                        idAndAmp = before;
                        try { tier = Integer.parseInt(suffix); if (tier < 1) tier = 1; } catch (NumberFormatException ignored) { tier = 1; }
                    }
                }
                // Parse optional amplifier via '@N'
                String effectId = idAndAmp;
                int amplifier = 0; // 0 == level 1
                int at = idAndAmp.indexOf('@');
                // The level is 1-based in config and clamped to 1..256, then stored as a 0-based
                // amplifier. For example, "@2" gives amplifier 1, and "@0" or text that is not a
                // number gives amplifier 0.
                if (at > 0) {
                    effectId = idAndAmp.substring(0, at).trim();
                    String ampStr = idAndAmp.substring(at + 1).trim();
                    try {
                        int levelNum = Integer.parseInt(ampStr);
                        if (levelNum < 1) levelNum = 1;
                        if (levelNum > 256) levelNum = 256;
                        amplifier = levelNum - 1;
                    } catch (NumberFormatException ignored) { amplifier = 0; }
                }
                ResourceLocation rl = ResourceLocation.m_135820_(effectId);
                if (rl == null) continue;
                // Ids that do not resolve to a registered effect are skipped, so an unknown effect
                // never enters the cache or the removal union.
                MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(rl);
                if (effect == null) continue;
                // The union covers every tier, so leaving a restricted area removes any configured
                // debuff the mod applied, whatever tier it came from.
                union.add(effect);
                map.computeIfAbsent(tier, k -> new ArrayList<>()).add(new EffectEntry(effect, amplifier));
            }
            Map<Integer, List<EffectEntry>> frozen = new HashMap<>();
            for (Map.Entry<Integer, List<EffectEntry>> e : map.entrySet()) frozen.put(e.getKey(), Collections.unmodifiableList(e.getValue()));
            DEBUFFS_BY_TIER_CACHE = Collections.unmodifiableMap(frozen);
            ALL_CONFIGURED_DEBUFFS = Collections.unmodifiableSet(union);
        }

        // Spawn runtime settings; used as defaults when per-tier lists are missing
        SPAWN_COOLDOWN_TICKS = Math.max(1, Config.SPAWN_COOLDOWN_SECONDS.get() * 20);
        SPAWN_MAX_NEARBY = Math.max(0, Config.SPAWN_MAX_NEARBY.get()); // fallback if tier lists are missing
        SPAWN_RADIUS = Math.max(4, Config.SPAWN_RADIUS.get());         // fallback if tier lists are missing
        SPAWN_IGNORE_LIGHT = Config.SPAWN_IGNORE_LIGHT.get();

        // Per-tier cooldown seconds -> ticks; index 0 == Tier 1
        List<? extends Integer> cdList = Config.SPAWN_COOLDOWN_SECONDS_BY_TIER.get();
        if (cdList == null || cdList.isEmpty()) {
            SPAWN_COOLDOWN_TICKS_BY_TIER = new int[0];
        } else {
            int[] arr = new int[cdList.size()];
            for (int i = 0; i < cdList.size(); i++) {
                Integer v = cdList.get(i);
                // A per-tier value is floored to 1 second before conversion, so 0 becomes 20
                // ticks. A null element copies the global tick value computed above.
                arr[i] = (v == null) ? SPAWN_COOLDOWN_TICKS : Math.max(1, v) * 20;
            }
            SPAWN_COOLDOWN_TICKS_BY_TIER = arr;
        }

        // Per-tier max nearby; index 0 == Tier 1
        List<? extends Integer> nearbyList = Config.SPAWN_MAX_NEARBY_BY_TIER.get();
        if (nearbyList == null || nearbyList.isEmpty()) {
            SPAWN_MAX_NEARBY_BY_TIER = new int[0];
        } else {
            int[] arr = new int[nearbyList.size()];
            for (int i = 0; i < nearbyList.size(); i++) {
                Integer v = nearbyList.get(i);
                // A per-tier cap can be 0, which disables spawning for that tier only. Negative
                // values are raised to 0.
                arr[i] = (v == null) ? SPAWN_MAX_NEARBY : Math.max(0, v);
            }
            SPAWN_MAX_NEARBY_BY_TIER = arr;
        }

        // Per-tier radius; index 0 == Tier 1
        List<? extends Integer> radiusList = Config.SPAWN_RADIUS_BY_TIER.get();
        if (radiusList == null || radiusList.isEmpty()) {
            SPAWN_RADIUS_BY_TIER = new int[0];
        } else {
            int[] arr = new int[radiusList.size()];
            for (int i = 0; i < radiusList.size(); i++) {
                Integer v = radiusList.get(i);
                // The same minimum of 4 as the global radius applies here. A null element takes
                // the global radius.
                arr[i] = (v == null) ? SPAWN_RADIUS : Math.max(4, v);
            }
            SPAWN_RADIUS_BY_TIER = arr;
        }
    }

    // Helpers to resolve cooldown/max-nearby/radius per biome tier
    private static int getCooldownTicksForTier(int tier) {
        // The tier maps to index tier - 1, and a tier past the array end falls back to the global
        // value. Example: with two configured entries, tier 3 uses SPAWN_COOLDOWN_TICKS.
        if (tier > 0 && SPAWN_COOLDOWN_TICKS_BY_TIER != null && SPAWN_COOLDOWN_TICKS_BY_TIER.length >= tier) {
            int v = SPAWN_COOLDOWN_TICKS_BY_TIER[tier - 1];
            if (v > 0) return v;
        }
        return SPAWN_COOLDOWN_TICKS;
    }

    private static int getRadiusForTier(int tier) {
        if (tier > 0 && SPAWN_RADIUS_BY_TIER != null && SPAWN_RADIUS_BY_TIER.length >= tier) {
            int v = SPAWN_RADIUS_BY_TIER[tier - 1];
            if (v > 0) return v;
        }
        return SPAWN_RADIUS;
    }

    private static int getMaxNearbyForTier(int tier) {
        if (tier > 0 && SPAWN_MAX_NEARBY_BY_TIER != null && SPAWN_MAX_NEARBY_BY_TIER.length >= tier) {
            int v = SPAWN_MAX_NEARBY_BY_TIER[tier - 1];
            // Unlike the cooldown and radius helpers, 0 is accepted here as a valid per-tier cap
            // instead of falling back.
            if (v >= 0) return v;
        }
        return SPAWN_MAX_NEARBY;
    }

    /**
     * Applies the union of configured debuffs for tiers 1 through effectiveTier, keeping the
     * highest amplifier per effect. Example: slowness amplifier 0 at tier 1 and amplifier 1 at
     * tier 2 gives a tier-3 player amplifier 1.
     */
    private static void applyTierDebuffs(ServerPlayer sp, int effectiveTier) {
        if (effectiveTier <= 0) return;
        if (DEBUFFS_BY_TIER_CACHE == null || DEBUFFS_BY_TIER_CACHE.isEmpty()) return;
        // Union semantics from Tier 1 up to effectiveTier; use highest amplifier seen for each effect
        HashMap<MobEffect, Integer> desired = new HashMap<>();
        for (int t = 1; t <= effectiveTier; t++) {
            List<EffectEntry> list = DEBUFFS_BY_TIER_CACHE.get(t);
            if (list == null) continue;
            for (EffectEntry e : list) {
                int amp = Math.max(0, e.amplifier);
                desired.merge(e.effect, amp, Math::max);
            }
        }
        if (desired.isEmpty()) return;

        // An effect is reapplied as a 100-tick ambient instance when it is missing, weaker than
        // wanted, within 40 ticks of ending, or on every 20th player tick. This keeps it running
        // with a margin without re-adding it on every tick.
        boolean refreshNow = (sp.f_19797_ % 20) == 0; // about once per second refresh
        for (var en : desired.entrySet()) {
            MobEffect eff = en.getKey();
            int amp = en.getValue();
            MobEffectInstance cur = sp.m_21124_(eff);
            if (cur == null || cur.m_19564_() < amp || cur.m_19557_() <= 40 || refreshNow) {
                sp.m_7292_(new MobEffectInstance(eff, 100, amp, true, true));
            }
        }
    }

    // Every effect the mod applies is ambient, so an effect from any other source is left alone.
    private static void removeOwnEffect(Player player, MobEffect effect) {
        MobEffectInstance cur = player.m_21124_(effect);
        if (cur != null && cur.m_19571_()) player.m_21195_(effect);
    }

    // Restart the timer of expired players still in restricted biomes
    public static void onInstantDefeatDisabled() {
        // No server is available outside a running game, and the method then does nothing.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            if (sp == null || !(sp.m_9236_() instanceof ServerLevel)) continue;
            if (!BiomeUtil.isRestricted(sp.m_9236_(), sp.m_20183_(), sp)) continue;
            CompoundTag root = sp.getPersistentData();
            // Players with no stored compound have never had a timer written, so there is nothing
            // to restart for them.
            if (!root.m_128441_(TAG_ROOT)) continue;
            CompoundTag tag = root.m_128469_(TAG_ROOT);
            if (tag.m_128471_(TAG_EXPIRED)) {
                tag.m_128379_(TAG_EXPIRED, false);
                // The refill uses the player's current tier limit, and falls back to the global
                // timer when the tier reports no positive limit. The change only edits the
                // persisted tag, and the next onPlayerTick reads it.
                int maxTicks = BiomeUtil.getTierMaxTicks(sp.m_9236_(), sp.m_20183_(), sp);
                if (maxTicks <= 0) maxTicks = Config.TIMER_SECONDS.get() * 20;
                tag.m_128405_(TAG_REMAINING, maxTicks);
                root.m_128365_(TAG_ROOT, tag);
            }
        }
    }

    /**
     * Returns the cached tier when one exists. On a miss it computes base tier minus resistance,
     * floored at 0, and caches it. Example: base 3 with resistance 1 gives 2, and base 2 with
     * resistance 5 gives 0. The cache is overwritten only by recalcTierAndSync and the login
     * handler, so between those events the value is not recomputed.
     */
    private static int getCachedEffectiveTier(Player player) {
        UUID id = player.m_20148_();
        Integer v = EFFECTIVE_TIER_CACHE.get(id);
        if (v != null) return Math.max(0, v);
        if (player instanceof ServerPlayer sp && sp.m_9236_() instanceof ServerLevel level) {
            int baseTier = BiomeUtil.computeBaseTierIndex(level, sp.m_20183_());
            int resistance = BiomeUtil.getResistance(sp);
            int effectiveTier = Math.max(0, baseTier - Math.max(0, resistance));
            EFFECTIVE_TIER_CACHE.put(id, effectiveTier);
            return effectiveTier;
        }
        // Non-server players get 0 and nothing is cached.
        return 0;
    }

    /**
     * Tries to spawn one mob near the player, taken from the weighted pool of tiers
     * 1..effectiveTier. Per-player cooldown state in NEXT_SPAWN_TICK is compared against the
     * level's game time.
     */
    private static void attemptAutoSpawnFor(ServerPlayer sp, int effectiveTier) {
        if (effectiveTier <= 0) return;
        if (SPAWN_BY_TIER_CACHE == null || SPAWN_BY_TIER_CACHE.isEmpty()) return;
        if (!(sp.m_9236_() instanceof ServerLevel level)) return;
        long now = level.m_46467_();
        // A player with no entry defaults to tick 0, so the first call after login or a reload
        // proceeds at once.
        long next = NEXT_SPAWN_TICK.getOrDefault(sp.m_20148_(), 0L);
        if (now < next) return; // still on cooldown

        // Resolve per-tier settings
        final int radius = getRadiusForTier(effectiveTier);
        final int maxNearby = getMaxNearbyForTier(effectiveTier);
        final int cooldownTicks = getCooldownTicksForTier(effectiveTier);

        // Build weighted pool across tiers 1..effectiveTier
        ArrayList<SpawnEntry> pool = new ArrayList<>();
        for (int t = 1; t <= effectiveTier; t++) {
            List<SpawnEntry> list = SPAWN_BY_TIER_CACHE.get(t);
            if (list != null && !list.isEmpty()) pool.addAll(list);
        }
        // An empty pool still starts the cooldown, so the pool is not rebuilt on every tick for
        // tiers that have no entries.
        if (pool.isEmpty()) {
            NEXT_SPAWN_TICK.put(sp.m_20148_(), now + cooldownTicks);
            return;
        }
        int totalWeight = 0;
        for (SpawnEntry e : pool) totalWeight += Math.max(1, e.weight);
        if (totalWeight <= 0) totalWeight = pool.size();

        boolean spawned = false;
        RandomSource rng = level.f_46441_;
        for (int attempt = 0; attempt < 8 && !spawned; attempt++) {
            // Weighted pick by cumulative sum. Example: zombie weight 3 and skeleton weight 1 give
            // total 4, so rolls 0..2 pick the zombie and roll 3 picks the skeleton.
            int roll = rng.m_188503_(totalWeight);
            SpawnEntry picked = null;
            int acc = 0;
            for (SpawnEntry e : pool) {
                acc += Math.max(1, e.weight);
                if (roll < acc) { picked = e; break; }
            }
            if (picked == null) picked = pool.get(rng.m_188503_(pool.size()));
            ResourceLocation pick = picked.id;
            EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(pick);
            // An unresolved type costs one of the 8 attempts and does not end the loop.
            if (type == null) continue;

            // Simple nearby cap to avoid overpopulation
            AABB box = new AABB(
                    sp.m_20185_() - radius, sp.m_20186_() - 8, sp.m_20189_() - radius,
                    sp.m_20185_() + radius, sp.m_20186_() + 8, sp.m_20189_() + radius
            );
            // The count includes only entities of the picked type inside a box radius blocks wide
            // on each horizontal side and 8 blocks above and below the player. A crowded type
            // therefore does not block the other types in the pool.
            int nearby = level.m_6249_((Entity) null, box, e -> e.m_6095_() == type).size();
            if (nearby >= maxNearby) continue;

            // random pos around player, at least 4 blocks away
            double angle = rng.m_188500_() * Math.PI * 2.0;
            // The distance is uniform in [4, radius), so mobs never appear within 4 blocks.
            // Because radius is at least 4, the range is never negative.
            double dist = 4 + rng.m_188500_() * (radius - 4);
            int x = (int) Math.floor(sp.m_20185_() + Math.cos(angle) * dist);
            int z = (int) Math.floor(sp.m_20189_() + Math.sin(angle) * dist);
            // The spawn y is the heightmap top at (x, z), so mobs land on the surface even if the
            // player is underground or in a cave.
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);

            boolean placementOk;
            if (SPAWN_IGNORE_LIGHT) {
                if (!level.m_46805_(pos)) continue; // don't hammer unloaded chunks
                // Ensure there's solid ground under spawn
                VoxelShape belowShape = level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_());
                placementOk = !belowShape.m_83281_();
            } else {
                placementOk = SpawnPlacements.m_217074_(type, level, MobSpawnType.EVENT, pos, rng);
            }
            if (!placementOk) continue;

            // The entity is only created here. It is positioned, checked for free space and
            // initialised before being added to the level.
            Entity entity = type.m_20615_(level);
            if (entity == null) continue;
            entity.m_7678_(x + 0.5, y, z + 0.5, rng.m_188501_() * 360F, 0F);

            // When ignoring light, still require free space for the entity
            if (SPAWN_IGNORE_LIGHT && !level.m_45786_(entity)) continue;

            // Initialize mob if applicable
            if (entity instanceof Mob mob) {
                mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
            }
            // Sound and particles play only when the level accepts the entity, and only then does
            // the loop stop early.
            if (level.m_7967_(entity)) {
                SoundSource src = (entity instanceof Mob m) ? m.m_5720_() : SoundSource.HOSTILE;
                level.m_6263_(null, x + 0.5, y + 0.5, z + 0.5, SoundEvents.f_12563_, src, 1.0f, 1.0f);
                level.m_8767_(ParticleTypes.f_123759_, x + 0.5, y + 0.7, z + 0.5, 20, 0.5, 0.5, 0.5, 0.01);
                level.m_8767_(ParticleTypes.f_123762_, x + 0.5, y + 0.7, z + 0.5, 12, 0.4, 0.4, 0.4, 0.02);
                spawned = true;
            }
        }
        // Regardless of success, set next attempt time
        // At most 8 picks are made per cooldown, and the cooldown restarts whether or not anything
        // spawned.
        NEXT_SPAWN_TICK.put(sp.m_20148_(), now + cooldownTicks);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so the timer and effects run once per tick instead of
        // twice.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player == null) return;

        // Only server-side logic
        if (!(player.m_9236_() instanceof ServerLevel)) return;

        // The tier comes from the cache, not from fresh biome data. A move is noticed only after a
        // section-entry, dimension, respawn or login event refreshes it.
        int effectiveTier = getCachedEffectiveTier(player);
        boolean restricted = effectiveTier > 0;
        CompoundTag root = player.getPersistentData();
        // A player with no stored compound gets a new one, which is attached when saved at the end
        // of a restricted tick.
        CompoundTag tag = root.m_128441_(TAG_ROOT) ? root.m_128469_(TAG_ROOT) : new CompoundTag();

        if (!restricted) {
            // Clear restriction effects and timer while in unrestricted biomes
            removeOwnEffect(player, MobEffects.f_19615_);
            removeOwnEffect(player, MobEffects.f_216964_);
            // Also remove any extra configured debuffs while cleared
            if (ALL_CONFIGURED_DEBUFFS != null && !ALL_CONFIGURED_DEBUFFS.isEmpty()) {
                for (MobEffect eff : ALL_CONFIGURED_DEBUFFS) {
                    removeOwnEffect(player, eff);
                }
            }
            // Reset timer and expired flag on entry to non-restricted biome
            if (root.m_128441_(TAG_ROOT)) {
                CompoundTag cleared = root.m_128469_(TAG_ROOT);
                cleared.m_128473_(TAG_REMAINING);
                cleared.m_128473_(TAG_EXPIRED);
                // clear respawn flags if left
                cleared.m_128473_(TAG_RESPAWN_PENDING);
                cleared.m_128473_(TAG_RESPAWN_BIOME);
                root.m_128365_(TAG_ROOT, cleared);
            }
            if (player instanceof ServerPlayer sp) {
                // The -1/-1 pair is the unrestricted HUD state, matching what the login and recalc
                // paths send.
                NetworkHandler.sendRestrictionHud(sp, false, -1, -1, 0);
            }
            return;
        }

        // Determine allowed seconds by effective tier (base - resistance)
        int maxTicks = effectiveTier > 0 ? BiomeUtil.getSecondsForTierIndex(effectiveTier) * 20 : 0;
        if (maxTicks <= 0) {
            // Example: a tier limit of 45 seconds gives 900 ticks. A non-positive tier limit falls
            // back to the global timer.
            maxTicks = Config.TIMER_SECONDS.get() * 20;
        }
        // Read timer
        boolean respawnPending = tag.m_128471_(TAG_RESPAWN_PENDING);
        // The flag set in onPlayerClone refills the timer and clears expiry only once the
        // respawned player is seen in a restricted area. Leaving first clears it in the
        // unrestricted branch.
        if (respawnPending) {
            // Refill to max and clear expired flag at the moment we confirm still restricted
            tag.m_128379_(TAG_EXPIRED, false);
            tag.m_128405_(TAG_REMAINING, maxTicks);
            // clear pending flags once applied
            tag.m_128473_(TAG_RESPAWN_PENDING);
            tag.m_128473_(TAG_RESPAWN_BIOME);
        }
        int remaining = tag.m_128441_(TAG_REMAINING) ? tag.m_128451_(TAG_REMAINING) : maxTicks;
        // Moving into a tier with a shorter limit clamps the stored time. Example: 1200 ticks left
        // with a 600-tick limit becomes 600.
        if (remaining > maxTicks) remaining = maxTicks;

        boolean expired = tag.m_128471_(TAG_EXPIRED);
        boolean expiredJustNow = false;

        // Decrease only while in restricted biome and not already expired
        if (!expired && remaining > 0) {
            remaining = remaining - 1;
            // Crossing from 1 to 0 marks expiry but withholds penalties for that one tick. A
            // stored 0 without the expired flag never decrements, so it is not set here.
            if (remaining == 0) {
                expired = true; // Debuffs start next tick
                expiredJustNow = true;
            }
        }

        // Apply debuffs only if previously expired (do NOT apply on the same tick it reaches 0)
        if (expired && !expiredJustNow) {
            if (Config.DEFEAT_INSTANTLY.get()) {
                // Hard fail: instant defeat
                player.m_6469_(player.m_269291_().m_269425_(), 1_000_000.0F);
            } else {
                int amp = Config.WITHER_AMPLIFIER.get();
                boolean refreshNow = (player.f_19797_ % 20) == 0; // about once per second
                MobEffectInstance wither = player.m_21124_(MobEffects.f_19615_);
                // Wither is reapplied when it is missing, at a different amplifier than
                // configured, within 20 ticks of ending, or once per second. The != comparison
                // also replaces a stronger wither instance with the configured one.
                if (wither == null || wither.m_19564_() != amp || wither.m_19557_() <= 20 || refreshNow) {
                    // 60 ticks duration, is_ambient=true, show_particles=true
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 60, amp, true, true));
                }
                MobEffectInstance darkness = player.m_21124_(MobEffects.f_216964_);
                if (darkness == null || darkness.m_19557_() <= 20 || refreshNow) {
                    // 60 ticks duration, level is ignored for vanilla darkness, but keep 0
                    player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 60, 0, true, true));
                }
            }
        }

        // Apply additional per-tier debuffs while inside restricted biomes
        if (player instanceof ServerPlayer sp) {
            // Tier debuffs apply whenever the player is restricted, whether or not the timer has
            // expired.
            applyTierDebuffs(sp, effectiveTier);
        }

        // Auto-spawn pressure depends on effective tier
        if (player instanceof ServerPlayer sp) {
            attemptAutoSpawnFor(sp, effectiveTier);
        }

        // Save back timer
        tag.m_128405_(TAG_REMAINING, remaining);
        tag.m_128379_(TAG_EXPIRED, expired);
        root.m_128365_(TAG_ROOT, tag);

        // Sync HUD ~ every 10 ticks to reduce packet spam
        if (player instanceof ServerPlayer sp && (sp.f_19797_ % 10) == 0) {
            // The HUD gets the value just saved, so between syncs it can lag by up to 9 ticks.
            NetworkHandler.sendRestrictionHud(sp, restricted, remaining, maxTicks, effectiveTier);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Seeds the tier cache and pushes resistance and HUD state at once, without waiting for a
        // movement event.
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Sync resistance value on login
            int resistance = BiomeUtil.getResistance(sp);
            NetworkHandler.sendResistance(sp, resistance);
            // Push initial effective tier HUD immediately
            if (sp.m_9236_() instanceof ServerLevel level) {
                int baseTier = BiomeUtil.computeBaseTierIndex(level, sp.m_20183_());
                int effectiveTier = Math.max(0, baseTier - Math.max(0, resistance));
                EFFECTIVE_TIER_CACHE.put(sp.m_20148_(), effectiveTier);
                boolean restricted = effectiveTier > 0;
                if (restricted) {
                    int maxTicks = BiomeUtil.getSecondsForTierIndex(effectiveTier) * 20;
                    if (maxTicks <= 0) maxTicks = Config.TIMER_SECONDS.get() * 20;
                    int remaining = maxTicks;
                    CompoundTag root = sp.getPersistentData();
                    // The stored remaining time is clamped into 0..maxTicks for display only. The
                    // tag itself is not changed here.
                    if (root.m_128441_(TAG_ROOT)) {
                        CompoundTag tag = root.m_128469_(TAG_ROOT);
                        if (tag.m_128441_(TAG_REMAINING)) {
                            remaining = tag.m_128451_(TAG_REMAINING);
                            if (remaining > maxTicks) remaining = maxTicks;
                            if (remaining < 0) remaining = 0;
                        }
                    }
                    NetworkHandler.sendRestrictionHud(sp, true, remaining, maxTicks, effectiveTier);
                } else {
                    NetworkHandler.sendRestrictionHud(sp, false, -1, -1, 0);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Only death clones are handled. Clones for other reasons are left to whatever else
        // handles them.
        if (!event.isWasDeath()) return;
        Player newPlayer = event.getEntity();
        Player oldPlayer = event.getOriginal();
        if (!(newPlayer.m_9236_() instanceof ServerLevel)) return;

        CompoundTag newRoot = newPlayer.getPersistentData();
        CompoundTag merged = newRoot.m_128441_(TAG_ROOT) ? newRoot.m_128469_(TAG_ROOT) : new CompoundTag();

        // Retain resistance across death
        int resistance = BiomeUtil.getResistance(oldPlayer);
        // Resistance is written into the new player's compound under "resistance", read from the
        // old player before the old data is discarded.
        merged.m_128405_("resistance", Math.max(0, resistance));

        // Retain any per-progress flags we track in here as well
        CompoundTag oldRoot = oldPlayer.getPersistentData();
        CompoundTag oldTag = oldRoot.m_128441_(TAG_ROOT) ? oldRoot.m_128469_(TAG_ROOT) : null;
        if (oldTag != null) {
            if (oldTag.m_128471_(TAG_BOSS_WITHER)) merged.m_128379_(TAG_BOSS_WITHER, true);
            if (oldTag.m_128471_(TAG_BOSS_DRAGON)) merged.m_128379_(TAG_BOSS_DRAGON, true);
            // Per-type kill progress is carried over so that configured entities still grant only
            // once per player after death.
            if (oldTag.m_128441_(TAG_ENTITY_PROGRESS)) {
                merged.m_128365_(TAG_ENTITY_PROGRESS, oldTag.m_128469_(TAG_ENTITY_PROGRESS).m_6426_());
            }
        }

        // If player had expired restriction at time of death, schedule a one-time refill upon respawn (only if still restricted)
        boolean wasExpired = oldTag != null && oldTag.m_128471_(TAG_EXPIRED);
        // Only an expired timer at death schedules a refill. A still-running timer is not carried
        // into the new compound by this handler.
        if (wasExpired) {
            String biomeAtDeath = BiomeUtil.getBiomeId(oldPlayer.m_9236_(), oldPlayer.m_20183_());
            merged.m_128379_(TAG_RESPAWN_PENDING, true);
            merged.m_128359_(TAG_RESPAWN_BIOME, biomeAtDeath);
        }

        newRoot.m_128365_(TAG_ROOT, merged);

        // Push resistance to the respawned player
        if (newPlayer instanceof ServerPlayer sp) {
            NetworkHandler.sendResistance(sp, resistance);
        }
    }

    @SubscribeEvent
    public static void onEntityEnteringSection(EntityEvent.EnteringSection event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Crossing into a new chunk section is the main point where the cached tier follows
            // the player's position.
            recalcTierAndSync(sp);
        }
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            recalcTierAndSync(sp);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // After respawn, recompute effective tier and sync HUD
        if (event.getEntity() instanceof ServerPlayer sp) {
            recalcTierAndSync(sp);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() != null) {
            UUID id = event.getEntity().m_20148_();
            EFFECTIVE_TIER_CACHE.remove(id);
            // Both per-player maps are cleared so they do not grow with departed players. The next
            // login or tick rebuilds them.
            NEXT_SPAWN_TICK.remove(id);
        }
    }

    // One-time resistance increase for defeating bosses (Wither/Ender Dragon)
    @SubscribeEvent
    public static void onBossDeath(LivingDeathEvent event) {
        // With vanilla boss progression off, bosses can still grant resistance through
        // onEntityDeathProgression if their type is listed in the config.
        if (!Config.VANILLA_BOSS_PROGRESSION.get()) {
            return;
        }
        if (!(event.getEntity().m_9236_() instanceof ServerLevel)) return;
        var entity = event.getEntity();
        boolean isWither = entity instanceof WitherBoss;
        boolean isDragon = entity instanceof EnderDragon;
        if (!(isWither || isDragon)) return;

        // Ensure killer is a player and grant one-time per defeat
        // Only kills credited to a server player count.
        var attacker = event.getSource().m_7639_();
        if (attacker instanceof ServerPlayer sp) {
            CompoundTag root = sp.getPersistentData();
            CompoundTag tag = root.m_128441_(TAG_ROOT) ? root.m_128469_(TAG_ROOT) : new CompoundTag();
            String bossFlag = isWither ? TAG_BOSS_WITHER : TAG_BOSS_DRAGON;
            // Each boss flag is independent, so a player can gain at most one point from each of
            // the two bosses, and the flags survive death through onPlayerClone.
            if (tag.m_128471_(bossFlag)) {
                return; // already granted for this boss
            }
            tag.m_128379_(bossFlag, true);
            root.m_128365_(TAG_ROOT, tag);

            int current = BiomeUtil.getResistance(sp);
            // Resistance grows by 1 per new grant, and the floor at 0 covers a negative stored
            // value.
            int newValue = Math.max(0, current + 1);
            BiomeUtil.setResistance(sp, newValue);
            NetworkHandler.sendResistance(sp, newValue);
            // Recalculate effective tier immediately following resistance change
            recalcTierAndSync(sp);
        }
    }

    /**
     * Recomputes the effective tier from the player's current position and resistance, updates the
     * cache, and sends matching HUD state. A restricted result only reports the stored timer,
     * clamped to 0..maxTicks, and does not change it.
     */
    private static void recalcTierAndSync(ServerPlayer sp) {
        if (sp.m_9236_() instanceof ServerLevel level) {
            int baseTier = BiomeUtil.computeBaseTierIndex(level, sp.m_20183_());
            int resistance = BiomeUtil.getResistance(sp);
            int effectiveTier = Math.max(0, baseTier - Math.max(0, resistance));
            EFFECTIVE_TIER_CACHE.put(sp.m_20148_(), effectiveTier);
            boolean restricted = effectiveTier > 0;
            if (restricted) {
                int maxTicks = BiomeUtil.getSecondsForTierIndex(effectiveTier) * 20;
                if (maxTicks <= 0) maxTicks = Config.TIMER_SECONDS.get() * 20;
                int remaining = maxTicks;
                CompoundTag root = sp.getPersistentData();
                if (root.m_128441_(TAG_ROOT)) {
                    CompoundTag tag = root.m_128469_(TAG_ROOT);
                    if (tag.m_128441_(TAG_REMAINING)) {
                        remaining = tag.m_128451_(TAG_REMAINING);
                        if (remaining > maxTicks) remaining = maxTicks;
                        if (remaining < 0) remaining = 0;
                    }
                }
                NetworkHandler.sendRestrictionHud(sp, true, remaining, maxTicks, effectiveTier);
            } else {
                // Cleanup debuffs immediately upon leaving restricted area
                removeOwnEffect(sp, MobEffects.f_19615_);
                removeOwnEffect(sp, MobEffects.f_216964_);
                // Clear server-side persisted restriction state
                CompoundTag root = sp.getPersistentData();
                if (root.m_128441_(TAG_ROOT)) {
                    CompoundTag tag = root.m_128469_(TAG_ROOT);
                    tag.m_128473_(TAG_REMAINING);
                    tag.m_128473_(TAG_EXPIRED);
                    tag.m_128473_(TAG_RESPAWN_PENDING);
                    tag.m_128473_(TAG_RESPAWN_BIOME);
                    root.m_128365_(TAG_ROOT, tag);
                }
                NetworkHandler.sendRestrictionHud(sp, false, -1, -1, 0);
            }
        }
    }

    // One-time resistance increase for defeating configured entities
    @SubscribeEvent
    public static void onEntityDeathProgression(LivingDeathEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel)) return;
        if (PROGRESSION_ENTITY_SET == null || PROGRESSION_ENTITY_SET.isEmpty()) return;
        var victim = event.getEntity();
        // Progress is keyed by the registry id of the victim's type. A type missing from the
        // registry or from the configured set ends processing.
        ResourceLocation typeId = BuiltInRegistries.f_256780_.m_7981_(victim.m_6095_());
        if (typeId == null) return;
        if (!PROGRESSION_ENTITY_SET.contains(typeId)) return;
        // Avoid double-processing Wither/Dragon if vanilla progression already handled to prevent double grants
        if (Config.VANILLA_BOSS_PROGRESSION.get()) {
            if (victim instanceof WitherBoss) return;
            if (victim instanceof EnderDragon) return;
        }
        var attacker = event.getSource().m_7639_();
        if (attacker instanceof ServerPlayer sp) {
            CompoundTag root = sp.getPersistentData();
            CompoundTag tag = root.m_128441_(TAG_ROOT) ? root.m_128469_(TAG_ROOT) : new CompoundTag();
            CompoundTag progress = tag.m_128441_(TAG_ENTITY_PROGRESS) ? tag.m_128469_(TAG_ENTITY_PROGRESS) : new CompoundTag();
            String key = typeId.toString();
            // The progress compound stores one boolean per type id string, so each configured type
            // grants resistance once per player.
            if (progress.m_128471_(key)) {
                return; // already granted for this entity type
            }
            progress.m_128379_(key, true);
            tag.m_128365_(TAG_ENTITY_PROGRESS, progress);
            root.m_128365_(TAG_ROOT, tag);

            int current = BiomeUtil.getResistance(sp);
            int newValue = Math.max(0, current + 1);
            BiomeUtil.setResistance(sp, newValue);
            NetworkHandler.sendResistance(sp, newValue);
            // The tier is recomputed right away because added resistance can drop the effective
            // tier, for example from 1 to 0, ending the restriction at once.
            recalcTierAndSync(sp);
        }
    }
}
