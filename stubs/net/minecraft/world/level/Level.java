// Stand-in for Minecraft 1.20.1, not the real game.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/** A flat world: solid below groundY, air from there up, with biome areas laid over it and the entities in it. */
public class Level implements BlockGetter {
    private static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.m_135788_(new ResourceLocation("dimension"));
    private static final ResourceKey<Registry<Biome>> BIOME = ResourceKey.m_135788_(new ResourceLocation("worldgen/biome"));

    private record Area(int x1, int z1, int x2, int z2, Holder<Biome> biome) {}

    private final ResourceKey<Level> dimension;
    private final List<Area> biomes;
    private final List<Entity> entities = new ArrayList<>();
    public final List<SoundEvent> sounds = new ArrayList<>();
    /** random */
    public RandomSource f_46441_;
    public int groundY = 64;
    /** The light level everywhere. */
    public int light = 15;
    public long gameTime;
    public BlockPos spawnPos = new BlockPos(0, 64, 0);

    public Level(String dimension, long seed) {
        this.dimension = ResourceKey.m_135785_(DIMENSION, new ResourceLocation(dimension));
        this.biomes = new ArrayList<>();
        this.f_46441_ = RandomSource.create(seed);
    }

    /** A client's copy of a server level: the same dimension, ground and biomes. */
    protected Level(Level mirrored) {
        this.dimension = mirrored.dimension;
        this.biomes = mirrored.biomes;
        this.groundY = mirrored.groundY;
        this.f_46441_ = RandomSource.create(0);
    }

    /** Lays a biome over the columns from (x1, z1) to (x2, z2); later areas lie on top. */
    public void addBiome(String id, int x1, int z1, int x2, int z2) {
        ResourceKey<Biome> key = ResourceKey.m_135785_(BIOME, new ResourceLocation(id));
        biomes.add(new Area(x1, z1, x2, z2, new Holder.Reference<>(key, new Biome())));
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() { return dimension; }

    /** getBiome: minecraft:plains where no area lies. */
    public Holder<Biome> m_204166_(BlockPos pos) {
        for (int i = biomes.size() - 1; i >= 0; i--) {
            Area a = biomes.get(i);
            if (pos.m_123341_() >= a.x1 && pos.m_123341_() <= a.x2 && pos.m_123343_() >= a.z1 && pos.m_123343_() <= a.z2) return a.biome;
        }
        return new Holder.Reference<>(ResourceKey.m_135785_(BIOME, new ResourceLocation("plains")), new Biome());
    }

    /** playLocalSound */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        sounds.add(sound);
    }

    /** playSound */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(sound);
    }

    public List<Entity> entities() { return Collections.unmodifiableList(entities); }

    /** getEntities */
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> predicate) {
        return entities.stream().filter(e -> e != except && box.contains(e.m_20185_(), e.m_20186_(), e.m_20189_()) && predicate.test(e)).toList();
    }

    /** getHeight: the first air block above the ground */
    public int m_6924_(Heightmap.Types type, int x, int z) { return groundY; }

    /** isLoaded: inside the world's bounds */
    public boolean m_46805_(BlockPos pos) {
        return pos.m_123342_() >= -64 && pos.m_123342_() < 320 && Math.abs(pos.m_123341_()) < 30_000_000 && Math.abs(pos.m_123343_()) < 30_000_000;
    }

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) { return pos.m_123342_() < groundY ? BlockState.STONE : BlockState.AIR; }

    /** noCollision: the entity's feet and head blocks are free */
    public boolean m_45786_(Entity entity) {
        BlockPos feet = entity.m_20183_();
        return m_8055_(feet) == BlockState.AIR && m_8055_(new BlockPos(feet.m_123341_(), feet.m_123342_() + 1, feet.m_123343_())) == BlockState.AIR;
    }

    /** getCurrentDifficultyAt */
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(); }

    /** addFreshEntity */
    public boolean m_7967_(Entity entity) {
        entity.setLevel(this);
        return entities.add(entity);
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    /** getGameTime */
    public long m_46467_() { return gameTime; }
}
