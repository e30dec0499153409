import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    /** The logo, the sound question and the title screen lead to the main menu. */
    @Test
    public void startReachesTheMainMenu() throws Exception {
        Emulator.start();
        Emulator.waitForMode(5);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForMode(7);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForMode(9);
    }

    /** Main menu, more games: the portal's screen opens and a key brings the main menu back. */
    @Test
    public void moreGamesOpensAndComesBack() throws Exception {
        Emulator.toMainMenu();
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        Emulator.waitForMode(19);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForMode(9);
        int[] menuStack = (int[]) Emulator.get("animIds");
        assertEquals(0, menuStack[(Integer) Emulator.get("animTimer")]);
    }
}
