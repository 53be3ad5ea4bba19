/*
 * Drives the built plug-in end to end through the stub Server and judges it only by the lines that
 * server prints. Each test gets a new Server from enable, which loads target/classes, and is ended
 * by disable. Entity ids therefore start over in every test. play is the single path for input: it
 * feeds console lines, turns waits into direct scheduler ticks, and returns just the lines printed
 * meanwhile. The seen list is the shared sink behind this, cleared on each play call. The
 * assertions use exact strings, assertHas for fragments, count for tallies, and regexes where ids
 * or random values vary.
 */
package com.cyralix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Loads the plug-in as the stand-in server does, through plugin.yml in the built classes, and plays
// it with the console's own lines. Entity ids count from 1, players included.
class PiggyBankTest {
    /**
     * The bar with no cell filled; it still reads so at $15 of a $1,000,000 goal, as the pop test
     * expects.
     */
    private static final String BAR = "░░░░░░░░░░";

    /**
     * Every printed line in order, fed by the server's output consumer from construction on.
     */
    private final List<String> seen = new ArrayList<>();
    private Server server;

    @BeforeEach
    void enable() throws Exception {
        // The constructor also sets Server.current, which stub entities use for their ids and for
        // printing, so it has to come before load.
        server = new Server(seen::add);
        // load throws if this folder holds no plugin.yml, so the plug-in must be built first;
        // enabling prints the line the first test reads.
        server.load(new File("target/classes"));
    }

    @AfterEach
    void disable() {
        // When a test already ran the stop line, the plug-in list is empty, so this call disables
        // nothing a second time.
        server.stop();
    }

    // Runs console lines as typed, a wait's ticks at once, and returns what they printed.
    private String play(String... lines) {
        // Cleared first, so the return value holds only this call's output.
        seen.clear();
        for (String line : lines) {
            // A wait is ticked here at once instead of going to Server.run, whose wait only sets a
            // counter for the console loop; so "wait 5" runs five ticks before the next line.
            if (!line.startsWith("wait ")) server.run(line);
            else for (int i = Integer.parseInt(line.substring(5)); i > 0; i--) server.tick();
        }
        // No output gives an empty string, which some tests assert on.
        return String.join("\n", seen);
    }

    private static int count(String text, String part) {
        // Limit -1 keeps trailing empty pieces, so pieces minus one is the number of matches even
        // at the end: "ab|" split on "|" gives two pieces, a count of 1. Pattern.quote keeps $, [
        // and | literal.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    private static void assertHas(String text, String... parts) {
        for (String part : parts) assertTrue(text.contains(part), () -> "missing \"" + part + "\" in:\n" + text);
    }

    // ---------- one test a job ----------

    @Test
    void loadsThroughPluginYmlAndUnloadsCleanly() {
        // Read before any play, so seen still holds what load printed.
        assertEquals(List.of("[server] Enabled CyraLix v1.0"), seen);
        play("join Steve", "Steve /piggy start", "wait 5");
        // After five ticks Steve is #1, the pig #2 and its label #3; the stop line disables the
        // plug-in, which removes both, so the wait and the listing add nothing.
        play("stop", "wait 20", "entities");
        assertEquals(List.of("[remove] #2 Pig", "[remove] #3 TextDisplay", "[server] Disabled CyraLix"), seen);
    }

    @Test
    void missingOrUnknownSubCommandAnswersWithUsage() {
        String usage = "[console] Use /piggy start, /piggy stop, or /piggy threshold <amount>.";
        // Both a missing argument and an unknown one give the usage line.
        assertEquals(usage + "\n" + usage, play("piggy", "piggy fly"));
    }

    @Test
    void thresholdIsShownAndSetAndTheRunUsesIt() {
        assertEquals("[console] Current threshold: $1,000,000", play("piggy threshold"));
        assertEquals("[console] Threshold set to $5,000.", play("piggy threshold 5000"));
        // The new threshold feeds both the start broadcast and the owner's bar.
        assertHas(play("join Steve", "Steve /piggy start", "wait 5"), "Goal: $5,000",
                "Steve [action bar] $0 " + BAR + " $5,000 | Cycle #1");
    }

