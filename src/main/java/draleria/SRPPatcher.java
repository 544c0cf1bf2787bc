/*
 * Rewrites the bytecode of a fixed set of classes as they load, using the ASM tree API. patch
 * parses the bytes into a ClassNode and picks one routine by class name, most of them gated by a
 * DraleRiaConfig flag. It then runs two passes that apply across classes: the
 * SoundHandler.playSound redirect for classes under the SRP prefix, and the onDeath rewrite for
 * classes whose simple name is in DEVOLVE_TARGETS. Most routines find a short instruction pattern,
 * splice in a static call to a draleria helper or remove or swap nodes, and report whether
 * anything changed; many first look for their own call so an already edited method is left alone.
 * Only a reported change makes patch write a new class, with maxima recomputed but stack map
 * frames not, so each edit must keep the frames already in the method valid.
 */
package draleria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TableSwitchInsnNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Bytecode patcher entry point. Dispatches each target class to the
 * appropriate patch routine.
 */
public final class SRPPatcher {

    /**
     * Internal, slash-separated package prefix. Besides building the names below, patch uses it to
     * decide which classes get the playSound redirect.
     */
    public static final String SRP = "com/dhanantry/scapeandrunparasites/";
    /**
     * Internal names of classes outside the SRP package; patch matches each of these by exact
     * equality.
     */
    private static final String RC_WGS = "ivorius/reccomplex/world/gen/feature/WorldGenStructures";

    private static final String CNPC_ENTITY_WRAPPER = "noppes/npcs/api/wrapper/EntityWrapper";

    private static final String SH_HEART_HANDLER = "net/silentchaos512/scalinghealth/client/HeartDisplayHandler";

    /**
     * EntityIki also appears in DEVOLVE_TARGETS, so with the devolve flag on it gets the onDeath
     * rewrite in addition to the evolve hook.
     */
    private static final String ENTITY_IKI = SRP + "entity/monster/primitive/EntityIki";
    private static final String ENTITY_LUM = SRP + "entity/monster/primitive/EntityLum";
    /**
     * The $1 suffix names the first anonymous class inside ItemCompass; patchCompassAnyDimension
     * edits its func_185085_a.
     */
    private static final String COMPASS_PROPERTY = SRP + "item/ItemCompass$1";

    /**
     * EntityRanrac and EntityRanracAdapted are also devolve targets by simple name, so both the
     * grab edit and the onDeath rewrite can apply to them.
     */
    private static final String ENTITY_NAK = SRP + "entity/monster/deterrent/EntityNak";
    private static final String ENTITY_HI_GOLEM = SRP + "entity/monster/hijacked/EntityHiGolem";
    private static final String ENTITY_SPE_HUMAN = SRP + "entity/monster/infected/special/EntitySpeHuman";
    private static final String ENTITY_RANRAC = SRP + "entity/monster/primitive/EntityRanrac";
    private static final String ENTITY_RANRAC_ADAPTED = SRP + "entity/monster/adapted/EntityRanracAdapted";
    private static final String ENTITY_SPE_BEAR = SRP + "entity/monster/infected/special/EntitySpeBear";

    /** Entities whose grab sends an MsgQlipShake with the dark-screen flag. */
    private static final Set<String> DARK_SCREEN_ENTITIES = new HashSet<>(Arrays.asList(
            ENTITY_NAK,
            ENTITY_HI_GOLEM,
            ENTITY_SPE_HUMAN,
            ENTITY_RANRAC,
            ENTITY_RANRAC_ADAPTED,
            ENTITY_SPE_BEAR
    ));

    /**
     * Tomb tile entity that receives four bauble-layout hooks: restore, attach, NBT write and NBT
     * read.
     */
    private static final String TOMB_TE = "com/lothrazar/simpletomb/block/TileEntityTomb";

    /**
     * patchXatVip replaces its loadJsonFromUrl body.
     */
    private static final String XAT_VIP_HANDLER = "xzeroair/trinkets/vip/VIPHandler";

    /**
     * Its onPlayerDeath receives the TombBaubleLayout.capture hook.
     */
    private static final String TOMB_EVENTS = "com/lothrazar/simpletomb/event/PlayerTombEvents";

    /**
     * Call owner that both injectMusicGuard and patchMusicStops match on.
     */
    private static final String SOUND_HANDLER = "net/minecraft/client/audio/SoundHandler";

    /**
     * Owner of the MUSIC constant that anchors the pattern in patchMusicStops.
     */
    private static final String SOUND_CATEGORY = "net/minecraft/util/SoundCategory";

    /**
     * Exact internal names accepted by isTarget. A name must be listed here, or carry a devolve
     * simple name, before patch looks at it. Some dispatch branches match with endsWith, but only
     * names that have already passed this exact check reach them.
     */
    private static final String[] TARGETS = {
            SRP + "proxy/ClientProxy",
            SRP + "network/SRPPacketMusicTrackCancelUpdateClientEvoPhase$Handler",
            SRP + "network/SRPPacketUpdateEvoPhaseClient$Handler",
            SRP + "util/handlers/SRPEventHandlerBus",
            SRP + "world/SRPSaveData",
            SRP + "world/SRPWorldData",
            SRP + "entity/projectile/EntityProjectileWebball",
            SRP + "entity/projectile/EntityMeteor",
            SRP + "entity/monster/infected/EntityInfDragonE",
            SRP + "init/SRPSpawning$DimensionHandler",
            "com/lothrazar/simpletomb/helper/EntityHelper",
            "net/minecraftforge/client/GuiIngameForge",
            SRP + "block/BlockParasiteLoot",
            SRP + "tileentity/TileEntityParasiteLoot",
            SRP + "bestiary/client/gui/CelestialEventsPage",
            SRP + "client/celestial/BlackSkyClientEvents",
            SRP + "client/renderer/LayerVenkrolTornado",
            SRP + "client/weather/SRPBlizzardDirectionClient",
            SRP + "world/gen/feature/util/WorldGenMeteorImpactUtil",
            SRP + "entity/ai/misc/EntityParasiteBase",
            SRP + "entity/EntityRemain",
            RC_WGS,
            SH_HEART_HANDLER,
            CNPC_ENTITY_WRAPPER,
            TOMB_TE,
            TOMB_EVENTS,
            XAT_VIP_HANDLER,
            ENTITY_NAK,
            ENTITY_HI_GOLEM,
            ENTITY_SPE_HUMAN,
            ENTITY_RANRAC,
            ENTITY_RANRAC_ADAPTED,
            ENTITY_SPE_BEAR,
            COMPASS_PROPERTY,
            ENTITY_IKI,
            ENTITY_LUM,
    };

    /**
     * No instances; every member is static.
     */
    private SRPPatcher() {
    }

    /**
     * Tries an exact match against TARGETS first. Otherwise it compares only the simple name after
     * the last slash, so a class in any package whose simple name is in DEVOLVE_TARGETS also
     * counts.
     */
    public static boolean isTarget(String slashName) {
        for (String t : TARGETS) {
            if (t.equals(slashName)) return true;
        }
        return isDevolveTarget(slashName);
    }

