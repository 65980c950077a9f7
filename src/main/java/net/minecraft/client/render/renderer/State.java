/*
 * The GL capabilities GLRenderer tracks, each with its constant and one bit of the tracked state
 * config. setStateConfig brings the context from one config to another.
 */
package net.minecraft.client.render.renderer;

import static org.lwjgl.opengl.GL41.*;

public enum State {
    DITHER(GL_DITHER),
    MULTISAMPLE(GL_MULTISAMPLE),
    DEPTH_TEST(GL_DEPTH_TEST),
    CULL_FACE(GL_CULL_FACE),
    BLEND(GL_BLEND),
    POLYGON_OFFSET_FILL(GL_POLYGON_OFFSET_FILL);

    public final int cap;
    public final long bitMask;

    State(int cap) {
        this.cap = cap;
        this.bitMask = 1L << ordinal();
    }

    public boolean isEnabled(long config) {
        return (config & bitMask) != 0;
    }

    /**
     * Calls glEnable or glDisable for each capability whose bit differs between the two configs.
     */
    public static void setStateConfig(long oldConfig, long newConfig) {
        for (State state : values()) {
            if (state.isEnabled(oldConfig) != state.isEnabled(newConfig)) {
                if (state.isEnabled(newConfig)) {
                    glEnable(state.cap);
                } else {
                    glDisable(state.cap);
                }
            }
        }
    }
}
