#version 410 core

in vec4 sum;
out vec4 fragColor;

void main() {
    fragColor = sum;
}
