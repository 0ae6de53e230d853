// Stand-in for Minecraft 1.20.1, not the real game.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;

/** A placed structure and the box its pieces fill. */
public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, 0, 0, 0, -1, -1, -1);

    private final Structure structure;
    private final int[] box;

    /**
     * The box is taken as given; the game derives it from the pieces.
     */
    public StructureStart(Structure structure, int x1, int y1, int z1, int x2, int y2, int z2) {
        this.structure = structure;
        this.box = new int[] {x1, y1, z1, x2, y2, z2};
    }

    public Structure getStructure() { return structure; }

    public boolean contains(BlockPos p) {
        return p.m_123341_() >= box[0] && p.m_123341_() <= box[3] && p.m_123342_() >= box[1] && p.m_123342_() <= box[4]
                && p.m_123343_() >= box[2] && p.m_123343_() <= box[5];
    }

    /** isValid */
    public boolean m_73603_() { return structure != null; }
}
