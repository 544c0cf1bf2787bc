/*
 * Drives SRParasites entities through short scenarios in the shared dimension 0 world. Each
 * reports which entities remain, their counters or health, or flags on MsgQlipShake, as a string
 * the tests compare with and without each fix. entities() is the common report: the simple class
 * name of each non-player entity in the world's list order, marked (dead) once removed. Config
 * snippets under [fixes] and [dislo] turn single fixes off or set chances, and Host.log is
 * searched for the lines the fixes print.
 */
package draleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.dhanantry.scapeandrunparasites.entity.EntityRemain;
import com.dhanantry.scapeandrunparasites.entity.ai.misc.EntityParasiteBase;
import com.dhanantry.scapeandrunparasites.entity.monster.deterrent.EntityNak;
import com.dhanantry.scapeandrunparasites.entity.monster.hijacked.EntityHiGolem;
import com.dhanantry.scapeandrunparasites.entity.monster.infected.EntityInfDragonE;
import com.dhanantry.scapeandrunparasites.entity.monster.primitive.EntityIki;
import com.dhanantry.scapeandrunparasites.entity.monster.primitive.EntityLum;
import com.dhanantry.scapeandrunparasites.entity.monster.pure.EntityBano;
import com.dhanantry.scapeandrunparasites.init.SRPBlocks;
import com.dhanantry.scapeandrunparasites.init.SRPSpawning;
import com.dhanantry.scapeandrunparasites.network.MsgQlipShake;
import com.dhanantry.scapeandrunparasites.util.config.SRPConfigSystems;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/** Parasites: air cap, colonies, devolving, evolving, grabs and the dislo 21 and 20 rewrites. */
public class ParasiteTest {

    static World world(int dim) {
        return DisloTest.world(dim);
    }

    static String entities(World w) {
        List<String> names = new ArrayList<String>();
        for (Entity e : w.field_72996_f) if (!(e instanceof EntityPlayer)) names.add(e.getClass().getSimpleName() + (e.isDead ? "(dead)" : ""));
        return String.join(" ", names);
    }

    /**
     * Caps air mobs at 2 and tries three dragon spawns. With the fix the third is refused, so two
     * dragons remain; without it all three enter. checkColoLock then gives false with colonies
     * unlocked and true when enableColonyUnlock is off.
     */
    public static String airCapAndColonies() {
        SRPConfigSystems.mobAirCap = 2;
        SRPSpawning.DimensionHandler h = new SRPSpawning.DimensionHandler();
        for (int i = 0; i < 3; i++) h.trySpawn(world(0), new EntityInfDragonE(world(0)));
        return entities(world(0)) + " | " + h.checkColoLock(world(0));
    }

    @Test
    public void dragonCountsAgainstAirCapAndColoniesUnlock() throws Exception {
        assertEquals("EntityInfDragonE EntityInfDragonE | false", Host.run(null, ParasiteTest.class, "airCapAndColonies"));
        assertEquals("EntityInfDragonE EntityInfDragonE EntityInfDragonE | true",
                Host.run("[fixes]\nenableDragonAirCapFix=false\nenableColonyUnlock=false\n", ParasiteTest.class,
                        "airCapAndColonies"));
    }

    /**
     * Kills a Bano and an Iki with 100 generic damage each. By default each counts one death and
     * both lie dead with nothing new spawned. With disableColonyDevolve=false, deaths stay 0, both
     * are still listed alive, and an extra Iki and a Lum appear.
     */
    public static String deaths() {
        EntityBano bano = new EntityBano(world(0));
        EntityIki iki = new EntityIki(world(0));
        world(0).spawnEntity(bano);
        world(0).spawnEntity(iki);
        bano.func_70097_a(DamageSource.GENERIC, 100F);
        iki.func_70097_a(DamageSource.GENERIC, 100F);
        return bano.deaths + " " + iki.deaths + " | " + entities(world(0));
    }

    @Test
    public void parasitesNoLongerDevolve() throws Exception {
        assertEquals("1 1 | EntityBano(dead) EntityIki(dead)", Host.run(null, ParasiteTest.class, "deaths"));
        assertEquals("0 0 | EntityBano EntityIki EntityIki EntityLum",
                Host.run("[fixes]\ndisableColonyDevolve=false\n", ParasiteTest.class, "deaths"));
    }

    /**
     * Sets the kill count, puts field_70173_aa at 19 and spawns the entity in its own world. A
     * caller may overwrite field_70173_aa afterwards, as the third Lum does with 20.
     */
    static EntityParasiteBase primitive(EntityParasiteBase p, double kills) {
        p.killcount = kills;
        p.field_70173_aa = 19;
        p.field_70170_p.spawnEntity(p);
        return p;
    }

