// Stand-in for Minecraft 1.20.1, not the real game.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleOptions f_123759_ = new ParticleOptions() {};
    public static final ParticleOptions f_123762_ = new ParticleOptions() {};
}
