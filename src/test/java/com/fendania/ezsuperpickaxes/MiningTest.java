package com.fendania.ezsuperpickaxes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class MiningTest extends ServerTest {

    @BeforeEach
    void giveBasic() {
        run("ezsp give Steve basic");
    }

    @Test
    void radiusOneMinesTheCubeRecordsTheStatsAndChargesEachBlock() {
        run("setblock world -1 59 -1 DIRT");
        run("setblock world 1 61 1 BEDROCK");
        run("break Steve world 0 60 0");
        // Radius 1 is the 3x3x3 cube around 0 60 0. The bedrock corner stays, so 26 blocks go, and
        // the 5x5x5 box shows that nothing outside the cube was touched.
        assertEquals("{AIR=26, BEDROCK=1}", run("count world -1 59 -1 1 61 1"));
        assertEquals("{AIR=26, STONE=98, BEDROCK=1}", run("count world -2 58 -2 2 62 2"));

        UUID steve = player("Steve").getUniqueId();
        assertEquals(26, plugin.getStatsManager().getPlayerBlocksMined(steve));
        assertEquals(26, plugin.getStatsManager().getGlobalBlocksMined());
        assertEquals(List.of("Dirt", "Stone"), plugin.getStatsManager().getRecentObtained(steve, 5));
        // In the default mode each mined block costs one point of durability: damage=26.
        assertTrue(run("inv Steve").endsWith("damage=26"));
        assertEquals(List.of(Sound.ENTITY_ITEM_PICKUP), player("Steve").sounds);
    }

    @Test
    void aRadiusAboveFourIsScaledAndAWornOutToolBreaks() throws Exception {
        set("pickaxes.basic.radius", 5);
        run("break Steve world 0 40 0");
        // At radius 5 the cube reaches six blocks out: x=6 is mined and x=7 is not.
        assertEquals("{AIR=1, STONE=1}", run("count world 6 40 0 7 40 0"));
        // The 2197 blocks of that cube exceed the diamond pickaxe's 1561 durability, so the tool
        // breaks and leaves the inventory empty.
        assertEquals("(empty)", run("inv Steve"));
        assertEquals(List.of(Sound.ENTITY_ITEM_BREAK, Sound.ENTITY_ITEM_PICKUP), player("Steve").sounds);
    }

    @Test
    void validAndInvalidMaterialsChooseWhatIsMined() throws Exception {
        set("pickaxes.basic.valid-materials", List.of("dirt"), "pickaxes.basic.invalid-materials", List.of("obsidian"));
        run("fill world -1 60 -1 1 60 1 DIRT");
        run("break Steve world 0 60 0");
        // Only the nine dirt blocks of the middle layer are mined, because stone is not in the
        // valid list.
        assertEquals("{AIR=9, STONE=18}", run("count world -1 59 -1 1 61 1"));

        run("setblock world 0 50 0 OBSIDIAN");
        run("break Steve world 0 50 0");
        assertEquals("You cannot break this type of block.", lastMessage("Steve"));
        // Nothing in the cube goes, the obsidian included.
        assertEquals("{STONE=26, OBSIDIAN=1}", run("count world -1 49 -1 1 51 1"));
    }

    @Test
    void usesModeCreativeModeAndSoundNone() throws Exception {
        set("pickaxes.basic.durability-consume-mode", "uses", "pickaxes.basic.durability-consume-amount", 5,
                "pickaxes.basic.sound-effect", "none");
        run("break Steve world 0 60 0");
        // In uses mode one break costs the fixed 5, however many blocks fall.
        assertTrue(run("inv Steve").endsWith("damage=5"));
        run("gamemode Steve creative");
        run("break Steve world 0 50 0");
        assertEquals("{AIR=27}", run("count world -1 49 -1 1 51 1"));
        // In creative mode the whole cube is mined, but the tool takes no damage.
        assertTrue(run("inv Steve").endsWith("damage=5"));
        assertEquals(List.of(), player("Steve").sounds);
    }

    @Test
    void aPlainPickaxeBreaksOneBlockUntilEmergencyModeCancelsEveryBreak() throws Exception {
        run("join Alex");
        player("Alex").getInventory().addItem(new ItemStack(Material.DIAMOND_PICKAXE));
        run("break Alex world 0 60 0");
        // A pickaxe without the id is left to the server, which breaks just the one block.
        assertEquals("{AIR=1, STONE=26}", run("count world -1 59 -1 1 61 1"));

        Files.writeString(dataFile("config.yml").toPath(), "pickaxes: [");
        run("ezsp reload");
        run("break Alex world 0 50 0");
        run("break Steve world 0 40 0");
        // The column x=0, z=0 from y=40 to 50 holds 11 blocks, all still stone, so both breaks
        // were cancelled.
        assertEquals("{STONE=11}", run("count world 0 40 0 0 50 0"));
    }

    @Test
    void aDisabledWorldRefusesThePickaxe() throws Exception {
        set("disabled-worlds", List.of("world"));
        run("break Steve world 0 60 0");
        assertEquals("You cannot use your Super Pickaxe in this world.", lastMessage("Steve"));
        assertEquals("{STONE=27}", run("count world -1 59 -1 1 61 1"));
        run("break Steve mine 0 60 0");
        assertEquals("{AIR=27}", run("count mine -1 59 -1 1 61 1"));
    }

    @ParameterizedTest
    @CsvSource({
        "worldguard, region world -1 0 1 1 100 1 Alex, Protected region.",
        "griefprevention, claim Alex world -1 1 1 1, Claim protected.",
        "towny, town Alex world -1 1 1 1, Towny protected area."})
    void protectedBlocksStandUnlessTheCheckIsOff(String hook, String protect, String message) throws Exception {
        // Each protection covers the row z=1 for x from -1 to 1 and belongs to Alex, not Steve.
        run(protect);
        run("break Steve world 0 60 1");
        assertEquals("{STONE=27}", run("count world -1 59 0 1 61 2"));
        run("break Steve world 0 60 0");
        // The z=1 row of nine stands and the other 18 go.
        assertEquals("{AIR=18, STONE=9}", run("count world -1 59 -1 1 61 1"));
        // Across both breaks, Steve gets the protection message once.
        assertEquals(List.of("[EzSuperPickaxes] You received a SuperPickaxe.", message), messages("Steve"));

        set(hook + ".enable", false);
        run("break Steve world 0 60 1");
        assertEquals("{AIR=27}", run("count world -1 59 0 1 61 2"));
    }
}
