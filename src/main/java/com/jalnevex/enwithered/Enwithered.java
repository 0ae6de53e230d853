package com.jalnevex.enwithered;

import com.jalnevex.enwithered.network.NetworkHandler;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

/**
 * The mod's entry point: registers the config spec and the network channel. Every other part
 * subscribes itself to its event bus through @Mod.EventBusSubscriber.
 */
@Mod("enwithered")
public class Enwithered {

    public Enwithered() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        NetworkHandler.register();
    }
}
