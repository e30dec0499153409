import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

/** Chinchón (mode 1): a custom hand played by keys and scored, and the meld and scoring rules. */
public class ChinchonTest {
    /**
     * A kind's index is its bit in a suit mask (1 is bit 0, R is bit 11); a suit's index is its
     * slot in the mask array.
     */
    private static final String KINDS = "123456789SCR", SUITS = "oceb";

    /**
     * Custom game, 50 points, no jokers, 2 players. After the first round the human draws, holds
     * seven melded cards and the 9b, and closes throwing the 9b (-10); the other seat's seven
     * loose cards (72) put it out.
     */
    @Test
    public void customHandIsScoredAndTheMatchIsWon() throws Exception {
        Object game = humanDrawAfterFirstRound();
        Object[] players = (Object[]) Emulator.get(game, "players");
        // players[2] holds seven cards; the human has eight after drawing.
        assertEquals("seven cards each", 7, Emulator.call(players[2], "countCards"));
        int[] before = ((int[]) Emulator.get(game, "penaltyPoints")).clone();
        deal(game, players[0], "1o 2o 3o 4o 4c 4e 4b 9b");
        deal(game, players[2], "Ro Rc Cb Ce Sb 9o 7c");
        meld(game, players[0]);
        // Clearing the other seat's melds leaves all seven loose: 12 + 12 + 11 + 11 + 10 + 9 + 7 =
        // 72.
        for (int[] meld : (int[][]) Emulator.get(players[2], "melds")) {
            meld[0] = 0;
        }
        Emulator.press(Emulator.FIRE);
        assertEquals("the human may close", true, Emulator.get(players[0], "canClose"));
        // 35 is the '#' key code (Canvas.KEY_POUND).
        Emulator.press(35, Emulator.FIRE);
        await(9, 8);
        Emulator.press(Emulator.FIRE);
        await(12, -1);
        int[] scores = (int[]) Emulator.get(game, "penaltyPoints");
        // Presses until the human's score changes, up to 100 times.
        for (int i = 0; i < 100 && scores[0] == before[0]; i++) {
            Emulator.press(Emulator.FIRE);
        }
        assertEquals("closing with all seven melded", before[0] - 10, scores[0]);
        assertEquals("the loose cards' points", before[2] + 72, scores[2]);
        // Bit 16 of status marks a player out; 72 passes the 50 limit.
        assertEquals("out at 50", 16, (Byte) Emulator.get(players[2], "status") & 16);
        Emulator.press(Emulator.FIRE);
        await(18, -1);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(9);
    }

    /**
     * The human throws 5b; the computer takes it for its set of fives and closes with the run
     * 1o 2o 3o and loose 1c 2b (its priorities made to close on under 5 points). It throws its
     * lowest loose card, 1c, and is charged the 2b it keeps, not the card it threw; the human's
     * 73 put it out and the computer wins.
     */
    @Test
    public void computerCloserIsChargedWithoutItsDiscard() throws Exception {
        Object game = humanDrawAfterFirstRound();
        Object[] players = (Object[]) Emulator.get(game, "players");
        int[] before = ((int[]) Emulator.get(game, "penaltyPoints")).clone();
        deal(game, players[0], "Ro Rc Cb Ce Sb 9e 8o 5b");
        deal(game, players[2], "1o 2o 3o 5c 5e 1c 2b");
        Emulator.set(players[2], "priorityMid", 0);
        // The cursor is on index 7, where deal put the 5b.
        Emulator.press(Emulator.FIRE, Emulator.SOFT_RIGHT);
        int[] scores = (int[]) Emulator.get(game, "penaltyPoints");
        for (int i = 0; i < 300 && scores[2] == before[2]; i++) {
            // Phase 12 is passed with FIRE and menu 8 with SOFT_RIGHT, as in
            // humanDrawAfterFirstRound.
            if (phase() == 12 || menu() == 8) {
                Emulator.press(phase() == 12 ? Emulator.FIRE : Emulator.SOFT_RIGHT);
            } else {
                Thread.sleep(100);
            }
        }
        // The 2b counts 2 points.
        assertEquals("the loose 2b the computer keeps", before[2] + 2, scores[2]);
        // 12 + 12 + 11 + 11 + 10 + 9 + 8 = 73.
        assertEquals("the human's seven loose cards", before[0] + 73, scores[0]);
        Emulator.press(Emulator.FIRE);
        await(19, -1);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(9);
    }

