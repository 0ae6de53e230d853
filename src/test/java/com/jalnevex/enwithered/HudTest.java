/*
 * Checks the timer overlay and the client's view of restriction. Soul sand valley is tier 1 with
 * 10 s, and basalt deltas is tier 2 with 5 s. Some tests give the client a level with no server
 * behind it, so the HUD must count down, play its cues and compute the tier on its own. Others
 * join through the server and check that its messages win while they are fresh. Draw calls are
 * compared as text, so each asserted coordinate follows from the 320x240 screen, the 125x13 bar,
 * and the anchor and offsets.
 */
package com.jalnevex.enwithered;

import static org.junit.jupiter.api.Assertions.*;

import com.jalnevex.enwithered.client.EnwitheredHud;
import com.jalnevex.enwithered.network.NetworkHandler;
import com.jalnevex.enwithered.util.BiomeUtil;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HudTest {
    /**
     * Prefix of every bar draw call; the numbers after it give position, texture origin and size.
     */
    static final String TEX = "blit enwithered:textures/gui/timer_bar.png at ";
    Game g;
    Minecraft mc;

    @BeforeEach
    void boot() throws Exception {
        g = new Game().set(Config.RESTRICTED_BIOMES, List.of("minecraft:soul_sand_valley", "minecraft:basalt_deltas:2"))
                .set(Config.TIER_SECONDS, List.of(10, 5));
        mc = g.mc;
    }

    /** A client on a server that sends nothing, long after any earlier server state. */
    void enterAlone(double x) {
        mc.enter(g.level, x, 64, 0.5);
        // Pushing the client player's tick count far ahead makes any earlier server message count
        // as stale.
        mc.f_91074_.f_19797_ = 1_000_000;
    }

    String time() {
        List<String> drawn = g.hud();
        return drawn.get(drawn.size() - 1);
    }

    @Test
    void overlayDrawsTitleTimeAndTheFillOnlyWhileRestricted() {
        enterAlone(0.5);
        g.ticks(1);
        assertEquals(List.of(), g.hud());
        g.move(150.5);
        g.ticks(1);
        // The frame is three pieces from texture row 0, 7 + 111 + 7 = 125 wide. Centred on 320
        // pixels it starts at x=97, and the default -60 offset puts it at y = 240 - 13 - 60 = 167.
        String frame = TEX + "97,167 from 0,0 size 7x13|" + TEX + "104,167 from 8,0 size 111x13|" + TEX + "215,167 from 120,0 size 7x13|";
        // The fill draws the same three pieces from row 16, all present at full time.
        assertEquals(frame + TEX + "97,167 from 0,16 size 7x13|" + TEX + "104,167 from 8,16 size 111x13|" + TEX
                + "215,167 from 120,16 size 7x13|text \"Enwithered\" at 129,156|text \"0:10\" at 147,169", String.join("|", g.hud()));
        g.ticks(100);
        // Five seconds in, the middle piece has shrunk to 56 and the right cap is gone, so the
        // fill is cut from the right.
        assertEquals(frame + TEX + "97,167 from 0,16 size 7x13|" + TEX + "104,167 from 8,16 size 56x13|text \"Enwithered\" at 129,156|"
                + "text \"0:05\" at 147,169", String.join("|", g.hud()));
        g.ticks(97);
        // Near the end, only a 2-pixel sliver of the left cap remains, as the fourth draw call.
        assertEquals(TEX + "97,167 from 0,16 size 2x13", g.hud().get(3));
        g.ticks(5);
        // Once the time is spent the fill disappears, while the frame, title and 0:00 stay.
        assertEquals(frame + "text \"Enwithered\" at 129,156|text \"0:00\" at 147,169", String.join("|", g.hud()));
    }

    @Test
    void anchorAndOffsetStayOnScreen() {
        enterAlone(150.5);
        g.ticks(1);
        // These sets skip reloadConfigs, so the overlay must read the values when it draws. Top
        // right plus 10 would be x=205, which is held at 320 - 125 = 195; the top edge lands at
        // y=11.
        Config.HUD_ANCHOR.set(" top_right ");
        Config.HUD_OFFSET_X.set(10);
        Config.HUD_OFFSET_Y.set(0);
        assertEquals(TEX + "195,11 from 0,0 size 7x13", g.hud().get(0));
        Config.HUD_ANCHOR.set("CENTER");
        // Centre minus 200 would start at -103 and is pulled to 0. The vertical centre is (240 -
        // 13) / 2, giving 113.
        Config.HUD_OFFSET_X.set(-200);
        assertEquals(TEX + "0,113 from 0,0 size 7x13", g.hud().get(0));
        Config.HUD_ANCHOR.set("nowhere");
        // An unknown anchor gives y = 227 = 240 - 13. Only a bottom anchor pushed down by 50 and
        // then kept on screen produces that.
        Config.HUD_OFFSET_Y.set(50);
        assertEquals(TEX + "0,227 from 0,0 size 7x13", g.hud().get(0));
    }

    @Test
    void localCountdownCuesEntryAndDeepeningAndRefillsOnRespawn() {
        enterAlone(150.5);
        // 51 ticks into the 200-tick tier-1 timer leaves 149, shown as 0:07, and entering played
        // one cue.
        g.ticks(51);
        assertEquals("text \"0:07\" at 147,169", time());
        assertEquals(List.of(SoundEvents.f_12554_), mc.f_91073_.sounds);
        // Moving into tier 2 adds a second, different cue and cuts the time to within tier 2's
        // five seconds.
        g.move(250.5);
        g.ticks(1);
        assertEquals(List.of(SoundEvents.f_12554_, SoundEvents.f_12563_), mc.f_91073_.sounds);
        assertEquals("text \"0:04\" at 147,169", time());
        g.ticks(60);
        // Entering again, as after a respawn, refills to tier 2's full five seconds instead of
        // keeping the spent time.
        enterAlone(250.5);
        g.ticks(1);
        assertEquals("text \"0:05\" at 147,169", time());
    }

    @Test
    void freshServerStateIsPreferredToTheLocalTimer() {
        ServerPlayer p = g.join(150.5);
        // 40 of 200 ticks is two seconds; one tick later the bar reads 0:01, not the local timer's
        // nearly full ten seconds.
        NetworkHandler.sendRestrictionHud(p, true, 40, 200, 1);
        g.ticks(1);
        assertEquals("text \"0:01\" at 147,169", time());
        // A refill, as after a respawn inside, replaces the lower time shown.
        NetworkHandler.sendRestrictionHud(p, true, 200, 200, 1);
        g.ticks(1);
        assertEquals("text \"0:09\" at 147,169", time());
    }

    @Test
    void visualsUseFreshServerStateThenTheLocalTierLessResistance() {
        ServerPlayer p = g.join(250.5);
        // Joining inside basalt deltas brings the server's tier 2 at once, before any tick.
        assertEquals(2, EnwitheredHud.getEffectiveTierForVisuals());
        NetworkHandler.sendResistance(p, 1);
        assertEquals(1, BiomeUtil.getResistance(mc.f_91074_));
        // After leaving, no more HUD messages come. 31 ticks later the client falls back to its
        // own tier 2 minus resistance 1.
        g.server.m_6846_().leave(p);
        g.ticks(31);
        assertEquals(1, EnwitheredHud.getEffectiveTierForVisuals());
        assertTrue(EnwitheredHud.isRestrictedForVisuals());
        // With resistance 2 in tier 1 the effective tier falls below 1, which counts as not
        // restricted.
        NetworkHandler.sendResistance(p, 2);
        mc.f_91074_.m_7678_(150.5, 64, 0.5, 0, 0);
        assertFalse(EnwitheredHud.isRestrictedForVisuals());
    }
}
