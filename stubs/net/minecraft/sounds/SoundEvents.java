// Stand-in for Minecraft 1.20.1, not the real game.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** The two sounds the mod plays, named by their run-time names. */
public final class SoundEvents {
    public static final SoundEvent f_12554_ = new SoundEvent(new ResourceLocation("f_12554_"));
    public static final SoundEvent f_12563_ = new SoundEvent(new ResourceLocation("f_12563_"));
}
