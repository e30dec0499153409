/*
 * Sprite data and the text font. The art is missing: a frame is a blank of its size, so drawing a
 * frame paints nothing, and text is drawn with the platform's small system font.
 *
 * Sprite data, read by load(data, offset) from data[offset]; bytes are unsigned unless marked s8,
 * the 16-bit lengths are little-endian:
 *   u8 F                                 frame count
 *   F x { u8 w, u8 h, s8 x, s8 y }       size, and the top-left corner relative to the draw point
 *   u8 A                                 animation count
 *   A x { u8 n, n x { u8 frame, u8 ticks } }   frame list; a frame shows for ticks updates
 *   u8 P                                 palette count (at least 1)
 *   P x { u16 len, len bytes }           palette data, kept as it is (no art reads it)
 * Flags 1 mirrors a frame horizontally about the draw point.
 *
 * Text: "\n" starts a new line, and a backslash followed by a digit picks colour 0 to 9 of COLORS
 * and has no width. Wrapped lines go to wrapBuffer: [0] the line count, then for line k the start
 * [2k + 1] and the end [2k + 2] (exclusive) offsets in the string.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frame records are 4 bytes (w, h, x, y) and animation entries 2 bytes (frame, ticks), so every
 * index below is a record number shifted left by 2 or by 1.
 */
final class Animation {
    /**
     * Indexed by an escape digit or by setColorIndex, so it has one entry for each of 0 to 9.
     */
    private static final int[] COLORS = { 0xFFFFFF, 0xFF3000, 0xFFE000, 0x000000, 0xFFFFFF, 0x808080,
            0x000000, 0xFF0000, 0x00C000, 0x0000FF };
    /**
     * Added between lines, not after the last, so n lines are n * (font height + GAP) - GAP high.
     */
    private static final int GAP = 1;

    /**
     * Must be set before wrapText. A buffer of L shorts holds at most (L - 1) / 2 lines, rounded
     * down: 200 gives 99.
     */
    static short[] wrapBuffer;
    static int textWidth;
    private static int textHeight;
    private static Font font;
    /**
     * Shared by measure(String) and drawString(g, s, x, y, anchor), so each call overwrites the
     * last one's lines.
     */
    private static short[] lines;
    private static int[] pixels;

    Image[][] frameImages;
    private byte[] frames;
    private byte[][] anims;
    private byte[][] palettes;
    private int palette;
    private int colour;

    static void prepare() {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // 64 shorts hold up to 31 lines; further lines are dropped from measuring and drawing.
        lines = new short[64];
    }

    /** Frees the pixel buffer buildFrameImages builds its images from. */
    static void releaseCache() {
        pixels = null;
    }

    static void release(Animation a) {
        if (a != null) {
            a.frames = null;
            a.anims = null;
            a.palettes = null;
            a.frameImages = null;
        }
    }

    static int textHeight() {
        return textHeight;
    }

    void load(byte[] d, int o) {
        // Four bytes per frame, so F = 3 copies 12 bytes.
        int n = (d[o++] & 0xFF) << 2;
        System.arraycopy(d, o, frames = new byte[n], 0, n);
        o += n;
        anims = new byte[d[o++] & 0xFF][];
        for (int a = 0; a < anims.length; a++) {
            // Two bytes per entry, so n = 5 copies 10 bytes.
            n = (d[o++] & 0xFF) << 1;
            System.arraycopy(d, o, anims[a] = new byte[n], 0, n);
            o += n;
        }
        palettes = new byte[d[o++] & 0xFF][];
        for (int p = 0; p < palettes.length; p++) {
            // Little-endian: bytes 0x10, 0x01 give 0x0110, which is 272.
            n = d[o] & 0xFF | (d[o + 1] & 0xFF) << 8;
            System.arraycopy(d, o + 2, palettes[p] = new byte[n], 0, n);
            o += 2 + n;
        }
        // Frame sizes and the palette count may have changed, so images are built again by
        // buildFrameImages.
        frameImages = null;
    }

    /** The platform font needs no character map. */
    void setData(byte[] map) {
    }

    /**
     * p must be below the palette count load read.
     */
    void setPaletteData(int p, byte[] data) {
        palettes[p] = data;
    }

    /** Chooses the palette. */
    void setPalette(int p) {
        palette = p;
    }

    void draw(Graphics g, int f, int x, int y, int flags) {
        draw(g, f, x, y, flags, 0, 0);
    }

