import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftB4E1 extends MIDlet {
    private static Globals game = null;
    
    /**
     * Globals is built and initialised only on the first start; later starts after a pause just
     * resume the existing instance.
     */
    public final void startApp() {
        if(game == null) {
            game = new Globals(this, Display.getDisplay(this));
            game.initGame();
        }
        game.resetState();
    }
    
    public final void pauseApp() {
        Globals.loadResources();
    }
    
    public final void destroyApp(boolean unconditional) {
        if(game != null) {
            Globals.dispose();
        }
    }
}
