/*
 * Vertices built on the CPU: a direct buffer in native byte order, how many vertices it holds and
 * the layout they follow.
 */
package net.minecraft.client.render.terrain;

import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;

public class VertexData {
    public ByteBuffer buffer;
    public int vertexCount;
    public VertexConfig<?> config;

    public VertexData(int size) {
        this.buffer = BufferUtils.createByteBuffer(size);
    }
}
