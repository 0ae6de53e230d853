// Stand-in for Minecraft 1.20.1, not the real game.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    /**
     * Every living entity starts at 20 health here; in the game it starts at its max health
     * attribute, which differs by type.
     */
    private float health = 20;

    public LivingEntity(EntityType<?> type, Level level) { super(type, level); }

    /** getEffect */
    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }

    public Map<MobEffect, MobEffectInstance> getActiveEffects() { return effects; }

    /** addEffect: a stronger or, at the same level, longer instance replaces the one held. */
    public boolean m_7292_(MobEffectInstance instance) {
        MobEffectInstance old = effects.get(instance.getEffect());
        if (old != null && (instance.m_19564_() < old.m_19564_()
                || instance.m_19564_() == old.m_19564_() && instance.m_19557_() <= old.m_19557_())) {
            return false;
        }
        effects.put(instance.getEffect(), instance);
        return true;
    }

    /** removeEffect */
    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }

    /** hurt: at no health left the entity dies and LivingDeathEvent is posted. */
    public boolean m_6469_(DamageSource source, float amount) {
        if (isDeadOrDying()) return false;
        health -= amount;
        if (isDeadOrDying()) MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        return true;
    }

    public boolean isDeadOrDying() { return health <= 0; }

    @Override public void tick() {
        super.tick();
        effects.values().removeIf(e -> !e.tick());
    }
}
