/*
 * Wraps one legacy host per JVM. The host starts with the core's and the target's code locations,
 * and its run loop goes on a daemon thread named "game". Tests reach the game only through onGame,
 * which queues a FutureTask on mc.func_152344_a and blocks up to ten seconds for its result. await
 * polls a condition that way every 50 ms, and stop calls mc.func_71400_g and then joins the loop.
 * start must come first, since every other method uses the Minecraft instance it captures.
 */
package obvino.obvino_sign.forge;

import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import marumasign.legacyhost.LegacyHost;
import obvino.obvino_sign.core.MarumaSign;

import net.minecraft.client.Minecraft;

/**
 * The legacy host example run in a test's own JVM (the mod starts once per JVM): the game loop on a
 * thread of its own, and the test's work queued on that game thread.
 */
public final class HostGame {
    private final Minecraft mc;
    private final Thread loop;

    private HostGame(Minecraft mc, Thread loop) {
        this.mc = mc;
        this.loop = loop;
    }

    /** Starts the host at the version with the core and the target of the entry class, in the game directory. */
    public static HostGame start(String version, Class<?> entry, Path gameDir) throws Exception {
        // The game directory property is set before the host starts, so the run uses this test's
        // temporary directory.
        System.setProperty(LegacyHost.GAME_DIR, gameDir.toString());
        LegacyHost host = LegacyHost.start(version, location(MarumaSign.class), location(entry));
        Thread loop = new Thread(() -> {
            try {
                host.run();
            } catch (InterruptedException e) {
                // Restores the interrupt flag, and the loop thread then ends.
                Thread.currentThread().interrupt();
            }
        }, "game");
        // Daemon, so a loop that never ends cannot keep the test JVM alive.
        loop.setDaemon(true);
        loop.start();
        return new HostGame(Minecraft.func_71410_x(), loop);
    }

    public Minecraft mc() {
        return mc;
    }

    /** Runs the work on the game thread and returns its result. */
    public Object onGame(Callable<?> work) throws Exception {
        FutureTask<?> task = new FutureTask<>(work);
        mc.func_152344_a(task);
        // Throws TimeoutException if the game thread has not run the task within ten seconds. An
        // exception from the work arrives wrapped in ExecutionException.
        return task.get(10, TimeUnit.SECONDS);
    }

    public void onGame(Runnable work) throws Exception {
        // Adapts the Runnable to a Callable that returns null, so both kinds of work share one
        // queue path and one timeout.
        onGame(() -> {
            work.run();
            return null;
        });
    }

    /** Waits up to ten seconds for the condition, checked on the game thread. */
    public void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // Each check is a separate round trip to the game thread, so the whole wait can last up to
        // ten seconds plus one last onGame. A condition that returns null fails the cast to
        // boolean with a NullPointerException.
        while (!(Boolean) onGame(condition)) {
            if (System.nanoTime() > end) {
                // The main page's status text is added to the message, to show how far the mod
                // got.
                throw new AssertionError("Timed out waiting until " + what + "; status: "
                        + MarumaSign.ui().mainPage().statusText());
            }
            Thread.sleep(50);
        }
    }

    /** Quits the game and waits for its loop to end. */
    public void stop() throws InterruptedException {
        mc.func_71400_g();
        // Stops waiting after five seconds even if the loop is still running. The daemon thread
        // then does not block the JVM from exiting.
        loop.join(5000);
    }

    private static String location(Class<?> type) throws Exception {
        return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
    }
}
