/*
 * Mod entry class registered under MOD_ID; constructing it only logs one initialization message,
 * and it keeps no other state.
 */
package me.nordevan.observableae2compat;

import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(ObservableAe2Compat.MOD_ID)
public final class ObservableAe2Compat {
	public static final String MOD_ID = "observableae2compat";
	private static final Logger LOGGER = LoggerFactory.getLogger(ObservableAe2Compat.class);

	public ObservableAe2Compat() {
		LOGGER.info("Observable AE2 Compat initialized");
	}
}
