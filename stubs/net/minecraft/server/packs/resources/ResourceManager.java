// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

/**
 * Finds the files of one pack type (assets or data) on the class path, where the mods' jars and
 * folders are.
 */
public class ResourceManager {
    private final String packRoot;

    public ResourceManager(String packRoot) {
        this.packRoot = packRoot;
    }

    public Optional<Resource> getResource(ResourceLocation location) {
        // Takes the class loader's first match, unlike Minecraft, where the highest-priority pack
        // that has the file wins.
        URL url = ResourceManager.class.getClassLoader().getResource(packRoot + "/" + location.getNamespace() + "/" + location.getPath());
        return Optional.ofNullable(url).map(Resource::new);
    }

    /**
     * The JSON files under {@code <pack root>/<namespace>/<folder>/} of each namespace, by id: the
     * path below the folder without its ".json".
     */
    public Map<ResourceLocation, JsonObject> readJsonFiles(Iterable<String> namespaces, String folder) {
        Map<ResourceLocation, JsonObject> files = new TreeMap<>();
        for (String namespace : namespaces) {
            for (Map.Entry<ResourceLocation, Resource> file : listResources(namespace, folder).entrySet()) {
                String path = file.getKey().getPath();
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace,
                        path.substring(folder.length() + 1, path.length() - ".json".length()));
                try (Reader reader = new InputStreamReader(file.getValue().open(), StandardCharsets.UTF_8)) {
                    files.put(id, JsonParser.parseReader(reader).getAsJsonObject());
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            }
        }
        return files;
    }

    /**
     * Every file under {@code <pack root>/<namespace>/<folder>/} of the given namespace, by its
     * location (the path keeps the folder and the file's extension).
     */
    public Map<ResourceLocation, Resource> listResources(String namespace, String folder) {
        // Scans one namespace with no filter, unlike Minecraft's listResources, which scans every
        // namespace and keeps locations that pass a predicate; a file found under several roots
        // keeps the last one seen.
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        String prefix = packRoot + "/" + namespace + "/" + folder;
        try {
            Enumeration<URL> roots = ResourceManager.class.getClassLoader().getResources(prefix);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    for (JarEntry entry : java.util.Collections.list(connection.getJarFile().entries())) {
                        if (entry.getName().startsWith(prefix + "/") && !entry.isDirectory()) {
                            String path = entry.getName().substring(packRoot.length() + namespace.length() + 2);
                            found.put(ResourceLocation.fromNamespaceAndPath(namespace, path),
                                    new Resource(ResourceManager.class.getClassLoader().getResource(entry.getName())));
                        }
                    }
                } else {
                    Path base = Path.of(root.toURI());
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String path = folder + "/" + base.relativize(file).toString().replace('\\', '/');
                            found.put(ResourceLocation.fromNamespaceAndPath(namespace, path), new Resource(file.toUri().toURL()));
                        }
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        return found;
    }
}
