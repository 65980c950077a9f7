/*
 * Tests of the immediate-mode tessellator (drawing, recording and its batch rules) and of the
 * terrain tessellator with its vertex layout.
 */
package net.minecraft.client.render;

import net.minecraft.client.render.renderer.DrawMode;
import net.minecraft.client.render.renderer.GLRenderer;
import net.minecraft.client.render.tessellator.RenderBuffer;
import net.minecraft.client.render.tessellator.TessellatorShader;
import net.minecraft.client.render.tessellator.TessellatorTerrainImpl;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static net.minecraft.client.render.GLTest.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.opengl.GL41.*;

/**
 * Each test draws into the cleared 256x256 frame from openFrame and checks pixels both inside and
 * just outside the expected shape, so a misplaced draw fails as well as a missing one. Immediate
 * batches go through the renderer's TessellatorShader, either streamed by draw or recorded into a
 * RenderBuffer and drawn later. Terrain batches fill a VertexData and are uploaded and drawn by
 * hand through its VertexConfig. The rule tests check the exact state a misuse leaves behind:
 * exception messages, vertex counts and raw bytes.
 */
class TessellatorTest {
    private TessellatorShader tessellator;

    @BeforeEach
    void open() {
        tessellator = openFrame();
    }

    @Test
    void drawsQuadsAndTrianglesWithEveryAttributeAtTheTranslation() {
        tessellator.startDrawing(DrawMode.QUADS);
        tessellator.setColor4i(255, 0, 0, 255);
        tessellator.setTextureUV(0.5, 0.5);
        tessellator.setLightmapCoord1i(LightmapHelper.getLightmapCoord(15, 15));
        tessellator.setNormal(0, 0, 1);
        // (100, 100) offset by (10, 0) gives (110, 100), so the quad covers x 110..130 and y
        // 100..120; (115, 117) is inside and (105, 105) is outside.
        tessellator.setTranslation(100, 100, 0);
        tessellator.offsetTranslation(10, 0, 0);
        quad(tessellator, 0, 0, 20);
        tessellator.draw();

        // startDrawing does not reset the translation, so it is cleared before the triangle.
        tessellator.setTranslation(0, 0, 0);
        tessellator.startDrawing(DrawMode.TRIANGLES);
        tessellator.setColor1i(0xFF00FF00);
        tessellator.addVertex(0, 0, 0);
        tessellator.addVertex(40, 0, 0);
        tessellator.addVertex(0, 40, 0);
        tessellator.draw();

        assertEquals(0xFF0000, pixel(115, 117));
        assertEquals(0x000000, pixel(105, 105));
        assertEquals(0x00FF00, pixel(5, 5));
        // (35, 35) lies past the edge x + y = 40, so it stays black.
        assertEquals(0x000000, pixel(35, 35));
    }

    @Test
    void recordedQuadIsTwoTrianglesDrawnUnderLaterMatricesAndColor() {
        tessellator.startDrawing(DrawMode.QUADS);
        quad(tessellator, 0, 0, 20);
        // Recording splits the quad into two triangles, so 4 vertices become 6 drawn as TRIANGLES.
        RenderBuffer buffer = tessellator.record(glGenVertexArrays(), glGenBuffers());
        assertEquals(6, buffer.count());
        assertEquals(DrawMode.TRIANGLES, buffer.drawMode());

        GLRenderer.pushFrame();
        // The matrix and color set after recording still apply when render draws the buffer; (10,
        // 10) stays black because recording draws nothing.
        GLRenderer.modelM4f().translate(200, 200, 0);
        GLRenderer.setColor4f(0, 0, 1, 1);
        GLRenderer.render(buffer);
        GLRenderer.popFrame();

        assertEquals(0x0000FF, pixel(205, 215));
        assertEquals(0x000000, pixel(10, 10));
    }

    @Test
    void batchRules() {
        tessellator.startDrawing(DrawMode.TRIANGLES);
        assertEquals("Already drawing!", assertThrows(IllegalStateException.class, () -> tessellator.startDrawing(DrawMode.TRIANGLES)).getMessage());
        // The failed start cleared drawing, so draw finds no batch.
        assertEquals("Not drawing!", assertThrows(IllegalStateException.class, tessellator::draw).getMessage());

        // An attribute first set after a vertex abandons the batch.
        tessellator.startDrawing(DrawMode.TRIANGLES);
        tessellator.addVertex(0, 0, 0);
        // setNormal throws and closes the batch, so draw throws too.
        assertThrows(IllegalStateException.class, () -> tessellator.setNormal(0, 0, 1));
        assertThrows(IllegalStateException.class, tessellator::draw);

        // An empty batch ends without drawing.
        tessellator.startDrawing(DrawMode.QUADS);
        tessellator.draw();
        // The first draw ended the empty batch; nothing reached the frame, so (5, 5) stays black.
        assertThrows(IllegalStateException.class, tessellator::draw);
        assertEquals(0x000000, pixel(5, 5));
    }

