precision mediump float;
uniform sampler2D uTextureY;
uniform sampler2D uTextureVu;
varying vec2 vTexCoord;

void main() {
    // NV21: the LUMINANCE_ALPHA texel holds V in r and U in a (BT.601 full range).
    float y = texture2D(uTextureY, vTexCoord).r;
    vec4 vu = texture2D(uTextureVu, vTexCoord) - 0.5;
    gl_FragColor = vec4(y + 1.402 * vu.r,
                        y - 0.344 * vu.a - 0.714 * vu.r,
                        y + 1.772 * vu.a,
                        1.0);
}
