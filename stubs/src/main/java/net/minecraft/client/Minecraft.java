// Stand-in for Minecraft's client: the one game instance with its world, player, HUD, font,
// textures, sounds and the integrated server (none when playing on a remote server). A tick posts
// the client tick events; a frame draws the in-game overlay into the GL11 stand-in's record.
package net.minecraft.client;

import java.io.FileNotFoundException;
import java.io.InputStream;

import net.minecraft.client.audio.SoundHandler;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.IResourceManager;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.World;
import net.minecraftforge.client.GuiIngameForge;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import org.lwjgl.opengl.GL11;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private final SoundHandler soundHandler = new SoundHandler();
    private final IResourceManager resourceManager = location -> {
        InputStream in = Minecraft.class.getClassLoader().getResourceAsStream(
                "assets/" + location.getNamespace() + "/" + location.getPath());
        if (in == null) throw new FileNotFoundException(location.toString());
        return in;
    };
    private final TextureManager textureManager = new TextureManager(resourceManager);
    public World field_71441_e;
    public EntityPlayer field_71439_g;
    public final FontRenderer field_71466_p = new FontRenderer();
    public GuiIngameForge field_71456_v;
    public MinecraftServer integratedServer;
    public int displayWidth = 854;
    public int displayHeight = 480;

    public static Minecraft func_71410_x() {
        return INSTANCE;
    }

    public SoundHandler func_147118_V() {
        return soundHandler;
    }

    /** Joins the server's overworld with a client world and player of its own. */
    public void joinWorld(MinecraftServer server) {
        integratedServer = server;
        field_71441_e = new World(0, true);
        field_71439_g = new EntityPlayer(field_71441_e);
        field_71439_g.setPosition(0, 64, 0);
        field_71441_e.spawnEntity(field_71439_g);
        field_71456_v = new GuiIngameForge();
    }

    /** getIntegratedServer */
    public MinecraftServer func_71401_C() {
        return integratedServer;
    }

    /** getTextureManager */
    public TextureManager func_110434_K() {
        return textureManager;
    }

    /** getResourceManager */
    public IResourceManager func_110442_L() {
        return resourceManager;
    }

    /** addScheduledTask: the caller is the client thread here, so the task runs at once. */
    public void func_152344_a(Runnable task) {
        task.run();
    }

    public void runTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Draws one frame of the HUD; GL11.drawn then holds what was drawn. */
    public void renderFrame() {
        GL11.drawn.clear();
        field_71456_v.renderGameOverlay(1F, new ScaledResolution(this));
    }
}
