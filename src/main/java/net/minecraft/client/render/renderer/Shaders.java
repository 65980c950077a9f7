/*
 * The shaders the renderer ships with. INTERFACE is GLRenderer's default program.
 */
package net.minecraft.client.render.renderer;

import net.minecraft.client.render.shader.Shader;

import org.jetbrains.annotations.NotNull;

public class Shaders {
    @NotNull
    public static final Shader INTERFACE = new Shader("/shaders/interface.vsh", "/shaders/interface.fsh");
}
