/*
 * Robolectric host stand-in for libGDX's native 2D pixmap library (gdx2d) behind Gdx2DPixmap:
 * images decoded with the JDK's ImageIO into RGBA, and pixmaps kept in direct buffers in the
 * layout of their format (RGBA8888 as r, g, b, a bytes; the 16-bit formats as native-order
 * shorts). Colours pass as RGBA8888 ints. Drawing follows the global blending (none or source
 * over) and scales nearest-neighbour. The game computes destruction from these pixels.
 */
package device;

import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

@Implements(Gdx2DPixmap.class)
public class ShadowGdx2DPixmap {

    private static final int ALPHA = 1, LUMINANCE_ALPHA = 2, RGB888 = 3, RGBA8888 = 4, RGB565 = 5, RGBA4444 = 6;

    private static final Map<Long, Image> images = new ConcurrentHashMap<Long, Image>();
    private static final AtomicLong handles = new AtomicLong();
    private static volatile boolean blend = true;
    private static volatile String failure = "";

    private static final class Image {
        final int width, height, format, bytesPerPixel;
        final ByteBuffer pixels;

        Image(int width, int height, int format) {
            this.width = width;
            this.height = height;
            this.format = format;
            this.bytesPerPixel = format == RGBA8888 ? 4 : format == RGB888 ? 3 : format == ALPHA ? 1 : 2;
            this.pixels = ByteBuffer.allocateDirect(width * height * bytesPerPixel).order(ByteOrder.nativeOrder());
        }

        int get(int x, int y) {
            if (x < 0 || y < 0 || x >= width || y >= height) {
                return 0;
            }
            int at = (y * width + x) * bytesPerPixel;
            switch (format) {
                case ALPHA: return 0xffffff00 | (pixels.get(at) & 0xff);
                case LUMINANCE_ALPHA: {
                    int la = pixels.getShort(at) & 0xffff;
                    int l = la >> 8;
                    return (l << 24) | (l << 16) | (l << 8) | (la & 0xff);
                }
                case RGB888:
                    return ((pixels.get(at) & 0xff) << 24) | ((pixels.get(at + 1) & 0xff) << 16) | ((pixels.get(at + 2) & 0xff) << 8) | 0xff;
                case RGBA8888:
                    return ((pixels.get(at) & 0xff) << 24) | ((pixels.get(at + 1) & 0xff) << 16) | ((pixels.get(at + 2) & 0xff) << 8) | (pixels.get(at + 3) & 0xff);
                case RGB565: {
                    int c = pixels.getShort(at) & 0xffff;
                    int r = (c >> 11) & 0x1f, g = (c >> 5) & 0x3f, b = c & 0x1f;
                    return ((r * 255 / 31) << 24) | ((g * 255 / 63) << 16) | ((b * 255 / 31) << 8) | 0xff;
                }
                default: {
                    int c = pixels.getShort(at) & 0xffff;
                    return (((c >> 12) & 0xf) * 17 << 24) | (((c >> 8) & 0xf) * 17 << 16) | (((c >> 4) & 0xf) * 17 << 8) | ((c & 0xf) * 17);
                }
            }
        }

        void put(int x, int y, int color) {
            if (x < 0 || y < 0 || x >= width || y >= height) {
                return;
            }
            int r = (color >>> 24) & 0xff, g = (color >>> 16) & 0xff, b = (color >>> 8) & 0xff, a = color & 0xff;
            int at = (y * width + x) * bytesPerPixel;
            switch (format) {
                case ALPHA: pixels.put(at, (byte) a); break;
                case LUMINANCE_ALPHA: {
                    int l = (int) (0.2126f * r + 0.7152f * g + 0.0722f * b);
                    pixels.putShort(at, (short) ((l << 8) | a));
                    break;
                }
                case RGB888: pixels.put(at, (byte) r); pixels.put(at + 1, (byte) g); pixels.put(at + 2, (byte) b); break;
                case RGBA8888: pixels.put(at, (byte) r); pixels.put(at + 1, (byte) g); pixels.put(at + 2, (byte) b); pixels.put(at + 3, (byte) a); break;
                case RGB565: pixels.putShort(at, (short) (((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3))); break;
                default: pixels.putShort(at, (short) (((r >> 4) << 12) | ((g >> 4) << 8) | ((b >> 4) << 4) | (a >> 4))); break;
            }
        }

        /** Writes a colour, blended over the pixel when blending is on. */
        void draw(int x, int y, int color) {
            put(x, y, blend ? sourceOver(color, get(x, y)) : color);
        }
    }

