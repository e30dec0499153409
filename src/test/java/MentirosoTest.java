import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

/** Game mode 3, Mentiroso: claims played face down, "liar" called, the pile taken. */
public class MentirosoTest {
    /**
     * Quick game from the main menu: the human declares and plays his first card when he leads,
     * and calls "liar" (#) on the first computer claim. The pile goes to the liar, or to the
     * challenger when the claim was true, and the one who was right plays next.
     */
    @Test
    public void callingLiarGivesThePileToTheLoser() throws Exception {
        // Leaves whatever screen is up so the menu keys below start from the main menu.
        Emulator.toMainMenu();
        // Keys for a quick game; the gameMode assertion below checks that they chose mode 3.
        Emulator.press(Emulator.FIRE, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        // Fire passes the screens before play, at most 100 presses, until the game state is 14.
        for (int i = 0; i < 100 && Emulator.gameState() != 14; i++) {
            Emulator.press(Emulator.FIRE);
        }
        try {
            Object game = Emulator.get("game");
            Object board = Emulator.get("humanPlayer");
            assertEquals((byte) 3, Emulator.get(game, "gameMode"));
            Object claimant = null;
            // Plays human turns until a computer claim can be challenged; fails after 8 turns
            // without one.
            for (int turn = 0; claimant == null; turn++) {
                assertTrue("no computer claim to challenge", turn < 8);
                int menu = awaitHumanTurn(game);
                Object last = Emulator.get("claimant");
                // Call only from menu 5, on a claim made by another seat, with at least one card
                // on the pile (pileTop -1 means empty).
                if (menu == 5 && last != null && last != board && (Integer) Emulator.get("pileTop") > -1) {
                    claimant = last;
                } else {
                    // Otherwise declares or plays, then waits up to 5 s for the menu to change, so
                    // the same turn is not seen twice.
                    Emulator.press(Emulator.FIRE, Emulator.SOFT_RIGHT);
                    for (int i = 0; i < 100 && (Byte) Emulator.get("menuState") == menu; i++) {
                        Thread.sleep(50);
                    }
                }
            }
            // The claim is a lie if any of the last playedCount cards from pileTop is not the
            // declared kind. For example, with top 5 and playedCount 2, cards 5 and 4 are checked.
            Object[] kitty = (Object[]) Emulator.get(game, "kitty");
            int top = (Integer) Emulator.get("pileTop");
            boolean lie = false;
            for (int i = 0; i < (Integer) Emulator.get("playedCount"); i++) {
                lie |= kind(kitty[top - i]) != (Integer) Emulator.get("declaredKind");
            }
            // The pile is copied before the call because the kitty no longer holds these cards
            // after it. Cards are compared by identity.
            Object[] pile = kitty.clone();
            // Key code 35 is '#', the liar call.
            Emulator.press(35);
            // Waits up to 8 s for the reveal to start, then up to 8 s for it to end.
            for (int i = 0; i < 400 && !revealing(); i++) {
                Thread.sleep(20);
            }
            assertTrue("no reveal", revealing());
            for (int i = 0; i < 400 && revealing(); i++) {
                Thread.sleep(20);
            }
            Object[] loser = hand(lie ? claimant : board);
            Object winner = lie ? board : claimant;
            // Every pile card has left the kitty and is not in the winner's hand. The loser holds
            // it, or holds none of its kind because a full set was discarded.
            for (int i = 0; i <= top; i++) {
                assertFalse(has(hand(winner), pile[i]) || has(kitty, pile[i]));
                assertTrue(has(loser, pile[i]) || !hasKind(loser, kind(pile[i])));
            }
            // The one who was right plays next.
            assertEquals(Emulator.get(winner, "index"), Emulator.get(game, "currentIndex"));
        } finally {
            // Runs even when an assertion fails, so the next test starts at the main menu.
            leaveMatch();
        }
    }

    /** Four cards of a kind leave the hand together; the rest is packed to the front. */
    @Test
    public void fourOfAKindIsDiscarded() throws Exception {
        Object saved = newGame();
        try {
            // A computer player on the new table, whose hand is filled directly below.
            Object player = Emulator.make(Emulator.type("AiPlayer"), new Class<?>[] {byte.class, Emulator.type("CardGame"), int.class},
                    (byte) 4, Emulator.get("game"), 0);
            // Pairs of (kind, colour): four 5s, a 2 and a 9.
            int[] cards = {5, 0, 5, 1, 2, 3, 5, 2, 5, 3, 9, 0};
            for (int i = 0; i < cards.length; i += 2) {
                // Slot i / 2 for pair i, so slots 0 to 5.
                Emulator.call(player, "placeCard", piece(cards[i], cards[i + 1]), i / 2);
            }
            // True when a set is removed; the 2 and the 9 are left packed into slots 0 and 1.
            assertEquals(true, Emulator.call(Emulator.type("Globals"), "clearMatches", player));
            Object[] units = hand(player);
            assertEquals(2, kind(units[0]));
            assertEquals(9, kind(units[1]));
            assertNull(units[2]);
        } finally {
            Emulator.set("game", saved);
        }
    }

    /** A claim is true when every card just played is of the declared kind, whatever lies below. */
    @Test
    public void trueClaimOnlyLooksAtTheCardsJustPlayed() throws Exception {
        // Pile 9 4 4 with the last two played as fours: both are fours, and the 9 below is never
        // checked.
        assertFalse(claimIsFalse(9, 4, 4));
    }

    /** One card of another kind among those just played makes the claim false. */
    @Test
    public void falseClaimIsFoundAmongTheCardsJustPlayed() throws Exception {
        // Pile 4 9 4: the 9 is among the two just played.
        assertTrue(claimIsFalse(4, 9, 4));
    }

    /** A pile of these kinds whose last two cards were just played as fours. */
    private static boolean claimIsFalse(int... kinds) throws Exception {
        Object saved = newGame();
        try {
            Object[] kitty = (Object[]) Emulator.get(Emulator.get("game"), "kitty");
            for (int i = 0; i < kinds.length; i++) {
                // Colour i makes each card distinct.
                kitty[i] = piece(kinds[i], i);
            }
            // pileTop is the index of the last card, not the count.
            Emulator.set("pileTop", kinds.length - 1);
            Emulator.set("playedCount", 2);
            Emulator.set("declaredKind", 4);
            return (Boolean) Emulator.call(Emulator.type("Globals"), "hasMismatch");
        } finally {
            // The liar state and the saved table are put back even when the call throws.
            Emulator.call(Emulator.type("Globals"), "resetLiarState");
            Emulator.set("game", saved);
        }
    }

    /** At the main menu, makes a new table of mode 3 Globals.game; returns the one it replaced. */
    private static Object newGame() throws Exception {
        Emulator.toMainMenu();
        Object saved = Emulator.get("game");
        // Index 3 of the settings is the mode, as in PochaTest's table with 2.
        Emulator.set("game", Emulator.make(Emulator.type("CardGame"), new Class<?>[] {int[].class}, new int[] {0, 0, 0, 3, 0, 0}));
        return saved;
    }

    private static Object piece(int kind, int color) throws Exception {
        return Emulator.make(Emulator.type("Piece"), new Class<?>[] {byte.class, byte.class}, (byte) kind, (byte) color);
    }

    private static int kind(Object piece) throws Exception {
        return (Byte) Emulator.get(piece, "kind");
    }

    private static Object[] hand(Object player) throws Exception {
        return (Object[]) Emulator.get(player, "cards");
    }

    /**
     * Identity, not equality: the very card object must be held.
     */
    private static boolean has(Object[] cards, Object card) {
        for (Object held : cards) {
            if (held == card) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasKind(Object[] cards, int kind) throws Exception {
        for (Object held : cards) {
            // Hands have empty (null) slots after discards.
            if (held != null && kind(held) == kind) {
                return true;
            }
        }
        return false;
    }

    /** The reveal, steps 6 (the claim was false) and 7 (it was true) of CardGame.liarStep. */
    private static boolean revealing() throws Exception {
        byte step = (Byte) Emulator.get("CardGame.liarStep");
        return step == 6 || step == 7;
    }

    /** Waits for the human's input in play: menu 9 declares a kind, menu 5 plays cards or calls. */
    private static int awaitHumanTurn(Object game) throws Exception {
        // Phase 9 with seat 0 current, on menu 5 or 9; gives up after 1200 × 50 ms = 60 s.
        for (int i = 0; i < 1200; i++) {
            int menu = (Byte) Emulator.get("menuState");
            if ((Byte) Emulator.get("gamePhase") == 9 && (Integer) Emulator.get(game, "currentIndex") == 0
                    && (menu == 5 || menu == 9)) {
                return menu;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the human's turn never came");
    }

    /** The loss cheat (13137 then *), then fire on the loss screen: back to the main menu. */
    private static void leaveMatch() throws Exception {
        // Waits up to 5 s for phase 19, the loss screen; state 9 is the main menu.
        Emulator.press('1', '3', '1', '3', '7', '*');
        for (int i = 0; i < 100 && (Byte) Emulator.get("gamePhase") != 19; i++) {
            Thread.sleep(50);
        }
        assertEquals((byte) 19, Emulator.get("gamePhase"));
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(9);
    }
}
