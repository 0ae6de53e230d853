package com.jalnevex.enwithered.client;

import com.jalnevex.enwithered.Config;
import com.jalnevex.enwithered.util.BiomeUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The outer class is on the mod event bus, where overlay registration is posted. The nested
 * ClientEvents class uses the default Forge bus, where client tick events are posted.
 */
@Mod.EventBusSubscriber(modid = "enwithered", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class EnwitheredHud {

    // Bar size on screen
    private static final int BAR_WIDTH  = 125; // total UI width
    private static final int BAR_HEIGHT = 13;  // total UI height

    private static final ResourceLocation TIMER_TEX = ResourceLocation.m_135820_("enwithered:textures/gui/timer_bar.png");
    private static final int TEX_W = 256;
    private static final int TEX_H = 64;

    // Background (left/middle/right) regions on the sheet
    // Left border: u=0, v=0, w=7, h=13
    private static final int BG_L_U = 0;
    private static final int BG_L_V = 0;
    private static final int BG_L_W = 7;
    private static final int BG_L_H = 13;

    // Middle border: u=8, v=0, w=111, h=13 (ends just before right border at 120)
    private static final int BG_M_U = 8;
    private static final int BG_M_V = 0;
    private static final int BG_M_W = 111;
    private static final int BG_M_H = 13;

    // Right border: u=120, v=0, w=7, h=13
    private static final int BG_R_U = 120;
    private static final int BG_R_V = 0;
    private static final int BG_R_W = 7;
    private static final int BG_R_H = 13;

    // Fill regions, drawn from the left up to the progress width
    // Left inner: u=0, v=16, w=7, h=13
    private static final int FILL_L_U = 0;
    private static final int FILL_L_V = 16;
    private static final int FILL_L_W = 7;
    private static final int FILL_L_H = 13;

    // Middle inner: u=8, v=16, w=111, h=13 (ends just before right inner border at 120)
    private static final int FILL_M_U = 8;
    private static final int FILL_M_V = 16;
    private static final int FILL_M_W = 111;
    private static final int FILL_M_H = 13;

    // Right inner: u=120, v=16, w=7, h=13
    private static final int FILL_R_U = 120;
    private static final int FILL_R_V = 16;
    private static final int FILL_R_W = 7;
    private static final int FILL_R_H = 13;

    // Client-side state
    private static int remainingTicks = -1;
    private static int maxTicks = -1;
    private static boolean inRestricted = false;
    private static int lastPlayerId = -1;
    private static int lastPlayerTick = -1; // used to detect respawn resets
    private static boolean lastDefeatInstantly = false; // detect config flips from instant to timer while inside
    private static int lastTierIndex = 0; // 0..n; used to play ambience cue when moving deeper

    // Server-authoritative state.
    // When fresh, these values override client-local timing decisions.
    private static boolean serverHasState = false;
    private static boolean serverRestricted = false;
    private static int serverRemaining = -1;     // ticks remaining as reported by the server
    private static boolean serverRemainingNew = false; // set by each sync until the tick takes it
    private static int serverMax = -1;           // ticks max (to size the bar)
    private static int serverEffectiveTier = 0;  // 0..n
    private static int serverSyncTick = -1;      // client tick when last server sync applied

    /** Applies authoritative HUD state received from the server. */
    public static void applyServerHud(boolean restricted, int remaining, int max, int effectiveTier) {
        Minecraft mc = Minecraft.m_91087_();
        int tick = 0;
        try {
            if (mc != null && mc.f_91074_ != null) {
                tick = mc.f_91074_.f_19797_;
            }
        } catch (Throwable ignored) {}
        serverHasState = true;
        serverRestricted = restricted;
        serverRemaining = remaining;
        serverRemainingNew = true;
        serverMax = max;
        // A negative tier from the server is stored as 0, so tier comparisons and sound cues never
        // see values below 0.
        serverEffectiveTier = Math.max(0, effectiveTier);
        // The sync time is recorded in the local player's tick counter. Freshness checks compare
        // against that same counter. A counter that has since gone backwards, as on a new player
        // entity, gives a negative age, which counts as stale.
        serverSyncTick = tick;
    }

    /** Provides a safe restricted flag for visuals, preferring fresh server sync data. */
    public static boolean isRestrictedForVisuals() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null) return false;
        int tick = mc.f_91074_.f_19797_;
        int age = (serverSyncTick >= 0) ? (tick - serverSyncTick) : Integer.MAX_VALUE;
        // 30 ticks is about 1.5 seconds at 20 ticks per second. After that the answer comes from
        // the local biome check instead of the server.
        if (serverHasState && age >= 0 && age <= 30) {
            return serverRestricted;
        }
        return BiomeUtil.isRestricted(mc.f_91073_, mc.f_91074_.m_20183_(), mc.f_91074_);
    }

    /** Provides tier index for visuals, preferring fresh server sync data. */
    public static int getEffectiveTierForVisuals() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null) return 0;
        int tick = mc.f_91074_.f_19797_;
        int age = (serverSyncTick >= 0) ? (tick - serverSyncTick) : Integer.MAX_VALUE;
        if (serverHasState && age >= 0 && age <= 30) {
            return Math.max(0, serverEffectiveTier);
        }
        return Math.max(0, BiomeUtil.getTierIndex(mc.f_91073_, mc.f_91074_.m_20183_(), mc.f_91074_));
    }

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        event.registerAboveAll("enwithered_timer", OVERLAY);
    }

    private static final IGuiOverlay OVERLAY = (gui, graphics, partialTick, screenWidth, screenHeight) -> {
        // maxTicks > 0 is required here because drawTimer divides by it when computing the
        // progress fraction.
        if (!inRestricted || remainingTicks < 0 || maxTicks <= 0) return;
        drawTimer(graphics, screenWidth, screenHeight);
    };

    /**
     * Draws the bar at the configured anchor plus offset, then the title above it and the M:SS
     * time inside it.
     */
    private static void drawTimer(GuiGraphics graphics, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;

        // Safely read config values with fallbacks to avoid crashing if config binding errors occur.
        String anchorStr;
        try { anchorStr = String.valueOf(Config.HUD_ANCHOR.get()); } catch (Throwable t) { anchorStr = "BOTTOM_CENTER"; }
        int offX;
        try { offX = Config.HUD_OFFSET_X.get(); } catch (Throwable t) { offX = 0; }
        int offY;
        try { offY = Config.HUD_OFFSET_Y.get(); } catch (Throwable t) { offY = -60; }

        // Compute anchor base position
        int baseX;
        int baseY;
        // Anchor names are matched case-insensitively after trimming. Any unknown name falls back
        // to bottom-center.
        String anchor = (anchorStr == null) ? "BOTTOM_CENTER" : anchorStr.trim().toUpperCase();
        switch (anchor) {
            case "TOP_LEFT" -> { baseX = 0; baseY = 0; }
            case "TOP_CENTER" -> { baseX = (screenWidth - BAR_WIDTH) / 2; baseY = 0; }
            case "TOP_RIGHT" -> { baseX = screenWidth - BAR_WIDTH; baseY = 0; }
            case "CENTER_LEFT" -> { baseX = 0; baseY = (screenHeight - BAR_HEIGHT) / 2; }
            case "CENTER" -> { baseX = (screenWidth - BAR_WIDTH) / 2; baseY = (screenHeight - BAR_HEIGHT) / 2; }
            case "CENTER_RIGHT" -> { baseX = screenWidth - BAR_WIDTH; baseY = (screenHeight - BAR_HEIGHT) / 2; }
            case "BOTTOM_LEFT" -> { baseX = 0; baseY = screenHeight - BAR_HEIGHT; }
            case "BOTTOM_CENTER" -> { baseX = (screenWidth - BAR_WIDTH) / 2; baseY = screenHeight - BAR_HEIGHT; }
            case "BOTTOM_RIGHT" -> { baseX = screenWidth - BAR_WIDTH; baseY = screenHeight - BAR_HEIGHT; }
            default -> { baseX = (screenWidth - BAR_WIDTH) / 2; baseY = screenHeight - BAR_HEIGHT; }
        }

        int x = baseX + offX;
        int y = baseY + offY;

        // Clamp so the entire HUD stays fully visible on the current screen/GUI scale.
        // Horizontally: clamp to [0, screenWidth - BAR_WIDTH]
        int minX = 0;
        // On a screen narrower than the bar, maxX is 0 and the bar sticks to the left edge.
        int maxX = Math.max(0, screenWidth - BAR_WIDTH);
        if (x < minX) x = minX; else if (x > maxX) x = maxX;

        // Vertically: ensure room for the title text above the bar
        // Title y = y - (9 + 2), height 9; so ensure y - 11 >= 0 => y >= 11
        int minY = 2 + font.f_92710_; // safety margin of 2px
        // On a very short screen, maxY is raised to minY. Keeping the title visible wins over
        // keeping the bar's bottom on screen.
        int maxY = Math.max(minY, screenHeight - BAR_HEIGHT);
        if (y < minY) y = minY; else if (y > maxY) y = maxY;

        // Calculate progress based on remaining/max, clamped
        float pct = Math.max(0f, Math.min(1f, (float) remainingTicks / maxTicks));

        // Draw textured bar instead of solid color rectangles
        boolean drewTextured = drawTexturedBar(graphics, x, y, pct);
        // The solid rectangles paint over anything the textured path drew before it failed.
        if (!drewTextured) {
            // Solid-rect fallback if the textured blit fails
            // Background frame
            int bgColor = 0xAA000000;
            graphics.m_280509_(x - 2, y - 2, x + BAR_WIDTH + 2, y + BAR_HEIGHT + 2, bgColor);

            // Bar track (empty)
            graphics.m_280509_(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, 0xFF444444);

            // Bar fill (remaining)
            int filled = (int) (BAR_WIDTH * pct);
            // Above half is green, above a quarter is amber, otherwise red. Exactly 0.5 is amber.
            int color = pct > 0.5f ? 0xFF4CAF50 : (pct > 0.25f ? 0xFFFFC107 : 0xFFF44336);
            graphics.m_280509_(x, y, x + filled, y + BAR_HEIGHT, color);
        }

        // Remaining time as M:SS
        String timeText = formatTicks(remainingTicks);
        String title = "Enwithered";

        int textColor = 0xFFFFFF;
        // Title above the bar
        int titleWidth = font.m_92895_(title);
        int titleX = x + (BAR_WIDTH - titleWidth) / 2;
        graphics.m_280056_(font, title, titleX, y - (font.f_92710_ + 2), textColor, true);

        // Time centered inside the bar for readability
        int timeWidth = font.m_92895_(timeText);
        // With a 13-pixel bar and a 9-pixel line height, this is (13 - 9) / 2 = 2 pixels below the
        // bar's top.
        int timeY = y + (BAR_HEIGHT - font.f_92710_) / 2;
        graphics.m_280056_(font, timeText, x + (BAR_WIDTH - timeWidth) / 2, timeY, 0xFFFFFFFF, false);
    }

    /**
     * Converts ticks to M:SS at 20 ticks per second. For example, 2450 ticks is 122 seconds, shown
     * as "2:02". Negative input shows "0:00".
     */
    private static String formatTicks(int ticks) {
        if (ticks < 0) ticks = 0;
        int totalSeconds = ticks / 20;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * Returns false only on an exception, which makes the caller draw the solid-rect fallback. The
     * caps and middle add up to 7 + 111 + 7 = 125, which is BAR_WIDTH. So the background middle is
     * one blit of exactly 111 pixels.
     */
    private static boolean drawTexturedBar(GuiGraphics g, int x, int y, float pct) {
        try {
            if (TIMER_TEX == null) return false;
            // Draw background frame first (always full)
            // Left border
            blit(g, TIMER_TEX, x, y, BG_L_U, BG_L_V, BG_L_W, BG_L_H);
            // Middle border
            blitScaledWidth(g, TIMER_TEX, x + BG_L_W, y, BG_M_U, BG_M_V, BG_M_W, BG_M_H, BAR_WIDTH - BG_L_W - BG_R_W);
            // Right border
            blit(g, TIMER_TEX, x + BAR_WIDTH - BG_R_W, y, BG_R_U, BG_R_V, BG_R_W, BG_R_H);

            // Compute how many pixels should be filled (progress-based), clamped to the bar width
            // The fill spans the whole bar width, borders included. For example, pct 0.5 gives
            // round(62.5) = 63: the full left cap (7), then 56 of the middle, with no right cap.
            int fillPixels = Math.max(0, Math.min(BAR_WIDTH, Math.round(BAR_WIDTH * pct)));
            // An empty fill still counts as drawn, so the fallback is not used just because the
            // timer reached zero.
            if (fillPixels <= 0) return true; // nothing to fill

            // Fill is painted left to right, starting at the bar's left edge
            int drawX = x;

            if (fillPixels <= FILL_L_W) {
                // Only need to possibly partially reveal the left border
                blitPartial(g, TIMER_TEX, drawX, y, FILL_L_U, FILL_L_V, fillPixels, FILL_L_H);
                return true;
            } else {
                // Full left border
                blit(g, TIMER_TEX, drawX, y, FILL_L_U, FILL_L_V, FILL_L_W, FILL_L_H);
                drawX += FILL_L_W;
                fillPixels -= FILL_L_W;
            }

            // After left, draw middle, limited to at most FILL_M_W
            int midTarget = Math.max(0, Math.min(fillPixels, FILL_M_W));
            if (midTarget > 0) {
                // Middle fill covering midTarget pixels
                blitScaledWidth(g, TIMER_TEX, drawX, y, FILL_M_U, FILL_M_V, FILL_M_W, FILL_M_H, midTarget);
                drawX += midTarget;
                fillPixels -= midTarget;
            }

            // If still remaining, draw the rightmost part of the right fill border
            if (fillPixels > 0) {
                int drawW = Math.min(fillPixels, FILL_R_W);
                if (drawW > 0) {
                    // Only the right cap's rightmost drawW columns are used. For example, 3
                    // remaining pixels start at u = 120 + 7 - 3 = 124.
                    blitRightPartial(g, TIMER_TEX, drawX, y, FILL_R_U, FILL_R_V, FILL_R_W, FILL_R_H, drawW);
                }
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    private static void blit(GuiGraphics g, ResourceLocation tex, int x, int y, int u, int v, int w, int h) {
        // TEX_W and TEX_H must match the sheet's real pixel size, because UVs are divided by them.
        g.m_280163_(tex, x, y, u, v, w, h, TEX_W, TEX_H);
    }

    // Cover targetW pixels horizontally from a source region (vertical height must be srcH)
    private static void blitScaledWidth(GuiGraphics g, ResourceLocation tex, int x, int y, int u, int v, int srcW, int srcH, int targetW) {
        if (targetW <= 0) return;
        // Draw up to srcW pixels from the start of the source region
        int first = Math.min(srcW, targetW);
        // Draw first portion
        g.m_280163_(tex, x, y, u, v, first, srcH, TEX_W, TEX_H);
        int remaining = targetW - first;
        if (remaining <= 0) return;
        // Draw remaining by selecting the tail of the same source rect
        int uStart = u + (srcW - remaining);
        g.m_280163_(tex, x + first, y, uStart, v, remaining, srcH, TEX_W, TEX_H);
    }

    // Draw only the leftmost 'drawW' pixels of a source region (v = source top)
    private static void blitPartial(GuiGraphics g, ResourceLocation tex, int x, int y, int u, int v, int drawW, int h) {
        if (drawW <= 0) return;
        g.m_280163_(tex, x, y, u, v, drawW, h, TEX_W, TEX_H);
    }

    // Draw only the rightmost 'drawW' pixels of a source region
    private static void blitRightPartial(GuiGraphics g, ResourceLocation tex, int x, int y, int u, int v, int srcW, int h, int drawW) {
        if (drawW <= 0) return;
        int uStart = u + (srcW - drawW);
        g.m_280163_(tex, x, y, uStart, v, drawW, h, TEX_W, TEX_H);
    }

    @Mod.EventBusSubscriber(modid = "enwithered", value = Dist.CLIENT)
    public static class ClientEvents {
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Ticks fire in two phases. Acting only at END counts each client tick once.
            if (event.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            // Ignore while paused
            if (mc.m_91104_()) return;

            Player player = mc.f_91074_;
            // maxTicks, lastTierIndex, lastDefeatInstantly and the server-sync fields survive this
            // reset.
            if (player == null || mc.f_91073_ == null) {
                inRestricted = false;
                remainingTicks = -1;
                lastPlayerId = -1;
                lastPlayerTick = -1;
                return;
            }

            boolean restricted = BiomeUtil.isRestricted(mc.f_91073_, player.m_20183_(), player);

            // Detect entity changes within the same world (e.g., respawn after death) and reset timer
            int currentId = player.m_19879_();
            int currentTick = player.f_19797_;
            boolean playerChanged = currentId != lastPlayerId;
            // A tick counter lower than last tick's means a new player entity. The lastPlayerTick
            // >= 0 check skips the first tick after a reset.
            boolean tickReset = (lastPlayerTick >= 0 && currentTick < lastPlayerTick);
            boolean respawned = playerChanged || tickReset; // treat entity swap or tickCount rollback as a respawn
            // These are updated before the server branch, so a respawn seen while server data is
            // fresh does not get reported again later.
            lastPlayerId = currentId;
            lastPlayerTick = currentTick;

            // If we recently received an authoritative server sync, prefer it to minimize local divergence.
            int age = (serverSyncTick >= 0) ? (currentTick - serverSyncTick) : Integer.MAX_VALUE;
            boolean useServer = serverHasState && age >= 0 && age <= 30; // trust for ~1.5s, then failover to local
            if (useServer) {
                // Respect server authority for restricted flag and timer
                boolean prevRestricted = inRestricted;
                int prevTierIndex = lastTierIndex;
                inRestricted = serverRestricted;
                if (inRestricted) {
                    // Clamp UI max to serverMax if provided, otherwise fall back to config or previous
                    if (serverMax > 0) {
                        maxTicks = serverMax;
                    } else if (maxTicks <= 0) {
                        // The config value is in seconds. For example, 300 becomes 6000 ticks.
                        maxTicks = Config.TIMER_SECONDS.get() * 20;
                    }
                    int clampedRemaining = (serverRemaining >= 0)
                            ? Math.min(maxTicks, serverRemaining)
                            : maxTicks;
                    // A new server value is taken as it is, so a refill shows at once. Between
                    // syncs the local count never exceeds the last server-provided remaining.
                    if (serverRemainingNew || remainingTicks < 0 || remainingTicks > maxTicks) {
                        remainingTicks = clampedRemaining;
                    } else {
                        remainingTicks = Math.min(remainingTicks, clampedRemaining);
                    }
                    serverRemainingNew = false;
                    // Count down locally between server syncs
                    if (remainingTicks > 0) remainingTicks--;

                    // Play enter/deepen cues when using server authority too
                    if (!prevRestricted) {
                        try {
                            if (mc.f_91073_ != null && player != null) {
                                mc.f_91073_.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12554_, SoundSource.HOSTILE, 0.75f, 0.1f, false);
                            }
                        } catch (Throwable ignored) {}
                    } else {
                        if (serverEffectiveTier > prevTierIndex) {
                            try {
                                if (mc.f_91073_ != null && player != null) {
                                    mc.f_91073_.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12563_, SoundSource.HOSTILE, 0.75f, 0.25f, false);
                                }
                            } catch (Throwable ignored) {}
                        }
                    }
                    lastTierIndex = Math.max(0, serverEffectiveTier);
                } else {
                    remainingTicks = -1;
                    lastTierIndex = 0;
                }
                // Returning here skips the local path, so lastDefeatInstantly is not updated while
                // server data is fresh.
                return;
            }

            // Local-only behavior (no recent server sync)
            int newMaxTicks = BiomeUtil.getTierMaxTicks(mc.f_91073_, player.m_20183_(), player);
            if (newMaxTicks <= 0) newMaxTicks = Config.TIMER_SECONDS.get() * 20;

            // When the tier's max changes outside a restricted area, the timer resets to full.
            // Inside one, it can only be lowered.
            if (maxTicks != newMaxTicks) {
                maxTicks = newMaxTicks;
                // Only set the HUD remaining immediately if it's not restricted
                if (!inRestricted) {
                    remainingTicks = maxTicks;
                }
                // If already inside, never allow remaining to exceed the new max
                if (inRestricted && remainingTicks > maxTicks) {
                    remainingTicks = maxTicks;
                }
            }

            boolean defeatInstantly = Config.DEFEAT_INSTANTLY.get();
            boolean configFlipReset = false;
            // This refills only when DEFEAT_INSTANTLY turned off while inside with an expired
            // timer. Other flips change nothing.
            if (lastDefeatInstantly && !defeatInstantly) {
                if (restricted && remainingTicks <= 0) {
                    configFlipReset = true; // switched from instant defeat to timer while inside with an expired timer
                }
            }
            lastDefeatInstantly = defeatInstantly;

            // Compute tier and play sounds when entering or increasing tier
            boolean forceReset = (respawned && restricted) || configFlipReset; // always refill on respawn into restricted biome or when config flips from instant to timer
            int currentTierIndex = BiomeUtil.getTierIndex(mc.f_91073_, player.m_20183_(), player);
            // Play cue only when tier index increases (local calc path)
            if (restricted) {
                // This requires inRestricted to be true already, so the entry tick plays only the
                // entry cue and never both.
                if (inRestricted && currentTierIndex > lastTierIndex) {
                    try {
                        // Deepen cue
                        if (mc.f_91073_ != null && player != null) {
                            mc.f_91073_.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12563_, SoundSource.HOSTILE, 0.75f, 0.25f, false);
                        }
                    } catch (Throwable ignored) {}
                }
                // Play entry sound only on transition into restricted (covers config flip and normal entry)
                if (!inRestricted) {
                    try {
                        // Entry cue
                        if (mc.f_91073_ != null && player != null) {
                            mc.f_91073_.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12554_, SoundSource.HOSTILE, 0.75f, 0.1f, false);
                        }
                    } catch (Throwable ignored) {}
                }

                // Refill on forceReset (respawn/flip), on entry, or when the timer is not active
                if (forceReset || !inRestricted || remainingTicks < 0 || remainingTicks > maxTicks) {
                    remainingTicks = maxTicks;
                } else {
                    if (remainingTicks > 0) remainingTicks--;
                }
                // This is set after the cue and refill checks because they read the previous
                // tick's flag.
                inRestricted = true;
                lastTierIndex = Math.max(0, currentTierIndex);
            } else {
                inRestricted = false;
                remainingTicks = -1;
                lastTierIndex = 0;
            }
        }
    }
}