    /** Paints frame f at (x + dx, y + dy): a blank, since the art is missing. */
    void draw(Graphics g, int f, int x, int y, int flags, int dx, int dy) {
    }

    /** Paints frame f of animation a. */
    void drawFrame(Graphics g, int a, int f, int x, int y, int flags, int dx, int dy) {
        // The frame number is the even byte of entry f; the odd byte is its ticks.
        draw(g, anims[a][f << 1] & 0xFF, x, y, flags, dx, dy);
    }

    int frameCount(int a) {
        return anims[a].length >> 1;
    }

    int frameDuration(int a, int f) {
        return anims[a][(f << 1) + 1] & 0xFF;
    }

    int frameWidth(int f) {
        return frames[f << 2] & 0xFF;
    }

    /** Fills r with the left, top, right and bottom of frame f drawn at (x, y). */
    void measure(int[] r, int f, int x, int y, int flags) {
        int i = f << 2;
        // x and y offsets are signed bytes, so they are not masked. Example: w 10, x -3 at point
        // 50 gives 47..57 plain. Mirrored it gives 50 + 3 - 10 = 43, so 43..53, the same span
        // reflected about 50.
        r[0] = (flags & 1) != 0 ? x - frames[i + 2] - frameWidth(f) : x + frames[i + 2];
        r[1] = y + frames[i + 3];
        r[2] = r[0] + frameWidth(f);
        r[3] = r[1] + (frames[i + 1] & 0xFF);
    }

    /**
     * Builds frameImages[p][first..last], an image of each frame's size, filled with colour 0xRRGGBB,
     * or transparent for -1.
     */
    void buildFrameImages(int p, int first, int last, int colour) {
        // One row per palette at first build; load clears it so a new palette count gets a new
        // array.
        if (frameImages == null) {
            frameImages = new Image[palettes.length][];
        }
        if (frameImages[p] == null) {
            frameImages[p] = new Image[frames.length >> 2];
        }
        for (int f = first; f <= last; f++) {
            // createRGBImage rejects a zero width or height, so an empty frame gets a 1-pixel
            // image.
            int w = Math.max(1, frameWidth(f)), h = Math.max(1, frames[(f << 2) + 1] & 0xFF);
            // Only grows, and is shared by every Animation until releaseCache.
            if (pixels == null || pixels.length < w * h) {
                pixels = new int[w * h];
            }
            for (int i = 0; i < w * h; i++) {
                // 0 is fully transparent because alpha is processed. Any other colour is forced
                // opaque, and any negative colour gives transparent.
                pixels[i] = colour < 0 ? 0 : 0xFF000000 | colour;
            }
            frameImages[p][f] = Image.createRGBImage(pixels, w, h, true);
        }
    }

    /** Picks the text colour; -1 keeps the current one. */
    void setColorIndex(int c) {
        // Any negative value keeps the current colour, not only -1.
        if (c >= 0) {
            colour = c;
        }
    }

    int getFontHeight() {
        return font.getHeight();
    }

    int getLineSpacing() {
        return GAP;
    }

    int getAscent() {
        return font.getBaselinePosition();
    }

    int getDescent() {
        return font.getHeight() - font.getBaselinePosition();
    }

    /** Sets textWidth to the widest line of s and textHeight to the height of all its lines. */
    void measure(String s) {
        // Width 0 splits at "\n" only.
        short[] t = split(s, 0, lines);
        int w = 0;
        for (int k = 0; k < t[0]; k++) {
            w = Math.max(w, width(s, t[2 * k + 1], t[2 * k + 2]));
        }
        textWidth = w;
        // Two lines of a 12-pixel font give 2 * 13 - 1 = 25. For an empty string the line count is
        // 0, and max keeps the result at 0 rather than -1.
        textHeight = Math.max(0, t[0] * (font.getHeight() + GAP) - GAP);
    }

