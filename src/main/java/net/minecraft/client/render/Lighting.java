/*
 * Light values as the renderer sends them to shaders.
 */
package net.minecraft.client.render;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector4f;

public class Lighting {
    /**
     * One light with OpenGL's defaults for a light other than light 0; a position with w = 0 is a
     * direction.
     */
    public static class LightSource {
        @NotNull
        public final Vector4f position = new Vector4f(0, 0, 1, 0);
        @NotNull
        public final Vector4f diffuse = new Vector4f(0, 0, 0, 1);
        @NotNull
        public final Vector4f specular = new Vector4f(0, 0, 0, 1);
    }
}
