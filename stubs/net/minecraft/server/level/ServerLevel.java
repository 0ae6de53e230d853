// Stand-in for Minecraft 1.20.1, not the real game.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final StructureManager structures = new StructureManager(this);
    public final List<ParticleOptions> particles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, String dimension, long seed) {
        super(dimension, seed);
        this.server = server;
        server.levels.add(this);
    }

    /** registryAccess */
    public RegistryAccess m_9598_() { return server.registryAccess(); }

    /** structureManager */
    public StructureManager m_215010_() { return structures; }

    /** Places a structure, registering it by id first if the server does not know it yet. */
    public void placeStructure(String id, int x1, int y1, int z1, int x2, int y2, int z2) {
        var registry = m_9598_().m_175515_(Registries.f_256944_);
        Structure structure = registry.m_7745_(new ResourceLocation(id));
        if (structure == null) structure = registry.register(id, new Structure());
        structures.add(new StructureStart(structure, x1, y1, z1, x2, y2, z2));
    }

    /** sendParticles */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.add(type);
        // Returns count here, while the game returns how many players the particles were sent to.
        return count;
    }

    public void tick() {
        gameTime++;
        // Ticks a copy so that an entity may leave or join during the loop; the game's level tick
        // also runs weather, blocks and chunks.
        for (Entity e : List.copyOf(entities())) e.tick();
    }
}
