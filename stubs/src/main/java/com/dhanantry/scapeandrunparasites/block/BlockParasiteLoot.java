// Stand-in for SRParasites' cyst block: three variants, each opening its TileEntityParasiteLoot.
package com.dhanantry.scapeandrunparasites.block;

import java.util.Collections;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class BlockParasiteLoot extends Block {
    public static final IProperty<String> VARIANT = new IProperty<String>() {
        @Override
        public String getName() {
            return "variant";
        }
    };

    public BlockParasiteLoot() {
        super("srparasites:parasiteloot", Material.FLESH);
    }

    public IBlockState stateOf(String variant) {
        return withValues(Collections.<IProperty<?>, Object>singletonMap(VARIANT, variant));
    }

    /** onBlockActivated: opens the cyst's container. */
    public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player) {
        // Minecraft's onBlockActivated also takes the hand, side and hit point; this stub only
        // tests for a tile entity.
        return world.func_175625_s(pos) != null;
    }
}
