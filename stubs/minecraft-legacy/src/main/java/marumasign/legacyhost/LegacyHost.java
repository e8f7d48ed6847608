// Host example of the legacy group's stand-in, for Forge 1.7.10 to 1.16.5: it does the loader's part and
// the game's part and no more. 1.7.10 to 1.14.4 draw with LWJGL's GL11, which has no OpenGL context on
// these machines, so at those versions no frames are drawn (no screen's draw method and no
// RenderWorldLastEvent); 1.15.2 to 1.16.5 draw through the game's classes only, so there each tick also
// draws a frame: the open screen, every sign and the held item.
//
// One file hook serves the self-test's item check: while -Dmarumasign.selftest=DIR is set, a file
// DIR/give-item.txt (up to four lines of sign text) puts an oak sign item carrying that text into the
// player's hand at 1.15.2 to 1.16.5; the host deletes the file once done.
package marumasign.legacyhost;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.vertex.IVertexBuilder;
import com.mojang.bridge.game.GameVersion;

import marumasign.loaders.ModClasses;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;

import net.minecraft.block.BlockState;
import net.minecraft.block.StandingSignBlock;
import net.minecraft.client.KeyboardListener;
import net.minecraft.client.MainWindow;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHelper;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.GuiIngame;
import net.minecraft.client.gui.inventory.GuiEditSign;
import net.minecraft.client.gui.screen.EditSignScreen;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.ItemRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.model.IBakedModel;
import net.minecraft.client.renderer.tileentity.ItemStackTileEntityRenderer;
import net.minecraft.client.renderer.tileentity.TileEntityRenderer;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.client.util.InputMappings;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.item.BlockItem;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.realms.RealmsSharedConstants;
import net.minecraft.tileentity.SignTileEntity;
import net.minecraft.tileentity.TileEntitySign;
import net.minecraft.tileentity.TileEntityType;
import net.minecraft.util.SharedConstants;
import net.minecraft.util.math.BlockPos;

/**
 * Runs the game at a version of 1.7.10 to 1.16.5: {@link #start} sets up the loader and the client and
 * constructs the mods; {@link #run} ticks 20 times a second until the game quits. A test drives it
 * through the stand-in: it queues work with {@code Minecraft.func_152344_a} and presses keys with
 * {@code KeyBinding.func_74507_a}.
 */
public final class LegacyHost {
    /** The game directory's system property; ./run when unset. */
    public static final String GAME_DIR = "legacyhost.gameDir";
    /** The use key: the right mouse button in LWJGL 2's key codes (1.7.10 to 1.12.2). */
    private static final int USE_KEY = -99;
    /** The use key from 1.14.4: GLFW's right mouse button. */
    private static final int USE_BUTTON = 1;
    private static final int FULL_BRIGHT = 0xF000F0;

    private static final long TICK_NANOS = 50_000_000L;

    private final Minecraft mc;
    /** The minor version: 7 for 1.7.10, 8 to 12, then 14 to 16. */
    private final int minor;
    private final Item signItem;
    private final File selfTest;

    private LegacyHost(Minecraft mc, int minor, Item signItem) {
        this.mc = mc;
        this.minor = minor;
        this.signItem = signItem;
        String dir = System.getProperty("marumasign.selftest");
        this.selfTest = dir == null ? null : new File(dir);
    }