    /**
     * @return patched bytes, or the original input when nothing changed
     */
    public static byte[] patch(String name, byte[] original) {
        // Non-targets and null input come back as the same reference, untouched. name must be in
        // slash form, not a dotted binary name.
        if (!isTarget(name) || original == null) return original;
        try {
            ClassNode cn = new ClassNode();
            // Reading with flags 0 keeps labels, line numbers and the class's stack map frames as
            // nodes. That is why the matchers step over LabelNode, LineNumberNode and FrameNode
            // with nextReal and prevReal.
            new ClassReader(original).accept(cn, 0);

            // Exactly one branch below assigns this; false means no dispatched routine reported an
            // edit.
            boolean changed;
            if (name.equals(SRP + "proxy/ClientProxy")) {
                // With the flag off, && short-circuits, so the routine never runs and the class
                // stays as read.
                changed = DraleRiaConfig.enableMusicFix && patchMusicStops(cn, "playMovingSound");
            } else if (name.endsWith("SRPPacketMusicTrackCancelUpdateClientEvoPhase$Handler")
                    || name.endsWith("SRPPacketUpdateEvoPhaseClient$Handler")) {
                changed = DraleRiaConfig.enableMusicFix && patchMusicStops(cn, "handle");
            } else if (name.endsWith("SRPEventHandlerBus")) {
                // The two music edits are combined with |=, so both run even when the first
                // already reported a change.
                boolean a = false;
                if (DraleRiaConfig.enableMusicFix) {
                    a |= patchMusicStops(cn, "soundThree");
                    a |= gutSoundTwo(cn);
                }
                boolean d = DraleRiaConfig.disloFixFourStat && patchDisloFourValue(cn);
                // Unlike its neighbours, the per-dimension timer patch has no config flag and runs
                // whenever this class is patched.
                boolean perDim = patchDisloPerDim(cn);
                changed = a || d || perDim;
            } else if (name.endsWith("SRPSaveData")) {
                // Three independent edits, each computed in its own statement, so one returning
                // true never skips the others.
                boolean m = DraleRiaConfig.enableDisloMessages && localizeDisloMessages(cn);
                boolean e = DraleRiaConfig.enableDisloCrashFix && patchEndDislo(cn);
                boolean ev = DraleRiaConfig.evolutionIgnoreDifficulty && patchEvolutionDifficulty(cn);
                changed = m || e || ev;
            } else if (name.endsWith("SRPWorldData")) {
                changed = DraleRiaConfig.enableCompassFix && patchCompass(cn);
            } else if (name.endsWith("EntityProjectileWebball")) {
                changed = DraleRiaConfig.enableWebballFix && patchWebball(cn);
            } else if (name.equals(SRP + "entity/projectile/EntityMeteor")) {
                changed = DraleRiaConfig.meteorStuckFix && patchMeteorStuck(cn);
            } else if (name.equals(SRP + "entity/monster/infected/EntityInfDragonE")) {
                changed = DraleRiaConfig.dragonAirCapFix && patchDragonCanFly(cn);
            } else if (name.endsWith("SRPSpawning$DimensionHandler")) {
                changed = DraleRiaConfig.enableColonyUnlock && patchColoLock(cn);
            } else if (name.equals("com/lothrazar/simpletomb/helper/EntityHelper")) {
                changed = DraleRiaConfig.enableTombBaubles && patchAutoequip(cn);
            } else if (name.equals(SRP + "block/BlockParasiteLoot")) {
                changed = DraleRiaConfig.cystLootEnabled && injectLootHook(cn);
            } else if (name.equals(SRP + "tileentity/TileEntityParasiteLoot")) {
                changed = DraleRiaConfig.cystLootEnabled && patchLootValidity(cn);
            } else if (name.endsWith("WorldGenMeteorImpactUtil")) {
                changed = DraleRiaConfig.meteorFloatingDecorFix && patchMeteorExtraClear(cn);
            } else if (name.endsWith("EntityParasiteBase")) {
                changed = DraleRiaConfig.disloFixTwentyOne && patchDisloTwentyOne(cn);
            } else if (name.endsWith("entity/EntityRemain")) {
                changed = DraleRiaConfig.disloFixTwentyRevive && patchRemainRevive(cn);
            } else if (name.equals("net/minecraftforge/client/GuiIngameForge")) {
                // Not gated on bossBarEnabled: the hook also draws the SRP status panel, and
                // BossHudRenderer.render checks bossBarEnabled itself after that.
                changed = injectBossHud(cn);
            } else if (name.equals(RC_WGS)) {
                changed = DraleRiaConfig.rcDeterministicSeed && patchRcRandom(cn);
            } else if (name.equals(SH_HEART_HANDLER)) {
                changed = DraleRiaConfig.scalingHeartBlinkFix && patchScalingHeartBlink(cn);
            } else if (name.equals(CNPC_ENTITY_WRAPPER)) {
                // Not gated: the setRotation hook is applied whenever this class is a target.
                changed = patchNpcSetRotation(cn);
            } else if (name.equals(TOMB_TE)) {
                // All four tomb hooks share one flag. Each is computed separately, so when one
                // method is not found the other hooks still apply.
                boolean a = DraleRiaConfig.tombBaubleLayout && injectBaubleLayoutRestore(cn);
                boolean b = DraleRiaConfig.tombBaubleLayout && injectBaubleLayoutAttach(cn);
                boolean c = DraleRiaConfig.tombBaubleLayout && injectBaubleLayoutWrite(cn);
                boolean d = DraleRiaConfig.tombBaubleLayout && injectBaubleLayoutRead(cn);
                changed = a || b || c || d;
            } else if (name.equals(TOMB_EVENTS)) {
                changed = DraleRiaConfig.tombBaubleLayout && injectBaubleLayoutCapture(cn);
            } else if (name.equals(XAT_VIP_HANDLER)) {
                // Not gated: the VIP loader body is always replaced.
                changed = patchXatVip(cn);
            } else if (DARK_SCREEN_ENTITIES.contains(name)) {
                // The set lookup comes after every exact-name branch, and none of those names
                // matches an earlier branch, so each of the six entities reaches only this routine
                // in the dispatch.
                changed = DraleRiaConfig.disableGrabDarkScreen && patchGrabDarkScreen(cn);
            } else if (name.equals(COMPASS_PROPERTY)) {
                changed = DraleRiaConfig.compassAnyDimension && patchCompassAnyDimension(cn);
            } else if (name.equals(ENTITY_IKI)
                    || name.equals(ENTITY_LUM)) {
                // Not gated by config; the evolve hook always goes into these two classes.
                changed = patchPrimitiveEvolve(cn);
            } else {
                // Classes accepted only through DEVOLVE_TARGETS land here and depend on the pass
                // after the dispatch.
                changed = false;
            }

            // Routes every SoundHandler.playSound call in SRP classes through MusicGuard.
            if (DraleRiaConfig.blockAllSrpMusic && name.startsWith(SRP)) {
                changed |= injectMusicGuard(cn);
            }

            // Also runs after the dispatch, so a class such as EntityRanrac can receive both the
            // grab edit and the onDeath rewrite.
            if (isDevolveTarget(name)) {
                changed |= DraleRiaConfig.disableColonyDevolve && patchDevolve(cn);
            }

            // Returning the input array itself skips the rewrite, so classes with no edit keep
            // their exact bytes.
            if (!changed) return original;
            // COMPUTE_MAXS recomputes max stack and max locals for every method but not frames.
            // Frames come from the FrameNodes read in, so no edit may add a branch target without
            // a matching frame.
            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            cn.accept(cw);
            return cw.toByteArray();
        } catch (Throwable t) {
            DraleRiaTransformer.log("patch failed for " + name + " -> " + t);
            return original;
        }
    }

