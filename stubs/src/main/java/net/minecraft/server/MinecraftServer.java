// Stand-in for Minecraft's MinecraftServer: the running server and its loaded worlds.
package net.minecraft.server;

public class MinecraftServer {
}
