package obvino.obvino_sign.forge.mc1_7_10;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import marumasign.legacyhost.LegacyHost;
import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.MainPage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.tileentity.TileEntitySign;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Boot's LegacyFmlMod started by the 1.7.10 host example, in this test's own JVM (the mod starts once
 * per JVM): the start, the menu key, and a placed link written into the next sign.
 */
class LegacyFmlModTest {

    private static final String LINK = "http://127.0.0.1:1/x.png";

    @TempDir
    Path gameDir;

    private final ByteArrayOutputStream stdout = new ByteArrayOutputStream();
    private Minecraft mc;

    @Test
    void startsOpensTheMenuAndWritesAPlacedLinkIntoTheNextSign() throws Exception {
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                stdout.write(b);
            }
        }, true));
        System.setProperty(LegacyHost.GAME_DIR, gameDir.toString());
        LegacyHost host = LegacyHost.start("1.7.10", location(MarumaSign.class), location(Entry.class));
        Thread loop = new Thread(() -> {
            try {
                host.run();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "game");
        loop.setDaemon(true);
        loop.start();
        mc = Minecraft.func_71410_x();
        try {
            // Start: the core runs on this version's platform and has written its config.
            assertEquals("1.7.10", MarumaSign.platform().minecraftVersion());
            assertEquals("forge", MarumaSign.platform().loaderName());
            assertTrue(Files.isRegularFile(gameDir.resolve("config/obvino_sign.json")));

            // Menu key: B (48) opens the MarumaSign screen.
            onGame(() -> KeyBinding.func_74507_a(48));
            await("the menu opens", () -> mc.field_71462_r instanceof UiScreen);

            // Place: the link goes into write mode and the menu closes; then the use key places a
            // sign, and its edit screen gets the four lines and closes.
            onGame(() -> {
                MainPage page = MarumaSign.ui().mainPage();
                page.setSource(LINK);
                page.place();
            });
            await("write mode after placing", () -> mc.field_71462_r == null && MarumaSign.hasPendingWrite());
            onGame(() -> KeyBinding.func_74507_a(mc.field_71474_y_2.field_74313_G.func_151463_i()));
            await("the sign is written", () -> mc.field_71462_r == null && !mc.field_71441_e.field_147482_g.isEmpty()
                    && !MarumaSign.hasPendingWrite());

            TileEntitySign sign = (TileEntitySign) onGame(() -> mc.field_71441_e.field_147482_g.get(0));
            // The 40 characters of "http://127.0.0.1:1/x.png|0|0|0|1|1|0|0|0" in four lines of 10.
            assertArrayEquals(new String[] {"http://127", ".0.0.1:1/x", ".png|0|0|0", "|1|1|0|0|0"},
                    sign.field_145915_a);
            String chat = stdout.toString("UTF-8");
            assertTrue(chat.contains("Edit a sign to write the picture onto it."), chat);
            assertTrue(chat.contains("The picture was written onto the sign."), chat);
        } finally {
            mc.func_71400_g();
            loop.join(5000);
            System.setOut(console);
        }
    }

    /** Runs the work on the game thread and returns its result. */
    private Object onGame(Callable<?> work) throws Exception {
        FutureTask<?> task = new FutureTask<>(work);
        mc.func_152344_a(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    private void onGame(Runnable work) throws Exception {
        onGame(() -> {
            work.run();
            return null;
        });
    }

    /** Waits up to ten seconds for the condition, checked on the game thread. */
    private void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!(Boolean) onGame(condition)) {
            if (System.nanoTime() > end) {
                throw new AssertionError("Timed out waiting until " + what + "; status: "
                        + MarumaSign.ui().mainPage().statusText());
            }
            Thread.sleep(50);
        }
    }

    private static String location(Class<?> type) throws URISyntaxException {
        return Paths.get(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
    }
}
