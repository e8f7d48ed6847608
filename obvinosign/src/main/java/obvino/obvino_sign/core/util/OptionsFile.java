/*
 * Looks up one key in options.txt under the given directory by scanning lines for the "key:"
 * prefix and returning the trimmed rest; a missing file, a read failure or an absent key yields
 * null.
 */
package obvino.obvino_sign.core.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** options.txt から保存済みの設定値を1つ読む(読めなければ null) */
public final class OptionsFile {

    private OptionsFile() {
    }

    public static String read(File gameDir, String key) {
         File file = new File(gameDir, "options.txt");
        if (!file.isFile()) {
            return null;
        }
         String prefix = key + ":";
        try {
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
             for (String line : lines) {
                if (line.startsWith(prefix)) {
                    // The first matching line wins: key "k" and line "k: 12 " give "12".
                    return line.substring(prefix.length()).trim();
                }
            }
        } catch (IOException | RuntimeException ignored) {
        }
        return null;
    }
}
