// Stand-in for launchwrapper's LaunchClassLoader: a child-first loader that reads class bytes from
// its parent's resources, runs each registered IClassTransformer on them and defines the class.
// The JDK, JUnit, launchwrapper itself, ASM and netty come from the parent.
package net.minecraft.launchwrapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LaunchClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {"java.", "javax.", "sun.", "jdk.", "org.junit.", "junit.",
            "org.hamcrest.", "net.minecraft.launchwrapper.", "org.objectweb.asm.", "io.netty."};

    private final List<IClassTransformer> transformers = new ArrayList<IClassTransformer>();
    private final List<String> transformerExclusions = new ArrayList<String>();

    public LaunchClassLoader(ClassLoader parent) {
        super(parent);
    }

    public void addTransformerExclusion(String prefix) {
        transformerExclusions.add(prefix);
    }

    public void registerTransformer(String className) throws ReflectiveOperationException {
        // Errors propagate here, where the real loader logs them and continues.
        transformers.add((IClassTransformer) loadClass(className).getDeclaredConstructor().newInstance());
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String p : PARENT_FIRST) {
            if (name.startsWith(p)) return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) c = findClass(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes = readParentBytes(name.replace('.', '/') + ".class");
        // Bytes the parent cannot supply send loading to the parent here; the real loader throws
        // ClassNotFoundException instead.
        if (bytes == null) return getParent().loadClass(name);
        boolean excluded = false;
        for (String p : transformerExclusions) excluded |= name.startsWith(p);
        if (!excluded) {
            for (IClassTransformer t : transformers) bytes = t.transform(name, name, bytes);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }

    private byte[] readParentBytes(String path) {
        try (InputStream in = getParent().getResourceAsStream(path)) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
