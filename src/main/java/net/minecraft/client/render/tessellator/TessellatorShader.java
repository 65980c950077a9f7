/*
 * Builds a vertex batch in an inherited byte buffer whose layout is chosen per batch. Position is
 * always written, and color, texture, lightmap and normal join the layout when their setter is
 * first called before any vertex. startDrawing resets the layout and turns quads into padded
 * triangles. draw streams the batch through the tessellator's own vertex array and buffer, while
 * record uploads it into caller-supplied ones and returns a RenderBuffer.
 */
package net.minecraft.client.render.tessellator;

import net.minecraft.client.render.LightmapHelper;
import net.minecraft.client.render.renderer.DrawMode;
import net.minecraft.client.render.renderer.GLRenderer;

import org.jetbrains.annotations.NotNull;

import static org.lwjgl.opengl.GL41.*;

public class TessellatorShader extends TessellatorBase implements TessellatorGeneral {
    /**
     * When set, setColor1i ignores new colors until the next startDrawing.
     */
    private boolean lockColor = false;

    /**
     * True while the batch was started as QUADS; addVertex then pads each group of four vertices
     * into two triangles.
     */
    private boolean quadEmulation = false;

    /**
     * Each flag fixes whether its attribute is in the vertex layout; it can only turn on before
     * the first vertex, since every vertex must have the same size.
     */
    private boolean enableColor;
    private boolean enableTexture;
    private boolean enableLightmap;
    private boolean enableNormal;

    private int color;
    private int lightmap;
    private float texU;
    private float texV;
    private byte normalX;
    private byte normalY;
    private byte normalZ;

    /**
     * Created once per tessellator and used by draw; record uses the ids the caller passes
     * instead.
     */
    public final int vao;
    public final int vbo;

    /**
     * Counts submitted vertices without the duplicates, so modulo 4 it gives the position inside
     * the current quad.
     */
    private int quadVertCount = 0;

    public TessellatorShader(@NotNull String name, int initialCapacity) {
        super(name, initialCapacity);
        vao = glGenVertexArrays();
        vbo = glGenBuffers();
    }

    @Override
    public void startDrawing(@NotNull DrawMode drawMode) {
        super.startDrawing(drawMode);

        lockColor = false;

        enableColor = false;
        enableTexture = false;
        enableLightmap = false;
        enableNormal = false;

        // The mode becomes TRIANGLES so draw and record render the padded quads as a triangle
        // list.
        quadEmulation = (drawMode == DrawMode.QUADS);
        if (quadEmulation) {
            this.drawMode = DrawMode.TRIANGLES;
        }
        this.quadVertCount = 0;
    }

    @Override
    public void addVertex(double x, double y, double z) {
        checkIsDrawing();

        // Reserves room for one vertex; the largest layout is 29 bytes.
        checkCanFit(64);

        data.putFloat((float) (offsetX + x));
        data.putFloat((float) (offsetY + y));
        data.putFloat((float) (offsetZ + z));

        if (enableColor) data.putInt(color);
        if (enableTexture) data.putFloat(texU).putFloat(texV);
        // Each light level becomes level*16+7, e.g. 15 gives 247, which the normalized attribute
        // reads as 247/255.
        if (enableLightmap)
            data.put((byte) ((LightmapHelper.getBlockLightFromCoord(lightmap) << 4) + 7)).put((byte) ((LightmapHelper.getSkyLightFromCoord(lightmap) << 4) + 7));
        if (enableNormal) data.put(normalX).put(normalY).put(normalZ);

        this.vertexCount++;

        // OpenGL removed quad drawing, and now you have to do the rendering using triangles
        // Thus, quads must be emulated by adding two extra vertices, and letting the triangles overlap
        if (quadEmulation && quadVertCount % 4 == 2) {
            int vertSize = getVertexSize();
            // The absolute puts write past the position without moving it, so room for both copies
            // is reserved first.
            checkCanFit(128);
            // put first vertex again
            data.put(data.position(), data, data.position() - vertSize * 3, vertSize);
            // put last vertex again
            data.put(data.position() + vertSize, data, data.position() - vertSize, vertSize);
            // advance two vertices
            data.position(data.position() + vertSize * 2);
            this.vertexCount += 2;
        }

        this.quadVertCount++;
    }

    @Override
    public void lockColor() {
        checkIsDrawing();
        lockColor = true;
    }

    @Override
    public void setColor1i(int argb) {
        checkIsDrawing();

        // A locked color also skips enabling, so locking before any color keeps color out of the
        // layout.
        if (lockColor)
            return;

        if (!enableColor) {
            if (vertexCount > 0) {
                // A new attribute after vertices exist would change the stride of data already
                // written, so the batch is abandoned and drawing is cleared before throwing.
                drawing = false;
                throw new IllegalStateException(name + " color is disabled!");
            }

            enableColor = true;
        }

        int a = (argb >> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >>  8) & 0xFF;
        int b = (argb >>  0) & 0xFF;

        // Reorders ARGB to ABGR so a little-endian putInt stores bytes R, G, B, A; e.g. 0x80FF4020
        // becomes 0x802040FF.
        color = (a << 24) | (b << 16) | (g << 8) | r;
    }

