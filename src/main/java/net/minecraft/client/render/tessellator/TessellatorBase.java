/*
 * The batch bookkeeping tessellators share: the vertex byte buffer, which grows when a vertex
 * would not fit, the draw mode, the vertex count, the translation and the drawing flag.
 */
package net.minecraft.client.render.tessellator;

import com.mojang.logging.LogUtils;

import java.nio.ByteBuffer;

import net.minecraft.client.render.renderer.DrawMode;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.BufferUtils;
import org.slf4j.Logger;

public abstract class TessellatorBase implements Tessellator {
    private static final Logger LOGGER = LogUtils.getLogger();

    @NotNull
    protected final String name;
    /**
     * Replaced by a larger buffer when checkCanFit grows it.
     */
    @NotNull
    protected ByteBuffer data;
    @NotNull
    protected DrawMode drawMode = DrawMode.TRIANGLES;
    protected double offsetX;
    protected double offsetY;
    protected double offsetZ;
    protected int vertexCount;
    protected boolean drawing;

    public TessellatorBase(@NotNull String name, int initialCapacity) {
        this.name = name;
        this.data = BufferUtils.createByteBuffer(initialCapacity);
    }

    @Override
    public void startDrawing(@NotNull DrawMode drawMode) {
        // Starting twice is rejected, and drawing is cleared so the next startDrawing succeeds.
        if (drawing) {
            drawing = false;
            throw new IllegalStateException("Already drawing!");
        }
        drawing = true;
        this.drawMode = drawMode;
        this.vertexCount = 0;
        data.clear();
    }

    public void checkIsDrawing() {
        if (!drawing) {
            throw new IllegalStateException("Not drawing!");
        }
    }

    /**
     * Doubles capacity once when position plus size would exceed it, keeping the written bytes
     * and the position.
     */
    public void checkCanFit(int size) {
        if (data.capacity() < data.position() + size) {
            int newSize = data.capacity() * 2;
            LOGGER.info("Expanding {} Buffer ({} -> {})", name, data.capacity(), newSize);
            ByteBuffer newBuffer = BufferUtils.createByteBuffer(newSize);
            data.flip();
            newBuffer.put(data);
            data = newBuffer;
        }
    }

    @Override
    public void setTranslation(double x, double y, double z) {
        this.offsetX = x;
        this.offsetY = y;
        this.offsetZ = z;
    }

    @Override
    public void offsetTranslation(double x, double y, double z) {
        this.offsetX += x;
        this.offsetY += y;
        this.offsetZ += z;
    }
}
