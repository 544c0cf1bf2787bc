// Stand-in for ScalingHealth's HeartDisplayHandler: draws the player's hearts; while hurt they
// blink between the current health and the health before the hit.
package net.silentchaos512.scalinghealth.client;

import net.minecraft.entity.player.EntityPlayer;

public class HeartDisplayHandler {
    public int playerHealth;
    public int lastPlayerHealth;
    /** What the last frame drew. */
    public String drawn = "";

    public void renderHearts(int width, int height, EntityPlayer player) {
        int health = (int) Math.ceil(player.func_110143_aJ());
        boolean blink = player.field_70172_ad / 3 % 2 == 1;
        if (health < this.playerHealth && player.field_70172_ad > 0) {
            this.lastPlayerHealth = this.playerHealth;
        } else if (player.field_70172_ad <= 0) {
            this.lastPlayerHealth = health;
        }
        this.playerHealth = health;
        drawn = "hearts " + (blink ? this.lastPlayerHealth : health) + (blink ? " blink" : "") + " at " + (width / 2 - 91) + "," + (height - 39);
    }
}
