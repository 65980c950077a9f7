/*
 * Tests of GLRenderer: tracked GL state and the frame stack, colors and lightmap, uniforms and
 * matrices, fog and lighting, each read back from the real context.
 */
package net.minecraft.client.render;

import net.minecraft.client.Minecraft;
import net.minecraft.client.render.renderer.BlendFactor;
import net.minecraft.client.render.renderer.CompareFunc;
import net.minecraft.client.render.renderer.CullFace;
import net.minecraft.client.render.renderer.DrawMode;
import net.minecraft.client.render.renderer.FrontFace;
import net.minecraft.client.render.renderer.GLRenderer;
import net.minecraft.client.render.renderer.Shaders;
import net.minecraft.client.render.renderer.State;
import net.minecraft.client.render.shader.Shader;
import net.minecraft.client.render.tessellator.TessellatorShader;
import net.minecraft.core.util.helper.Color;

import org.joml.Matrix4f;
import org.joml.Vector4d;
import org.joml.Vector4f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static net.minecraft.client.render.GLTest.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.opengl.GL41.*;

/**
 * Tests change GLRenderer's global state only inside pushFrame and popFrame, or undo it in a
 * finally block, so one test's settings do not reach the next. Assertions compare the renderer's
 * tracked values with what glGet calls report from the live context. Draws are checked by reading
 * single pixels of the 256x256 frame, where the projection maps one unit to one pixel. Red quads
 * drawn through redQuad show lighting and fog, and a test shader exposes each uniform the renderer
 * sets.
 */
class GLRendererTest {
    private TessellatorShader tessellator;

    @BeforeEach
    void open() {
        // openFrame clears the frame to black each time, so every pixel check starts from an empty
        // frame.
        tessellator = openFrame();
    }

    /**
     * Moves every tracked setting off the value the popFrame test expects back, so each restore
     * can be seen.
     */
    private static void setEveryState() {
        GLRenderer.enableState(State.BLEND);
        GLRenderer.disableState(State.DITHER);
        GLRenderer.setDepthFunc(CompareFunc.GEQUAL);
        GLRenderer.setCullFace(CullFace.FRONT);
        GLRenderer.setBlendFunc(BlendFactor.SRC_ALPHA, BlendFactor.ONE_MINUS_SRC_ALPHA);
        GLRenderer.setFrontFace(FrontFace.CW);
        GLRenderer.setColorMask(true, false, true, true);
        GLRenderer.setDepthMask(false);
        GLRenderer.setPolygonOffset(2, 3);
    }

    /**
     * GL reports each of the four write flags as 0 or 1.
     */
    private static int[] colorWriteMask() {
        int[] mask = new int[4];
        glGetIntegerv(GL_COLOR_WRITEMASK, mask);
        return mask;
    }

    /**
     * Draws a red size-20 quad at (x, y) with the given normal, or the default one when null.
     */
    private void redQuad(int x, int y, float[] normal) {
        tessellator.startDrawing(DrawMode.QUADS);
        tessellator.setColor1i(0xFFFF0000);
        // The normal is set before quad adds a vertex, since an attribute first set after a vertex
        // abandons the batch.
        if (normal != null) {
            tessellator.setNormal(normal[0], normal[1], normal[2]);
        }
        quad(tessellator, x, y, 20);
        tessellator.draw();
    }

