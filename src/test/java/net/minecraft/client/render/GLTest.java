/*
 * Test helper: opens the host's context as the game does, clears a 256x256 frame under a
 * pixel-sized orthographic projection, and reads pixels back.
 */
package net.minecraft.client.render;

import net.minecraft.client.Minecraft;
import net.minecraft.client.render.renderer.GLRenderer;
import net.minecraft.client.render.tessellator.Tessellator;
import net.minecraft.client.render.tessellator.TessellatorShader;

import org.jetbrains.annotations.NotNull;

import static org.lwjgl.opengl.GL41.*;

final class GLTest {
    /**
     * Returns the renderer's tessellator, which exists only once the context is current.
     */
    @NotNull
    static TessellatorShader openFrame() {
        Minecraft.getMinecraft();
        GLRenderer.init();
        glViewport(0, 0, 256, 256);
        GLRenderer.projectionM4f().setOrtho(0, 256, 0, 256, -1, 1);
        GLRenderer.viewM4f().identity();
        GLRenderer.modelM4f().identity();
        glClearColor(0, 0, 0, 1);
        glClear(GL_COLOR_BUFFER_BIT);
        return GLRenderer.getTessellator();
    }

    /**
     * The pixel at (x, y) from the bottom left, as 0xRRGGBB.
     */
    static int pixel(int x, int y) {
        int[] rgba = new int[1];
        glReadPixels(x, y, 1, 1, GL_RGBA, GL_UNSIGNED_BYTE, rgba);
        return Integer.reverseBytes(rgba[0]) >>> 8;
    }

    static void quad(@NotNull Tessellator tessellator, double x, double y, double size) {
        tessellator.addVertex(x, y, 0);
        tessellator.addVertex(x + size, y, 0);
        tessellator.addVertex(x + size, y + size, 0);
        tessellator.addVertex(x, y + size, 0);
    }
}
