/*
 * Tracks OpenGL render state in software and imitates the fixed-function matrix stack with three
 * JOML matrix stacks (projection, view and model) held by one static instance. Setters record a
 * value as current. For state OpenGL owns (enable bits, depth func, cull face, blend, front face,
 * masks, polygon offset), they also make the GL call. Color, line width, fog and lightmap values
 * live only here and reach shaders as uniforms. pushFrame snapshots every current value into
 * parallel arrays indexed by stackIndex and pushes the matrices, and popFrame restores them, so
 * pushes and pops must pair and nesting is bounded by RENDER_FRAMES_STACK_SIZE. render binds a
 * vertex array and the current shader, uploads all state through globalSetUniforms, then draws.
 */
package net.minecraft.client.render.renderer;

import com.mojang.logging.LogUtils;

import java.nio.FloatBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.render.FogManager;
import net.minecraft.client.render.Lighting;
import net.minecraft.client.render.LightmapHelper;
import net.minecraft.client.render.shader.Shader;
import net.minecraft.client.render.tessellator.RenderBuffer;
import net.minecraft.client.render.tessellator.TessellatorShader;
import net.minecraft.core.util.helper.Color;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3dc;
import org.joml.Vector3fc;
import org.joml.Vector4dc;
import org.joml.Vector4f;
import org.joml.Vector4fc;
import org.lwjgl.BufferUtils;
import org.slf4j.Logger;

import static org.lwjgl.opengl.GL41.*;

/**
 * <p>
 * The Custom GL-Renderer to mimic OpenGL Matrix-Stack.
 */
public class GLRenderer {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * When true, pushFrame and popFrame record their callers. On overflow or underflow they log
     * every recorded frame, rewind the index and throw.
     */
    public static boolean DEBUG = false;
    /**
     * Depth of every per-frame array and matrix stack; nesting deeper than this has no slot to
     * save into.
     */
    public static final int RENDER_FRAMES_STACK_SIZE = 64;

    @NotNull
    private static final GLRenderer instance = new GLRenderer();

    /**
     * The body is empty, but calling it still triggers class initialization, which creates the
     * instance, the lights and the tessellator.
     */
    public static void init() {

    }

    /**
     * Chooses the branch taken in globalSetUniforms; it is read on every upload and is not saved
     * by pushFrame.
     */
    private static boolean LIGHT_ENABLED = false;
    /**
     * Sent as lightModelAmbient only while lighting is enabled; otherwise full white is sent
     * instead.
     */
    @NotNull
    private static final Vector4f LIGHT_MODEL_AMBIENT = new Vector4f(0.2F, 0.2F, 0.2F, 1.0F);
    @NotNull
    private static final Lighting.LightSource LIGHT_0 = new Lighting.LightSource();
    @NotNull
    private static final Lighting.LightSource LIGHT_1 = new Lighting.LightSource();
    /**
     * Identity until a caller edits the object returned by globalGetNormalTransformMatrix; it is
     * uploaded as normalTransform on every globalSetUniforms.
     */
    @NotNull
    private static final Matrix4f NORMAL_TRANSFORM_MATRIX = new Matrix4f().identity();

    static {
        // Only light 0 gets white diffuse and specular; light 1 keeps the LightSource defaults.
        LIGHT_0.diffuse.set(1, 1, 1, 1);
        LIGHT_0.specular.set(1, 1, 1, 1);
    }

    public static void globalSetLightEnabled(boolean enabled) {
        LIGHT_ENABLED = enabled;
    }

    /**
     * These global getters return the live shared objects, not copies. A caller's edits therefore
     * reach the shader on the next globalSetUniforms, and popFrame does not undo them.
     */
    @NotNull
    public static Vector4f globalGetLightModelAmbient() {
        return LIGHT_MODEL_AMBIENT;
    }

    @NotNull
    public static Lighting.LightSource globalGetLight0() {
        return LIGHT_0;
    }