    @Test
    void stateSettersReachTheContext() {
        GLRenderer.pushFrame();
        setEveryState();
        assertTrue(GLRenderer.isStateEnabled(State.BLEND) && glIsEnabled(GL_BLEND));
        assertFalse(GLRenderer.isStateEnabled(State.DITHER) || glIsEnabled(GL_DITHER));
        assertEquals(GL_GEQUAL, glGetInteger(GL_DEPTH_FUNC));
        assertEquals(GL_FRONT, glGetInteger(GL_CULL_FACE_MODE));
        assertEquals(GL_SRC_ALPHA, glGetInteger(GL_BLEND_SRC_RGB));
        assertEquals(GL_ONE_MINUS_SRC_ALPHA, glGetInteger(GL_BLEND_DST_RGB));
        assertEquals(GL_CW, glGetInteger(GL_FRONT_FACE));
        assertArrayEquals(new int[]{1, 0, 1, 1}, colorWriteMask());
        // The mask (true, false, true, true) packs red in bit 3 down to alpha in bit 0, so it
        // reads 0b1011.
        assertEquals(0b1011, GLRenderer.getColorMask());
        assertFalse(glGetBoolean(GL_DEPTH_WRITEMASK));
        assertEquals(2, glGetFloat(GL_POLYGON_OFFSET_FACTOR));
        assertEquals(3, glGetFloat(GL_POLYGON_OFFSET_UNITS));
        GLRenderer.popFrame();
    }

    @Test
    void popFrameRestoresEveryValueMatrixAndTheContext() {
        // A copy, because modelM4f hands out the matrix the frame itself edits; comparing the live
        // object would compare it with itself.
        Matrix4f model = new Matrix4f(GLRenderer.modelM4f());
        GLRenderer.pushFrame();
        setEveryState();
        GLRenderer.setColor3i(1, 2, 3);
        GLRenderer.setShader(new Shader("/shaders/uniforms.vsh", "/shaders/uniforms.fsh"));
        GLRenderer.getFogState().fogEnd = 5;
        GLRenderer.setLineWidth(4);
        GLRenderer.setLightmapCoord2f(0.1F, 0.2F);
        GLRenderer.modelM4f().translate(5, 6, 7);
        GLRenderer.projectionM4f().scale(2);
        GLRenderer.popFrame();

        assertTrue(GLRenderer.isStateEnabled(State.DITHER) && glIsEnabled(GL_DITHER));
        assertFalse(GLRenderer.isStateEnabled(State.BLEND) || glIsEnabled(GL_BLEND));
        assertEquals(GL_LESS, glGetInteger(GL_DEPTH_FUNC));
        assertEquals(GL_BACK, glGetInteger(GL_CULL_FACE_MODE));
        assertEquals(GL_ONE, glGetInteger(GL_BLEND_SRC_RGB));
        assertEquals(GL_ZERO, glGetInteger(GL_BLEND_DST_RGB));
        assertEquals(GL_CCW, glGetInteger(GL_FRONT_FACE));
        assertArrayEquals(new int[]{1, 1, 1, 1}, colorWriteMask());
        assertTrue(glGetBoolean(GL_DEPTH_WRITEMASK));
        assertEquals(0, glGetFloat(GL_POLYGON_OFFSET_FACTOR));
        assertEquals(0, glGetFloat(GL_POLYGON_OFFSET_UNITS));
        assertEquals(0xFFFFFFFF, GLRenderer.getColor());
        assertSame(Shaders.INTERFACE, GLRenderer.getShader());
        assertEquals(1, GLRenderer.getFogState().fogEnd);
        assertEquals(1, GLRenderer.getLineWidth());
        // 0.96875 is (15 + 0.5) / 16, sky level 15 under the same mapping the lightmap test
        // checks.
        assertEquals(0.96875F, GLRenderer.getLightmapSky());
        assertEquals(model, GLRenderer.modelM4f());
        // The projection returns to the ortho openFrame set, not to identity.
        assertEquals(new Matrix4f().setOrtho(0, 256, 0, 256, -1, 1), GLRenderer.projectionM4f());
    }

    @Test
    void debugUnderflowThrowsAndBalancedFramesDoNot() {
        // DEBUG is static, so the finally block resets it even when an assertion fails.
        GLRenderer.DEBUG = true;
        try {
            GLRenderer.pushFrame();
            GLRenderer.popFrame();
            // With DEBUG on, one pop more than pushes throws; the balanced pair before it must
            // not.
            assertEquals("Stack Limit Exceeded", assertThrows(RuntimeException.class, GLRenderer::popFrame).getMessage());
        } finally {
            GLRenderer.DEBUG = false;
        }
    }

