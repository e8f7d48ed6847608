// Stand-in of Minecraft's client class (1.17.1 to 1.21.8 group): SRG and Mojang members side by side;
// the host example (client.main.Main) makes and runs it.
package net.minecraft.client;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;

import com.mojang.blaze3d.platform.Window;

public class Minecraft {

    private static volatile Minecraft instance;

    /** Tasks handed to execute, run by the host on its own thread. */
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public final Options options;
    public final Options f_91066_;
    /**
     * Each SRG field is separate from its Mojang twin, unlike the game's single field, so whoever
     * sets one must set both, as setScreen and the host do.
     */
    public LocalPlayer player;
    public LocalPlayer f_91074_;
    public ClientLevel level;
    public ClientLevel f_91073_;
    public Screen screen;
    public Screen f_91080_;
    public final Gui gui = new Gui();
    public final Gui f_91065_ = gui;
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final KeyboardHandler f_91068_ = keyboardHandler;
    public final MouseHandler mouseHandler = new MouseHandler();
    public final MouseHandler f_91067_ = mouseHandler;
    public final GameRenderer gameRenderer = new GameRenderer();
    public final GameRenderer f_91063_ = gameRenderer;
    public final File gameDirectory;
    public final File f_91069_;

    private final Window window;
    private final TextureManager textureManager = new TextureManager();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    private final ItemRenderer itemRenderer;
    private final ModelManager modelManager;
    private volatile boolean running = true;

    /** Made by the host: the running client, with its options, window, renderers and models. */
    public Minecraft(File gameDirectory, Options options, Window window,
                     BlockEntityRenderDispatcher blockEntityRenderDispatcher, ItemRenderer itemRenderer,
                     ModelManager modelManager) {
        this.gameDirectory = gameDirectory;
        this.f_91069_ = gameDirectory;
        this.options = options;
        this.f_91066_ = options;
        this.window = window;
        this.blockEntityRenderDispatcher = blockEntityRenderDispatcher;
        this.itemRenderer = itemRenderer;
        this.modelManager = modelManager;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    /** Queues the task for the client thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Run by the host: every queued task, in order. */
    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /**
     * Closes the open screen and opens the given one. Screens override the SRG or the Mojang name of
     * each step, so both are called.
     */
    public void setScreen(Screen screen) {
        Screen previous = this.screen;
        this.screen = screen;
        this.f_91080_ = screen;
        if (previous != null) {
            previous.removed();
            previous.m_7861_();
        }
        // A null screen leaves none open; the game opens the title screen instead when no world is
        // loaded.
        if (screen != null) {
            screen.init(this);
        }
    }

    public void m_91152_(Screen screen) {
        setScreen(screen);
    }

    public Overlay getOverlay() {
        // Always null, with no loading overlay; the game returns the overlay while one shows.
        return null;
    }

    public Overlay m_91265_() {
        return getOverlay();
    }

    public Window getWindow() {
        return window;
    }

    public Window m_91268_() {
        return getWindow();
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher m_167982_() {
        return getBlockEntityRenderDispatcher();
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public ItemRenderer m_91291_() {
        return getItemRenderer();
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public ModelManager m_91304_() {
        return getModelManager();
    }

    public EntityModelSet getEntityModels() {
        // Always null here; the game returns its entity models.
        return null;
    }

    public EntityModelSet m_167973_() {
        return getEntityModels();
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public TextureManager m_91097_() {
        return getTextureManager();
    }

    public void stop() {
        running = false;
    }

    public void m_91395_() {
        stop();
    }

    /** Read by the host: false once stop was called. */
    public boolean isRunning() {
        return running;
    }
}
