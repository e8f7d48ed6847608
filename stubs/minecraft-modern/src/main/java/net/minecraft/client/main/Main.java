// Stand-in of the game's launcher and the loaders (1.17.1 to 1.21.8 group): the host example of this group.
/*
 * It does the loader's part and the game's part that the mod needs, and no more:
 *
 *   java -jar stub-minecraft-modern-4.0.0-host.jar <forge|neoforge> <version> <mod jar or classes dir>...
 *
 * It sets the running version (SharedConstants, which Forge's MCPVersion and NeoForge's FMLLoader
 * answer), makes the client (game directory from -Dminecraft.gameDir or ./run with its options.txt,
 * options with the use key and the language, window, chat printed to standard output, texture
 * manager, clipboard, a plain sign renderer for the sign type, a plain item renderer and item model
 * for the sign items, the oak sign in the item registry), loads the mod paths in a class loader of
 * their own and constructs the class annotated with the loader's @Mod, then runs the client thread at
 * 20 ticks a second until Minecraft.stop(): queued tasks, a click of the use key with an oak sign in
 * hand places a standing oak sign in front of the player and opens its edit screen, and each frame
 * draws the open screen, every sign through the dispatcher's current renderer and the held item
 * through the item renderer's current block-entity item renderer (up to 1.21.3) or its item model
 * (from 1.21.4). Each is called in the form of the running version: SRG names on Forge up to 1.20.4,
 * Mojang names after and on NeoForge, and the sign renderer's form with the camera position from
 * 1.21.5.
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
import java.lang.annotation.Annotation;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import marumasign.loaders.ModClasses;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.SignEditScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.ItemModelShaper;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.BuiltInModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class Main {
    private static final long TICK_NANOS = 50_000_000L;
    /** The player stands at the origin on y 64 and looks south (+z); signs go two blocks ahead, facing him. */
    private static final BlockPos SIGN_POS = new BlockPos(0, 64, 2);
    private static final int SIGN_ROTATION = 8;
    private static final Vec3 EYE = new Vec3(0.5, 65.62, 0.5);
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final ItemDisplayContext HAND = ItemDisplayContext.FIRST_PERSON_RIGHT_HAND;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        // Plain arguments here, loader, version and mod paths, where the game's Main takes named
        // options such as --version and --gameDir.
        if (args.length < 3) {
            System.err.println("Usage: <forge|neoforge> <minecraft version> <mod jar or classes dir>...");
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
        SharedConstants.setVersion(version);
        int number = number(version);
        // Forge up to 1.20.4 runs under SRG names.
        boolean srg = loader.equals("forge") && number < 2006;

        // The game takes this from --gameDir, which defaults to the working directory, not run.
        Minecraft mc = createClient(new File(System.getProperty("minecraft.gameDir", "run")));
        URL[] urls = new URL[args.length - 2];
        for (int i = 2; i < args.length; i++) {
            urls[i - 2] = new File(args[i]).toURI().toURL();
        }
        startMods(loader, new URLClassLoader(urls, Main.class.getClassLoader()), urls);

        File selfTest = System.getProperty("marumasign.selftest") == null ? null
                : new File(System.getProperty("marumasign.selftest"));
        long next = System.nanoTime();
        // One frame per tick here at 20 ticks a second; the game draws frames between ticks as
        // often as its frame limit allows.
        while (mc.isRunning()) {
            mc.runAllTasks();
            tick(mc, selfTest, number, srg);
            frame(mc, number, srg);
            next += TICK_NANOS;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            }
        }
        System.exit(0);
    }

    /** 1.M.P as M * 100 + P: 1.19.3 gives 1903, 1.20 gives 2000. */
    private static int number(String version) {
        String[] parts = version.split("\\.");
        return Integer.parseInt(parts[1]) * 100 + (parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
    }

    /** The client with its options, window, renderers, models and a player in a world. */
    private static Minecraft createClient(File gameDirectory) throws IOException {
        Files.createDirectories(gameDirectory.toPath());
        File options = new File(gameDirectory, "options.txt");
        if (!options.isFile()) {
            Files.writeString(options.toPath(), "lang:en_us\n", StandardCharsets.UTF_8);
        }
        Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
        renderers.put(BlockEntityType.SIGN, new BlockEntityRenderer<SignBlockEntity>() {
        });
        Map<ResourceLocation, ItemModel> itemModels = new HashMap<>();
        itemModels.put(new ItemStack(Items.OAK_SIGN).get(DataComponents.ITEM_MODEL), new ItemModel() {
            @Override
            public void update(ItemStackRenderState state, ItemStack stack, ItemModelResolver resolver,
                    ItemDisplayContext context, ClientLevel level, LivingEntity entity, int seed) {
                state.newLayer();
            }
        });
        ModelManager models = new ModelManager(itemModels);
        BakedModel itemModel = new BakedModel() {
        };
        ItemModelShaper shaper = new ItemModelShaper(models) {
            @Override
            public BakedModel getItemModel(ItemStack stack) {
                return itemModel;
            }
        };
        // A fixed 1280x720 window at GUI scale 2; the game opens at 854x480 by default and takes
        // the scale from options.
        Minecraft mc = new Minecraft(gameDirectory, new Options(gameDirectory), new Window(1280, 720, 2),
                new BlockEntityRenderDispatcher(renderers),
                new ItemRenderer(new BlockEntityWithoutLevelRenderer(null, null), shaper), models);
        mc.level = new ClientLevel();
        mc.f_91073_ = mc.level;
        LocalPlayer player = new LocalPlayer();
        // Every hotbar slot starts with an oak sign; a new player in the game starts with none.
        for (int slot = 0; slot < 9; slot++) {
            player.getInventory().setItem(slot, new ItemStack(Items.OAK_SIGN));
        }
        mc.player = player;
        mc.f_91074_ = player;
        return mc;
    }

    /** Constructs the classes of the mod paths annotated with the loader's @Mod, as the loader does. */
    private static void startMods(String loader, URLClassLoader mods, URL[] urls) throws Exception {
        Class<? extends Annotation> mod = loader.equals("neoforge")
                ? net.neoforged.fml.common.Mod.class : net.minecraftforge.fml.common.Mod.class;
        ModClasses.construct(mod, mods, urls);
    }

    /** Use-key clicks, and the self-test's item hook. */
    private static void tick(Minecraft mc, File selfTest, int number, boolean srg) throws IOException {
        Inventory inventory = mc.player.getInventory();
        // The targets select the slot through the field of their names (setSelectedSlot sets selected).
        int selected = srg ? inventory.f_35977_ : inventory.selected;
        while (mc.options.keyUse.consumeClick()) {
            // The sign goes to a fixed spot whatever the player faces, with no server, where the
            // game places it against the targeted block.
            if (mc.screen == null && inventory.getItem(selected).is(Items.OAK_SIGN)) {
                BlockState state = new BlockState(((BlockItem) Items.OAK_SIGN).getBlock(),
                        Map.of(StandingSignBlock.ROTATION, SIGN_ROTATION));
                SignBlockEntity sign = new SignBlockEntity(SIGN_POS, state);
                mc.level.setBlockEntity(sign);
                mc.setScreen(new SignEditScreen(sign));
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
            // Up to 1.20.4 the block entity's tag sits in the stack's tag, later in a data component.
            if (number < 2006) {
                CompoundTag root = new CompoundTag();
                root.put("BlockEntityTag", tag);
                stack.setTag(root);
            } else {
                stack.set(DataComponents.BLOCK_ENTITY_DATA, CustomData.of(tag));
            }
            inventory.setItem(selected, stack);
            Files.delete(give.toPath());
        }
    }

    /** One frame: the open screen, every sign, the held item. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void frame(Minecraft mc, int number, boolean srg) {
        Screen screen = mc.screen;
        if (screen != null) {
            if (!srg) {
                // The mouse stays at 0,0 and the partial tick at 1.0; the game passes the cursor
                // and the fraction of the tick.
                screen.render(new GuiGraphics(), 0, 0, 1.0f);
            } else if (number < 1903) {
                screen.m_6305_(new PoseStack(), 0, 0, 1.0f);
            } else if (number < 2000) {
                screen.m_86412_(new PoseStack(), 0, 0, 1.0f);
            } else {
                screen.m_88315_(new GuiGraphics(), 0, 0, 1.0f);
            }
        }
        PoseStack pose = new PoseStack();
        MultiBufferSource buffers = new Buffers();
        for (BlockEntity entity : mc.level.getBlockEntities()) {
            BlockEntityRenderer renderer = mc.getBlockEntityRenderDispatcher().getRenderer(entity.getType());
            if (renderer == null) {
                continue;
            }
            if (srg) {
                // Every sign gets full light; the game passes the light at each block.
                renderer.m_6922_(entity, 1.0f, pose, buffers, FULL_BRIGHT, 0);
            } else if (number < 2105) {
                renderer.render(entity, 1.0f, pose, buffers, FULL_BRIGHT, 0);
            } else {
                renderer.render(entity, 1.0f, pose, buffers, FULL_BRIGHT, 0, EYE);
            }
        }
        Inventory inventory = mc.player.getInventory();
        ItemStack held = inventory.getItem(srg ? inventory.f_35977_ : inventory.selected);
        if (number >= 2104) {
            ResourceLocation id = held.get(DataComponents.ITEM_MODEL);
            ItemModel model = id == null ? null : mc.getModelManager().getItemModel(id);
            if (model != null) {
                ItemStackRenderState state = new ItemStackRenderState();
                model.update(state, held, new ItemModelResolver(), HAND, mc.level, mc.player, 0);
                state.render(HAND, pose, buffers, FULL_BRIGHT, 0);
            }
            return;
        }
        // Up to 1.21.3 a built-in model sends the item to the block-entity item renderer.
        ItemModelShaper shaper = mc.getItemRenderer().getItemModelShaper();
        if (!((srg ? shaper.m_109406_(held) : shaper.getItemModel(held)) instanceof BuiltInModel)) {
            return;
        }
        BlockEntityWithoutLevelRenderer renderer = mc.getItemRenderer().getBlockEntityRenderer();
        if (!srg) {
            renderer.renderByItem(held, HAND, pose, buffers, FULL_BRIGHT, 0);
        } else if (number < 1904) {
            renderer.m_108829_(held, ItemTransforms.TransformType.FIRST_PERSON_RIGHT_HAND, pose, buffers, FULL_BRIGHT, 0);
        } else {
            renderer.m_108829_(held, HAND, pose, buffers, FULL_BRIGHT, 0);
        }
    }

    /** Hands every render type one vertex consumer that takes the vertices and keeps nothing. */
    private static final class Buffers implements MultiBufferSource, VertexConsumer {
        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            // The game's source hands each render type a buffer of its own, drawn later.
            return this;
        }
    }
}