    @Test
    void startSpawnsOneLabelledPigAndAStartAgainReplacesIt() {
        assertHas(play("join Steve", "Steve /piggy start"), "[broadcast] 🐷 PIGGY BANK STARTED!", "Goal: $1,000,000");
        // The greedy (?s) pattern drops everything up to the last Goal line, that of the second
        // start, leaving only the listing; the first pair, #2 and #3, is gone and the new one is
        // #4 and #5.
        String[] entities = play("Steve /piggy start", "entities")
                .replaceAll("(?s).*Goal: \\$1,000,000\n", "").split("\n");
        // Players never enter a world's entity list, so only the pig and its label are listed.
        assertEquals(2, entities.length);
        assertTrue(entities[0].matches("#4 Pig world 0.0 64.0 0.0 .* invulnerable persistent silent scale=0.60 adult "
                + "age-locked.*"), entities[0]);
        // The label rides the pig 1.3 blocks above it.
        assertEquals("#5 TextDisplay world 0.0 65.3 0.0 riding #4 text=\"$0 / 🐷 Piggy Bank\"", entities[1]);
    }

    @Test
    void hudShowsEveryoneTheBarAndPricesTheOwnersItemsAndThePigSqueals() throws InterruptedException {
        String out = play("join Steve", "join Alex", "Steve give STONE 64", "Steve give GRAY_STAINED_GLASS_PANE 2",
                "Steve give DIRT 3", "Steve give DIRT 5", "Steve /piggy start", "wait 5", "Steve inv");
        // Subtotals run over all of a material in the inventory, not the single stack: both DIRT
        // lines show $120, 8 × $15, and STONE shows 64 × $75 = $4,800. Alex, who is not the owner,
        // gets the bar too.
        assertHas(out, "Steve [action bar] $0 " + BAR + " $1,000,000 | Cycle #1", "Alex [action bar] $0 " + BAR,
                "  0: STONE x64 | $75 each | Subtotal: $4,800\n",
                "  1: GRAY_STAINED_GLASS_PANE x2 | $15 each | Subtotal: $30\n",
                "  2: DIRT x3 | $15 each | Subtotal: $120\n", "  3: DIRT x5 | $15 each | Subtotal: $120\n");
        // The squeal follows the wall clock, not ticks: there is none in the first five ticks, yet
        // exactly one in ten ticks after 2.6 real seconds.
        assertFalse(out.contains("ENTITY_PIG_AMBIENT"), out);
        Thread.sleep(2600);
        assertEquals(1, count(play("wait 10"), "[sound] ENTITY_PIG_AMBIENT"));
    }

    @Test
    void ownersRightClickOpensTheFeedMenuOnce() {
        String out = play("join Steve", "Steve /piggy start", "Steve rightclick");
        // Right-click fires one event per hand, yet the menu must open only once.
        assertEquals(1, count(out, "Steve [menu] 🐷 Feed the Piggy Bank"));
        assertEquals(8, count(out, ": GRAY_STAINED_GLASS_PANE x1"));
        // Eight panes and nothing at slot 4 leave that slot free, the one the feed test clicks
        // into.
        assertFalse(out.contains("  4: "), out);
    }

    @Test
    void fedStacksAreConsumedAtUnitPriceTimesAmountAndGrowThePig() {
        play("join Steve", "Steve give IRON_INGOT 1", "Steve give DIRT 3", "Steve /piggy start", "Steve rightclick");
        String out = play("Steve shiftclick inv 1", "entities");
        // The label is #3: 3 × $15 = $45, and the pig grows from 0.60 to 1.43.
        assertHas(out, "Steve [chat] 🐷 Fed $45.", "[text] #3 $45 / 🐷 Piggy Bank", "scale=1.43");
        // Clicking inventory slot 0 takes the ingot onto the cursor and clicking menu slot 4 feeds
        // it: $45 + $7,000 = $7,045, with the cursor left empty.
        out = play("Steve click inv 0", "Steve click menu 4", "Steve inv");
        assertHas(out, "Steve [chat] 🐷 Fed $7,000.", "[text] #3 $7,045 / 🐷 Piggy Bank",
                "Steve [inv] Inventory\n  cursor: -");
    }

