/*
 * The primitive a batch is built from, with the GL constant it stands for. QUADS has no primitive
 * in a core profile: the tessellators turn it into TRIANGLES before drawing.
 */
package net.minecraft.client.render.renderer;

import static org.lwjgl.opengl.GL41.*;

public enum DrawMode {
    TRIANGLES(GL_TRIANGLES),
    QUADS(GL_QUADS);

    public final int cap;

    DrawMode(int cap) {
        this.cap = cap;
    }
}
