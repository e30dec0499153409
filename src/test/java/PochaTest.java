import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Mode 2, La Pocha: a hand played from the menu, and the rules its tricks and scores rest on. */
public class PochaTest {
    private Object previousExtended;

    /**
     * A quick match's second hand (two cards each), dealt by the human, who bids last. With these
     * hands seats 0 and 3 take a trick each whatever the computers lead, and in the first trick one
     * of the human's cards is barred. The others bid 1 in all, so a step right from 0 skips the
     * barred 1. Exact: 10 + 5 a trick; missed: -5 a trick off; totals floored at 0.
     */
    @Test
    public void aHandFromTheMenuScoresTheBids() throws Exception {
        Emulator.toMainMenu();
        // Keys for a quick match; the mode is checked by the bids and the tricks below.
        Emulator.press(Emulator.FIRE, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        Emulator.waitForState(11);
        for (int i = 0; (Integer) Emulator.get("loadStep") < 18; i++) {
            tick(i);
        }
        Object game = Emulator.get("game");
        // Hand index 1, two cards each, as the countCards assertion shows.
        Emulator.set(game, "roundIndex", 1);
        Emulator.set(game, "dealerSeat", 3);
        Emulator.set(game, "lastDealer", 3); // the deal moves on one seat: seat 0 deals
        Emulator.press(Emulator.FIRE);
        // Menu 1 in phase 9 is the human's bid.
        for (int i = 0; phase() != 9 || menu() != 1; i++) {
            tick(i);
        }
        assertEquals(2, Emulator.call(player(game, 1), "countCards"));
        int[] bids = (int[]) Emulator.get(game, "bids");
        Emulator.set("paused", true);
        try {
            Thread.sleep(200);
            // Seats 0 to 3; trump is oros, from the 4 turned up in deal.
            deal(game, "1o 5c", "3c 7e", "Rc 2b", "6o Se");
            // The others bid 0 + 0 + 1 = 1, so the human, as dealer, may not bid 1 (total 2).
            bids[1] = bids[2] = 0;
            bids[3] = 1;
        } finally {
            Emulator.set("paused", false);
        }
        // One step right from 0 lands on 2, as asserted.
        Emulator.press(Emulator.RIGHT, Emulator.FIRE);
        assertEquals(2, bids[0]);
        Object human = player(game, 0);
        Object[] hand = (Object[]) Emulator.get(human, "cards");
        int barred = 0;
        for (int i = 0; phase() != 12; i++) {
            // Menu 5 at step 1 picks a card.
            if (phase() == 9 && menu() == 5 && (Integer) Emulator.get("menuStep") == 1) {
                int legal = (Integer) Emulator.call(game, "legalCardMask", human), play = -1;
                // The hand ends at the first empty slot.
                for (int slot = 0; hand[slot] != null; slot++) {
                    if ((legal & 1 << slot) != 0) {
                        // The first legal slot is the one played.
                        play = play < 0 ? slot : play;
                    } else {
                        // Fire on a barred card must leave it unselected.
                        moveTo(slot);
                        Emulator.press(Emulator.FIRE);
                        assertFalse((Boolean) Emulator.get(hand[slot], "selected"));
                        barred++;
                    }
                }
                moveTo(play);
                Emulator.press(Emulator.FIRE, Emulator.SOFT_RIGHT);
            }
            tick(i);
        }
        // Exactly one barred card over the whole hand.
        assertEquals(1, barred);
        assertArrayEquals(new int[] {1, 0, 0, 1}, (int[]) Emulator.get(game, "tricksWon"));
        // Fire leaves the result screen before the totals are read.
        Emulator.press(Emulator.FIRE);
        // Seat 0 bid 2 and took 1: -5, floored to 0. Seats 1 and 2 bid 0 and took 0: 10. Seat 3
        // bid 1 and took 1: 15.
        assertArrayEquals(new int[] {0, 10, 10, 15}, (int[]) Emulator.get(game, "scoreTotals"));
    }

    /** Follow suit and beat if possible, else any of the suit; void, trump; over-trump a trump. */
    @Test
    public void legalCardsFollowBeatTrumpAndOvertrump() throws Exception {
        // The mask has one bit per slot: bit 0 is 3c, bit 4 is Ro.
        Object game = table(9, "3c 5c 1e 2o Ro", "", "", "");
        assertEquals(-1, legal(game, null, null, null)); // leading
        assertEquals(0b00011, legal(game, "4c", null, null)); // both copas beat the 4
        assertEquals(0b00001, legal(game, "6c", null, null)); // only the 3 beats the 6
        assertEquals(0b00011, legal(game, "1c", null, null)); // none beats the ace
        assertEquals(0b00011, legal(game, "6c", "6o", null)); // trumped: any copas
        assertEquals(0b11000, legal(game, "4b", null, null)); // void: a trump
        assertEquals(0b10000, legal(game, "4b", "Co", null)); // over-trump the caballo
        assertEquals(-1, legal(game, "4b", "3o", null)); // no higher trump: any card
    }

    /** The highest trump takes the trick, else the highest of the suit led (1 3 R C S 7..2); the winner leads. */
    @Test
    public void theTrickGoesToTheHighestTrumpElseTheLedSuit() throws Exception {
        Object game = table(9, "", "", "", "");
        Emulator.set(game, "firstSeat", 1);
        // Seat 1 leads copas with 4c; 3c is the highest copa, so seat 3 wins.
        assertEquals(3, trick(game, "Cb", "4c", "1e", "3c"));
        // Seat 3 leads; 2o is the only trump, so seat 0 wins.
        assertEquals(0, trick(game, "2o", "3c", "Re", "1c"));
        // Seat 0 leads espadas; the trump 1o beats Ro, so seat 2 wins.
        assertEquals(2, trick(game, "5e", "Ro", "1o", "7e"));
        assertEquals(2, Emulator.get(game, "firstSeat"));
        assertArrayEquals(new int[] {1, 0, 1, 1}, (int[]) Emulator.get(game, "tricksWon"));
    }

    /** The dealer (last to bid) never makes the bids add up to the cards dealt; another seat may. */
    @Test
    public void theDealerMayNotBidTheMissingTotal() throws Exception {
        // Hand 2, three cards for seat 3; seats 0 and 1 bid 1 each.
        Object game = table(2, "", "", "", "1o 3o Ro");
        int[] bids = (int[]) Emulator.get(game, "bids");
        bids[0] = bids[1] = 1;
        Emulator.set(game, "dealerSeat", 2);
        Emulator.call(player(game, 3), "takeTurn");
        // Seat 3 is not the dealer, so a bid of 1, making the total 3, is allowed.
        assertEquals(1, bids[3]); // its own bid, making 3
        Emulator.set(game, "dealerSeat", 3);
        // Repeated so that more than one of the dealer's bids is checked.
        for (int i = 0; i < 20; i++) {
            bids[3] = 0;
            Emulator.call(player(game, 3), "takeTurn");
            assertNotEquals(1, bids[3]);
        }
    }

    /** Exact: 10 + 5 a trick; missed: -5 a trick off; totals stay at 0 or above; then the next hand. */
    @Test
    public void anExactBidScoresAndAMissedOneLoses() throws Exception {
        // Seat 0: exact, 10 + 2 × 5 = 20. Seat 1: 5 + 10 = 15. Seat 2: missed by 2, 40 - 10 = 30.
        // Seat 3: 5 - 10, floored to 0.
        Object game = table(3, "", "", "", "");
        Emulator.set(game, "bids", new int[] {2, 0, 3, 1});
        Emulator.set(game, "tricksWon", new int[] {2, 0, 1, 3});
        Emulator.set(game, "scoreTotals", new int[] {0, 5, 40, 5});
        assertTrue((Boolean) Emulator.call(game, "scoreRound"));
        assertArrayEquals(new int[] {20, 15, 30, 0}, (int[]) Emulator.get(game, "scoreTotals"));
        assertFalse((Boolean) Emulator.call(game, "scoreRound"));
        assertEquals(4, Emulator.get(game, "roundIndex"));
    }

    /** Puts back the rule a table changed; ends a match left running with the loss code. */
    @After
    public void restore() throws Exception {
        // Restores the rule only if a table saved it.
        if (previousExtended != null) {
            Emulator.set("CardGame.eightKings", previousExtended);
        }
        if (Emulator.gameState() == 14) {
            // Key codes of 1 3 1 3 7 and *.
            Emulator.press(49, 51, 49, 51, 55, 42);
            for (int i = 0; phase() != 19; i++) {
                tick(i);
            }
            Emulator.press(Emulator.FIRE);
            Emulator.waitForState(9);
        }
    }

    /** A table of four seats outside any match, at this hand, trump oros, with these hands. */
    private Object table(int round, String... hands) throws Exception {
        Emulator.toMainMenu();
        if (previousExtended == null) {
            previousExtended = Emulator.get("CardGame.eightKings");
        }
        Class<?> type = Emulator.type("CardGame");
        // Index 3 of the settings is the mode, 2.
        Object game = Emulator.make(type, new Class<?>[] {int[].class}, (Object) new int[] {0, 0, 0, 2, 0, 0});
        Emulator.call(game, "assignSeating");
        Emulator.call(game, "seatPlayers", Emulator.make(Emulator.type("AiPlayer"), new Class<?>[] {byte.class, type, int.class}, (byte) 0, game, 0));
        // With these settings, roundIndex sets which hand is being played.
        Emulator.set(game, "roundIndex", round);
        deal(game, hands);
        return game;
    }

    /** Turns up the 4 of oros and gives each seat its hand ("Ro" king of oros; 1-7 S C R, o c e b). */
    private static void deal(Object game, String... hands) throws Exception {
        ((Object[]) Emulator.get(game, "kitty"))[4] = card("4o");
        for (int seat = 0; seat < 4; seat++) {
            Emulator.call(player(game, seat), "reset");
            for (String name : hands[seat].split(" ")) {
                // An empty hand string splits into one empty name, which is skipped.
                if (!name.isEmpty()) {
                    Emulator.call(player(game, seat), "addCard", card(name));
                }
            }
        }
    }

    /** Seat 0's legal cards with these cards from seats 1 (who led), 2 and 3 on the table. */
    private static int legal(Object game, String... table) throws Exception {
        Object[] kitty = (Object[]) Emulator.get(game, "kitty");
        // Seat 1 leads; a null means that seat has not played yet.
        Emulator.set(game, "firstSeat", 1);
        for (int seat = 1; seat < 4; seat++) {
            kitty[seat] = table[seat - 1] == null ? null : card(table[seat - 1]);
        }
        return (Integer) Emulator.call(game, "legalCardMask", player(game, 0));
    }

    /** Seats 0 to 3 play these cards, the last winner leading; the winner takes the trick. */
    private static int trick(Object game, String... cards) throws Exception {
        Object[] kitty = (Object[]) Emulator.get(game, "kitty");
        for (int seat = 0; seat < 4; seat++) {
            kitty[seat] = card(cards[seat]);
        }
        // Read before awardTrick, which must name the seat whose card it is.
        Object best = Emulator.call(game, "bestCard");
        int winner = (Integer) Emulator.call(game, "awardTrick");
        assertTrue(kitty[winner] == best);
        return winner;
    }

    private static void moveTo(int slot) throws Exception {
        while ((Integer) Emulator.get("cursorIndex") != slot) {
            Emulator.press(Emulator.RIGHT);
        }
    }

    /** Waits a frame or so; fails after two minutes of waiting. */
    private static void tick(int i) throws Exception {
        // 2400 × 50 ms = 2 minutes.
        assertTrue("stuck in phase " + phase() + ", menu " + menu(), i < 2400);
        Thread.sleep(50);
    }

    private static Object card(String name) throws Exception {
        return Emulator.make(Emulator.type("Piece"), new Class<?>[] {byte.class, byte.class},
                (byte) "1234567--SCR".indexOf(name.charAt(0)), (byte) "oceb".indexOf(name.charAt(1)));
    }

    private static Object player(Object game, int seat) throws Exception {
        return ((Object[]) Emulator.get(game, "players"))[seat];
    }

    private static int phase() throws Exception {
        return ((Number) Emulator.get("gamePhase")).intValue();
    }

    private static int menu() throws Exception {
        return ((Number) Emulator.get("menuState")).intValue();
    }
}
