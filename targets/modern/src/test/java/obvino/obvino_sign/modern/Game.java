/*
 * Helpers shared by the modern tests: start builds a client the way a loader would and then runs
 * the mod's entry, runUntil drives the client's queued tasks while polling a condition, and
 * unusedPort picks a local port for join checks. Tests call start once per JVM and do everything
 * after that through runUntil.
 */
package obvino.obvino_sign.modern;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.TitleScreen;

/**
 * The game's part in a test: the client at a version, on its title screen, whose queued tasks the
 * test runs. The mod starts once per JVM, so each test class runs in a fork of its own.
 */
final class Game {

    private Game() {
    }

    /** Sets the version, creates the client and constructs the loader's mod entry, as the loader does. */
    static Minecraft start(String version, File gameDirectory, Runnable loaderConstructsMod) throws IOException {
        // The version is set before the client and the mod are created, so both see it.
        SharedConstants.setVersion(version);
        Minecraft mc = new Minecraft(gameDirectory, new Options(gameDirectory), new Window(1280, 720, 2), null, null, null);
        // The client is already on its TitleScreen when the mod's entry runs.
        mc.setScreen(new TitleScreen());
        loaderConstructsMod.run();
        return mc;
    }

    /** Runs the client's queued tasks until the condition holds or the time is up; true when it holds. */
    static boolean runUntil(Minecraft mc, BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Tasks run before each check, with 10 ms sleeps between rounds; with millis 0 the end
        // equals the current time, the loop never runs, and the result is false without a check.
        while (System.currentTimeMillis() < end) {
            mc.runAllTasks();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return false;
    }

    /** A port on 127.0.0.1 that nothing listens on. */
    static int unusedPort() throws IOException {
        // Binding to port 0 lets the system choose a port, and the socket closes on leaving the
        // try, so nothing listens on the returned port.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }
}
