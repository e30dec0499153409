/*
 * MIDlet entry point that creates one shared Globals instance on first launch and passes pause,
 * resume and destroy on to Globals.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftB4E1 extends MIDlet {
    private static Globals canvas = null;
    
    public final void startApp() {
        // startApp runs again after every pause, so creation and start happen once, while resume
        // runs on every call, including the first.
        if(canvas == null) {
            canvas = new Globals(this, Display.getDisplay(this));
            canvas.start();
        }
        canvas.resume();
    }
    
    public final void pauseApp() {
        Globals.pause();
    }
    
    public final void destroyApp(boolean unconditional) {
        if(canvas != null) {
            Globals.destroy();
        }
    }
}