    /** Sets first would leave 4o 5o 9b Rb (30); the run 3o 4o 5o leaves 3c 3e 9b Rb (27). */
    @Test
    public void bestMeldComboKeepsTheOrderLeavingFewestPoints() throws Exception {
        int[] remaining = new int[4];
        int[][] melds = new int[4][4];
        Emulator.call(table(), "bestMeldCombo", hand("3o 4o 5o 3c 3e 9b Rb"), remaining, melds);
        assertArrayEquals(hand("3c 3e 9b Rb"), remaining);
        // 0x1C is bits 2 to 4, kinds 3, 4 and 5 of oros.
        assertArrayEquals(new int[] {2, 0x1C, 1, 0}, melds[0]);
        assertEquals(0, melds[1][0]);
    }

    /** A joker (bit 0x1000 of a suit) completes the set of sevens (24 left), not 1o 2o (35). */
    @Test
    public void bestMeldComboPutsTheJokerInOneMeld() throws Exception {
        int[] cards = hand("1o 2o 7c 7e 9b Rb");
        cards[3] |= 0x1000;
        int[] remaining = new int[4];
        int[][] melds = new int[4][4];
        Object table = table();
        Emulator.call(table, "bestMeldCombo", cards, remaining, melds);
        assertArrayEquals(hand("1o 2o 9b Rb"), remaining);
        // 1 << 6 is the bit of kind 7, here with the joker bit 0x1000.
        assertArrayEquals(new int[] {1, 1 << 6 | 0x1000, 6, 1 << 3}, melds[0]);
        assertEquals(24, Emulator.call(table, "sumPoints", remaining));
    }

    /**
     * Closing with all eight cards melded scores -20, the others their loose cards; one passing
     * the limit is out, a seat already out is skipped, and the match goes on.
     */
    @Test
    public void closingHandScoresAndPutsPlayersOut() throws Exception {
        Object table = table("1o 2o 3o 4o 5o 5c 5e 5b", "Ro Rc Cb Ce Sb 9o 7c", "Sc 8e 2b", null);
        Object[] players = (Object[]) Emulator.get(table, "players");
        int[] strength = (int[]) Emulator.get(table, "penaltyPoints");
        // Seat 2 gets Sc 8e 2b, 10 + 8 + 2 = 20, so 110 passes the limit of 100. Seat 3 is already
        // out at 101 and keeps it.
        strength[2] = 90;
        strength[3] = 101;
        Object game = Emulator.get("game");
        int limit = (Integer) Emulator.get("CardGame.pointLimit");
        try {
            Emulator.set("game", table);
            Emulator.set("CardGame.pointLimit", 100);
            meld(table, players[0]);
            Emulator.set(players[0], "closeType", Emulator.call(Emulator.type("Globals"), "evaluateClose", players[0], 7));
            assertEquals(true, Emulator.call(table, "scoreChinchonRound"));
        } finally {
            Emulator.set("game", game);
            Emulator.set("CardGame.pointLimit", limit);
        }
        assertArrayEquals(new int[] {-20, 72, 110, 101}, strength);
        assertEquals((byte) 16, Emulator.get(players[2], "status"));
        // Seats 0 and 1 are still in, so the match continues.
        assertEquals(false, Emulator.call(table, "isRoundFinished"));
    }

    /**
     * A seven-card run is the chinchón, from the ace or up to the king: -100 for the closer, the
     * others out, the match won.
     */
    @Test
    public void chinchonWinsTheMatch() throws Exception {
        // The second run ends at the king and runs from 6 up, not from the ace.
        for (String run : new String[] {"1o 2o 3o 4o 5o 6o 7o Rb", "6o 7o 8o 9o So Co Ro 1b"}) {
            Object table = table(run, "Sc", "8e", "2b");
            Object[] players = (Object[]) Emulator.get(table, "players");
            meld(table, players[0]);
            Emulator.call(table, "scoreChinchonRound");
            assertArrayEquals(run, new int[] {-100, 0, 0, 0}, (int[]) Emulator.get(table, "penaltyPoints"));
            for (int i = 1; i < 4; i++) {
                assertEquals(16, (Byte) Emulator.get(players[i], "status") & 16);
            }
            assertEquals(true, Emulator.call(table, "isRoundFinished"));
            assertEquals(0, Emulator.call(table, "getWinnerSeat"));
        }
    }

