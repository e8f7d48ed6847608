// Stand-in of the game's launcher and the loaders (1.21.10 to 26.3 group): the host example of this group.
/*
 * It does the loader's part and the game's part that the mod needs, and no more:
 *
 *   java -jar stub-minecraft-current-4.0.0-host.jar <forge|neoforge|fabric> <version> <mod jar or classes dir>...
 *
 * It sets the running version (SharedConstants, which Forge's MCPVersion and NeoForge's FMLLoader
 * answer), makes the client (game directory from -Dminecraft.gameDir or ./run with its options.txt,
 * options with the use key and the language, window, chat printed to standard output, texture
 * manager, clipboard, a plain sign renderer for the sign type, plain item models for the sign items,
 * the oak sign in the item registry), loads the mod paths in a class loader of their own and starts
 * the mod as the loader does (Forge and NeoForge construct the class annotated with their @Mod,
 * Fabric calls the client entrypoint of fabric.mod.json), then runs the client thread at 20 ticks a
 * second until Minecraft.stop(): queued tasks, a click of the use key with an oak sign in hand places
 * a standing oak sign in front of the player and opens its edit screen, and each frame draws the open
 * screen, every sign through the dispatcher's current renderer and the held item through its model.
 *
 * One file hook serves the self-test's item check: while -Dmarumasign.selftest=DIR is set, a file
 * DIR/give-item.txt (up to four lines of sign text) puts an oak sign item carrying that front text
 * into the player's hand; the host deletes the file once done.
 */
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import marumasign.loaders.ModClasses;

import net.minecraft.SharedConstants;
import net.minecraft.WorldVersion;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractSignEditScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.phys.Vec3;

