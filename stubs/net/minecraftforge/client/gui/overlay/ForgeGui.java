// Stand-in for Forge 47, not the real loader.
package net.minecraftforge.client.gui.overlay;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphics;

/** The in-game screen: it draws the registered overlays in order. */
public class ForgeGui {
    public static final Map<String, IGuiOverlay> OVERLAYS = new LinkedHashMap<>();

    public void render(GuiGraphics graphics, int screenWidth, int screenHeight) {
        for (IGuiOverlay overlay : OVERLAYS.values()) overlay.render(this, graphics, 0f, screenWidth, screenHeight);
    }
}
