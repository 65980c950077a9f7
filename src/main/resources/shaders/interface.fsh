// INTERFACE fragment shader: blends the color towards ufogColor by view-space distance, with the
// fog mode's ordinal: 0 none, 1 linear, 2 exp, 3 exp2.
#version 410 core

in vec4 vertexColor;
in float viewDistance;

uniform vec4 ufogColor;
uniform int ufogMode;
uniform float ufogStart;
uniform float ufogEnd;
uniform float ufogDensity;

out vec4 fragColor;

void main() {
    float fog = 1.0;
    if (ufogMode == 1) {
        fog = (ufogEnd - viewDistance) / (ufogEnd - ufogStart);
    } else if (ufogMode == 2) {
        fog = exp(-ufogDensity * viewDistance);
    } else if (ufogMode == 3) {
        fog = exp(-pow(ufogDensity * viewDistance, 2.0));
    }
    fragColor = vec4(mix(ufogColor.rgb, vertexColor.rgb, clamp(fog, 0.0, 1.0)), vertexColor.a);
}
