package dream.villa.knock.lock.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a plain box blur after scaling it down to a given width.
 */
public class BlurBuilder {

    private float scale;
    private int radius;

    public static BlurBuilder with(Context context) {
        return new BlurBuilder();
    }

    /**
     * Width in pixels the picture is scaled to before blurring; the height follows in proportion.
     */
    public BlurBuilder setScale(float scale) {
        this.scale = scale;
        return this;
    }

    /**
     * Radius from 1 to 25.
     */
    public BlurBuilder setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public Bitmap blur(Bitmap image) {
        int width = Math.round(scale);
        int height = Math.max(1, Math.round(image.getHeight() * scale / image.getWidth()));
        Bitmap input = Bitmap.createScaledBitmap(image, width, height, true);

        int[] pixels = new int[width * height];
        int[] temp = new int[width * height];
        input.getPixels(pixels, 0, width, 0, 0, width, height);

        // Horizontal pass, row by row
        for (int y = 0; y < height; y++) {
            blurLine(pixels, temp, y * width, 1, width);
        }
        // Vertical pass, column by column
        for (int x = 0; x < width; x++) {
            blurLine(temp, pixels, x, width, height);
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }

    /**
     * Averages each pixel of one line with its neighbours within the radius; edge pixels repeat.
     */
    private void blurLine(int[] in, int[] out, int start, int step, int length) {
        int count = 2 * radius + 1;
        for (int i = 0; i < length; i++) {
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                int j = Math.min(length - 1, Math.max(0, i + k));
                int pixel = in[start + j * step];
                a += pixel >>> 24;
                r += (pixel >> 16) & 0xFF;
                g += (pixel >> 8) & 0xFF;
                b += pixel & 0xFF;
            }
            out[start + i * step] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
        }
    }
}