    /**
     * Replaces the body of isValidParasiteLootItem with a call to LootRules.isValid.
     */
    private static boolean patchLootValidity(ClassNode cn) {
        // Lookup is by name only; see method.
        MethodNode mn = method(cn, "isValidParasiteLootItem");
        if (mn == null) {
            DraleRiaTransformer.log("  ! isValidParasiteLootItem not found in " + cn.name);
            return false;
        }
        // The whole body is removed. Handlers and local-variable entries are cleared as well,
        // because they point at labels that no longer exist in the list.
        mn.instructions.clear();
        if (mn.tryCatchBlocks != null) mn.tryCatchBlocks.clear();
        if (mn.localVariables != null) mn.localVariables.clear();
        // New body: pass local 0 to LootRules.isValid and return its boolean. The code is
        // straight-line, so it needs no frame.
        mn.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
        mn.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "draleria/LootRules",
                "isValid", "(Ljava/lang/Object;)Z", false));
        mn.instructions.add(new InsnNode(Opcodes.IRETURN));
        // These values match the new body; the COMPUTE_MAXS writer in patch recomputes them
        // anyway.
        mn.maxStack = 1;
        mn.maxLocals = 1;
        DraleRiaTransformer.log("  " + cn.name + ": loot item whitelist relaxed");
        return true;
    }

    /**
     * Calls DisloTweaks.clearExtraVegetation with the method's arguments
     * before the last RETURN of clearVegetationInArea.
     */
    private static boolean patchMeteorExtraClear(ClassNode cn) {
        MethodNode mn = method(cn, "clearVegetationInArea");
        if (mn == null) {
            DraleRiaTransformer.log("  ! clearVegetationInArea not found in " + cn.name);
            return false;
        }
        // Skips the edit when hasHelperCall finds a matching call already present.
        if (hasHelperCall(mn, "clearExtraVegetation")) return false;
        // Keeps the last RETURN in list order. Any earlier return leaves the method without
        // running the hook.
        AbstractInsnNode ret = null;
        for (AbstractInsnNode insn : mn.instructions) {
            if (insn.getOpcode() == Opcodes.RETURN) ret = insn;
        }
        if (ret == null) return false;
        InsnList in = new InsnList();
        // Passes locals 0 to 4 as they are: two references, then three ints, matching the hook's
        // descriptor. The method's own locals in those slots must have those types, or the class
        // will not verify.
        in.add(new VarInsnNode(Opcodes.ALOAD, 0));
        in.add(new VarInsnNode(Opcodes.ALOAD, 1));
        in.add(new VarInsnNode(Opcodes.ILOAD, 2));
        in.add(new VarInsnNode(Opcodes.ILOAD, 3));
        in.add(new VarInsnNode(Opcodes.ILOAD, 4));
        in.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "draleria/DisloTweaks",
                "clearExtraVegetation", "(Ljava/lang/Object;Ljava/lang/Object;III)V", false));
        mn.instructions.insertBefore(ret, in);
        DraleRiaTransformer.log("  " + cn.name + ": meteor extra clear hooked");
        return true;
    }

    /**
     * Hooks DisloTweaks.enterApplyDislo at the head of applyDislo and, inside the
     * disloNumberFour block, replaces each (double) (1 + level) factor
     * (ICONST_1 ILOAD IADD I2D) with DisloTweaks.fourStatMultiplier().
     */
    private static boolean patchDisloFourValue(ClassNode cn) {
        MethodNode mn = method(cn, "applyDislo");
        if (mn == null) {
            DraleRiaTransformer.log("  ! applyDislo not found in " + cn.name);
            return false;
        }
        // The head hook has its own guard, separate from the factor rewrite, so a second run
        // neither adds it again nor needs any factor left to rewrite.
        boolean hasEnter = false;
        for (AbstractInsnNode insn : mn.instructions) {
            if (insn instanceof MethodInsnNode && "enterApplyDislo".equals(((MethodInsnNode) insn).name)) {
                hasEnter = true;
                break;
            }
        }
        if (!hasEnter) {
            InsnList in = new InsnList();
            // The head hook receives local 2 as an object and local 3 as an int, before any of
            // applyDislo's own code runs.
            in.add(new VarInsnNode(Opcodes.ALOAD, 2));
            in.add(new VarInsnNode(Opcodes.ILOAD, 3));
            in.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "draleria/DisloTweaks",
                    "enterApplyDislo", "(Ljava/lang/Object;I)V", false));
            mn.instructions.insert(in);
        }
        // Sites are collected first and edited afterwards, so the walk never steps onto nodes it
        // has just removed.
        List<AbstractInsnNode> sites = new ArrayList<>();
        // inFour marks the span after the PUTFIELD to disloNumberFour. The span closes at the next
        // GETSTATIC from SRPConfigSystems whose name is not dislostats, which is treated as the
        // start of the next block.
        boolean inFour = false;
        for (AbstractInsnNode insn = mn.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (insn instanceof FieldInsnNode) {
                FieldInsnNode f = (FieldInsnNode) insn;
                if ("disloNumberFour".equals(f.name) && f.getOpcode() == Opcodes.PUTFIELD) {
                    inFour = true;
                } else if (inFour && f.getOpcode() == Opcodes.GETSTATIC
                        && (SRP + "util/config/SRPConfigSystems").equals(f.owner)
                        && !"dislostats".equals(f.name)) {
                    inFour = false;
                }
            }
            // The four nodes must be adjacent; a label or line number between them stops the
            // match. Example: with level 2 the unpatched code pushed (double)(1 + 2) = 3.0.
            if (inFour && insn.getOpcode() == Opcodes.ICONST_1) {
                AbstractInsnNode p1 = insn.getNext();
                AbstractInsnNode p2 = p1 == null ? null : p1.getNext();
                AbstractInsnNode p3 = p2 == null ? null : p2.getNext();
                if (p1 != null && p1.getOpcode() == Opcodes.ILOAD
                        && p2 != null && p2.getOpcode() == Opcodes.IADD
                        && p3 != null && p3.getOpcode() == Opcodes.I2D) {
                    sites.add(insn);
                }
            }
        }
        for (AbstractInsnNode one : sites) {
            AbstractInsnNode iload = one.getNext();
            AbstractInsnNode iadd = iload.getNext();
            AbstractInsnNode i2d = iadd.getNext();
            // One INVOKESTATIC returning a double takes the place of four nodes whose net effect
            // was also one double on the stack, so whatever consumes the value next is unchanged.
            mn.instructions.insertBefore(one, new MethodInsnNode(Opcodes.INVOKESTATIC,
                    "draleria/DisloTweaks", "fourStatMultiplier", "()D", false));
            mn.instructions.remove(one);
            mn.instructions.remove(iload);
            mn.instructions.remove(iadd);
            mn.instructions.remove(i2d);
        }
        if (!sites.isEmpty()) {
            DraleRiaTransformer.log("  " + cn.name + ": dislo 4 multiplier -> "
                    + DraleRiaConfig.disloFourStatMultiplier + "x (" + sites.size() + " attribute(s))");
        }
        // The result counts only replaced factors; adding the head hook alone does not make this
        // return true.
        return !sites.isEmpty();
    }

    /**
     * After each disloNumberTwentyone check in attackEntityFrom, replaces the
     * FCONST_0 damage passed to EntityMob.attackEntityFrom with
     * damage * DisloTweaks.twentyOneFactor().
     */
    private static boolean patchDisloTwentyOne(ClassNode cn) {
        // Lookup is by this name; the log below calls it attackEntityFrom.
        MethodNode mn = method(cn, "func_70097_a");
        if (mn == null) {
            DraleRiaTransformer.log("  ! attackEntityFrom not found in " + cn.name);
            return false;
        }
        int hit = 0;
        // Each disloNumberTwentyone field access starts its own search, so several guarded
        // branches can each be edited.
        for (AbstractInsnNode insn : mn.instructions) {
            if (!(insn instanceof FieldInsnNode)) continue;
            if (!"disloNumberTwentyone".equals(((FieldInsnNode) insn).name)) continue;
            AbstractInsnNode m = insn;
            MethodInsnNode superCall = null;
            // Looks at most 40 nodes ahead, pseudo nodes included, for the EntityMob super call.
            // If none is found, this access is skipped.
            for (int i = 0; i < 40 && m != null; i++) {
                m = m.getNext();
                if (m instanceof MethodInsnNode && "func_70097_a".equals(((MethodInsnNode) m).name)
                        && "net/minecraft/entity/monster/EntityMob".equals(((MethodInsnNode) m).owner)) {
                    superCall = (MethodInsnNode) m;
                    break;
                }
            }
            if (superCall == null) continue;
            // walk back over ALOADs and pseudo nodes to the FCONST_0 argument
            AbstractInsnNode fzero = null;
            AbstractInsnNode prev = superCall;
            // Walks back at most 20 nodes from the super call. Pseudo nodes (opcode -1) and ALOADs
            // are stepped over; any other real instruction ends the search with no match.
            for (int i = 0; i < 20 && prev != null; i++) {
                prev = prev.getPrevious();
                if (prev == null) break;
                if (prev.getOpcode() == Opcodes.FCONST_0) {
                    fzero = prev;
                    break;
                }
                if (prev.getOpcode() >= 0 && prev.getOpcode() != Opcodes.ALOAD) break;
            }
            if (fzero == null) continue;
            InsnList in = new InsnList();
            // Local 2 is read as the float damage. Example: damage 8.0 with a factor of 0.25 now
            // passes 2.0 to the super call instead of 0.0.
            in.add(new VarInsnNode(Opcodes.FLOAD, 2)); // damage
            in.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "draleria/DisloTweaks",
                    "twentyOneFactor", "()F", false));
            in.add(new InsnNode(Opcodes.FMUL));
            // The three new nodes push one float, as FCONST_0 did, so the super call's arguments
            // keep their count and order.
            mn.instructions.insertBefore(fzero, in);
            mn.instructions.remove(fzero);
            hit++;
        }
        if (hit > 0) {
            DraleRiaTransformer.log("  " + cn.name + ": dislo 21 immunity -> damage reduction");
        }
        return hit > 0;
    }

    /**
     * Hooks DisloTweaks.enterRemainTick at the head of the remain tick and turns the
     * first IF_ICMPLE followed by an ALOAD into a DisloTweaks.shouldRevive gate.
     */
    private static boolean patchRemainRevive(ClassNode cn) {
        // Lookup is by this name; the log calls it the remain tick.
        MethodNode mn = method(cn, "func_70071_h_");
        if (mn == null) {
            DraleRiaTransformer.log("  ! remain tick not found in " + cn.name);
            return false;
        }
        // The guard looks for a call named gateRemain; see hasGate.
        if (hasGate(mn)) return false;
        InsnList g = new InsnList();
        g.add(new VarInsnNode(Opcodes.ALOAD, 0));
        g.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "draleria/DisloTweaks",
                "enterRemainTick", "(Ljava/lang/Object;)V", false));
        // The head hook goes in first, so it runs on every tick before the compare below.
        mn.instructions.insert(g);
        boolean done = false;
        for (AbstractInsnNode insn : mn.instructions) {
            // The revive compare is taken to be the first IF_ICMPLE whose fall-through, after up
            // to five pseudo nodes, starts with an ALOAD.
            if (insn.getOpcode() != Opcodes.IF_ICMPLE) continue;
            JumpInsnNode jin = (JumpInsnNode) insn;
            AbstractInsnNode m = insn.getNext();
            // The loop has an empty body: its header alone moves m past labels, line numbers and
            // frames, at most five of them.
            for (int i = 0; i < 5 && m != null && m.getOpcode() < 0; m = m.getNext(), i++) {
            }
            if (m != null && m.getOpcode() == Opcodes.ALOAD) {
                // shouldRevive consumes the same two ints the compare did and pushes a boolean.
                // IFEQ then takes the old branch when it is false and falls through to the revive
                // code when it is true. The stack after the jump is unchanged, so the old label's
                // frame still holds.
                mn.instructions.insertBefore(jin, new MethodInsnNode(Opcodes.INVOKESTATIC,
                        "draleria/DisloTweaks", "shouldRevive", "(II)Z", false));
                mn.instructions.set(jin, new JumpInsnNode(Opcodes.IFEQ, jin.label));
                done = true;
                break;
            }
        }
        DraleRiaTransformer.log("  " + cn.name + ": dislo 20 roll at revive time"
                + (done ? "" : " (compare not found!)"));
        // Returns true even when no compare matched, because the head hook was still added; the
        // log marks that case.
        return true;
    }

    /**
     * Name-only check for a call named gateRemain, with any owner or descriptor.
     */
    private static boolean hasGate(MethodNode mn) {
        for (AbstractInsnNode insn : mn.instructions) {
            if (insn instanceof MethodInsnNode && "gateRemain".equals(((MethodInsnNode) insn).name)) return true;
        }
        return false;
    }

    /**
     * Name-only check for a call named shouldRevive, with any owner or descriptor.
     */
    private static boolean alreadyGated(MethodNode mn) {
        for (AbstractInsnNode insn : mn.instructions) {
            if (insn instanceof MethodInsnNode && "shouldRevive".equals(((MethodInsnNode) insn).name)) return true;
        }
        return false;
    }

    /**
     * Replaces every SoundHandler.playSound call in the class with
     * draleria.MusicGuard.playOrDrop.
     */
    private static boolean injectMusicGuard(ClassNode cn) {
        // Counts replaced calls across all methods of the class.
        int n = 0;
        for (MethodNode mn : cn.methods) {
            for (AbstractInsnNode insn : mn.instructions) {
                if (!(insn instanceof MethodInsnNode)) continue;
                MethodInsnNode mi = (MethodInsnNode) insn;
                // Matched by owner and name only; the descriptor is not checked.
                if (!SOUND_HANDLER.equals(mi.owner)
                        || !"func_147682_a".equals(mi.name)) continue;
                // The receiver and the sound argument are already on the stack in that order and
                // become the two arguments of playOrDrop. This holds only for a one-argument
                // playSound.
                mn.instructions.set(mi, new MethodInsnNode(Opcodes.INVOKESTATIC,
                        "draleria/MusicGuard", "playOrDrop",
                        "(Ljava/lang/Object;Ljava/lang/Object;)V", false));
                n++;
            }
        }
        if (n > 0) DraleRiaTransformer.log("  " + cn.name + ": " + n + " playSound call(s) guarded");
        return n > 0;
    }

    /**
     * Calls draleria.LootOverride.onOpen with the first three locals at the head
     * of the cyst's onBlockActivated.
     */
    private static boolean injectLootHook(ClassNode cn) {
        // Lookup is by this name; the log calls it onBlockActivated.
        MethodNode mn = method(cn, "func_180639_a");
        if (mn == null) {
            DraleRiaTransformer.log("  ! " + cn.name + ": onBlockActivated not found");
            return false;
        }
        if (hasHelperCall(mn, "onOpen")) return false;
        InsnList in = new InsnList();
        // The hook sees locals 0, 1 and 2 before any of the method's own code runs. It returns
        // void, so the method then proceeds as before.
        in.add(new VarInsnNode(Opcodes.ALOAD, 0));
        in.add(new VarInsnNode(Opcodes.ALOAD, 1));
        in.add(new VarInsnNode(Opcodes.ALOAD, 2));
        in.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "draleria/LootOverride",
                "onOpen", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)V", false));
        mn.instructions.insert(in);
        DraleRiaTransformer.log("  " + cn.name + ": cyst loot hook injected");
        return true;
    }

    /**
     * Removes the world difficulty from setTotalKills: the switch on choice and
     * the difficulty factor in front of evolutionPointCap.
     */
    private static boolean patchEvolutionDifficulty(ClassNode cn) {
        // When several overloads share the name, the one with the most instruction nodes is
        // chosen.
        MethodNode mn = null;
        for (MethodNode m : cn.methods) {
            if ("setTotalKills".equals(m.name)
                    && (mn == null || m.instructions.size() > mn.instructions.size())) {
                mn = m;
            }
        }
        if (mn == null) {
            DraleRiaTransformer.log("  ! setTotalKills not found in " + cn.name);
            return false;
        }
        // 1) Replace `switch (this.choice)` over 0..3 with a jump to its default label.
        boolean removedSwitch = false;
        // Only a tableswitch with keys 0 to 3, whose selector is a load of the choice field,
        // qualifies.
        for (AbstractInsnNode insn : mn.instructions) {
            if (!(insn instanceof TableSwitchInsnNode)) continue;
            TableSwitchInsnNode sw = (TableSwitchInsnNode) insn;
            if (sw.min != 0 || sw.max != 3) continue;
            // prevReal skips labels and frames; aload is expected to be the receiver load for
            // choice.
            AbstractInsnNode load = prevReal(insn);
            if (!(load instanceof FieldInsnNode) || !"choice".equals(((FieldInsnNode) load).name)) continue;
            AbstractInsnNode aload = prevReal(load);
            // ALOAD, GETFIELD and TABLESWITCH together leave the stack as they found it, and so
            // does GOTO, so the default path sees the same stack as before. The case labels stay
            // in the list, but no branch from here reaches them any more.
            mn.instructions.insertBefore(aload, new JumpInsnNode(Opcodes.GOTO, sw.dflt));
            mn.instructions.remove(aload);
            mn.instructions.remove(load);
            mn.instructions.remove(insn);
            removedSwitch = true;
            break;
        }
        // 2) `world.getDifficulty().getId() / 2 * evolutionPointCap` -> `evolutionPointCap`.
        boolean removedCap = false;
        // Read backwards from the GETSTATIC, the pattern is ALOAD, func_175659_aa, func_151525_a,
        // ICONST_2, IDIV, then evolutionPointCap, then IMUL.
        for (AbstractInsnNode insn : mn.instructions) {
            if (!(insn instanceof FieldInsnNode)) continue;
            FieldInsnNode f = (FieldInsnNode) insn;
            if (!"evolutionPointCap".equals(f.name) || f.getOpcode() != Opcodes.GETSTATIC) continue;
            AbstractInsnNode imul = nextReal(f);
            AbstractInsnNode idiv = prevReal(f);
            AbstractInsnNode iconst2 = idiv == null ? null : prevReal(idiv);
            AbstractInsnNode getId = iconst2 == null ? null : prevReal(iconst2);
            AbstractInsnNode getDifficulty = getId == null ? null : prevReal(getId);
            AbstractInsnNode aload = getDifficulty == null ? null : prevReal(getDifficulty);
            if (imul == null || imul.getOpcode() != Opcodes.IMUL
                    || idiv == null || idiv.getOpcode() != Opcodes.IDIV
                    || iconst2 == null || iconst2.getOpcode() != Opcodes.ICONST_2
                    || !(getId instanceof MethodInsnNode) || !"func_151525_a".equals(((MethodInsnNode) getId).name)
                    || !(getDifficulty instanceof MethodInsnNode)
                    || !"func_175659_aa".equals(((MethodInsnNode) getDifficulty).name)
                    || !(aload instanceof VarInsnNode) || aload.getOpcode() != Opcodes.ALOAD) continue;
            // Removing the six nodes around the GETSTATIC leaves the cap itself as the value.
            // Example: with an id of 1 the old code gave 1 / 2 = 0 times the cap, which is 0; with
            // an id of 3 it gave 1 times the cap; now it is the cap in every case.
            mn.instructions.remove(aload);
            mn.instructions.remove(getDifficulty);
            mn.instructions.remove(getId);
            mn.instructions.remove(iconst2);
            mn.instructions.remove(idiv);
            mn.instructions.remove(imul);
            removedCap = true;
            break;
        }
        // Logs even when neither edit matched, and shows both outcomes.
        DraleRiaTransformer.log("  " + cn.name + ": evolution difficulty decoupled (switch=" + removedSwitch + ", cap=" + removedCap + ")");
        return removedSwitch || removedCap;
    }

    /**
     * Returns the next node after insn that is not a label, line number or frame, or null at the
     * end of the list or for null input.
     */
    private static AbstractInsnNode nextReal(AbstractInsnNode insn) {
        AbstractInsnNode n = insn == null ? null : insn.getNext();
        while (n != null && (n instanceof LabelNode || n instanceof LineNumberNode || n instanceof FrameNode)) {
            n = n.getNext();
        }
        return n;
    }

    /**
     * Mirror of nextReal, walking backwards.
     */
    private static AbstractInsnNode prevReal(AbstractInsnNode insn) {
        AbstractInsnNode n = insn == null ? null : insn.getPrevious();
        while (n != null && (n instanceof LabelNode || n instanceof LineNumberNode || n instanceof FrameNode)) {
            n = n.getPrevious();
        }
        return n;
    }

    /**
     * Lookup is by name only; with overloads, the first in the class's method list wins.
     */
    private static MethodNode method(ClassNode cn, String name) {
        for (MethodNode mn : cn.methods) {
            if (mn.name.equals(name)) return mn;
        }
        return null;
    }

    /**
     * Removes every `Minecraft.getMinecraft().getSoundHandler().stop("", SoundCategory.MUSIC)`
     * in one method.
     */
    private static boolean patchMusicStops(ClassNode cn, String name) {
        // name selects the method to edit; the same routine serves three classes.
        MethodNode mn = method(cn, name);
        if (mn == null) {
            DraleRiaTransformer.log("  ! " + name + " not found in " + cn.name);
            return false;
        }
        int removed = 0;
        boolean again = true;
        // Each removal restarts the scan from the top rather than continuing over a list that has
        // just changed.
        while (again) {
            again = false;
            for (AbstractInsnNode insn : mn.instructions) {
                if (!(insn instanceof FieldInsnNode)) continue;
                FieldInsnNode f = (FieldInsnNode) insn;
                // The anchor is the GETSTATIC of SoundCategory.MUSIC; the other four nodes are
                // checked around it, skipping pseudo nodes.
                if (f.getOpcode() != Opcodes.GETSTATIC
                        || !SOUND_CATEGORY.equals(f.owner)
                        || !"MUSIC".equals(f.name)) continue;
                AbstractInsnNode inv = nextReal(f);
                if (!(inv instanceof MethodInsnNode)) continue;
                MethodInsnNode m = (MethodInsnNode) inv;
                if (!SOUND_HANDLER.equals(m.owner)
                        || !"func_189520_a".equals(m.name)) continue;
                // The sound-name argument must be an LDC of the empty string.
                AbstractInsnNode empty = prevReal(f);
                if (!(empty instanceof LdcInsnNode) || !"".equals(((LdcInsnNode) empty).cst)) continue;
                AbstractInsnNode getSh = prevReal(empty);
                if (!(getSh instanceof MethodInsnNode)
                        || !"func_147118_V".equals(((MethodInsnNode) getSh).name)) continue;
                AbstractInsnNode getMc = prevReal(getSh);
                if (!(getMc instanceof MethodInsnNode)
                        || !"func_71410_x".equals(((MethodInsnNode) getMc).name)) continue;

                // All five nodes are removed together. They push a handler, a string and a
                // category, and the void stop call consumes all three, so removing the whole set
                // leaves the stack as it was. Labels and line numbers between them stay.
                mn.instructions.remove(getMc);
                mn.instructions.remove(getSh);
                mn.instructions.remove(empty);
                mn.instructions.remove(f);
                mn.instructions.remove(inv);
                removed++;
                again = true; // the method may hold several such calls
                break;       // list changed, rescan
            }
        }
        if (removed > 0) {
            DraleRiaTransformer.log("  " + name + ": removed " + removed + " stop(MUSIC) block(s)");
        }
        return removed > 0;
    }

    /**
     * Cuts soundTwo off at its first musicTrue field access and ends it with RETURN.
     */
    private static boolean gutSoundTwo(ClassNode cn) {
        // Lookup is by name only. A missing method, or a method with no musicTrue access, means no
        // edit.
        MethodNode mn = method(cn, "soundTwo");
        if (mn == null) {
            return false;
        }
        // everything from the first musicTrue access to the end of the method is removed
        AbstractInsnNode start = null;
        for (AbstractInsnNode insn : mn.instructions) {
            if (insn instanceof FieldInsnNode && "musicTrue".equals(((FieldInsnNode) insn).name)) {
                start = insn;
                break;
            }
        }
        if (start == null) {
            return false;
        }
        // Every node from the first musicTrue access to the end of the list is removed, including
        // labels, frames and returns.
        AbstractInsnNode cur = start;
        while (cur != null) {
            AbstractInsnNode next = cur.getNext();
            mn.instructions.remove(cur);
            cur = next;
        }
        // A single void RETURN now ends the method, so the code before the musicTrue access still
        // runs.
        mn.instructions.add(new InsnNode(Opcodes.RETURN));
        DraleRiaTransformer.log("  soundTwo: blacklist gutted");
        return true;
    }

    /**
     * In each case of the getMessageStartEnd switch, replaces every GETSTATIC with
     * DisloMessages.text(case, index), where index is 0 for the first one and 1 after.
     */
    private static boolean localizeDisloMessages(ClassNode cn) {
        MethodNode mn = method(cn, "getMessageStartEnd");
        if (mn == null) return false;
        // Only the first tableswitch in the method is used.
        TableSwitchInsnNode sw = null;
        for (AbstractInsnNode insn : mn.instructions) {
            if (insn instanceof TableSwitchInsnNode) {
                sw = (TableSwitchInsnNode) insn;
                break;
            }
        }
        if (sw == null) return false;
        int patched = 0;
        for (int i = 0; i < sw.labels.size(); i++) {
            // Case i of the switch handles key min + i. Keys outside the range of
            // DisloMessages.count() keep their field loads.
            int variant = sw.min + i;
            if (variant < 0 || variant >= DisloMessages.count()) continue;
            AbstractInsnNode cur = sw.labels.get(i).getNext();
            int slot = 0;
            // A case body ends at the next label that is itself a case label or the default label
            // of this switch (the default label is the switch's end when it has no default).
            while (cur != null && !(cur instanceof LabelNode && (sw.labels.contains(cur) || cur == sw.dflt))) {
                // next is read before any edit, so removing cur does not break the walk.
                AbstractInsnNode next = cur.getNext();
                if (cur instanceof FieldInsnNode && cur.getOpcode() == Opcodes.GETSTATIC) {
                    InsnList in = new InsnList();
                    in.add(intConst(variant));
                    // slot counts GETSTATICs within this case and is capped at 1 when passed on.
                    // Example: a case for key 2 with three loads becomes text(2, 0), text(2, 1),
                    // text(2, 1).
                    in.add(intConst(Math.min(slot, 1)));
                    in.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "draleria/DisloMessages",
                            "text", "(II)Ljava/lang/String;", false));
                    // Every GETSTATIC in the case body is replaced, whatever its owner. The call
                    // pushes one String where the field load pushed one value.
                    mn.instructions.insertBefore(cur, in);
                    mn.instructions.remove(cur);
                    slot++;
                    patched++;
                }
                cur = next;
            }
        }
        if (patched > 0) {
            DraleRiaTransformer.log("  getMessageStartEnd: " + patched + " message(s) localized");
        }
        return patched > 0;
    }

    private static AbstractInsnNode intConst(int v) {
        // ICONST_M1 through ICONST_5 are consecutive opcodes, so ICONST_0 + v picks the right one;
        // v = -1 gives ICONST_M1. Example: 7 becomes BIPUSH 7 and 300 becomes SIPUSH 300.
        if (v >= -1 && v <= 5) return new InsnNode(Opcodes.ICONST_0 + v);
        if (v >= Byte.MIN_VALUE && v <= Byte.MAX_VALUE) return new IntInsnNode(Opcodes.BIPUSH, v);
        return new IntInsnNode(Opcodes.SIPUSH, v);
    }

    /**
     * Removes the disloNumber2 call from endDislo, together with its ALOAD receiver
     * and the POP of its result.
     */
    private static boolean patchEndDislo(ClassNode cn) {
        // Lookup is by name only, and only the first disloNumber2 call is removed.
        MethodNode mn = method(cn, "endDislo");
        if (mn == null) return false;
        AbstractInsnNode call = null;
        for (AbstractInsnNode insn : mn.instructions) {
            if (insn instanceof MethodInsnNode
                    && "disloNumber2".equals(((MethodInsnNode) insn).name)) {
                call = insn;
                break;
            }
        }
        if (call == null) return false;
        // The neighbours are checked, not assumed: the POP and the ALOAD are removed only when
        // present. The stack stays balanced only if disloNumber2 takes no arguments beyond its
        // receiver and returns a one-slot value.
        AbstractInsnNode aload = prevReal(call);
        AbstractInsnNode pop = nextReal(call);
        if (pop != null && pop.getOpcode() == Opcodes.POP) {
            mn.instructions.remove(pop);
        }
        mn.instructions.remove(call);
        if (aload != null && aload.getOpcode() == Opcodes.ALOAD) {
            mn.instructions.remove(aload);
        }
        DraleRiaTransformer.log("  endDislo: disloNumber2 call removed");
        // Reports a change even when neither neighbour matched.
        return true;
    }

    /**
     * nearestHeartAgePosition: flips the IFGT after comparing locals 4 and 7 to IFLE,
     * and removes the comparison of local 7 against (double) local 9.
     */
    private static boolean patchCompass(ClassNode cn) {
        MethodNode mn = method(cn, "nearestHeartAgePosition");
        if (mn == null) return false;
        boolean flipped = false;
        // Works on a snapshot array. Both patterns must be contiguous, with no labels or line
        // numbers inside.
        AbstractInsnNode[] arr = mn.instructions.toArray();
        for (int i = 0; i + 3 < arr.length; i++) {
            // The VarInsnNode casts run only after the opcode test confirms a DLOAD or ILOAD,
            // because && short-circuits.
            if (arr[i].getOpcode() == Opcodes.DLOAD && ((VarInsnNode) arr[i]).var == 4
                    && arr[i + 1].getOpcode() == Opcodes.DLOAD && ((VarInsnNode) arr[i + 1]).var == 7
                    && arr[i + 2].getOpcode() == Opcodes.DCMPG
                    && arr[i + 3].getOpcode() == Opcodes.IFGT) {
                JumpInsnNode jump = (JumpInsnNode) arr[i + 3];
                // The old IFGT jumped when local 4 was greater than local 7; IFLE to the same
                // label jumps in every other case. Example: local 4 = 10.0 and local 7 = 25.0 give
                // a DCMPG result of -1, which the old code fell through on and the new code jumps
                // on.
                mn.instructions.set(jump, new JumpInsnNode(Opcodes.IFLE, jump.label));
                flipped = true;
                break;
            }
        }
        // DLOAD 7, ILOAD 9, I2D, DCMPG, IFGT: the whole check goes
        boolean rolled = false;
        // Takes a fresh snapshot because the first pass replaced a node.
        arr = mn.instructions.toArray();
        for (int i = 0; i + 4 < arr.length; i++) {
            if (arr[i].getOpcode() == Opcodes.DLOAD && ((VarInsnNode) arr[i]).var == 7
                    && arr[i + 1].getOpcode() == Opcodes.ILOAD && ((VarInsnNode) arr[i + 1]).var == 9
                    && arr[i + 2].getOpcode() == Opcodes.I2D
                    && arr[i + 3].getOpcode() == Opcodes.DCMPG
                    && arr[i + 4].getOpcode() == Opcodes.IFGT) {
                // The five nodes push two doubles, compare them and branch, leaving the stack as
                // it was. Removing them makes the code always take the path it took when that
                // check failed.
                for (int k = 0; k < 5; k++) mn.instructions.remove(arr[i + k]);
                rolled = true;
                break;
            }
        }
        if (rolled || flipped) {
            DraleRiaTransformer.log("  nearestHeartAgePosition: blindspot=" + rolled
                    + ", ifgt->ifle=" + flipped);
        }
        return rolled || flipped;
    }

    /** Makes the webball lambda place SRPBlocks.SRPWeb instead of the vanilla web. */
    private static boolean patchWebball(ClassNode cn) {
        // Lookup is by this exact synthetic name.
        MethodNode mn = method(cn, "lambda$onImpact$0");
        if (mn == null) return false;
        int patched = 0;
        for (AbstractInsnNode insn : mn.instructions.toArray()) {
            if (insn instanceof FieldInsnNode) {
                FieldInsnNode f = (FieldInsnNode) insn;
                if (f.getOpcode() == Opcodes.GETSTATIC
                        && "net/minecraft/init/Blocks".equals(f.owner)
                        && "field_150321_G".equals(f.name)) {
                    // The replacement field has the same descriptor, Block, so every use of the
                    // loaded value is unchanged.
                    mn.instructions.set(f, new FieldInsnNode(Opcodes.GETSTATIC,
                            SRP + "init/SRPBlocks", "SRPWeb",
                            "Lnet/minecraft/block/Block;"));
                    patched++;
                }
            }
        }
        if (patched > 0) {
            DraleRiaTransformer.log("  weball: vanilla web -> SRPWeb (" + patched + ")");
        }
        return patched > 0;
    }

    /**
     * Replaces the body of checkColoLock with `return false`.
     */
    private static boolean patchColoLock(ClassNode cn) {
        MethodNode mn = method(cn, "checkColoLock");
        if (mn == null) return false;
        // The exact two-node body ICONST_0, IRETURN is what this routine itself writes, so a
        // second run reports no change.
        if (mn.instructions.size() == 2
                && mn.instructions.get(0).getOpcode() == Opcodes.ICONST_0
                && mn.instructions.get(1).getOpcode() == Opcodes.IRETURN) return false; // already gutted
        // Handlers, local-variable entries and local-variable annotations all refer to labels of
        // the cleared body, so they are removed with it.
        mn.instructions.clear();
        mn.tryCatchBlocks.clear();
        if (mn.localVariables != null) mn.localVariables.clear();
        if (mn.visibleLocalVariableAnnotations != null) mn.visibleLocalVariableAnnotations.clear();
        if (mn.invisibleLocalVariableAnnotations != null) mn.invisibleLocalVariableAnnotations.clear();
        // Returning the int 0 means the method returns false.
        mn.instructions.add(new InsnNode(Opcodes.ICONST_0));
        mn.instructions.add(new InsnNode(Opcodes.IRETURN));
        DraleRiaTransformer.log("  checkColoLock: gutted to false");
        return true;
    }

    /**
     * Prepends a draleria.BaubleHelper.tryEquip attempt to autoequip; when it
     * succeeds autoequip returns true, otherwise the original code runs.
     */
    private static boolean patchAutoequip(ClassNode cn) {
        MethodNode mn = method(cn, "autoequip");
        if (mn == null) return false;
        for (AbstractInsnNode insn : mn.instructions) {
            if (insn instanceof MethodInsnNode && "tryEquip".equals(((MethodInsnNode) insn).name)) {
                return false; // already patched
            }
        }
        // skip is a new branch target. The F_SAME frame after it tells the verifier that locals
        // match the method entry and the stack is empty, because the writer in patch does not
        // compute frames.
        LabelNode skip = new LabelNode();
        InsnList in = new InsnList();
        // if (BaubleHelper.tryEquip(arg0, arg1)) return true;
        in.add(new VarInsnNode(Opcodes.ALOAD, 0));
        in.add(new VarInsnNode(Opcodes.ALOAD, 1));
        in.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "draleria/BaubleHelper",
                "tryEquip", "(Ljava/lang/Object;Ljava/lang/Object;)Z", false));
        // IFEQ jumps past the early return when tryEquip gave false; otherwise ICONST_1 and
        // IRETURN return true.
        in.add(new JumpInsnNode(Opcodes.IFEQ, skip));
        in.add(new InsnNode(Opcodes.ICONST_1));
        in.add(new InsnNode(Opcodes.IRETURN));
        in.add(skip);
        in.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
        mn.instructions.insert(in);
        DraleRiaTransformer.log("  autoequip: Baubles slot attempt prepended");
        return true;
    }

    /**
     * Inserts draleria.BossHudRenderer.render(this, resolution, partialTicks) at the
     * head of the HUD render method. The argument order of the descriptor decides
     * which locals hold the float and the resolution.
     */
    private static boolean injectBossHud(ClassNode cn) {
        MethodNode mn = findOverlayMethod(cn);
        if (mn == null) {
            DraleRiaTransformer.log("  ! " + cn.name + ": renderGameOverlay not found");
            return false;
        }
        // Skips the edit when a BossHudRenderer.render call is already present.
        if (hasHelperCall(mn, "render")) return false;
        String desc = mn.desc;
        // Argument order decides the locals: with (float, resolution) the float is local 1 and the
        // resolution is local 2; the other order swaps them.
        boolean fFirst; // float is the first argument (local 1)
        if (desc.startsWith("(F")) fFirst = true;
        else if (desc.startsWith("(Lnet/minecraft/client/gui/ScaledResolution;")) fFirst = false;
        else { DraleRiaTransformer.log("  ! unexpected descriptor " + desc); return false; }
        int floatVar = fFirst ? 1 : 2;
        int resVar = fFirst ? 2 : 1;
        AbstractInsnNode pre = null;
        // This scan only confirms that the method has a RETURN; the hook itself is inserted at the
        // head.
        for (AbstractInsnNode insn : mn.instructions) {
            if (insn.getOpcode() == Opcodes.RETURN) pre = insn;
        }
        if (pre == null) {
            DraleRiaTransformer.log("  ! no RETURN in func_73863_a");
            return false;
        }
        InsnList in = new InsnList();
        // Stack for the hook is this, then the resolution, then the float, matching (Object,
        // Object, float).
        in.add(new VarInsnNode(Opcodes.ALOAD, 0));
        in.add(new VarInsnNode(Opcodes.ALOAD, resVar));
        in.add(new VarInsnNode(Opcodes.FLOAD, floatVar));
        in.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "draleria/BossHudRenderer",
                "render", "(Ljava/lang/Object;Ljava/lang/Object;F)V", false));
        mn.instructions.insert(in);
        DraleRiaTransformer.log("  " + cn.name + ": boss HUD hook injected at method head (res local " + resVar + ")");
        return true;
    }

    /** Finds the first instance method shaped (float, one object argument) returning void. */
    private static MethodNode findOverlayMethod(ClassNode cn) {
        for (MethodNode mn : cn.methods) {
            // Static methods are skipped because the hook needs local 0 to be this.
            if ((mn.access & Opcodes.ACC_STATIC) != 0) continue;
            // A descriptor that starts with (FL, has exactly one semicolon and ends with ;)V has a
            // float followed by exactly one object argument.
            if (mn.desc.endsWith(";)V") && (mn.desc.startsWith("(FL")
                    && mn.desc.indexOf(';') == mn.desc.lastIndexOf(';'))) {
                return mn;
            }
        }
        return null;
    }

    /**
     * Simple class names without package; isDevolveTarget compares them against the part of the
     * name after the last slash.
     */
    private static final String[] DEVOLVE_TARGETS = {
            "EntityBano","EntityBanoAdapted","EntityBanoFocused","EntityCanra","EntityCanraAdapted",
            "EntityDodSII","EntityDodSIII","EntityDodSIV","EntityEmana","EntityEmanaAdapted",
            "EntityGim","EntityGimAdapted","EntityHostII","EntityHull","EntityHullAdapted",
            "EntityIki","EntityIkiAdapted","EntityLeemSII","EntityLeemSIII","EntityLeemSIV",
            "EntityMes","EntityMudo","EntityNogla","EntityNoglaAdapted","EntityNuuh",
            "EntityRanrac","EntityRanracAdapted","EntityShyco","EntityShycoAdapted",
            "EntityVenkrolSII","EntityVenkrolSIII","EntityVenkrolSIV"
    };

    private static boolean isDevolveTarget(String slashName) {
        // lastIndexOf gives -1 when there is no slash, so the whole name is used. Example:
        // a/b/EntityGim yields EntityGim.
        String simple = slashName.substring(slashName.lastIndexOf('/') + 1);
        for (int i = 0; i < DEVOLVE_TARGETS.length; i++) {
            if (DEVOLVE_TARGETS[i].equals(simple)) return true;
        }
        return false;
    }

    /**
     * In onDeath, replaces each ParasiteEventEntity.spawnNext call with pops of its
     * arguments and, unless super.onDeath follows shortly after, a super.onDeath call.
     */
    private static boolean patchDevolve(ClassNode cn) {
        // Lookup is by this name; the doc comment calls it onDeath.
        MethodNode mn = method(cn, "func_70645_a");
        if (mn == null) return false;
        int removed = 0;
        int superAdded = 0;
        // Works on a snapshot array, so removing a call does not disturb the walk.
        for (AbstractInsnNode insn : mn.instructions.toArray()) {
            if (insn instanceof MethodInsnNode) {
                MethodInsnNode mi = (MethodInsnNode) insn;
                if ("spawnNext".equals(mi.name) && mi.owner.endsWith("ParasiteEventEntity")) {
                    InsnList in = new InsnList();
                    // One POP per argument, or POP2 for a long or double, drains what the call
                    // would have consumed. Order does not matter, since each pop takes the top of
                    // the stack.
                    for (Type t : Type.getArgumentTypes(mi.desc)) {
                        in.add(new InsnNode(t.getSize() == 2 ? Opcodes.POP2 : Opcodes.POP));
                    }
                    // With no super.onDeath close by, the rewrite adds one on the direct
                    // superclass, with local 1 as the DamageSource.
                    if (!callsSuperOnDeath(mn, mi)) {
                        in.add(new VarInsnNode(Opcodes.ALOAD, 0));
                        in.add(new VarInsnNode(Opcodes.ALOAD, 1));
                        in.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, cn.superName, "func_70645_a",
                                "(Lnet/minecraft/util/DamageSource;)V", false));
                        superAdded++;
                    }
                    mn.instructions.insertBefore(insn, in);
                    mn.instructions.remove(insn);
                    removed++;
                }
            }
        }
        if (removed > 0) {
            DraleRiaTransformer.log("  " + cn.name + ": devolve call removed (" + removed + "), super.onDeath added ("
                    + superAdded + ")");
            return true;
        }
        return false;
    }

    /** True when an INVOKESPECIAL onDeath follows within 40 nodes before any jump, return or throw. */
    private static boolean callsSuperOnDeath(MethodNode mn, AbstractInsnNode from) {
        // Counts every node, pseudo nodes included, and stops at the first GOTO, return or throw.
        // Conditional jumps do not stop the search.
        AbstractInsnNode cur = from.getNext();
        int steps = 0;
        for (; cur != null && steps++ < 40; cur = cur.getNext()) {
            int op = cur.getOpcode();
            if (op == Opcodes.GOTO || op == Opcodes.IRETURN || op == Opcodes.RETURN || op == Opcodes.ATHROW) {
                return false;
            }
            if (cur instanceof MethodInsnNode) {
                MethodInsnNode mi = (MethodInsnNode) cur;
                if (mi.getOpcode() == Opcodes.INVOKESPECIAL && "func_70645_a".equals(mi.name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches by name, and only among calls owned by BossHudRenderer.
     */
    private static boolean hasHelperCall(MethodNode mn, String name) {
        for (AbstractInsnNode insn : mn.instructions) {
            if (insn instanceof MethodInsnNode && name.equals(((MethodInsnNode) insn).name)
                    && ((MethodInsnNode) insn).owner.equals("draleria/BossHudRenderer")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Overwrites the Random argument (local 0) of the RecurrentComplex chunk
     * planning methods with draleria.RcSeed.forChunk(local 1, local 2).
     */
    private static boolean patchRcRandom(ClassNode cn) {
        boolean changed = false;
        // Both names get the same edit. Every overload whose descriptor starts with a Random
        // parameter is edited once, guarded by alreadyPatched.
        for (String target : new String[]{"planStructuresInChunk", "planStaticStructuresInChunk"}) {
            for (MethodNode mn : cn.methods) {
                if (target.equals(mn.name) && mn.desc != null && mn.desc.startsWith("(Ljava/util/Random;")
                        && !alreadyPatched(mn)) {
                    InsnList in = new InsnList();
                    // Builds a Random from locals 1 and 2 and stores it over local 0, so every
                    // later read of local 0 in the method sees the chunk-based Random instead of
                    // the caller's.
                    in.add(new VarInsnNode(Opcodes.ALOAD, 1));
                    in.add(new VarInsnNode(Opcodes.ALOAD, 2));
                    in.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "draleria/RcSeed", "forChunk",
                            "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/util/Random;", false));
                    in.add(new VarInsnNode(Opcodes.ASTORE, 0));
                    mn.instructions.insert(in);
                    DraleRiaTransformer.log("  " + cn.name + '.' + mn.name + ": random -> deterministic chunk seed");
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Checks owner and name for an existing RcSeed.forChunk call.
     */
    private static boolean alreadyPatched(MethodNode mn) {
        for (AbstractInsnNode insn : mn.instructions) {
            if (insn instanceof MethodInsnNode && "forChunk".equals(((MethodInsnNode) insn).name)
                    && "draleria/RcSeed".equals(((MethodInsnNode) insn).owner)) {
                return true;
            }
        }
        return false;
    }

    /** Calls draleria.MeteorFix.tick(this) at the head of the meteor's update. */
    private static boolean patchMeteorStuck(ClassNode cn) {
        // Tries func_70071_h_ first and falls back to the name onUpdate.
        MethodNode mn = method(cn, "func_70071_h_");
        if (mn == null) {
            mn = method(cn, "onUpdate");
        }
        if (mn == null) return false;
        // An existing draleria tick call with this owner means the hook is already in place.
        for (AbstractInsnNode insn : mn.instructions) {
            if (insn instanceof MethodInsnNode && "tick".equals(((MethodInsnNode) insn).name)
                    && "draleria/MeteorFix".equals(((MethodInsnNode) insn).owner)) {
                return false;
            }
        }
        InsnList in = new InsnList();
        // Inserted at the head, so the hook runs with this before the rest of the update.
        in.add(new VarInsnNode(Opcodes.ALOAD, 0));
        in.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "draleria/MeteorFix", "tick", "(Ljava/lang/Object;)V", false));
        mn.instructions.insert(in);
        DraleRiaTransformer.log("  EntityMeteor: 卡住检测已注入");
        return true;
    }

    /** Adds the EntityCanFly interface to EntityInfDragonE. */
    private static boolean patchDragonCanFly(ClassNode cn) {
        String canFly = SRP + "entity/ai/misc/EntityCanFly";
        // Only the interface list changes; no method is added. The contains check keeps the name
        // from being listed twice.
        if (cn.interfaces.contains(canFly)) return false;
        cn.interfaces.add(canFly);
        DraleRiaTransformer.log("  EntityInfDragonE: 已补上 EntityCanFly（受 Mob Air Cap 约束）");
        return true;
    }

    /**
     * renderHearts: replaces `entity.hurtResistantTime / 3` with `0 / 3`, also stores
     * each new playerHealth into lastPlayerHealth, and calls HeartProbe.log(local 3).
     */
    private static boolean patchScalingHeartBlink(ClassNode cn) {
        // Every method named renderHearts goes through three independent steps, and each step can
        // set changed.
        boolean changed = false;
        for (MethodNode mn : cn.methods) {
            if (!"renderHearts".equals(mn.name) || mn.instructions == null) continue;
            AbstractInsnNode[] arr = mn.instructions.toArray();
            // The pattern is ALOAD, GETFIELD field_70172_ad of type int, ICONST_3, IDIV, with no
            // nodes between them.
            for (int i = 0; i + 3 < arr.length; i++) {
                AbstractInsnNode load = arr[i];
                AbstractInsnNode field = arr[i + 1];
                if (load.getOpcode() == Opcodes.ALOAD && field instanceof FieldInsnNode) {
                    FieldInsnNode f = (FieldInsnNode) field;
                    if ("field_70172_ad".equals(f.name) && "I".equals(f.desc)
                            && arr[i + 2].getOpcode() == Opcodes.ICONST_3 && arr[i + 3].getOpcode() == Opcodes.IDIV) {
                        // ICONST_0 replaces the ALOAD and the field load is removed, so one int
                        // still feeds the division. Example: a value of 20 used to give 20 / 3 =
                        // 6; now the result is 0 / 3 = 0.
                        mn.instructions.set(load, new InsnNode(Opcodes.ICONST_0));
                        mn.instructions.remove(field);
                        changed = true;
                    }
                }
            }
            arr = mn.instructions.toArray();
            for (int i = 0; i + 2 < arr.length; i++) {
                // The pattern is ALOAD, ILOAD, PUTFIELD playerHealth on this class.
                if (arr[i].getOpcode() == Opcodes.ALOAD && arr[i + 1].getOpcode() == Opcodes.ILOAD
                        && arr[i + 2] instanceof FieldInsnNode) {
                    FieldInsnNode f = (FieldInsnNode) arr[i + 2];
                    if (f.getOpcode() == Opcodes.PUTFIELD && "playerHealth".equals(f.name) && "I".equals(f.desc)
                            && f.owner != null && f.owner.equals(cn.name)) {
                        // The ILOAD opcode guarantees this node is a VarInsnNode.
                        int var = ((VarInsnNode) arr[i + 1]).var;
                        InsnList in = new InsnList();
                        in.add(new VarInsnNode(Opcodes.ALOAD, 0));
                        in.add(new VarInsnNode(Opcodes.ILOAD, var));
                        in.add(new FieldInsnNode(Opcodes.PUTFIELD, cn.name, "lastPlayerHealth", "I"));
                        // Inserted after the PUTFIELD, so lastPlayerHealth receives the same local
                        // right after playerHealth does.
                        mn.instructions.insert(arr[i + 2], in);
                        changed = true;
                    }
                }
            }
            // Adds a head hook with local 3, but only when no HeartProbe.log call is present.
            if (!hasCall(mn, "draleria/HeartProbe", "log")) {
                InsnList in = new InsnList();
                in.add(new VarInsnNode(Opcodes.ALOAD, 3));
                in.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "draleria/HeartProbe", "log", "(Ljava/lang/Object;)V", false));
                mn.instructions.insert(in);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * giveInventory: calls TombBaubleLayout.restore(this, player) right before the
     * ALOAD that starts the first ItemStackHandler.getSlots call.
     */
    private static boolean injectBaubleLayoutRestore(ClassNode cn) {
        // Lookup is by name only.
        MethodNode mn = method(cn, "giveInventory");
        if (mn == null) {
            DraleRiaTransformer.log("  ! TileEntityTomb.giveInventory not found");
            return false;
        }
        if (hasCall(mn, "draleria/TombBaubleLayout", "restore")) return false;
        AbstractInsnNode getSlots = null;
        // The first getSlots call whose owner name ends in ItemStackHandler is the anchor.
        for (AbstractInsnNode insn : mn.instructions) {
            if (!(insn instanceof MethodInsnNode)) continue;
            MethodInsnNode mi = (MethodInsnNode) insn;
            if ("getSlots".equals(mi.name) && mi.owner.endsWith("ItemStackHandler")) {
                getSlots = mi;
                break;
            }
        }
        if (getSlots == null) {
            DraleRiaTransformer.log("  ! giveInventory: no ItemStackHandler.getSlots");
            return false;
        }
        // Steps exactly two nodes back, with no pseudo-node skipping, expecting the ALOAD that
        // starts the receiver chain: ALOAD, one more node, then getSlots.
        AbstractInsnNode start = getSlots.getPrevious();
        if (start != null) {
            start = start.getPrevious();
        }
        if (start != null && start.getOpcode() == Opcodes.ALOAD) {
            InsnList in = new InsnList();
            // Inserted before that ALOAD, so restore runs with this and local 1 before the slot
            // count is read.
            in.add(new VarInsnNode(Opcodes.ALOAD, 0));
            in.add(new VarInsnNode(Opcodes.ALOAD, 1));
            in.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "draleria/TombBaubleLayout", "restore",
                    "(Ljava/lang/Object;Ljava/lang/Object;)V", false));
            mn.instructions.insertBefore(start, in);
            DraleRiaTransformer.log("  TileEntityTomb.giveInventory: bauble layout restore injected");
            return true;
        }
        // Anything else at that position is left alone and logged.
        DraleRiaTransformer.log("  ! giveInventory: unexpected prologue");
        return false;
    }

    /**
     * Head hook that passes this and local 1 to TombBaubleLayout.attach; skipped when that call
     * already exists.
     */
    private static boolean injectBaubleLayoutAttach(ClassNode cn) {
        MethodNode mn = method(cn, "initTombstoneOwner");
        if (mn == null) {
            DraleRiaTransformer.log("  ! TileEntityTomb.initTombstoneOwner not found");
            return false;
        }
        if (hasCall(mn, "draleria/TombBaubleLayout", "attach")) return false;
        InsnList in = new InsnList();
        in.add(new VarInsnNode(Opcodes.ALOAD, 0));
        in.add(new VarInsnNode(Opcodes.ALOAD, 1));
        in.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "draleria/TombBaubleLayout", "attach",
                "(Ljava/lang/Object;Ljava/lang/Object;)V", false));
        mn.instructions.insert(in);
        DraleRiaTransformer.log("  TileEntityTomb.initTombstoneOwner: bauble layout attach injected");
        return true;
    }

    /**
     * Head hook in func_189515_b, which the log calls the NBT write, passing this and local 1.
     */
    private static boolean injectBaubleLayoutWrite(ClassNode cn) {
        MethodNode mn = method(cn, "func_189515_b");
        if (mn == null) {
            DraleRiaTransformer.log("  ! TileEntityTomb.func_189515_b not found");
            return false;
        }
        if (hasCall(mn, "draleria/TombBaubleLayout", "writeNbt")) return false;
        InsnList in = new InsnList();
        in.add(new VarInsnNode(Opcodes.ALOAD, 0));
        in.add(new VarInsnNode(Opcodes.ALOAD, 1));
        in.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "draleria/TombBaubleLayout", "writeNbt",
                "(Ljava/lang/Object;Ljava/lang/Object;)V", false));
        mn.instructions.insert(in);
        DraleRiaTransformer.log("  TileEntityTomb.func_189515_b: bauble layout NBT write injected");
        return true;
    }

    /**
     * Head hook in func_145839_a, which the log calls the NBT read, passing this and local 1.
     */
    private static boolean injectBaubleLayoutRead(ClassNode cn) {
        MethodNode mn = method(cn, "func_145839_a");
        if (mn == null) {
            DraleRiaTransformer.log("  ! TileEntityTomb.func_145839_a not found");
            return false;
        }
        if (hasCall(mn, "draleria/TombBaubleLayout", "readNbt")) return false;
        InsnList in = new InsnList();
        in.add(new VarInsnNode(Opcodes.ALOAD, 0));
        in.add(new VarInsnNode(Opcodes.ALOAD, 1));
        in.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "draleria/TombBaubleLayout", "readNbt",
                "(Ljava/lang/Object;Ljava/lang/Object;)V", false));
        mn.instructions.insert(in);
        DraleRiaTransformer.log("  TileEntityTomb.func_145839_a: bauble layout NBT read injected");
        return true;
    }

    /**
     * Head hook in onPlayerDeath: local 1 is treated as a LivingDeathEvent, and its entity is
     * passed to TombBaubleLayout.capture.
     */
    private static boolean injectBaubleLayoutCapture(ClassNode cn) {
        MethodNode mn = method(cn, "onPlayerDeath");
        if (mn == null) {
            DraleRiaTransformer.log("  ! PlayerTombEvents.onPlayerDeath not found");
            return false;
        }
        if (hasCall(mn, "draleria/TombBaubleLayout", "capture")) return false;
        InsnList in = new InsnList();
        in.add(new VarInsnNode(Opcodes.ALOAD, 1));
        in.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "net/minecraftforge/event/entity/living/LivingDeathEvent",
                "getEntityLiving", "()Lnet/minecraft/entity/EntityLivingBase;", false));
        in.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "draleria/TombBaubleLayout", "capture",
                "(Ljava/lang/Object;)V", false));
        mn.instructions.insert(in);
        DraleRiaTransformer.log("  PlayerTombEvents.onPlayerDeath: bauble layout capture injected");
        return true;
    }

    /**
     * Matches on owner and name only; descriptors are ignored.
     */
    private static boolean hasCall(MethodNode mn, String owner, String name) {
        for (AbstractInsnNode insn : mn.instructions) {
            if (insn instanceof MethodInsnNode) {
                MethodInsnNode mi = (MethodInsnNode) insn;
                if (owner.equals(mi.owner) && name.equals(mi.name)) return true;
            }
        }
        return false;
    }

    /**
     * worldTick: turns the `moo != N * disloSeconds` IF_ICMPNE into an unconditional
     * jump and calls draleria.SrpDisloTick.tick(event) at the method head.
     */
    private static boolean patchDisloPerDim(ClassNode cn) {
        // Lookup is by name only.
        MethodNode mn = method(cn, "worldTick");
        if (mn == null) {
            DraleRiaTransformer.log("  ! worldTick not found（扰动分维度修复跳过）");
            return false;
        }
        boolean changed = false;
        AbstractInsnNode[] arr = mn.instructions.toArray();
        // The pattern must be contiguous: GETFIELD moo, BIPUSH, a disloSeconds field access, IMUL,
        // then a jump. Only an IF_ICMPNE jump is rewritten, and only at the first match.
        for (int i = 0; i + 4 < arr.length; i++) {
            if (!(arr[i] instanceof FieldInsnNode)) continue;
            FieldInsnNode f = (FieldInsnNode) arr[i];
            if ("moo".equals(f.name) && f.getOpcode() == Opcodes.GETFIELD
                    && arr[i + 1].getOpcode() == Opcodes.BIPUSH
                    && arr[i + 2] instanceof FieldInsnNode
                    && "disloSeconds".equals(((FieldInsnNode) arr[i + 2]).name)
                    && arr[i + 3].getOpcode() == Opcodes.IMUL
                    && arr[i + 4] instanceof JumpInsnNode) {
                JumpInsnNode jump = (JumpInsnNode) arr[i + 4];
                if (jump.getOpcode() == Opcodes.IF_ICMPNE) {
                    InsnList in = new InsnList();
                    // IF_ICMPNE consumed two ints. The two POPs do the same, and ICONST_0 IFEQ
                    // always takes the old branch, so the original timed block never runs. With N
                    // 20 and disloSeconds 30, it used to run only when moo equaled 600. A GOTO
                    // would leave the block after it without the stack map frame the verifier
                    // wants there; a conditional jump keeps the fall-through as it was.
                    in.add(new InsnNode(Opcodes.POP));
                    in.add(new InsnNode(Opcodes.POP));
                    in.add(new InsnNode(Opcodes.ICONST_0));
                    in.add(new JumpInsnNode(Opcodes.IFEQ, jump.label));
                    mn.instructions.insertBefore(jump, in);
                    mn.instructions.remove(jump);
                    changed = true;
                    DraleRiaTransformer.log("  SRPEventHandlerBus: 原扰动计时判断已停用（改为按维度计时）");
                    break;
                }
            }
        }
        // Adds a head hook with local 1, the event, unless a SrpDisloTick.tick call already
        // exists.
        if (!hasCall(mn, "draleria/SrpDisloTick", "tick")) {
            InsnList in = new InsnList();
            in.add(new VarInsnNode(Opcodes.ALOAD, 1));
            in.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "draleria/SrpDisloTick", "tick", "(Ljava/lang/Object;)V", false));
            mn.instructions.insert(in);
            changed = true;
            DraleRiaTransformer.log("  SRPEventHandlerBus: 注入 SrpDisloTick（按维度分别递减）");
        }
        return changed;
    }

    /** Calls draleria.NpcFaceFix.apply(this.entity, rotation) before the last RETURN of setRotation(F)V. */
    private static boolean patchNpcSetRotation(ClassNode cn) {
        // Matches exact name and descriptor, unlike method(), so other setRotation overloads are
        // ignored.
        MethodNode mn = null;
        for (MethodNode m : cn.methods) {
            if ("setRotation".equals(m.name) && "(F)V".equals(m.desc)) {
                mn = m;
                break;
            }
        }
        if (mn == null) {
            DraleRiaTransformer.log("  ! EntityWrapper.setRotation not found");
            return false;
        }
        if (hasCall(mn, "draleria/NpcFaceFix", "apply")) return false;
        // Keeps the last RETURN in list order; any earlier return skips the hook.
        AbstractInsnNode ret = null;
        for (AbstractInsnNode insn : mn.instructions) {
            if (insn.getOpcode() == Opcodes.RETURN) ret = insn;
        }
        if (ret == null) {
            DraleRiaTransformer.log("  ! setRotation has no RETURN");
            return false;
        }
        InsnList in = new InsnList();
        // Loads this.entity through a GETFIELD on the wrapper class, then the float argument, and
        // passes both to the static helper.
        in.add(new VarInsnNode(Opcodes.ALOAD, 0));
        in.add(new FieldInsnNode(Opcodes.GETFIELD, CNPC_ENTITY_WRAPPER, "entity",
                "Lnet/minecraft/entity/Entity;"));
        in.add(new VarInsnNode(Opcodes.FLOAD, 1));
        in.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "draleria/NpcFaceFix", "apply", "(Ljava/lang/Object;F)V", false));
        mn.instructions.insertBefore(ret, in);
        DraleRiaTransformer.log("  EntityWrapper.setRotation: 朝向字段即时写死（NpcFaceFix）");
        return true;
    }

    /**
     * Replaces loadJsonFromUrl with `Vips = new TreeMap(); this.VIPLoaded = true;`
     * so no VIP list is fetched.
     */
    private static boolean patchXatVip(ClassNode cn) {
        // Matches exact name and descriptor.
        MethodNode mn = null;
        for (MethodNode m : cn.methods) {
            if ("loadJsonFromUrl".equals(m.name) && "(Ljava/lang/String;)V".equals(m.desc)) {
                mn = m;
                break;
            }
        }
        if (mn == null) {
            DraleRiaTransformer.log("  ! VIPHandler.loadJsonFromUrl not found");
            return false;
        }
        // The body is replaced outright. Handlers and the local-variable table refer to removed
        // labels, so they go too, and the String argument is no longer read.
        mn.instructions.clear();
        mn.tryCatchBlocks.clear();
        mn.localVariables = null;
        InsnList in = new InsnList();
        // NEW, DUP and <init> leave one TreeMap, which is stored in the static Vips. VIPLoaded on
        // this is then set to true, so both fields look loaded without any request being made.
        in.add(new TypeInsnNode(Opcodes.NEW, "java/util/TreeMap"));
        in.add(new InsnNode(Opcodes.DUP));
        in.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, "java/util/TreeMap", "<init>", "()V", false));
        in.add(new FieldInsnNode(Opcodes.PUTSTATIC, XAT_VIP_HANDLER, "Vips", "Ljava/util/TreeMap;"));
        in.add(new VarInsnNode(Opcodes.ALOAD, 0));
        in.add(new InsnNode(Opcodes.ICONST_1));
        in.add(new FieldInsnNode(Opcodes.PUTFIELD, XAT_VIP_HANDLER, "VIPLoaded", "Z"));
        in.add(new InsnNode(Opcodes.RETURN));
        mn.instructions.add(in);
        DraleRiaTransformer.log("  VIPHandler.loadJsonFromUrl: 已禁网（不再拉 VIP 名单）");
        return true;
    }

    /**
     * For every `new MsgQlipShake(...)`, turns the third constant argument into
     * false when it is ICONST_1.
     */
    private static boolean patchGrabDarkScreen(ClassNode cn) {
        boolean changed = false;
        for (MethodNode mn : cn.methods) {
            // Works on a snapshot for each method, so the swap below does not disturb the walk.
            AbstractInsnNode[] arr = mn.instructions.toArray();
            for (int i = 0; i < arr.length; i++) {
                if (!(arr[i] instanceof TypeInsnNode)) continue;
                TypeInsnNode t = (TypeInsnNode) arr[i];
                // Matched by substring of the type name, so any class whose name contains
                // MsgQlipShake counts.
                if (t.getOpcode() != Opcodes.NEW || !t.desc.contains("MsgQlipShake")) continue;
                int pushes = 0;
                InsnNode darkFlag = null;
                // Scans forward to the first INVOKESPECIAL on a MsgQlipShake owner, counting only
                // constant pushes; loads and other argument code do not count. Example: BIPUSH 20,
                // ALOAD, ICONST_2, ICONST_1 count as 1, 2 and 3, so the ICONST_1 is flipped.
                for (int k = i + 1; k < arr.length; k++) {
                    AbstractInsnNode n = arr[k];
                    if (n instanceof MethodInsnNode) {
                        MethodInsnNode mi = (MethodInsnNode) n;
                        if (mi.getOpcode() == Opcodes.INVOKESPECIAL && mi.owner.contains("MsgQlipShake")) break;
                    }
                    if (isConstantPush(n) && ++pushes == 3 && n.getOpcode() == Opcodes.ICONST_1) {
                        darkFlag = (InsnNode) n;
                    }
                }
                if (darkFlag != null) {
                    // ICONST_0 pushes false in the same stack slot, so the constructor call is
                    // unchanged.
                    mn.instructions.set(darkFlag, new InsnNode(Opcodes.ICONST_0));
                    changed = true;
                }
            }
        }
        if (changed) {
            DraleRiaTransformer.log("  " + cn.name + ": 抓取黑屏参数 dark -> false");
        }
        return changed;
    }

    /**
     * IntInsnNode covers BIPUSH and SIPUSH, and LdcInsnNode covers any LDC constant, plus
     * ICONST_M1 through ICONST_5. Float, double and long constant opcodes and ACONST_NULL are not
     * counted.
     */
    private static boolean isConstantPush(AbstractInsnNode insn) {
        int op = insn.getOpcode();
        if (insn instanceof IntInsnNode) return true;
        if (insn instanceof LdcInsnNode) return true;
        return op >= Opcodes.ICONST_M1 && op <= Opcodes.ICONST_5;
    }

    /** Replaces `this.field.isSurfaceWorld()` in the compass property with `true`. */
    private static boolean patchCompassAnyDimension(ClassNode cn) {
        MethodNode mn = null;
        for (MethodNode m : cn.methods) {
            if ("func_185085_a".equals(m.name)) {
                mn = m;
                break;
            }
        }
        if (mn == null) {
            DraleRiaTransformer.log("  ! ItemCompass$1.func_185085_a not found");
            return false;
        }
        // The target is the first WorldProvider.func_76569_d call directly preceded by GETFIELD
        // and ALOAD; a pseudo node between them prevents the match.
        for (AbstractInsnNode insn : mn.instructions.toArray()) {
            if (!(insn instanceof MethodInsnNode)) continue;
            MethodInsnNode mi = (MethodInsnNode) insn;
            if (!"func_76569_d".equals(mi.name) || !mi.owner.endsWith("WorldProvider")) continue;
            AbstractInsnNode getField = mi.getPrevious();
            AbstractInsnNode aload = getField == null ? null : getField.getPrevious();
            if (getField != null && aload != null && getField.getOpcode() == Opcodes.GETFIELD
                    && aload.getOpcode() == Opcodes.ALOAD) {
                // ALOAD and GETFIELD pushed the provider, and the call turned it into a boolean.
                // ICONST_1 alone pushes true, so the stack ends up the same.
                mn.instructions.remove(aload);
                mn.instructions.remove(getField);
                mn.instructions.set(mi, new InsnNode(Opcodes.ICONST_1));
                DraleRiaTransformer.log("  ItemCompass$1: isSurfaceWorld() gate removed（任意维度生效）");
                return true;
            }
        }
        DraleRiaTransformer.log("  ! ItemCompass$1: 没找到 isSurfaceWorld 判断");
        return false;
    }

    /** Calls draleria.ParasiteEvolve.tryEvolve(this) at the head of onLivingUpdate. */
    private static boolean patchPrimitiveEvolve(ClassNode cn) {
        // Lookup is by this name; the doc comment calls it onLivingUpdate.
        MethodNode mn = method(cn, "func_70636_d");
        if (mn == null) {
            DraleRiaTransformer.log("  ! " + cn.name + ": func_70636_d 不存在");
            return false;
        }
        // An existing ParasiteEvolve.tryEvolve call means the hook is already there.
        for (AbstractInsnNode insn : mn.instructions.toArray()) {
            if (insn instanceof MethodInsnNode
                    && "draleria/ParasiteEvolve".equals(((MethodInsnNode) insn).owner)
                    && "tryEvolve".equals(((MethodInsnNode) insn).name)) return false;
        }
        InsnList in = new InsnList();
        // Runs tryEvolve with this before the rest of the method.
        in.add(new VarInsnNode(Opcodes.ALOAD, 0));
        in.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "draleria/ParasiteEvolve",
                "tryEvolve", "(Ljava/lang/Object;)V", false));
        mn.instructions.insert(in);
        DraleRiaTransformer.log("  " + cn.name + ": 进化分支已补（killcount > adaptedKills 时进化）");
        return true;
    }
}
