/*
 * A recorded batch: the vertex array and buffer it was uploaded into, the vertex range and the
 * primitive to draw it with.
 */
package net.minecraft.client.render.tessellator;

import net.minecraft.client.render.renderer.DrawMode;

import org.jetbrains.annotations.NotNull;

public record RenderBuffer(int vao, int vbo, int offset, int count, @NotNull DrawMode drawMode) {
}
