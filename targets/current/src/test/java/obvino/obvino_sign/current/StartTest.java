/*
 * Runs the host example in a child JVM for one loader and version at a time, pointing the in-game
 * self-test at this test's temporary directory and at a file host that each test starts and stops
 * for itself. The test and the running game talk only through files under selftest:
 * item-request.txt, give-item.txt and item-given.txt for the item check, then result.txt, whose
 * four lines finish checks: status, detail, version and loader. The game's output goes to
 * host.log, which most failed assertions print. A version with no target is checked the other way:
 * its refusal must appear in the log, and no start line and no config file may follow.
 */
package obvino.obvino_sign.current;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import marumasign.filehost.FileHost;

import obvino.obvino_sign.adapter.FabricEntry;
import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.net.Http;
import obvino.obvino_sign.core.sign.SignSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the mod in the current group's host example (net.minecraft.client.main.Main of the
 * stand-in), one game per JVM, as each loader does, and reads the in-game self-test's result.
 */
class StartTest {
    /**
     * Captures the number in a detail phrase such as "rendered 5 times". count picks one match by
     * its position.
     */
    private static final Pattern RENDERED = Pattern.compile("rendered (\\d+) times");

    @TempDir
    Path dir;
    private FileHost fileHost;

    @BeforeEach
    void startFileHost() throws IOException {
        // Each test gets a new host, and stopFileHost stops it after the test.
        fileHost = FileHost.start(0);
    }

    @AfterEach
    void stopFileHost() {
        fileHost.stop();
    }

    @Test
    void forgeStartsAndShowsThePictureOnASignAndASignItem() throws Exception {
        // The last argument adds -Dmarumasign.selftest.item=true, which makes the game ask for an
        // item through item-request.txt.
        Process game = startSelfTest("forge", "26.1", true);
        // The item check: once asked, a sign item whose text names another picture goes into the hand.
        Path request = dir.resolve("selftest/item-request.txt");
        // Polls every 100 ms. If the game has already quit, the loop ends and finish then reports
        // the missing or failed result.
        while (!Files.exists(request) && game.isAlive()) {
            Thread.sleep(100);
        }
        // Set in this JVM only for this one upload, then cleared so later tests here do not
        // inherit it. The game got its own upload URL as a -D option at launch.
        System.setProperty("marumasign.uploadUrl", fileHost.uploadUrl());
        // A second picture with a colour other than sign.png's, so the item shows a picture of its
        // own.
        String url = Http.upload(picture("item.png", 0xFF2040E0).toFile());
        System.clearProperty("marumasign.uploadUrl");
        Path give = dir.resolve("selftest/give-item.txt");
        // All nine SignSpec fields are written out as text. The loop below waits until
        // give-item.txt is gone, or until the game quits.
        Files.writeString(give, new SignSpec(url, 0, 0, 0, 1, 1, 0, 0, 0).toText());
        while (Files.exists(give) && game.isAlive()) {
            Thread.sleep(50);
        }
        // Writing the uploaded URL here tells the game which picture the item should now be
        // showing.
        Files.writeString(dir.resolve("selftest/item-given.txt"), url);

        List<String> result = finish(game, "26.1", "forge");
        assertTrue(result.get(1).contains("item rendered"), result.toString());
        assertTrue(count(result.get(1), 1) > 0, result.toString());
    }

    @Test
    void neoforgeStartsAndShowsThePictureOnASign() throws Exception {
        // These two run the sign check only: with no item flag, no item files are exchanged.
        finish(startSelfTest("neoforge", "1.21.10", false), "1.21.10", "neoforge");
    }

    @Test
    void fabricStartsAndShowsThePictureOnASign() throws Exception {
        finish(startSelfTest("fabric", "26.3", false), "26.3", "fabric");
    }