    /**
     * Sets up an Iki with 6 kills and a Lum with 5, both at 19, a Lum with 6 at 20, and an Iki
     * with 6 in the world named client. After one tick each, the default run turns only the first
     * Iki into EntityIkiAdapted, which is listed last. Both Lums and the client Iki stay as they
     * were. With the fix off nothing evolves.
     */
    public static String evolutions() {
        primitive(new EntityIki(world(0)), 6);
        primitive(new EntityLum(world(0)), 5);
        primitive(new EntityLum(world(0)), 6).field_70173_aa = 20;
        World client = new World(0, true);
        primitive(new EntityIki(client), 6);
        world(0).tickEntities();
        client.tickEntities();
        return entities(world(0)) + " | " + entities(client);
    }

    @Test
    public void primitivesEvolvePastAdaptedKills() throws Exception {
        assertEquals("EntityLum EntityLum EntityIkiAdapted | EntityIki", Host.run(null, ParasiteTest.class, "evolutions"));
        assertTrue(Host.log.contains("ParasiteEvolve: Iki/Lum 进化分支已接管"));
        assertEquals("EntityIki EntityLum EntityLum | EntityIki",
                Host.run("[fixes]\nprimitiveEvolveFix=false\n", ParasiteTest.class, "evolutions"));
    }

    /**
     * Grabs the same player with a Nak, then a HiGolem, reading the static shakeTicks and
     * screenDark after each. shakeTicks is zeroed in between, so the second 40 comes from the
     * golem alone. screenDark is not reset, so a true from the first grab would still show in the
     * second reading.
     */
    public static String grabs() {
        EntityPlayer player = new EntityPlayer(world(0));
        new EntityNak(world(0)).grab(player);
        String nak = MsgQlipShake.shakeTicks + " " + MsgQlipShake.screenDark;
        MsgQlipShake.shakeTicks = 0;
        new EntityHiGolem(world(0)).grab(player);
        return nak + " " + MsgQlipShake.shakeTicks + " " + MsgQlipShake.screenDark;
    }

    @Test
    public void grabNoLongerDarkensTheScreen() throws Exception {
        assertEquals("40 false 40 false", Host.run(null, ParasiteTest.class, "grabs"));
        assertEquals("40 true 40 true", Host.run("[fixes]\ndisableGrabDarkScreen=false\n", ParasiteTest.class, "grabs"));
    }

    /**
     * Two parasites flagged disloNumberTwentyone take 10 generic damage; one has fire set to 40.
     * The cold one reads 18.0 with the rewrite and 20.0 with fixTwentyOne off. The burning one
     * reads 10.0 either way.
     */
    public static String immortalHits() {
        EntityParasiteBase cold = new EntityParasiteBase(world(0));
        EntityParasiteBase burning = new EntityParasiteBase(world(0));
        cold.disloNumberTwentyone = true;
        burning.disloNumberTwentyone = true;
        burning.fire = 40;
        cold.func_70097_a(DamageSource.GENERIC, 10F);
        burning.func_70097_a(DamageSource.GENERIC, 10F);
        return cold.health + " " + burning.health;
    }

    @Test
    public void disloTwentyOneReducesDamage() throws Exception {
        assertEquals("18.0 10.0", Host.run(null, ParasiteTest.class, "immortalHits"));
        assertEquals("20.0 10.0", Host.run("[dislo]\nfixTwentyOne=false\n", ParasiteTest.class, "immortalHits"));
    }

    /**
     * Puts a gore block under a remain at 4.5, 64, 4.5 and ticks the world 45 times. The report
     * lists the surviving entities, whether the remain died, and which block now stands at the
     * gore position.
     */
    public static String remains() {
        World w = world(0);
        BlockPos pos = new BlockPos(4, 64, 4);
        w.func_180501_a(pos, SRPBlocks.Gore.func_176223_P(), 3);
        EntityRemain remain = new EntityRemain(w);
        remain.setPosition(4.5, 64, 4.5);
        w.spawnEntity(remain);
        for (int i = 0; i < 45; i++) w.tickEntities();
        return entities(w) + " " + remain.isDead + " " + w.func_180495_p(pos).getBlock().getRegistryName();
    }

    @Test
    public void remainsReviveByChance() throws Exception {
        // At chance 100 the remain dies, an Iki appears and the gore stays.
        assertEquals("EntityIki true srparasites:gore", Host.run("[dislo]\ntwentyReviveChance=100\n", ParasiteTest.class, "remains"));
        // At chance 0 the remain dies alone and the gore turns to air. The leading space is
        // entities() returning an empty string.
        assertEquals(" true minecraft:air",
                Host.run("[dislo]\ntwentyReviveChance=0\ndebug=true\n", ParasiteTest.class, "remains"));
        assertTrue(Host.log.contains("remain roll: fail"));
        // With fixTwentyRevive off, even chance 0 revives an Iki and keeps the gore.
        assertEquals("EntityIki true srparasites:gore",
                Host.run("[dislo]\ntwentyReviveChance=0\nfixTwentyRevive=false\n", ParasiteTest.class, "remains"));
    }
}
