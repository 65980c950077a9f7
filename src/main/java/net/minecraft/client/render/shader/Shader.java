/*
 * A GL program built from a vertex and a fragment GLSL source read from the classpath. A compile
 * or link failure throws with GL's info log.
 */
package net.minecraft.client.render.shader;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import static org.lwjgl.opengl.GL41.*;

public class Shader {
    private final int program;

    public Shader(@NotNull String vertexPath, @NotNull String fragmentPath) {
        int vertex = compile(GL_VERTEX_SHADER, vertexPath);
        int fragment = compile(GL_FRAGMENT_SHADER, fragmentPath);
        program = glCreateProgram();
        glAttachShader(program, vertex);
        glAttachShader(program, fragment);
        glLinkProgram(program);
        glDeleteShader(vertex);
        glDeleteShader(fragment);
        if (glGetProgrami(program, GL_LINK_STATUS) == GL_FALSE) {
            throw new IllegalStateException("Shader link failed (" + vertexPath + ", " + fragmentPath + "): " + glGetProgramInfoLog(program));
        }
    }

    private static int compile(int type, @NotNull String path) {
        String source;
        try (InputStream in = Objects.requireNonNull(Shader.class.getResourceAsStream(path), path)) {
            source = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        int shader = glCreateShader(type);
        glShaderSource(shader, source);
        glCompileShader(shader);
        if (glGetShaderi(shader, GL_COMPILE_STATUS) == GL_FALSE) {
            throw new IllegalStateException("Shader compile failed (" + path + "): " + glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public void bind() {
        glUseProgram(program);
    }

    /**
     * The uniform's location, or -1 when the program has no active uniform of that name; GL
     * ignores uploads to -1.
     */
    public int getUniform(@NotNull String name) {
        return glGetUniformLocation(program, name);
    }
}
