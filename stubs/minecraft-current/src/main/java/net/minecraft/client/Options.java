// Stand-in of Minecraft's Options (1.21.10 to 26.3 group): the language from options.txt and the key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Options {
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, KeyMapping.Category.MISC);
    public KeyMapping[] keyMappings = {keyUse};
    public String languageCode = "en_us";

    /** Reads lang from the game directory's options.txt when there is one. */
    public Options(File gameDirectory) throws IOException {
        File file = new File(gameDirectory, "options.txt");
        if (!file.isFile()) {
            return;
        }
        // Only lang is read here, and keyMappings holds only keyUse, while the game loads every
        // option and lists all its key mappings.
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("lang:")) {
                languageCode = line.substring(5).trim();
            }
        }
    }
}
