/*
 * Reads boot's targets.properties from the test class path and checks every forge and neoforge
 * version of the current group against it. Each key is the loader and version joined by a dot. Its
 * value names a target package, and that package's Entry class must be loadable, for example
 * forge.26.1 mapping to t requires obvino.obvino_sign.forge.t.Entry. Class.forName is called with
 * initialize set to false, so only the class's presence is tested, not its static setup.
 */
package obvino.obvino_sign.current;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** Boot's table names, for each version of the current group, a target compiled here. */
class TargetTableTest {
    @Test
    void everyVersionOfTheGroupNamesACompiledTarget() throws IOException {
        Properties table = new Properties();
        try (InputStream in = TargetTableTest.class.getResourceAsStream("/obvino_sign/targets.properties")) {
            // If the resource is missing, in is null and load throws, which fails the test.
            table.load(in);
        }
        for (String loader : List.of("forge", "neoforge")) {
            for (String version : List.of("1.21.10", "1.21.11", "26.1", "26.1.1", "26.1.2", "26.2", "26.3")) {
                // A version missing from the table gives null here. The assertion that follows
                // names the missing key.
                String target = table.getProperty(loader + '.' + version);
                assertNotNull(target, loader + '.' + version);
                String entry = "obvino.obvino_sign." + loader + '.' + target + ".Entry";
                assertDoesNotThrow(() -> Class.forName(entry, false, TargetTableTest.class.getClassLoader()), entry);
            }
        }
    }
}
