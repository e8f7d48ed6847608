/*
 * Starts the adapter, passing "fabric", when Fabric initializes the client.
 */
package obvino.obvino_sign.adapter;

import net.fabricmc.api.ClientModInitializer;

public final class FabricEntry implements ClientModInitializer {
  @Override
  public void onInitializeClient() {
    Adapter.start("fabric");
  }
}
