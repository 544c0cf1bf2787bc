/*
 * Covers SimpleTomb's handling of Baubles in three parts. The first is auto-equipping items picked
 * up from a tomb. The second is the layout a tomb keeps so each bauble and the offhand item return
 * to their own slot. The third is a side file in the world's save directory that carries layouts
 * across a restart. Scenarios share a fixed UUID for Steve, four static stacks and the dimension 0
 * world. worn() prints the seven bauble slots, the offhand and the main inventory as the string
 * each test compares.
 */
package draleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.UUID;

import org.junit.Test;

import baubles.api.BaubleType;
import baubles.api.BaublesApi;
import baubles.api.IBauble;
import baubles.api.cap.IBaublesItemHandler;
import com.lothrazar.simpletomb.block.TileEntityTomb;
import com.lothrazar.simpletomb.helper.EntityHelper;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.minecraft.world.World;

/** SimpleTomb with Baubles. */
public class TombTest {

    /**
     * A minimal IBauble item whose bauble type is fixed at construction, used for the ring and the
     * trinket-type charm.
     */
    public static class Bauble extends Item implements IBauble {
        private final BaubleType type;

        public Bauble(String name, BaubleType type) {
            super(name);
            this.type = type;
        }

        @Override
        public BaubleType getBaubleType(ItemStack stack) {
            return type;
        }
    }

    /**
     * BaublesContainer accepts UNIVERSAL (a TRINKET) in any slot and RING only in slots 1 and 2.
     * SHIELD and DIAMOND are not baubles.
     */
    static final ItemStack UNIVERSAL = new ItemStack(new Bauble("baubles:charm_of_all", BaubleType.TRINKET), 1);
    static final ItemStack RING = new ItemStack(new Bauble("baubles:ring", BaubleType.RING), 1);
    static final ItemStack SHIELD = new ItemStack(new Item("minecraft:shield"), 1);
    static final ItemStack DIAMOND = new ItemStack(new Item("minecraft:diamond"), 1);

    static World world() {
        return DisloTest.world(0);
    }

    static EntityPlayer steve() {
        EntityPlayer p = new EntityPlayer(world());
        // The UUID is derived from the fixed name bytes, so each call yields the same id; the side
        // file is searched for it.
        p.entityUniqueID = UUID.nameUUIDFromBytes("Steve".getBytes());
        return p;
    }

    static String worn(EntityPlayer p) {
        IBaublesItemHandler h = BaublesApi.getBaublesHandler(p);
        StringBuilder sb = new StringBuilder();
        // Each slot prints "-" when empty, otherwise the path part of its item's registry name,
        // followed by a space, so seven tokens come before "| offhand".
        for (int i = 0; i < h.getSlots(); i++) sb.append(h.getStackInSlot(i).func_190926_b() ? "-" : h.getStackInSlot(i).func_77973_b().getRegistryName().getPath()).append(' ');
        return sb + "| offhand " + p.func_184592_cb() + " | main " + p.mainInventory;
    }

    public static String autoequip() {
        EntityPlayer p = steve();
        // Traced with the fix: the first ring takes slot 1, and the charm, valid anywhere, takes
        // the first free slot, 0. The diamond goes to main and the second ring takes slot 2. The
        // third ring finds no free valid slot and follows the diamond into main.
        for (ItemStack s : new ItemStack[] {RING, UNIVERSAL, DIAMOND, RING, RING}) EntityHelper.autoequip(s, p);
        return worn(p);
    }

    @Test
    public void tombPickupEquipsBaublesIntoFreeValidSlots() throws Exception {
        assertEquals("charm_of_all ring ring - - - - | offhand empty | main [minecraft:diamond*1, baubles:ring*1]",
                Host.run(null, TombTest.class, "autoequip"));
        assertEquals("- - - - - - - | offhand empty | main [baubles:ring*1, baubles:charm_of_all*1, minecraft:diamond*1, "
                + "baubles:ring*1, baubles:ring*1]", Host.run("[fixes]\nenableTombBaubles=false\n", TombTest.class, "autoequip"));
    }

