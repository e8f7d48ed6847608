// Stand-in of Minecraft's client class (1.21.10 to 26.3 group); the host example (client.main.Main) makes and runs it.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;

public class Minecraft {
    private static volatile Minecraft instance;

    public final File gameDirectory;
    public final Options options;
    public final Gui gui = new Gui(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final MouseHandler mouseHandler = new MouseHandler();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;

    private final Window window;
    private final TextureManager textureManager = new TextureManager();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    private final ModelManager modelManager;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;

    public Minecraft(File gameDirectory, Options options, Window window,
            BlockEntityRenderDispatcher blockEntityRenderDispatcher, ModelManager modelManager) {
        this.gameDirectory = gameDirectory;
        this.options = options;
        this.window = window;
        this.blockEntityRenderDispatcher = blockEntityRenderDispatcher;
        this.modelManager = modelManager;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Queues the task for the client thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks; the host's client thread calls it once a tick. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }

    public Window getWindow() {
        return window;
    }

    /** Closes the open screen (removed) and opens the given one (init). */
    public void setScreen(Screen next) {
        // A null screen simply closes the open one here, while the game swaps in the title screen
        // when there is no world, or the death screen when the player is dead.
        Screen previous = screen;
        screen = next;
        if (previous != null) {
            previous.removed();
        }
        if (next != null) {
            next.init(this);
        }
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
