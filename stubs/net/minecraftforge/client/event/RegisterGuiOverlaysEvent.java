// Stand-in for Forge 47, not the real loader.
package net.minecraftforge.client.event;

import java.util.Map;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

/**
 * Stores each overlay under modid:id in the map it was given.
 */
public class RegisterGuiOverlaysEvent extends Event {
    private final String modid;
    private final Map<String, IGuiOverlay> overlays;

    public RegisterGuiOverlaysEvent(String modid, Map<String, IGuiOverlay> overlays) {
        this.modid = modid;
        this.overlays = overlays;
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) { overlays.put(modid + ":" + id, overlay); }
}
