// Stand-in for Forge 47, not the real loader.
package net.minecraftforge.fml;

import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/** The context of the mod being constructed. */
public class ModLoadingContext {
    public static ModLoadingContext get() { return new ModLoadingContext(); }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) { ModLoader.loading.configs.add(new ModConfig(type, spec)); }
}
