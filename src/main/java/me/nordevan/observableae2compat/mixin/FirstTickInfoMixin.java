/*
 * Times the first-tick initialization AE2 runs for a newly added block entity. It redirects the
 * Consumer.accept call inside FirstTickInfo.callInit and files the time under that block entity's
 * position with the label ae2:block_entity_init.
 */
package me.nordevan.observableae2compat.mixin;

import java.util.function.Consumer;

import me.nordevan.observableae2compat.profiling.Ae2Location;
import me.nordevan.observableae2compat.profiling.Ae2Timing;

import net.minecraft.world.level.block.entity.BlockEntity;

import observable.Props;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "appeng.hooks.ticking.ServerBlockEntityRepo$FirstTickInfo")
abstract class FirstTickInfoMixin {
	/**
	 * Shadows the target's blockEntity() accessor so the redirect can find the entity being
	 * initialized and its position.
	 */
	@Shadow
	public abstract BlockEntity blockEntity();

	@Redirect(method = "callInit", at = @At(
			value = "INVOKE", target = "Ljava/util/function/Consumer;accept(Ljava/lang/Object;)V"),
			require = 1)
	private void observableae2compat$profileInitialization(Consumer<Object> consumer, Object entity) {
		if (Props.notProcessing) {
			consumer.accept(entity);
			return;
		}

		var blockEntity = blockEntity();
		var target = Ae2Location.forBlockEntity(blockEntity, "ae2:block_entity_init");
		Ae2Timing.record(target, blockEntity.getClass(), () -> consumer.accept(entity));
	}
}
