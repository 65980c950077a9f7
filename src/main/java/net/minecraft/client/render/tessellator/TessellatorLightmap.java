/*
 * A tessellator with a per-vertex lightmap coordinate, packed by LightmapHelper.
 */
package net.minecraft.client.render.tessellator;

public interface TessellatorLightmap extends Tessellator {
    void setLightmapCoord1i(int lightmapCoord);
}
