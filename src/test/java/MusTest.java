import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

/** Mode 0, Mus: a hand played from the menu, and the rules its lances are scored by. */
public class MusTest {
    private Object savedGame;
    private Object savedEightKings;

    /**
     * Custom match to 40; the human, mano, holds R R R C (medias, 40), the partner 1 1 1 4, the
     * others nothing. The human cuts, passes or accepts; the computers bet and say so. Grande and
     * Chica pay their stake (1 unbet), Pares 2 + 2 and Juego 2 go unbet to the human's side. Each
     * lance's result shows as a line of text under the score panels.
     */
    @Test
    public void aHandFromTheMenuScoresItsLances() throws Exception {
        Emulator.toMainMenu();
        // Keys for a custom match; a single step right is taken when the threshold is not 40,
        // since the scoring below assumes a match to 40.
        Emulator.press(Emulator.DOWN, Emulator.FIRE, Emulator.FIRE, Emulator.DOWN);
        if ((Integer) Emulator.get("CardGame.winThreshold") != 40) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(11);
        // loadStep 18 ends the loading.
        await("loading", () -> (Integer) Emulator.get("loadStep") == 18);
        Object game = Emulator.get("game");
        Emulator.set(game, "dealerSeat", 2); // seat 3 deals, seat 0 is mano
        Emulator.press(Emulator.FIRE);
        await("the human's turn", () -> phase() == 9 && menu() == 0);
        Emulator.set("paused", true); // no frames while the hands change
        try {
            // Lets a frame already under way finish before the hands are replaced.
            Thread.sleep(200);
            // Seats 0 to 3: R R R C for the human, 4 5 6 7, the partner's 1 1 1 4, then 5 6 7 S.
            deal(game, "Ro Rc Re Cb", "4o 5c 6e 7b", "1o 1c 1e 4b", "5o 6c 7e Sb");
        } finally {
            Emulator.set("paused", false);
        }
        Emulator.press(Emulator.DOWN, Emulator.FIRE); // no mus
        boolean[] spoke = {false};
        // Records whether a computer showed a hint bubble while no menu was open. Fire is pressed
        // only on the human's menu outside stages 2 and 4, until phase 12 scores the hand.
        await("the scoring", () -> {
            int stage = ((Number) Emulator.get(game, "stage")).intValue();
            spoke[0] |= phase() == 9 && menu() == -1 && stage >= 0 && Emulator.get("hintText") != null;
            if (phase() == 9 && menu() == 0 && stage != 2 && stage != 4) {
                Emulator.press(Emulator.FIRE); // pass, or accept
            }
            return phase() == 12;
        });
        // Copied before the points of the hand move on.
        int[] entry = ((int[]) Emulator.get(game, "teamScores")).clone();
        int[] stakes = ((int[]) Emulator.get(game, "handScores")).clone();
        // Waits past 2500 on the timer for the result line to be drawn in its colour.
        await("lance result line", () -> (Integer) Emulator.get("timer") > 2500 && bottomText() > 0);
        // Fire until the scoring phase is left.
        await("the next hand", () -> {
            Emulator.press(Emulator.FIRE);
            return phase() != 12;
        });
        assertTrue("a computer's bubble", spoke[0]);
        // Pares and Juego were never bet.
        assertEquals(0, stakes[2] | stakes[3]);
        // Pares 2 + 2 and Juego 2 unbet go to team 0.
        int ours = entry[0] + 4 + 2;
        for (int lance = 0; lance < 2; lance++) {
            // Grande and Chica: a positive stake is ours, an unbet 0 pays 1, and a negative stake
            // adds nothing. For example, stakes 2 and 0 add 3.
            ours += stakes[lance] > 0 ? stakes[lance] : stakes[lance] == 0 ? 1 : 0;
        }
        // Reaching 40 counts a game in index 2 and sets both scores back to 0.
        int[] expected = ours >= 40 ? new int[] {0, 0, 1, 0, 0, 0} : new int[] {ours, entry[1], 0, 0, 0, 0};
        assertArrayEquals(expected, scores(game)); // 40 reached: a game, points back to 0
    }

    /** Eight kings: a 3 counts as a king (10 in juego) and a 2 as an ace. */
    @Test
    public void eightKingsMakeThreesKingsAndTwosAces() throws Exception {
        String[] hands = {"3o Rc 5e 7b", "2o 1c 4e 6b", "Re Cb 4c 5b", "6o 7c Se Co"};
        Object game = table(true, hands);
        assertEquals(1, pares(game, 0)); // a pair of kings
        // With eight kings, 3 R 5 7 counts 10 + 10 + 5 + 7 = 32; without, 3 + 10 + 5 + 7 = 25.
        assertEquals(32, Emulator.get(player(game, 0), "rank"));
        assertEquals(1, pares(game, 1)); // a pair of aces
        assertEquals(0, winners(game)[0]); // Grande: R R beats R C
        game = table(false, hands);
        assertEquals(0, pares(game, 0));
        assertEquals(25, Emulator.get(player(game, 0), "rank"));
        assertEquals(0, pares(game, 1));
        // Without eight kings, seat 2's R C beats seat 0's R 7.
        assertEquals(2, winners(game)[0]);
    }

