// Part of the backend stand-in: the picture "AI" is a plain filter over the uploaded picture.
package backend;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;

final class Filters {
    private Filters() {}

    static BufferedImage apply(String code, BufferedImage in) {
        int w = in.getWidth(), h = in.getHeight();
        boolean cutOut = code.equals("image_seg");
        BufferedImage out = new BufferedImage(w, h, cutOut ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        int background = in.getRGB(0, 0);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = in.getRGB(x, y);
                int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                int gray = (r * 30 + g * 59 + b * 11) / 100;
                int rgb;
                if (cutOut) {
                    // segmentation: the colour of the top-left corner counts as background
                    rgb = distance(p, background) < 60 ? 0 : 0xff000000 | p;
                } else if (code.equals("lzpxf")) {
                    // repair: stretch the contrast
                    rgb = pack(stretch(r), stretch(g), stretch(b));
                } else if (code.startsWith("mhzp")) {
                    // cartoon: four levels per channel
                    rgb = pack(r / 64 * 85, g / 64 * 85, b / 64 * 85);
                } else {
                    // any other effect: sepia
                    rgb = pack(Math.min(255, gray + 40), Math.min(255, gray + 20), gray);
                }
                out.setRGB(x, y, rgb);
            }
        }
        return out;
    }

    /**
     * A PNG of one colour: "RRGGBB[AA]-WxH.png". It has a one-colour palette, which every pixel
     * starts at, so a 1080x1440 picture is made in well under Glide's 2.5 s read timeout.
     */
    static byte[] solid(String spec) throws java.io.IOException {
        String[] parts = spec.replace(".png", "").split("[-x]");
        long color = Long.parseLong(parts[0], 16);
        int argb = parts[0].length() == 8 ? (int) ((color & 0xff) << 24 | color >> 8) : (int) (0xff000000L | color);
        IndexColorModel palette = new IndexColorModel(1, 1, new int[] {argb}, 0, true, -1, DataBuffer.TYPE_BYTE);
        BufferedImage image = new BufferedImage(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), BufferedImage.TYPE_BYTE_BINARY, palette);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private static int stretch(int c) {
        return Math.max(0, Math.min(255, (c - 128) * 3 / 2 + 128));
    }

    private static int pack(int r, int g, int b) {
        return (r << 16) | (g << 8) | b;
    }

    private static int distance(int a, int b) {
        return Math.abs(((a >> 16) & 0xff) - ((b >> 16) & 0xff)) + Math.abs(((a >> 8) & 0xff) - ((b >> 8) & 0xff))
                + Math.abs((a & 0xff) - (b & 0xff));
    }
}
