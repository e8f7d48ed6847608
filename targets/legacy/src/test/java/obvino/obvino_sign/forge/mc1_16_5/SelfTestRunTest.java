/*
 * Launches the legacy host in a separate java process at version 1.16.5 with self-test system
 * properties, then acts as the test's side of a file exchange in the self-test folder. It waits
 * for item-request.txt, uploads a second picture to the local FileHost, and writes give-item.txt
 * with a SignSpec naming that link. It then waits for the game to remove that file and answers
 * with item-given.txt. After the process exits, or is killed at 240 seconds, result.txt is checked
 * line by line; the FileHost runs in this JVM for the whole test and is stopped in finally.
 */
package obvino.obvino_sign.forge.mc1_16_5;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import marumasign.filehost.FileHost;
import marumasign.legacyhost.LegacyHost;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.net.Http;
import obvino.obvino_sign.core.sign.SignSpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the in-game self-test at 1.16.5 in the legacy host example, in a JVM of its own: a picture placed
 * on a sign, then a sign item given into the hand, each drawn through the frames the host draws.
 */
class SelfTestRunTest {
    /**
     * Finds each "rendered N times" count in the result's second line; the first match is read as
     * the sign's count and the second as the item's.
     */
    private static final Pattern RENDERED = Pattern.compile("rendered (\\d+) times");

    @TempDir
    Path dir;

    @Test
    void showsThePictureOnASignAndASignItem() throws Exception {
        // Port 0 lets the host pick a free port, and its upload and shorten URLs are passed to the
        // game, so both processes use this one server.
        FileHost fileHost = FileHost.start(0);
        try {
            // The child runs the same java as this JVM; its class path holds only the jars of
            // LegacyHost, Mod and LogManager, while the core and Entry jars follow the version as
            // arguments. All output goes to host.log, which the assertions print on failure.
            Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-Djava.awt.headless=true",
                    "-D" + LegacyHost.GAME_DIR + "=" + dir.resolve("game"),
                    "-Dmarumasign.selftest=" + dir.resolve("selftest"),
                    "-Dmarumasign.selftest.image=" + picture("sign.png", 0xFFE02020),
                    "-Dmarumasign.selftest.item=true",
                    "-Dmarumasign.uploadUrl=" + fileHost.uploadUrl(),
                    "-Dmarumasign.shortenUrl=" + fileHost.shortenUrl(),
                    "-cp", String.join(File.pathSeparator, location(LegacyHost.class),
                            location(net.minecraftforge.fml.common.Mod.class),
                            location(org.apache.logging.log4j.LogManager.class)),
                    LegacyHost.class.getName(), "1.16.5", location(MarumaSign.class), location(Entry.class))
                    .redirectErrorStream(true).redirectOutput(dir.resolve("host.log").toFile()).start();

            // The item check: once asked, a sign item whose text names another picture goes into the hand.
            Path request = dir.resolve("selftest/item-request.txt");
            // If the game dies before asking, the loop ends anyway and the later assertions report
            // the log instead of hanging.
            while (!Files.exists(request) && game.isAlive()) {
                Thread.sleep(100);
            }
            // The property is set only for this upload and cleared right after, so it does not
            // stay set in this JVM.
            System.setProperty("marumasign.uploadUrl", fileHost.uploadUrl());
            String url = Http.upload(picture("item.png", 0xFF2040E0).toFile());
            System.clearProperty("marumasign.uploadUrl");
            Path give = dir.resolve("selftest/give-item.txt");
            // The game signals that it took the spec by removing give-item.txt, which the next
            // loop waits for.
            Files.writeString(give, new SignSpec(url, 0, 0, 0, 1, 1, 0, 0, 0).toText());
            while (Files.exists(give) && game.isAlive()) {
                Thread.sleep(50);
            }
            Files.writeString(dir.resolve("selftest/item-given.txt"), url);

            // A hung game is killed after 240 seconds; the checks below then fail on a missing or
            // partial result.txt, with host.log as the message.
            if (!game.waitFor(240, TimeUnit.SECONDS)) {
                game.destroyForcibly();
            }
            Path result = dir.resolve("selftest/result.txt");
            assertTrue(Files.exists(result), Files.readString(dir.resolve("host.log")));
            List<String> lines = Files.readAllLines(result, StandardCharsets.UTF_8);
            assertEquals("OK", lines.get(0), lines + "\n" + Files.readString(dir.resolve("host.log")));
            assertTrue(lines.get(1).contains("item rendered"), lines.toString());
            Matcher rendered = RENDERED.matcher(lines.get(1));
            // Both finds use the same Matcher, so the second continues after the first: a line
            // holding "rendered 5 times" and later "rendered 2 times" passes with 5 > 1 and 2 > 0.
            assertTrue(rendered.find() && Integer.parseInt(rendered.group(1)) > 1, lines.toString());
            assertTrue(rendered.find() && Integer.parseInt(rendered.group(1)) > 0, lines.toString());
            assertEquals("minecraft=1.16.5", lines.get(2));
            assertEquals("loader=forge", lines.get(3));
        } finally {
            fileHost.stop();
        }
    }

    /**
     * Writes a 32 by 24 PNG of one colour into the temp folder and returns its path; the sign and
     * the item pictures are given different colours and file names.
     */
    private Path picture(String name, int argb) throws IOException {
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

    /**
     * Turns the URL a class was loaded from into a file path, so the child JVM gets the same jar
     * or folder entries as this one.
     */
    private static String location(Class<?> type) throws java.net.URISyntaxException {
        return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
    }
}
