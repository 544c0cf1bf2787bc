/*
 * Acts as the coremod loading plugin. It names DraleRiaTransformer as the only class transformer
 * and loads DraleRiaConfig from the game directory as soon as FML hands over its launch data,
 * before any mod lifecycle event runs.
 */
package draleria;

import java.io.File;
import java.util.Map;

import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;

/**
 * LoadingPlugin：注册 ASM transformer 并在早期加载配置。真正的功能 mod 在 {@link DraleRiaMod}。
 */
@IFMLLoadingPlugin.MCVersion("1.12.2")
@IFMLLoadingPlugin.TransformerExclusions({"draleria"})
@IFMLLoadingPlugin.SortingIndex(1000)
public class DraleRiaPlugin implements IFMLLoadingPlugin {

    @Override
    public String[] getASMTransformerClass() {
        return new String[]{"draleria.DraleRiaTransformer"};
    }

    @Override
    public String getModContainerClass() {
        return null;
    }

    @Override
    public String getSetupClass() {
        return null;
    }

    /**
     * 早期加载：从 mcLocation 取得游戏目录并加载配置，让运行期逻辑在 Mod 生命周期之前就取到配置。
     */
    @Override
    public void injectData(Map<String, Object> data) {
        // Nothing is loaded when data is null or mcLocation is not a File. Any Throwable is only
        // printed, so a broken config never stops the launch.
        try {
            Object loc = data == null ? null : data.get("mcLocation");
            if (loc instanceof File) {
                DraleRiaConfig.load((File) loc);
            }
        } catch (Throwable t) {
            System.err.println("[MirasiteDraleRia] config init failed: " + t);
        }
    }

    @Override
    public String getAccessTransformerClass() {
        return null;
    }
}
