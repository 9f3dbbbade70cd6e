package com.fendania.ezsuperpickaxes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CommandsTest extends ServerTest {

    /**
     * The help text, printed both for a bare /ezsp and for /ezsp help.
     */
    static final String USAGE = "[EzSuperPickaxes] Usage: /ezsp <give|reload|info|help>";
    /**
     * Sent without the plug-in prefix after a failed check and for each command that is refused
     * while files are broken.
     */
    static final String REFUSED = "Plugin disabled by config/lang errors. Use /ezsp reload after fixing files.";

    @Test
    void startWritesTheDefaultsAndABrokenConfigTurnsOnEmergencyMode() throws Exception {
        assertTrue(dataFile("config.yml").isFile() && dataFile("lang.yml").isFile());
        assertTrue(server.log.contains("INFO [EzSuperPickaxes] EzSuperPickaxes v1.0.0 has been enabled!"));

        // Stopping and then calling start() again makes a new server over the same temporary
        // folder, so the plug-in loads the broken config.yml written in between; the @AfterEach
        // stop then stops this second server.
        run("stop");
        // An unclosed flow sequence, so the YAML does not parse.
        Files.writeString(dataFile("config.yml").toPath(), "pickaxes: [");
        start();
        run("ezsp give Steve basic");
        assertEquals(List.of(REFUSED), console());
        assertEquals("(empty)", run("inv Steve"));
    }

    @Test
    void helpAndAnUnknownSubcommand() {
        run("ezsp");
        run("ezsp help");
        run("ezsp dance");
        assertEquals(List.of(USAGE, USAGE, "[EzSuperPickaxes] Unknown command. Use /ezsp for help."), console());
    }

    @Test
    void reloadNeedsPermissionAndReportsEachErrorUntilTheFileIsFixed() throws Exception {
        run("as Steve ezsp reload");
        assertEquals("[EzSuperPickaxes] You do not have permission to execute this command.", lastMessage("Steve"));

        Path config = dataFile("config.yml").toPath();
        String good = Files.readString(config);
        // Two faults at once: basic's radius drops to 0, and each USES becomes SOMETIMES, which
        // the errors show is mega's mode. Each fault is reported on its own line.
        Files.writeString(config, good.replace("radius: 1", "radius: 0").replace("USES", "SOMETIMES"));
        run("ezsp reload");
        assertEquals(List.of("Starting debug...",
                "Problem in config.yml: config.yml: pickaxes.basic.radius must be >= 1.",
                "Problem in config.yml: config.yml: pickaxes.mega.durability-consume-mode must be BLOCKS_MINED or USES.",
                REFUSED), console());
        run("ezsp give Steve basic");
        // Index 4 comes after the four lines of the reload, so it is the answer to the give.
        assertEquals(REFUSED, console().get(4));

        Files.writeString(config, good);
        run("ezsp reload");
        run("ezsp give Steve basic");
        // Indices 5 and 6: the reload after the file is restored, then a give that now succeeds.
        assertEquals(List.of("[EzSuperPickaxes] Configuration and language files reloaded successfully.",
                "[EzSuperPickaxes] SuperPickaxe given successfully."), console().subList(5, 7));
    }

    @Test
    void debugRoutesErrorsByFileAndClearsEmergencyModeWhenClean() throws Exception {
        Path lang = dataFile("lang.yml").toPath();
        String good = Files.readString(lang);
        Files.writeString(lang, "messages: [");
        run("ezsp debug");
        assertEquals("Starting debug...", console().get(0));
        // Only the prefix is fixed, because the text after the arrow comes from the YAML parser.
        // Column 12 is just past the 11 characters of "messages: [".
        assertTrue(console().get(1).startsWith("Problem in lang.yml: lang.yml: syntax error line 1, column 12 -> "));
        assertEquals(REFUSED, console().get(2));

        Files.writeString(lang, good);
        // A clean debug run lifts the refusal without a reload.
        run("ezsp debug");
        run("ezsp give Steve basic");
        assertEquals(List.of("No config errors found.", "[EzSuperPickaxes] SuperPickaxe given successfully."),
                console().subList(3, 5));
    }

    @Test
    void infoShowsTheVersionsAndTheGlobalCount() {
        run("ezsp give Steve basic");
        run("break Steve world 0 60 0");
        run("as Steve ezsp info");
        // Index 0 is the message from the give. The 27 is the 3x3x3 cube mined by the radius-1
        // basic pickaxe.
        assertEquals(List.of("[EzSuperPickaxes] EzSuperPickaxes by SampleDev (ExampleCoder)",
                "[EzSuperPickaxes] Version: 1.0.0 | Config: 1",
                "[EzSuperPickaxes] Total blocks mined: 27"), messages("Steve").subList(1, 4));
    }

    @Test
    void giveChecksItsArgumentsAndHandsOverTheConfiguredPickaxe() {
        run("as Steve ezsp give Steve basic");
        // The failures follow argument order: a missing id gives the usage, a name that no online
        // player starts with gives "not online", and an id outside the pickaxes section is
        // invalid.
        run("ezsp give Steve");
        run("ezsp give Nobody basic");
        run("ezsp give Steve gold");
        assertEquals("(empty)", run("inv Steve"));
        assertEquals("[EzSuperPickaxes] You do not have permission to execute this command.", lastMessage("Steve"));
        assertEquals(List.of(USAGE, "[EzSuperPickaxes] That player is not online.",
                "[EzSuperPickaxes] Invalid SuperPickaxe type. Please check config.yml."), console());

        run("ezsp give Steve mega");
        assertEquals("0: NETHERITE_PICKAXE x1 name=\u00a75Mega Super Pickaxe lore=[\u00a77Mines a 5x5x5 cube of stone and ores.]"
                + " enchants={DURABILITY=3, LOOT_BONUS_BLOCKS=3} data={ezsuperpickaxes:pickaxe_id=mega} damage=0", run("inv Steve"));
        // Index 3, after the three error lines above.
        assertEquals("[EzSuperPickaxes] SuperPickaxe given successfully.", console().get(3));
        assertEquals("[EzSuperPickaxes] You received a SuperPickaxe.", lastMessage("Steve"));
    }

    @Test
    void tabCompletesSubcommandsPlayersAndPickaxeIds() {
        // Sam joins after Steve, so the names come in join order.
        run("join Sam");
        assertEquals("give", run("tab Steve ezsp g"));
        // The trailing space gives an empty last argument, which every subcommand starts with.
        assertEquals("give, reload, info, debug, help", run("tab Steve ezsp "));
        assertEquals("Steve, Sam", run("tab console ezsp give S"));
        assertEquals("basic, mega", run("tab console ezsp give Sam "));
        // GIVE and M show that both the subcommand check and the filter ignore case.
        assertEquals("mega", run("tab console ezsp GIVE Sam M"));
        // Nothing is completed after info.
        assertEquals("", run("tab console ezsp info "));
    }

    @Test
    void otherPluginsCanCreateAndRecognisePickaxes() {
        ItemStack pickaxe = plugin.createPickaxeItem("basic");
        assertEquals(Material.DIAMOND_PICKAXE, pickaxe.getType());
        assertEquals("basic", plugin.getPickaxeId(pickaxe));
        assertNull(plugin.getPickaxeId(new ItemStack(Material.DIAMOND_PICKAXE)));
    }
}
