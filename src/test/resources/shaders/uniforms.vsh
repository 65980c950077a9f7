// Test shader: uses every uniform GLRenderer.globalSetUniforms sends, so each stays active and can
// be read back.
#version 410 core

layout(location = 0) in vec3 position;

uniform mat4 projection, projectionInv, view, viewInv, model, normalTransform;
uniform int uticks;
uniform float upartialTick, uLineWidth, viewWidth, viewHeight;
uniform sampler2D texture0, texture1;

out vec4 sum;

void main() {
    gl_Position = projection * view * model * vec4(position, 1.0);
    sum = projectionInv * viewInv * normalTransform * vec4(1.0) + texture(texture0, vec2(0.0)) + texture(texture1, vec2(0.0))
        + vec4(uticks + upartialTick + uLineWidth + viewWidth + viewHeight);
}
