// Stand-in for Minecraft 1.20.1, not the real game.
package net.minecraft.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Holds what is registered under its id. */
public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public <V extends T> V register(String id, V value) {
        ResourceLocation rl = new ResourceLocation(id);
        // A second register under an existing id silently replaces the first here, whereas the
        // game's registries reject duplicate ids and any registering once frozen.
        byId.put(rl, new Holder.Reference<>(ResourceKey.m_135785_(key, rl), value));
        return value;
    }

    /** get: null if absent */
    public T m_7745_(ResourceLocation id) {
        Holder.Reference<T> h = byId.get(id);
        return h == null ? null : h.m_203334_();
    }

    /** getKey */
    public ResourceLocation m_7981_(T value) {
        for (var e : byId.entrySet()) if (e.getValue().m_203334_() == value) return e.getKey();
        return null;
    }

    /** getHolder */
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key) {
        return Optional.ofNullable(byId.get(key.m_135782_())).filter(h -> h.m_203543_().get().equals(key));
    }

    /** keySet */
    public Set<ResourceLocation> m_6566_() { return Collections.unmodifiableSet(byId.keySet()); }
}
