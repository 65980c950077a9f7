/*
 * Groups the color, texture and lightmap setters into one terrain tessellator type.
 */
package net.minecraft.client.render.tessellator;

public interface TessellatorTerrain extends TessellatorColor, TessellatorTextured, TessellatorLightmap {

}
