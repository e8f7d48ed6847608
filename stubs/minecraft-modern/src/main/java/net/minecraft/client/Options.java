// Stand-in of Minecraft's options (1.17.1 to 1.21.8 group): SRG and Mojang fields side by side.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {

    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.KEYSYM, 0, "key.categories.gameplay");
    public final KeyMapping f_92095_ = keyUse;
    // Each name holds its own array, so the field that holds what a caller read is the one it named.
    public final KeyMapping[] keyMappings = {keyUse};
    public final KeyMapping[] f_92059_ = {keyUse};
    public String languageCode = "en_us";
    public String f_92075_ = "en_us";
}
