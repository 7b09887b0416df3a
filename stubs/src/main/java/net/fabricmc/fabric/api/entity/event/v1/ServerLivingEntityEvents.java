// Stand-in for Fabric API's ServerLivingEntityEvents: only AFTER_DEATH.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {
    public static final Event<AfterDeath> AFTER_DEATH = Event.create(l -> (e, s) -> l.forEach(x -> x.afterDeath(e, s)));

    public interface AfterDeath { void afterDeath(LivingEntity entity, DamageSource damageSource); }

    private ServerLivingEntityEvents() {
    }
}