    @Test
    void colorVariantsTintTheDrawAndLightmapFeedsTheDefaultAttribute() {
        GLRenderer.pushFrame();
        // Alpha 0.5 scales to (int) (0.5 * 255) = 127, the 0x7F in the top byte.
        GLRenderer.setColor4f(1, 0, 0, 0.5F);
        assertEquals(0x7FFF0000, GLRenderer.getColor());
        GLRenderer.setColor3d(0, 1, 0);
        assertEquals(0xFF00FF00, GLRenderer.getColor());
        GLRenderer.setColor4dv(new Vector4d(0, 0, 1, 1));
        assertEquals(0xFF0000FF, GLRenderer.getColor());
        // A packed Color is taken as is, alpha included.
        GLRenderer.setColor(new Color(0x80102030));
        assertEquals(0x80102030, GLRenderer.getColor());
        GLRenderer.setColor3i(0, 255, 255);
        GLRenderer.setLightmapCoord1i(LightmapHelper.getLightmapCoord(3, 9));

        // The quad sets no vertex color, so the cyan at the pixel comes from the renderer color
        // (0, 255, 255).
        tessellator.startDrawing(DrawMode.QUADS);
        quad(tessellator, 0, 0, 20);
        tessellator.draw();
        assertEquals(0x00FFFF, pixel(5, 15));
        float[] lightmap = new float[4];
        // Reads attribute 3's current value. The coord packs block 3 and sky 9 as 9 << 4 | 3 =
        // 147, and each level is expected as (level + 0.5) / 16.
        glGetVertexAttribfv(3, GL_CURRENT_VERTEX_ATTRIB, lightmap);
        assertEquals(3.5F / 16, lightmap[0]);
        assertEquals(9.5F / 16, lightmap[1]);
        GLRenderer.popFrame();
    }

    @Test
    void renderBindsTheChosenShaderWithEveryUniform() {
        Minecraft mc = Minecraft.getMinecraft();
        // Ticks, partial tick and render scale set on the game instance are what the uniforms
        // should carry.
        mc.ticksRan = 7;
        mc.timer.partialTicks = 0.25F;
        mc.gameSettings.renderScale.value.scale = 0.5F;
        Shader shader = new Shader("/shaders/uniforms.vsh", "/shaders/uniforms.fsh");
        GLRenderer.pushFrame();
        GLRenderer.setShader(shader);
        GLRenderer.setLineWidth(3);
        GLRenderer.viewM4f().translate(1, 2, 3);
        GLRenderer.globalGetNormalTransformMatrix().scaling(2);
        redQuad(0, 0, null);
        // The normal transform and render scale are put back right after the draw, before any
        // assertion can fail and skip the reset.
        GLRenderer.globalGetNormalTransformMatrix().identity();
        mc.gameSettings.renderScale.value.scale = 1;

        assertSame(shader, GLRenderer.getShader());
        // Binding makes the program current, so the GL_CURRENT_PROGRAM query names it for the
        // uniform reads.
        shader.bind();
        int program = glGetInteger(GL_CURRENT_PROGRAM);
        assertEquals(7, glGetUniformi(program, shader.getUniform("uticks")));
        assertEquals(0.25F, glGetUniformf(program, shader.getUniform("upartialTick")));
        assertEquals(3, glGetUniformf(program, shader.getUniform("uLineWidth")));
        // 128 is the 256-pixel frame times the 0.5 render scale.
        assertEquals(128, glGetUniformf(program, shader.getUniform("viewWidth")));
        assertEquals(128, glGetUniformf(program, shader.getUniform("viewHeight")));
        assertEquals(1, glGetUniformi(program, shader.getUniform("texture1")));
        float[] matrix = new float[16];
        glGetUniformfv(program, shader.getUniform("projectionInv"), matrix);
        assertEquals(new Matrix4f(GLRenderer.projectionM4f()).invert(), new Matrix4f().set(matrix));
        glGetUniformfv(program, shader.getUniform("viewInv"), matrix);
        // The inverse of a view translated by (1, 2, 3) is the translation by (-1, -2, -3).
        assertEquals(new Matrix4f().translation(-1, -2, -3), new Matrix4f().set(matrix));
        glGetUniformfv(program, shader.getUniform("normalTransform"), matrix);
        assertEquals(new Matrix4f().scaling(2), new Matrix4f().set(matrix));
        // Leaves no test program current for later GL calls.
        glUseProgram(0);
        GLRenderer.popFrame();
    }

