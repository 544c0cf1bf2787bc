package example;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import com.dhanantry.scapeandrunparasites.SRPMain;
import com.dhanantry.scapeandrunparasites.entity.monster.ancient.EntityKirin;
import com.lothrazar.simpletomb.ModTombstone;
import draleria.DraleRiaMod;
import draleria.DraleRiaPlugin;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.launchwrapper.LaunchClassLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.ModContainer;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;
import net.minecraftforge.fml.relauncher.Side;
import org.lwjgl.opengl.GL11;

/**
 * Plays the part of Forge and launchwrapper for MirasiteDraleRia: a fresh transforming class
 * loader, the coremod plugin, the mod list, the side and the mod's preInit; then a short run of
 * the stand-in game.
 *
 * <pre>
 * usage: GameLauncher &lt;game folder&gt; [--server] [--mods=srparasites@1.10.9,harvestcraft,...]
 * </pre>
 */
public final class GameLauncher {
    /** The mods a full pack has: SRParasites 1.10.9 and the optional mods the coremod looks for. */
    public static final String ALL_MODS = "srparasites@1.10.9,harvestcraft,simpletomb,baubles";

    private GameLauncher() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: GameLauncher <game folder> [--server] [--mods=id@version,...]");
            System.exit(2);
        }
        boolean client = true;
        String mods = ALL_MODS;
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--server")) client = false;
            else if (args[i].startsWith("--mods=")) mods = args[i].substring(7);
        }
        run(new File(args[0]), client, mods, GameLauncher.class.getName(), "play");
    }

    /**
     * Boots the mod in a fresh loader (steps 1 to 4), then calls the static no-argument method
     * {@code scenario} of {@code scenarioClass} inside that loader and returns what it returns.
     */
    public static Object run(File gameDir, boolean client, String mods, String scenarioClass, String scenario)
            throws Exception {
        LaunchClassLoader loader = new LaunchClassLoader(GameLauncher.class.getClassLoader());
        ClassLoader before = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        try {
            loader.loadClass(GameLauncher.class.getName())
                    .getMethod("boot", File.class, boolean.class, String.class)
                    .invoke(null, gameDir, client, mods);
            return loader.loadClass(scenarioClass).getMethod(scenario).invoke(null);
        } finally {
            Thread.currentThread().setContextClassLoader(before);
        }
    }

    /** Runs inside the transforming loader. */
    public static void boot(File gameDir, boolean client, String mods) throws Exception {
        LaunchClassLoader loader = (LaunchClassLoader) GameLauncher.class.getClassLoader();
        DraleRiaPlugin plugin = new DraleRiaPlugin();
        for (String p : DraleRiaPlugin.class.getAnnotation(IFMLLoadingPlugin.TransformerExclusions.class).value()) {
            loader.addTransformerExclusion(p);
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("mcLocation", gameDir);
        plugin.injectData(data);
        for (String t : plugin.getASMTransformerClass()) loader.registerTransformer(t);

        for (String m : mods.split(",")) {
            if (m.trim().isEmpty()) continue;
            String[] idv = m.trim().split("@", 2);
            Loader.instance().getIndexedModList().put(idv[0], new ModContainer(idv.length > 1 ? idv[1] : "1.0"));
        }
        FMLCommonHandler.instance().side = client ? Side.CLIENT : Side.SERVER;
        MinecraftServer server = new MinecraftServer(new File(gameDir, "saves/world"), 0, -1, 1);
        FMLCommonHandler.instance().server = server;
        if (client) {
            // Single player: the client joins its integrated server, where its player stands too.
            server.func_71218_a(0).spawnEntity(new EntityPlayer(server.func_71218_a(0)));
            Minecraft.func_71410_x().joinWorld(server);
        }

        // The other mods load first: the coremod's mod requires SRParasites.
        if (Loader.isModLoaded("srparasites")) preInit(new SRPMain());
        if (Loader.isModLoaded("simpletomb")) preInit(new ModTombstone());
        preInit(new DraleRiaMod());
    }

    private static void preInit(Object mod) throws Exception {
        for (Method m : mod.getClass().getMethods()) {
            if (m.isAnnotationPresent(Mod.EventHandler.class)) m.invoke(mod, new FMLPreInitializationEvent());
        }
    }

    /** What the start command runs after boot: 40 server ticks, then a client tick and frame. */
    public static void play() {
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        for (int i = 0; i < 40; i++) server.tick();
        System.out.println("MirasiteDraleRia started; the server ran 40 ticks.");
        if (FMLCommonHandler.instance().getSide() == Side.CLIENT) ClientFrame.show();
    }

    /**
     * A class of its own, so that verifying GameLauncher before boot does not load the kirin's
     * classes ahead of the transformer.
     */
    private static final class ClientFrame {
        static void show() {
            Minecraft mc = Minecraft.func_71410_x();
            EntityKirin kirin = new EntityKirin(mc.field_71441_e);
            kirin.setPosition(6, 64, 8);
            kirin.health = 15F;
            mc.field_71441_e.spawnEntity(kirin);
            mc.runTick();
            mc.renderFrame();
            System.out.println("One client frame drew:");
            for (String d : GL11.drawn) System.out.println("  " + d);
        }
    }
}
