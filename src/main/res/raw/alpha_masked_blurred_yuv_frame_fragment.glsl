precision mediump float;
uniform sampler2D uTextureY;
uniform sampler2D uTextureVu;
uniform sampler2D uTextureMask;
uniform float uAlpha;
uniform float uBlurSpread;
uniform float uLod;
uniform float uSpreadOffset;
uniform float uCenterWeight;
uniform int uTextureWidth;
uniform int uTextureHeight;
varying vec2 vTexCoord;
varying vec2 vMaskCoord;

// NV21 to RGB (BT.601 full range), sampled at mipmap bias uLod.
vec3 sampleRgb(vec2 coord) {
    float y = texture2D(uTextureY, coord, uLod).r;
    vec4 vu = texture2D(uTextureVu, coord, uLod) - 0.5;
    return vec3(y + 1.402 * vu.r, y - 0.344 * vu.a - 0.714 * vu.r, y + 1.772 * vu.a);
}

void main() {
    // Four axis neighbours at uBlurSpread texels, four diagonal ones at uSpreadOffset of that.
    vec2 d = uBlurSpread / vec2(float(uTextureWidth), float(uTextureHeight));
    vec2 e = d * uSpreadOffset;
    vec3 sum = uCenterWeight * sampleRgb(vTexCoord)
            + sampleRgb(vTexCoord + vec2(d.x, 0.0)) + sampleRgb(vTexCoord - vec2(d.x, 0.0))
            + sampleRgb(vTexCoord + vec2(0.0, d.y)) + sampleRgb(vTexCoord - vec2(0.0, d.y))
            + sampleRgb(vTexCoord + e) + sampleRgb(vTexCoord - e)
            + sampleRgb(vTexCoord + vec2(e.x, -e.y)) + sampleRgb(vTexCoord - vec2(e.x, -e.y));
    gl_FragColor = vec4(sum / (uCenterWeight + 8.0),
                        texture2D(uTextureMask, vMaskCoord).a * uAlpha);
}
