/*
 * The winding glFrontFace treats as front facing, each with its GL constant.
 */
package net.minecraft.client.render.renderer;

import static org.lwjgl.opengl.GL41.*;

public enum FrontFace {
    CW(GL_CW),
    CCW(GL_CCW);

    public final int cap;

    FrontFace(int cap) {
        this.cap = cap;
    }
}
