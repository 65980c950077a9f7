/*
 * A tessellator with every per-vertex attribute: color, texture, lightmap and normal.
 */
package net.minecraft.client.render.tessellator;

public interface TessellatorGeneral extends TessellatorColor, TessellatorTextured, TessellatorLightmap {
    void setNormal(float x, float y, float z);
}