    /** The longest start of s that fits in width. */
    String clipText(String s, int width) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            // A colour escape is stepped over whole, so the cut never separates a backslash from
            // its digit.
            if (escape(s, i)) {
                i++;
            } else if ((w += font.charWidth(s.charAt(i))) > width) {
                // Cuts before the character that overflows, which gives "" when the first one
                // alone is wider than width.
                return s.substring(0, i);
            }
        }
        return s;
    }

    short[] wrapText(String s, int width) {
        return split(s, width, wrapBuffer);
    }

    void drawString(Graphics g, String s, int x, int y, int anchor) {
        measure(s);
        // measure fills lines, the buffer drawn here, and it also updates textWidth and
        // textHeight.
        drawString(g, s, lines, x, y, 0, -1, anchor);
    }

    /** Draws count lines (-1 all) of t from line first; the anchor places the drawn block. */
    void drawString(Graphics g, String s, short[] t, int x, int y, int first, int count, int anchor) {
        // c starts from the field; escapes change only the local colour, so colour keeps its value
        // after drawing.
        int n = t[0] - first, h = font.getHeight() + GAP, c = colour;
        // A negative count, or one beyond the lines left, draws every remaining line.
        if (count >= 0 && count < n) {
            n = count;
        }
        if (n <= 0) {
            return;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            // The block is n * h - GAP high, so with a 12-pixel font 2 lines move y up by 25 and
            // the block ends at y.
            y -= n * h - GAP;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            // Half the block height, rounded down.
            y -= (n * h - GAP) >> 1;
        }
        // Colour escapes in the lines skipped count.
        for (int i = 0; i < t[2 * first + 1]; i++) {
            if (escape(s, i)) {
                // The digit after the backslash maps '0'..'9' to 0..9.
                c = s.charAt(++i) - '0';
            }
        }
        g.setFont(font);
        g.setColor(COLORS[c]);
        for (int k = first; k < first + n; k++, y += h) {
            int i = t[2 * k + 1], end = t[2 * k + 2], px = x;
            if ((anchor & Graphics.RIGHT) != 0) {
                px -= width(s, i, end);
            } else if ((anchor & Graphics.HCENTER) != 0) {
                px -= width(s, i, end) >> 1;
            }
            while (i < end) {
                int j = i;
                // Gathers a run of plain characters up to the next escape or the line end.
                while (j < end && !escape(s, j)) {
                    j++;
                }
                g.drawSubstring(s, i, j - i, px, y, Graphics.TOP | Graphics.LEFT);
                px += font.substringWidth(s, i, j - i);
                if (j < end) {
                    g.setColor(COLORS[s.charAt(j + 1) - '0']);
                }
                // Skips the backslash and its digit. At j == end this passes end and ends the
                // loop.
                i = j + 2;
            }
        }
    }

    private static boolean escape(String s, int i) {
        char c;
        // A backslash that is last, or that has no digit after it, is plain text with width.
        return s.charAt(i) == '\\' && i + 1 < s.length() && (c = s.charAt(i + 1)) >= '0' && c <= '9';
    }

    private static int width(String s, int from, int to) {
        int w = 0;
        for (int i = from; i < to; i++) {
            if (escape(s, i)) {
                i++;
            } else {
                w += font.charWidth(s.charAt(i));
            }
        }
        return w;
    }

    /**
     * Splits s into t at "\n" and, when width > 0, at the last space before a line grows wider
     * than width (or inside a word with no space). Lines that do not fit in t are dropped.
     */
    private static short[] split(String s, int width, short[] t) {
        int n = 0, len = s.length(), start = 0;
        // Stops when one more line would not fit in t, so longer text is dropped, not wrapped into
        // an overflow.
        while (start < len && 2 * n + 2 < t.length) {
            int i = start, w = 0, space = -1;
            for (; i < len; i++) {
                char c = s.charAt(i);
                // The newline ends the line and is not part of it.
                if (c == '\n') {
                    break;
                }
                if (escape(s, i)) {
                    i++;
                    continue;
                }
                if (c == ' ') {
                    space = i;
                }
                w += font.charWidth(c);
                // i > start keeps at least one character per line, so a character wider than width
                // still moves on.
                if (width > 0 && w > width && i > start) {
                    // A space at the line start is not a break point. Without a space, the
                    // overflowing character starts the next line.
                    if (space > start) {
                        i = space;
                    }
                    break;
                }
            }
            // Offsets are stored as shorts, so they hold for strings up to 32767 characters.
            t[2 * n + 1] = (short) start;
            t[2 * n + 2] = (short) i;
            n++;
            // Only one space or newline is skipped at a break. A trailing "\n" ends the text
            // without an empty last line.
            start = i < len && (s.charAt(i) == ' ' || s.charAt(i) == '\n') ? i + 1 : i;
        }
        t[0] = (short) n;
        return t;
    }
}
