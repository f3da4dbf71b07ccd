// Stand-in for NeoForge's FML loader (mod discovery, Mixin boot and class transformation, mod
// construction and @EventBusSubscriber registration), written for this project. It is a Java agent:
// give the stubs jar to the JVM with -javaagent: and premain does, before any Minecraft class loads,
// what FML does for a mod.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

public final class StandInLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD_DESC = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    /**
     * Fixed to the client here, where FML takes the side from the launch, so a subscriber limited
     * to DEDICATED_SERVER is never registered.
     */
    private static final Dist DIST = Dist.CLIENT;

    /** Packages whose classes never go through Mixin: the JDK, Mixin, ASM, MixinExtras, libraries, this loader. */
    private static final String[] NOT_TRANSFORMED = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/",
        "org/spongepowered/", "org/objectweb/asm/", "com/llamalad7/mixinextras/",
        "kotlin/", "org/slf4j/", "io/netty/", "org/lwjgl/", "net/neoforged/fml/loading/"
    };
    /** The host's own packages (the stand-ins), never scanned for mod classes. */
    private static final String[] HOST_PACKAGES = { "net/minecraft/", "com/mojang/", "net/neoforged/" };

    private static final List<Object> MODS = new ArrayList<>();
    private static IEventBus modBus;

    private StandInLoader() {
    }

    /** The constructed @Mod instances, in the order they were found. */
    public static List<Object> mods() {
        return Collections.unmodifiableList(MODS);
    }

    /** The mod event bus (events implementing IModBusEvent); null before premain ran. */
    public static IEventBus modBus() {
        return modBus;
    }

    public static void premain(String args, Instrumentation inst) throws Exception {
        try {
            load(inst);
        } catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
    }

    private static void load(Instrumentation inst) throws Exception {
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        List<URL> tomls = Collections.list(loader.getResources(MODS_TOML));
        List<String> configs = new ArrayList<>();
        for (URL toml : tomls) {
            configs.addAll(mixinConfigs(toml));
        }

        // Mixin, as FML boots it.
        MixinBootstrap.init();
        // Mixin's side is also fixed to the client, as DIST is, rather than taken from the launch.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : configs) {
            Mixins.addConfiguration(config);
        }
        MixinExtrasBootstrap.init();
        StandInMixinService service = (StandInMixinService) MixinService.getService();
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        inst.addTransformer(new MixinClassTransformer(service));

        // FML's part for the mods: find @Mod and @EventBusSubscriber classes without loading them.
        Set<String> skipped = new HashSet<>(List.of(HOST_PACKAGES));
        for (String config : configs) {
            skipped.add(mixinPackage(loader, config));
        }
        List<String> modClasses = new ArrayList<>();
        List<String> subscriberClasses = new ArrayList<>();
        for (URL toml : tomls) {
            scan(toml, skipped, modClasses, subscriberClasses);
        }

        // One mod bus is shared by every mod found, where FML gives each mod its own.
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        for (String name : modClasses) {
            // Only a public no-argument constructor is used; FML can also pass the mod's event
            // bus, its container or the Dist to the constructor.
            MODS.add(Class.forName(name, true, loader).getConstructor().newInstance());
        }
        for (String name : subscriberClasses) {
            register(Class.forName(name, true, loader));
        }
        // Only this event is posted on the mod bus; FML also fires setup and registration events,
        // such as FMLCommonSetupEvent.
        modBus.post(new RegisterPayloadHandlersEvent());
    }

    /** The {@code config} of each {@code [[mixins]]} table in a neoforge.mods.toml. */
    private static List<String> mixinConfigs(URL toml) throws Exception {
        List<String> configs = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8))) {
            String table = "";
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("[")) {
                    table = line;
                } else if (table.equals("[[mixins]]") && line.startsWith("config")) {
                    int eq = line.indexOf('=');
                    String value = line.substring(eq + 1).trim();
                    configs.add(value.substring(1, value.lastIndexOf('"')));
                }
            }
        }
        return configs;
    }

    /** The "package" of a mixin config, as a path prefix ("org/example/mixin/"). */
    private static String mixinPackage(ClassLoader loader, String config) throws Exception {
        try (InputStream in = loader.getResourceAsStream(config)) {
            if (in == null) {
                throw new IllegalStateException("Mixin config not found on the class path: " + config);
            }
            JsonElement pkg = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                .getAsJsonObject().get("package");
            return pkg.getAsString().replace('.', '/') + "/";
        }
    }

    /** Reads the annotations of every class in the mod file that holds this neoforge.mods.toml. */
    private static void scan(URL toml, Set<String> skipped, List<String> modClasses, List<String> subscriberClasses)
            throws Exception {
        FileSystem jar = null;
        Path root;
        if (toml.getProtocol().equals("jar")) {
            String spec = toml.toURI().getSchemeSpecificPart();
            jar = FileSystems.newFileSystem(Path.of(new URL(spec.substring(0, spec.indexOf("!/"))).toURI()));
            root = jar.getPath("/");
        } else {
            root = Path.of(toml.toURI()).getParent().getParent();
        }
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String path = root.relativize(file).toString().replace('\\', '/');
                if (!path.endsWith(".class") || path.startsWith("META-INF/") || path.equals("module-info.class")
                        || skipped.stream().anyMatch(path::startsWith)) {
                    continue;
                }
                AnnotationScan scan = new AnnotationScan();
                new ClassReader(Files.readAllBytes(file))
                    .accept(scan, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                String name = scan.name.replace('/', '.');
                if (scan.mod) {
                    modClasses.add(name);
                }
                if (scan.subscriber && (scan.dists == null || scan.dists.contains(DIST.name()))) {
                    subscriberClasses.add(name);
                }
            }
        } finally {
            if (jar != null) {
                jar.close();
            }
        }
    }

    /**
     * Adds each static @SubscribeEvent method of an @EventBusSubscriber class as a listener, on the mod
     * bus if its event type is an IModBusEvent, otherwise on the game bus.
     */
    private static void register(Class<?> subscriber) {
        for (Method method : subscriber.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?> type = method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
            method.setAccessible(true);
            addListener(bus, annotation, type.asSubclass(Event.class), method);
        }
    }

    private static <T extends Event> void addListener(IEventBus bus, SubscribeEvent annotation, Class<T> type, Method method) {
        bus.addListener(annotation.priority(), annotation.receiveCanceled(), type, event -> {
            try {
                method.invoke(null, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException runtime) {
                    throw runtime;
                }
                if (cause instanceof Error error) {
                    throw error;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Reads @Mod and @EventBusSubscriber (with its Dist list) off a class file. */
    private static final class AnnotationScan extends ClassVisitor {
        String name;
        boolean mod;
        boolean subscriber;
        /** The Dist names of @EventBusSubscriber's value, or null when it is left at its default (all). */
        Set<String> dists;

        AnnotationScan() {
            super(Opcodes.ASM9);
        }

        @Override
        public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
            this.name = name;
        }

        @Override
        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
            if (descriptor.equals(MOD_DESC)) {
                mod = true;
            } else if (descriptor.equals(SUBSCRIBER_DESC)) {
                subscriber = true;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitArray(String member) {
                        if (!member.equals("value")) {
                            return null;
                        }
                        dists = new HashSet<>();
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String unused, String enumDescriptor, String value) {
                                dists.add(value);
                            }
                        };
                    }
                };
            }
            return null;
        }
    }

    /** Passes each class, as it is defined, through Mixin's transformer. */
    private static final class MixinClassTransformer implements ClassFileTransformer {
        private final StandInMixinService service;

        MixinClassTransformer(StandInMixinService service) {
            this.service = service;
        }

        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                                ProtectionDomain protectionDomain, byte[] bytes) {
            if (loader == null || className == null || classBeingRedefined != null) {
                return null;
            }
            for (String prefix : NOT_TRANSFORMED) {
                if (className.startsWith(prefix)) {
                    return null;
                }
            }
            try {
                byte[] result = service.transformer()
                    .transformClass(MixinEnvironment.getCurrentEnvironment(), className.replace('/', '.'), bytes);
                return result == bytes ? null : result;
            } catch (Throwable t) {
                // The JVM drops a transformer's exception silently; show it.
                t.printStackTrace();
                return null;
            }
        }
    }
}