    @Test
    void fogEditsChangeTheDrawUntilPopFrame() {
        GLRenderer.pushFrame();
        // getFogState returns the live state, so these edits reach the next draw directly.
        FogManager.FogState fog = GLRenderer.getFogState();
        fog.fogMode = FogManager.FogMode.LINEAR;
        fog.fogColor.set(0, 0, 1, 1);
        // LINEAR with the default start 0 and end 1 turns the red quad entirely fog blue.
        redQuad(100, 100, null);
        assertEquals(0x0000FF, pixel(105, 115));
        fog.fogMode = FogManager.FogMode.EXP2;
        // Density 0 is expected to leave the quad its own red.
        fog.fogDensity = 0;
        redQuad(150, 150, null);
        assertEquals(0xFF0000, pixel(155, 165));
        GLRenderer.popFrame();

        // After popFrame both color and mode are back, and the same quad at the same place draws
        // red again.
        assertEquals(new Vector4f(0, 0, 0, 0), GLRenderer.getFogState().fogColor);
        redQuad(100, 100, null);
        assertEquals(0xFF0000, pixel(105, 115));
    }

    @Test
    void lightsShadeLitDrawsByTheTransformedNormal() {
        // The light flag, normal transform and light 1 are global, so the finally block undoes
        // each of them.
        GLRenderer.globalSetLightEnabled(true);
        try {
            // Normal (0, 0, 1) faces light 0 and keeps full red.
            redQuad(0, 0, new float[]{0, 0, 1});
            // The default normal points down, away from light 0: ambient alone gives 0.2.
            redQuad(40, 0, null);
            // Rotating the down normal (0, -1, 0) by -90 degrees about X gives (0, 0, 1), facing
            // light 0 again.
            GLRenderer.globalGetNormalTransformMatrix().rotationX((float) Math.toRadians(-90));
            redQuad(80, 0, null);
            GLRenderer.globalGetNormalTransformMatrix().identity();
            // Light 1 shines along the down normal; its diffuse 0.4 adds to the 0.2 ambient for
            // 0.6, and 0.6 * 255 = 153.
            GLRenderer.globalGetLight1().position.set(0, -1, 0, 0);
            GLRenderer.globalGetLight1().diffuse.set(0.4F, 0.4F, 0.4F, 1);
            redQuad(120, 0, null);
        } finally {
            GLRenderer.globalSetLightEnabled(false);
            GLRenderer.globalGetNormalTransformMatrix().identity();
            GLRenderer.globalGetLight1().diffuse.set(0, 0, 0, 1);
        }
        redQuad(160, 0, null);

        assertEquals(0xFF0000, pixel(5, 15));
        // Only the red channel is compared, within 2 for rounding; 51 is 0.2 * 255.
        assertEquals(51, pixel(45, 15) >> 16, 2);
        assertEquals(0xFF0000, pixel(85, 15));
        assertEquals(153, pixel(125, 15) >> 16, 2);
        // Drawn after the finally block, the default-normal quad comes out unshaded red.
        assertEquals(0xFF0000, pixel(165, 15));
    }
}
