// Stand-in for FML's pre-initialization lifecycle event.
package net.minecraftforge.fml.common.event;

public class FMLPreInitializationEvent {
}
