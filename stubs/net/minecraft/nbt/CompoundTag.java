// Stand-in for Minecraft 1.20.1, not the real game.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

/** A keyed store of ints, booleans (as bytes), strings and nested tags. */
public class CompoundTag implements Tag {
    private final Map<String, Object> tags = new HashMap<>();

    /** contains */
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /** getCompound: the stored tag itself, or a new empty one when absent */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getInt: 0 when absent */
    public int m_128451_(String key) { return tags.get(key) instanceof Number n ? n.intValue() : 0; }

    /** putInt */
    public void m_128405_(String key, int value) { tags.put(key, value); }

    /** getBoolean */
    public boolean m_128471_(String key) { return tags.get(key) instanceof Number n && n.byteValue() != 0; }

    /** putBoolean */
    public void m_128379_(String key, boolean value) { tags.put(key, (byte) (value ? 1 : 0)); }

    /** putString */
    public void m_128359_(String key, String value) { tags.put(key, value); }

    /** put */
    public Tag m_128365_(String key, Tag value) {
        Object old = tags.put(key, value);
        return old instanceof Tag t ? t : null;
    }

    /** remove */
    public void m_128473_(String key) { tags.remove(key); }

    /** copy */
    @Override public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v instanceof Tag t ? t.m_6426_() : v));
        return copy;
    }

    @Override public String toString() { return tags.toString(); }
}
