// Stand-in for SRParasites' BlockGore: the flesh a dead parasite leaves, where its remain lies.
package com.dhanantry.scapeandrunparasites.block;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;

public class BlockGore extends Block {
    public BlockGore() {
        super("srparasites:gore", Material.FLESH);
    }
}
