// Plays the game's part for one short run of the mod in the stand-in host (stubs/); not part of the mod.

import com.jalnevex.enwithered.Config;
import com.jalnevex.enwithered.Enwithered;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.fml.ModLoader;

public class EnwitheredExample {

    public static void main(String[] args) throws Exception {
        // The loader is kept so that the config values set below take effect through its
        // reloadConfigs, which runs Config.onLoad.
        ModLoader loader = ModLoader.load(Enwithered.class, Dist.CLIENT);
        // What a player would write in the config file: one tier-2 biome, 5 seconds at tier 2.
        Config.RESTRICTED_BIOMES.set(List.of("minecraft:soul_sand_valley:2"));
        // Tier 1 gets 10 s and tier 2 gets 5 s, so the valley's timer is 100 ticks and runs out
        // during the seven-second loop below.
        Config.TIER_SECONDS.set(List.of(10, 5));
        loader.reloadConfigs();

        MinecraftServer server = new MinecraftServer();
        ServerLevel level = new ServerLevel(server, "minecraft:overworld", 1);
        // The valley covers x=32 to 1000, so x=40.5 is inside it and x=0.5 stays in plains.
        level.addBiome("minecraft:soul_sand_valley", 32, -1000, 1000, 1000);
        Minecraft mc = new Minecraft();
        mc.join(server, level, 0.5, 64, 0.5);

        System.out.println("The player steps from the plains into the soul sand valley.");
        mc.movePlayer(40.5, 64, 0.5);
        // Twenty ticks make one second, so the timer is spent after the fifth second. The last
        // frames read 0:00, and Wither and Darkness arrive from the tick after expiry.
        for (int second = 1; second <= 7; second++) {
            for (int t = 0; t < 20; t++) mc.tick();
            System.out.println("After " + second + " s, the HUD draws:");
            showHud();
        }
        ServerPlayer player = mc.serverPlayer();
        System.out.println("The player's effects: " + player.getActiveEffects().values());

        System.out.println("The player types /enwithered debug and reads:");
        // The command runs with the player's own source, so the report lands in player.chat.
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/enwithered debug");
        player.chat.forEach(System.out::println);

        System.out.println("The player steps back into the plains.");
        mc.movePlayer(0.5, 64, 0.5);
        // Leaving clears the timer, its effects and the HUD state, so the next frame draws
        // nothing.
        mc.tick();
        System.out.println("The HUD draws:");
        showHud();
        System.out.println("The player's effects: " + player.getActiveEffects().values());
    }

    /**
     * Renders one 320x240 frame and prints each recorded draw call, or (nothing) when the bar is
     * hidden.
     */
    private static void showHud() {
        GuiGraphics graphics = new GuiGraphics();
        new ForgeGui().render(graphics, 320, 240);
        graphics.drawn.forEach(line -> System.out.println("    " + line));
        if (graphics.drawn.isEmpty()) System.out.println("    (nothing)");
    }
}
