/*
 * Checks how player-facing messages are built. Text comes from the messages file of the configured
 * language, placeholders are filled, hex colours are translated and the configured prefix goes in
 * front. /adminclaim reload reads both files again without a restart.
 */
package com.vellerio.plugins.plotrequest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class MessagesTest extends PluginTest {

    /** Placeholders filled, &#RRGGBB and &x colours translated, the configured prefix in front. */
    @Test
    void messageIsFilledAndTranslatedBehindPrefix() throws Exception {
        edit("messages_en.yml", "\"&aArea &e{area} &asaved with &e{plots} &aplots.\"", "\"&#FF0000{area}&x&0&0&f&f&0&0 has {plots}\"");
        // The edited file is read when the plug-in enables again.
        restart();
        area("spawn", 0, 0, 200, 200);
        // The last raw message is compared with its codes left in: &#FF0000 becomes
        // §x§F§F§0§0§0§0, one § per digit, while the written-out &x&0&0&f&f&0&0 only turns & into
        // § and keeps its lower case; the grey prefix is the default config's &#D3D3D3.
        assertEquals("§x§D§3§D§3§D§3[PlotRequest] §x§F§F§0§0§0§0spawn§x§0§0§f§f§0§0 has 9",
                admin.getReceivedMessages().get(admin.getReceivedMessages().size() - 1));
    }

    /** /adminclaim reload reads the changed config and messages file again. */
    @Test
    void reloadReadsChangedFiles() throws Exception {
        edit("config.yml", "prefix: \"&#D3D3D3[PlotRequest]\"", "prefix: \"[Plots]\"");
        edit("messages_en.yml", "PlotRequest has been reloaded.", "Reloaded again.");
        run(admin, "adminclaim reload");
        assertEquals("[Plots] Reloaded again.", last(admin));
    }

    /** The messages file is the one of core.language. */
    @Test
    void messagesComeFromConfiguredLanguage() throws Exception {
        Files.writeString(dir.resolve("messages_de.yml"), "general:\n  no_permission: \"Keine Berechtigung\"\n");
        edit("config.yml", "language: en", "language: de");
        run(admin, "adminclaim reload");
        // Bob is not an operator, so /adminclaim gui answers with no_permission, the one key the
        // German file holds.
        Player bob = server.join("Bob");
        run(bob, "adminclaim gui");
        assertEquals("[PlotRequest] Keine Berechtigung", last(bob));
    }
}
