// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.neoforged.api.distmarker.Dist;

import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * The loader's part of Mixin, done without the Mixin engine (its runtime and ASM are not here):
 * each mixin class that a mod's mixin config names for this dist is read for its {@code @Mixin}
 * targets and its {@code @ModifyConstant} handlers, and a target method then passes each int
 * constant it is written with through {@link #modifyConstant}, which calls the matching handlers
 * as they are written. Handlers run on an instance of the mixin class itself (made concrete for
 * that), not merged into the target. Other injectors are refused rather than left out.
 */
public final class MixinApplier {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final int ACC_ABSTRACT = 0x0400;
    private static final List<ConstantModifier> MODIFIERS = new ArrayList<>();

    private MixinApplier() {
    }

    /**
     * Applies every mixin of the named configs (resources on the class path) that is for the
     * given dist: those under "mixins" always, under "client" or "server" on that dist only.
     */
    public static void apply(List<String> configNames, Dist dist) {
        for (String configName : configNames) {
            JsonObject config = JsonParser.parseString(new String(readResource(configName), StandardCharsets.UTF_8)).getAsJsonObject();
            // Only package, mixins, client and server are read; keys such as required, minVersion,
            // refmap and injectors are ignored here, unlike Mixin.
            String mixinPackage = config.get("package").getAsString();
            for (String key : List.of("mixins", dist == Dist.CLIENT ? "client" : "server")) {
                if (config.has(key)) {
                    for (JsonElement name : config.getAsJsonArray(key)) {
                        applyMixin(mixinPackage + "." + name.getAsString());
                    }
                }
            }
        }
    }

    /**
     * The given int constant of the named method of the target, after each applied
     * {@code @ModifyConstant} handler for that method and value, in the order applied.
     */
    public static int modifyConstant(Object target, String method, int constant) {
        int value = constant;
        for (ConstantModifier modifier : MODIFIERS) {
            // Target class and method names must match exactly. A method selector with a
            // descriptor or wildcard never matches here. An instance of a subclass of the target
            // never matches either, though under Mixin the inherited method would carry the
            // change.
            if (modifier.target().equals(target.getClass().getName().replace('.', '/'))
                    && modifier.method().equals(method) && modifier.constant() == constant) {
                try {
                    value = (int) modifier.handler().invoke(value);
                } catch (Throwable throwable) {
                    throw new IllegalStateException("Mixin handler failed for " + method, throwable);
                }
            }
        }
        return value;
    }

    private static void applyMixin(String mixinName) {
        byte[] bytes = readResource(mixinName.replace('.', '/') + ".class");
        ClassFile classFile = ClassFile.read(bytes);
        // Made concrete, the mixin class gives the instance its handlers run on.
        byte[] concrete = bytes.clone();
        int access = (concrete[classFile.accessOffset] & 0xFF) << 8 | concrete[classFile.accessOffset + 1] & 0xFF;
        access &= ~ACC_ABSTRACT;
        concrete[classFile.accessOffset] = (byte) (access >> 8);
        concrete[classFile.accessOffset + 1] = (byte) access;
        try {
            Class<?> mixinClass = Class.forName(mixinName, false, MixinApplier.class.getClassLoader());
            MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(mixinClass, MethodHandles.lookup()).defineHiddenClass(concrete, true);
            Object instance = lookup.findConstructor(lookup.lookupClass(), MethodType.methodType(void.class)).invoke();
            for (Method method : lookup.lookupClass().getDeclaredMethods()) {
                for (Annotation annotation : method.getAnnotations()) {
                    String type = annotation.annotationType().getName();
                    if (type.startsWith("org.spongepowered.asm.mixin.injection.") && !(annotation instanceof ModifyConstant)) {
                        throw new IllegalStateException("@" + type + " on " + mixinName + "." + method.getName() + " is not applied here");
                    }
                }
                ModifyConstant modifyConstant = method.getAnnotation(ModifyConstant.class);
                if (modifyConstant == null) {
                    continue;
                }
                MethodHandle handler = lookup.unreflect(method).bindTo(instance);
                for (String target : classFile.mixinTargets) {
                    for (String targetMethod : modifyConstant.method()) {
                        // Only intValue is read, so a @Constant for a float, long or string still
                        // registers under its int value; Mixin matches those types too.
                        for (Constant constant : modifyConstant.constant()) {
                            MODIFIERS.add(new ConstantModifier(target, targetMethod, constant.intValue(), handler));
                        }
                    }
                }
            }
        } catch (RuntimeException exception) {
            throw exception;
        } catch (Throwable throwable) {
            throw new IllegalStateException("Failed to apply mixin " + mixinName, throwable);
        }
    }

    private static byte[] readResource(String name) {
        try (InputStream in = MixinApplier.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("Mixin resource not found: " + name);
            }
            return in.readAllBytes();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private record ConstantModifier(String target, String method, int constant, MethodHandle handler) {
    }

    /**
     * What is read of a class file: where its access flags are, and the targets of its
     * {@code @Mixin}, an annotation kept in the class file only (so not seen by reflection).
     */
    private static final class ClassFile {
        private final List<String> mixinTargets = new ArrayList<>();
        private int accessOffset;

        private static ClassFile read(byte[] bytes) {
            ClassFile classFile = new ClassFile();
            ByteBuffer in = ByteBuffer.wrap(bytes);
            in.position(8);
            String[] utf8 = new String[in.getShort() & 0xFFFF];
            for (int index = 1; index < utf8.length; index++) {
                int tag = in.get();
                switch (tag) {
                    case 1 -> {
                        byte[] text = new byte[in.getShort() & 0xFFFF];
                        in.get(text);
                        utf8[index] = new String(text, StandardCharsets.UTF_8);
                    }
                    case 5, 6 -> {
                        in.position(in.position() + 8);
                        index++;
                    }
                    case 7, 8, 16, 19, 20 -> in.position(in.position() + 2);
                    case 15 -> in.position(in.position() + 3);
                    default -> in.position(in.position() + 4);
                }
            }
            classFile.accessOffset = in.position();
            in.position(in.position() + 6);
            int interfaces = in.getShort() & 0xFFFF;
            in.position(in.position() + 2 * interfaces);
            for (int members = 0; members < 2; members++) {
                int count = in.getShort() & 0xFFFF;
                for (int member = 0; member < count; member++) {
                    in.position(in.position() + 6);
                    skipAttributes(in);
                }
            }
            int attributes = in.getShort() & 0xFFFF;
            for (int attribute = 0; attribute < attributes; attribute++) {
                String name = utf8[in.getShort() & 0xFFFF];
                int end = in.getInt() + in.position();
                if (name.equals("RuntimeInvisibleAnnotations")) {
                    int annotations = in.getShort() & 0xFFFF;
                    for (int annotation = 0; annotation < annotations; annotation++) {
                        classFile.readAnnotation(in, utf8, MIXIN.equals(utf8[in.getShort(in.position()) & 0xFFFF]));
                    }
                }
                in.position(end);
            }
            return classFile;
        }

        private static void skipAttributes(ByteBuffer in) {
            int attributes = in.getShort() & 0xFFFF;
            for (int attribute = 0; attribute < attributes; attribute++) {
                in.position(in.position() + 2);
                in.position(in.position() + 4 + in.getInt(in.position()));
            }
        }

        /**
         * Reads one annotation; of {@code @Mixin} its class values ("value") and class names
         * ("targets") are kept as targets.
         */
        private void readAnnotation(ByteBuffer in, String[] utf8, boolean mixin) {
            in.position(in.position() + 2);
            int pairs = in.getShort() & 0xFFFF;
            for (int pair = 0; pair < pairs; pair++) {
                in.position(in.position() + 2);
                this.readValue(in, utf8, mixin);
            }
        }

        private void readValue(ByteBuffer in, String[] utf8, boolean mixin) {
            char tag = (char) in.get();
            switch (tag) {
                case 'c' -> {
                    String descriptor = utf8[in.getShort() & 0xFFFF];
                    if (mixin) {
                        this.mixinTargets.add(descriptor.substring(1, descriptor.length() - 1));
                    }
                }
                case 's' -> {
                    String text = utf8[in.getShort() & 0xFFFF];
                    if (mixin) {
                        this.mixinTargets.add(text.replace('.', '/'));
                    }
                }
                case 'e' -> in.position(in.position() + 4);
                case '@' -> this.readAnnotation(in, utf8, false);
                case '[' -> {
                    int values = in.getShort() & 0xFFFF;
                    for (int value = 0; value < values; value++) {
                        this.readValue(in, utf8, mixin);
                    }
                }
                default -> in.position(in.position() + 2);
            }
        }
    }
}
