// Host example of the legacy group's stand-in, for Forge 1.7.10: it does the loader's part and the
// game's part and no more. It draws no frames: LWJGL 2 has no OpenGL context on these machines, so
// neither the screens nor the world are drawn (no screen's draw method and no RenderWorldLastEvent).
package marumasign.legacyhost;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.GuiIngame;
import net.minecraft.client.gui.inventory.GuiEditSign;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.realms.RealmsSharedConstants;
import net.minecraft.tileentity.TileEntitySign;

/**
 * Runs the game at 1.7.10: {@link #start} sets up the loader and the client and constructs the mods;
 * {@link #run} ticks 20 times a second until the game quits. A test drives it through the stand-in:
 * it queues work with {@code Minecraft.func_152344_a} and presses keys with
 * {@code KeyBinding.func_74507_a}.
 */
public final class LegacyHost {
    public static final String VERSION = "1.7.10";
    /** The game directory's system property; ./run when unset. */
    public static final String GAME_DIR = "legacyhost.gameDir";
    /** The use key: the right mouse button in 1.7.10's key codes. */
    private static final int USE_KEY = -99;

    private static final long TICK_NANOS = 50_000_000L;
    /** How a class file names the FML @Mod annotation. */
    private static final byte[] MOD_DESCRIPTOR =
            ("L" + Mod.class.getName().replace('.', '/') + ";").getBytes(StandardCharsets.US_ASCII);

    private final Minecraft mc;

    private LegacyHost(Minecraft mc) {
        this.mc = mc;
    }

    /** Usage: LegacyHost MOD... where each MOD is a mod jar or a classes directory. */
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Usage: LegacyHost <mod jar or classes dir>...");
            System.exit(2);
        }
        start(args).run();
        System.exit(0);
    }

    /** Sets up the loader and the client, then constructs the mods found in the given jars or directories. */
    public static LegacyHost start(String... mods) throws IOException, ReflectiveOperationException {
        if (System.getProperty("org.apache.logging.log4j.simplelog.level") == null) {
            System.setProperty("org.apache.logging.log4j.simplelog.level", "INFO");
        }
        // The loader's part.
        Loader.MC_VERSION = VERSION;
        FMLCommonHandler.instance().setSide(Side.CLIENT);

        // The game's part.
        RealmsSharedConstants.VERSION_STRING = VERSION;
        File gameDir = new File(System.getProperty(GAME_DIR, "run")).getAbsoluteFile();
        if (!gameDir.isDirectory() && !gameDir.mkdirs()) {
            throw new IOException("Cannot create the game directory " + gameDir);
        }
        Minecraft mc = new Minecraft();
        mc.field_71412_D = gameDir;
        mc.field_71443_c = 854;
        mc.field_71440_d = 480;
        GameSettings settings = new GameSettings();
        settings.field_74313_G = new KeyBinding("key.use", USE_KEY, "key.categories.gameplay");
        settings.field_74324_K = new KeyBinding[] {settings.field_74313_G};
        String language = option(gameDir, "lang");
        if (language != null) {
            settings.field_74363_ab = language;
        }
        mc.field_71474_y_2 = settings;
        mc.field_71456_v = new GuiIngame();
        mc.field_71441_e = new WorldClient();
        EntityPlayerSP player = new EntityPlayerSP();
        for (int slot = 0; slot < 9; slot++) {
            player.field_71071_by.field_70462_a_2[slot] = new ItemStack(Items.field_151155_ap);
        }
        mc.field_71439_g = player;

        constructMods(mods);
        return new LegacyHost(mc);
    }

    /** Ticks 20 times a second until the game is asked to quit. */
    public void run() throws InterruptedException {
        long next = System.nanoTime();
        while (mc.isRunning()) {
            tick();
            next += TICK_NANOS;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            }
        }
    }

    /** One client tick: the queued tasks, then the tick's START and END events with the input between. */
    private void tick() {
        mc.runScheduledTasks();
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        // Clicks reach the world only while no screen is open; meanwhile they stay counted.
        if (mc.field_71462_r == null) {
            while (mc.field_71474_y_2.field_74313_G.func_151468_f()) {
                useItem();
            }
        }
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** A held sign is placed in the world, one block further along x each time, and its edit screen opens. */
    private void useItem() {
        InventoryPlayer inventory = mc.field_71439_g.field_71071_by;
        ItemStack held = inventory.field_70462_a_2[inventory.field_70461_c];
        if (held == null || held.func_77973_b() != Items.field_151155_ap) {
            return;
        }
        TileEntitySign sign = new TileEntitySign();
        sign.field_145851_c = mc.field_71441_e.field_147482_g.size();
        sign.field_145848_d = 64;
        mc.field_71441_e.field_147482_g.add(sign);
        mc.func_147108_a(new GuiEditSign(sign));
    }

    /** An entry of the game directory's options.txt, or null. */
    private static String option(File gameDir, String key) throws IOException {
        File options = new File(gameDir, "options.txt");
        if (!options.isFile()) {
            return null;
        }
        for (String line : Files.readAllLines(options.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith(key + ":")) {
                return line.substring(key.length() + 1);
            }
        }
        return null;
    }

    /**
     * As FML does: finds the classes that carry @Mod in the given jars and directories, loads them
     * through a class loader over those paths and constructs each.
     */
    private static void constructMods(String... mods) throws IOException, ReflectiveOperationException {
        URL[] urls = new URL[mods.length];
        List<String> modClasses = new ArrayList<>();
        for (int i = 0; i < mods.length; i++) {
            File mod = new File(mods[i]);
            urls[i] = mod.toURI().toURL();
            modClasses.addAll(mod.isDirectory() ? scanDirectory(mod.toPath()) : scanJar(mod));
        }
        ClassLoader loader = new URLClassLoader(urls, LegacyHost.class.getClassLoader());
        for (String name : modClasses) {
            Class<?> type = Class.forName(name, true, loader);
            if (type.isAnnotationPresent(Mod.class)) {
                type.getConstructor().newInstance();
            }
        }
    }

    private static List<String> scanDirectory(Path root) throws IOException {
        List<String> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '/');
                if (name.endsWith(".class") && names(Files.readAllBytes(file))) {
                    found.add(className(name));
                }
            }
        }
        return found;
    }

    private static List<String> scanJar(File jar) throws IOException {
        List<String> found = new ArrayList<>();
        try (JarFile file = new JarFile(jar)) {
            for (Enumeration<JarEntry> entries = file.entries(); entries.hasMoreElements();) {
                JarEntry entry = entries.nextElement();
                if (entry.getName().endsWith(".class")) {
                    try (InputStream in = file.getInputStream(entry)) {
                        if (names(in.readAllBytes())) {
                            found.add(className(entry.getName()));
                        }
                    }
                }
            }
        }
        return found;
    }

    /** Whether the class file names the @Mod annotation. */
    private static boolean names(byte[] classFile) {
        outer:
        for (int i = 0; i <= classFile.length - MOD_DESCRIPTOR.length; i++) {
            for (int j = 0; j < MOD_DESCRIPTOR.length; j++) {
                if (classFile[i + j] != MOD_DESCRIPTOR[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }
}
