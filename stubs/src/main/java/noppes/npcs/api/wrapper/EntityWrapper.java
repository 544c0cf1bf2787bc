// Stand-in for CustomNPCs' EntityWrapper: the scripting API's view of an entity.
package noppes.npcs.api.wrapper;

import net.minecraft.entity.Entity;

public class EntityWrapper {
    protected Entity entity;

    public EntityWrapper(Entity entity) {
        this.entity = entity;
    }

    public void setRotation(float rotation) {
        entity.field_70177_z = rotation;
    }
}
