/*
 * Checks how the mod fills SRParasites loot cysts. A cyst block of a given variant is placed with
 * a tile entity, which may hold items of its own, and is then activated as a player, after which
 * its filled slots are listed. Scenarios open several cysts in one world, and the tests run them
 * under each mode of the [cystloot] section and with no config.
 */
package draleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.dhanantry.scapeandrunparasites.block.BlockParasiteLoot;
import com.dhanantry.scapeandrunparasites.tileentity.TileEntityParasiteLoot;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

/** Cyst loot. */
public class LootTest {
    /**
     * In the assertions, the two rolls of common rows give bone*2 twice: the unknown item is
     * skipped with a log line, and beckon_drop has weight 0. The five rare rows are cleared with
     * -, so rare cysts fall back to the entry row.
     */
    static final String ROWS = "[cystloot]\nenable=true\nrolls=2\ncommon.1=srparasites:bone,2,2,100\n"
            + "common.2=srparasites:no_such_item,1,1,100\ncommon.3=srparasites:beckon_drop,1,1,0\n"
            + "rare.1=-\nrare.2=-\nrare.3=-\nrare.4=-\nrare.5=-\nentry.1=srparasites:dispatcher_drop,1,1,100\n";

    static ItemStack stack(String id, int count) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)), count);
    }

    /**
     * More than four filled slots collapse to a count, which keeps the srp-mode results of 27
     * slots short.
     */
    static String contents(TileEntityParasiteLoot tile) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < 27; i++) {
            if (!tile.getStackInSlot(i).func_190926_b()) out.add(i + ":" + tile.getStackInSlot(i).toString().replace("srparasites:", ""));
        }
        return out.size() > 4 ? out.size() + " stacks" : String.join(",", out);
    }

    static String open(World w, int x, String variant, boolean ownLoot) {
        BlockParasiteLoot block = new BlockParasiteLoot();
        BlockPos pos = new BlockPos(x, 64, 0);
        w.func_180501_a(pos, block.stateOf(variant), 3);
        TileEntityParasiteLoot tile = new TileEntityParasiteLoot();
        if (ownLoot) {
            tile.setInventorySlotContents(0, stack("srparasites:assimilated_flesh", 1));
            tile.setInventorySlotContents(2, stack("srparasites:bone", 7));
        }
        w.setTileEntity(pos, tile);
        // Activation triggers the refill; the contents are read afterwards.
        block.func_180639_a(w, pos, w.func_180495_p(pos), new EntityPlayer(w));
        return contents(tile);
    }

    public static String cysts() {
        World w = DisloTest.world(0);
        String first = open(w, 0, "common", true);
        TileEntityParasiteLoot tile = (TileEntityParasiteLoot) w.func_175625_s(new BlockPos(0, 64, 0));
        // Empties the first cyst and activates it again. The second result is empty in every mode,
        // so loot is added only on the first open.
        for (int i = 0; i < 27; i++) tile.setInventorySlotContents(i, ItemStack.field_190927_a);
        BlockParasiteLoot block = new BlockParasiteLoot();
        block.func_180639_a(w, new BlockPos(0, 64, 0), w.func_180495_p(new BlockPos(0, 64, 0)), new EntityPlayer(w));
        return first + " | " + contents(tile) + " | " + open(w, 1, "common", false) + " | " + open(w, 2, "rare", false)
                + " | " + open(new World(0, true), 3, "common", true);
    }

    /** A filled cyst saved with its chunk and loaded again as a new tile, holding a stored item. */
    public static String reloaded() {
        World w = DisloTest.world(0);
        open(w, 0, "common", false);
        BlockPos pos = new BlockPos(0, 64, 0);
        TileEntityParasiteLoot loaded = new TileEntityParasiteLoot();
        // Writes the filled tile to NBT and reads it into a new tile, as a chunk save and load
        // would.
        loaded.func_145839_a(w.func_175625_s(pos).func_189515_b(new NBTTagCompound()));
        loaded.setInventorySlotContents(5, stack("srparasites:bone", 3));
        w.setTileEntity(pos, loaded);
        new BlockParasiteLoot().func_180639_a(w, pos, w.func_180495_p(pos), new EntityPlayer(w));
        return contents(loaded);
    }

    @Test
    public void cystLootIsRefilledOnFirstOpenByMode() throws Exception {
        // After the reload, activation adds no loot, leaving only the stored bone*3 in slot 5.
        assertEquals("5:bone*3", Host.run(ROWS + "mode=replace\n", LootTest.class, "reloaded"));
        String others = " |  | 0:bone*2,1:bone*2 | 0:dispatcher_drop*1,1:dispatcher_drop*1 | 0:assimilated_flesh*1,2:bone*7";
        // In replace mode, the cyst's own items are dropped and the two rolled stacks fill slots 0
        // and 1.
        assertEquals("0:bone*2,1:bone*2" + others, Host.run(ROWS + "mode=replace\n", LootTest.class, "cysts"));
        assertTrue(Host.log.contains("cystloot: 找不到物品 srparasites:no_such_item"));
        // append: the cyst's own items keep their slots, new loot goes into the empty ones
        assertEquals("0:assimilated_flesh*1,1:bone*2,2:bone*7,3:bone*2" + others,
                Host.run(ROWS + "mode=append\n", LootTest.class, "cysts"));
        // In onlyempty mode, a cyst with its own items is left as it is, while the empty ones are
        // still filled.
        assertEquals("0:assimilated_flesh*1,2:bone*7" + others, Host.run(ROWS + "mode=onlyempty\n", LootTest.class, "cysts"));
        String srp = "[cystloot]\nenable=true\nmode=srp\ncommon.1=srparasites:bone,1,1,100\ncommon.2=srparasites:bone,1,1,5\n";
        // In srp mode, slotChance 100 fills all 27 slots even over the cyst's own items, and
        // slotChance 0 leaves the cysts empty.
        assertTrue(((String) Host.run(srp + "slotChance=100\n", LootTest.class, "cysts")).startsWith("27 stacks |  | 27 stacks"));
        assertTrue(((String) Host.run(srp + "slotChance=0\n", LootTest.class, "cysts")).startsWith(" |  |  | "));
        // With no config file, no cyst changes: its own items stay, and empty cysts stay empty.
        assertEquals("0:assimilated_flesh*1,2:bone*7 |  |  |  | 0:assimilated_flesh*1,2:bone*7", Host.run(null, LootTest.class, "cysts"));
    }

    public static String validity() {
        Item diamond = new Item("minecraft:diamond");
        return TileEntityParasiteLoot.isValidParasiteLootItem(stack("srparasites:bone", 1)) + " "
                + TileEntityParasiteLoot.isValidParasiteLootItem(stack("srparasites:gore", 1)) + " "
                + TileEntityParasiteLoot.isValidParasiteLootItem(new ItemStack(diamond, 1));
    }

    @Test
    public void cystWhitelistKeepsSrpItemsAndForeignBySetting() throws Exception {
        // Gore is refused in all three runs; the diamond passes only when the section is enabled
        // and allowForeignItems is left at its default.
        assertEquals("true false true", Host.run("[cystloot]\nenable=true\n", LootTest.class, "validity"));
        assertEquals("true false false", Host.run("[cystloot]\nenable=true\nallowForeignItems=false\n", LootTest.class, "validity"));
        assertEquals("true false false", Host.run(null, LootTest.class, "validity"));
    }
}