    /** A stage game takes its joker rule before the deck is built: 50 cards, the last two jokers. */
    @Test
    public void stageGameDealsItsJokers() throws Exception {
        Emulator.toMainMenu();
        Object jokers = Emulator.get("CardGame.useJokers"), limit = Emulator.get("CardGame.pointLimit");
        Object extended = Emulator.get("CardGame.eightKings");
        try {
            Emulator.set("CardGame.useJokers", false); // as a custom game without jokers left it
            // Built with useJokers off; the stage game's own rule must still add the jokers.
            Object table = Emulator.make(Emulator.type("CardGame"), new Class<?>[] {int[].class}, (Object) new int[] {0, 0, 2, 1});
            Object[] deck = (Object[]) Emulator.get(table, "deck");
            assertEquals(50, deck.length);
            // Kind 12, one past R's index 11, is the joker.
            assertEquals((byte) 12, Emulator.get(deck[48], "kind"));
            assertEquals((byte) 12, Emulator.get(deck[49], "kind"));
        } finally {
            Emulator.set("CardGame.useJokers", jokers);
            Emulator.set("CardGame.pointLimit", limit);
            Emulator.set("CardGame.eightKings", extended);
        }
    }

    /**
     * Custom game, 50 points, no jokers, 2 players, played by keys to a turn of the human after
     * the first round, in which the human draws from the stock.
     */
    private static Object humanDrawAfterFirstRound() throws Exception {
        Emulator.toMainMenu();
        Emulator.press(Emulator.DOWN, Emulator.FIRE, Emulator.DOWN, Emulator.FIRE);
        // The options this sets are checked by the asserts that follow.
        Emulator.press(Emulator.LEFT, Emulator.LEFT, Emulator.DOWN, Emulator.LEFT, Emulator.DOWN, Emulator.LEFT, Emulator.LEFT);
        assertEquals(50, Emulator.get("CardGame.pointLimit"));
        assertEquals(false, Emulator.get("CardGame.useJokers"));
        assertEquals(2, Emulator.get("CardGame.chinchonPlayers"));
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(11);
        for (int i = 0; i < 100 && Emulator.gameState() != 14; i++) {
            Emulator.press(Emulator.FIRE);
        }
        Object game = Emulator.get("game");
        Object[] players = (Object[]) Emulator.get(game, "players");
        // Status 48 marks a seat out of play; with 2 players, seats 1 and 3 sit out.
        assertEquals("seats 1 and 3 sit out", (byte) 48, Emulator.get(players[3], "status"));
        // Draws from the stock and throws that card away until a turn after the first round.
        for (int i = 0; !(phase() == 9 && menu() == 7 && (Integer) Emulator.get(game, "roundIndex") > 0); i++) {
            // A bound so a game that never reaches the wanted turn fails rather than hangs.
            assertTrue("no turn of the human after the first round", i < 1200);
            if (phase() == 9 && menu() == 7) {
                Emulator.press(Emulator.RIGHT, Emulator.FIRE);
            } else if (phase() == 9 && menu() == 5 && (Integer) Emulator.get("menuStep") == 1) {
                Emulator.press(Emulator.FIRE, Emulator.SOFT_RIGHT);
            } else if (phase() == 12 || menu() == 8) {
                Emulator.press(phase() == 12 ? Emulator.FIRE : Emulator.SOFT_RIGHT);
            } else {
                Thread.sleep(100);
            }
        }
        Emulator.press(Emulator.RIGHT, Emulator.FIRE);
        await(9, 5);
        // Index 7, the eighth card, is the one just drawn.
        assertEquals("the cursor on the card drawn", 7, Emulator.get("cursorIndex"));
        return game;
    }

    /** Suit masks of cards named like "1o" or "Rb" (kinds 1-9, S, C, R; suits o, c, e, b). */
    private static int[] hand(String cards) {
        int[] masks = new int[4];
        for (String card : cards.split(" ")) {
            masks[SUITS.indexOf(card.charAt(1))] |= 1 << KINDS.indexOf(card.charAt(0));
        }
        return masks;
    }

