// Stand-in for Forge 47, not the real loader.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

public class EntityEvent extends Event {
    private final Entity entity;

    public EntityEvent(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }

    public static class EnteringSection extends EntityEvent {
        /**
         * Drops both packed positions, which Forge's event keeps.
         */
        public EnteringSection(Entity entity, long packedOldPos, long packedNewPos) { super(entity); }
    }
}
