// Stand-in for Minecraft 1.20.1, not the real game.
package net.minecraft.world.damagesource;

public class DamageSources {
    /** The mod's instant-defeat source: no attacker. */
    public DamageSource m_269425_() { return new DamageSource(null); }
}
