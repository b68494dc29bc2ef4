// Stand-in for Forge's loading of one mod file (a jar or a classes folder) and for the Mixin
// runtime's @At("HEAD") injections: the stand-in target methods hand their arguments to head().
package net.minecraftforge.fml;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class ModLoader {

    /** "target class#method" -> the @Inject handlers at its HEAD. */
    private static final Map<String, List<Method>> HEAD_HANDLERS = new HashMap<>();

    private ModLoader() {}

    public static void load(Path modFile) throws IOException, ReflectiveOperationException {
        // Parent first: classes already on the class path (tests) are taken from it.
        ClassLoader loader = new URLClassLoader(new URL[] {modFile.toUri().toURL()}, ModLoader.class.getClassLoader());
        try (FileSystem jar = Files.isDirectory(modFile) ? null : FileSystems.newFileSystem(modFile)) {
            Path root = jar == null ? modFile : jar.getPath("/");
            try (InputStream manifest = Files.newInputStream(root.resolve("META-INF/MANIFEST.MF"))) {
                String configs = new Manifest(manifest).getMainAttributes().getValue("MixinConfigs");
                for (String config : configs == null ? new String[0] : configs.split(",")) {
                    JsonObject json = JsonParser.parseString(Files.readString(root.resolve(config.trim()))).getAsJsonObject();
                    String mixinPackage = json.get("package").getAsString();
                    // Only the mixins array is read; Mixin also applies the client and server
                    // arrays.
                    for (JsonElement mixin : json.getAsJsonArray("mixins")) {
                        String name = mixinPackage + "." + mixin.getAsString();
                        byte[] bytes = Files.readAllBytes(root.resolve(name.replace('.', '/') + ".class"));
                        recordHeadHandlers(Class.forName(name, false, loader), mixinTargets(bytes));
                    }
                }
            }
            List<Class<?>> classes = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace('/', '.');
                    classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
                }
            }
            // Takes the first @Mod class and reads no mods.toml, though Forge can load several
            // mods from one file.
            Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst().orElseThrow();
            String modId = modClass.getAnnotation(Mod.class).value();
            for (Class<?> c : classes) {
                Mod.EventBusSubscriber subscriber = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (subscriber != null && subscriber.modid().equals(modId)) MinecraftForge.EVENT_BUS.register(c);
            }
            modClass.getDeclaredConstructor().newInstance();
        }
    }

    /** The classes named by the mixin's @Mixin, which the compiler keeps only in the class file. */
    private static List<String> mixinTargets(byte[] classBytes) {
        ClassNode node = new ClassNode();
        new ClassReader(classBytes).accept(node, ClassReader.SKIP_CODE);
        List<String> targets = new ArrayList<>();
        for (AnnotationNode annotation : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
            if (!annotation.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) continue;
            // Only value is read; Mixin also accepts class names given in targets.
            for (int i = 0; i < annotation.values.size(); i += 2) {
                if (!annotation.values.get(i).equals("value")) continue;
                for (Object type : (List<?>) annotation.values.get(i + 1)) targets.add(((Type) type).getClassName());
            }
        }
        return targets;
    }

    private static void recordHeadHandlers(Class<?> mixin, List<String> targets) {
        for (Method handler : mixin.getDeclaredMethods()) {
            Inject inject = handler.getAnnotation(Inject.class);
            // Injections not at HEAD are dropped, and method names match literally, so selectors
            // with descriptors never match.
            if (inject == null || Arrays.stream(inject.at()).noneMatch(at -> at.value().equals("HEAD"))) continue;
            handler.setAccessible(true);
            for (String target : targets) {
                for (String method : inject.method()) {
                    HEAD_HANDLERS.computeIfAbsent(target + "#" + method, k -> new ArrayList<>()).add(handler);
                }
            }
        }
    }

    /**
     * Calls the HEAD handlers recorded for the target method with its arguments; returns the
     * callback of the one that cancelled it, or null when the method is to run as is.
     */
    public static CallbackInfo head(Class<?> target, String method, Object... args) {
        for (Method handler : HEAD_HANDLERS.getOrDefault(target.getName() + "#" + method, List.of())) {
            boolean cancellable = handler.getAnnotation(Inject.class).cancellable();
            Class<?>[] parameters = handler.getParameterTypes();
            CallbackInfo callback = parameters[parameters.length - 1] == CallbackInfoReturnable.class
                    ? new CallbackInfoReturnable<>(method, cancellable)
                    : new CallbackInfo(method, cancellable);
            // Always passes every target argument, whereas Mixin lets a handler take only the
            // callback.
            Object[] handlerArgs = Arrays.copyOf(args, args.length + 1);
            handlerArgs[args.length] = callback;
            try {
                handler.invoke(null, handlerArgs);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Mixin handler " + handler + " failed", e);
            }
            if (callback.isCancelled()) return callback;
        }
        return null;
    }
}
