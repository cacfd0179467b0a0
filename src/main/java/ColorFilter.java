/*
 * Per-pixel ARGB filter for the AWT image filter pipeline. It scales alpha by a, blends each
 * colour channel toward the tint r, g, b with strength s out of 255, and optionally turns the
 * result grey using luminance weights. setRGB, setSA and setParam clamp each value to 0–255.
 */
import java.awt.image.RGBImageFilter;

class ColorFilter extends RGBImageFilter {
    
    private int r, g, b, s, a;
    
    //フィルタリング時の一時変数
    private int tr, tb, tg;
    private boolean gray;
    
    public ColorFilter() {
        // Allows RGBImageFilter to filter palette entries instead of every pixel, which fits
        // because filterRGB ignores x and y.
        canFilterIndexColorModel = true;
        r = g = b = 255;
        s = 0;
        a = 255;
        gray = false;
    }
    
    public void setRGB(int vr, int vg, int vb) {
        r = vr; g = vg; b = vb;
        checkParam();
    }
    public void setSA(int vs, int va) {
        s = vs; a = va;
        checkParam();
    }
    public void setGray(boolean flag) {
        gray = flag;
    }
    public void setParam(
        int vr, int vg, int vb,
        int vs, int va,
        boolean flagg
    ) {
        r = vr; g = vg; b = vb;
        s = vs; a = va;
        gray = flagg;
        checkParam();
    }
    private void checkParam() {
        if (r < 0) { r = 0; } else if (r > 255) { r = 255; }
        if (g < 0) { g = 0; } else if (g > 255) { g = 255; }
        if (b < 0) { b = 0; } else if (b > 255) { b = 255; }
        if (s < 0) { s = 0; } else if (s > 255) { s = 255; }
        if (a < 0) { a = 0; } else if (a > 255) { a = 255; }
    }
    
    public int filterRGB(int x, int y, int rgb) {
        // Scales alpha proportionally: alpha 255 with a 128 becomes 255*128/255 = 128.
        if (a < 255) {
            rgb =
                ((rgb >> 24) & 0xff) * a / 255 << 24 | rgb & 0xffffff;
        }
        if (gray) {
            //グレースケールの下3桁
            //bit shiftで負の数の表現が足をひっぱる
            if (s == 0) {
                // The weights are about 0.299, 0.587 and 0.114 of 65536, so shifting by 16 gives a
                // weighted grey level in 0–255.
                tr =
                    ((((rgb >> 16) & 0xff) * 19595 +
                    ((rgb >> 8) & 0xff) * 38469 +
                    (rgb & 0xff) * 7471) >> 16) & 0xff;
                return rgb & 0xff000000 | (tr << 16 | tr << 8 | tr);
            } else if (s == 255) {
                // With full strength the grey comes from the tint alone, so every pixel gets the
                // same grey and keeps its own alpha.
                tr = (r * 19595 + g * 38469 + b * 7471) >> 16 & 0xff;
                return rgb & 0xff000000 | (tr << 16 | tr << 8 | tr);
            } else {
                // Each channel is first blended as (tint*s + original*(255-s))/255: s 128, tint
                // 255, original 0 gives 128, and the blended colour is then made grey.
                tr = r * s + ((rgb >> 16) & 0xff) * (255 - s);
                tr /= 255;
                tg = g * s + ((rgb >> 8) & 0xff) * (255 - s);
                tg /= 255;
                tb = b * s + (rgb & 0xff) * (255 - s);
                tb /= 255;
                tr = (tr * 19595 + tg * 38469 + tb * 7471) >> 16 & 0xff;
                return rgb & 0xff000000 | (tr << 16 | tr << 8 | tr);
            }
        } else {
            // Strength 0 leaves the colour untouched (alpha may already be scaled); 255 replaces
            // it with the tint and keeps alpha.
            if (s == 0) {
                return rgb;
            } else if (s == 255) {
                return rgb & 0xff000000 | r << 16 | g << 8 | b;
            } else {
                return rgb & 0xff000000|
                ((r * s + ((rgb >> 16) & 0xff ) * (255 - s))/255 << 16) |
                ((g * s + ((rgb >> 8) & 0xff) * (255 - s))/255 << 8)|
                (b * s + (rgb & 0xff) * (255 - s))/255;
            }
        }
        
    }
}
