// Stand-in of Minecraft's client class (1.17.1 to 1.21.8 group): SRG and Mojang members side by side.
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

    private static Minecraft instance;

    /** Tasks handed to execute, run by the host on its own thread. */
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Options options;
    public Options f_91066_;
    public LocalPlayer player;
    public LocalPlayer f_91074_;
    public ClientLevel level;
    public ClientLevel f_91073_;
    public Screen screen;
    public Screen f_91080_;
    public Gui gui;
    public Gui f_91065_;
    public KeyboardHandler keyboardHandler;
    public KeyboardHandler f_91068_;
    public MouseHandler mouseHandler;
    public MouseHandler f_91067_;
    public GameRenderer gameRenderer;
    public GameRenderer f_91063_;
    public final File gameDirectory;
    public final File f_91069_;

    /** Made by the host: the running client, with its options and game directory. */
    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.f_91069_ = gameDirectory;
        this.options = new Options();
        this.f_91066_ = options;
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

    public void setScreen(Screen screen) {
        this.screen = screen;
        this.f_91080_ = screen;
    }

    public void m_91152_(Screen screen) {
        setScreen(screen);
    }

    public Overlay getOverlay() {
        return null;
    }

    public Overlay m_91265_() {
        return getOverlay();
    }

    public Window getWindow() {
        return null;
    }

    public Window m_91268_() {
        return getWindow();
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return null;
    }

    public BlockEntityRenderDispatcher m_167982_() {
        return getBlockEntityRenderDispatcher();
    }

    public ItemRenderer getItemRenderer() {
        return null;
    }

    public ItemRenderer m_91291_() {
        return getItemRenderer();
    }

    public ModelManager getModelManager() {
        return null;
    }

    public ModelManager m_91304_() {
        return getModelManager();
    }

    public EntityModelSet getEntityModels() {
        return null;
    }

    public EntityModelSet m_167973_() {
        return getEntityModels();
    }

    public TextureManager getTextureManager() {
        return null;
    }

    public TextureManager m_91097_() {
        return getTextureManager();
    }

    public void stop() {
    }

    public void m_91395_() {
        stop();
    }
}