    private static int sourceOver(int src, int dst) {
        int sa = src & 0xff;
        int r = channel(dst, 24) + sa * (channel(src, 24) - channel(dst, 24)) / 255;
        int g = channel(dst, 16) + sa * (channel(src, 16) - channel(dst, 16)) / 255;
        int b = channel(dst, 8) + sa * (channel(src, 8) - channel(dst, 8)) / 255;
        int a = (int) ((1f - (1f - sa / 255f) * (1f - (dst & 0xff) / 255f)) * 255);
        return (r << 24) | (g << 16) | (b << 8) | a;
    }

    private static int channel(int color, int shift) {
        return (color >>> shift) & 0xff;
    }

    private static ByteBuffer register(long[] nativeData, Image image) {
        long handle = handles.incrementAndGet();
        images.put(handle, image);
        nativeData[0] = handle;
        nativeData[1] = image.width;
        nativeData[2] = image.height;
        nativeData[3] = image.format;
        return image.pixels;
    }

    @Implementation
    protected static ByteBuffer load(long[] nativeData, byte[] buffer, int offset, int len, int requestedFormat) {
        BufferedImage decoded;
        try {
            // Only formats that the JDK's ImageIO reads decode here, such as PNG, JPEG, BMP and
            // GIF; gdx2d's own decoder also reads TGA, which ImageIO does not, so such a file ends
            // in null here.
            decoded = ImageIO.read(new ByteArrayInputStream(buffer, offset, len));
        } catch (Exception e) {
            decoded = null;
            failure = e.toString();
        }
        if (decoded == null) {
            failure = "unsupported image format";
            return null;
        }
        // With no requested format, the image is kept as RGBA8888 in this stub whatever the file
        // holds, whereas gdx2d keeps the decoded number of channels, so there a JPEG comes back as
        // RGB888.
        Image image = new Image(decoded.getWidth(), decoded.getHeight(), requestedFormat != 0 ? requestedFormat : RGBA8888);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                int argb = decoded.getRGB(x, y);
                image.put(x, y, (argb << 8) | (argb >>> 24));
            }
        }
        return register(nativeData, image);
    }

    @Implementation
    protected static ByteBuffer newPixmap(long[] nativeData, int width, int height, int format) {
        return register(nativeData, new Image(width, height, format));
    }

    @Implementation
    protected static void free(long handle) {
        images.remove(handle);
    }

    @Implementation
    protected static void clear(long handle, int color) {
        Image image = images.get(handle);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                image.put(x, y, color);
            }
        }
    }

    @Implementation
    protected static void setPixel(long handle, int x, int y, int color) {
        images.get(handle).draw(x, y, color);
    }

    @Implementation
    protected static int getPixel(long handle, int x, int y) {
        return images.get(handle).get(x, y);
    }

    @Implementation
    protected static void drawLine(long handle, int x, int y, int x2, int y2, int color) {
        Image image = images.get(handle);
        int dx = Math.abs(x2 - x), dy = -Math.abs(y2 - y);
        int sx = x < x2 ? 1 : -1, sy = y < y2 ? 1 : -1;
        int error = dx + dy;
        while (true) {
            image.draw(x, y, color);
            if (x == x2 && y == y2) {
                break;
            }
            int e2 = 2 * error;
            if (e2 >= dy) {
                error += dy;
                x += sx;
            }
            if (e2 <= dx) {
                error += dx;
                y += sy;
            }
        }
    }

    @Implementation
    protected static void drawRect(long handle, int x, int y, int width, int height, int color) {
        drawLine(handle, x, y, x + width - 1, y, color);
        drawLine(handle, x, y + height - 1, x + width - 1, y + height - 1, color);
        drawLine(handle, x, y + 1, x, y + height - 2, color);
        drawLine(handle, x + width - 1, y + 1, x + width - 1, y + height - 2, color);
    }

    @Implementation
    protected static void drawCircle(long handle, int x, int y, int radius, int color) {
        Image image = images.get(handle);
        int px = radius, py = 0, error = 1 - radius;
        while (px >= py) {
            int[][] points = {{px, py}, {py, px}, {-py, px}, {-px, py}, {-px, -py}, {-py, -px}, {py, -px}, {px, -py}};
            for (int[] point : points) {
                image.draw(x + point[0], y + point[1], color);
            }
            py++;
            if (error < 0) {
                error += 2 * py + 1;
            } else {
                px--;
                error += 2 * (py - px) + 1;
            }
        }
    }

    @Implementation
    protected static void fillRect(long handle, int x, int y, int width, int height, int color) {
        Image image = images.get(handle);
        for (int row = Math.max(0, y); row < Math.min(image.height, y + height); row++) {
            for (int col = Math.max(0, x); col < Math.min(image.width, x + width); col++) {
                image.draw(col, row, color);
            }
        }
    }

    @Implementation
    protected static void fillCircle(long handle, int x, int y, int radius, int color) {
        Image image = images.get(handle);
        for (int row = -radius; row <= radius; row++) {
            for (int col = -radius; col <= radius; col++) {
                if (col * col + row * row <= radius * radius) {
                    image.draw(x + col, y + row, color);
                }
            }
        }
    }

    @Implementation
    protected static void fillTriangle(long handle, int x1, int y1, int x2, int y2, int x3, int y3, int color) {
        Image image = images.get(handle);
        int minX = Math.max(0, Math.min(x1, Math.min(x2, x3))), maxX = Math.min(image.width - 1, Math.max(x1, Math.max(x2, x3)));
        int minY = Math.max(0, Math.min(y1, Math.min(y2, y3))), maxY = Math.min(image.height - 1, Math.max(y1, Math.max(y2, y3)));
        long area = (long) (x2 - x1) * (y3 - y1) - (long) (x3 - x1) * (y2 - y1);
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                long w1 = (long) (x2 - x) * (y3 - y) - (long) (x3 - x) * (y2 - y);
                long w2 = (long) (x3 - x) * (y1 - y) - (long) (x1 - x) * (y3 - y);
                long w3 = (long) (x1 - x) * (y2 - y) - (long) (x2 - x) * (y1 - y);
                boolean inside = area >= 0 ? w1 >= 0 && w2 >= 0 && w3 >= 0 : w1 <= 0 && w2 <= 0 && w3 <= 0;
                if (inside) {
                    image.draw(x, y, color);
                }
            }
        }
    }

    @Implementation
    protected static void drawPixmap(long srcHandle, long dstHandle, int srcX, int srcY, int srcWidth, int srcHeight,
            int dstX, int dstY, int dstWidth, int dstHeight) {
        Image src = images.get(srcHandle);
        Image dst = images.get(dstHandle);
        for (int row = 0; row < dstHeight; row++) {
            int sy = srcY + row * srcHeight / dstHeight;
            for (int col = 0; col < dstWidth; col++) {
                int sx = srcX + col * srcWidth / dstWidth;
                if (sx >= 0 && sy >= 0 && sx < src.width && sy < src.height) {
                    dst.draw(dstX + col, dstY + row, src.get(sx, sy));
                }
            }
        }
    }

    @Implementation
    public static void setBlend(int mode) {
        blend = mode != 0;
    }

    /**
     * The scale mode is ignored in this stub, so drawPixmap always scales nearest-neighbour,
     * whereas gdx2d scales bilinearly once the linear mode is set.
     */
    @Implementation
    public static void setScale(int scale) {
    }

    @Implementation
    public static String getFailureReason() {
        return failure;
    }
}
