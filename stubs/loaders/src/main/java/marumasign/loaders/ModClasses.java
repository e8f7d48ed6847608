// Stand-in of the loaders' mod discovery, shared by the host examples: the part of Forge, NeoForge
// and FML that finds the classes annotated with their @Mod in the mod paths and constructs them.
package marumasign.loaders;

import java.io.File;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class ModClasses {

    private ModClasses() {
    }

    /** Constructs, through the loader over the mod paths, each class of those paths annotated with mod. */
    public static void construct(Class<? extends Annotation> mod, ClassLoader loader, URL[] urls) throws Exception {
        // A raw search of each class file's bytes for this descriptor, such as
        // Lnet/neoforged/fml/common/Mod;, takes the place of the loaders' reading of annotations
        // from class files. A class that merely refers to the annotation also matches, and
        // isAnnotationPresent below drops it.
        byte[] descriptor = ('L' + mod.getName().replace('.', '/') + ';').getBytes(StandardCharsets.UTF_8);
        for (String name : classesNaming(urls, descriptor)) {
            Class<?> type;
            try {
                type = Class.forName(name, false, loader);
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            if (type.isAnnotationPresent(mod)) {
                // Only a no-argument constructor is used here, while NeoForge can also pass the
                // constructor arguments such as the mod's event bus.
                type.getDeclaredConstructor().newInstance();
            }
        }
    }

    /** The classes of the mod paths whose class file names the descriptor. */
    private static List<String> classesNaming(URL[] urls, byte[] descriptor) throws Exception {
        List<String> names = new ArrayList<>();
        for (URL url : urls) {
            Path path = Path.of(url.toURI());
            if (Files.isDirectory(path)) {
                try (Stream<Path> files = Files.walk(path)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String entry = path.relativize(file).toString().replace(File.separatorChar, '/');
                        if (entry.endsWith(".class") && contains(Files.readAllBytes(file), descriptor)) {
                            names.add(entry.substring(0, entry.length() - 6).replace('/', '.'));
                        }
                    }
                }
            } else {
                try (JarFile jar = new JarFile(path.toFile())) {
                    for (JarEntry entry : (Iterable<JarEntry>) jar.stream()::iterator) {
                        if (!entry.getName().endsWith(".class")) {
                            continue;
                        }
                        try (InputStream in = jar.getInputStream(entry)) {
                            if (contains(in.readAllBytes(), descriptor)) {
                                String name = entry.getName();
                                names.add(name.substring(0, name.length() - 6).replace('/', '.'));
                            }
                        }
                    }
                }
            }
        }
        return names;
    }

    private static boolean contains(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i <= data.length - pattern.length; i++) {
            for (int k = 0; k < pattern.length; k++) {
                if (data[i + k] != pattern[k]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }
}
