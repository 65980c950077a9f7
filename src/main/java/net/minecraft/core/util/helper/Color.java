/*
 * A packed ARGB color and the helpers that pack and unpack it. Every packing helper takes alpha
 * first.
 */
package net.minecraft.core.util.helper;

public class Color {
    public int value;

    public Color(int value) {
        this.value = value;
    }

    public static int intToIntARGB(int a, int r, int g, int b) {
        return (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
    }

    /**
     * Channels in 0..1 are scaled to 0..255, e.g. 0.5 gives 127.
     */
    public static int floatToIntARGB(float a, float r, float g, float b) {
        return intToIntARGB((int) (a * 255), (int) (r * 255), (int) (g * 255), (int) (b * 255));
    }

    public static int doubleToIntARGB(double a, double r, double g, double b) {
        return intToIntARGB((int) (a * 255), (int) (r * 255), (int) (g * 255), (int) (b * 255));
    }

    public static int alphaFromInt(int argb) {
        return (argb >> 24) & 0xFF;
    }

    public static int redFromInt(int argb) {
        return (argb >> 16) & 0xFF;
    }

    public static int greenFromInt(int argb) {
        return (argb >> 8) & 0xFF;
    }

    public static int blueFromInt(int argb) {
        return argb & 0xFF;
    }
}
