/*
 * Acts as the Forge mod entry point. Pre-initialisation first records which optional mods are
 * loaded into DraleRiaConfig. Only when srpStatusNetwork is on does it then set up the SrpNet
 * channel and register an SrpEventBroadcaster. Last, it registers the client-only event handlers.
 * The optional-mod flags are written first so that later code can read them from DraleRiaConfig
 * instead of asking the Loader again.
 */
package draleria;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/**
 * MirasiteDraleRia 主模组入口：SRP 运行时反射补丁的 mod 宿主。
 * dependencies 用 required-after 跟 SRParasites 1.10.9 对齐（[1.10.9,1.10.10)），
 * 让 FML 在版本不对时直接拒绝加载。
 */
@Mod(
        modid = DraleRiaMod.MODID,
        name = DraleRiaMod.NAME,
        version = DraleRiaMod.VERSION,
        acceptableRemoteVersions = "*",
        acceptedMinecraftVersions = "[1.12.2]",
        dependencies = "required-after:srparasites@[1.10.9,1.10.10)"
)
public class DraleRiaMod {
    public static final String MODID = "mirasitesrpfix";
    public static final String NAME = "MirasiteDraleRia";
    public static final String VERSION = "0.2.93";

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        // 可选依赖存在性检测（缺失时相关功能自动降级）
        detectOptionalMods();
        // SRP 状态网络：初始化网络通道并注册事件广播器
        if (DraleRiaConfig.srpStatusNetwork) {
            // The channel is initialised before the broadcaster is put on the event bus.
            SrpNet.init();
            MinecraftForge.EVENT_BUS.register(
                    new SrpEventBroadcaster());
        }
        registerClientHooks();
    }

    /**
     * 客户端 hook 注册：仅在客户端注册 VanillaMusicGuard（原版音乐去重）与 GrabBlackoutProbe（每个客户端 tick）。
     */
    private static void registerClientHooks() {
        // getSide reports the physical side, so on a dedicated server neither handler is
        // registered.
        if (!FMLCommonHandler.instance().getSide().isClient()) return;
        MinecraftForge.EVENT_BUS.register(new VanillaMusicGuard());
        DraleRiaTransformer.log("  vanilla music dedupe guard registered");
        MinecraftForge.EVENT_BUS.register(new GrabBlackoutProbe());
    }

    /**
     * 检测可选模组是否加载，把结果回写到 DraleRiaConfig.{harvestcraftPresent,simpletombPresent,baublesPresent}，
     * 让各个补丁直接按存在性开关，不用每处都重查一次。
     */
    private static void detectOptionalMods() {
        boolean hc = Loader.isModLoaded("harvestcraft");
        boolean st = Loader.isModLoaded("simpletomb");
        boolean bb = Loader.isModLoaded("baubles");
        DraleRiaConfig.harvestcraftPresent = hc;
        DraleRiaConfig.simpletombPresent = st;
        DraleRiaConfig.baublesPresent = bb;

        if (!hc) DraleRiaTransformer.log("  潘马斯(harvestcraft)未安装 -> 陨石清扫只处理雪片");
        // 没装 SimpleTomb 就强制关闭 enableTombBaubles
        if (!st && DraleRiaConfig.enableTombBaubles) {
            DraleRiaConfig.enableTombBaubles = false;
            DraleRiaTransformer.log("  SimpleTomb 未安装 -> 自动关闭 enableTombBaubles");
        }
        if (!bb) DraleRiaTransformer.log("  Baubles 未安装 -> 饰品自动穿戴相关修复不生效");

        // MirasiteDraleRia 按 SRParasites 1.10.9 编写；其他版本只打警告。
        String srparasitesVersion = Loader.instance().getIndexedModList().containsKey("srparasites")
                ? Loader.instance().getIndexedModList().get("srparasites").getVersion() : "?";
        // Only the exact string "1.10.9" passes. Anything else, including "?" when srparasites is
        // missing from the indexed list, only logs a warning, and loading carries on.
        if (!"1.10.9".equals(srparasitesVersion)) {
            DraleRiaTransformer.log("  ! SRParasites 版本是 " + srparasitesVersion
                    + "，本模组按 1.10.9 编写，部分补丁可能匹配不到");
        } else {
            DraleRiaTransformer.log("  SRParasites " + srparasitesVersion + " ✓");
        }
    }
}
