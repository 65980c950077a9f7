/*
 * OpenGL's depth comparison functions, each with its GL constant.
 */
package net.minecraft.client.render.renderer;

import static org.lwjgl.opengl.GL41.*;

public enum CompareFunc {
    NEVER(GL_NEVER),
    LESS(GL_LESS),
    EQUAL(GL_EQUAL),
    LEQUAL(GL_LEQUAL),
    GREATER(GL_GREATER),
    NOTEQUAL(GL_NOTEQUAL),
    GEQUAL(GL_GEQUAL),
    ALWAYS(GL_ALWAYS);

    public final int cap;

    CompareFunc(int cap) {
        this.cap = cap;
    }
}
