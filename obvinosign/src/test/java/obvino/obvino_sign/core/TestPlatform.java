package obvino.obvino_sign.core;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

/**
 * The game's part for core tests: a Platform that keeps the textures it is given and runs queued
 * tasks on tick, as an adapter does. The core starts once per JVM, so every test shares it.
 */
public final class TestPlatform implements Platform {

    /** A texture as the platform was given it. */
    public static final class Texture {
        public final int width;
        public final int height;
        public volatile int[] pixels;
        public volatile int updates;
        public volatile boolean released;

        Texture(int width, int height, int[] pixels) {
            this.width = width;
            this.height = height;
            this.pixels = pixels.clone();
        }
    }

    private static TestPlatform instance;

    public final File gameDirectory;
    public volatile boolean inWorld = true;
    public volatile String language = "en_us";
    public volatile String clipboard;
    public volatile int lineLength = 80;
    public final List<String> messages = new ArrayList<>();
    public final List<Texture> textures = new ArrayList<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    private TestPlatform(File gameDirectory) {
        this.gameDirectory = gameDirectory;
    }

    /** The shared platform; the first call starts the core on it. */
    public static synchronized TestPlatform get() {
        if (instance == null) {
            try {
                instance = new TestPlatform(Files.createTempDirectory("marumasign-game").toFile());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            MarumaSign.init(instance);
        }
        return instance;
    }

    /** One client tick: the core's tick, then the tasks queued so far. */
    public void tick() {
        MarumaSign.tick();
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }

    /** Ticks every 10 ms until the condition holds; fails after the timeout. */
    public void tickUntil(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
            tick();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public synchronized String lastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public String minecraftVersion() {
        return "test";
    }

    public String loaderName() {
        return "test";
    }

    public File gameDirectory() {
        return gameDirectory;
    }

    public String languageCode() {
        return language;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public synchronized void showMessage(String s) {
        messages.add(s);
    }

    public boolean isInWorld() {
        return inWorld;
    }

    public int maxSignLineLength() {
        return lineLength;
    }

    public synchronized Object createTexture(int width, int height, int[] pixels) {
        Texture texture = new Texture(width, height, pixels);
        textures.add(texture);
        return texture;
    }

    public void updateTexture(Object texture, int width, int height, int[] pixels) {
        Texture t = (Texture) texture;
        t.pixels = pixels.clone();
        t.updates++;
    }

    public void releaseTexture(Object texture) {
        ((Texture) texture).released = true;
    }

    /** As an adapter's screen does: the window opens at 1096x760 framebuffer pixels. */
    public void openUi() {
        MarumaSign.ui().opened();
        MarumaSign.ui().layout(1096, 760);
    }

    public void closeUi() {
        MarumaSign.ui().closed();
    }

    public boolean supportsFileDrop() {
        return true;
    }

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text;
    }

    public void selfTestLook(float amount) {
    }

    public void selfTestUseItem() {
    }

    public void quit() {
    }
}
