/*
 * Registers the /enwithered debug subcommand on each command registration event. Its handler looks
 * up the calling player and builds a text report with BiomeUtil from that player's level, position
 * and own data. It replies with the report and returns 1 as the success count.
 */
package com.jalnevex.enwithered.server;

import com.jalnevex.enwithered.util.BiomeUtil;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** /enwithered debug: sends the calling player the debug report for where they stand. */
@Mod.EventBusSubscriber(modid = "enwithered", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class DebugCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("enwithered")
                .then(Commands.m_82127_("debug").executes(ctx -> {
                    // For a console source this lookup fails, and the caller gets "A player is
                    // required to run this command here" instead of a report.
                    ServerPlayer player = ctx.getSource().m_81375_();
                    String report = BiomeUtil.buildDebugReport(player.m_9236_(), player.m_20183_(), player);
                    ctx.getSource().m_288197_(() -> Component.m_237113_(report), false);
                    return 1;
                })));
    }
}
