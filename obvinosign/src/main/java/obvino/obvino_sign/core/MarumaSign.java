package obvino.obvino_sign.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import obvino.obvino_sign.core.image.ImageLoader;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.sign.SignManager;
import obvino.obvino_sign.core.sign.SignSpec;
import obvino.obvino_sign.core.sign.SignText;
import obvino.obvino_sign.core.ui.UiRoot;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Holds the loader-neutral core: config, the image loader, the sign registry, and the UI. */
public final class MarumaSign
{
    public static final String MOD_ID = "obvino_sign";
    public static final Logger LOGGER = LogManager.getLogger("MarumaSign");

    private static Platform platform;
    private static Config config;
    private static ImageLoader loader;
    private static SignManager signs;
    private static UiRoot ui;
    private static SelfTest selfTest;

    /**
     * Set by requestWrite and cleared by takePendingWrite; volatile so that readers see the latest
     * value.
     */
    private static volatile String pendingWrite;
    // Number of draws of loaded images, read by SelfTest.
    private static volatile int loadedRenderCount;

    private MarumaSign()
    {
    }

    /** Builds the core on the given platform; later calls are ignored. */
    public static synchronized void init(Platform implementation)
    {
        // platform doubles as the initialized flag, and it is assigned before the other parts are
        // built.
        if (platform != null)
        {
            return;
        }

        platform = implementation;
        config = new Config(implementation.gameDirectory());
        loader = new ImageLoader();
        signs = new SignManager(implementation, loader);
        ui = new UiRoot(implementation);

        // Null unless a self-test was requested, and every self-test hook below checks for null.
        selfTest = SelfTest.createIfRequested(implementation);

        LOGGER.info("Start: obvino_sign (Minecraft " + implementation.minecraftVersion()
                + ", " + implementation.loaderName() + ')');
    }

    public static boolean isInitialized()
    {
        return platform != null;
    }

    public static Platform platform()
    {
        return platform;
    }

    public static Config config()
    {
        return config;
    }

    public static SignManager signs()
    {
        return signs;
    }

    public static UiRoot ui()
    {
        return ui;
    }

    /** Pending native-texture deletions as entries: [owner, texture, countdown]. */
    private static final List<Object[]> pendingReleases = new ArrayList<>();

    /** Ticks a texture waits before its deletion. */
    private static final int RELEASE_DELAY = 20;

    /** Chat prefix: gold MarumaSign tag and green body. */
    private static final String CHAT_PREFIX = "\u00A76[MarumaSign] \u00A7a";

    /** Queues a native texture for deletion by its owner after RELEASE_DELAY ticks. */
    public static void releaseTexture(Platform owner, Object texture)
    {
        if (texture == null)
        {
            return;
        }

        // All access to the list holds its lock.
        synchronized (pendingReleases)
        {
            pendingReleases.add(new Object[] {owner, texture, RELEASE_DELAY});
        }
    }

    private static void releasePending()
    {
        // Due entries are collected under the lock and released after it, so
        // Platform.releaseTexture runs without holding the lock.
        List<Object[]> due = new ArrayList<>();
        synchronized (pendingReleases)
        {
            for (Iterator<Object[]> it = pendingReleases.iterator(); it.hasNext();)
            {
                Object[] item = it.next();
                // Each tick decrements the countdown. With RELEASE_DELAY 20, the texture is
                // deleted on the 20th tick after it was queued.
                int left = (Integer) item[2] - 1;
                item[2] = left;
                if (left <= 0)
                {
                    due.add(item);
                    it.remove();
                }
            }
        }

        for (Object[] item : due)
        {
            ((Platform) item[0]).releaseTexture(item[1]);
        }
    }

    /**
     * Per-tick driver: releases due textures, pumps image loads while in a world, and steps the signs,
     * the UI and the self-test.
     */
    public static void tick()
    {
        // Ticks that arrive before init do nothing.
        if (platform == null)
        {
            return;
        }

        // Releases run on every tick, even outside a world.
        releasePending();

        if (platform.isInWorld())
        {
            // Image loads advance only inside a world, and the MaxThreads setting is passed on.
            loader.pump(config.getMaxThreads());
        }

        signs.tick();
        ui.tick();
        if (selfTest != null)
        {
            selfTest.tick();
        }
    }

    /** Opens the menu unless it is already open. */
    public static void openMenu()
    {
        if (platform == null || ui.isOpen())
        {
            return;
        }

        platform.openUi();
    }

    /** Looks up the image for a sign's text and reports the lookup to the self-test. */
    public static SignImage sign(String text)
    {
        // Before init this returns null, and the self-test still records the miss.
        SignImage image = signs == null ? null : signs.get(text);
        if (selfTest != null)
        {
            selfTest.onLookup(image != null);
        }

        return image;
    }

    /** Looks up the image for raw lines, joined as plain text the same way as a sign's text. */
    public static SignImage itemSign(String[] rawLines)
    {
        if (signs == null || rawLines == null)
        {
            return null;
        }

        StringBuilder text = new StringBuilder();
        for (String raw : rawLines)
        {
            // Each line is passed through SignText.plain and the results are concatenated with no
            // separator.
            text.append(SignText.plain(raw));
        }

        return signs.get(text.toString());
    }

    /** Called by rendering after each draw; only loaded images are counted. */
    public static void drawn(SignImage image)
    {
        // The image must not be null. Draws of images that are still loading are not counted.
        if (!image.isLoaded())
        {
            return;
        }

        loadedRenderCount++;
        if (selfTest != null)
        {
            selfTest.onDrawn(image);
        }
    }

    /** Whether the text marks a MarumaSign sign. */
    public static boolean isSign(String text)
    {
        return SignSpec.isSign(text);
    }

    /** Stores text to be written to a sign later and notifies the player. */
    public static void requestWrite(String signText)
    {
        // A newer request replaces an unapplied one.
        pendingWrite = signText;
        chat("text.write_mode");
    }

    /** Posts a localized chat message with the mod prefix. */
    public static void chat(String key)
    {
        // The language is re-selected on every message, so a change of game language takes effect.
        // This requires init, because platform is dereferenced.
        Lang.select(platform.languageCode());
        platform.showMessage(CHAT_PREFIX + Lang.get(key));
    }

    public static boolean hasPendingWrite()
    {
        return pendingWrite != null;
    }

    /** Consumes the deferred write into sign lines, or null when there is nothing to apply. */
    public static String[] takePendingWrite()
    {
        // The text is cleared before splitting, so a text that cannot be split is dropped, not
        // retried.
        String text = pendingWrite;
        pendingWrite = null;
        if (text == null)
        {
            return null;
        }

        String[] lines = SignSpec.splitLines(text, platform.maxSignLineLength());
        // The done message is sent only when the text fit into sign lines.
        if (lines != null)
        {
            chat("text.write_done");
        }

        return lines;
    }

    /** Package-private read access to the pending write. */
    static String pendingWriteText()
    {
        return pendingWrite;
    }

    static int loadedRenderCount()
    {
        return loadedRenderCount;
    }
}
