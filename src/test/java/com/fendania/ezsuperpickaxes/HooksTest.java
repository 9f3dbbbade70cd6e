/*
 * Checks the plug-in's links to other software: PlaceholderAPI values, the update notice that
 * operators get on joining, and the bStats start-up. The update check reads ServerTest.published
 * through the HTTPS handler installed there, so setting that field chooses the answer.
 */
package com.fendania.ezsuperpickaxes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class HooksTest extends ServerTest {

    @Test
    void placeholdersAnswerFromTheStatsAndTheOnlySuperPickaxe() throws Exception {
        assertEquals("0 none none", run("papi Steve %ezsp_blocks_mined% %ezsp_obtained_2% %ezsp_durability%"));
        run("ezsp give Steve basic");
        run("break Steve world 0 60 0");
        // 1534 is the diamond pickaxe's 1561 less 27 mined blocks, and 1534/1561 is 98.3%. The
        // unknown placeholder stays as typed.
        assertEquals("\u00a7bBasic Super Pickaxe 1 1534 98.3% %ezsp_unknown%", run("papi Steve %ezsp_current_pickaxe%"
                + " %ezsp_pickaxe_radius% %ezsp_durability% %ezsp_durability_percent% %ezsp_unknown%"));

        set("pickaxes.basic.radius", 5);
        run("break Steve world 0 30 0");
        // 2224 is 27 plus the 2197 blocks of a 13-wide cube. That exceeds the durability, so the
        // pickaxe is gone and current_pickaxe is none.
        assertEquals("2224 2,224 2224 Stone none", run("papi Steve %ezsp_blocks_mined% %ezsp_blocks_mined_commas%"
                + " %ezsp_global_blocks_mined% %ezsp_obtained_2% %ezsp_current_pickaxe%"));
        run("ezsp give Steve basic");
        run("ezsp give Steve mega");
        // With two super pickaxes in the inventory, the radius answers none.
        assertEquals("none", run("papi Steve %ezsp_pickaxe_radius%"));
    }

    @Test
    void anOperatorWhoJoinsHearsOfANewVersionOrAFailedCheck() throws Exception {
        published = "9.9.9";
        run("join Alex op");
        // The message is sent from a queued main-thread task, which the test takes here and runs.
        server.tasks.poll(10, TimeUnit.SECONDS).run();
        assertEquals(List.of("[EzSuperPickaxes] A new version is available: 9.9.9 (current: 1.0.0)",
                "[EzSuperPickaxes] Download it from the plugin page."), messages("Alex"));

        published = null;
        run("join Bob op");
        server.tasks.poll(10, TimeUnit.SECONDS).run();
        assertEquals(List.of("[EzSuperPickaxes] Could not check for updates."), messages("Bob"));

        run("join Carl");
        assertEquals(List.of(), messages("Carl"));
    }

    @Test
    void metricsStartWithTheirOwnConfig() throws Exception {
        assertTrue(Files.readString(dir.resolve("plugins/bStats/config.yml")).contains("serverUuid: "));
        assertTrue(server.log.containsAll(List.of("INFO [EzSuperPickaxes] bStats: Tracking enabled (ID: 26726).",
                "INFO [EzSuperPickaxes] bStats pie: OK!")));
    }
}
