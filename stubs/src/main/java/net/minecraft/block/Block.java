// Stand-in for Minecraft's Block: a block type with its registry name, material and states.
package net.minecraft.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.ResourceLocation;

public class Block {
    private final ResourceLocation registryName;
    private final Material material;
    private final IBlockState defaultState = new State(this, new HashMap<IProperty<?>, Object>());

    public Block(String registryName, Material material) {
        this.registryName = new ResourceLocation(registryName);
        this.material = material;
    }

    public ResourceLocation getRegistryName() {
        return registryName;
    }

    /** getDefaultState */
    public IBlockState func_176223_P() {
        return defaultState;
    }

    /** A state of this block holding the given property values. */
    public IBlockState withValues(Map<IProperty<?>, Object> values) {
        return new State(this, values);
    }

    public static final class State implements IBlockState {
        private final Block block;
        private final Map<IProperty<?>, Object> values;

        State(Block block, Map<IProperty<?>, Object> values) {
            this.block = block;
            this.values = values;
        }

        @Override
        public Block getBlock() {
            return block;
        }

        @Override
        public Material getMaterial() {
            return block.material;
        }

        /**
         * A property this state lacks yields null here, while Minecraft's block states throw
         * IllegalArgumentException; the default state holds no properties at all.
         */
        @Override
        @SuppressWarnings("unchecked")
        public <T> T func_177229_b(IProperty<T> property) {
            return (T) values.get(property);
        }
    }
}