    /** Usage: LegacyHost VERSION MOD... where each MOD is a mod jar or a classes directory. */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: LegacyHost <Minecraft version, 1.7.10 to 1.16.5> <mod jar or classes dir>...");
            System.exit(2);
        }
        start(args[0], Arrays.copyOfRange(args, 1, args.length)).run();
        System.exit(0);
    }

    /**
     * Sets up the loader and the client of the given Minecraft version, then constructs the mods found in
     * the given jars or directories.
     */
    public static LegacyHost start(String version, String... mods) throws Exception {
        // log4j-api alone logs through its simple logger, at ERROR only; the mod's INFO lines should print.
        if (System.getProperty("org.apache.logging.log4j.simplelog.level") == null) {
            System.setProperty("org.apache.logging.log4j.simplelog.level", "INFO");
        }
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
        int minor = Integer.parseInt(version.split("\\.")[1]);
        // The loader's part: FML's version and side up to 1.12.2; from 1.13 Forge's MCPVersion answers
        // the game's version.
        if (minor <= 7) {
            Loader.MC_VERSION = version;
            FMLCommonHandler.instance().setSide(Side.CLIENT);
        } else if (minor <= 12) {
            net.minecraftforge.fml.common.Loader.MC_VERSION = version;
            net.minecraftforge.fml.common.FMLCommonHandler.instance()
                    .setSide(net.minecraftforge.fml.relauncher.Side.CLIENT);
        }

        // The game's part.
        if (minor <= 12) {
            RealmsSharedConstants.VERSION_STRING = version;
        } else {
            SharedConstants.setVersion(new GameVersion() {
                @Override
                public String getName() {
                    return version;
                }
            });
        }
        File gameDir = new File(System.getProperty(GAME_DIR, "run")).getAbsoluteFile();
        if (!gameDir.isDirectory() && !gameDir.mkdirs()) {
            throw new IOException("Cannot create the game directory " + gameDir);
        }
        Minecraft mc = new Minecraft();
        mc.field_71412_D = gameDir;
        GameSettings settings = new GameSettings();
        String language = option(gameDir, "lang");
        if (language != null) {
            settings.field_74363_ab = language;
        }
        Item signItem = minor <= 12 ? net.minecraft.init.Items.field_151155_ap : net.minecraft.item.Items.field_222071_kr;
        EntityPlayerSP player = new EntityPlayerSP();
        for (int slot = 0; slot < 9; slot++) {
            player.field_71071_by.field_70462_a_2[slot] = new ItemStack(signItem);
        }
        if (minor <= 12) {
            mc.field_71443_c = 854;
            mc.field_71440_d = 480;
            settings.field_74313_G = new KeyBinding("key.use", USE_KEY, "key.categories.gameplay");
            mc.field_71474_y_2 = settings;
            mc.field_71456_v = new GuiIngame();
            mc.field_71441_e = new WorldClient();
            if (minor <= 7) {
                mc.field_71439_g = player;
            } else {
                mc.field_71439_g_2 = player;
            }
        } else {
            mc.field_195558_d = new MainWindow(854, 480, 2);
            mc.field_195559_v = new KeyboardListener();
            mc.field_71417_B = new MouseHelper();
            mc.field_71460_t_2 = new GameRenderer();
            settings.field_74313_G = new KeyBinding("key.use", InputMappings.Type.MOUSE, USE_BUTTON,
                    "key.categories.gameplay");
            mc.field_71474_y = settings;
            mc.field_71456_v_2 = new GuiIngame();
            mc.field_71441_e_2 = new WorldClient();
            mc.field_71439_g_3 = player;
        }
        settings.field_74324_K = new KeyBinding[] {settings.field_74313_G};

        URL[] urls = new URL[mods.length];
        for (int i = 0; i < mods.length; i++) {
            urls[i] = new File(mods[i]).toURI().toURL();
        }
        ModClasses.construct(minor <= 7 ? Mod.class : net.minecraftforge.fml.common.Mod.class,
                new URLClassLoader(urls, LegacyHost.class.getClassLoader()), urls);
        return new LegacyHost(mc, minor, signItem);
    }

    /** Ticks 20 times a second until the game is asked to quit. */
    public void run() throws InterruptedException {
        long next = System.nanoTime();
        while (mc.isRunning()) {
            tick();
            if (minor >= 15) {
                frame();
            }
            next += TICK_NANOS;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            }
        }
    }

    /**
     * One client tick: the queued tasks, then the tick's START and END events (up to 1.12.2, on the FML
     * bus) with the input between. From 1.14.4 the mod ticks through queued tasks alone.
     */
    private void tick() {
        mc.runScheduledTasks();
        post(true);
        // Clicks reach the world only while no screen is open; meanwhile they stay counted.
        if (mc.field_71462_r == null) {
            while (settings().field_74313_G.func_151468_f()) {
                useItem();
            }
        }
        File give = selfTest == null || minor < 15 ? null : new File(selfTest, "give-item.txt");
        if (give != null && give.isFile()) {
            giveItem(give);
        }
        post(false);
    }

    /** The self-test's item hook: an oak sign item with the file's lines as its text goes into the hand. */
    private void giveItem(File give) {
        try {
            List<String> lines = Files.readAllLines(give.toPath(), StandardCharsets.UTF_8);
            CompoundNBT sign = new CompoundNBT();
            for (int i = 0; i < 4; i++) {
                sign.putString("Text" + (i + 1), i < lines.size() ? lines.get(i) : "");
            }
            CompoundNBT tag = new CompoundNBT();
            tag.put("BlockEntityTag", sign);
            ItemStack stack = new ItemStack(signItem);
            stack.setTag(tag);
            InventoryPlayer inventory = mc.field_71439_g_3.field_71071_by;
            inventory.field_70462_a_2[inventory.field_70461_c] = stack;
            Files.delete(give.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The client tick event of the phase on the FML bus; none from 1.14.4. */
    private void post(boolean start) {
        if (minor <= 7) {
            FMLCommonHandler.instance().bus().post(
                    new TickEvent.ClientTickEvent(start ? TickEvent.Phase.START : TickEvent.Phase.END));
        } else if (minor <= 12) {
            net.minecraftforge.fml.common.FMLCommonHandler.instance().bus().post(
                    new net.minecraftforge.fml.common.gameevent.TickEvent.ClientTickEvent(start
                            ? net.minecraftforge.fml.common.gameevent.TickEvent.Phase.START
                            : net.minecraftforge.fml.common.gameevent.TickEvent.Phase.END));
        }
    }

    private GameSettings settings() {
        return minor <= 12 ? mc.field_71474_y_2 : mc.field_71474_y;
    }

    private EntityPlayerSP player() {
        return minor <= 7 ? mc.field_71439_g : minor <= 12 ? mc.field_71439_g_2 : mc.field_71439_g_3;
    }

    private WorldClient world() {
        return minor <= 12 ? mc.field_71441_e : mc.field_71441_e_2;
    }

    /**
     * A held sign is placed in the world, one block further along x each time, and its edit screen
     * opens. From 1.14.4 it is a standing sign two blocks south of the player, turned to face it.
     */
    private void useItem() {
        InventoryPlayer inventory = player().field_71071_by;
        ItemStack held = inventory.field_70462_a_2[inventory.field_70461_c];
        if (held == null || held.func_77973_b() != signItem) {
            return;
        }
        // No ray cast or placement check happens here, unlike the game, which places the sign
        // against the block the player looks at.
        int x = world().field_147482_g.size();
        if (minor <= 12) {
            TileEntitySign sign = new TileEntitySign();
            sign.field_145851_c = x;
            sign.field_145848_d = 64;
            world().field_147482_g.add(sign);
            mc.func_147108_a(new GuiEditSign(sign));
        } else {
            int rotation = Math.floorMod(Math.round((player().field_70177_z + 180.0f) * 16.0f / 360.0f), 16);
            SignTileEntity sign = new SignTileEntity(new BlockPos(x, 0, 2),
                    new BlockState(((BlockItem) signItem).func_179223_d(), StandingSignBlock.field_176413_a, rotation));
            world().field_147482_g.add(sign);
            mc.func_147108_a(new EditSignScreen(sign));
        }
    }

    /** One frame (1.15.2 to 1.16.5): the open screen, every sign, the held item. */
    @SuppressWarnings("unchecked")
    private void frame() {
        MatrixStack pose = new MatrixStack();
        Buffers buffers = new Buffers();
        Screen screen = mc.field_71462_r_2;
        if (screen != null) {
            // The cursor is always at 0,0 and the partial tick always 1 here; the game passes the
            // real cursor and partial tick.
            if (minor == 15) {
                screen.render(0, 0, 1.0f);
            } else {
                screen.func_230430_a_(pose, 0, 0, 1.0f);
            }
        }
        TileEntityRenderer<SignTileEntity> signs = (TileEntityRenderer<SignTileEntity>)
                TileEntityRendererDispatcher.field_147556_a.renderer(TileEntityType.field_200978_i);
        for (Object sign : world().field_147482_g) {
            // Every sign is drawn at full brightness with no distance check; the game's dispatcher
            // uses the light at each sign and skips far ones.
            signs.func_225616_a_((SignTileEntity) sign, 1.0f, pose, buffers, FULL_BRIGHT, 0);
        }
        // As the game draws an item: a built-in model goes to the built-in item renderer.
        InventoryPlayer inventory = player().field_71071_by;
        ItemStack held = inventory.func_70301_a(inventory.field_70461_c);
        ItemRenderer items = mc.func_175599_af();
        IBakedModel model = items.func_175037_a().func_178089_a(held);
        // Only a built-in model is drawn here; the game's item renderer also draws the quads of
        // every other model.
        if (model != null && model.func_177556_c()) {
            if (minor == 15) {
                ItemStackTileEntityRenderer.field_147719_a.func_228364_a_(held, pose, buffers, FULL_BRIGHT, 0);
            } else {
                ItemStackTileEntityRenderer.field_147719_a.func_239207_a_(held, null, pose, buffers, FULL_BRIGHT, 0);
            }
        }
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

    /** Hands every render type the one vertex builder, which takes the vertices. */
    private static final class Buffers implements IRenderTypeBuffer, IVertexBuilder {
        @Override
        public IVertexBuilder getBuffer(RenderType type) {
            return this;
        }
    }
}
