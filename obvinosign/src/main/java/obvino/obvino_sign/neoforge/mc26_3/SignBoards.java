/*
 * Hides the block models of chosen signs on the client. It swaps the model set's state-to-model
 * map for a copy in which every sign state's model is wrapped. track stores each hidden sign under
 * a key drawn from a random seeded with the block's seed and asks the level to redraw it. The
 * wrapper draws no parts when the random it is handed yields a stored key. install runs repeatedly
 * and does work only while some sign model is still unwrapped.
 */
package obvino.obvino_sign.neoforge.mc26_3;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/*
 * Wraps the baked models of every sign block state so that signs marked as
 * hidden draw no block parts, without touching the block entity itself.
 */
final class SignBoards {
    private SignBoards() {
    }

    private static java.lang.reflect.Field modelsField;
    private static List<net.minecraft.world.level.block.state.BlockState> signStates;

    /**
     * Maps each hidden sign's key to an immutable copy of its position, so install can redraw
     * those signs after it rewraps the models.
     */
    private static final java.util.Map<Long, BlockPos> HIDDEN = new ConcurrentHashMap<>();

    static void install(Minecraft mc) {
        if (mc.level == null) {
            return;
        }
        var modelManager = mc.getModelManager();
        if (modelManager == null) {
            return;
        }
        var set = modelManager.getBlockStateModelSet();
        if (set == null) {
            return;
        }

        // The map field and the sign state list are found once and cached for later calls.
        if (modelsField == null) {
            modelsField = Reflect.fieldOfType(BlockStateModelSet.class, java.util.Map.class);
        }
        @SuppressWarnings("unchecked")
        var models = (java.util.Map<net.minecraft.world.level.block.state.BlockState,
                BlockStateModel>) Reflect.get(modelsField, set);
        if (models == null) {
            return;
        }
        // Built once from the block registry, so sign blocks that are not registered by then are
        // never wrapped.
        if (signStates == null) {
            var all = new java.util.ArrayList<net.minecraft.world.level.block.state.BlockState>();
            for (var block : BuiltInRegistries.BLOCK) {
                if (block instanceof StandingSignBlock || block instanceof WallSignBlock) {
                    all.addAll(block.getStateDefinition().getPossibleStates());
                }
            }
            signStates = all;
        }
        // wrapped stays true only when every sign state that has a model already holds a wrapper;
        // states with no model are ignored.
        boolean wrapped = true;
        for (var state : signStates) {
            var model = models.get(state);
            if (model != null && !(model instanceof Model)) {
                wrapped = false;
            }
        }
        if (wrapped) {
            return;
        }

        // Wraps a copy of the map and swaps it in through the field, leaving the original map
        // untouched.
        var replaced = new java.util.HashMap<>(models);
        for (var state : signStates) {
            var model = replaced.get(state);
            if (model != null && !(model instanceof Model)) {
                replaced.put(state, new Model(model));
            }
        }
        Reflect.set(modelsField, set, replaced);
        // Redraw the signs already hidden so they pick up the wrapped models.
        if (mc.level != null) {
            for (var pos : HIDDEN.values()) {
                redraw(mc.level, pos);
            }
        }
    }

    /**
     * Hides or shows the block model of a sign. The key is the first value of a
     * random seeded with the block's seed, the value the wrapped model reads
     * from the random it is given.
     */
    static void track(SignBlockEntity sign, boolean hide) {
        var pos = sign.getBlockPos();
        long key = key(sign.getBlockState(), pos);
        if (hide) {
            // putIfAbsent and remove report whether anything changed, so a sign is redrawn only
            // when its hidden state flips and repeated calls do nothing.
            if (HIDDEN.putIfAbsent(key, pos.immutable()) == null) {
                redraw(sign.getLevel(), pos);
            }
        } else if (HIDDEN.remove(key) != null) {
            redraw(sign.getLevel(), pos);
        }
    }

    private static long key(net.minecraft.world.level.block.state.BlockState state, BlockPos pos) {
        // Draws exactly one long, which matches the single nextLong that collectParts takes from
        // the renderer's random.
        return net.minecraft.util.RandomSource.createThreadLocalInstance(
                state.getSeed(pos)).nextLong();
    }

    private static void redraw(net.minecraft.world.level.Level level, BlockPos pos) {
        // Does nothing on a level that is not a client level. Old and new state are the same, so
        // the call only asks for a redraw.
        if (!(level instanceof net.minecraft.client.multiplayer.ClientLevel client)) {
            return;
        }
        var state = level.getBlockState(pos);
        client.sendBlockUpdated(pos, state, state, 8);
    }

    private static final class Model implements BlockStateModel {
        private final BlockStateModel delegate;

        Model(BlockStateModel delegate) {
            this.delegate = delegate;
        }

        @Override
        public void collectParts(net.minecraft.util.RandomSource random,
                List<net.minecraft.client.renderer.block.dispatch.BlockStateModelPart> out) {
            // When nothing is hidden the random is passed on untouched. Otherwise one long is read
            // from it before the delegate sees it, and a match drops every part of the block.
            if (!HIDDEN.isEmpty() && HIDDEN.containsKey(random.nextLong())) {
                return;
            }
            delegate.collectParts(random, out);
        }

        @Override
        public net.minecraft.client.resources.model.sprite.Material.Baked
        particleMaterial() {
            return delegate.particleMaterial();
        }

        @Override
        public int materialFlags() {
            return delegate.materialFlags();
        }
    }

}
