/*
 * Stand-in for the maker's "more games" portal, an advertising service that is not rebuilt here.
 * It reports itself available, paints a plain screen saying the portal is not here, and ends on
 * the select or back code so that the game reloads its menu.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

final class ExtraMenu {
    private static int width, height;

    static void init(MIDlet midlet, Globals canvas, int w, int h) {
        width = w;
        height = h;
    }

    static boolean isEnabled() {
        return true;
    }

    static int getType() {
        return 0;
    }

    static void setLevel(String text, int level) {
    }

    static void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(0xFFFFFF);
        g.drawString("More games", width >> 1, height / 3, Graphics.TOP | Graphics.HCENTER);
        g.drawString("not available", width >> 1, height / 2, Graphics.TOP | Graphics.HCENTER);
    }

    /** Codes: 25 select, 26 back; either closes the portal. */
    static boolean processKey(int code) {
        return code == 25 || code == 26;
    }
}
