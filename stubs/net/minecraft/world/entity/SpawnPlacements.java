// Stand-in for Minecraft 1.20.1, not the real game.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public final class SpawnPlacements {
    /** checkSpawnRules: a monster spawns in darkness on solid ground. */
    public static <T extends Entity> boolean m_217074_(EntityType<T> type, ServerLevelAccessor accessor, MobSpawnType reason, BlockPos pos, RandomSource random) {
        Level level = (Level) accessor;
        return level.light == 0 && !level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_();
    }
}
