/*
 * Hides the block model at chosen sign positions. install swaps the model of every standing and
 * wall sign BlockState for a Model wrapper inside the BlockStateModelSet map, which it reaches by
 * reflection. It repeats this whenever a reload brings back unwrapped models. Because collectParts
 * receives only a random source, each position is identified by a key: the first nextLong of a
 * random seeded from the state's seed at that position. track adds or removes keys in HIDDEN and
 * asks for a redraw, and the wrapper drops all parts when the key it reads is hidden.
 */
package obvino.obvino_sign.forge.mc26_3;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 看板ブロックのモデルを隠せるようにする
 */
final class SignBoards {

    /** 隠す看板 (モデル描画時の乱数から求めたキー → 位置) */
    private static final Map<Long, BlockPos> HIDDEN = new ConcurrentHashMap<>();
    /**
     * Map field of BlockStateModelSet, found by type once and then reused.
     */
    private static Field modelsField;
    /**
     * Every possible state of every standing and wall sign block, collected once from the block
     * registry on the first install that gets this far.
     */
    private static List<BlockState> signStates;

    private SignBoards() {
    }

    /** 看板の全BlockStateのモデルをラッパーに差し替える */
    static void install(Minecraft mc) {
        if (mc.level == null) {
            return;
        }

        ModelManager manager = mc.getModelManager();
        if (manager == null) {
            return;
        }

        BlockStateModelSet set = manager.getBlockStateModelSet();
        if (set == null) {
            return;
        }

        if (modelsField == null) {
            modelsField = Reflect.fieldOfType(BlockStateModelSet.class, Map.class);
        }
        Map<BlockState, BlockStateModel> models = (Map<BlockState, BlockStateModel>) Reflect.get(modelsField, set);

        if (models == null) {
            return;
        }

        if (signStates == null) {
            List<BlockState> states = new ArrayList<>();
            for (Block block : BuiltInRegistries.BLOCK) {
                if (!(block instanceof StandingSignBlock) && !(block instanceof WallSignBlock)) {
                    continue;
                }
                states.addAll(block.getStateDefinition().getPossibleStates());
            }
            signStates = states;
        }

        // Stays true when each sign state either has no model or already has the wrapper, so
        // install does no work until a reload replaces the map.
        boolean wrapped = true;
        for (BlockState state : signStates) {
            BlockStateModel model = models.get(state);
            if (model != null && !(model instanceof Model)) {
                wrapped = false;
            }
        }

        if (wrapped) {
            return;
        }

        // Wraps the models in a new HashMap copy and stores the copy back through the field,
        // rather than changing the existing map.
        Map<BlockState, BlockStateModel> replaced = new HashMap<>(models);
        for (BlockState state : signStates) {
            BlockStateModel model = replaced.get(state);
            if (model != null && !(model instanceof Model)) {
                replaced.put(state, new Model(model));
            }
        }

        Reflect.set(modelsField, set, replaced);

        // Hidden signs are redrawn so that chunks built with the old models pick up the wrapper.
        if (mc.level != null) {
            for (BlockPos pos : HIDDEN.values()) {
                redraw(mc.level, pos);
            }
        }
    }

    /** 看板を隠す / 隠すのをやめる */
    static void track(SignBlockEntity sign, boolean hide) {
        BlockPos pos = sign.getBlockPos();
        Long key = key(sign.getBlockState(), pos);

        if (hide) {
            // putIfAbsent and remove report whether the set changed, so hiding a sign that is
            // already hidden, or showing one that is visible, causes no redraw. The position is
            // stored in immutable form because the passed position may be mutable.
            if (HIDDEN.putIfAbsent(key, pos.immutable()) == null) {
                redraw(sign.getLevel(), pos);
            }
        } else {
            if (HIDDEN.remove(key) != null) {
                redraw(sign.getLevel(), pos);
            }
        }
    }

    /** @return モデル描画時の乱数の最初の値と一致するキー */
    private static long key(BlockState state, BlockPos pos) {
        // The same state and position always give the same key, which is what lets collectParts
        // recognise the position from its random source alone.
        return RandomSource.createThreadLocalInstance(state.getSeed(pos)).nextLong();
    }

    /** 看板の再描画を通知する */
    private static void redraw(Level level, BlockPos pos) {
        // Only a client level can be asked to re-render; for any other level this returns without
        // effect.
        if (!(level instanceof ClientLevel)) {
            return;
        }

        BlockState state = level.getBlockState(pos);
        ((ClientLevel) level).sendBlockUpdated(pos, state, state, 8);
    }

    /** 看板BlockStateの見た目をラップするラッパー */
    private static final class Model implements BlockStateModel {

        private final BlockStateModel delegate;

        /** @param delegate 看板の見た目 */
        Model(BlockStateModel delegate) {
            this.delegate = delegate;
        }

        @Override
        public void collectParts(RandomSource random, List<BlockStateModelPart> parts) {
            // Checking isEmpty first means nothing is drawn from the random source while no sign
            // is hidden. Otherwise the first long is read, and if it is hidden no parts are added,
            // so the block renders with nothing.
            if (!HIDDEN.isEmpty() && HIDDEN.containsKey(random.nextLong())) {
                return;
            }
            delegate.collectParts(random, parts);
        }

        @Override
        public Material.Baked particleMaterial() {
            return delegate.particleMaterial();
        }

        @Override
        public int materialFlags() {
            return delegate.materialFlags();
        }
    }
}
