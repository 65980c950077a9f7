// INTERFACE vertex shader: transforms the position, tints the vertex color with ucolor and
// lights it with the ambient color and two directional lights.
#version 410 core

layout(location = 0) in vec3 position;
layout(location = 1) in vec4 color;
layout(location = 4) in vec3 normal;

uniform mat4 projection;
uniform mat4 view;
uniform mat4 model;
uniform mat4 normalTransform;
uniform vec4 ucolor;
uniform vec4 lightModelAmbient;
uniform vec4 lightSourcePosition[2];
uniform vec4 lightSourceDiffuse[2];

out vec4 vertexColor;
out float viewDistance;

void main() {
    vec4 viewPosition = view * model * vec4(position, 1.0);
    gl_Position = projection * viewPosition;
    viewDistance = length(viewPosition.xyz);

    vec3 n = normalize(mat3(normalTransform) * normal);
    vec3 light = lightModelAmbient.rgb;
    for (int i = 0; i < 2; i++) {
        light += lightSourceDiffuse[i].rgb * max(dot(n, normalize(lightSourcePosition[i].xyz)), 0.0);
    }
    vertexColor = color * ucolor * vec4(min(light, 1.0), 1.0);
}
