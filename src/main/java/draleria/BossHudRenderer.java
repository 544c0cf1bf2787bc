package draleria;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Multi-bar boss HUD drawn on the screen top edge.
 *
 * <p>Every render frame:
 * <ol>
 *   <li>Walks {@code world.loadedEntityList}, picks living entities whose
 *       registry ID (or simple class name) is registered for a bar and within
 *       {@link DraleRiaConfig#bossBarShowRange} of the player.</li>
 *   <li>Sorts by distance and keeps at most {@link DraleRiaConfig#bossBarMaxBars}.</li>
 *   <li>Stacks them vertically so the closest is highest.</li>
 *   <li>Draws every entity's display name above its bar, then for each bar
 *       the empty texture and the filled texture sized
 *       {@code entity.health/maxHealth * barWidth} on top.</li>
 * </ol>
 *
 * <p>All game and GL access goes through reflection resolved once in {@link #init}.
 */
public final class BossHudRenderer {

    private BossHudRenderer() {}

    // cached reflection
    private static boolean initialised;
    private static boolean available;

    private static Method  mGetMc;
    private static Field   fWorld;
    private static Field   fPlayer;
    private static Field   fFontRenderer;

    private static Field   fLoadedEntities;     // World.loadedEntityList
    private static Method  mGetHealth;
    private static Method  mGetMaxHealth;
    private static Method  mGetDisplayName;
    private static Method  mGetUnformatted;
    private static Method  mIsAlive;
    private static Method  mDistanceSq;
    private static Method  mGetEntityString;
    private static Method  mGetEntry;       // EntityRegistry.getEntry(Class) — registry name lookup
    private static Method  mGetRegistryName; // EntityEntry.getRegistryName()
    private static Method  mGetClone;       // EntityPCosmical.getCloneC()

    private static Method  mScaledWidth;
    private static Method  mDrawString;

    private static Method  mStringWidth;

    private static boolean drawStringFloat;
    private static Method  mGetTextureManager;
    private static Method  mBindTexture;
    private static Method  mDrawTexturedRect;

    // GL11 — state toggles
    private static Method  mGlEnable;
    private static Method  mGlDisable;
    private static Method  mGlBlendFunc;
    private static Method  mGlColor4f;
    // GL11 — attribute / texture-env / blend introspection
    private static Method  mGlPushAttrib;
    private static Method  mGlPopAttrib;
    private static Method  mGlTexEnvi;
    private static Method  mGlIsEnabled;
    private static Method  mGlGetInteger;
    private static Method  mGlGetFloat;
    private static Method  mGlGetTexLevelParameteri;

    // IResourceManager.getResource(location) — texture existence check
    private static Method  mGetResourceManager;  // Minecraft.getResourceManager()
    private static Method  mGetResource;         // IResourceManager.getResource(ResourceLocation)
    private static Constructor<?> rlCtor;

    private static final int  GL_ALL_ATTRIB_BITS    = 0x000FFFFF;
    private static final int  GL_BLEND              = 0x0BE2;
    private static final int  GL_TEXTURE_2D         = 0x0DE1;
    private static final int  GL_ALPHA_TEST         = 0x0BC0;
    private static final int  GL_LIGHTING           = 0x0B50;
    private static final int  GL_DEPTH_TEST         = 0x0B71;
    private static final int  GL_SRC_ALPHA          = 0x0302;
    private static final int  GL_ONE_MINUS_SRC_ALPHA = 0x0303;
    private static final int  GL_BLEND_SRC          = 0x0BE1;
    private static final int  GL_BLEND_DST          = 0x0BE0;
    private static final int  GL_CURRENT_COLOR      = 0x0B00;
    private static final int  GL_TEXTURE_ENV        = 0x2300;
    private static final int  GL_TEXTURE_ENV_MODE   = 0x2200;
    private static final int  GL_MODULATE           = 0x2100;
    private static final int  GL_TEXTURE_WIDTH      = 0x1000;
    private static final int  GL_TEXTURE_HEIGHT     = 0x1001;

    private static Field   fIngameGui;                   // Minecraft.ingameGUI
    private static Field   fBossOverlay;                // GuiIngame field holding the vanilla boss overlay (field strategy)
    private static Method  mBossGetter;                 // GuiIngame no-arg method returning it   (method strategy)
    private static Field   fBossMap;
    private static boolean bossOverlayLookupDone;
    private static int     lastVanillaCount = -1;       // for change-logging
    private static Class<?> guiBaseClass;               // net.minecraft.client.gui.Gui — stop point of the search

    // entity class → registry id (null cached too)
    private static final Map<Class<?>, String> ID_CACHE = new HashMap<>();

    // art-path → ResourceLocation instance. Built lazily, survives across
    // frames so we do not re-allocate.
    private static final Map<String, Object> TEXTURE_CACHE = new HashMap<>();
    private static final Set<String> PRESENCE_LOGGED = new HashSet<>();
    private static final Set<String> SIZE_CHECKED = new HashSet<>();
    /** distinct classes seen during the target scan, for the debug log */
    private static final Set<Class<?>> CLASS_SEEN = new HashSet<>();

    // error-once latch
    private static boolean errorLogged;

    /** Reads the current GL colour, or null if it cannot be read. */
    private static float[] readCurrentColor() {
        try {
            // A direct buffer in native byte order is needed because the buffer is handed to
            // native GL. It has room for 16 floats, of which only the first four (RGBA) are read.
            FloatBuffer buf = ByteBuffer.allocateDirect(64)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
            mGlGetFloat.invoke(null, GL_CURRENT_COLOR, buf);
            return new float[] { buf.get(0), buf.get(1), buf.get(2), buf.get(3) };
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static void restoreCurrentColor(float[] c) {
        if (c == null) return;
        try {
            mGlColor4f.invoke(null, c[0], c[1], c[2], c[3]);
        } catch (Throwable ignored) {
        }
    }

    /** Resolve every reflective handle. Runs once. */
    private static synchronized boolean init() {
        // The flag is set before any lookup, so a failed first attempt is never retried; every
        // later call returns the cached result, including false.
        if (initialised) return available;
        initialised = true;
        try {
        Class<?> mcCls       = Class.forName("net.minecraft.client.Minecraft");
        Class<?> worldCls    = Class.forName("net.minecraft.world.World");
        Class<?> entityCls   = Class.forName("net.minecraft.entity.Entity");
        Class<?> entityListC = Class.forName("net.minecraft.entity.EntityList");
        Class<?> livingCls   = Class.forName("net.minecraft.entity.EntityLivingBase");
        Class<?> srCls       = Class.forName("net.minecraft.client.gui.ScaledResolution");
        Class<?> guiCls      = Class.forName("net.minecraft.client.gui.Gui");
        guiBaseClass         = guiCls;
        Class<?> fontCls     = Class.forName("net.minecraft.client.gui.FontRenderer");
        Class<?> textCls     = Class.forName("net.minecraft.util.text.ITextComponent");
        Class<?> rlCls       = Class.forName("net.minecraft.util.ResourceLocation");
        Class<?> tmCls       = Class.forName("net.minecraft.client.renderer.texture.TextureManager");

        // SRG names of the runtime game classes.
        mGetMc          = mcCls.getMethod("func_71410_x");
        fWorld          = mcCls.getField("field_71441_e");
        fPlayer         = mcCls.getField("field_71439_g");
        fFontRenderer   = mcCls.getField("field_71466_p");

        fLoadedEntities = worldCls.getField("field_72996_f");

        mGetHealth       = livingCls.getMethod("func_110143_aJ");
        mGetMaxHealth    = livingCls.getMethod("func_110138_aP");
        mGetDisplayName  = entityCls.getMethod("func_145748_c_");
        mGetUnformatted  = textCls.getMethod("func_150260_c");
        mIsAlive         = entityCls.getMethod("func_70089_S");
        mDistanceSq      = entityCls.getMethod("func_70068_e", entityCls);
        mGetEntityString = entityListC.getMethod("func_191301_a", entityCls);

        // EntityRegistry.getEntry(Class) — the registry-name lookup.
        try {
            Class<?> regCls = Class.forName("net.minecraftforge.fml.common.registry.EntityRegistry");
            mGetEntry = regCls.getMethod("getEntry", Class.class);
        } catch (Throwable ignored) {}

        // EntityPCosmical.getCloneC(): while true the bar stays hidden.
        try {
            Class<?> cosCls = Class.forName(CLS_COSMICAL);
            mGetClone = cosCls.getMethod("getCloneC");
        } catch (Throwable ignored) {}

        // Presence probe: getResourceManager().getResource(rl) throws if the
        // bar PNG is missing. Resolved here once; nulls leave it silent.
        try {
            mGetResourceManager = mcCls.getMethod("func_110442_L");
            Class<?> iResMgr    = Class.forName(CLS_RESOURCE_MANAGER);
            mGetResource        = iResMgr.getMethod("func_110536_a", rlCls);
        } catch (Throwable ignored) {
            mGetResourceManager = null; mGetResource = null;
        }

        mScaledWidth    = srCls.getMethod("func_78326_a");
        mStringWidth    = fontCls.getMethod("func_78256_a", String.class);
        try {
            mDrawString = fontCls.getMethod("func_175063_a", String.class, float.class, float.class, int.class);
            drawStringFloat = true;
        } catch (NoSuchMethodException ignored) {
            // Falls back to the int-coordinate signature. If that is missing too, the exception
            // reaches the outer catch and the renderer stays unavailable.
            mDrawString = fontCls.getMethod("func_175063_a", String.class, int.class, int.class, int.class);
            drawStringFloat = false;
        }

        rlCtor              = rlCls.getConstructor(String.class);
        mGetTextureManager  = mcCls.getMethod("func_110434_K");
        mBindTexture        = tmCls.getMethod("func_110577_a", rlCls);
        // Gui.drawTexturedModalRect(x, y, u, v, w, h)
        mDrawTexturedRect   = guiCls.getMethod(
            "func_73729_b", int.class, int.class, int.class, int.class, int.class, int.class);

        Class<?> gl11 = Class.forName("org.lwjgl.opengl.GL11");
        mGlEnable       = gl11.getMethod("glEnable",  int.class);
        mGlDisable      = gl11.getMethod("glDisable", int.class);
        mGlBlendFunc    = gl11.getMethod("glBlendFunc", int.class, int.class);
        mGlColor4f      = gl11.getMethod("glColor4f", float.class, float.class, float.class, float.class);
        // Save/restore the attribute state the blit changes.
        mGlPushAttrib          = gl11.getMethod("glPushAttrib", int.class);
        mGlPopAttrib           = gl11.getMethod("glPopAttrib");
        mGlTexEnvi             = gl11.getMethod("glTexEnvi", int.class, int.class, int.class);
        mGlIsEnabled           = gl11.getMethod("glIsEnabled", int.class);
        mGlGetInteger          = gl11.getMethod("glGetInteger", int.class);
        mGlGetFloat            = gl11.getMethod("glGetFloat",   int.class, FloatBuffer.class);
        try {
            mGlGetTexLevelParameteri = gl11.getMethod("glGetTexLevelParameteri", int.class, int.class, int.class);
        } catch (Throwable ignored) {
            mGlGetTexLevelParameteri = null;
        }

        // Only reached when every required handle resolved. The entity registry, cosmical clone
        // check, resource probe and texture-size query are optional and may stay null.
        available = true;
        } catch (Throwable t) {
            available = false;
            DraleRiaTransformer.log("BossHudRenderer unavailable: " + t);
            t.printStackTrace();
        }
        return available;
    }

    /** HUD hook entry point: {@code gui} is used for the textured blits. */
    public static void render(Object gui, Object scaledResolution, float partialTicks) {
        try {
            // The status HUD rides on the same hook.
            SrpStatusHud.render(scaledResolution);
        } catch (Throwable t) {
            DraleRiaTransformer.log("  ! SrpStatusHud.render failed: " + t);
        }
        if (!DraleRiaConfig.bossBarEnabled) return;
        // One-shot liveness log. entities is -1 when the world or the entity field is missing, and
        // -2 when the list could not be read.
        if (!probeDone) {
            probeDone = true;
            try {
                init();
                Object mc     = mGetMc.invoke(null);
                Object world  = (mc == null) ? null : fWorld.get(mc);
                Object player = (mc == null) ? null : fPlayer.get(mc);
                int    entities = -1;
                if (world != null && fLoadedEntities != null) {
                    List<?> loaded = (List<?>) safeGet(fLoadedEntities, world);
                    entities = (loaded == null) ? -2 : loaded.size();
                }
                DraleRiaTransformer.log("[BossBar] hook alive: dim=" + (world == null ? "?" : dimensionOf(world))
                    + " world=" + (world != null) + " player=" + (player != null)
                    + " entities=" + entities + " art=" + DraleRiaConfig.barTextures.size());
            } catch (Throwable t) {
                DraleRiaTransformer.log("[BossBar] hook alive check failed: " + t);
            }
        }
        // With no art configured, this returns before init, so no reflection is resolved.
        if (DraleRiaConfig.barTextures.isEmpty()) return;
        if (!init()) return;
        try {
            Object mc = mGetMc.invoke(null);
            if (mc == null) return;
            Object world  = fWorld.get(mc);
            Object player = fPlayer.get(mc);
            if (world == null || player == null) return;

            List<Object> targets = findTargets(world, player, DraleRiaConfig.bossBarMaxBars);
            logDiagOnce(world, targets);
            if (targets.isEmpty()) return;

            int w = DraleRiaConfig.bossBarWidth;
            int h = DraleRiaConfig.bossBarHeight;
            // This is the left edge of a centred bar. For example a scaled width of 427 and w 182
            // give (427-182)/2 = 122.
            int centreX = (((Number)mScaledWidth.invoke(scaledResolution)).intValue() - w) / 2;
            // The vertical pitch per bar. For example a name height of 9, h 5 and spacing 4 give
            // 18 px between bar tops.
            int gap     = NAME_HEIGHT + h + DraleRiaConfig.bossBarSpacing;
            int startY  = DraleRiaConfig.bossBarTop;
            // Push below the vanilla boss bars when its container is known.
            // Unknown container → no shift.
            if (DraleRiaConfig.bossBarAvoidVanilla) {
                int vanilla = vanillaBossBarCount(mc);
                // For example 2 vanilla bars with a step of 19 move the stack down 38 px.
                if (vanilla > 0) startY += vanilla * DraleRiaConfig.bossBarVanillaStep;
            }

            List<Bar> bars = new ArrayList<>();
            for (int i = 0; i < targets.size(); i++) {
                Bar b = buildBar(mc, targets.get(i));
                if (b == null) continue;
                // Uses bars.size() rather than i, so a target dropped by buildBar leaves no gap in
                // the stack.
                b.y = startY + bars.size() * gap;
                bars.add(b);
            }
            if (bars.isEmpty()) return;

            // Draw names first.
            int color = DraleRiaConfig.parseColor(DraleRiaConfig.bossBarColorText, 0xFFFFFFFF);
            // Names are drawn before the attribute push, so the blit state below neither applies
            // to the text nor undoes what the font renderer set.
            Object font = fFontRenderer.get(mc);
            for (Bar b : bars) {
                String name = String.valueOf(mGetUnformatted.invoke(mGetDisplayName.invoke(b.entity)));
                int nw = stringWidth(font, name);
                // Centres the name over the bar. For example w 182 and a name 40 px wide give
                // centreX + 91 - 20.
                int nx = centreX + w / 2 - nw / 2;
                int ny = b.y - NAME_HEIGHT;
                if (drawStringFloat) mDrawString.invoke(font, name, (float) nx, (float) ny, color);
                else                 mDrawString.invoke(font, name, nx, ny, color);
            }

            // Bind + blit. Save/restore everything our setup touches.
            Object tm = mGetTextureManager.invoke(mc);
            float[] savedColor = readCurrentColor();
            // Pushed before any state change so the pop undoes the disables, the blend setup and
            // the texture-env mode together.
            mGlPushAttrib.invoke(null, GL_ALL_ATTRIB_BITS);
            try {
                mGlDisable.invoke(null, GL_ALPHA_TEST);
                mGlDisable.invoke(null, GL_LIGHTING);
                mGlDisable.invoke(null, GL_DEPTH_TEST);
                mGlEnable.invoke(null, GL_TEXTURE_2D);
                // Plain alpha-blend: the art composites over the world with
                // transparent edges.

                mGlEnable.invoke(null, GL_BLEND);
                mGlBlendFunc.invoke(null, GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
                // Texture is modulated by the current colour, reset to white below.
                mGlTexEnvi.invoke(null, GL_TEXTURE_ENV, GL_TEXTURE_ENV_MODE, GL_MODULATE);
                // Neutral color before binding.
                mGlColor4f.invoke(null, 1f, 1f, 1f, 1f);
                // Logged after the setup above, so the snapshot shows the state the blit will
                // actually run with.
                logGlStateOnce();

                for (Bar b : bars) {
                    // Empty art first, filled part on top.
                    mBindTexture.invoke(tm, b.emptyTex);
                    checkTextureSize(b.art[0]);
                    drawTex(gui, centreX, b.y, w, h);
                    // Truncates toward zero. For example pct 0.5 and w 182 give 91 px. Health
                    // below 1/w of max gives 0, so only the empty art shows.
                    int filled = (int) (b.pct * w);
                    if (filled > 0) {
                        mBindTexture.invoke(tm, b.fullTex);
                        checkTextureSize(b.art[1]);
                        // Because the blit divides UVs by 256 and starts at (0,0), a narrower fill
                        // shows the left part of the full art unscaled rather than squeezing the
                        // whole art.
                        drawTex(gui, centreX, b.y, filled, h);
                    }
                }
            } finally {
                // Inverse order of push.
                mGlPopAttrib.invoke(null);
                // The colour read before the push is reapplied after the pop. If reading it
                // failed, savedColor is null and nothing is set.
                restoreCurrentColor(savedColor);
            }
        } catch (Throwable t) {
            // Only the first failure is logged; later frames abort silently at the same point.
            if (!errorLogged) {
                errorLogged = true;
                DraleRiaTransformer.log("BossHudRenderer.render error: " + t);
                t.printStackTrace();
            }
        }
    }

    /**
     * Counts the vanilla boss bars currently on screen so our bars can stack
     * below them. Reads the overlay's boss Map every frame so the count follows
     * bosses appearing mid-fight. The container is located once by
     * {@link #resolveBossOverlay}. Any null or unexpected intermediate falls
     * back to 0.
     */
    private static int vanillaBossBarCount(Object mc) {
        // resolve the boss-overlay container on first use
        if (!bossOverlayLookupDone) resolveBossOverlay();
        if (fIngameGui == null || fBossMap == null) return 0;
        if (fBossOverlay == null && mBossGetter == null) return 0;
        try {
            Object ingame = fIngameGui.get(mc);
            if (ingame == null) return 0;
            Object overlay = fBossOverlay != null ? fBossOverlay.get(ingame)
                                                  : mBossGetter.invoke(ingame);
            if (overlay == null) return 0;
            Object map = fBossMap.get(overlay);
            if (!(map instanceof Map<?, ?>)) return 0;
            int count = ((Map<?, ?>) map).size();
            // lastVanillaCount starts at -1, so the first count is always logged; after that, only
            // changes are.
            if (count != lastVanillaCount) {
                lastVanillaCount = count;
                DraleRiaTransformer.log("[BossBar] 原版 boss 条 " + count + " 条，本模组血条下移 "
                    + (count * DraleRiaConfig.bossBarVanillaStep) + "px");
            }
            return count;
        } catch (Throwable ignored) { return 0; }
    }

    /**
     * Locates the vanilla boss overlay on {@code Minecraft.ingameGUI} by
     * structure rather than by name: a FIELD of a {@code Gui} subclass type
     * holding the boss Map, else a no-arg METHOD returning such an overlay.
     * Cascade: field → method → give up with a log line.
     */
    private static void resolveBossOverlay() {
        // Set first, so the search runs once per session even if it throws; after a failure the
        // vanilla offset stays 0.
        bossOverlayLookupDone = true;
        try {
            Class<?> mcCls = Class.forName("net.minecraft.client.Minecraft");
            fIngameGui = mcCls.getField("field_71456_v");
            Class<?> ingameCls = fIngameGui.getType();

            // strategy 1 — a FIELD whose type is an overlay carrying the boss Map
            for (Class<?> c = ingameCls; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    Field bossMap = bossMapField(f.getType());
                    if (bossMap != null) {
                        // The matched field and map may be private, so both are opened before they
                        // are cached.
                        f.setAccessible(true);
                        bossMap.setAccessible(true);
                        fBossOverlay = f;
                        fBossMap     = bossMap;
                        DraleRiaTransformer.log("[BossBar] 原版 boss 条探测就绪(field): "
                            + c.getSimpleName() + "." + f.getName() + " -> "
                            + f.getType().getSimpleName() + "." + bossMap.getName());
                        return;
                    }
                }
            }

            // strategy 2 — a METHOD: a no-arg accessor returning the overlay
            for (Class<?> c = ingameCls; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    // Only no-arg accessors returning a strict Gui subclass are considered.
                    if (m.getParameterTypes().length != 0) continue;
                    Class<?> ret = m.getReturnType();
                    if (ret == void.class || !guiBaseClass.isAssignableFrom(ret)
                            || ret == guiBaseClass) continue;
                    Field bossMap = bossMapField(ret);
                    if (bossMap != null) {
                        m.setAccessible(true);
                        bossMap.setAccessible(true);
                        mBossGetter = m;
                        fBossMap    = bossMap;
                        DraleRiaTransformer.log("[BossBar] 原版 boss 条探测就绪(method): "
                            + c.getSimpleName() + "." + m.getName() + "() -> "
                            + ret.getSimpleName() + "." + bossMap.getName());
                        return;
                    }
                }
            }
            DraleRiaTransformer.log("[BossBar] 找不到原版 boss 条容器，avoidVanilla 本次不生效"
                + "（血条照常显示，可用 [bossbar] avoidVanilla=false 关掉本功能）");
        } catch (Throwable t) {
            DraleRiaTransformer.log("[BossBar] 原版 boss 条探测失败（不影响血条，只是不偏移）: " + t);
        }
    }

    /** The UUID-keyed Map field of a {@code Gui}-subclass boss overlay, or null. */
    private static Field bossMapField(Class<?> t) {
        // Only strict subclasses of Gui qualify; Gui itself and unrelated types are rejected
        // before any field scan.
        if (t == null || !guiBaseClass.isAssignableFrom(t) || t == guiBaseClass) return null;
        Field first = null;
        int mapCount = 0;
        for (Class<?> c = t; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field mf : c.getDeclaredFields()) {
                if (!Map.class.isAssignableFrom(mf.getType())) continue;
                mapCount++;
                if (first == null) first = mf;
                // A UUID-keyed Map wins at once, even when other Map fields come first in the
                // scan.
                if (uuidKeyed(mf)) return mf;   // authoritative match
            }
        }
        // No UUID-keyed Map → structural fallback: if the overlay carries exactly
        // one Map field, that is it. Ambiguous (2+ Maps, none UUID-keyed) → refuse.
        return mapCount == 1 ? first : null;
    }

    /** {@code true} iff a Map field's key type argument is exactly java.util.UUID. */
    private static boolean uuidKeyed(Field mf) {
        try {
            Type gt = mf.getGenericType();
            if (!(gt instanceof ParameterizedType)) return false;
            Type[] args =
                ((ParameterizedType) gt).getActualTypeArguments();
            // Declared type arguments survive erasure on fields. A raw Map, or one keyed by
            // anything other than UUID, does not match.
            return args.length == 2 && args[0] == UUID.class;
        } catch (Throwable ignored) { return false; }
    }

    private static Bar buildBar(Object mc, Object entity) throws Exception {
        // Boolean.TRUE.equals also treats a null result as not alive.
        if (!Boolean.TRUE.equals(mIsAlive.invoke(entity))) return null;
        // No bar while getCloneC() is true; only an EntityPCosmical has it.
        if (mGetClone != null && mGetClone.getDeclaringClass().isInstance(entity)
                && Boolean.TRUE.equals(mGetClone.invoke(entity))) return null;
        String entityId = getEntityId(entity);
        String[] art = lookupArt(entity, entityId);
        if (art == null) return null;

        Object    emptyLoc = resolveTexture(entityId, art[0]);
        Object    fullLoc  = resolveTexture(entityId, art[1]);
        if (emptyLoc == null || fullLoc == null) return null;

        // Configured ids must name living entities, since the health getters are resolved on
        // EntityLivingBase.
        float maxHealth = ((Number) mGetMaxHealth.invoke(entity)).floatValue();
        float health    = ((Number) mGetHealth.invoke(entity)).floatValue();
        // Skips a zero or negative max before dividing.
        if (maxHealth <= 0) return null;

        Bar b = new Bar();
        b.entity  = entity;
        b.entityId = entityId;
        b.art     = art;
        b.emptyTex = emptyLoc;
        b.fullTex  = fullLoc;
        // Clamped to [0,1], so health above max draws a full bar and negative health draws an
        // empty one.
        b.pct     = Math.min(1.0f, Math.max(0.0f, health / maxHealth));
        return b;
    }

    /** Art pair {empty, full} for the entity, or null if none is configured. */
    private static String[] lookupArt(Object entity, String entityId) {
        return lookupArtQuiet(entity, entityId);
    }

    /**
     * Warns once per art path when the bound texture is wrongly sized.
     * {@code drawTexturedModalRect} divides UV by a hardcoded 256, not the
     * texture dimensions, so the art must sit at (0,0) inside a 256-wide PNG
     * at least {@code bossBarHeight} tall.
     */
    private static void checkTextureSize(String art) {
        if (mGlGetTexLevelParameteri == null) return;
        // Checked once per art path. It runs right after the bind, so the query reads that path's
        // texture.
        if (!SIZE_CHECKED.add(art)) return;
        try {
            int texW = ((Number) mGlGetTexLevelParameteri.invoke(null, GL_TEXTURE_2D, 0, GL_TEXTURE_WIDTH)).intValue();
            int texH = ((Number) mGlGetTexLevelParameteri.invoke(null, GL_TEXTURE_2D, 0, GL_TEXTURE_HEIGHT)).intValue();
            // The UV divisor is a hardcoded 256, so the WIDTH must be exactly 256;
            // the height only has to hold the bar, a taller image merely crops.
            boolean sheetOk  = (texW == SHEET_SIZE && texH >= DraleRiaConfig.bossBarHeight);
            // Only tested on its own when sheetOk holds; the last branch is therefore a 256-wide
            // sheet narrower than the configured bar width.
            boolean fits     = (DraleRiaConfig.bossBarWidth <= texW);
            if (sheetOk && fits) {
                DraleRiaTransformer.log("[BossBar] texture " + art + " = " + texW + "x" + texH + " (ok)");
            } else if (!sheetOk) {
                DraleRiaTransformer.log("[BossBar] ! texture " + art + " = " + texW + "x" + texH
                    + ", expected " + SHEET_SIZE + "x" + SHEET_SIZE + " with the " + DraleRiaConfig.bossBarWidth + "x" + DraleRiaConfig.bossBarHeight
                    + " bar at (0,0) - drawTexturedModalRect divides UV by " + SHEET_SIZE
                    + ", anything else stretches the top row over the whole bar");
            } else {
                DraleRiaTransformer.log("[BossBar] ! texture " + art + " = " + texW + "x" + texH
                    + " 装不下 " + DraleRiaConfig.bossBarWidth + "x" + DraleRiaConfig.bossBarHeight + " 的血条，检查 [bossbar] width/height");
            }
        } catch (Throwable ignored) {
            // diagnostic only — never break the HUD
        }
    }

    /**
     * Build a ResourceLocation for the bar art. {@code art} is relative to the
     * mirasitesrpfix namespace's textures/gui/bars/ by default; a path with an
     * explicit "ns:" prefix is used verbatim. Lazy-cached so we do not
     * re-allocate per frame.
     */
    private static Object resolveTexture(String entityId, String art) {
        Object cached = TEXTURE_CACHE.get(art);
        if (cached != null) return cached;
        try {
            // The cache key is the raw art string while the location is built from the trimmed
            // one. Failed paths are not cached and are tried again on the next call.
            String spec = art.trim();
            Object loc;
            // A colon anywhere in the path counts as already namespaced.
            if (spec.indexOf(':') >= 0) {
                // Already qualified, use as is.
                loc = rlCtor.newInstance(spec);
            } else {
                loc = rlCtor.newInstance(DraleRiaMod.MODID + ":textures/gui/bars/" + spec);
            }
            TEXTURE_CACHE.put(art, loc);
            // One-shot presence check (only when the IResourceManager
            // probe resolved), so a missing PNG shows up in the log.
            noteTexturePresence(art, loc);
            return loc;
        } catch (Throwable t) {
            DraleRiaTransformer.log("[BossBar] ! 贴图路径非法: " + art + " (" + entityId + ") " + t);
            return null;
        }
    }

    /**
     * Probes IResourceManager.getResource(loc) once per art path and logs
     * whether the texture was found.
     */
    private static void noteTexturePresence(String art, Object loc) {
        if (mGetResourceManager == null || mGetResource == null) return;
        // add returns false on repeats, so each path is probed at most once, whether it was found
        // or not.
        if (!PRESENCE_LOGGED.add(art)) return;        // once per path
        try {
            Object mc = mGetMc.invoke(null);
            Object rm = mGetResourceManager.invoke(mc);
            Object res = mGetResource.invoke(rm, loc); // throws if missing
            if (res instanceof Closeable) ((Closeable) res).close();
            DraleRiaTransformer.log("[BossBar] resource ok: " + loc);
        } catch (Throwable t) {
            // InvocationTargetException wraps the actual cause;
            // unwrap for a more useful message.
            Throwable cause = (t instanceof InvocationTargetException)
                ? ((InvocationTargetException) t).getTargetException() : t;
            DraleRiaTransformer.log("[BossBar] ! 找不到贴图: " + loc + "  ("
                + cause.getClass().getSimpleName() + ") — 裸文件名要在 assets/" + DraleRiaMod.MODID + "/textures/gui/bars/ 下，"
                + "完整路径要写成 命名空间:路径");
        }
    }

    private static final Set<Integer> DIAG_DIMS = new HashSet<>();
    private static boolean probeDone;

    /**
     * One-shot diagnostic per visited dimension with loaded entities: settings,
     * target count and a sample of entity classes with their ids, next to the
     * configured ids.
     */
    private static void logDiagOnce(Object world, List<Object> targets) {
        int dim = dimensionOf(world);
        if (DIAG_DIMS.contains(dim)) return;
        List<?> list = (List<?>) safeGet(fLoadedEntities, world);
        // The dimension is only marked done once it has entities, so an empty first frame is
        // logged again later.
        if (list == null || list.isEmpty()) return;
        DIAG_DIMS.add(dim);
        StringBuilder sb = new StringBuilder();
        sb.append("[BossBar] dim=").append(dim)
          .append(" range=").append(DraleRiaConfig.bossBarShowRange)
          .append(" bars=").append(DraleRiaConfig.barTextures.size());
        sb.append(" enabled=").append(DraleRiaConfig.bossBarEnabled);
        sb.append(" targets=").append(targets.size());
        sb.append(" size=").append(DraleRiaConfig.bossBarWidth).append('x').append(DraleRiaConfig.bossBarHeight);
        sb.append(" entities: ");
        int i = 0;
        for (Object e : list) {
            if (e == null) continue;
            sb.append(e.getClass().getSimpleName()).append('=')
              .append(getEntityId(e)).append("  ");
            if (++i >= 12) break; // sample only
        }
        sb.append(" | 配置项: ").append(DraleRiaConfig.configuredEntityIds());
        DraleRiaTransformer.log(sb.toString());
    }

    private static Object safeGet(Field f, Object o) {
        try { return f.get(o); } catch (Throwable ignored) { return null; }
    }

    private static boolean glDiagDone;
    /**
     * One-shot snapshot of the GL state the blit depends on (blend, blend
     * func, alpha test, current colour), logged the first frame bars are drawn.
     */
    private static void logGlStateOnce() {
        if (glDiagDone) return;
        glDiagDone = true;
        try {
            boolean blend = Boolean.TRUE.equals(mGlIsEnabled.invoke(null, GL_BLEND));
            int src = ((Number) mGlGetInteger.invoke(null, GL_BLEND_SRC)).intValue();
            int dst = ((Number) mGlGetInteger.invoke(null, GL_BLEND_DST)).intValue();
            boolean atest = Boolean.TRUE.equals(mGlIsEnabled.invoke(null, GL_ALPHA_TEST));
            float[] color = readCurrentColor();
            DraleRiaTransformer.log("[BossBar] gl: blend=" + blend
                + " src=" + src + " dst=" + dst
                + " alphaTest=" + atest
                + " color=" + (color == null ? "n/a"
                    : fmt(color[0]) + "," + fmt(color[1]) + "," + fmt(color[2]) + "," + fmt(color[3])));
        } catch (Throwable t) {
            DraleRiaTransformer.log("[BossBar] gl diag failed: " + t);
        }
    }
    private static String fmt(float f) { return String.format(Locale.ROOT, "%.2f", f); }

    private static String getEntityId(Object entity) {
        Class<?> cls = entity.getClass();
        // containsKey is needed because a null id is cached too; get alone could not tell "not
        // cached" from "no id".
        if (ID_CACHE.containsKey(cls)) return ID_CACHE.get(cls);
        String id = null;
        // Registry name first; EntityList string as fallback.
        if (mGetEntry != null) {
            try {
                Object entry = mGetEntry.invoke(null, cls);
                if (entry != null) {
                    // Resolved from the first non-null entry's runtime class and then reused for
                    // every later entry.
                    if (mGetRegistryName == null)
                        mGetRegistryName = entry.getClass().getMethod("getRegistryName");
                    Object rl = mGetRegistryName.invoke(entry);
                    if (rl != null) id = rl.toString();
                }
            } catch (Throwable ignored) { /* fall through to EntityList */ }
        }
        if (id == null) {
            try {
                id = (String) mGetEntityString.invoke(null, entity);
            } catch (Throwable ignored) { /* id stays null */ }
        }
        // The id is cached per class, whether found or null, so the registry lookup runs at most
        // once per entity class.
        ID_CACHE.put(cls, id);
        return id;
    }

    private static void drawTex(Object gui, int x, int y, int w, int h) throws Exception {
        // Direct blit from UV (0,0).
        mDrawTexturedRect.invoke(gui, x, y, 0, 0, w, h);
    }

    private static int stringWidth(Object font, String s) {
        try {
            return ((Number) mStringWidth.invoke(font, s)).intValue();
        } catch (Throwable t) {
            // A rough estimate of 6 px per character. For example "Boss" gives 24.
            return s.length() * 6;
        }
    }

    private static List<Object> findTargets(Object world, Object player, int max) throws Exception {
        // Distance-ranked; max bounds the stack.
        List<?> list = (List<?>) fLoadedEntities.get(world);
        if (list == null) return Collections.emptyList();

        // Keyed by entity, so the distance computed once here is reused by the comparator without
        // another reflective call.
        Map<Object, Double> dist = new HashMap<>();
        double range = DraleRiaConfig.bossBarShowRange;
        double rangeSq = range * range;

        for (Object e : list) {
            if (e == null) continue;
            String id = getEntityId(e);
            String[] pair = lookupArtQuiet(e, id);
            // The size check comes before add, so at most 64 distinct classes are ever logged.
            if (DraleRiaConfig.bossBarDebug && CLASS_SEEN.size() < 64 && CLASS_SEEN.add(e.getClass())) {
                DraleRiaTransformer.log("[BossBar] seen " + e.getClass().getSimpleName()
                    + " id=" + id + " art=" + (pair == null ? "no" : "yes"));
            }
            if (pair == null) continue;
            if (!Boolean.TRUE.equals(mIsAlive.invoke(e))) continue;
            // No bar while getCloneC() is true; only an EntityPCosmical has it.
            if (mGetClone != null && mGetClone.getDeclaringClass().isInstance(e)
                    && Boolean.TRUE.equals(mGetClone.invoke(e))) continue;
            double d2 = ((Number) mDistanceSq.invoke(e, player)).doubleValue();
            if (d2 > rangeSq) continue;
            dist.put(e, d2);
        }
        if (dist.isEmpty()) return Collections.emptyList();

        List<Object> sorted = new ArrayList<>(dist.keySet());
        // Closest first.
        Collections.sort(sorted, new Comparator<Object>() {
            @Override public int compare(Object a, Object b) {
                return Double.compare(dist.get(a), dist.get(b));
            }
        });
        // The sublist is copied so the result does not stay a view of the sorted list. A max of 0
        // yields an empty list.
        return sorted.size() > max ? new ArrayList<>(sorted.subList(0, max)) : sorted;
    }

    /** Reads world.provider's dimension id for the diagnostic log only. */
    private static int dimensionOf(Object world) {
        try {
            Field providerF = world.getClass().getField("field_73011_w");
            Object provider = providerF.get(world);
            for (Method m : provider.getClass().getMethods()) {
                if (m.getParameterTypes().length != 0) continue;
                if (m.getReturnType() != int.class) continue;
                // Matches either the Forge name or the SRG name of the dimension getter.
                if ("getDimension".equals(m.getName()) || "func_186058_p".equals(m.getName())) {
                    return ((Number) m.invoke(provider)).intValue();
                }
            }
        } catch (Throwable ignored) { }
        // Used when no dimension getter is found. All such worlds share this one slot in
        // DIAG_DIMS.
        return Integer.MIN_VALUE;
    }

    /**
     * Art lookup without logging: exact id key first, then the entity's simple
     * class name. Called for every loaded entity every frame.
     */
    private static String[] lookupArtQuiet(Object entity, String id) {
        if (id != null) {
            String[] m = DraleRiaConfig.barTextures.get(id);
            if (m != null) return m;
        }
        // The simple class name is the fallback key when the id is null or has no entry.
        return DraleRiaConfig.barTextures.get(entity.getClass().getSimpleName());
    }

    /** Per-bar precomputed state. One instance per visible boss per frame. */
    private static final class Bar {
        Object entity;
        String entityId;
        String[] art;
        Object emptyTex;
        Object fullTex;
        float  pct;
        int    y;
    }

    private static final String CLS_COSMICAL         = "com.dhanantry.scapeandrunparasites.entity.ai.misc.EntityPCosmical";
    private static final String CLS_RESOURCE_MANAGER = "net.minecraft.client.resources.IResourceManager";
    /** Texture sheet size the blit divides UVs by. */
    private static final int SHEET_SIZE  = 256;
    /** Height of the name line above each bar. */
    private static final int NAME_HEIGHT = 9;
}