    @Test
    void lockedColorStaysAndTheBufferGrowsKeepingEarlierVertices() {
        tessellator.startDrawing(DrawMode.QUADS);
        tessellator.setColor4i(255, 0, 0, 255);
        // The lock makes the later green call a no-op for this batch.
        tessellator.lockColor();
        tessellator.setColor4i(0, 255, 0, 255);
        quad(tessellator, 0, 0, 20);
        // Past the 2 MiB the renderer starts with: 30000 quads of 6 vertices, 16 bytes each.
        for (int i = 0; i < 30000; i++) {
            // 30000 * 6 * 16 = 2,880,000 bytes, over 2,097,152, so the buffer grows in this loop.
            // The 1-unit quads at (-10, -10) are off screen, so only the first quad shows, and its
            // red proves the copy kept earlier bytes.
            quad(tessellator, -10, -10, 1);
        }
        tessellator.draw();
        assertEquals(0xFF0000, pixel(5, 15));
    }

    @Test
    void terrainQuadDrawsThroughItsVertexConfig() {
        // 64 bytes is less than 24 vertices need even at the 16 bytes the color offset implies, so
        // the build must outgrow it.
        TessellatorTerrainImpl terrain = new TessellatorTerrainImpl(64);
        terrain.startDrawing(DrawMode.QUADS);
        terrain.setColor4i(0, 255, 0, 255);
        terrain.setTextureUV(0.5, 0.5);
        terrain.setLightmapCoord1i(LightmapHelper.getLightmapCoord(0, 15));
        terrain.setTranslation(40, 0, 0);
        // The translation becomes (50, 50), putting each quad at x and y 50..70.
        terrain.offsetTranslation(10, 50, 0);
        for (int i = 0; i < 4; i++) {
            quad(terrain, 0, 0, 20);
        }
        // Four quads of six vertices each after the triangle split.
        assertEquals(24, terrain.data.vertexCount);

        int vao = glGenVertexArrays();
        int vbo = glGenBuffers();
        terrain.data.config.enable(vao, vbo);
        // The upload goes to whatever enable left bound to GL_ARRAY_BUFFER, and flip limits it to
        // the bytes written.
        glBufferData(GL_ARRAY_BUFFER, terrain.data.buffer.flip(), GL_STATIC_DRAW);
        GLRenderer.render(vao, vbo, 0, terrain.data.vertexCount, terrain.data.config.drawmode());
        terrain.data.config.disable();

        assertEquals(0x00FF00, pixel(55, 65));
        assertEquals(0x000000, pixel(45, 45));
    }

    @Test
    void terrainBatchRules() {
        TessellatorTerrainImpl terrain = new TessellatorTerrainImpl(1024);
        terrain.startDrawing(DrawMode.QUADS);
        assertEquals("Already drawing!", assertThrows(IllegalStateException.class, () -> terrain.startDrawing(DrawMode.QUADS)).getMessage());
        // The second start threw and cleared drawing, so addVertex finds no open batch.
        assertEquals("Not drawing!", assertThrows(IllegalStateException.class, () -> terrain.addVertex(0, 0, 0)).getMessage());

        terrain.startDrawing(DrawMode.QUADS);
        terrain.setColor4i(255, 0, 0, 255);
        terrain.lockColor();
        terrain.setColor4i(0, 255, 0, 255);
        // Locked red wins over green. The bytes FF, 00, 00, FF read as 0xFF0000FF in either byte
        // order.
        terrain.addVertex(0, 0, 0);
        // The color sits at byte 12 as R, G, B, A.
        assertEquals(0xFF0000FF, terrain.data.buffer.getInt(12));

        // The next batch starts unlocked with its opaque white default.
        terrain.drawing = false;
        // drawing is cleared by hand because startDrawing would throw on the batch still open.
        terrain.startDrawing(DrawMode.QUADS);
        terrain.addVertex(0, 0, 0);
        assertEquals(0xFFFFFFFF, terrain.data.buffer.getInt(12));
    }
}
