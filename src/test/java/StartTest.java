import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Tests run in name order, so aStartReachesTheMainMenu, which starts the emulator, runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    /** The logo, the sound question and the title screen lead to the main menu (named to run first). */
    @Test
    public void aStartReachesTheMainMenu() throws Exception {
        Emulator.start(); // to the sound question
        Emulator.toMainMenu(); // then the title screen and the main menu
    }

    /** Main menu, more games: the portal's screen opens and a key brings the main menu back. */
    @Test
    public void moreGamesOpensAndComesBack() throws Exception {
        Emulator.toMainMenu();
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        Emulator.waitForState(19);
        Emulator.press(Emulator.FIRE);
        // 9 is the state the later checks treat as the main menu.
        Emulator.waitForState(9);
        int[] menuStack = (int[]) Emulator.get("menuStack");
        // The entry at the current depth must be 0, the main menu's root.
        assertEquals(0, menuStack[(Integer) Emulator.get("menuDepth")]);
    }

    /** Custom game, Chinchón: entering sets the default rules, left/right change a rule and the level wraps. */
    @Test
    public void customRulesChangeWithLeftAndRight() throws Exception {
        Emulator.toMainMenu();
        // This is set to a non-default value first, so the 100 below shows that entering the
        // screen resets the rule.
        Emulator.set("CardGame.pointLimit", 75);
        Emulator.press(Emulator.DOWN, Emulator.FIRE, Emulator.DOWN, Emulator.FIRE);
        assertEquals(100, Emulator.get("CardGame.pointLimit"));
        // The limit cycles through 50, 75 and 100: right from 100 wraps to 50, and two lefts from
        // 50 give 100 then 75.
        Emulator.press(Emulator.RIGHT);
        assertEquals(50, Emulator.get("CardGame.pointLimit"));
        Emulator.press(Emulator.LEFT, Emulator.LEFT);
        assertEquals(75, Emulator.get("CardGame.pointLimit"));
        Emulator.press(Emulator.DOWN, Emulator.RIGHT, Emulator.DOWN, Emulator.RIGHT);
        assertEquals(false, Emulator.get("CardGame.useJokers"));
        assertEquals(2, Emulator.get("CardGame.chinchonPlayers"));
        Emulator.press(Emulator.DOWN, Emulator.LEFT);
        assertEquals(4, ((int[]) Emulator.get("cardSettings"))[1]);
    }

    /** Options: left/right turn the sound off and on; the information pages turn over. */
    @Test
    public void optionsToggleSoundAndTurnPages() throws Exception {
        Emulator.toMainMenu();
        boolean sound = (Boolean) Emulator.get("soundOn");
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE, Emulator.RIGHT);
        assertEquals(!sound, Emulator.get("soundOn"));
        Emulator.press(Emulator.LEFT, Emulator.DOWN, Emulator.FIRE);
        assertEquals(sound, Emulator.get("soundOn"));
        int page = (Integer) Emulator.get("infoPage");
        Emulator.press(Emulator.RIGHT);
        // Pages run 1 to 4 and right wraps: page 4 goes to 1, page 2 to 3.
        assertEquals(page % 4 + 1, Emulator.get("infoPage"));
    }

    /** About shows its text with the MIDlet's version. */
    @Test
    public void aboutShowsTheVersion() throws Exception {
        Emulator.toMainMenu();
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        // The text is rebuilt from its id rather than read off the screen.
        String about = (String) Emulator.call(Emulator.type("Globals"), "formatString", Emulator.get("aboutTextId"));
        assertTrue(about, about.endsWith("1.0.0"));
    }

    /** Exit asks first, on No; up/down toggle the answer and No brings the main menu back. */
    @Test
    public void exitAsksAndNoReturns() throws Exception {
        Emulator.toMainMenu();
        for (int i = 0; i < 5; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        assertEquals(1, Emulator.get("menuDepth"));
        // Up selects Yes; down restores No before fire, so the answer taken is No.
        Emulator.press(Emulator.UP);
        assertTrue((Boolean) Emulator.get("confirmYes"));
        Emulator.press(Emulator.DOWN);
        assertFalse((Boolean) Emulator.get("confirmYes"));
        Emulator.press(Emulator.FIRE);
        assertEquals(0, Emulator.get("menuDepth"));
        assertEquals(9, Emulator.gameState());
    }

    /** Back (right soft key) out of any menu screen, so the next test starts at the main menu's root. */
    @After
    public void backToMainMenu() throws Exception {
        // At most four back presses, and only while in state 9 above the root, so a test stuck
        // elsewhere cannot loop here.
        for (int i = 0; i < 4 && Emulator.gameState() == 9 && (Integer) Emulator.get("menuDepth") > 0; i++) {
            Emulator.press(Emulator.SOFT_RIGHT);
        }
        // This fails if the root is not reached, since the next test expects to start there.
        assertEquals(0, Emulator.get("menuDepth"));
    }
}
