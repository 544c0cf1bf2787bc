/*
 * Replaces or adds to the contents of a container block when it is opened, driven by the loot
 * entries, mode, roll count and slot chance in DraleRiaConfig. onOpen is the only entry point: it
 * runs init once to resolve every game method through reflection, finds the block's tile, claims
 * the tile through the in-memory DONE map and a flag kept in the tile's own data, then hands the
 * tile's live slot list to fill. fill either clears and scatters stacks slot by slot (srpFill) or
 * writes into empty slots in order, and stackFor turns each entry's item id and count range into a
 * stack.
 */
package draleria;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

public final class LootOverride {
    /**
     * Tiles already claimed in this session; weak keys let unloaded tiles drop out, and the
     * synchronized wrapper plus the block in onOpen keep the check and the put together.
     */
    private static final Map<Object, Boolean> DONE = Collections.synchronizedMap(new WeakHashMap<Object, Boolean>());
    /**
     * Key of the boolean written into each tile's data by markFilled; it is what stops a second
     * fill once the tile is reloaded and DONE no longer holds it.
     */
    private static final String FILLED_KEY = "mirasitesrpfix.cystLootFilled";
    /**
     * Set on the first init call even when resolution fails, so a failed lookup is never retried
     * and available stays false for the rest of the run.
     */
    private static boolean initDone;
    private static boolean available;
    private static Method mGetTileEntity;
    private static Method mGetBlockState;
    private static Method mGetProperty;
    private static Field fEmpty;
    private static Method mStackIsEmpty;
    private static Constructor<?> ctorStack;
    private static Constructor<?> ctorResourceLocation;
    private static Method mRegistryGetValue;
    /**
     * Registry object read from the static ITEMS field; mRegistryGetValue is invoked on it to turn
     * a location into an item.
     */
    private static Object itemRegistry;
    /**
     * Makes stackFor log only the first unknown item id of the run.
     */
    private static boolean loggedBadItem;

    private LootOverride() {
    }

    private static synchronized boolean init() {
        if (initDone) {
            return available;
        }
        initDone = true;
        try {
            Class<?> world = Class.forName("net.minecraft.world.World");
            Class<?> pos = Class.forName("net.minecraft.util.math.BlockPos");
            Class<?> state = Class.forName("net.minecraft.block.state.IBlockState");
            Class<?> property = Class.forName("net.minecraft.block.properties.IProperty");
            Class<?> stack = Class.forName("net.minecraft.item.ItemStack");
            Class<?> item = Class.forName("net.minecraft.item.Item");
            Class<?> rl = Class.forName("net.minecraft.util.ResourceLocation");
            Class<?> forge = Class.forName("net.minecraftforge.fml.common.registry.ForgeRegistries");
            mGetTileEntity = world.getMethod("func_175625_s", pos);
            mGetBlockState = world.getMethod("func_180495_p", pos);
            mGetProperty = state.getMethod("func_177229_b", property);
            fEmpty = stack.getField("field_190927_a");
            mStackIsEmpty = stack.getMethod("func_190926_b");
            ctorStack = stack.getConstructor(item, int.class);
            ctorResourceLocation = rl.getConstructor(String.class);
            itemRegistry = forge.getField("ITEMS").get(null);
            Class<?> c = itemRegistry.getClass();
            // getValue is searched from the registry's runtime class upward, stopping at the first
            // class where a public getValue taking the location type resolves; available then
            // depends only on whether this search succeeded.
            while (c != null && mRegistryGetValue == null) {
                try {
                    mRegistryGetValue = c.getMethod("getValue", rl);
                } catch (Throwable ignore) {
                }
                c = c.getSuperclass();
            }
            available = mRegistryGetValue != null;
        } catch (Throwable ex) {
            available = false;
            DraleRiaTransformer.log("LootOverride unavailable: " + ex);
        }
        return available;
    }

