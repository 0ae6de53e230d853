// Stand-in for Minecraft 1.20.1, not the real game.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityEvent;

public class Entity {
    private static int nextId;
    /** tickCount */
    public int f_19797_;
    private final int id = ++nextId;
    private final EntityType<?> type;
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private double x;
    private double y;
    private double z;
    private CompoundTag persistentData = new CompoundTag();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** getType */
    public EntityType<?> m_6095_() { return type; }

    /** getId */
    public int m_19879_() { return id; }

    /** getUUID */
    public UUID m_20148_() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    /** level */
    public Level m_9236_() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    /** blockPosition */
    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    /** moveTo: an entity in a level that crosses into another 16-block section posts EnteringSection, as Forge does. */
    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        long before = section();
        this.x = x;
        this.y = y;
        this.z = z;
        if (level != null && level.entities().contains(this) && section() != before) {
            MinecraftForge.EVENT_BUS.post(new EntityEvent.EnteringSection(this, before, section()));
        }
    }

    private long section() {
        BlockPos p = m_20183_();
        return ((long) (p.m_123341_() >> 4) & 0x3FFFFF) << 42 | ((long) (p.m_123343_() >> 4) & 0x3FFFFF) << 20 | ((long) (p.m_123342_() >> 4) & 0xFFFFF);
    }

    /** Forge: this entity's own persistent data. */
    public CompoundTag getPersistentData() { return persistentData; }

    public void loadPersistentData(CompoundTag data) { persistentData = data.m_6426_(); }

    /** damageSources */
    public DamageSources m_269291_() { return new DamageSources(); }

    /**
     * Here tick() raises the tick count itself; in the game the level raises it before calling
     * tick(), which also runs the entity's own behaviour.
     */
    public void tick() { f_19797_++; }
}
