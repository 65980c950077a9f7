/*
 * Fills a terrain vertex buffer with a fixed 26-byte layout of position, packed color, texture UV
 * and two lightmap bytes, treating all input as quads padded into triangles. startDrawing resets
 * the buffer and sets defaults of full light, opaque white and UV 0,0; the setters then update
 * current values that each addVertex copies out. The buffer lives in the public TerrainVertexData,
 * whose TerrainVertexConfig describes the same layout to OpenGL; draw and record throw here.
 */
package net.minecraft.client.render.tessellator;

import com.mojang.logging.LogUtils;

import java.nio.ByteBuffer;

import net.minecraft.client.render.LightmapHelper;
import net.minecraft.client.render.renderer.DrawMode;
import net.minecraft.client.render.terrain.VertexConfig;
import net.minecraft.client.render.terrain.VertexData;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.BufferUtils;
import org.slf4j.Logger;

import static org.lwjgl.opengl.GL41.*;

public class TessellatorTerrainImpl implements TessellatorTerrain {
    private final static Logger LOGGER = LogUtils.getLogger();

    /**
     * Its buffer field is replaced whenever checkCanFit grows it, so a ByteBuffer fetched earlier
     * no longer receives writes.
     */
    public TerrainVertexData data;
    public boolean drawing;
    private int color;
    private int lightmapCoord;
    /**
     * Kept as doubles and narrowed to float on each vertex.
     */
    private double textureU;
    private double textureV;
    private double offsetX;
    private double offsetY;
    private double offsetZ;

    private boolean lockedColor = false;
    /**
     * Counts submitted vertices without duplicates; modulo 4 it is the position inside the current
     * quad.
     */
    private int quadVertCount = 0;

    public TessellatorTerrainImpl(int bufferSize) {
        this.data = new TerrainVertexData(bufferSize);
    }

    @Override
    public void startDrawing(@NotNull DrawMode drawMode) {
        // Starting twice is rejected, and drawing is cleared so the next startDrawing succeeds.
        if (drawing) {
            drawing = false;
            throw new IllegalStateException("Already drawing!");
        }
        drawing = true;
        this.data.vertexCount = 0;
        quadVertCount = 0;
        lockedColor = false;
        // The drawMode argument is not stored; every batch is built as quads. These setters check
        // drawing, so they must run after it is set.
        setLightmapCoord1i(LightmapHelper.getLightmapCoord(15, 15));
        setColor4i(255, 255, 255, 255);
        setTextureUV(0, 0);
        // Rewinds the position to zero so the previous batch is overwritten.
        data.buffer.clear();
    }

    @Override
    public void draw() {
        throw new UnsupportedOperationException();
    }

    @Override
    public @NotNull RenderBuffer record(int vao, int vbo) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addVertex(double x, double y, double z) {
        checkIsDrawing();

        checkCanFit(64);

        ByteBuffer buffer = data.buffer;
        buffer.putFloat((float) (offsetX + x));
        buffer.putFloat((float) (offsetY + y));
        buffer.putFloat((float) (offsetZ + z));
        buffer.putInt(color);
        buffer.putFloat((float) textureU).putFloat((float) textureV);
        // Same packing as the shader tessellator: level*16+7, so levels 0 and 15 give 7 and 247.
        buffer.put((byte) ((LightmapHelper.getBlockLightFromCoord(lightmapCoord) << 4) + 7)).put((byte) ((LightmapHelper.getSkyLightFromCoord(lightmapCoord) << 4) + 7));

        this.data.vertexCount++;

        // OpenGL removed quad drawing, and now you have to do the rendering using triangles
        // Thus, quads must be emulated by adding two extra vertices, and letting the triangles overlap
        if (quadVertCount % 4 == 2) {
            int vertSize = data.config.getVertexSize();
            // The two 26-byte copies are written by absolute puts, which do not grow the buffer
            // themselves.
            checkCanFit(128);
            // put first vertex again
            data.buffer.put(data.buffer.position(), data.buffer, data.buffer.position() - vertSize * 3, vertSize);
            // put last vertex again
            data.buffer.put(data.buffer.position() + vertSize, data.buffer, data.buffer.position() - vertSize, vertSize);
            // advance two vertices
            data.buffer.position(data.buffer.position() + vertSize * 2);
            this.data.vertexCount += 2;
        }

        this.quadVertCount++;
    }

