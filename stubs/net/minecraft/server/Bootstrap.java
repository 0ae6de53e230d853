// Stand-in for Minecraft 1.20.1, not the real game.
package net.minecraft.server;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;

public final class Bootstrap {
    /** Creates the game's effects and entity types, which fills their registries. */
    public static void bootStrap() {
        if (MobEffects.f_19615_ == null || EntityType.PLAYER == null) throw new IllegalStateException("bootstrap");
    }
}
