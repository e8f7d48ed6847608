// Stand-in of Minecraft's client class (legacy group, Minecraft 1.7.10 to 1.16.5): the fields and
// methods the adapters use, side by side for every version of the group; the task queue, the screen
// switch, the item renderer and the shutdown flag work as the host example needs them.
package net.minecraft.client;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.GuiIngame;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ItemRenderer;
import net.minecraft.client.renderer.color.ItemColors;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.model.ModelManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;

public class Minecraft {
    private static Minecraft instance;

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final TextureManager textureManager = new TextureManager();
    /** The item renderer, of the type every version's name extends (1.9 to 1.12.2 replace it with their own). */
    private RenderItem itemRenderer = new ItemRenderer(textureManager, new ModelManager(), new ItemColors());
    private volatile boolean running = true;

    /** The game settings: 1.14.4 to 1.16.5 name them field_71474_y, 1.7.10 to 1.12.2 field_71474_y_2. */
    public GameSettings field_71474_y;
    public GameSettings field_71474_y_2;
    public File field_71412_D;
    public GuiIngame field_71456_v;
    public GuiIngame field_71456_v_2;
    public WorldClient field_71441_e;
    public WorldClient field_71441_e_2;
    /** The player, named by 1.7.10, by 1.8 to 1.12.2 and by 1.14.4 to 1.16.5 in turn. */
    public EntityPlayerSP field_71439_g;
    public EntityPlayerSP field_71439_g_2;
    public EntityPlayerSP field_71439_g_3;
    public GuiScreen field_71462_r;
    public Screen field_71462_r_2;
    public EntityRenderer field_71460_t;
    public GameRenderer field_71460_t_2;
    public int field_71443_c;
    public int field_71440_d;
    public MainWindow field_195558_d;
    public KeyboardListener field_195559_v;
    public MouseHelper field_71417_B;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft func_71410_x() {
        return instance;
    }

    /** Queues a task for the game thread. */
    public void func_152344_a(Runnable task) {
        // Always queues, even on the game thread, unlike Minecraft, which runs the task at once
        // there.
        tasks.add(task);
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks; the host example calls it on the game thread before each tick. */
    public void runScheduledTasks() {
        for (Runnable task; (task = tasks.poll()) != null;) {
            task.run();
        }
    }

    /** Closes the current screen and opens the given one at the window size; null just closes. */
    public void func_147108_a(GuiScreen screen) {
        // Null just closes here, where Minecraft opens the title screen when no world is loaded.
        if (field_71462_r != null) {
            field_71462_r.func_146281_b();
        }
        field_71462_r = screen;
        field_71462_r_2 = screen instanceof Screen ? (Screen) screen : null;
        if (screen != null) {
            // Gets the raw display size, where Minecraft passes the GUI-scaled size.
            screen.func_146280_a(this, field_71443_c, field_71440_d);
        }
    }

    public TextureManager func_110434_K() {
        return textureManager;
    }

    /** Asks the game loop to stop. */
    public void func_71400_g() {
        running = false;
    }

    /** False once func_71400_g was called; the host example's loop runs while it is true. */
    public boolean isRunning() {
        return running;
    }

    /** The item renderer, as the type the caller takes: 1.8's RenderItem, 1.9 to 1.12.2's, or ItemRenderer. */
    @SuppressWarnings("unchecked")
    public <R extends RenderItem> R func_175599_af() {
        return (R) itemRenderer;
    }

    public ItemRenderer func_175597_ag() {
        // Null here, where Minecraft returns its held item renderer.
        return null;
    }

    public RenderManager func_175598_ae() {
        // Null here, where Minecraft returns its render manager.
        return null;
    }

    public ModelManager func_209506_al() {
        // Null here, where Minecraft returns its model manager.
        return null;
    }

    public Object func_213250_au() {
        return null;
    }

    public MainWindow func_228018_at_() {
        return field_195558_d;
    }
}