    /**
     * Doubles capacity once when position plus size would exceed it; flip then put copies only the
     * written bytes and keeps the position, e.g. 1000 of 1024 used plus 64 grows to 2048 at
     * position 1000.
     */
    public void checkCanFit(int size) {
        if (this.data.buffer.capacity() < this.data.buffer.position() + size) {
            int newSize = this.data.buffer.capacity() * 2;
            LOGGER.info("Expanding {} Buffer ({} -> {})", "Entity Tessellator", this.data.buffer.capacity(), newSize);
            ByteBuffer newBuffer = BufferUtils.createByteBuffer(newSize);
            this.data.buffer.flip();
            newBuffer.put(this.data.buffer);
            this.data.buffer = newBuffer;
        }
    }

    @Override
    public void setTextureUV(double u, double v) {
        checkIsDrawing();
        textureU = u;
        textureV = v;
    }

    @Override
    public void setLightmapCoord1i(int lightmapCoord) {
        checkIsDrawing();
        this.lightmapCoord = lightmapCoord;
    }

    @Override
    public void setColor1i(int argb) {
        checkIsDrawing();

        // Once locked, colors are ignored for the rest of the batch.
        if (lockedColor)
            return;

        int a = (argb >> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >>  8) & 0xFF;
        int b = (argb >>  0) & 0xFF;

        // ARGB becomes ABGR, e.g. 0xFF102030 becomes 0xFF302010.
        color = (a << 24) | (b << 16) | (g << 8) | r;
    }

    @Override
    public void lockColor() {
        checkIsDrawing();
        lockedColor = true;
    }

    /**
     * Needs no active batch and is not reset by startDrawing; the offset is added to every later
     * vertex.
     */
    @Override
    public void setTranslation(double x, double y, double z) {
        this.offsetX = x;
        this.offsetY = y;
        this.offsetZ = z;
    }

    /**
     * Accumulates onto the current offset, e.g. x offsets of 1 then 2 give 3.
     */
    @Override
    public void offsetTranslation(double x, double y, double z) {
        this.offsetX += x;
        this.offsetY += y;
        this.offsetZ += z;
    }


    public void checkIsDrawing() {
        if(!drawing) {
            throw new IllegalStateException("Not drawing!");
        }
    }

    /**
     * Attaches the terrain layout config to the base vertex data.
     */
    public static class TerrainVertexData extends VertexData {
        public TerrainVertexData(int size) {
            super(size);
            this.config = new TerrainVertexConfig();
        }
    }

    /**
     * Stateless description of the 26-byte terrain layout.
     */
    public static class TerrainVertexConfig implements VertexConfig<TerrainVertexConfig> {
        @Override
        public @NotNull DrawMode drawmode() {
            return DrawMode.TRIANGLES;
        }

        /**
         * Pointers start at offsets 0, 12, 16 and 24 for position, color, texture and lightmap;
         * attribute 4 gets no array, only the constant downward normal.
         */
        @Override
        public void enable(int vao, int vbo) {
            glBindVertexArray(vao);
            glBindBuffer(GL_ARRAY_BUFFER, vbo);

            int vertexSize = getVertexSize();
            int offset = 0;
            glVertexAttribPointer(0, 3, GL_FLOAT, false, vertexSize, offset);
            offset += 4 * 3;

            glVertexAttribPointer(1, 4, GL_UNSIGNED_BYTE, true, vertexSize, offset);
            offset += 4;

            glVertexAttribPointer(2, 2, GL_FLOAT, false, vertexSize, offset);
            offset += 4 * 2;

            glVertexAttribPointer(3, 2, GL_UNSIGNED_BYTE, true, vertexSize, offset);
            offset += 2;

            glEnableVertexAttribArray(0);
            glEnableVertexAttribArray(1);
            glEnableVertexAttribArray(2);
            glEnableVertexAttribArray(3);

            // normal points down by default
            glVertexAttrib3f(4, 0, -1, 0);
        }

        @Override
        public void disable() {
            glDisableVertexAttribArray(0);
            glDisableVertexAttribArray(1);
            glDisableVertexAttribArray(2);
            glDisableVertexAttribArray(3);

            glBindBuffer(GL_ARRAY_BUFFER, 0);
            glBindVertexArray(0);
        }

        @Override
        public int getVertexSize() {
            int size = 4 * 3; // position
            size += 4; // color
            size += 4 * 2; // texture
            size += 2; // lightmap
            return size;
        }

        @Override
        public @NotNull TerrainVertexConfig copy() {
            return this;
        }

        @Override
        public boolean equals(Object obj) {
            // All instances describe the same layout, so any two compare equal.
            return obj instanceof TerrainVertexConfig;
        }
    }
}
