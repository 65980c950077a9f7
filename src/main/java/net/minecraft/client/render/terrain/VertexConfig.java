/*
 * Describes one vertex layout to OpenGL: enable points a vertex array's attributes into a buffer
 * holding vertices of that layout, and disable turns them off again.
 */
package net.minecraft.client.render.terrain;

import net.minecraft.client.render.renderer.DrawMode;

import org.jetbrains.annotations.NotNull;

public interface VertexConfig<T extends VertexConfig<T>> {
    @NotNull
    DrawMode drawmode();

    void enable(int vao, int vbo);

    void disable();

    /**
     * Bytes per vertex.
     */
    int getVertexSize();

    @NotNull
    T copy();
}