    /**
     * A new mode-1 table, seat 0 the closer (Globals.closerSeat), each seat holding its hand
     * unmelded, or out when null, and in state 18 as when a hand is scored. The constructor
     * clears the static eight-kings rule, put back here.
     */
    private static Object table(String... hands) throws Exception {
        Emulator.toMainMenu();
        Object extended = Emulator.get("CardGame.eightKings");
        // The constructor clears eightKings, so it is saved first and restored next.
        Object table = Emulator.make(Emulator.type("CardGame"), new Class<?>[] {int[].class}, (Object) new int[] {0, 0, 0, 1});
        Emulator.set("CardGame.eightKings", extended);
        Emulator.set("closerSeat", 0);
        for (int seat = 0; seat < hands.length; seat++) {
            Object player = Emulator.make(Emulator.type("AiPlayer"), new Class<?>[] {String.class, byte.class, byte.class,
                    Emulator.type("CardGame"), int.class}, "", (byte) 4, (byte) 1, table, seat);
            // 48 sits a seat out, as for seats left empty in a real game; 1 puts it in play.
            Emulator.set(player, "status", (byte) (hands[seat] == null ? 48 : 1));
            Emulator.set(player, "state", (byte) 18);
            ((Object[]) Emulator.get(table, "players"))[seat] = player;
            if (hands[seat] != null) {
                Object[] units = (Object[]) Emulator.get(player, "cards");
                String[] names = hands[seat].split(" ");
                for (Object piece : (Object[]) Emulator.get(table, "deck")) {
                    for (int i = 0; i < names.length; i++) {
                        // Cards are found by name, in the same form hand() reads.
                        if (piece.toString().equals(names[i])) {
                            units[i] = piece;
                        }
                    }
                }
                // occupancy and looseCards start equal: nothing is melded until meld() runs.
                System.arraycopy(hand(hands[seat]), 0, mask(player, "occupancy"), 0, 4);
                System.arraycopy(hand(hands[seat]), 0, mask(player, "looseCards"), 0, 4);
            }
        }
        return table;
    }

    /** Gives a seated player these cards by exchanging values with the pieces that hold them. */
    private static void deal(Object game, Object player, String cards) throws Exception {
        Object[] units = (Object[]) Emulator.get(player, "cards");
        String[] names = cards.split(" ");
        for (int i = 0; i < names.length; i++) {
            for (Object piece : (Object[]) Emulator.get(game, "deck")) {
                if (piece.toString().equals(names[i])) {
                    // The values are swapped with the deck piece, so each card exists exactly
                    // once.
                    Object kind = Emulator.get(units[i], "kind"), color = Emulator.get(units[i], "color");
                    Emulator.set(units[i], "kind", Emulator.get(piece, "kind"));
                    Emulator.set(units[i], "color", Emulator.get(piece, "color"));
                    Emulator.set(piece, "kind", kind);
                    Emulator.set(piece, "color", color);
                }
            }
        }
        // A swap may take a card from another seat, so every seat's masks are rebuilt.
        for (Object seat : (Object[]) Emulator.get(game, "players")) {
            int[] occupancy = mask(seat, "occupancy");
            java.util.Arrays.fill(occupancy, 0);
            for (Object piece : (Object[]) Emulator.get(seat, "cards")) {
                if (piece != null) {
                    occupancy[(Byte) Emulator.get(piece, "color")] |= 1 << (Byte) Emulator.get(piece, "kind");
                }
            }
            System.arraycopy(occupancy, 0, mask(seat, "looseCards"), 0, 4);
        }
    }

    /** The program's own meld search on a player's hand, as before a close. */
    private static void meld(Object table, Object player) throws Exception {
        Emulator.call(table, "bestMeldCombo", mask(player, "occupancy"), mask(player, "looseCards"), Emulator.get(player, "melds"));
    }

    private static int[] mask(Object player, String name) throws Exception {
        return (int[]) Emulator.get(player, name);
    }

    private static void await(int phase, int menu) throws Exception {
        // A menu of -1 accepts any menu. The wait lasts up to 600 * 50 ms, 30 s.
        for (int i = 0; i < 600 && (phase() != phase || menu != -1 && menu() != menu); i++) {
            Thread.sleep(50);
        }
        assertEquals("phase", phase, phase());
    }

    private static int phase() throws Exception {
        return (Byte) Emulator.get("gamePhase");
    }

    private static int menu() throws Exception {
        return (Byte) Emulator.get("menuState");
    }
}
