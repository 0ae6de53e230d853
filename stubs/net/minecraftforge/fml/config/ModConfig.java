// Stand-in for Forge 47, not the real loader.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final IConfigSpec<?> spec;

    public ModConfig(Type type, IConfigSpec<?> spec) {
        this.spec = spec;
    }

    public IConfigSpec<?> getSpec() { return spec; }
}
