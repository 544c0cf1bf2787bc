// Stand-in for FML's IFMLLoadingPlugin: the coremod entry point the host calls before mods load.
package net.minecraftforge.fml.relauncher;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public interface IFMLLoadingPlugin {
    String[] getASMTransformerClass();

    String getModContainerClass();

    String getSetupClass();

    void injectData(Map<String, Object> data);

    String getAccessTransformerClass();

    /**
     * Forge's Name and DependsOn annotations are not declared in this stub.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface MCVersion {
        String value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @interface TransformerExclusions {
        String[] value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @interface SortingIndex {
        int value();
    }
}
