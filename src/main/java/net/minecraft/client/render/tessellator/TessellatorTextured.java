/*
 * A tessellator with per-vertex texture coordinates.
 */
package net.minecraft.client.render.tessellator;

public interface TessellatorTextured extends Tessellator {
    void setTextureUV(double u, double v);
}
