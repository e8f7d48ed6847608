/*
 * Hides the board geometry of chosen world signs by wrapping every sign block state's model in the
 * block-state model map. track records or forgets a sign's position under a key derived from its
 * position seed and redraws that position. The wrapper's collectParts skips drawing when the
 * random it receives yields a tracked key. install does the wrapping, swaps in a copied map and
 * redraws all tracked positions.
 */
package obvino.obvino_sign.forge.mc26_2;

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
 * Hides the normal sign board geometry of tracked world signs.
 */
final class SignBoards {

    private static Field modelsField;
    /**
     * Every state of every standing and wall sign block, gathered once from the block registry and
     * reused.
     */
    private static List<BlockState> signStates;

    /** Keyed by the first random long derived from the block's position seed. */
    private static final Map<Long, BlockPos> HIDDEN = new ConcurrentHashMap<>();

    private SignBoards() {}

    /**
     * Replaces all sign BlockStateModels with delegating wrappers. It is
     * idempotent.
     */
    static void install(Minecraft mc) {
        if (mc.level == null) return;
        ModelManager manager = mc.getModelManager();
        if (manager == null) return;
        BlockStateModelSet models = manager.getBlockStateModelSet();
        if (models == null) return;

        if (modelsField == null) {
            // Resolved once as the Map-typed field of BlockStateModelSet.
            modelsField = Reflect.fieldOfType(BlockStateModelSet.class, Map.class);
        }
        @SuppressWarnings("unchecked")
        Map<BlockState, BlockStateModel> map =
                (Map<BlockState, BlockStateModel>) Reflect.get(modelsField, models);
        if (map == null) return;

        if (signStates == null) {
            List<BlockState> states = new ArrayList<>();
            for (Block block : BuiltInRegistries.BLOCK) {
                if (block instanceof StandingSignBlock || block instanceof WallSignBlock) {
                    states.addAll(block.getStateDefinition().getPossibleStates());
                }
            }
            signStates = states;
        }

        boolean allWrapped = true;
        for (BlockState state : signStates) {
            BlockStateModel model = map.get(state);
            if (model != null && !(model instanceof Model)) allWrapped = false;
        }
        // Nothing is done when every present sign model is already a wrapper, so repeat calls cost
        // only this check.
        if (allWrapped) return;

        // The wrapping goes into a copy that is then swapped in whole, so the existing map object
        // is not modified.
        Map<BlockState, BlockStateModel> replaced = new HashMap<>(map);
        for (BlockState state : signStates) {
            BlockStateModel model = replaced.get(state);
            if (model != null && !(model instanceof Model)) {
                replaced.put(state, new Model(model));
            }
        }
        Reflect.set(modelsField, models, replaced);
        if (mc.level != null) {
            // Tracked positions are redrawn so that their geometry is rebuilt with the new
            // wrappers.
            for (BlockPos pos : HIDDEN.values()) redraw(mc.level, pos);
        }
    }

    static void track(SignBlockEntity sign, boolean replaced) {
        BlockPos pos = sign.getBlockPos();
        Long key = key(sign.getBlockState(), pos);
        if (replaced) {
            // Adding a sign that is already tracked, or removing one that is not, changes nothing
            // and skips the redraw.
            if (HIDDEN.putIfAbsent(key, pos.immutable()) == null) {
                redraw(sign.getLevel(), pos);
            }
        } else if (HIDDEN.remove(key) != null) {
            redraw(sign.getLevel(), pos);
        }
    }

    private static long key(BlockState state, BlockPos pos) {
        // Seeds a random from the state's positional seed and takes its first long, which
        // collectParts compares with the first long of the random it receives.
        return RandomSource.createThreadLocalInstance(state.getSeed(pos)).nextLong();
    }

    private static void redraw(Level level, BlockPos pos) {
        // Non-client levels are ignored; the same state is passed as both old and new only to make
        // the client re-render that position.
        if (!(level instanceof ClientLevel)) return;
        BlockState state = level.getBlockState(pos);
        ((ClientLevel) level).sendBlockUpdated(pos, state, state, 8);
    }

    private static final class Model implements BlockStateModel {
        private final BlockStateModel delegate;

        Model(BlockStateModel delegate) {
            this.delegate = delegate;
        }

        @Override
        public void collectParts(RandomSource random, List<BlockStateModelPart> parts) {
            // With nothing tracked, the random is left untouched; otherwise one nextLong is drawn
            // before the check.
            if (!HIDDEN.isEmpty() && HIDDEN.containsKey(random.nextLong())) {
                return; // MarumaSign draws this sign itself.
            }
            delegate.collectParts(random, parts);
        }

        /**
         * Particle material and flags come straight from the wrapped model, so only geometry is
         * suppressed.
         */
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