public final class Main {
    private static final long TICK_NANOS = 50_000_000L;
    /** The player stands at the origin on y 64 and looks south (+z); signs go two blocks ahead. */
    private static final BlockPos PLAYER_POS = new BlockPos(0, 64, 0);
    private static final Vec3 EYE = new Vec3(0.5, 65.62, 0.5);
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final Pattern CLIENT_ENTRYPOINT = Pattern.compile("\"client\"\\s*:\\s*\\[([^\\]]*)\\]");
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]+)\"");

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("Usage: <forge|neoforge|fabric> <minecraft version> <mod jar or classes dir>...");
            System.exit(2);
        }
        // log4j-api alone logs through its simple logger, at ERROR only; the mod's INFO lines should print.
        if (System.getProperty("org.apache.logging.log4j.simplelog.level") == null) {
            System.setProperty("org.apache.logging.log4j.simplelog.level", "INFO");
        }
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
        String loader = args[0];
        String version = args[1];
        SharedConstants.setVersion(new WorldVersion(version));

        Minecraft mc = createClient(new File(System.getProperty("minecraft.gameDir", "run")));
        URL[] urls = new URL[args.length - 2];
        for (int i = 2; i < args.length; i++) {
            urls[i - 2] = new File(args[i]).toURI().toURL();
        }
        // A plain URLClassLoader applies no mixins or other class transforms, unlike the class
        // loaders the three loaders run mods in.
        URLClassLoader mods = new URLClassLoader(urls, Main.class.getClassLoader());
        startMods(loader, mods, urls);

        // 1.21.10 and 1.21.11 draw through render, their camera and the item form with a context.
        boolean early = version.startsWith("1.");
        File selfTest = System.getProperty("marumasign.selftest") == null ? null
                : new File(System.getProperty("marumasign.selftest"));
        long next = System.nanoTime();
        while (mc.isRunning()) {
            mc.runTasks();
            tick(mc, selfTest);
            // One frame per tick here; the game draws frames apart from its 20 ticks a second, up
            // to its frame limit.
            frame(mc, early);
            next += TICK_NANOS;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            }
        }
        System.exit(0);
    }

    /** The client with its options, window, renderers, models and a player in a world. */
    private static Minecraft createClient(File gameDirectory) throws IOException {
        Files.createDirectories(gameDirectory.toPath());
        File options = new File(gameDirectory, "options.txt");
        if (!options.isFile()) {
            Files.writeString(options.toPath(), "lang:en_us\n", StandardCharsets.UTF_8);
        }
        Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers = new HashMap<>();
        renderers.put(BlockEntityType.SIGN, new BlockEntityRenderer<SignBlockEntity, BlockEntityRenderState>() {
            @Override
            public BlockEntityRenderState createRenderState() {
                return new BlockEntityRenderState();
            }
        });
        Map<Identifier, ItemModel> itemModels = new HashMap<>();
        itemModels.put(new ItemStack(Items.OAK_SIGN).get(DataComponents.ITEM_MODEL), new ItemModel() {
            @Override
            public void update(ItemStackRenderState state, ItemStack stack, ItemModelResolver resolver,
                    ItemDisplayContext context, ClientLevel level, net.minecraft.world.entity.ItemOwner owner, int seed) {
                state.newLayer();
            }
        });
        Minecraft mc = new Minecraft(gameDirectory, new Options(gameDirectory), new Window(1280, 720, 2),
                new BlockEntityRenderDispatcher(renderers), new ModelManager(itemModels));
        mc.level = new ClientLevel();
        LocalPlayer player = new LocalPlayer();
        for (int slot = 0; slot < 9; slot++) {
            player.getInventory().setItem(slot, new ItemStack(Items.OAK_SIGN));
        }
        mc.player = player;
        return mc;
    }

    /** Starts the mod the way the loader does. */
    private static void startMods(String loader, URLClassLoader mods, URL[] urls) throws Exception {
        // Only the client entrypoints run here, while Fabric first runs every main
        // (ModInitializer) entrypoint.
        if (loader.equals("fabric")) {
            for (Enumeration<URL> e = mods.findResources("fabric.mod.json"); e.hasMoreElements(); ) {
                String json;
                try (InputStream in = e.nextElement().openStream()) {
                    json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                Matcher list = CLIENT_ENTRYPOINT.matcher(json);
                if (list.find()) {
                    for (Matcher name = QUOTED.matcher(list.group(1)); name.find(); ) {
                        ((ClientModInitializer) mods.loadClass(name.group(1)).getDeclaredConstructor().newInstance())
                                .onInitializeClient();
                    }
                }
            }
            return;
        }
        Class<? extends Annotation> mod = loader.equals("neoforge")
                ? net.neoforged.fml.common.Mod.class : net.minecraftforge.fml.common.Mod.class;
        // Only the constructors run here, and no lifecycle events follow; Forge and NeoForge go on
        // to post events such as FMLClientSetupEvent on the mod bus.
        ModClasses.construct(mod, mods, urls);
    }

    /** Use-key clicks, and the self-test's item hook. */
    private static void tick(Minecraft mc, File selfTest) throws IOException {
        while (mc.options.keyUse.consumeClick()) {
            if (mc.screen == null && mc.player.getInventory().getSelectedItem().is(Items.OAK_SIGN)) {
                placeSign(mc);
            }
        }
        File give = selfTest == null ? null : new File(selfTest, "give-item.txt");
        if (give != null && give.isFile()) {
            ListTag messages = new ListTag();
            List<String> lines = Files.readAllLines(give.toPath(), StandardCharsets.UTF_8);
            for (int i = 0; i < 4; i++) {
                messages.add(new StringTag(i < lines.size() ? lines.get(i) : ""));
            }
            CompoundTag front = new CompoundTag();
            front.put("messages", messages);
            CompoundTag tag = new CompoundTag();
            tag.put("front_text", front);
            ItemStack stack = new ItemStack(Items.OAK_SIGN);
            stack.set(DataComponents.BLOCK_ENTITY_DATA, new TypedEntityData<>(BlockEntityType.SIGN, tag));
            mc.player.getInventory().setItem(mc.player.getInventory().getSelectedSlot(), stack);
            Files.delete(give.toPath());
        }
    }

    /** A standing oak sign two blocks ahead, turned to the player, and its edit screen. */
    private static void placeSign(Minecraft mc) {
        // The spot is fixed two blocks south whatever the player looks at, while the game places
        // the sign against the block face under the crosshair.
        BlockPos pos = new BlockPos(PLAYER_POS.getX(), PLAYER_POS.getY(), PLAYER_POS.getZ() + 2);
        int rotation = Math.floorMod(Math.round((mc.player.getYRot() + 180.0f) * 16.0f / 360.0f), 16);
        SignBlockEntity sign = new SignBlockEntity(pos,
                ((BlockItem) Items.OAK_SIGN).getBlock().getStateDefinition().getPossibleStates().get(rotation));
        mc.level.setBlockEntity(sign);
        mc.setScreen(new AbstractSignEditScreen(sign) {
        });
    }

    /** One frame: the open screen, every sign, the held item. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void frame(Minecraft mc, boolean early) {
        Screen screen = mc.screen;
        if (screen != null) {
            if (early) {
                screen.render(new GuiGraphics(), 0, 0, 1.0f);
            } else {
                screen.extractRenderState(new GuiGraphicsExtractor(), 0, 0, 1.0f);
            }
        }
        PoseStack pose = new PoseStack();
        SubmitNodeCollector collector = new Collector();
        net.minecraft.client.renderer.state.CameraRenderState earlyCamera =
                new net.minecraft.client.renderer.state.CameraRenderState();
        net.minecraft.client.renderer.state.level.CameraRenderState camera =
                new net.minecraft.client.renderer.state.level.CameraRenderState();
        camera.cullFrustum = new Frustum();
        for (BlockEntity entity : mc.level.getBlockEntities()) {
            BlockEntityRenderer renderer = mc.getBlockEntityRenderDispatcher().getRenderer(entity.getType());
            if (renderer == null) {
                continue;
            }
            BlockEntityRenderState state = renderer.createRenderState();
            renderer.extractRenderState(entity, state, 1.0f, EYE, null);
            if (early) {
                renderer.submit(state, pose, collector, earlyCamera);
            } else {
                renderer.submit(state, pose, collector, camera);
            }
        }
        ItemStack held = mc.player.getInventory().getSelectedItem();
        Identifier id = held.get(DataComponents.ITEM_MODEL);
        ItemModel model = id == null ? null : mc.getModelManager().getItemModel(id);
        if (model != null) {
            ItemStackRenderState state = new ItemStackRenderState();
            ItemDisplayContext context = ItemDisplayContext.FIRST_PERSON_RIGHT_HAND;
            model.update(state, held, new ItemModelResolver(), context, mc.level, mc.player, 0);
            state.submit(early ? context : null, pose, collector, FULL_BRIGHT, 0, 0);
        }
    }

    /** Hands each geometry callback a vertex consumer at once. */
    private static final class Collector implements SubmitNodeCollector, VertexConsumer {
        @Override
        public void submitCustomGeometry(PoseStack stack, RenderType renderType, CustomGeometryRenderer renderer) {
            // The geometry goes at once into this consumer, which drops it, while the game's
            // collector stores submissions and renders them later in batches.
            renderer.render(stack.last(), this);
        }

        @Override
        public void submitCustomGeometry(PoseStack stack, net.minecraft.client.renderer.rendertype.RenderType renderType,
                CustomGeometryRenderer renderer) {
            renderer.render(stack.last(), this);
        }
    }
}
