// Stand-in for Minecraft 1.20.1, not the real game.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Only nine effects exist in this stub; the game registers every vanilla effect.
 */
public final class MobEffects {
    /** WITHER */
    public static final MobEffect f_19615_ = register("wither");
    /** DARKNESS */
    public static final MobEffect f_216964_ = register("darkness");

    static {
        for (String id : new String[] {"slowness", "mining_fatigue", "weakness", "poison", "hunger", "blindness", "nausea"}) {
            register(id);
        }
    }

    private static MobEffect register(String id) {
        return BuiltInRegistries.f_256974_.register(id, new MobEffect());
    }
}