    @Test
    void aVersionWithoutTargetLeavesTheModOff() throws Exception {
        // No self-test properties are passed, because version 1.21.9 has no target and the mod
        // must stay off.
        Process game = start(List.of(), "forge", "1.21.9");
        Path log = dir.resolve("host.log");
        // A 60 second deadline. The assertion fails, printing the log, if the game quits or the
        // deadline passes before the refusal line appears.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (!read(log).contains("MarumaSign does not support Minecraft 1.21.9 on forge.")) {
            assertTrue(game.isAlive() && System.nanoTime() < end, read(log));
            Thread.sleep(100);
        }
        // Two seconds of ticks: a started mod would have written its config by then.
        Thread.sleep(2000);
        game.destroy();
        game.waitFor(10, TimeUnit.SECONDS);
        // Both the missing start line and the missing config file show the mod never ran.
        assertFalse(read(log).contains("Start: obvino_sign"), read(log));
        assertFalse(Files.exists(dir.resolve("game/config/obvino_sign.json")));
    }

    private Process startSelfTest(String loader, String version, boolean item) throws IOException {
        // The self-test directory, the red sign picture and both URLs of this test's file host go
        // to the game as system properties.
        List<String> properties = new ArrayList<>(List.of(
                "-Dmarumasign.selftest=" + dir.resolve("selftest"),
                "-Dmarumasign.selftest.image=" + picture("sign.png", 0xFFE02020),
                "-Dmarumasign.uploadUrl=" + fileHost.uploadUrl(),
                "-Dmarumasign.shortenUrl=" + fileHost.shortenUrl()));
        if (item) {
            properties.add("-Dmarumasign.selftest.item=true");
        }
        return start(properties, loader, version);
    }

    /** The host example in a JVM of its own: the game's classes on its class path, the mod as its arguments. */
    private Process start(List<String> properties, String loader, String version) throws IOException {
        List<String> command = new ArrayList<>();
        // The child JVM uses the java binary of the JVM running the tests. Headless AWT keeps
        // image code working without a display.
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        command.add("-Djava.awt.headless=true");
        command.add("-Dminecraft.gameDir=" + dir.resolve("game"));
        command.addAll(properties);
        command.add("-cp");
        // The class path holds the jars or class folders containing Main, the Fabric API, Log4j
        // and JOML. The adapter and core locations go after the main class as program arguments,
        // following the loader and version.
        command.add(String.join(File.pathSeparator, location(net.minecraft.client.main.Main.class),
                location(net.fabricmc.api.ClientModInitializer.class),
                location(org.apache.logging.log4j.LogManager.class), location(org.joml.Vector3f.class)));
        command.add("net.minecraft.client.main.Main");
        command.add(loader);
        command.add(version);
        command.add(location(FabricEntry.class));
        command.add(location(MarumaSign.class));
        // stdout and stderr both go into host.log, which the assertions print on failure.
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(dir.resolve("host.log").toFile())
                .start();
    }

    /** Waits for the game to quit and checks result.txt: OK, drawn more than once, the version and loader. */
    private List<String> finish(Process game, String version, String loader) throws Exception {
        // Up to 240 seconds for the game to quit by itself. If it is still running, it is killed,
        // and the result.txt check below then fails unless the file was already written.
        if (!game.waitFor(240, TimeUnit.SECONDS)) {
            game.destroyForcibly();
        }
        Path result = dir.resolve("selftest/result.txt");
        assertTrue(Files.exists(result), read(dir.resolve("host.log")));
        List<String> lines = Files.readAllLines(result, StandardCharsets.UTF_8);
        assertEquals("OK", lines.get(0), lines + "\n" + read(dir.resolve("host.log")));
        // The first "rendered N times" must be at least 2, meaning the picture was drawn on more
        // than one frame.
        assertTrue(count(lines.get(1), 0) > 1, lines.toString());
        assertEquals("minecraft=" + version, lines.get(2));
        assertEquals("loader=" + loader, lines.get(3));
        return lines;
    }

    private Path picture(String name, int argb) throws IOException {
        // A 32 by 24 PNG filled with one ARGB colour, written into the temporary directory.
        BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 24; y++) {
            for (int x = 0; x < 32; x++) {
                image.setRGB(x, y, argb);
            }
        }
        Path file = dir.resolve(name);
        ImageIO.write(image, "png", file.toFile());
        return file;
    }

    /** The number of the index-th "rendered N times" in the detail line. */
    private static int count(String detail, int index) {
        Matcher matcher = RENDERED.matcher(detail);
        // Calls find index + 1 times, so index 0 gives the first match. If fewer matches exist,
        // the assertion fails and shows the detail line.
        for (int i = 0; i <= index; i++) {
            assertTrue(matcher.find(), detail);
        }
        return Integer.parseInt(matcher.group(1));
    }

    private static String location(Class<?> type) {
        try {
            // Turns the code-source URL into a path, the jar or class folder the type was loaded
            // from, as a class-path entry or a program argument.
            return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(Path file) throws IOException {
        // A missing file reads as "", so failure messages can be built before the game has written
        // its log.
        return Files.exists(file) ? Files.readString(file) : "";
    }
}
