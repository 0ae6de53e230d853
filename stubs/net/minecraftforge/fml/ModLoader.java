// Stand-in for Forge 47, not the real loader.
package net.minecraftforge.fml;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.server.Bootstrap;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * The host's part in loading a mod: construct its @Mod class, find its @Mod.EventBusSubscriber classes in its
 * package and register each on the bus it names, load its configs and post their loading, and on a client post
 * the overlay registration.
 */
public final class ModLoader {
    static ModLoader loading;
    public final IEventBus modBus = new EventBus();
    final List<ModConfig> configs = new ArrayList<>();

    private ModLoader() {}

    public static ModLoader load(Class<?> modClass, Dist dist) throws Exception {
        Bootstrap.bootStrap();
        ModLoader loader = loading = new ModLoader();
        String modid = modClass.getAnnotation(Mod.class).value();
        modClass.getConstructor().newInstance();
        Path root = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (Stream<Path> files = Files.walk(root.resolve(modClass.getPackageName().replace('.', '/')))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
                Mod.EventBusSubscriber s = Class.forName(name).getAnnotation(Mod.EventBusSubscriber.class);
                if (s == null || !s.modid().equals(modid) || !Arrays.asList(s.value()).contains(dist)) continue;
                (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? loader.modBus : MinecraftForge.EVENT_BUS).register(Class.forName(name));
            }
        }
        for (ModConfig config : loader.configs) {
            ((ForgeConfigSpec) config.getSpec()).load();
            loader.modBus.post(new ModConfigEvent.Loading(config));
        }
        if (dist == Dist.CLIENT) loader.modBus.post(new RegisterGuiOverlaysEvent(modid, ForgeGui.OVERLAYS));
        return loader;
    }

    /** What Forge does when a config file changes on disk. */
    public void reloadConfigs() {
        for (ModConfig config : configs) modBus.post(new ModConfigEvent.Reloading(config));
    }
}
