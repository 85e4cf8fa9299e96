attribute vec4 vertex;
attribute vec2 texCoord;
uniform mat4 mvpMatrix;
varying vec2 vTexCoord;
varying vec2 vMaskCoord;

void main() {
    gl_Position = mvpMatrix * vertex;
    vTexCoord = texCoord;
    // The quad corners lie at +-x, +-y, so this runs 0..1 from the top-left to the bottom-right.
    vMaskCoord = vec2(step(0.0, vertex.x), step(0.0, -vertex.y));
}