    /** Pares: duples over medias over a pair; then the higher cards; then the seat nearer mano. */
    @Test
    public void paresGoByKindThenValueThenMano() throws Exception {
        // Seat 2's 4 4 6 6 (duples) beats seat 1's 1 1 1 (medias) and the pairs of kings and
        // caballos.
        assertEquals(2, winners(table(false, "Ro Rc 4e 5b", "1o 1c 1e 6b", "4o 4c 6e 6o", "Co Cc 7e 5o"))[2]);
        // Seats 0 and 3 both hold a pair of kings, above seat 1's sotas; the tie goes to the seat
        // nearer mano.
        Object game = table(false, "Ro Rc 4e 5b", "So Sc 6e 7b", "1o 2c 4o 6c", "Re Rb 5c 7o");
        assertEquals(0, winners(game)[2]);
        Emulator.set(game, "firstSeat", 1); // seat 1 mano: seat 3 is nearer than seat 0
        assertEquals(3, winners(game)[2]);
    }

    /** Juego: 31, 32, then 40 down to 33; without juego the highest punto wins, a tie mano. */
    @Test
    public void juegoOrderThenPunto() throws Exception {
        // Seat 0: 40, seat 1: 10 + 10 + 10 + 2 = 32, seat 2: 37, seat 3: 24.
        Object game = table(false, "Ro Rc Re Rb", "Co Cc Se 2b", "Ce Cb 7o So", "Sc 1e 7c 6o");
        Emulator.set(game, "juegoDeclared", new byte[] {5, 2}); // who declared juego
        assertEquals(1, winners(game)[3]); // 32 beats 40 and 37
        // Seat 3: S S 7 4 = 31, against seat 1's 32.
        game = table(false, "Ro Rc Re Rb", "Co Cc Sb 2b", "Ce Cb 7o So", "Sc Se 7c 4o");
        Emulator.set(game, "juegoDeclared", new byte[] {5, 10});
        assertEquals(3, winners(game)[3]); // 31 beats 32
        game = table(false, "So 4c 5e 6b", "Co 7c 3e 5b", "Ce Cb 7o 3o", "Sc 1e 7e 6o");
        assertEquals(2, winners(game)[3]); // punto: 30 beats 25, 25, 24
        // Every seat holds R C 7 3 = 30, so only mano decides.
        game = table(false, "Ro Co 7o 3o", "Rc Cc 7c 3c", "Re Ce 7e 3e", "Rb Cb 7b 3b");
        for (int mano = 0; mano < 4; mano++) {
            Emulator.set(game, "firstSeat", mano);
            assertEquals(mano, winners(game)[3]); // 30 each: mano wins the tie
        }
    }

    /** Refused: 1, or the stake before the raise, to the bettor. Accepted: to the better hand. */
    @Test
    public void refusedAndAcceptedBets() throws Exception {
        Object game = table(false, "Ro Rc 4e 5b", "1o 1c 6e 7b", "Co 2b 4o 6c", "So 3c 5o 7c");
        bet(game, 0, 1, 4); // Grande: envido
        bet(game, 0, 2, 10); // no quiero
        assertArrayEquals(new int[] {0, 1, 0, 0, 0, 0}, scores(game));
        bet(game, 1, 0, 4); // Chica
        bet(game, 1, 3, 6); // sube 5
        bet(game, 1, 2, 10);
        assertArrayEquals(new int[] {0, 3, 0, 0, 0, 0}, scores(game));
        bet(game, 3, 1, 4); // Pares
        bet(game, 3, 2, 9); // quiero
        assertArrayEquals(new int[] {-2, -2, 2, 0}, (int[]) Emulator.get(game, "handScores"));
        winners(game);
        // Scores the lances one by one until the call returns false.
        while ((Boolean) Emulator.call(game, "scoreNextLance")) {
        }
        // Team 0 ends with 4, including the accepted Pares stake of 2.
        assertArrayEquals(new int[] {4, 3, 0, 0, 0, 0}, scores(game));
    }

