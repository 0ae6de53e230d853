// Stand-in for Minecraft 1.20.1, not the real game.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final ServerLevel level;
    private final List<StructureStart> starts = new ArrayList<>();

    public StructureManager(ServerLevel level) { this.level = level; }

    public void add(StructureStart start) { starts.add(start); }

    /** getStructureWithPieceAt */
    public StructureStart m_220494_(BlockPos pos, Structure structure) {
        // Tests one box per start; the game tests each piece's box, so gaps between pieces don't
        // count.
        for (StructureStart s : starts) if (s.getStructure() == structure && s.contains(pos)) return s;
        return StructureStart.INVALID_START;
    }

    /** getStructureWithPieceAt, by key */
    public StructureStart m_220488_(BlockPos pos, ResourceKey<Structure> key) {
        Structure structure = level.m_9598_().m_175515_(Registries.f_256944_).m_7745_(key.m_135782_());
        return structure == null ? StructureStart.INVALID_START : m_220494_(pos, structure);
    }
}
