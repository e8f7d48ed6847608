/*
 * Hides chosen sign blocks from the block renderer. install swaps the block model map of the
 * client's BlockStateModelSet for a copy in which every standing and wall sign state's model is
 * wrapped in Model. track adds or removes a position in HIDDEN and requests a redraw. key stores
 * the first nextLong of a random seeded with the state's position seed, and Model.collectParts
 * compares the first nextLong of the random it receives against HIDDEN, emitting no parts on a
 * match.
 */
package obvino.obvino_sign.neoforge.mc26_2;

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
 * 看板ブロックのモデルをラッパーに差し替え、指定した看板の描画を隠す。
 */
final class SignBoards {

    /**
     * Map-typed field of BlockStateModelSet, found by type once and reused.
     */
    private static Field modelsField;
    /**
     * All states of every registered standing or wall sign block, computed once on the first
     * install that gets this far.
     */
    private static List<BlockState> signStates;

    /** 非表示にする看板の位置。キーはモデルに渡る乱数から求めた値。 */
    private static final Map<Long, BlockPos> HIDDEN = new ConcurrentHashMap<>();

    private SignBoards() {
    }

    /**
     * 全看板ブロック状態のモデルを {@link Model} で包んだマップに差し替え、非表示中の看板を再描画させる。
     */
    static void install(Minecraft mc) {
        // A missing level, model manager, model set or map makes install a no-op until a later
        // call.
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
        @SuppressWarnings("unchecked")
        Map<BlockState, BlockStateModel> models = (Map<BlockState, BlockStateModel>) Reflect.get(modelsField, set);
        if (models == null) {
            return;
        }

        if (signStates == null) {
            List<BlockState> list = new ArrayList<>();
            for (Block block : BuiltInRegistries.BLOCK) {
                if (block instanceof StandingSignBlock || block instanceof WallSignBlock) {
                    list.addAll(block.getStateDefinition().getPossibleStates());
                }
            }
            signStates = list;
        }

        // すべて差し替え済みなら何もしない。
        boolean wrapped = true;
        // One unwrapped sign model is enough to redo the swap, which covers the map having been
        // refilled with fresh models.
        for (BlockState state : signStates) {
            BlockStateModel model = models.get(state);
            if (model != null && !(model instanceof Model)) {
                wrapped = false;
            }
        }
        if (wrapped) {
            return;
        }

        // A new map is written back instead of editing the existing one. Non-sign states keep
        // their models, and sign states without a model stay absent.
        Map<BlockState, BlockStateModel> replaced = new HashMap<>(models);
        for (BlockState state : signStates) {
            BlockStateModel model = replaced.get(state);
            if (model != null && !(model instanceof Model)) {
                replaced.put(state, new Model(model));
            }
        }
        Reflect.set(modelsField, set, replaced);

        // 非表示中の看板を新しいモデルで再描画させる。
        if (mc.level != null) {
            // Runs only when a swap took place, so hidden signs are redrawn with the wrapped
            // models.
            for (BlockPos pos : HIDDEN.values()) {
                redraw(mc.level, pos);
            }
        }
    }

    /** 看板の非表示状態を切り替え、変化があれば再描画させる。 */
    static void track(SignBlockEntity sign, boolean hide) {
        BlockPos pos = sign.getBlockPos();
        Long key = key(sign.getBlockState(), pos);
        if (hide) {
            // putIfAbsent returning null means the sign was newly hidden, so repeated hide calls,
            // like repeated show calls, redraw only on an actual change.
            if (HIDDEN.putIfAbsent(key, pos.immutable()) == null) {
                redraw(sign.getLevel(), pos);
            }
        } else if (HIDDEN.remove(key) != null) {
            redraw(sign.getLevel(), pos);
        }
    }

    /** 位置のシードから作った乱数の最初の値。{@link Model#collectParts} で照合する。 */
    private static long key(BlockState state, BlockPos pos) {
        // The same state and position always give the same seed, and so the same first long, which
        // keeps the key stable between track calls.
        return RandomSource.createThreadLocalInstance(state.getSeed(pos)).nextLong();
    }

    /** 指定位置のブロックを再描画させる。 */
    private static void redraw(Level level, BlockPos pos) {
        // Only a client level can be asked to redraw; for any other level nothing happens.
        if (!(level instanceof ClientLevel)) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        ((ClientLevel) level).sendBlockUpdated(pos, state, state, 0x8);
    }

    /** 非表示の看板では部品を出さず、それ以外は元のモデルに委譲する。 */
    private static final class Model implements BlockStateModel {

        private final BlockStateModel delegate;

        Model(BlockStateModel delegate) {
            this.delegate = delegate;
        }

        @Override
        public void collectParts(RandomSource random, List<BlockStateModelPart> parts) {
            // The isEmpty check draws nothing from random when no sign is hidden.
            if (!HIDDEN.isEmpty() && HIDDEN.containsKey(random.nextLong())) {
                return;
            }
            delegate.collectParts(random, parts);
        }

        @Override
        public Material.Baked particleMaterial() {
            // Particle material and flags always come from the wrapped model, even for hidden
            // signs.
            return delegate.particleMaterial();
        }

        @Override
        public int materialFlags() {
            return delegate.materialFlags();
        }
    }
}