    public static void onOpen(Object block, Object world, Object pos) {
        // Nothing runs while the feature is off or after any reflective handle failed to resolve.
        if (!DraleRiaConfig.cystLootEnabled || !init()) {
            return;
        }
        try {
            // Worlds whose remote flag reads true are skipped; if the flag can't be read the world
            // is not skipped.
            if (block == null || world == null || pos == null || isRemote(world)) {
                return;
            }
            Object tile = mGetTileEntity.invoke(world, pos);
            if (tile == null) {
                return;
            }
            // each container is filled only once, also after its chunk is reloaded (markFilled)
            synchronized (DONE) {
                // markFilled both tests and sets the persistent flag, so a fresh tile comes back
                // false here and is marked in the same step.
                if (DONE.containsKey(tile) || markFilled(tile)) {
                    return;
                }
                // Recorded before the inventory is checked, so a tile without a usable slot list
                // is still not tried again while it stays loaded.
                DONE.put(tile, Boolean.TRUE);
            }
            // The list is the tile's own slot list, so fill changes the container directly, and
            // markDirty afterwards flags the tile as changed.
            List<Object> inventory = itemsOf(tile);
            if (inventory == null || inventory.isEmpty()) {
                return;
            }
            // An unreadable variant gives an empty string as the key for the configured entries.
            fill(inventory, DraleRiaConfig.cystLootEntriesFor(variantOf(block, world, pos)), world, pos);
            markDirty(tile);
        } catch (Throwable ex) {
            DraleRiaTransformer.log("LootOverride error: " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Sets the fill mark in the tile's Forge data, which is saved with the tile, and tells whether
     * it was set already. False when the data can't be reached.
     */
    private static boolean markFilled(Object tile) {
        try {
            Object data = tile.getClass().getMethod("getTileData").invoke(tile);
            // Anything but Boolean.TRUE counts as not set, so only an earlier write by this method
            // makes this branch return.
            if (Boolean.TRUE.equals(data.getClass().getMethod("func_74767_n", String.class).invoke(data, FILLED_KEY))) {
                return true;
            }
            data.getClass().getMethod("func_74757_a", String.class, boolean.class).invoke(data, FILLED_KEY, true);
        } catch (Throwable ignore) {
        }
        return false;
    }

    private static void markDirty(Object tile) {
        try {
            tile.getClass().getMethod("func_70296_d").invoke(tile);
        } catch (Throwable ignore) {
        }
    }

    private static boolean isRemote(Object world) {
        try {
            Field field = world.getClass().getField("field_72995_K");
            return Boolean.TRUE.equals(field.get(world));
        } catch (Throwable ex) {
            return false;
        }
    }

    private static String variantOf(Object block, Object world, Object pos) {
        try {
            // VARIANT is read as a static field of the block's runtime class and used as the
            // property queried on the current block state; the value is stringified and
            // lowercased, and any failure gives an empty string.
            Field field = block.getClass().getField("VARIANT");
            Object property = field.get(null);
            Object state = mGetBlockState.invoke(world, pos);
            return String.valueOf(mGetProperty.invoke(state, property)).toLowerCase();
        } catch (Throwable ex) {
            return "";
        }
    }

    private static List<Object> itemsOf(Object tile) {
        try {
            // First choice is a no-arg method on the tile; if it is missing or throws, a declared
            // field named items is searched for up the class chain.
            return asList(tile.getClass().getMethod("func_190576_q").invoke(tile));
        } catch (Throwable ignore) {
        }
        Class<?> c = tile.getClass();
        while (c != null && c != Object.class) {
            try {
                // The first class that declares items ends the search, even when its value is not
                // a List and the result is null.
                Field field = c.getDeclaredField("items");
                field.setAccessible(true);
                return asList(field.get(tile));
            } catch (Throwable ignore) {
                c = c.getSuperclass();
            }
        }
        return null;
    }

    private static List<Object> asList(Object value) {
        // Unchecked cast: element types are not verified, and the returned list is the same object
        // the tile holds.
        return value instanceof List ? (List<Object>) value : null;
    }

    private static void fill(List<Object> items, List<Object[]> entries, Object world, Object pos) throws Exception {
        // Shared empty-stack constant used to clear slots.
        Object empty = fEmpty.get(null);
        // hasItem is taken before any clearing and is only consulted by the onlyempty mode.
        boolean hasItem = false;
        for (Object item : items) {
            if (item != null && !Boolean.TRUE.equals(mStackIsEmpty.invoke(item))) {
                hasItem = true;
                break;
            }
        }
        // modes: "srp" random slots, "onlyempty" fill untouched containers, "append" keep contents, otherwise replace
        String mode = (DraleRiaConfig.cystLootMode == null ? "srp" : DraleRiaConfig.cystLootMode).toLowerCase();
        // A null mode falls back to srp; srp returns here and never reaches the cursor loop below.
        if ("srp".equals(mode)) {
            srpFill(items, entries, world, pos);
            return;
        } else if ("onlyempty".equals(mode)) {
            if (hasItem) {
                return;
            }
        } else if (!"append".equals(mode)) {
            // Any mode other than the three named ones clears every slot first, so writing then
            // starts at slot 0.
            for (int i = 0; i < items.size(); i++) {
                items.set(i, empty);
            }
        }
        // Writing goes into empty slots only: it starts at the first one and moves on to the next
        // empty one, skipping slots that hold an item, and stops when no empty slot is left.
        int cursor = nextEmpty(items, 0);
        // Seeded from the world seed and position, so the same container at the same spot gets the
        // same rolls.
        Random random = new Random(seedOf(world, pos));
        // A configured roll count below 1 still gives one roll per entry.
        int rolls = Math.max(1, DraleRiaConfig.cystLootRolls);
        for (Object[] entry : entries) {
            // Each entry is {item id, min count, max count, percent chance}; a differently built
            // entry makes these casts throw, which onOpen catches and logs.
            String id = (String) entry[0];
            int min = (Integer) entry[1];
            int max = (Integer) entry[2];
            double chance = (Double) entry[3];
            // The roll loop also ends once the cursor reaches the list size, so later entries add
            // nothing to a full container.
            for (int roll = 0; roll < rolls && cursor < items.size(); roll++) {
                // Chance is a percentage per roll: with chance 25 a roll passes when nextDouble()
                // is below 0.25, chance 0 never passes and 100 or more always does.
                if (random.nextDouble() * 100.0D >= chance) {
                    continue;
                }
                Object stack = stackFor(id, min, max, random);
                // An unknown id gives null and leaves the cursor in place, so the next passing
                // roll uses the same slot. Example: rolls 2, one entry at chance 100, slots 0 and
                // 2 empty and slot 1 full: the stacks land in slots 0 and 2.
                if (stack != null) {
                    items.set(cursor, stack);
                    cursor = nextEmpty(items, cursor + 1);
                }
            }
        }
    }

    /** The first empty slot at or after {@code from}, or the list's size when there is none. */
    private static int nextEmpty(List<Object> items, int from) throws Exception {
        // Each slot is tested through the stack's own empty check.
        while (from < items.size() && !Boolean.TRUE.equals(mStackIsEmpty.invoke(items.get(from)))) {
            from++;
        }
        return from;
    }

    private static void srpFill(List<Object> items, List<Object[]> entries, Object world, Object pos) throws Exception {
        // srp mode always starts from a fully cleared container, so with no entries the container
        // is left empty.
        Object empty = fEmpty.get(null);
        for (int i = 0; i < items.size(); i++) {
            items.set(i, empty);
        }
        if (entries.isEmpty()) {
            return;
        }
        // The world's own Random is preferred, so srp results are not repeatable; the position
        // seed is used only when that field can't be read.
        Random random = worldRandom(world);
        if (random == null) {
            random = new Random(seedOf(world, pos));
        }
        double slotChance = DraleRiaConfig.cystLootSlotChance;
        for (int i = 0; i < items.size(); i++) {
            // A slot chance of 0 or less fills nothing, 100 or more fills every slot without
            // drawing, and anything between is a per-slot percentage: with 27 slots and chance 30,
            // about 8 slots get a stack.
            if (slotChance <= 0.0D) {
                break;
            }
            if (slotChance < 100.0D && random.nextDouble() * 100.0D >= slotChance) {
                continue;
            }
            // Entries are picked uniformly for each chosen slot; an entry's own chance value is
            // not consulted in this mode.
            Object[] entry = entries.get(random.nextInt(entries.size()));
            Object stack = stackFor((String) entry[0], (Integer) entry[1], (Integer) entry[2], random);
            if (stack != null) {
                items.set(i, stack);
            }
        }
    }

    private static Random worldRandom(Object world) {
        try {
            Field field = world.getClass().getField("field_73012_v");
            Object value = field.get(world);
            return value instanceof Random ? (Random) value : null;
        } catch (Throwable ex) {
            return null;
        }
    }

    private static Object stackFor(String id, int min, int max, Random random) {
        try {
            // The id becomes a location that is looked up in the item registry; a null result
            // means no item is registered under it.
            Object loc = ctorResourceLocation.newInstance(id);
            Object value = mRegistryGetValue.invoke(itemRegistry, loc);
            if (value == null) {
                if (!loggedBadItem) {
                    loggedBadItem = true;
                    DraleRiaTransformer.log("  ! cystloot: 找不到物品 " + id + "（该条目已跳过）");
                }
                return null;
            }
            // Count is uniform in [min, max] when max exceeds min, else min, then raised to at
            // least 1. Example: min 2, max 5 gives 2 + nextInt(4), so 2 to 5; min 0, max 0 gives
            // 1.
            int count = max > min ? min + random.nextInt(max - min + 1) : min;
            return ctorStack.newInstance(value, Math.max(1, count));
        } catch (Throwable ex) {
            // Any reflective failure counts as no stack, which callers treat like an unknown id.
            return null;
        }
    }

    // deterministic per world seed and position
    private static long seedOf(Object world, Object pos) {
        try {
            long worldSeed = ((Number) world.getClass().getMethod("func_72905_C").invoke(world)).longValue();
            long x = ((Number) pos.getClass().getMethod("func_177958_n").invoke(pos)).intValue();
            long y = ((Number) pos.getClass().getMethod("func_177956_o").invoke(pos)).intValue();
            long z = ((Number) pos.getClass().getMethod("func_177952_p").invoke(pos)).intValue();
            // By precedence this is (worldSeed*31 + x*73856093) ^ (y*19349663) ^ (z*83492791);
            // with seed 0 at (1, 0, 0) it gives 73856093.
            return worldSeed * 31 + x * 73856093L ^ y * 19349663L ^ z * 83492791L;
        } catch (Throwable ex) {
            // If the seed or coordinates can't be read, the clock is used and the result is no
            // longer repeatable.
            return System.nanoTime();
        }
    }
}
