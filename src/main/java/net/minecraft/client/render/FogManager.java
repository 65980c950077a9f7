/*
 * Fog settings as the renderer tracks them: the state GLRenderer sends to shaders as uniforms and
 * the modes the shader tells apart by ordinal.
 */
package net.minecraft.client.render;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector4f;

public class FogManager {
    /**
     * The shader receives the ordinal, so NONE must stay first.
     */
    public enum FogMode {
        NONE,
        LINEAR,
        EXP,
        EXP2
    }

    /**
     * Starts with OpenGL's fog defaults.
     */
    public static class FogState {
        @NotNull
        public Vector4f fogColor = new Vector4f(0, 0, 0, 0);
        @NotNull
        public FogMode fogMode = FogMode.EXP;
        public float fogStart = 0;
        public float fogEnd = 1;
        public float fogDensity = 1;

        @NotNull
        public FogState disable() {
            fogMode = FogMode.NONE;
            return this;
        }

        /**
         * A deep copy: later edits to this state do not reach it.
         */
        @NotNull
        public FogState copy() {
            FogState copy = new FogState();
            copy.fogColor = new Vector4f(fogColor);
            copy.fogMode = fogMode;
            copy.fogStart = fogStart;
            copy.fogEnd = fogEnd;
            copy.fogDensity = fogDensity;
            return copy;
        }
    }
}
