/*
 * Checks Animation's text and sprite code against the emulated device's font. One-time setup
 * starts the emulator, prepares the font and gives wrapText its buffer, and the shared instance
 * then measures and wraps strings. The sprite tests load the SPRITE bytes into fresh instances,
 * which read one frame, one two-step animation and one empty palette.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class AnimationTest {
    /** One 10 x 12 frame drawn 3 left and 4 above the point; one animation of two frames, 2 and 3 ticks. */
    private static final byte[] SPRITE = {1, 10, 12, -3, -4, 1, 2, 0, 2, 0, 3, 1, 0, 0};

    private static Animation font;

    @BeforeClass
    public static void device() throws Exception {
        Emulator.start(); // sets up the emulated device whose font Animation measures with
        // Must come before any measuring, since every text method reads the font set here.
        Animation.prepare();
        // split writes the lines into this buffer, and 200 entries leave room for 99 lines.
        Animation.wrapBuffer = new short[200];
        font = new Animation();
    }

    @Test
    public void wrapBreaksAtNewlinesAndAtTheLastSpaceThatFits() {
        String text = "uno dos tres\n\\1cuatro";
        // Measuring "uno dos" first makes it exactly the wrap width, so the space after it goes
        // over and the line breaks at that space, which is then skipped.
        font.measure("uno dos");
        short[] lines = font.wrapText(text, Animation.textWidth);
        assertEquals(3, lines[0]);
        assertEquals("uno dos", text.substring(lines[1], lines[2]));
        assertEquals("tres", text.substring(lines[3], lines[4]));
        assertEquals("\\1cuatro", text.substring(lines[5], lines[6]));
    }

    @Test
    public void measureTakesTheWidestLineAndGivesColourEscapesNoWidth() {
        font.measure("abcd");
        int plain = Animation.textWidth;
        font.measure("ab\\1cd\na");
        assertEquals(plain, Animation.textWidth);
        // Two lines take two font heights plus one gap, since the gap after the last line is taken
        // off.
        assertEquals(2 * font.getFontHeight() + font.getLineSpacing(), Animation.textHeight());
    }

    @Test
    public void measureMirrorsAFrameAboutItsPoint() {
        Animation sprite = new Animation();
        sprite.load(SPRITE, 0);
        int[] r = new int[4];
        // Unmirrored, the left is 50 + (-3) = 47; mirrored it is 50 - (-3) - 10 = 43, while the
        // top stays 60 - 4 = 56.
        sprite.measure(r, 0, 50, 60, 0);
        assertEquals("47,56,57,68", r[0] + "," + r[1] + "," + r[2] + "," + r[3]);
        sprite.measure(r, 0, 50, 60, 1);
        assertEquals("43,56,53,68", r[0] + "," + r[1] + "," + r[2] + "," + r[3]);
    }

    @Test
    public void playerAdvancesByFrameDurationsAndRepeats() {
        Animation sprite = new Animation();
        sprite.load(SPRITE, 0);
        SoundPlayer player = new SoundPlayer(sprite, 0, 0);
        player.startAnimation(0, 2); // twice
        int[] frames = new int[10];
        for (int i = 0; i < frames.length; i++) {
            assertFalse(player.isFinished());
            player.advance();
            frames[i] = player.getFrame();
        }
        // Ten advances cover two passes of 2 + 3 ticks.
        assertEquals("[0, 1, 1, 1, 0, 0, 1, 1, 1, 1]", java.util.Arrays.toString(frames));
        assertTrue(player.isFinished());

        player.startAnimation(-1, -1);
        player.startAnimation(0, -1); // loops
        for (int i = 0; i < 50; i++) {
            player.advance();
        }
        assertFalse(player.isFinished());
    }
}