    @Override
    public void setTextureUV(double u, double v) {
        checkIsDrawing();

        if (!enableTexture) {
            if (vertexCount > 0) {
                drawing = false;
                throw new IllegalStateException(name + " texture is disabled!");
            }

            enableTexture = true;
        }

        texU = (float) u;
        texV = (float) v;
    }

    @Override
    public void setLightmapCoord1i(int lightmapCoord) {
        checkIsDrawing();

        if (!enableLightmap) {
            if (vertexCount > 0) {
                drawing = false;
                throw new IllegalStateException(name + " lightmap is disabled!");
            }

            enableLightmap = true;
        }

        lightmap = lightmapCoord;
    }

    @Override
    public void setNormal(float x, float y, float z) {
        checkIsDrawing();

        if (!enableNormal) {
            if (vertexCount > 0) {
                drawing = false;
                throw new IllegalStateException(name + " normal is disabled!");
            }

            enableNormal = true;
        }

        // Components are expected in -1..1 and scaled to signed bytes that the normalized
        // attribute maps back; 1 gives 127, -0.5 gives -63.
        normalX = (byte) (x * 127);
        normalY = (byte) (y * 127);
        normalZ = (byte) (z * 127);
    }

    @Override
    public void draw() {
        checkIsDrawing();
        // Drawing ends even for an empty batch, which returns before touching OpenGL.
        drawing = false;

        if (vertexCount == 0)
            return;

        enableVertexAttribs(vao, vbo);

        // flip limits the upload to the bytes written in this batch.
        glBufferData(GL_ARRAY_BUFFER, data.flip(), GL_STREAM_DRAW);

        GLRenderer.render(vao, vbo, 0, vertexCount, drawMode);
    }

    @Override
    public @NotNull RenderBuffer record(int vao, int vbo) {
        checkIsDrawing();
        drawing = false;

        enableVertexAttribs(vao, vbo);

        glBufferData(GL_ARRAY_BUFFER, data.flip(), GL_STATIC_DRAW);

        // Unbinding keeps later attribute setup from changing the recorded vertex array.
        glBindVertexArray(0);

        return new RenderBuffer(vao, vbo, 0, vertexCount, drawMode);
    }

    /**
     * Sums the enabled parts, e.g. 12 bytes for position only or 29 with all four.
     */
    protected int getVertexSize() {
        int size = 4 * 3; // position is always present
        if (enableColor) size += 4; // color is optional
        if (enableTexture) size += 4 * 2; // texture is optional
        if (enableNormal) size += 3; // normal is optional
        if (enableLightmap) size += 2; // lightmap is optional
        return size;
    }

    /**
     * Walks offsets in the same order addVertex writes: position, color, texture, lightmap,
     * normal. Disabled attributes get constants instead: opaque white color, the renderer's
     * current lightmap values and a downward normal; texture gets none.
     */
    protected void enableVertexAttribs(int vao, int vbo) {
        glBindVertexArray(vao);
        glBindBuffer(GL_ARRAY_BUFFER, vbo);

        int vertexSize = getVertexSize();
        int offset = 0;
        glVertexAttribPointer(0, 3, GL_FLOAT, false, vertexSize, offset);
        offset += 4 * 3;

        glEnableVertexAttribArray(0);

        if (enableColor) {
            glVertexAttribPointer(1, 4, GL_UNSIGNED_BYTE, true, vertexSize, offset);
            offset += 4;

            glEnableVertexAttribArray(1);
        } else {
            glDisableVertexAttribArray(1);
            glVertexAttrib4f(1, 1, 1, 1, 1);
        }

        if (enableTexture) {
            glVertexAttribPointer(2, 2, GL_FLOAT, false, vertexSize, offset);
            offset += 4 * 2;

            glEnableVertexAttribArray(2);
        } else {
            glDisableVertexAttribArray(2);
        }

        if (enableLightmap) {
            glVertexAttribPointer(3, 2, GL_UNSIGNED_BYTE, true, vertexSize, offset);
            offset += 2;

            glEnableVertexAttribArray(3);
        } else {
            glDisableVertexAttribArray(3);
            glVertexAttrib2f(3, GLRenderer.getLightmapBlock(), GLRenderer.getLightmapSky());
        }

        if (enableNormal) {
            glVertexAttribPointer(4, 3, GL_BYTE, true, vertexSize, offset);
            offset += 3;

            glEnableVertexAttribArray(4);
        } else {
            glDisableVertexAttribArray(4);
            // normal points down by default
            glVertexAttrib3f(4, 0, -1, 0);
        }
    }
}
