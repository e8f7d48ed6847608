/*
 * Launches two games at once, Forge 1.20.1 and NeoForge 1.21.8, each in a separate java process
 * with its own folder under the temp dir, both using one FileHost started before the test. Each
 * game runs the self-test and asks for a sign item through files in its selftest folder. giveItem
 * answers the Forge game first and then the NeoForge one, and finish waits for each process and
 * checks its result.txt. Both start before either is served, so they boot side by side, while the
 * per-loader folders keep their logs and results apart.
 */
package obvino.obvino_sign.modern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import marumasign.filehost.FileHost;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.net.Http;
import obvino.obvino_sign.core.sign.SignSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the in-game self-test through the modern group's host example (net.minecraft.client.main.Main
 * of the stand-in), a game per JVM, side by side: at an SRG-named version (Forge 1.20.1) and a
 * Mojang-named one (NeoForge 1.21.8: the sign renderer with the camera position, item models).
 */
class HostTest {
    /**
     * Matches the first "rendered N times" count on the result's second line, read as the sign's
     * count.
     */
    private static final Pattern RENDERED = Pattern.compile("rendered (\\d+) times");

    @TempDir
    Path dir;
    private FileHost fileHost;
    private Path picture;

    @BeforeEach
    void startFileHost() throws IOException {
        // Port 0 picks a free port; a new host and picture are made for each test and the host is
        // stopped after it.
        fileHost = FileHost.start(0);
        BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_ARGB);
        // One int per pixel, 32 * 24 = 768 in all, written in a single setRGB call with a scan
        // width of 32.
        int[] red = new int[32 * 24];
        Arrays.fill(red, 0xFFE02020);
        image.setRGB(0, 0, 32, 24, red, 0, 32);
        picture = dir.resolve("sign.png");
        ImageIO.write(image, "png", picture.toFile());
    }

    @AfterEach
    void stopFileHost() {
        // Runs even when an assertion or a hung game failed the test, so the server does not
        // outlive it.
        fileHost.stop();
    }

    @Test
    void theSelfTestShowsThePictureOnASignAndASignItem() throws Exception {
        // Both processes start before either is served; the item steps then run one game after the
        // other.
        Process forge = start("forge", "1.20.1");
        Process neoforge = start("neoforge", "1.21.8");
        giveItem(forge, dir.resolve("forge/selftest"));
        giveItem(neoforge, dir.resolve("neoforge/selftest"));
        // Each finish may wait up to 240 seconds on its own, so a pair of hung games can take up
        // to 480 seconds.
        finish(forge, "forge", "1.20.1");
        finish(neoforge, "neoforge", "1.21.8");
    }

    /** The host in a JVM of its own: the game's classes on its class path, the mod as its arguments. */
    private Process start(String loader, String version) throws IOException {
        // dir/<loader> holds game, selftest and host.log, so the two games never share a file.
        Path game = dir.resolve(loader);
        Files.createDirectories(game);
        // After the main class come the loader, the version, and the jars of the 1.20.1 Entry and
        // the core; the same Entry jar is passed for both loaders.
        return new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true",
                "-Dminecraft.gameDir=" + game.resolve("game"),
                "-Dmarumasign.selftest=" + game.resolve("selftest"),
                "-Dmarumasign.selftest.image=" + picture,
                "-Dmarumasign.selftest.item=true",
                "-Dmarumasign.uploadUrl=" + fileHost.uploadUrl(),
                "-Dmarumasign.shortenUrl=" + fileHost.shortenUrl(),
                "-cp", String.join(File.pathSeparator, location(net.minecraft.client.main.Main.class),
                        location(net.minecraftforge.fml.common.Mod.class),
                        location(org.apache.logging.log4j.LogManager.class), location(org.joml.Vector3f.class)),
                "net.minecraft.client.main.Main", loader, version,
                location(obvino.obvino_sign.forge.mc1_20_1.Entry.class), location(MarumaSign.class))
                .redirectErrorStream(true).redirectOutput(game.resolve("host.log").toFile()).start();
    }

    /** Once asked, a sign item whose text names the picture uploaded anew goes into the hand. */
    private void giveItem(Process game, Path selfTest) throws Exception {
        // A game that dies before asking ends the wait, and finish then reports its log.
        while (!Files.exists(selfTest.resolve("item-request.txt")) && game.isAlive()) {
            Thread.sleep(100);
        }
        // The upload URL property is set in this JVM only around the upload and cleared right
        // after.
        System.setProperty("marumasign.uploadUrl", fileHost.uploadUrl());
        String url = Http.upload(picture.toFile());
        System.clearProperty("marumasign.uploadUrl");
        Path give = selfTest.resolve("give-item.txt");
        // The spec's text is the returned link followed by eight numbers; the game removing
        // give-item.txt ends the next wait.
        Files.writeString(give, new SignSpec(url, 0, 0, 0, 1, 1, 0, 0, 0).toText());
        while (Files.exists(give) && game.isAlive()) {
            Thread.sleep(50);
        }
        // item-given.txt carries the same link back to the game.
        Files.writeString(selfTest.resolve("item-given.txt"), url);
    }

    /** Waits for the game to quit; result.txt: OK, the sign drawn more than once, the item drawn, version and loader. */
    private void finish(Process game, String loader, String version) throws Exception {
        // A hung game is killed after 240 seconds, and the checks then fail on a missing or
        // partial result.txt.
        if (!game.waitFor(240, TimeUnit.SECONDS)) {
            game.destroyForcibly();
        }
        Path result = dir.resolve(loader + "/selftest/result.txt");
        // The log is read before any assertion, so every failure message can carry it.
        String log = Files.readString(dir.resolve(loader + "/host.log"));
        assertTrue(Files.exists(result), log);
        List<String> lines = Files.readAllLines(result, StandardCharsets.UTF_8);
        assertEquals("OK", lines.get(0), lines + "\n" + log);
        Matcher counts = RENDERED.matcher(lines.get(1));
        // Only the first count must exceed 1; the item is checked only by the text "item rendered"
        // on the same line.
        assertTrue(counts.find() && Integer.parseInt(counts.group(1)) > 1, lines.toString());
        assertTrue(lines.get(1).contains("item rendered"), lines.toString());
        assertEquals("minecraft=" + version, lines.get(2));
        assertEquals("loader=" + loader, lines.get(3));
    }

    /**
     * URISyntaxException is rethrown as IllegalStateException, so start can call this inside its
     * argument list with only IOException declared.
     */
    private static String location(Class<?> type) {
        try {
            return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
