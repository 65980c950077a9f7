/*
 * Stand-in for the host game client, which is not rebuilt here. It holds only what the renderer
 * reads (ticks, partial tick, render scale, window size) and, as the game does, opens a hidden
 * GLFW window with a current OpenGL 4.1 core context before anything touches GLRenderer. Its main
 * is the start: it draws one frame through the renderer and writes it to a PNG file.
 */
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import net.minecraft.client.render.LightmapHelper;
import net.minecraft.client.render.renderer.DrawMode;
import net.minecraft.client.render.renderer.GLRenderer;
import net.minecraft.client.render.tessellator.RenderBuffer;
import net.minecraft.client.render.tessellator.Tessellator;
import net.minecraft.client.render.tessellator.TessellatorShader;
import net.minecraft.client.render.tessellator.TessellatorTerrainImpl;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;

import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL41.*;
import static org.lwjgl.system.MemoryUtil.NULL;

public class Minecraft {
    private static Minecraft theMinecraft;

    public int ticksRan = 0;
    @NotNull
    public final Timer timer = new Timer();
    @NotNull
    public final GameSettings gameSettings = new GameSettings();
    @NotNull
    public final GameWindow gameWindow = new GameWindow(256, 256);

    /**
     * The one client; the first call creates it and so opens the window and its context.
     */
    @NotNull
    public static Minecraft getMinecraft() {
        if (theMinecraft == null) {
            theMinecraft = new Minecraft();
        }
        return theMinecraft;
    }

    public static class Timer {
        public float partialTicks = 0;
    }

    public static class GameSettings {
        @NotNull
        public final RenderScaleOption renderScale = new RenderScaleOption();
    }

    public static class RenderScaleOption {
        @NotNull
        public RenderScale value = new RenderScale();
    }

    public static class RenderScale {
        public float scale = 1;
    }

    public static class GameWindow {
        public final long handle;
        private final int width;
        private final int height;

        public GameWindow(int width, int height) {
            this.width = width;
            this.height = height;
            GLFWErrorCallback.createPrint(System.err).set();
            if (!glfwInit()) {
                throw new IllegalStateException("Unable to initialize GLFW");
            }
            glfwDefaultWindowHints();
            glfwWindowHint(GLFW_VISIBLE, GLFW_FALSE);
            glfwWindowHint(GLFW_CONTEXT_VERSION_MAJOR, 4);
            glfwWindowHint(GLFW_CONTEXT_VERSION_MINOR, 1);
            glfwWindowHint(GLFW_OPENGL_PROFILE, GLFW_OPENGL_CORE_PROFILE);
            glfwWindowHint(GLFW_OPENGL_FORWARD_COMPAT, GLFW_TRUE);
            handle = glfwCreateWindow(width, height, "Minecraft", NULL, NULL);
            if (handle == NULL) {
                throw new IllegalStateException("Unable to create an OpenGL 4.1 core window");
            }
            glfwMakeContextCurrent(handle);
            GL.createCapabilities();
        }

        public int getWidthPixels() {
            return width;
        }

        public int getHeightPixels() {
            return height;
        }
    }

    /**
     * Draws one frame: a red quad streamed by the renderer's tessellator (bottom left), a recorded
     * white quad drawn again moved right and tinted green (bottom right) and a blue terrain quad
     * (top left); then writes the framebuffer to args[0], by default screenshot.png.
     */
    public static void main(String[] args) throws IOException {
        Minecraft mc = getMinecraft();
        GLRenderer.init();
        int width = mc.gameWindow.getWidthPixels();
        int height = mc.gameWindow.getHeightPixels();
        glViewport(0, 0, width, height);
        GLRenderer.projectionM4f().setOrtho(0, width, 0, height, -1, 1);
        glClearColor(0, 0, 0, 1);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

        TessellatorShader tessellator = GLRenderer.getTessellator();
        tessellator.startDrawing(DrawMode.QUADS);
        tessellator.setColor4i(255, 0, 0, 255);
        addQuad(tessellator, 16, 16, 96);
        tessellator.draw();

        int vao = glGenVertexArrays();
        int vbo = glGenBuffers();
        tessellator.startDrawing(DrawMode.QUADS);
        tessellator.setColor1i(0xFFFFFFFF);
        addQuad(tessellator, 0, 0, 96);
        RenderBuffer renderBuffer = tessellator.record(vao, vbo);
        GLRenderer.pushFrame();
        GLRenderer.modelM4f().translate(144, 16, 0);
        GLRenderer.setColor4f(0, 1, 0, 1);
        GLRenderer.render(renderBuffer);
        GLRenderer.popFrame();

        TessellatorTerrainImpl terrain = new TessellatorTerrainImpl(1024);
        terrain.startDrawing(DrawMode.QUADS);
        terrain.setColor4i(0, 0, 255, 255);
        terrain.setTextureUV(0, 0);
        terrain.setLightmapCoord1i(LightmapHelper.getLightmapCoord(15, 15));
        addQuad(terrain, 16, 144, 96);
        int terrainVao = glGenVertexArrays();
        int terrainVbo = glGenBuffers();
        terrain.data.config.enable(terrainVao, terrainVbo);
        glBufferData(GL_ARRAY_BUFFER, terrain.data.buffer.flip(), GL_STATIC_DRAW);
        GLRenderer.render(terrainVao, terrainVbo, 0, terrain.data.vertexCount, terrain.data.config.drawmode());
        terrain.data.config.disable();

        writePng(width, height, new File(args.length > 0 ? args[0] : "screenshot.png"));
        glfwDestroyWindow(mc.gameWindow.handle);
        glfwTerminate();
    }

    private static void addQuad(@NotNull Tessellator tessellator, double x, double y, double size) {
        tessellator.addVertex(x, y, 0);
        tessellator.addVertex(x + size, y, 0);
        tessellator.addVertex(x + size, y + size, 0);
        tessellator.addVertex(x, y + size, 0);
    }

    private static void writePng(int width, int height, @NotNull File file) throws IOException {
        ByteBuffer pixels = BufferUtils.createByteBuffer(width * height * 4);
        glReadPixels(0, 0, width, height, GL_RGBA, GL_UNSIGNED_BYTE, pixels);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = (y * width + x) * 4;
                int rgb = (pixels.get(i) & 0xFF) << 16 | (pixels.get(i + 1) & 0xFF) << 8 | (pixels.get(i + 2) & 0xFF);
                // GL rows start at the bottom, image rows at the top.
                image.setRGB(x, height - 1 - y, rgb);
            }
        }
        ImageIO.write(image, "png", file);
    }
}
