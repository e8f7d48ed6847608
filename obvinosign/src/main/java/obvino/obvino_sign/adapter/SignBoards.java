/*
 * Hides the sign body at registered positions by wrapping every sign block state model. install
 * swaps the private model map of BlockStateModelSet for a copy whose sign entries are Model
 * wrappers, and is safe to call every tick. track adds or removes a position's key in HIDDEN and
 * asks the client to redraw it. Model.collectParts emits nothing when the first long drawn from
 * its RandomSource matches a hidden key. key computes that value from the block's seed.
 */
package obvino.obvino_sign.adapter;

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
 * 看板ブロックのモデルを包み、隠すよう登録された位置の看板本体を描かないようにする。
 */
final class SignBoards {
	/**
	 * Map field of BlockStateModelSet, found by type and cached.
	 */
	private static Field modelsField;
	/**
	 * Every state of every StandingSignBlock and WallSignBlock in the registry, built once.
	 */
	private static List<BlockState> signStates;
	/**
	 * Key to immutable position; concurrent because entries are checked while models are drawn.
	 */
	private static final Map<Long, BlockPos> HIDDEN = new ConcurrentHashMap<>();

	private SignBoards() {
	}

	/**
	 * ブロックモデルの連想図で、看板の全状態のモデルを Model に差し替える。包み済みなら何もしない。
	 */
	static void install(Minecraft mc) {
		// Each early return leaves things unchanged, so the next tick simply tries again.
		if (mc.level == null) return;
		ModelManager manager = mc.getModelManager();
		if (manager == null) return;
		BlockStateModelSet set = manager.getBlockStateModelSet();
		if (set == null) return;
		if (modelsField == null) modelsField = Reflect.fieldOfType(BlockStateModelSet.class, Map.class);
		@SuppressWarnings("unchecked")
		Map<BlockState, BlockStateModel> models = (Map<BlockState, BlockStateModel>) Reflect.get(modelsField, set);
		if (models == null) return;
		if (signStates == null) {
			List<BlockState> states = new ArrayList<>();
			for (Block block : BuiltInRegistries.BLOCK) {
				if (!(block instanceof StandingSignBlock) && !(block instanceof WallSignBlock)) continue;
				states.addAll(block.getStateDefinition().getPossibleStates());
			}
			signStates = states;
		}
		// 看板の全状態が包み済みなら何もしない
		boolean applied = true;
		// States with no model do not count as unwrapped, so applied stays true for them.
		for (BlockState state : signStates) {
			BlockStateModel model = models.get(state);
			if (model != null && !(model instanceof Model)) applied = false;
		}
		if (applied) return;
		// A new map is built and swapped in through the field; existing wrappers are kept, not
		// wrapped twice.
		Map<BlockState, BlockStateModel> replaced = new HashMap<>(models);
		for (BlockState state : signStates) {
			BlockStateModel model = replaced.get(state);
			if (model != null && !(model instanceof Model)) replaced.put(state, new Model(model));
		}
		// Hidden positions are redrawn so they are rebuilt with the new wrappers.
		Reflect.set(modelsField, set, replaced);
		// 包み直した後、隠している看板を描き直す
		if (mc.level != null) for (BlockPos pos : HIDDEN.values()) redraw(mc.level, pos);
	}

	static void track(SignBlockEntity sign, boolean invisible) {
		BlockPos pos = sign.getBlockPos();
		Long key = key(sign.getBlockState(), pos);
		if (invisible) {
			// Redraws only on a real change: a position already hidden, or not hidden, is left as
			// is.
			if (HIDDEN.putIfAbsent(key, pos.immutable()) == null) redraw(sign.getLevel(), pos);
		} else if (HIDDEN.remove(key) != null) redraw(sign.getLevel(), pos);
	}

	/**
	 * 描画時にモデルへ渡される乱数の最初の値を、その位置のキーとして使う。
	 */
	private static long key(BlockState state, BlockPos pos) {
		// Same seed, same first value, so this matches what collectParts draws when the renderer
		// seeds the random from state.getSeed(pos).
		return RandomSource.createThreadLocalInstance(state.getSeed(pos)).nextLong();
	}

	/**
	 * クライアントワールドのときだけ、その位置の描画更新を通知する。
	 */
	private static void redraw(Level level, BlockPos pos) {
		if (!(level instanceof ClientLevel client)) return;
		BlockState state = level.getBlockState(pos);
		// The same state is passed as old and new because only the drawing needs refreshing.
		client.sendBlockUpdated(pos, state, state, 8);
	}

	/**
	 * 隠すよう登録された位置ではパーツを出さない看板モデル。
	 */
	private static final class Model implements BlockStateModel {
		private final BlockStateModel delegate;

		Model(BlockStateModel delegate) {
			this.delegate = delegate;
		}

		@Override
		public void collectParts(RandomSource random, List<BlockStateModelPart> out) {
			// The isEmpty check avoids drawing from random at all while nothing is hidden.
			if (!HIDDEN.isEmpty() && HIDDEN.containsKey(random.nextLong())) return;
			delegate.collectParts(random, out);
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