    @Test
    void aStackPastAnyCapacityPopsTheWholeFillAndTheGapIsBankedDirectly() {
        play("join Steve", "Steve give BEDROCK 64", "Steve give DIRT 1", "Steve /piggy start", "Steve rightclick");
        String out = play("Steve shiftclick inv 0", "Steve shiftclick inv 1", "wait 29");
        // 64 × $7,500,000 = $480,000,000 overflows the pig, and the pop label takes the next id,
        // #4; the DIRT then finds no pig and goes straight to savings.
        assertHas(out, "[spawn] #4 TextDisplay world 0.0 65.5 0.0 text=\"POPPED! -$480,000,000\"",
                "[broadcast] 🐷 Piggy Bank POPPED! Lost $480,000,000", "[particle] SMOKE x25", "[remove] #2 Pig",
                "Steve [chat] 🐷 No pig right now — $15 banked directly.", "Steve [action bar] $15 " + BAR);
        // At 29 ticks the pop label still stands and no new pig exists yet.
        assertFalse(out.contains("[remove] #4") || out.contains("fresh"), out);
        // The 30th tick removes the label and brings a new pig back at the start scale.
        assertHas(play("wait 1", "entities"), "[remove] #4 TextDisplay", "A fresh, skinny piggy bank has arrived",
                "Pig world 0.0 64.0 0.0", "scale=0.60");
        // Cycle #2 starts from the $15 banked; the popped fill counts for nothing.
        assertHas(play("wait 5"), "$15 " + BAR + " $1,000,000 | Cycle #2");
    }

    @Test
    void sneakRightClickSpinsAndBanksAPayoutBetweenZeroAndTheFill() {
        // 40 × $15 = $600 goes in; closing the menu and sneaking arm the spin for the next
        // right-click.
        play("join Steve", "Steve give DIRT 40", "Steve /piggy start", "Steve rightclick", "Steve shiftclick inv 0",
                "Steve close", "Steve sneak");
        // Thirty ticks cover the spin: the pig goes, and the lever clicks rise in pitch from 0.73
        // to 1.15.
        String out = play("Steve rightclick", "wait 30");
        assertHas(out, "[remove] #2 Pig", "pitch 0.73", "pitch 1.15");
        assertEquals(15, count(out, "[sound] BLOCK_LEVER_CLICK"));
        Matcher m = Pattern.compile("Rolled (\\d+)% of the \\$600 inside — \\+\\$(\\d+) saved. Running total: \\$(\\d+) ")
                .matcher(out);
        assertTrue(m.find(), out);
        int payout = Integer.parseInt(m.group(2));
        // The running total equals the payout because nothing was banked before this spin.
        assertTrue(payout >= 0 && payout <= 600 && m.group(3).equals(m.group(2)), out);
        // The percent is the payout divided by 6 and rounded, e.g. $450 gives 75%.
        assertEquals(Math.round(payout / 6.0), Integer.parseInt(m.group(1)));
        assertEquals(15, count(out, "🎰 $"));
        // The last of the fifteen reel lines shows the final payout, just before the highest
        // click.
        assertTrue(out.contains("🎰 $" + payout + "\n[sound] BLOCK_LEVER_CLICK volume 1.00 pitch 1.15"), out);
        // Half the fill or more, $300 here, earns the explosion; less earns the villager's no.
        assertHas(out, payout >= 300 ? "[sound] ENTITY_GENERIC_EXPLODE" : "[sound] ENTITY_VILLAGER_NO");
        // The next cycle's bar starts from the payout.
        assertHas(play("wait 35"), "A fresh, skinny piggy bank", "Steve [action bar] $" + payout + " ", "| Cycle #2");
    }

    @Test
    void reachingTheGoalWinsEndsTheRunAndStripsThePrices() {
        // With a $7,000 goal, the BEDROCK pops the pig at $7,500,000, and the ingot, finding no
        // pig, is banked directly and reaches the goal.
        play("piggy threshold 7000", "join Steve", "Steve give BEDROCK 1", "Steve give IRON_INGOT 1", "Steve give STONE 1",
                "Steve /piggy start", "Steve rightclick");
        String out = play("Steve shiftclick inv 0", "Steve shiftclick inv 1", "wait 40", "Steve inv", "entities");
        // The STONE at slot 2 shows no price pair once the run is won.
        assertHas(out, "Lost $7,500,000", "$7,000 banked directly", "[broadcast] ★ $7,000 SAVED ACROSS 1 PIGGY BANKS! ★",
                "Steve [title] $7,000! / PIGGY BANK MASTER!", "Steve [sound] UI_TOAST_CHALLENGE_COMPLETE", "  2: STONE x1\n");
        // After the win there is no bar update, no new pig and no pig entity.
        assertFalse(out.contains("[action bar]") || out.contains("fresh") || out.contains(" Pig world"), out);
    }