    /**
     * Puts the charm in slot 1, a ring slot it fits only as a TRINKET, and a ring in slot 2. Adds
     * a shield in the offhand and a diamond in main, spawns Steve and kills him with 100 damage.
     * The callers then expect a tomb at his position.
     */
    static EntityPlayer dressedDies() {
        EntityPlayer p = steve();
        world().spawnEntity(p);
        IBaublesItemHandler h = BaublesApi.getBaublesHandler(p);
        h.setStackInSlot(1, UNIVERSAL);
        h.setStackInSlot(2, RING);
        p.func_184611_a(EnumHand.OFF_HAND, SHIELD);
        p.mainInventory.add(DIAMOND);
        p.func_70097_a(DamageSource.GENERIC, 100F);
        return p;
    }

    static File sideFile() {
        return new File(world().func_72860_G().func_75765_b(), "mirasites_tomb_layouts.txt");
    }

    /**
     * Tests the layout carried in NBT: the tomb is saved, and a fresh tomb gets the same inventory
     * object plus the saved NBT before giving the items back. By default the charm returns to slot
     * 1, the ring to 2 and the shield to the offhand. The final false shows the side file holds no
     * entry for Steve after pickup. With tombBaubleLayout off the baubles fill from slot 0 and the
     * shield lands in main.
     */
    public static String dieAndPickUp() throws Exception {
        EntityPlayer p = dressedDies();
        TileEntityTomb tomb = (TileEntityTomb) world().func_175625_s(p.func_180425_c());
        String before = worn(p);
        NBTTagCompound nbt = tomb.func_189515_b(new NBTTagCompound());
        TileEntityTomb loaded = new TileEntityTomb();
        loaded.inventory = tomb.inventory;
        loaded.func_145839_a(nbt);
        loaded.giveInventory(p);
        return before + " || " + worn(p) + " || " + (sideFile().isFile() && Host.read(sideFile()).contains(p.entityUniqueID.toString()));
    }

    @Test
    public void tombRestoresEachBaubleAndTheOffhandToItsSlot() throws Exception {
        assertEquals("- - - - - - - | offhand empty | main [] || - charm_of_all ring - - - - | offhand minecraft:shield*1 "
                + "| main [minecraft:diamond*1] || false", Host.run(null, TombTest.class, "dieAndPickUp"));
        // Three layout entries: the charm, the ring and the offhand shield.
        assertTrue(Host.log.contains("tomb layout read from NBT: 3 entries"));
        assertEquals("- - - - - - - | offhand empty | main [] || charm_of_all ring - - - - - | offhand empty "
                + "| main [minecraft:diamond*1, minecraft:shield*1] || false",
                Host.run("[fixes]\ntombBaubleLayout=false\n", TombTest.class, "dieAndPickUp"));
    }

    public static String die() throws Exception {
        dressedDies();
        return Host.read(sideFile());
    }

    /**
     * Builds a tomb with no layout NBT, holding diamond, shield, charm and ring in slots 0 to 3.
     * Only the side file that die() wrote in the same game folder can place them.
     */
    public static String pickUpAfterRestart() {
        EntityPlayer p = steve();
        TileEntityTomb tomb = new TileEntityTomb();
        ItemStack[] items = {DIAMOND, SHIELD, UNIVERSAL, RING};
        for (int i = 0; i < items.length; i++) tomb.inventory.setStackInSlot(i, items[i]);
        tomb.giveInventory(p);
        return worn(p);
    }

    @Test
    public void sideFileAloneRestoresAfterARestart() throws Exception {
        // Both runs share this game folder, so the side file from the first run is there for the
        // second.
        File game = Host.game(null);
        String lines = (String) Host.run(game, true, example.GameLauncher.ALL_MODS, TombTest.class, "die");
        assertEquals(3, lines.split("\n").length);
        assertEquals("- charm_of_all ring - - - - | offhand minecraft:shield*1 | main [minecraft:diamond*1]",
                Host.run(game, true, example.GameLauncher.ALL_MODS, TombTest.class, "pickUpAfterRestart"));
        assertTrue(Host.log.contains("tomb layout: 从文件读回 3 项"));
        // A UUID string contains "-", so a file without any "-" holds no entry for Steve once he
        // has picked up.
        assertFalse(Host.read(new File(game, "saves/world/mirasites_tomb_layouts.txt")).contains("-"));
    }
}