    /**
     * The seat's state is set to the action before applyBet reads it, at this stage and seat.
     */
    private static void bet(Object game, int stage, int seat, int action) throws Exception {
        Emulator.set(game, "stage", (byte) stage);
        Emulator.set(game, "currentIndex", seat);
        Emulator.call(player(game, seat), "setState", (byte) action);
        Emulator.call(game, "applyBet");
    }

    /** A table outside the match in play, seat 0 mano, with these hands. */
    private Object table(boolean eightKings, String... hands) throws Exception {
        Emulator.toMainMenu();
        // Saved once per test; restore puts them back after it.
        if (savedGame == null) {
            savedGame = Emulator.get("game");
            savedEightKings = Emulator.get("CardGame.eightKings");
        }
        Emulator.set("CardGame.eightKings", eightKings);
        Class<?> type = Emulator.type("CardGame");
        // All-zero settings: mode 0, Mus.
        Object game = Emulator.make(type, new Class<?>[] {int[].class}, (Object) new int[6]);
        Emulator.call(game, "assignSeating");
        Class<?>[] human = {byte.class, type, int.class};
        // Seat 0 is a player of type 0.
        Emulator.call(game, "seatPlayers", Emulator.make(Emulator.type("AiPlayer"), human, (byte) 0, game, 0));
        // The table is installed globally, because the pares code reads the mode of the game in
        // play.
        Emulator.set("game", game); // the pares code reads the mode of the game in play
        deal(game, hands);
        return game;
    }

    @After
    public void restore() throws Exception {
        if (savedGame != null) {
            Emulator.set("game", savedGame);
            Emulator.set("CardGame.eightKings", savedEightKings);
        }
        if (Emulator.gameState() == 14) { // the loss code ends a match, a key goes to the menu
            // Key codes of 1 3 1 3 7 and *.
            Emulator.press(49, 51, 49, 51, 55, 42);
            await("the loss screen", () -> phase() == 19);
            Emulator.press(Emulator.FIRE);
            Emulator.waitForState(9);
        }
    }

    /** Each seat's hand from the deck ("Ro" king of oros: 1-7 S C R, o c e b), then rated. */
    private static void deal(Object game, String... hands) throws Exception {
        // Kind is the index in "1234567--SCR", so S 9, C 10, R 11; colour is the index in "oceb".
        for (int seat = 0; seat < 4; seat++) {
            Object player = player(game, seat);
            Emulator.call(player, "reset");
            for (String card : hands[seat].split(" ")) {
                // The deck's own card objects are used, matched by kind and colour.
                for (Object piece : (Object[]) Emulator.get(game, "deck")) {
                    if ((Byte) Emulator.get(piece, "kind") == "1234567--SCR".indexOf(card.charAt(0))
                            && (Byte) Emulator.get(piece, "color") == "oceb".indexOf(card.charAt(1))) {
                        Emulator.call(player, "addCard", piece);
                    }
                }
            }
            // Rates the hand after its four cards are in.
            Emulator.call(player, "updateResult");
        }
    }

    /** The seats that win Grande, Chica, Pares and Juego (or Punto). */
    private static byte[] winners(Object game) throws Exception {
        Emulator.call(game, "computeResults");
        return (byte[]) Emulator.get(game, "winnerSeats");
    }

    /** 0 none, 1 a pair, 2 medias, 3 duples. */
    private static Object pares(Object game, int seat) throws Exception {
        Object result = Emulator.call(player(game, seat), "getResult");
        return Emulator.call(Emulator.type("CardGame"), "paresPoints", ((Number) result).intValue());
    }

    /** Pixels of text in colour 1 (the result line's) on the screen's rows from y 120 down. */
    private static int bottomText() throws Exception {
        int[] pixels = Emulator.screen();
        int count = 0;
        // Rows are 128 pixels wide; starts at row 120.
        for (int i = 120 * 128; i < pixels.length; i++) {
            // Alpha is masked off before the colour is compared.
            count += (pixels[i] & 0xFFFFFF) == 0xFF3000 ? 1 : 0;
        }
        return count;
    }

    private static int[] scores(Object game) throws Exception {
        return (int[]) Emulator.get(game, "teamScores");
    }

    private static Object player(Object game, int seat) throws Exception {
        return ((Object[]) Emulator.get(game, "players"))[seat];
    }


    /** Waits up to a minute. */
    private static void await(String what, Callable<Boolean> done) throws Exception {
        // 1200 × 50 ms.
        for (int i = 0; i < 1200; i++) {
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + what + " (phase " + phase() + ", menu " + menu() + ")");
    }

    private static int phase() throws Exception {
        return ((Number) Emulator.get("gamePhase")).intValue();
    }

    private static int menu() throws Exception {
        return ((Number) Emulator.get("menuState")).intValue();
    }
}