    @Test
    void stopEndsTheRunBlanksTheHudAndReportsTheSavings() {
        play("join Steve", "Steve give STONE 2", "Steve /piggy start", "wait 5");
        String out = play("Steve /piggy stop", "wait 10", "Steve inv", "entities");
        // The bar is blanked to an empty string rather than left showing, and the STONE loses its
        // prices.
        assertHas(out, "[remove] #2 Pig", "[remove] #3 TextDisplay", "Steve [action bar] \n",
                "[broadcast] Piggy Bank Challenge stopped. Final savings: $0 across 1 cycles.", "  0: STONE x2\n");
        assertFalse(out.contains("Cycle #") || out.contains(" Pig world"), out);
    }

    // ---------- the rules the jobs rest on ----------

    @Test
    void badThresholdsAndAConsoleStartAreRefused() {
        // Zero and a negative number get the same message and a non-number gets the usage line;
        // the console start is refused, and the threshold stays at its default.
        assertEquals("[console] Threshold must be a positive number.\n[console] Threshold must be a positive number.\n"
                + "[console] Usage: /piggy threshold <amount>\n[console] Only a player can start this.\n"
                + "[console] Current threshold: $1,000,000",
                play("piggy threshold 0", "piggy threshold -3", "piggy threshold abc", "piggy start", "piggy threshold"));
    }

    @Test
    void anotherPlayersClickAndHitsChangeNothing() {
        play("join Steve", "join Alex", "Steve /piggy start");
        // Alex is not the owner, so his clicks print nothing at all.
        assertEquals("", play("Alex rightclick", "Alex sneak", "Alex rightclick"));
        // With Alex as #2 the pig is #3; the stub prints this line when a listener cancels the
        // damage.
        assertEquals("Steve [hit] #3 Pig: damage cancelled", play("Steve hit"));
    }

    @Test
    void feedMenuLocksPanesAndDragsButNotTheOwnInventory() {
        play("join Steve", "Steve give DIRT 3", "Steve /piggy start", "Steve rightclick");
        // The pane click is cancelled, taking DIRT from own slot 0 is allowed, and the drag into
        // menu slot 4 is cancelled.
        String out = play("Steve click menu 0", "Steve click inv 0", "Steve drag 4", "Steve inv");
        // The stack on the cursor keeps its price line.
        assertHas(out, "Steve [inv] Inventory\n  cursor: DIRT x3 | $15 each");
        assertEquals(8, count(out, ": GRAY_STAINED_GLASS_PANE x1"));
        assertFalse(out.contains("Fed") || out.contains("  4: "), out);
    }

    @Test
    void thePricePairIsOverwrittenInPlaceAsTheStackChanges() {
        play("join Steve", "Steve give STONE 64", "Steve /piggy start", "wait 10");
        Player steve = server.getOnlinePlayers().iterator().next();
        ItemStack smaller = new ItemStack(Material.STONE, 10);
        // The smaller stack carries the old meta, including the price lines for 64.
        smaller.setItemMeta(steve.getInventory().getItem(0).getItemMeta());
        steve.getInventory().setItem(0, smaller);
        // Ten ticks later the pair reads $750, 10 × $75, and ends the line, so the old pair was
        // replaced rather than followed by a new one.
        assertHas(play("wait 10", "Steve inv"), "  0: STONE x10 | $75 each | Subtotal: $750\n");
    }

    @Test
    void aFarOwnerGetsHisPigBackBesideHimWithTheSameFill() {
        play("join Steve", "Steve give DIRT 3", "Steve /piggy start", "Steve rightclick", "Steve shiftclick inv 0",
                "Steve close");
        // At 15 blocks the pig, still #2, is walked to Steve.
        assertHas(play("Steve tp 15 64 0", "wait 5"), "[move] #2 Pig to world 15.0 64.0 0.0");
        // %1$s fills in the world and x; ids are matched loosely because respawned entities get
        // new ones.
        String pig = " Pig %1$s 64.0 0.0 name=.* scale=1.43 .*\n"
                + "#\\d+ TextDisplay %1$s 65.3 0.0 riding #\\d+ text=\"\\$45 / 🐷 Piggy Bank\"";
        String far = play("Steve tp 40 64 0", "wait 5", "entities");
        // At 40 blocks #2 is removed and a new pig with the same scale and the $45 label appears
        // beside him.
        assertTrue(far.matches("(?s)\\[remove\\] #2 Pig.*" + String.format(pig, "world 40.0") + ".*"), far);
        String nether = play("Steve tp 5 64 0 nether", "wait 5", "entities");
        // Going to the nether also brings a new pig there.
        assertTrue(nether.matches("(?s)\\[remove\\].*" + String.format(pig, "nether 5.0") + ".*"), nether);
    }
}
