/*
 * Builds a batch of vertices: startDrawing opens it, addVertex adds to it, and draw streams it
 * while record uploads it into a caller's vertex array and buffer for later draws.
 */
package net.minecraft.client.render.tessellator;

import net.minecraft.client.render.renderer.DrawMode;

import org.jetbrains.annotations.NotNull;

public interface Tessellator {
    void startDrawing(@NotNull DrawMode drawMode);

    void addVertex(double x, double y, double z);

    void draw();

    @NotNull
    RenderBuffer record(int vao, int vbo);

    /**
     * The offset added to every later vertex.
     */
    void setTranslation(double x, double y, double z);

    void offsetTranslation(double x, double y, double z);
}
