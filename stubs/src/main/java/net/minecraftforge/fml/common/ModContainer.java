// Stand-in for FML's ModContainer: one loaded mod and its version.
package net.minecraftforge.fml.common;

public class ModContainer {
    private final String version;

    public ModContainer(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
