// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.MixinApplier;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Does the loader's part of a start: finds the mods named by each META-INF/neoforge.mods.toml on
 * the class path, constructs their {@code @Mod} classes for this dist with a mod bus and a
 * container, registers their {@code @EventBusSubscriber} methods, posts the registry and setup
 * events, loads their configs, and on the client dist starts the client.
 */
public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Map<String, ModContainer> MODS = new LinkedHashMap<>();
    private static final Map<net.minecraft.resources.ResourceKey<CreativeModeTab>, CreativeModeTab> CREATIVE_TABS = new LinkedHashMap<>();

    private ModLoader() {
    }

    public static Map<String, ModContainer> getMods() {
        return Collections.unmodifiableMap(MODS);
    }

    public static CreativeModeTab getCreativeTab(net.minecraft.resources.ResourceKey<CreativeModeTab> key) {
        return CREATIVE_TABS.get(key);
    }

    /**
     * Loads every mod once; the configs are read from (or written to) the given folder.
     */
    public static synchronized void load(Path configDir) {
        if (!MODS.isEmpty()) {
            return;
        }
        List<String> mixinConfigs = new ArrayList<>();
        Map<URL, List<String>> modRoots = findModFiles(mixinConfigs);
        // The mods' mixins are applied before any of their classes is scanned or constructed.
        MixinApplier.apply(mixinConfigs, FMLEnvironment.dist);
        Map<String, List<Class<?>>> classesByMod = new HashMap<>();
        modRoots.forEach((root, modIds) -> {
            for (String modId : modIds) {
                MODS.put(modId, new ModContainer(modId, BusBuilder.builder().markerType(IModBusEvent.class).build()));
                classesByMod.put(modId, new ArrayList<>());
            }
            for (Class<?> type : scanClasses(root)) {
                String owner = ownerOf(type);
                if (owner != null && classesByMod.containsKey(owner)) {
                    classesByMod.get(owner).add(type);
                }
            }
        });
        MODS.values().forEach(container -> construct(container, classesByMod.get(container.getModId())));

        for (Registry<?> registry : BuiltInRegistries.REGISTRIES) {
            postModEvent(new RegisterEvent(registry));
        }
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new HashMap<>();
        postModEvent(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);
        // Posts each tab's contents event once, here at load; in NeoForge
        // BuildCreativeModeTabContentsEvent fires whenever tab contents are built, which can
        // happen again later, so listeners here run only once per tab.
        for (var tabKey : CreativeModeTabs.ALL) {
            CreativeModeTab tab = new CreativeModeTab(tabKey);
            CREATIVE_TABS.put(tabKey, tab);
            postModEvent(new BuildCreativeModeTabContentsEvent(tab));
        }
        postModEvent(new RegisterPayloadHandlersEvent());
        // All config types, server ones included, load here at once from the one folder given,
        // where NeoForge loads server configs per world; no lifecycle events such as
        // FMLCommonSetupEvent are posted in this stub.
        for (ModContainer container : MODS.values()) {
            for (ModConfig config : container.getConfigs()) {
                config.load(configDir);
            }
        }
        if (FMLEnvironment.dist == Dist.CLIENT) {
            for (ModContainer container : MODS.values()) {
                Minecraft.init(container.getEventBus());
            }
        }
    }

    public static void postModEvent(Event event) {
        for (ModContainer container : MODS.values()) {
            container.getEventBus().post(event);
        }
    }

    /**
     * The mod ids of each mod root; the mixin configs the mods name are added to the given list.
     */
    private static Map<URL, List<String>> findModFiles(List<String> mixinConfigs) {
        Map<URL, List<String>> roots = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources(MODS_TOML))) {
                Config toml;
                try (InputStream in = url.openStream()) {
                    toml = new TomlParser().parse(in);
                }
                List<Config> mods = toml.get("mods");
                List<Config> mixins = toml.getOrElse("mixins", List.of());
                mixins.forEach(mixin -> mixinConfigs.add(mixin.get("config")));
                String text = url.toString();
                roots.put(new URL(text.substring(0, text.length() - MODS_TOML.length())),
                        mods.stream().map(mod -> mod.<String>get("modId")).toList());
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return roots;
    }

    private static String ownerOf(Class<?> type) {
        Mod mod = type.getAnnotation(Mod.class);
        if (mod != null) {
            return mod.value();
        }
        EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
        return subscriber == null ? null : subscriber.modid();
    }

    private static boolean forThisDist(Dist[] dists) {
        return Arrays.asList(dists).contains(FMLEnvironment.dist);
    }

    private static void construct(ModContainer container, List<Class<?>> classes) {
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && forThisDist(mod.dist())) {
                instantiate(type, container);
            }
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && forThisDist(subscriber.value())) {
                registerSubscriber(type, container.getEventBus());
            }
        }
    }

    private static void instantiate(Class<?> type, ModContainer container) {
        // Takes the first declared constructor of any access, where NeoForge requires the @Mod
        // class to have exactly one public constructor and fails otherwise.
        Constructor<?> constructor = type.getDeclaredConstructors()[0];
        Object[] arguments = Arrays.stream(constructor.getParameterTypes()).map(parameter -> {
            if (parameter == IEventBus.class) {
                return container.getEventBus();
            }
            if (parameter == ModContainer.class) {
                return container;
            }
            if (parameter == Dist.class) {
                return FMLEnvironment.dist;
            }
            throw new IllegalStateException("Unsupported @Mod constructor parameter " + parameter + " in " + type);
        }).toArray();
        try {
            constructor.setAccessible(true);
            constructor.newInstance(arguments);
        } catch (InvocationTargetException exception) {
            throw new IllegalStateException("Failed to construct mod class " + type.getName(), exception.getCause());
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to construct mod class " + type.getName(), exception);
        }
    }

    /**
     * Each static {@code @SubscribeEvent} method goes on the mod bus when its event is a mod-bus
     * event, else on the game bus.
     */
    @SuppressWarnings("unchecked")
    private static void registerSubscriber(Class<?> type, IEventBus modBus) {
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            // Non-static @SubscribeEvent methods are skipped without error, whereas NeoForge's
            // event bus rejects them when a class is registered.
            if (annotation == null || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            // The parameter count is not checked as NeoForge's bus does, so a method with no
            // parameters throws an index error here, and one with extra parameters fails only when
            // its first event is invoked.
            Class<? extends Event> eventType = (Class<? extends Event>) method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
            method.setAccessible(true);
            Consumer<Event> listener = event -> {
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException exception) {
                    if (exception.getCause() instanceof RuntimeException runtime) {
                        throw runtime;
                    }
                    throw new IllegalStateException(exception.getCause());
                } catch (IllegalAccessException exception) {
                    throw new IllegalStateException(exception);
                }
            };
            bus.addListener(annotation.priority(), annotation.receiveCanceled(), (Class<Event>) eventType, listener);
        }
    }

    private static List<Class<?>> scanClasses(URL root) {
        List<String> names = new ArrayList<>();
        try {
            if (root.getProtocol().equals("jar")) {
                JarURLConnection connection = (JarURLConnection) new URL(root, "META-INF/").openConnection();
                connection.getJarFile().stream().map(entry -> entry.getName()).filter(name -> name.endsWith(".class")).forEach(names::add);
            } else {
                Path base = Path.of(root.toURI());
                try (Stream<Path> files = Files.walk(base)) {
                    files.filter(file -> file.toString().endsWith(".class"))
                            .forEach(file -> names.add(base.relativize(file).toString().replace('\\', '/')));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            String className = name.substring(0, name.length() - ".class".length()).replace('/', '.');
            if (className.endsWith("module-info") || className.endsWith("package-info")) {
                continue;
            }
            try {
                // Finds annotations by loading each class uninitialized, where FML reads them from
                // bytecode without loading, so here a class that fails to link is dropped along
                // with any @Mod or @EventBusSubscriber on it.
                classes.add(Class.forName(className, false, ModLoader.class.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError ignored) {
                // A class that can't load here (another dist's) holds no @Mod for this run.
            }
        }
        return classes;
    }
}
