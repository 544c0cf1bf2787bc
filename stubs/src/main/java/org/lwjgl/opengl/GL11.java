// Stand-in for LWJGL's GL11: no window; keeps the GL state the mod sets and reads, and the list of
// what was drawn this frame (text and textured quads), which the host prints.
package org.lwjgl.opengl;

import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GL11 {
    public static final int GL_BLEND_SRC = 0x0BE1;
    public static final int GL_BLEND_DST = 0x0BE0;
    public static final int GL_CURRENT_COLOR = 0x0B00;
    public static final int GL_TEXTURE_WIDTH = 0x1000;

    /** What was drawn since the frame began. */
    public static final List<String> drawn = new ArrayList<String>();
    /** The bound texture's name and size. */
    public static String boundTexture = "";
    public static int boundWidth;
    public static int boundHeight;

    private static Set<Integer> enabled = new HashSet<Integer>();
    private static int blendSrc = 1;
    private static int blendDst;
    private static float[] color = {1F, 1F, 1F, 1F};
    private static final Deque<Object[]> attribStack = new ArrayDeque<Object[]>();

    public static void glEnable(int cap) {
        enabled.add(cap);
    }

    public static void glDisable(int cap) {
        enabled.remove(cap);
    }

    public static boolean glIsEnabled(int cap) {
        return enabled.contains(cap);
    }

    public static void glBlendFunc(int src, int dst) {
        blendSrc = src;
        blendDst = dst;
    }

    public static void glColor4f(float r, float g, float b, float a) {
        color = new float[] {r, g, b, a};
    }

    /**
     * Has no effect here, unlike GL.
     */
    public static void glTexEnvi(int target, int name, int param) {
    }

    public static void glPushAttrib(int mask) {
        // Ignores the mask and saves all tracked state; GL saves only the masked groups.
        attribStack.push(new Object[] {new HashSet<Integer>(enabled), blendSrc, blendDst, color});
    }

    public static void glPopAttrib() {
        Object[] s = attribStack.pop();
        @SuppressWarnings("unchecked")
        Set<Integer> e = (Set<Integer>) s[0];
        enabled = e;
        blendSrc = (Integer) s[1];
        blendDst = (Integer) s[2];
        color = (float[]) s[3];
    }

    public static int glGetInteger(int name) {
        // Other names give 0.
        return name == GL_BLEND_SRC ? blendSrc : name == GL_BLEND_DST ? blendDst : 0;
    }

    public static void glGetFloat(int name, FloatBuffer buf) {
        if (name == GL_CURRENT_COLOR) buf.put(color, 0, 4).rewind();
    }

    public static int glGetTexLevelParameteri(int target, int level, int name) {
        // Ignores target and level; any name but width gives the height.
        return name == GL_TEXTURE_WIDTH ? boundWidth : boundHeight;
    }
}
