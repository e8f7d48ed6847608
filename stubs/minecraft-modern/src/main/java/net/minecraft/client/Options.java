// Stand-in of Minecraft's options (1.17.1 to 1.21.8 group): SRG and Mojang fields side by side, the
// language read from options.txt.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Options {

    /**
     * Bound to keyboard code 0 here; the game binds use to the right mouse button.
     */
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.KEYSYM, 0, "key.categories.gameplay");
    public final KeyMapping f_92095_ = keyUse;
    // Each name holds its own array, so the field that holds what a caller read is the one it named.
    public final KeyMapping[] keyMappings = {keyUse};
    public final KeyMapping[] f_92059_ = {keyUse};
    public String languageCode = "en_us";
    public String f_92075_ = "en_us";

    /** Reads lang from the game directory's options.txt when there is one. */
    public Options(File gameDirectory) throws IOException {
        File file = new File(gameDirectory, "options.txt");
        if (!file.isFile()) {
            return;
        }
        // Only lang is read; the game loads every option.
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("lang:")) {
                languageCode = line.substring(5).trim();
                f_92075_ = languageCode;
            }
        }
    }
}
