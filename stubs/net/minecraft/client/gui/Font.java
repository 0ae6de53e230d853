// Stand-in for Minecraft 1.20.1, not the real game.
package net.minecraft.client.gui;

/** Every glyph is 6 pixels wide here. */
public class Font {
    /** lineHeight */
    public final int f_92710_ = 9;

    /** width */
    public int m_92895_(String text) { return 6 * text.length(); }
}
