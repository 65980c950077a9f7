/*
 * Packs a block and a sky light level (0..15 each) into one lightmap coordinate and takes them
 * back out: block in bits 0..3, sky in bits 4..7.
 */
package net.minecraft.client.render;

public class LightmapHelper {
    public static int getLightmapCoord(int block, int sky) {
        return (sky & 0xF) << 4 | (block & 0xF);
    }

    public static int getBlockLightFromCoord(int coord) {
        return coord & 0xF;
    }

    public static int getSkyLightFromCoord(int coord) {
        return (coord >> 4) & 0xF;
    }
}
