// Stand-in for Minecraft 1.20.1, not the real game.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;

/** Filled by MobEffects and EntityType as they are created (Bootstrap.bootStrap creates them). */
public final class BuiltInRegistries {
    /** MOB_EFFECT */
    public static final Registry<MobEffect> f_256974_ = new Registry<>(ResourceKey.m_135788_(new ResourceLocation("mob_effect")));
    /** ENTITY_TYPE */
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>(ResourceKey.m_135788_(new ResourceLocation("entity_type")));
}