    @NotNull
    public static Lighting.LightSource globalGetLight1() {
        return LIGHT_1;
    }

    @NotNull
    public static Matrix4f globalGetNormalTransformMatrix() {
        return NORMAL_TRANSFORM_MATRIX;
    }

    private static final StackWalker STACK_WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);
    /**
     * Caller records per slot, filled only in DEBUG mode and printed when the stack overflows or
     * underflows.
     */
    private final StackTraceElement[] pushListenStack = new StackTraceElement[RENDER_FRAMES_STACK_SIZE];
    private final StackTraceElement[] popListenStack = new StackTraceElement[RENDER_FRAMES_STACK_SIZE];
    /**
     * The current top of each stack is the matrix returned by projectionM4f, viewM4f and modelM4f.
     * pushFrame and popFrame always move all three together.
     */
    @NotNull
    private final Matrix4fStack projectionMatrixStack = new Matrix4fStack(RENDER_FRAMES_STACK_SIZE);
    @NotNull
    private final Matrix4fStack viewMatrixStack = new Matrix4fStack(RENDER_FRAMES_STACK_SIZE);
    @NotNull
    private final Matrix4fStack modelMatrixStack = new Matrix4fStack(RENDER_FRAMES_STACK_SIZE);

    private final long[] stateConfigStack = new long[RENDER_FRAMES_STACK_SIZE];
    /**
     * Bit set of State masks. It starts with dither and multisample, which OpenGL enables by
     * default, so the tracked bits match a fresh context.
     */
    private long currentStateConfig = State.DITHER.bitMask | State.MULTISAMPLE.bitMask;

    private final int[] colorStack = new int[RENDER_FRAMES_STACK_SIZE];
    /**
     * Packed ARGB, starting as opaque white; it is unpacked into the ucolor uniform rather than
     * sent through a GL color call.
     */
    private int currentColor = Color.intToIntARGB(255, 255, 255, 255);

    private final Shader[] shaderStack = new Shader[RENDER_FRAMES_STACK_SIZE];
    @NotNull
    private Shader currentShader = Shaders.INTERFACE;

    private final FogManager.FogState[] fogStateStack = new FogManager.FogState[RENDER_FRAMES_STACK_SIZE];
    @NotNull
    private FogManager.FogState currentFogState = new FogManager.FogState().disable();

    private final CompareFunc[] depthFuncStack = new CompareFunc[RENDER_FRAMES_STACK_SIZE];
    /**
     * These defaults are OpenGL's initial values: LESS, BACK, ONE/ZERO, CCW, all channels
     * writable, depth writes on and zero polygon offset. popFrame skips the GL call when the
     * tracked and saved values match, so the tracked values must agree with the real context.
     */
    @NotNull
    private CompareFunc currentDepthFunc = CompareFunc.LESS;

    private final CullFace[] cullFaceStack = new CullFace[RENDER_FRAMES_STACK_SIZE];
    @NotNull
    private CullFace currentCullFace = CullFace.BACK;

    private final BlendFactor[] sFactorStack = new BlendFactor[RENDER_FRAMES_STACK_SIZE];
    private final BlendFactor[] dFactorStack = new BlendFactor[RENDER_FRAMES_STACK_SIZE];
    @NotNull
    private BlendFactor currentSFactor = BlendFactor.ONE;
    @NotNull
    private BlendFactor currentDFactor = BlendFactor.ZERO;

    private final FrontFace[] frontFaceStack = new FrontFace[RENDER_FRAMES_STACK_SIZE];
    @NotNull
    private FrontFace currentFrontFace = FrontFace.CCW;

    private final byte[] colorMaskStack = new byte[RENDER_FRAMES_STACK_SIZE];
    /**
     * Four bits: red 0b1000, green 0b0100, blue 0b0010, alpha 0b0001. The value 0b1111 means every
     * channel is writable.
     */
    private byte currentColorMask = 0b1111;

    private final boolean[] depthMaskStack = new boolean[RENDER_FRAMES_STACK_SIZE];
    private boolean currentDepthMask = true;

    private final float[] lineWidthStack = new float[RENDER_FRAMES_STACK_SIZE];
    private float currentLineWidth = 1;

    private final float[] polygonFactorStack = new float[RENDER_FRAMES_STACK_SIZE];
    private final float[] polygonUnitsStack = new float[RENDER_FRAMES_STACK_SIZE];
    private float currentPolygonFactor = 0;
    private float currentPolygonUnits = 0;

    private final float[] lightmapBlockStack = new float[RENDER_FRAMES_STACK_SIZE];
    private final float[] lightmapSkyStack = new float[RENDER_FRAMES_STACK_SIZE];
    /**
     * Level 15 mapped to its texel center: (15 + 0.5) / 16 = 0.96875.
     */
    private float currentLightmapBlock = (15 + 0.5F) / 16.0F;
    private float currentLightmapSky = (15 + 0.5F) / 16.0F;

    /**
     * Next free slot in every per-frame array; it equals the number of pushFrame calls not yet
     * matched by popFrame.
     */
    private int stackIndex = 0;

    @NotNull
    private final Minecraft mc = Minecraft.getMinecraft();
    /**
     * Scratch space for one 4x4 matrix, overwritten before each matrix uniform upload.
     */
    private final FloatBuffer mat4fBuf = BufferUtils.createFloatBuffer(16);
    /**
     * 1024 << 11 = 2,097,152 is passed as the tessellator's size.
     */
    @NotNull
    private final TessellatorShader tessellatorShader = new TessellatorShader("GLRender Tessellator", 1024 << 11);


    /**
     * Binds the shader first so the glUniform calls that follow target its program. The full
     * current state is uploaded on every call, so a draw always sees the latest values.
     */
    public static void globalSetUniforms(@NotNull Shader shader) {
        shader.bind();
        glUniformMatrix4fv(shader.getUniform("projection"), false, projectionM4f().get(instance.mat4fBuf));
        // invert writes into the shared matBuf, so the projection top itself stays unchanged for
        // later draws; the view inverse below works the same way.
        glUniformMatrix4fv(shader.getUniform("projectionInv"), false, projectionM4f().invert(matBuf).get(instance.mat4fBuf));
        glUniformMatrix4fv(shader.getUniform("view"), false, viewM4f().get(instance.mat4fBuf));
        glUniformMatrix4fv(shader.getUniform("viewInv"), false, viewM4f().invert(matBuf).get(instance.mat4fBuf));
        glUniformMatrix4fv(shader.getUniform("model"), false, modelM4f().get(instance.mat4fBuf));
        // Each 8-bit channel is scaled into 0..1; for example, a red of 128 becomes 128 / 255 ≈
        // 0.502.
        glUniform4f(shader.getUniform("ucolor"), Color.redFromInt(instance.currentColor) / 255.0F, Color.greenFromInt(instance.currentColor) / 255.0F, Color.blueFromInt(instance.currentColor) / 255.0F, Color.alphaFromInt(instance.currentColor) / 255.0F);
        glUniform1i(shader.getUniform("uticks"), instance.mc.ticksRan);
        glUniform1f(shader.getUniform("upartialTick"), instance.mc.timer.partialTicks);
        glUniform1f(shader.getUniform("uLineWidth"), instance.currentLineWidth);
        // Example: a scale of 0.5 on a 1920x1080 window gives viewWidth 960 and viewHeight 540.
        // The int casts drop any fraction.
        double renderScale = (float) instance.mc.gameSettings.renderScale.value.scale;
        int scaledWidth = (int)(renderScale * instance.mc.gameWindow.getWidthPixels());
        int scaledHeight = (int)(renderScale * instance.mc.gameWindow.getHeightPixels());
        glUniform1f(shader.getUniform("viewWidth"), scaledWidth);
        glUniform1f(shader.getUniform("viewHeight"), scaledHeight);
        // Points the two sampler uniforms at texture units 0 and 1.
        glUniform1i(shader.getUniform("texture0"), 0);
        glUniform1i(shader.getUniform("texture1"), 1);
        glUniform4f(shader.getUniform("ufogColor"), instance.currentFogState.fogColor.x, instance.currentFogState.fogColor.y, instance.currentFogState.fogColor.z, instance.currentFogState.fogColor.w);
        // The mode is sent as its enum ordinal, so reordering the fog mode constants changes the
        // value the shader receives.
        glUniform1i(shader.getUniform("ufogMode"), instance.currentFogState.fogMode.ordinal());
        glUniform1f(shader.getUniform("ufogStart"), instance.currentFogState.fogStart);
        glUniform1f(shader.getUniform("ufogEnd"), instance.currentFogState.fogEnd);
        glUniform1f(shader.getUniform("ufogDensity"), instance.currentFogState.fogDensity);

        glUniformMatrix4fv(shader.getUniform("normalTransform"), false, NORMAL_TRANSFORM_MATRIX.get(instance.mat4fBuf));
        if (LIGHT_ENABLED) {
            glUniform4f(shader.getUniform("lightModelAmbient"), LIGHT_MODEL_AMBIENT.x(), LIGHT_MODEL_AMBIENT.y(), LIGHT_MODEL_AMBIENT.z(), LIGHT_MODEL_AMBIENT.w());
            // Each light fills a four-float slot of lightBuf: light 0 at 0..3 and light 1 at 4..7.
            // position(8).flip() then sets limit 8 and position 0, so glUniform4fv reads both
            // slots as a two-element vec4 array.
            LIGHT_0.position.get(lightBuf);
            LIGHT_1.position.get(lightBuf.position(4));
            glUniform4fv(shader.getUniform("lightSourcePosition"), lightBuf.position(8).flip());
            LIGHT_0.diffuse.get(lightBuf);
            LIGHT_1.diffuse.get(lightBuf.position(4));
            glUniform4fv(shader.getUniform("lightSourceDiffuse"), lightBuf.position(8).flip());
        }else {
            // With lighting off, ambient is full white and both diffuse colors are zero, while
            // positions are uploaded exactly as in the lit branch.
            glUniform4f(shader.getUniform("lightModelAmbient"), 1, 1, 1, 1);
            LIGHT_0.position.get(lightBuf);
            LIGHT_1.position.get(lightBuf.position(4));
            glUniform4fv(shader.getUniform("lightSourcePosition"), lightBuf.position(8).flip());
            // The earlier flip left position 0, so these eight relative puts overwrite slots 0..7
            // with zero before the buffer is flipped again.
            lightBuf.put(0).put(0).put(0).put(0);
            lightBuf.put(0).put(0).put(0).put(0);
            glUniform4fv(shader.getUniform("lightSourceDiffuse"), lightBuf.position(8).flip());
        }
    }

    /**
     * Forwards the buffer's vertex array, vertex buffer, range and draw mode to the full overload.
     */
    public static void render(@NotNull RenderBuffer renderBuffer) {
        render(renderBuffer.vao(), renderBuffer.vbo(), renderBuffer.offset(), renderBuffer.count(), renderBuffer.drawMode());
    }

    /**
     * offset and count are vertex indices passed to glDrawArrays, with drawMode.cap as the
     * primitive type. Afterwards the program and vertex array are unbound, but the GL_ARRAY_BUFFER
     * binding stays in place.
     */
    public static void render(int vao, int vbo, int offset, int count, @NotNull DrawMode drawMode) {
        glBindVertexArray(vao);
        glBindBuffer(GL_ARRAY_BUFFER, vbo);
        instance.currentShader.bind();
        globalSetUniforms(instance.currentShader);
        glDrawArrays(drawMode.cap, offset, count);
        glUseProgram(0);
        glBindVertexArray(0);
    }

    /**
     * Keeps the tracked bit set in step with the GL capability so popFrame can compare against it.
     */
    public static void enableState(@NotNull State state) {
        instance.currentStateConfig |= state.bitMask;
        glEnable(state.cap);
    }

    public static void disableState(@NotNull State state) {
        instance.currentStateConfig &= ~state.bitMask;
        glDisable(state.cap);
    }

    /**
     * Reads only the tracked bit set, with no GL query, so it reflects only changes made through
     * enableState and disableState or restored by popFrame.
     */
    public static boolean isStateEnabled(@NotNull State state) {
        return state.isEnabled(instance.currentStateConfig);
    }

    /**
     * Returns the projection stack itself, typed as Matrix4f. Transforms applied to it modify the
     * current top, which pushFrame saves and popFrame restores.
     */
    @NotNull
    public static Matrix4f projectionM4f() {
        return instance.projectionMatrixStack;
    }

    @NotNull
    public static Matrix4f viewM4f() {
        return instance.viewMatrixStack;
    }

    @NotNull
    public static Matrix4f modelM4f() {
        return instance.modelMatrixStack;
    }

    /**
     * Only records the shader; render binds it at draw time.
     */
    public static void setShader(@NotNull Shader shader) {
        instance.currentShader = shader;
    }

    @NotNull
    public static Shader getShader() {
        return instance.currentShader;
    }

    /**
     * Returns the live fog state. Edits to it apply on the next upload and are discarded by
     * popFrame, which restores the copy saved at push.
     */
    @NotNull
    public static FogManager.FogState getFogState() {
        return instance.currentFogState;
    }

    public static void setDepthFunc(@NotNull CompareFunc func) {
        instance.currentDepthFunc = func;
        glDepthFunc(func.cap);
    }

    @NotNull
    public static CompareFunc getDepthFunc() {
        return instance.currentDepthFunc;
    }

    public static void setCullFace(@NotNull CullFace cullFace) {
        instance.currentCullFace = cullFace;
        glCullFace(cullFace.cap);
    }

    public static void setBlendFunc(@NotNull BlendFactor sFactor, @NotNull BlendFactor dFactor) {
        instance.currentSFactor = sFactor;
        instance.currentDFactor = dFactor;
        glBlendFunc(sFactor.cap, dFactor.cap);
    }

    @NotNull
    public static BlendFactor getBlendSFactor() {
        return instance.currentSFactor;
    }

    @NotNull
    public static BlendFactor getBlendDFactor() {
        return instance.currentDFactor;
    }

    public static void setFrontFace(@NotNull FrontFace frontFace) {
        instance.currentFrontFace = frontFace;
        glFrontFace(frontFace.cap);
    }

    @NotNull
    public static FrontFace getFrontFace() {
        return instance.currentFrontFace;
    }

    /**
     * Makes no GL call; the width reaches shaders only as the uLineWidth uniform.
     */
    public static void setLineWidth(float lineWidth) {
        instance.currentLineWidth = lineWidth;
    }

    public static float getLineWidth() {
        return instance.currentLineWidth;
    }

    public static void setColorMask(boolean r, boolean g, boolean b, boolean a) {
        // Example: (true, false, true, true) packs to 0b1011 = 11.
        instance.currentColorMask = (byte) ((r ? 0b1000 : 0) | (g ? 0b0100 : 0) | (b ? 0b0010 : 0) | (a ? 0b0001 : 0));
        glColorMask(r, g, b, a);
    }

    public static byte getColorMask() {
        return instance.currentColorMask;
    }

    public static void setDepthMask(boolean depth) {
        instance.currentDepthMask = depth;
        glDepthMask(depth);
    }

    public static boolean getDepthMask() {
        return instance.currentDepthMask;
    }

    public static void setPolygonOffset(float factor, float units) {
        instance.currentPolygonFactor = factor;
        instance.currentPolygonUnits = units;
        glPolygonOffset(factor, units);
    }

    public static float getPolygonFactor() {
        return instance.currentPolygonFactor;
    }

    public static float getPolygonUnits() {
        return instance.currentPolygonUnits;
    }

    public static void setLightmapCoord1i(int value) {
        // LightmapHelper splits the packed coordinate into block and sky levels, which are then
        // mapped to texel centers.
        setLightmapCoord2i(LightmapHelper.getBlockLightFromCoord(value), LightmapHelper.getSkyLightFromCoord(value));
    }

    public static void setLightmapCoord2i(int block, int sky) {
        // Maps a 0..15 level to its texel center: level 0 gives 0.03125 and level 15 gives
        // 0.96875.
        setLightmapCoord2f((block + 0.5F) / 16.0F, (sky + 0.5F) / 16.0F);
    }

    /**
     * Stored without any GL call; within this class the values are only read back through the
     * getters and saved by pushFrame.
     */
    public static void setLightmapCoord2f(float block, float sky) {
        instance.currentLightmapBlock = block;
        instance.currentLightmapSky = sky;
    }

    public static float getLightmapBlock() {
        return instance.currentLightmapBlock;
    }

    public static float getLightmapSky() {
        return instance.currentLightmapSky;
    }

    public static void setColor1i(int argb) {
        instance.currentColor = argb;
    }

    public static void setColor4f(float r, float g, float b, float a) {
        // Color.floatToIntARGB takes alpha first, so the arguments are reordered from r, g, b, a.
        setColor1i(Color.floatToIntARGB(a, r, g, b));
    }

    public static void setColor4d(double r, double g, double b, double a) {
        setColor1i(Color.doubleToIntARGB(a, r, g, b));
    }

    public static void setColor4i(int r, int g, int b, int a) {
        setColor1i(Color.intToIntARGB(a, r, g, b));
    }

    /**
     * The three-component variants fill alpha with full opacity: 1.0 for floats and doubles, 255
     * for ints.
     */
    public static void setColor3f(float r, float g, float b) {
        setColor4f(r, g, b, 1.0F);
    }

    public static void setColor(@NotNull Color color) {
        setColor1i(color.value);
    }

    public static void setColor3fv(@NotNull Vector3fc colorVec) {
        setColor4f(colorVec.x(), colorVec.y(), colorVec.z(), 1.0F);
    }

    public static void setColor4fv(@NotNull Vector4fc colorVec) {
        setColor4f(colorVec.x(), colorVec.y(), colorVec.z(), colorVec.w());
    }

    public static void setColor3dv(@NotNull Vector3dc colorVec) {
        setColor4d(colorVec.x(), colorVec.y(), colorVec.z(), 1.0D);
    }

    public static void setColor4dv(@NotNull Vector4dc colorVec) {
        setColor4d(colorVec.x(), colorVec.y(), colorVec.z(), colorVec.w());
    }

    public static void setColor3d(double r, double g, double b) {
        setColor4d(r, g, b, 1.0D);
    }

    public static void setColor3i(int r, int g, int b) {
        setColor4i(r, g, b, 255);
    }

    public static int getColor() {
        return instance.currentColor;
    }


    public static @NotNull TessellatorShader getTessellator() {
        return instance.tessellatorShader;
    }

    /**
     * Saves every current value into slot stackIndex, then advances the index and pushes the three
     * matrix stacks. The fog state is copied because getFogState hands out the live object. The
     * other saved values are enums, primitives or shader references.
     */
    public static void pushFrame() {
        instance.stateConfigStack[instance.stackIndex] = instance.currentStateConfig;
        instance.colorStack[instance.stackIndex] = instance.currentColor;
        instance.shaderStack[instance.stackIndex] = instance.currentShader;
        instance.fogStateStack[instance.stackIndex] = instance.currentFogState.copy();
        instance.depthFuncStack[instance.stackIndex] = instance.currentDepthFunc;
        instance.cullFaceStack[instance.stackIndex] = instance.currentCullFace;
        instance.sFactorStack[instance.stackIndex] = instance.currentSFactor;
        instance.dFactorStack[instance.stackIndex] = instance.currentDFactor;
        instance.frontFaceStack[instance.stackIndex] = instance.currentFrontFace;
        instance.lineWidthStack[instance.stackIndex] = instance.currentLineWidth;
        instance.colorMaskStack[instance.stackIndex] = instance.currentColorMask;
        instance.depthMaskStack[instance.stackIndex] = instance.currentDepthMask;
        instance.polygonFactorStack[instance.stackIndex] = instance.currentPolygonFactor;
        instance.polygonUnitsStack[instance.stackIndex] = instance.currentPolygonUnits;
        instance.lightmapBlockStack[instance.stackIndex] = instance.currentLightmapBlock;
        instance.lightmapSkyStack[instance.stackIndex] = instance.currentLightmapSky;
        if (DEBUG) {
            StackTraceElement[] eles = Thread.currentThread().getStackTrace();
            // Element 0 is getStackTrace and element 1 is pushFrame, so element 2 is the caller
            // being recorded.
            instance.pushListenStack[instance.stackIndex] = eles[2];
            // At index 63 the next increment would reach the array size of 64. Debug mode
            // therefore logs all recorded callers, rewinds and throws here.
            if (instance.stackIndex >= RENDER_FRAMES_STACK_SIZE - 1) {
                StackTraceElement pushE;
                for (int i = 0; i < RENDER_FRAMES_STACK_SIZE; i++) {
                    pushE = instance.pushListenStack[i];
                    if (pushE != null) {
                        LOGGER.error("Index: {} \t {}.{}({}.java:{})", i, pushE.getClassName(), pushE.getMethodName(), pushE.getClassName().substring(pushE.getClassName().lastIndexOf(".") + 1), pushE.getLineNumber());
                    }
                }
                reset();
                throw new RuntimeException("Stack Limit Exceeded");
            }
        }
        // Incremented after saving, so the slot just written is the one popFrame reads after its
        // own decrement.
        instance.stackIndex++;

        //加入堆栈
        instance.projectionMatrixStack.pushMatrix();
        instance.viewMatrixStack.pushMatrix();
        instance.modelMatrixStack.pushMatrix();
    }

    /**
     * Decrements first, so stackIndex points at the slot written by the matching pushFrame, then
     * restores matrices and state from that slot. GL calls are made only where a restored value
     * differs from the tracked one. The enable bits are the exception and always go through
     * State.setStateConfig.
     */
    public static void popFrame() {
        instance.stackIndex--;
        if (DEBUG) {
            StackTraceElement[] eles = Thread.currentThread().getStackTrace();
            // A negative index means more pops than pushes; debug mode dumps both caller lists,
            // rewinds and throws.
            if (instance.stackIndex < 0) {
                StackTraceElement pushE, popE;
                for (int i = 0; i < RENDER_FRAMES_STACK_SIZE; i++) {
                    pushE = instance.pushListenStack[i];
                    popE = instance.popListenStack[i];
                    if (pushE != null) {
                        LOGGER.error("Index: {} \t {}.{}({}.java:{})", i, pushE.getClassName(), pushE.getMethodName(), pushE.getClassName().substring(pushE.getClassName().lastIndexOf(".") + 1), pushE.getLineNumber());
                    }
                    if (popE != null) {
                        LOGGER.error("Index: {} \t {}.{}({}.java:{})", i, popE.getClassName(), popE.getMethodName(), popE.getClassName().substring(popE.getClassName().lastIndexOf(".") + 1), popE.getLineNumber());
                    }
                }
                reset();
                throw new RuntimeException("Stack Limit Exceeded");
            }
            // Recorded after the check, so the caller lands in the same slot its matching push
            // used.
            instance.popListenStack[instance.stackIndex] = eles[2];
        }

        //弹出堆栈顶部帧
        instance.projectionMatrixStack.popMatrix();
        instance.viewMatrixStack.popMatrix();
        instance.modelMatrixStack.popMatrix();

        long newConfig = instance.stateConfigStack[instance.stackIndex];
        // Called before currentStateConfig is overwritten, so it receives the outgoing bits along
        // with the saved ones.
        State.setStateConfig(instance.currentStateConfig, newConfig);
        instance.currentStateConfig = newConfig;

        // Color, shader and fog need no GL call here. They reach the GPU only as uniforms, or when
        // render binds the shader.
        instance.currentColor = instance.colorStack[instance.stackIndex];
        instance.currentShader = instance.shaderStack[instance.stackIndex];
        // The saved copy itself becomes current. The next pushFrame copies it again, so later
        // edits cannot reach a saved frame.
        instance.currentFogState = instance.fogStateStack[instance.stackIndex];

        if (instance.currentDepthFunc != instance.depthFuncStack[instance.stackIndex]) {
            instance.currentDepthFunc = instance.depthFuncStack[instance.stackIndex];
            glDepthFunc(instance.currentDepthFunc.cap);
        }

        if (instance.currentCullFace != instance.cullFaceStack[instance.stackIndex]) {
            instance.currentCullFace = instance.cullFaceStack[instance.stackIndex];
            glCullFace(instance.currentCullFace.cap);
        }

        if (instance.currentSFactor != instance.sFactorStack[instance.stackIndex] || instance.currentDFactor != instance.dFactorStack[instance.stackIndex]) {
            instance.currentSFactor = instance.sFactorStack[instance.stackIndex];
            instance.currentDFactor = instance.dFactorStack[instance.stackIndex];
            glBlendFunc(instance.currentSFactor.cap, instance.currentDFactor.cap);
        }

        if (instance.currentFrontFace != instance.frontFaceStack[instance.stackIndex]) {
            instance.currentFrontFace = instance.frontFaceStack[instance.stackIndex];
            glFrontFace(instance.currentFrontFace.cap);
        }

        // Line width is restored without a GL call because it is used only as a uniform.
        instance.currentLineWidth = instance.lineWidthStack[instance.stackIndex];

        if (instance.currentColorMask != instance.colorMaskStack[instance.stackIndex]) {
            instance.currentColorMask = instance.colorMaskStack[instance.stackIndex];
            // Unpacks the four bits in the same order setColorMask packed them.
            glColorMask((instance.currentColorMask & 0b1000) != 0, (instance.currentColorMask & 0b0100) != 0, (instance.currentColorMask & 0b0010) != 0, (instance.currentColorMask & 0b0001) != 0);
        }

        if (instance.currentDepthMask != instance.depthMaskStack[instance.stackIndex]) {
            instance.currentDepthMask = instance.depthMaskStack[instance.stackIndex];
            glDepthMask(instance.currentDepthMask);
        }

        if (instance.currentPolygonFactor != instance.polygonFactorStack[instance.stackIndex] || instance.currentPolygonUnits != instance.polygonUnitsStack[instance.stackIndex]) {
            instance.currentPolygonFactor = instance.polygonFactorStack[instance.stackIndex];
            instance.currentPolygonUnits = instance.polygonUnitsStack[instance.stackIndex];
            glPolygonOffset(instance.currentPolygonFactor, instance.currentPolygonUnits);
        }

        // Lightmap values are restored directly, with no GL state behind them.
        instance.currentLightmapBlock = instance.lightmapBlockStack[instance.stackIndex];
        instance.currentLightmapSky = instance.lightmapSkyStack[instance.stackIndex];
    }

    /**
     * Used by both debug error paths just before they throw. It sets only the index and leaves the
     * matrix stacks and current values as they were.
     */
    protected static void reset() {
        instance.stackIndex = 0;
    }

    /**
     * Scratch storage for two vec4 light values, reused by every globalSetUniforms call.
     */
    private static final FloatBuffer lightBuf = BufferUtils.createFloatBuffer(8);
    /**
     * Receives the matrix inverses so the stack tops are never modified by the upload.
     */
    private static final Matrix4f matBuf = new Matrix4f();
}
