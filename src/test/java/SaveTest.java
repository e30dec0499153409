import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The pause menu, the saved match in the record store and its return, played by keys. */
public class SaveTest {
    /**
     * Key codes of the digits 1 3 1 3 7 and 1 4 3 2 1.
     */
    private static final int[] KEYS_1_3_1_3_7 = {49, 51, 49, 51, 55}, KEYS_1_4_3_2_1 = {49, 52, 51, 50, 49};

    /** Quick Mus: pause and resume, save and return, continue from quick game, then lose. */
    @Test
    public void savedQuickMatchComesBackWithModeRulesAndScores() throws Exception {
        Emulator.toMainMenu();
        // Keys for a quick match; the mode is asserted as 0 after the return.
        Emulator.press(Emulator.FIRE, Emulator.FIRE);
        Object game = play();
        Emulator.press(Emulator.SOFT_LEFT);
        assertTrue(paused());
        Emulator.press(Emulator.FIRE);
        assertFalse("Continuar returns to play", paused());
        Emulator.press(Emulator.SOFT_LEFT, Emulator.SOFT_RIGHT);
        assertFalse("back on the pause menu returns to play", paused());

        // Rules and scores set before the save; the changes made after it must be undone when the
        // match is continued.
        Emulator.set("CardGame.eightKings", false);
        Emulator.set("CardGame.winThreshold", 40);
        Emulator.set("CardGame.vacasToWin", 3);
        int[] scores = {2, 7, 1, 0, 0, 0};
        System.arraycopy(scores, 0, Emulator.get(game, "teamScores"), 0, 6);
        saveAndReturn();
        // Set after the save, so the continued match must overwrite them.
        Emulator.set("CardGame.winThreshold", 30);
        Emulator.set("CardGame.vacasToWin", 1);
        ((int[]) Emulator.get("cardSettings"))[3] = 3;

        Emulator.press(Emulator.FIRE);
        // Menu type 31 offers to continue the saved match.
        assertEquals("quick game asks to continue", 31, Emulator.get("menuType"));
        Emulator.press(Emulator.FIRE);
        game = play();
        assertEquals((byte) 0, Emulator.get(game, "gameMode"));
        assertEquals(false, Emulator.get("CardGame.eightKings"));
        assertEquals(40, Emulator.get("CardGame.winThreshold"));
        assertEquals(3, Emulator.get("CardGame.vacasToWin"));
        assertArrayEquals(scores, (int[]) Emulator.get(game, "teamScores"));

        // This code ends at phase 19.
        endMatch(KEYS_1_3_1_3_7, 19);
        Emulator.press(Emulator.FIRE);
        // Menu type 7: no continue offer once the match is over.
        assertEquals("a finished match is not offered again", 7, Emulator.get("menuType"));
        Emulator.press(Emulator.SOFT_RIGHT);
    }

    /** Custom Pocha: hiding the canvas pauses; the slot keeps whole scores and the custom rules. */
    @Test
    public void savedCustomMatchKeepsItsRulesAndWholeScores() throws Exception {
        Emulator.toMainMenu();
        // Keys for a custom match; the mode is asserted as 2 after the return.
        Emulator.press(Emulator.DOWN, Emulator.FIRE, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE, Emulator.RIGHT, Emulator.FIRE);
        Object game = play();
        assertEquals(22, Emulator.get("CardGame.cycleLength"));
        Object canvas = Emulator.get("instance");
        // Hiding and showing the canvas, as when another screen covers it.
        Emulator.call(canvas, "hideNotify");
        Emulator.call(canvas, "showNotify");
        Thread.sleep(300);
        assertTrue("showing the canvas again opens the pause menu", paused());
        Emulator.press(Emulator.FIRE);
        assertFalse(paused());

        // Includes values above 255 and below 0.
        int[] scores = {300, -20, 5, 135};
        System.arraycopy(scores, 0, Emulator.get(game, "scoreTotals"), 0, 4);
        Emulator.set(game, "roundIndex", 6);
        int level = ((int[]) Emulator.get("cardSettings"))[1];
        saveAndReturn();
        Emulator.set("CardGame.cycleLength", 10);
        ((int[]) Emulator.get("cardSettings"))[1] = level + 1;

        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        assertEquals("custom game asks to continue", 31, Emulator.get("menuType"));
        Emulator.press(Emulator.FIRE);
        game = play();
        assertEquals((byte) 2, Emulator.get(game, "gameMode"));
        assertEquals(22, Emulator.get("CardGame.cycleLength"));
        assertEquals(level, ((int[]) Emulator.get("cardSettings"))[1]);
        assertArrayEquals(scores, (int[]) Emulator.get(game, "scoreTotals"));
        assertEquals(6, Emulator.get(game, "roundIndex"));

        // This code ends at phase 18.
        endMatch(KEYS_1_4_3_2_1, 18);
    }

    /** A test that failed in play still leaves the main menu and no match in its slot behind. */
    @After
    public void backToTheMainMenu() throws Exception {
        if (Emulator.gameState() == 14) {
            // The pause menu is left first, so that the code keys reach the game.
            if (paused()) {
                Emulator.press(Emulator.SOFT_RIGHT);
            }
            endMatch(KEYS_1_3_1_3_7, 19);
        }
    }

    /** Leaves the game's description screen and waits for a phase in which the pause key acts. */
    private static Object play() throws Exception {
        Emulator.waitForState(11);
        // Fire through the description until state 14, then up to 10 s for a phase of at least 8.
        for (int i = 0; i < 100 && Emulator.gameState() != 14; i++) {
            Emulator.press(Emulator.FIRE);
        }
        for (int i = 0; i < 200 && (Byte) Emulator.get("gamePhase") < 8; i++) {
            Thread.sleep(50);
        }
        return Emulator.get("game");
    }

    private static boolean paused() throws Exception {
        return (Boolean) Emulator.get("gamePaused");
    }

    /** Pause menu, "Menu and save", Yes. */
    private static void saveAndReturn() throws Exception {
        // SOFT_LEFT opens the pause menu; UP then FIRE answers Yes.
        Emulator.press(Emulator.SOFT_LEFT, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE, Emulator.UP, Emulator.FIRE);
        Emulator.waitForState(9);
    }

    /** Types a code and '*', sees the result screen and goes back to the main menu. */
    private static void endMatch(int[] code, int phase) throws Exception {
        Emulator.press(code);
        // Key code 42 is '*'.
        Emulator.press(42);
        assertEquals((byte) phase, Emulator.get("gamePhase"));
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(9);
    }
}
