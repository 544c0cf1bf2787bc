// Stand-in for launchwrapper's IClassTransformer: what a class loader hands each class's bytes to.
package net.minecraft.launchwrapper;

public interface IClassTransformer {
    byte[] transform(String name, String transformedName, byte[] basicClass);
}
