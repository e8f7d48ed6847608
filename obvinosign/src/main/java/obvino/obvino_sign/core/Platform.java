package obvino.obvino_sign.core;

import java.io.File;

/** Everything version-specific that this mod needs from the host loader and game. */
public interface Platform
{
    /** The running Minecraft version. */
    String minecraftVersion();

    /** The loader's name, as logged at start. */
    String loaderName();

    /** The game directory; the config directory lives under it. */
    File gameDirectory();

    /** Current UI language code. */
    String languageCode();

    /** Runs the task. */
    void execute(Runnable task);

    /** Shows a message to the player. */
    void showMessage(String s);

    /** True while in a world; gates image loading. */
    boolean isInWorld();

    /** Maximum characters per sign line, used to split deferred writes. */
    int maxSignLineLength();

    /** Creates a texture from the given pixels and returns its handle. */
    Object createTexture(int width, int height, int[] pixels);

    /** Overwrites the texture's pixels. */
    void updateTexture(Object texture, int width, int height, int[] pixels);

    /** Deletes the texture. */
    void releaseTexture(Object texture);

    /** Opens the mod's screen. */
    void openUi();

    /** Closes the mod's screen. */
    void closeUi();

    /** Whether dropping files into the game window is supported. */
    boolean supportsFileDrop();

    /** Reads the system clipboard. */
    String getClipboard();

    /** Writes the system clipboard. */
    void setClipboard(String text);

    // ---- SelfTest hooks ----

    /** Turns the player by the given amount, for the self-test. */
    void selfTestLook(float amount);

    /** Uses the held item, for the self-test. */
    void selfTestUseItem();

    /** Joins the given server; true when the request was accepted. Unsupported by default. */
    default boolean selfTestJoin(String host, int port)
    {
        // Platforms that cannot join a server inherit this refusal without overriding it.
        return false;
    }

    /** Quits the game. */
    void quit();
}
