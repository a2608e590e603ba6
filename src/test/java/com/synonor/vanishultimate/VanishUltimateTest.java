/*
 * Drives the plug-in end to end: each test builds a new Server in a JUnit temporary folder, loads
 * the compiled classes, then feeds console lines and ticks and checks the captured console text
 * with substring and count checks. load must come before run or ticks, since server stays null
 * until then. start adds one tick before any line runs. Tests that need a changed config or a
 * stored total write those data files before calling start.
 */
package com.synonor.vanishultimate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in from target/classes on the stand-in server, in a temporary working folder, and
 * reads what the console lines print.
 */
class VanishUltimateTest {

    @TempDir
    Path dir;
    /**
     * Collects everything the server and players print; run and ticks reset it, so each result
     * holds only that call's text.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    private void load() throws Exception {
        // The stream flushes on every println and encodes UTF-8, which matches the decoding in run
        // and ticks.
        server = new Server(dir.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
        // Read relative to the process working folder rather than dir, so the classes must be
        // compiled before the tests run.
        server.load(new File("target/classes"));
    }

    private void start() throws Exception {
        load();
        server.tick();
    }

    /**
     * Lines run in order through Server.line; a first word other than join, quit, as, tab or see
     * sends the whole line to the console as a command, e.g. "vanish list".
     */
    private String run(String... lines) {
        output.reset();
        for (String line : lines) {
            server.line(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    private String ticks(int count) {
        output.reset();
        for (int i = 0; i < count; i++) {
            server.tick();
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    private Path dataFile(String name) throws Exception {
        // Creating the parent folder lets a test write config or stored times before the plug-in
        // has made its data folder.
        Path file = dir.resolve("plugins/VanishUltimate/" + name);
        Files.createDirectories(file.getParent());
        return file;
    }

    /** Writes the default config.yml with one text replaced, before the plug-in starts. */
    private void config(String from, String to) throws Exception {
        // Copies the packaged default so that only the one replacement differs; if from does not
        // occur, the file is copied unchanged.
        Files.writeString(dataFile("config.yml"), Files.readString(Path.of("target/classes/config.yml")).replace(from, to));
    }

    private static String uuid(String name) {
        // The same name-based UUID the Player class derives, so a stored time is keyed on the UUID
        // Alice gets when she joins.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    private void storeAliceTime(long seconds) throws Exception {
        Files.writeString(dataFile("vanished-players.yml"), "player-times:\n  " + uuid("Alice") + ": " + seconds + "\n");
    }

    private static void assertHas(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text.contains(part), () -> text + "\n--- lacks: " + part);
        }
    }

    private static int count(String text, String part) {
        // The limit -1 keeps trailing empty pieces, so k matches always give k+1 pieces, e.g.
        // "a-b-" on "-" gives 3 pieces and a count of 2; Pattern.quote makes brackets and dots
        // literal.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void startWritesDefaultsAndStopSavesVanishedSet() throws Exception {
        load();
        assertTrue(Files.exists(dataFile("config.yml")) && Files.exists(dataFile("vanished-players.yml")));
        server.tick();
        assertHas(run("join Alice vanish", "as Alice /vanish"), "[Alice] You are now vanished.");
        // Deleting the file shows that stop writes it anew rather than leaving the one load
        // created.
        Files.delete(dataFile("vanished-players.yml"));
        server.stop();
        assertHas(Files.readString(dataFile("vanished-players.yml")), uuid("Alice"));
    }

    @Test
    void vanishTogglesOwnVisibility() throws Exception {
        start();
        String out = run("join Alice vanish", "join Bob", "join Carol vanish.see", "as Alice /vanish", "see Bob", "see Carol");
        assertHas(out, "[Alice] You are now vanished.", "[Carol] Alice vanished.", "Bob can see: [Carol]", "Carol can see: [Alice, Bob]");
        // Bob lacks vanish.see, so no line addressed to him may mention Alice.
        assertFalse(out.contains("[Bob] Alice"));
        assertHas(run("as Alice /vanish", "see Bob"), "[Alice] You are no longer vanished.", "[Carol] Alice is visible again.", "Bob can see: [Alice, Carol]");
    }

    @Test
    void vanishTogglesAnotherPlayer() throws Exception {
        start();
        // The lower-case "alice" still finds her, because players are looked up by lower-case
        // name.
        assertHas(run("join Alice", "join Bob", "vanish alice", "see Bob"), "[CONSOLE] Alice is now vanished.", "[Alice] You are now vanished.", "Bob can see: []");
        assertHas(run("vanish Alice", "see Bob"), "[CONSOLE] Alice is no longer vanished.", "Bob can see: [Alice]");
    }

    @Test
    void timeShowsStoredTotal() throws Exception {
        // 90061 s = 86400 (1 d) + 3600 (1 h) + 60 (1 m) + 1 s.
        storeAliceTime(90061);
        start();
        assertHas(run("join Alice", "vanish time alice"), "[CONSOLE] Alice has been vanished for 1 d, 1 h, 1 m, 1 s in total.");
    }

    @Test
    void resetSetsTotalToZero() throws Exception {
        storeAliceTime(90061);
        start();
        assertHas(run("join Alice", "vanish reset Alice", "vanish time Alice"), "[CONSOLE] Vanish time of Alice reset.", "for 0 d, 0 h, 0 m, 0 s");
    }

    @Test
    void listShowsOnlineVanishedPlayers() throws Exception {
        start();
        assertHas(run("vanish list"), "[CONSOLE] No one is vanished.");
        // Carol vanishes and then quits, so the list counts only the online vanished Alice.
        String out = run("join Alice", "join Bob", "join Carol", "vanish Alice", "vanish Carol", "quit Carol", "vanish list");
        assertHas(out, "[CONSOLE] Vanished players (1):", "[CONSOLE] - Alice");
        assertFalse(out.contains("- Carol") || out.contains("- Bob"));
    }

    @Test
    void tabCompletionFollowsPermissions() throws Exception {
        start();
        run("join Alice vanish.other vanish.time", "join Bob vanish.other", "join Carol");
        // Alice, who has vanish.other and vanish.time, gets names and then subcommands, and "r"
        // narrows the list to reset; Bob, who has only vanish.other, gets nothing after time;
        // Carol, who has no permissions, gets nothing.
        assertHas(run("tab Alice /vanish ", "tab Alice /vanish r", "tab Alice /vanish time B", "tab Bob /vanish ", "tab Bob /vanish time ", "tab Carol /vanish "),
                "Completions for Alice: [Alice, Bob, Carol, time, reset]", "Completions for Alice: [reset]", "Completions for Alice: [Bob]",
                "Completions for Bob: [Alice, Bob, Carol]", "Completions for Bob: []", "Completions for Carol: []");
    }

    @Test
    void timerCountsSecondsAndEndsSessionsAtTheLimit() throws Exception {
        // With the limit at 0, Alice's session ends by the 20th tick, while Bob, who holds
        // vanish.time.bypass, stays vanished.
        config("max-vanish-time: 3600", "max-vanish-time: 0");
        start();
        run("join Alice vanish", "join Bob vanish vanish.time.bypass", "join Carol vanish",
                "as Alice /vanish", "as Bob /vanish", "as Carol /vanish", "quit Carol");
        assertFalse(ticks(19).contains("[Alice]"));
        String out = ticks(1);
        assertHas(out, "[Alice] You are no longer vanished.", "[Alice] Your vanish session reached its time limit");
        assertFalse(out.contains("[Bob]"));
        // Carol quit before any tick, so her total is 0 s; she is vanished again when she rejoins,
        // so the list holds Bob and Carol.
        assertHas(run("join Carol", "vanish time Alice", "vanish time Bob", "vanish time Carol", "vanish list"),
                "Alice has been vanished for 0 d, 0 h, 0 m, 1 s", "Bob has been vanished for 0 d, 0 h, 0 m, 1 s",
                "Carol has been vanished for 0 d, 0 h, 0 m, 0 s", "Vanished players (2):");
    }

    @Test
    void restartRestoresVanishedPlayersAndTotals() throws Exception {
        start();
        run("join Alice vanish", "as Alice /vanish");
        // These 20 ticks add one second to Alice's total before stop saves it.
        ticks(20);
        server.stop();
        // The new limit is written only after stop, so it takes effect from the second start.
        config("max-vanish-time: 3600", "max-vanish-time: 0");
        start();
        // Both Bob, who joins before Alice, and Carol, who joins after her, must miss her while
        // still seeing each other.
        String out = run("join Bob", "join Alice", "join Carol", "see Bob", "see Carol", "vanish time Alice", "vanish list");
        assertHas(out, "Bob can see: [Carol]", "Carol can see: [Bob]", "for 0 d, 0 h, 0 m, 1 s", "[CONSOLE] - Alice");
        // Restoring her on join must not print the message that /vanish gives.
        assertFalse(out.contains("[Alice] You are now vanished."));
        assertHas(ticks(40), "[Alice] Your vanish session reached its time limit");
    }

    @Test
    void vanishedChatReachesOnlyVanishSeeHolders() throws Exception {
        start();
        String out = run("join Alice vanish", "join Bob", "join Carol vanish.see", "as Alice /vanish", "as Alice hello", "as Bob hi");
        // Bob's chat is not vanished chat, so it reaches everyone, Alice included.
        assertHas(out, "[CONSOLE] <Alice> hello", "[Alice] <Alice> hello", "[Carol] <Alice> hello", "[Alice] <Bob> hi", "[Bob] <Bob> hi", "[Carol] <Bob> hi");
        assertFalse(out.contains("[Bob] <Alice> hello"));
    }

    @Test
    void refusalsAndMissingMessages() throws Exception {
        // Renaming the key removes vanish-list-empty, so vanish list prints the missing-message
        // line instead.
        config("vanish-list-empty:", "unused-key:");
        start();
        String out = run("join Bob", "vanish", "as Bob /vanish", "as Bob /vanish Bob", "as Bob /vanish time Bob", "as Bob /vanish reset Bob",
                "as Bob /vanish list", "vanish time", "vanish reset", "vanish time Zed", "vanish reset Zed", "vanish Zed", "vanish list");
        assertHas(out, "[CONSOLE] Only players can use this command.", "[CONSOLE] Mesaj bulunamadı: messages.vanish-list-empty");
        // Bob has no permissions, so /vanish, /vanish Bob, time, reset and list are each refused
        // once.
        assertEquals(5, count(out, "[Bob] You do not have permission."));
        // time and reset without a name each print the usage.
        assertEquals(2, count(out, "[CONSOLE] Usage: /vanish"));
        // Zed is not online, so time, reset and the toggle each report him.
        assertEquals(3, count(out, "[CONSOLE] Player Zed not found."));
    }
}
