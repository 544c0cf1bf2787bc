// Stand-in for SRParasites' SRPBlocks: its own blocks.
package com.dhanantry.scapeandrunparasites.init;

import com.dhanantry.scapeandrunparasites.block.BlockGore;
import net.minecraft.block.Block;
import net.minecraft.block.material.Material;

public class SRPBlocks {
    public static final Block SRPWeb = new Block("srparasites:parasiteweb", Material.WEB);
    public static final Block Gore = new BlockGore();
}
