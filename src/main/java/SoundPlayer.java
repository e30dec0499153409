/*
 * Two roles share this class. Static members keep a four-slot bank of sound data and one shared
 * MMAPI Player: play releases whatever is playing and builds a new player from a slot's bytes, and
 * stop or unload release it. Instances step an Animation instead: startAnimation picks a sequence
 * and repeat count, update is called once per tick to advance frames, and draw renders the current
 * frame through Globals.graphics.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class SoundPlayer {
    	public static int currentId = 0;
    private static int lastPlayed = 0;
    private static Player player;
    /**
     * Indexed by sound id, so valid ids are 0 to 3; loadSound fills a slot and unload clears it.
     */
    private static byte[][] bank = new byte[4][];
    
    int drawFlags;
    private boolean stopped;
    private Animation animation;
    private int index, frame, tick, repeats, originX, originY;
    
    
    SoundPlayer() {
        reset();
    }
    
    SoundPlayer(Animation anim, int transform, int y) {
        reset();
        originY = y;
        setAnimation(anim);
    }
    
    private void reset() {
        index = -1;
        frame = 0;
        animation = null;
        drawFlags = 0;
        tick = 0;
        repeats = 1;
        stopped = true;
        originX = 0;
        originY = 0;
    }
    
    final void stopAnimation() {
        stopped = true;
    }
    
    final void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }
    
    final Animation getAnimation() {
        return animation;
    }
    
    final void setAnimation(Animation anim) {
        animation = anim;
        startAnimation(-1, -1);
    }
    
    final void startAnimation(int anim, int plays) {
        // A sequence that is already running is not restarted when asked for again, so calling
        // this on every tick keeps its current frame.
        if (stopped || anim != index) {
            index = anim;
            if (index >= 0) {
                frame = 0;
                int max = animation.frameCount(index);
                while (frame > max) {
                    frame -= max;
                }
                tick = 0;
            }
            // plays 1 gives repeats 0, a single pass; plays 3 gives two extra loops; plays 0 or
            // less makes repeats negative, and advance then loops forever.
            repeats = plays - 1;
            stopped = false;
        }
    }
    
    final int getFrame() {
        return frame;
    }
    
    final int getDuration() {
        return (index >= 0) ? animation.frameDuration(index, frame) : 0;
    }
    
    final boolean isFinished() {
        // A negative repeat count never stops, so such an animation never reports finished.
        return (index < 0 ? true : (repeats < 0 ? false : stopped));
    }
    
    final void draw() {
        if (index < 0) {
            return;
        }
        animation.drawFrame(Globals.graphics, index, frame, originX, originY, drawFlags, 0, 0);
    }
    
    final void advance() {
        if (stopped || index < 0) {
            return;
        }
        ++tick;
        // Each frame stays for its duration counted in calls: with a duration of 3, the frame
        // changes on the third advance.
        if (tick < getDuration()) {
            return;
        }
        tick = 0;
        if (frame < animation.frameCount(index) - 1) {
            ++frame;
        } else if (repeats == 0) {
            stopped = true;
        } else {
            if (repeats > 0) {
                --repeats;
            }
            frame = 0;
        }
    }
    
    final void update() {
        advance();
    }
    
    
    static final void loadSound(String filepath, int index) {
        if (index < 0) {
            return;
        }
        Globals.openResource(filepath);
        // The resource opened from filepath is read at the same index that names the bank slot.
        bank[index] = Globals.readEntry(index);
        System.gc();
    }
    
    public static final void unload(int index) {
        bank[index] = null;
        // The shared player is released whichever index is unloaded, and the -1 ids make the next
        // play skip its stop call.
        currentId = lastPlayed = -1;
        
        if(player != null) {
            player.deallocate();
            player.close();
            player = null;
        }
        System.gc();
    }
    
    public static final void play(int index) {
        if(index < 0 || !Globals.soundOn) {
            return;
        }
        // Only one player exists, so the previous sound is released before the new one is built.
        stop(currentId);
        
        try {
            if(bank[index] != null) {
                // MIDI data starts with the "MThd" header, anything else is played as AMR
                if(bank[index][0] == 'M' && bank[index][1] == 'T' && bank[index][2] == 'h' && bank[index][3] == 'd') {
                    player = Manager.createPlayer(new ByteArrayInputStream(bank[index]), "audio/midi");
                } else {
                    player = Manager.createPlayer(new ByteArrayInputStream(bank[index]), "audio/amr");
                }
            }
            
            if(player != null) {
                player.realize();
                player.prefetch();
                player.start();
                currentId = lastPlayed = index;
            }
        } catch (Exception e) {
            // Any failure, including bank data shorter than four bytes, releases the partly built
            // player, so later calls find none.
            stop(index);
            player = null;
        }
    }
    
    public static final boolean isPlaying(int index) {
        // The index is ignored: this only reports whether the one shared player is started.
        if(player != null) {
            if(player.getState() == Player.STARTED) {
                return true;
            }
        }
        return false;
    }
    
    public static final void stop(int index) {
        if(index < 0 || player == null) {
            return;
        }
        try {
            player.stop();
            player.deallocate();
            player.close();
            player = null;
        } catch (Exception e) {
        }
    }
    
    public static final void stopAll() {
        // stop ignores which index it gets, so once one call releases the player, the remaining
        // calls return at once.
        for (int i = 0; i < 4; ++i) {
            stop(i);
        }
    }
    
    public static final int getLastPlayed() {
        return lastPlayed;
    }
}
