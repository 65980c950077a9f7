/*
 * A tessellator with a per-vertex color.
 */
package net.minecraft.client.render.tessellator;

import net.minecraft.core.util.helper.Color;

public interface TessellatorColor extends Tessellator {
    void setColor1i(int argb);

    /**
     * Ignores later colors until the next startDrawing.
     */
    void lockColor();

    default void setColor4i(int r, int g, int b, int a) {
        setColor1i(Color.intToIntARGB(a, r, g, b));
    }
}
