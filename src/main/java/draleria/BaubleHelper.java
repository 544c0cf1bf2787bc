/*
 * Equips an item stack into a player's bauble slot through reflection, so this class loads and
 * runs even when the accessory API is not installed. init looks up the API entry point, the
 * handler's slot methods and the stack emptiness check once and caches them in static fields. It
 * also records whether every lookup succeeded. tryEquip calls init first and gives up if it
 * failed, then walks the slots in order and places the stack in the first empty slot the handler
 * accepts.
 */
package draleria;

import java.lang.reflect.Method;

/**
 * 把物品装备到饰品栏的反射助手 —— 避免编译期直接依赖 Baubles 的类（mod 可以没装）。
 *
 * <p>用到的 Baubles API：</p>
 * <pre>
 *   baubles.api.BaublesApi.getBaublesHandler(player)  →  IBaublesItemHandler
 *   IBaublesItemHandler: getSlots() / getStackInSlot(i) / setStackInSlot(i,s)
 *                        / isItemValidForSlot(i,s,p)
 * </pre>
 *
 * <p>Baubles 未装时 {@link #tryEquip} 返回 false。</p>
 */
public final class BaubleHelper {

    /**
     * Set before the lookups begin, so a failed init is never retried; later calls just return the
     * cached available flag.
     */
    private static boolean initialised;
    private static boolean available;

    private static Method mGetHandler;
    private static Method mGetSlots;
    private static Method mGetStackInSlot;
    private static Method mSetStackInSlot;
    private static Method mIsItemValidForSlot;
    private static Method mIsEmpty;

    private BaubleHelper() {
    }

    /**
     * Synchronized so two callers cannot both run the lookups or read half-filled method fields.
     */
    private static synchronized boolean init() {
        if (initialised) {
            return available;
        }
        initialised = true;
        try {
            Class<?> baublesApi = Class.forName("baubles.api.BaublesApi");
            Class<?> player = Class.forName("net.minecraft.entity.player.EntityPlayer");
            Class<?> stack = Class.forName("net.minecraft.item.ItemStack");
            Class<?> entityLB = Class.forName("net.minecraft.entity.EntityLivingBase");
            Class<?> handler = Class.forName("baubles.api.cap.IBaublesItemHandler");

            mGetHandler = baublesApi.getMethod("getBaublesHandler", player);
            mGetSlots = handler.getMethod("getSlots");
            mGetStackInSlot = handler.getMethod("getStackInSlot", int.class);
            mSetStackInSlot = handler.getMethod("setStackInSlot", int.class, stack);
            mIsItemValidForSlot = handler.getMethod("isItemValidForSlot", int.class, stack, entityLB);
            // 先试 SRG 名 func_190926_b，找不到再用 isEmpty
            try {
                mIsEmpty = stack.getMethod("func_190926_b");
            } catch (NoSuchMethodException e) {
                mIsEmpty = stack.getMethod("isEmpty");
            }
            available = true;
        } catch (Throwable t) {
            available = false;
            DraleRiaTransformer.log("BaubleHelper unavailable: " + t);
        }
        return available;
    }

    /**
     * 尝试把 {@code stack} 装备到 {@code player} 的第一个空且合法的饰品栏。
     *
     * @return 已装备 true；否则 false
     */
    public static boolean tryEquip(Object stack, Object player) {
        if (stack == null || player == null || !init()) {
            return false;
        }
        try {
            Object empty = mIsEmpty.invoke(stack);
            // An empty input stack is never equipped.
            if (Boolean.TRUE.equals(empty)) {
                return false;
            }
            // A static call, so the receiver is null; a null handler means the player has no
            // bauble inventory to fill.
            Object handler = mGetHandler.invoke(null, player);
            if (handler == null) {
                return false;
            }
            int slots = ((Number) mGetSlots.invoke(handler)).intValue();
            for (int i = 0; i < slots; i++) {
                Object existing = mGetStackInSlot.invoke(handler, i);
                // A slot counts as free when it holds null or a stack that reports itself empty;
                // occupied slots are skipped.
                boolean existingEmpty = existing == null
                        || Boolean.TRUE.equals(mIsEmpty.invoke(existing));
                if (!existingEmpty) {
                    continue;
                }
                // The player object is passed as the living-entity argument of the validity check.
                Object valid = mIsItemValidForSlot.invoke(handler, i, stack, player);
                if (Boolean.TRUE.equals(valid)) {
                    // Returns right after the first placement, so at most one slot receives the
                    // stack reference.
                    mSetStackInSlot.invoke(handler, i, stack);
                    return true;
                }
            }
        } catch (Throwable ignored) {
            // any reflection failure counts as not equipped
        }
        return false;
    }
}
