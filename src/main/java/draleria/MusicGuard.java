/*
 * Sits in front of a sound manager's play call and drops SRP music when blockAllSrpMusic is set,
 * passing every other sound on. A sound is judged by the text of its ResourceLocation getter,
 * split into namespace and path: with the srparasites or an empty namespace, a listed track path
 * counts, as does any sound whose category getter reports MUSIC. Play, location and category
 * methods are found by signature and cached per class in HANDLER_CACHE.
 */
package draleria;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class MusicGuard {
    /**
     * Paths, without namespace, that count as SRP music whatever the sound's category.
     */
    private static final Set<String> MUSIC_TRACKS = new HashSet<>(Arrays.asList(
        "phaseone", "phasetwo", "phasethree", "phasefour", "phasefive", "phasesix",
        "phaseseven", "phaseeight", "phasenine", "phaseten",
        "biome", "scent", "discone", "disctwo", "discthree"));

    // per class: {play method, sound location getter, sound category getter}
    private static final Map<Class<?>, Method[]> HANDLER_CACHE = new ConcurrentHashMap<>();
    /**
     * Limits the block log to the first dropped sound of the run.
     */
    private static boolean logged;

    private MusicGuard() {
    }

    public static void playOrDrop(Object manager, Object sound) {
        if (manager == null || sound == null) {
            return;
        }
        try {
            // An error while judging the sound falls through to playing it.
            if (DraleRiaConfig.blockAllSrpMusic && isSrpMusic(sound)) {
                if (!logged) {
                    logged = true;
                    DraleRiaTransformer.log("  blocked SRP music: " + describe(sound));
                }
                return;
            }
        } catch (Throwable ex) {
        }
        try {
            // If the manager has no method taking a single ISound, or the call throws, the sound
            // is silently not played.
            Method play = playMethod(manager.getClass());
            if (play != null) {
                play.invoke(manager, sound);
            }
        } catch (Throwable ex) {
        }
    }

    private static Method playMethod(Class<?> type) {
        Method[] cached = HANDLER_CACHE.get(type);
        if (cached != null) {
            return cached[0];
        }
        Method play = null;
        for (Method m : type.getMethods()) {
            Class<?>[] params = m.getParameterTypes();
            // The first public method taking a single ISound is used; if several exist, which one
            // comes first depends on getMethods order.
            if (params.length == 1 && params[0].getName().equals("net.minecraft.client.audio.ISound")) {
                play = m;
                break;
            }
        }
        // A manager class's entry fills only slot 0, while a sound class's entry, built in
        // describe or categoryName, fills only slots 1 and 2.
        HANDLER_CACHE.put(type, new Method[]{play, null, null});
        return play;
    }

    private static boolean isSrpMusic(Object sound) {
        String text = describe(sound);
        String namespace = "";
        String path = text;
        int colon = text.indexOf(':');
        if (colon >= 0) {
            namespace = text.substring(0, colon);
            path = text.substring(colon + 1);
        }
        // Example: srparasites:phasethree has a listed path and counts, while minecraft:music.game
        // is rejected here. Text without a colon, including the class-name result of describe, has
        // an empty namespace and goes on to the checks below.
        boolean srp = "srparasites".equals(namespace) || namespace.isEmpty();
        if (!srp) {
            return false;
        }
        if (MUSIC_TRACKS.contains(path)) {
            return true;
        }
        // Unlisted paths count only when the category's string form is exactly MUSIC.
        return "MUSIC".equals(categoryName(sound));
    }

    private static String describe(Object sound) {
        try {
            Class<?> type = sound.getClass();
            Method[] methods = HANDLER_CACHE.get(type);
            if (methods == null) {
                methods = new Method[]{null, findResourceLocation(type), findCategory(type)};
                HANDLER_CACHE.put(type, methods);
            }
            if (methods[1] != null) {
                Object loc = methods[1].invoke(sound);
                if (loc != null) {
                    return String.valueOf(loc);
                }
            }
        } catch (Throwable ex) {
        }
        // With no location getter, a null location or an error, the runtime class name is returned
        // instead.
        return sound.getClass().getName();
    }

    private static String categoryName(Object sound) {
        try {
            Class<?> type = sound.getClass();
            Method[] methods = HANDLER_CACHE.get(type);
            if (methods == null) {
                methods = new Method[]{null, findResourceLocation(type), findCategory(type)};
                HANDLER_CACHE.put(type, methods);
            }
            // No category getter gives an empty name, which never equals MUSIC.
            if (methods[2] == null) {
                return "";
            }
            Object category = methods[2].invoke(sound);
            return category == null ? "" : String.valueOf(category);
        } catch (Throwable ex) {
            return "";
        }
    }

    private static Method findResourceLocation(Class<?> type) {
        for (Method m : type.getMethods()) {
            if (m.getParameterTypes().length == 0
                && m.getReturnType().getName().equals("net.minecraft.util.ResourceLocation")) {
                return m;
            }
        }
        return null;
    }

    private static Method findCategory(Class<?> type) {
        for (Method m : type.getMethods()) {
            if (m.getParameterTypes().length == 0
                && m.getReturnType().getName().equals("net.minecraft.util.SoundCategory")) {
                return m;
            }
        }
        return null;
    }
}
