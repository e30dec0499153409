import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Turn state lives in static fields shared by all calls. CardGame.difficulty selects the step of
 * the turn, and each player's state selects the sub-step.
 */
public final class Globals extends Canvas implements Runnable {

    public static Graphics graphics = null;

	private static boolean resultPending;
	
	private static MIDlet midlet;
	private static long lastFrameMs;
	static int frameDelta;
	private static int blinkTick;
	private static int boardFlags;
	private static int boardMask;
	private static int[] cellStateA;
	private static int[] cellStateB;
	private static int boardWidth = 256;
	private static int boardHeight = 804;
	private static String statusText;
	private static InputStream resourceStream;
	private static int bytesRead;
	public static int[][] spriteFrames;
	public static byte[][] cardBytes;
	public static byte[] dataBuffer;
	public static int[] palette;
	private static String hintText;
	private static int[] moveLog;
	private static int[] counters;
	public static Animation[] images;
	public static int[] cardSettings;
	
	public static byte gamePhase;
	public static CardGame game;
	private static AiPlayer board;
	public static boolean active;
	public static boolean paused3;
	public static boolean flagFlagQ;
	private static boolean finished2;
	private static int timer;
	public static boolean flagR;
	public static int cursor2;
	
	public static int[] scores;
	public static int animFrame;
	public static int animSide;
	/**
	 * Bit mask with one bit per player index, cleared as players are passed in advanceCursor.
	 */
	private static int cursorStep;
	private static int boardIndex;
	private static int cursorB;
	public static int targetIndex;
	private static boolean infoPanelOpen;
	private static Piece infoPanel;
	public static int counter;
	private static int counterDb;
	/**
	 * -1 when no play is pending; otherwise compared with piece kinds in hasMismatch.
	 */
	public static int selectedSlot;
	/**
	 * Number of top kitty pieces that hasMismatch compares.
	 */
	public static int energy;
	public static AiPlayer leftScreen;
	public static AiPlayer currentUnit;
	private static AiPlayer candidateUnit;
	/**
	 * Index of the last piece the pending play put on the kitty; -1 when none.
	 */
	public static int highlightRow;
	private static int cooldown;
	private static boolean lastMoveFailed;
	private static boolean aiAttackChosen;
	public static int countB;
	private static int lastHitX;
	private static int lastHitY;
	private static int lastHitDelay;
	/**
     * Pushes the selected piece of the given slot onto the kitty, shifts the
     * following pieces one slot down and recomputes the player's melds.
     */
	public static final void dropCellAt(AiPlayer player, int slot)
    {
        Piece[] units = player.units;
        Piece piece = player.units[slot];
        if (piece != null && piece.selected) {
            // Update top cards
            game.kitty[0] = game.kitty[1];
            game.kitty[1] = piece;
            piece.score = -18;
            for(int i = slot + 1; i < units.length; i++)
            {
                Piece next;
                if((next = player.units[i]) != null)
                {
                    // Pieces after the slot move down one place in order; a null slot is skipped.
                    player.occupancy[next.getColor()] &= ~(1 << next.getKind());
                    player.placeUnit(next, i - 1);
                }
            }
            piece.score = 0;
            player.occupancy[piece.color] &= ~(1 << piece.kind);
            // Nothing moves into the last slot, so it is emptied here.
            player.units[units.length - 1] = null;
        }
        // Melds are recomputed on every call, also when the slot held no selected piece.
        game.bestMeldCombo(player.occupancy, player.counters, player.probabilities);
    }

    /**
     * Takes the top kitty piece when forced, otherwise deals a new piece,
     * and shows it in the info panel.
     */
	public static final void selectCell(AiPlayer player, boolean forced)
    {
        Piece panelPiece = null;
        if(player.isStandardMode())
        {
            // Standard-mode players draw with direction 1 unless they take from the kitty, which
            // sets -1.
            game.drawDirection = 1;
        }
        // Only the forced path with a piece in kitty[1] takes that piece. Every other case,
        // including forced with kitty[1] empty, deals a new card and leaves infoPanelOpen false.
        if (forced && game.kitty[1] != null)
        {
            if (player.isStandardMode())
            {
                game.drawDirection = -1;
            }
            infoPanelOpen = true;
            panelPiece = game.kitty[1];
            panelPiece.selected = false;
        }
        if (panelPiece == null || !forced)
        {
            infoPanelOpen = false;
            panelPiece = game.dealCard();
        }
        infoPanel = panelPiece;
    }

    /**
     * Records the piece in the meld table of the current target player
     * if it can be played there.
     */
	private static boolean tryPlaceCell(Piece unit)
    {
        // Pieces of kind 12 are never placed.
        if (unit.kind == 12)
        {
            return false;
        }
        if (game.canPlayCard(game.players[cursorB].probabilities, unit, true))
        {
            // chosenIndex is read right after canPlayCard succeeds. The chosen row keeps kind bits
            // in column 1 and color bits in column 2.
            int idx = game.chosenIndex;
            game.players[cursorB].probabilities[idx][1] |= 1 << unit.kind;
            if ((game.players[cursorB].probabilities[idx][2] & 1 << unit.color) == 0)
            {
                game.players[cursorB].probabilities[idx][2] |= 1 << unit.color;
            }
            return true;
        }
        return false;
    }

	/**
     * Checks if any active player still has counted cards; clears the
     * cursor step when none has.
     */
	private static boolean hasMovesLeft()
    {
        int total = 0;
        for (int i = game.players.length - 1; i > -1; i--)
        {
            // Players with status bit 0x10 are left out of the total.
            if ((game.players[i].status & 0x10) == 0)
            {
                total += CardGame.countCards(game.players[i].counters);
            }
        }
        if (total == 0)
        {
            // With no counted cards left anywhere, all per-player step bits are cleared.
            cursorStep = 0;
            return false;
        }
        return true;
    }

    /**
     * Advances the board index to the next active player that has a piece
     * playable against the current target player.
     */
	private static boolean advanceCursor()
    {
        int k = 1;
        while (true)
        {
            // Players with status bit 0x10 or 0x20 are passed over without leaving the loop, which
            // keeps turning until some player qualifies.
            boardIndex = (boardIndex + 1) % game.players.length;
            if ((game.players[boardIndex].status & 0x10) == 0 && (game.players[boardIndex].status & 0x20) == 0)
            {
                int m = CardGame.countCards(game.players[boardIndex].counters);
                int n = 0;
                for (int i1 = game.players[boardIndex].units.length - 1; i1 > -1; i1--)
                {
                    if (game.players[boardIndex].units[i1] != null && game.players[boardIndex].units[i1].kind != 12 && (game.players[boardIndex].counters[game.players[boardIndex].units[i1].color] & 1 << game.players[boardIndex].units[i1].kind) != 0 && game.canPlayCard(game.players[cursorB].probabilities, game.players[boardIndex].units[i1], true))
                    {
                        n = 1;
                        break;
                    }
                }
                // On returning to the target player cursorB, a playable piece stops the scan on
                // it. With no playable piece and no step bits left, the scan gives up; with bits
                // left, its bit is cleared and the round goes on.
                if (boardIndex == cursorB && n != 0)
                {
                    k = 1;
                }
                else if (boardIndex == cursorB && cursorStep == 0)
                {
                    k = 0;
                }
                else
                {
                    // Any other player with no counted cards has its step bit cleared and is
                    // passed over.
                    if (boardIndex == cursorB || m == 0)
                    {
                        cursorStep &= ~(1 << boardIndex);
                        m = 0;
                    }
                    if (m == 0)
                    {
                        continue;
                    }
                }
                if (k != 0)
                {
                    if ((cursorStep & 1 << boardIndex) != 0)
                    {
                        cursorStep &= ~(1 << boardIndex);
                    }
                    // The scan reads units up to the first counted piece without a null check, so
                    // those slots must be filled. If no piece is counted, cursor2 ends at
                    // units.length.
                    cursor2 = 0;
                    // move the cursor to the first piece still counted in the hand
                    while ((game.players[boardIndex].counters[game.players[boardIndex].units[cursor2].color] & 1 << game.players[boardIndex].units[cursor2].kind) == 0 && ++cursor2 < game.players[boardIndex].units.length)
                    {
                    }
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * Advances to the next candidate player who has playable units or combos.
     */
	private static boolean advanceToNextCandidate()
    {
        do
        {
            cursorB = (cursorB + 1) % game.players.length;
        } while (targetIndex != cursorB && ((game.players[cursorB].status & 0x10) != 0 || (game.players[cursorB].status & 0x20) != 0) || (targetIndex != cursorB && !CardGame.anyMeld(game.players[cursorB].probabilities)));
        if (targetIndex == cursorB)
        {
            return false;
        }
        // advanceCursor starts one past boardIndex, so its next scan begins after the new
        // candidate.
        boardIndex = cursorB;
        cursorStep = 0;
        return true;
    }

    /**
     * Puts every dealt player into state 18 and moves the game to phase 5.
     */
	private static void resetGameState()
    {
        // Every dealt player ends in state 18; players already there are not set again.
        for (int i = 0; i < game.getDealtCount(); i++)
        {
            AiPlayer above = game.getPlayer(i);
            if (above.getState() != 18)
            {
                above.setState((byte) 18);
            }
        }
        finished2 = false;
        game.phase = 5;
        setState(-1);
        changeState((byte) 12);
    }

    /**
     * Tests whether the piece at the given index can be taken out of the
     * player's hand.
     * @return 1 if the hand has no open cards or the piece was recorded as playable,
     *         2 if removing it leaves no open cards but it cannot be played, 0 otherwise.
     */
	private static int tryRemoveCell(final AiPlayer player, int index) {
        // Works on four-entry copies, one per color, so the player's occupancy is untouched. Only
        // the playable branch below changes probabilities and counters.
        int[] occupancyCopy = new int[4];
        int[] initialDeskCopy = new int[4];
        int[][] meldDeskCopy = new int[4][4];
        System.arraycopy(player.occupancy, 0, occupancyCopy, 0, 4);
        game.bestMeldCombo(occupancyCopy, initialDeskCopy, meldDeskCopy);
        // When the best meld combo already leaves no counted cards, the piece needs no test and
        // the result is 1.
        if (CardGame.countCards(initialDeskCopy) == 0) {
            return 1;
        }
        occupancyCopy[player.units[index].color] &= ~(1 << player.units[index].kind);
        game.bestMeldCombo(occupancyCopy, initialDeskCopy, meldDeskCopy);
        if (CardGame.countCards(initialDeskCopy) == 0) {
            if(game.canPlayCard(player.probabilities, player.units[index], true))
            {
                player.probabilities[game.chosenIndex][1] |= 1 << player.units[index].kind;
                // The color bit is added only when column 0 of the chosen row is 1.
                if(player.probabilities[game.chosenIndex][0] == 1)
                {
                    player.probabilities[game.chosenIndex][2] |= 1 << player.units[index].color;
                }
                player.counters[player.units[index].color] &= ~(1 << player.units[index].kind);
                return 1;
            }

            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Advances the turn state machine by one frame.
     * @return false while waiting for an animation or a player's step, otherwise true
     */
	private static boolean updateGameStep()
    {
        AiPlayer cur = game.getCurrentPlayer();
        // The state is read once here, before the switch on CardGame.difficulty, so a state set
        // inside that switch is only acted on by the second switch on the next call.
        byte st = cur.getState();
        switch (CardGame.difficulty)
        {
            case 0:
            {
                if (aiAttackChosen && candidateUnit != null && updateAnimation())
                {
                    return false;
                }
                // A standard-mode player other than the one who made the pending play decides
                // whether to skip. A skip counts the turn, makes this player leftScreen and moves
                // to difficulty 4.
                if (game.getCurrentPlayer().isStandardMode() &&
                        (game.getCurrentPlayer() != currentUnit && selectedSlot != -1 && highlightRow > -1 && currentUnit != null) != false)
                {
                    game.getCurrentPlayer().decideSkip();
                    if (game.getCurrentPlayer().skipTurn)
                    {
                        game.getCurrentPlayer().turns++;
                        // Player index 3 gets column 20, every other index 19.
                        switch ((leftScreen = game.getCurrentPlayer()).index)
                        {
                            default:
                            {
                                game.getCurrentPlayer().highlightColumn(19);
                                break;
                            }
                            case 3:
                            {
                                game.getCurrentPlayer().highlightColumn(20);
                            }
                        }
                        CardGame.difficulty = 4;
                        return false;
                    }
                    game.getCurrentPlayer().turns = 0;
                    CardGame.difficulty = 1;
                    break;
                }
                CardGame.difficulty = 1;
                break;
            }
            case 1:
            {
                game.getCurrentPlayer().active = false;
                // With no play pending, standard-mode players get state 14, and others reset the
                // list view and switch to state 9.
                if (selectedSlot == -1)
                {
                    if (game.getCurrentPlayer().isStandardMode())
                    {
                        game.getCurrentPlayer().setState((byte) 14);
                        break;
                    }
                    compactSlots(game.getCurrentPlayer().units);
                    cursor2 = 0;
                    counter = 0;
                    setState(9);
                    changeState((byte) 9);
                }
                else
                {
                    compactSlots(game.getCurrentPlayer().units);
                    sortItems(game.getCurrentPlayer(), game.getCurrentPlayer().units, 4, 0, game.getCurrentPlayer().countUnits());
                    CardGame.difficulty = 2;
                }
                break;
            }
            case 2:
            {
                if (game.getCurrentPlayer().isStandardMode())
                {
                    game.getCurrentPlayer().setState((byte) 15);
                    break;
                }
                cursor2 = 0;
                counter = 0;
                compactSlots(game.getCurrentPlayer().units);
                // A player other than board who has emptied the hand leaves a pending result. Only
                // difficulty 7 credits it to winCounts; difficulty 6 clears the flag on entry
                // without crediting it.
                if(currentUnit != null && currentUnit != board && currentUnit.countUnits() == 0) {
                    CardGame.difficulty = 4;
                    leftScreen = board;
                    CardGame.resultPending = true;
                    return false;
                }
                setState(5);
                changeState((byte) 9);
                break;
            }
            case 4:
            {
                // The setup runs once; state 19 marks it as done for this step.
                if (game.getCurrentPlayer().state != 19)
                {
                    if (game.getCurrentPlayer().isStandardMode())
                    {
                        loadHintText();
                    }
                    else
                    {
                        // Shift binds looser than addition, so this is (lastHitDelay + 131) << 8;
                        // with lastHitDelay 0 it is 33536.
                        lastHitX = lastHitDelay + 131 << 8;
                    }
                    countB = 0;
                    game.getCurrentPlayer().setState((byte) 19);
                }
                break;
            }
            case 6:
            {
                CardGame.resultPending = false;
                if (leftScreen.isStandardMode() &&
                        currentUnit.isStandardMode() && updateAnimation())
                {
                    return false;
                }
                if (leftScreen.isStandardMode() &&
                        currentUnit.isStandardMode())
                {
                    if (currentUnit.countUnits() == 0)
                    {
                        currentUnit.highlightColumn(17);
                    }
                    else
                    {
                        currentUnit.highlightColumn(0);
                    }
                }
                cooldown = 25;

                // Difficulty 6 gives the kitty pieces to currentUnit, the player who made the
                // play; difficulty 7 gives them to leftScreen.
                if (currentUnit != null)
                {
                    compactSlots(currentUnit.units);
                    compactSlots(game.kitty);
                    // Kitty pieces are appended from countUnits() + 1, one slot further than in
                    // case 7, and the hand is compacted afterwards.
                    int m = currentUnit.countUnits() + 1;
                    for (int i = 0; i < game.kitty.length; i++)
                    {
                        if (game.kitty[i] != null)
                        {
                            game.kitty[i].locked = false;
                            game.kitty[i].selected = false;
                            currentUnit.placeUnit(game.kitty[i], m + i);
                            game.kitty[i] = null;
                        }
                    }
                    highlightRow = -1;
                    compactSlots(currentUnit.units);
                    sortItems(currentUnit, currentUnit.units, 4, 0, currentUnit.countUnits());
                    clearMatches(currentUnit);
                }
                game.setCurrentFrom(leftScreen);
                // When clearMatches has ended the round with difficulty 8, the turn reset is
                // skipped.
                if (CardGame.difficulty != 8)
                {
                    selectedSlot = -1;
                    CardGame.difficulty = 1;
                    compactSlots(currentUnit.units);
                    if (leftScreen.isStandardMode())
                    {
                        leftScreen.highlightColumn(0);
                        break;
                    }
                    currentUnit.highlightColumn(0);
                    cursor2 = 0;
                    counter = 0;
                    setState(9);
                    changeState((byte) 9);
                }
                break;
            }
            case 7:
            {
                if (CardGame.resultPending) {
                    game.winCounts[currentUnit.index]++;
                    CardGame.difficulty = 8;
                    CardGame.resultPending = false;
                    return false;
                }
                CardGame.resultPending = false;
                if ((leftScreen.isStandardMode() &&
                        currentUnit.isStandardMode()) && updateAnimation())
                {
                    return false;
                }
                selectedSlot = -1;
                compactSlots(leftScreen.units);
                compactSlots(game.kitty);
                int i1 = leftScreen.countUnits();
                for (int i = 0; i < game.kitty.length; i++)
                {
                    if (game.kitty[i] != null)
                    {
                        game.kitty[i].selected = false;
                        leftScreen.placeUnit(game.kitty[i], i1 + i);
                        game.kitty[i] = null;
                    }
                }
                highlightRow = -1;
                compactSlots(leftScreen.units);
                sortItems(leftScreen, leftScreen.units, 4, 0, leftScreen.countUnits());
                clearMatches(leftScreen);
                game.setCurrentFrom(currentUnit);
                // When clearMatches has ended the round with difficulty 8, the turn reset is
                // skipped.
                if (CardGame.difficulty != 8)
                {
                    CardGame.difficulty = 1;
                    compactSlots(leftScreen.units);
                    if (currentUnit.isStandardMode())
                    {
                        currentUnit.highlightColumn(0);
                        break;
                    }
                    leftScreen.highlightColumn(0);
                    cursor2 = 0;
                    counter = 0;
                    setState(9);
                    changeState((byte) 9);
                }
                break;
            }
            case 8:
            {
                leftScreen = null;
                highlightRow = -1;
                selectedSlot = -1;
                counter = 0;
                cursor2 = 0;
                changeState((byte) 12);
                return false;
            }
            case 3:
            {
                return true;
            }
            default:
                break;
        }

        // Before phase 2 the turn pair is cleared and the step always completes.
        if(game.phase > 1)
        {
            switch (st)
            {
                case 12:
                {
                    return false;
                }
                case 14:
                {
                    game.getCurrentPlayer().setState((byte) 12);
                    if (selectedSlot == -1 && cur.isStandardMode())
                    {
                        cur.pickBestColumn();
                    }
                    return false;
                }
                case 15:
                {
                    // active is cleared in difficulty 1, so units are chosen once per turn.
                    if (!game.getCurrentPlayer().active)
                    {
                        game.getCurrentPlayer().chooseUnits();
                        compactSlots(game.getCurrentPlayer().units);
                        loadHintText();
                        game.getCurrentPlayer().active = true;
                    }
                    // The hint is shown for 25 frames, and errors while drawing it are ignored.
                    if (cooldown > 0)
                    {
                        try
                        {
                            showHint();
                        }
                        catch (Exception ex)
                        {
                            ;
                        }
                        cooldown--;
                        return false;
                    }
                    cooldown = 25;
                    CardGame.difficulty = 3;
                    game.getCurrentPlayer().setState((byte) 12);
                    return false;
                }
                case 19:
                {
                    if (updateAnimation())
                    {
                        return false;
                    }
                    cooldown = 25;
                    if (game.getCurrentPlayer().countUnits() == 0)
                    {
                        game.getCurrentPlayer().highlightColumn(17);
                    }
                    else
                    {
                        game.getCurrentPlayer().highlightColumn(0);
                    }
                    game.getCurrentPlayer().setState((byte) 12);
                    // A pending play is judged here: a mismatch leads to difficulty 6, otherwise
                    // 7. lastMoveFailed keeps the result for updateAnimation.
                    if (selectedSlot != -1)
                    {
                        if (leftScreen.isStandardMode() && currentUnit.isStandardMode())
                        {
                            if (lastMoveFailed = hasMismatch())
                            {
                                CardGame.difficulty = 6;
                                countB = 0;
                                loadHintText();
                                if (leftScreen.isStandardMode())
                                {
                                    leftScreen.highlightColumn(2);
                                }
                                if (currentUnit.isStandardMode() &&
                                        currentUnit.countUnits() != 0)
                                {
                                    currentUnit.highlightColumn(1);
                                }
                                return false;
                            }
                            else
                            {
                                CardGame.difficulty = 7;
                            }
                            loadHintText();
                            if (leftScreen.isStandardMode())
                            {
                                leftScreen.highlightColumn(1);
                            }
                            if (currentUnit.isStandardMode())
                            {
                                if (currentUnit.countUnits() == 0)
                                {
                                    currentUnit.highlightColumn(17);
                                }
                                else
                                {
                                    currentUnit.highlightColumn(2);
                                }
                            }
                            return false;

                        }
                        else if (lastMoveFailed = hasMismatch())
                        {
                            CardGame.difficulty = 6;
                        }
                        else
                        {
                            CardGame.difficulty = 7;
                        }
                        return false;
                    }

                    return false;
                }
                default:
                    break;
            }
        }
        else
        {
            currentUnit = null;
            leftScreen = null;
            return true;
        }
        return true;
    }

    /**
     * Moves the selected unit from the player's hand onto the kitty.
     */
	public static final void pickCell(final AiPlayer player, int index)
    {
        Piece piece = player.units[index];
        if (piece != null && piece.selected)
        {
            player.occupancy[piece.getColor()] &= ~(1 << piece.kind);
            piece.score = -18;
            // highlightRow starts at -1, so the first piece played goes to kitty[0] and
            // highlightRow ends as the index of the last one.
            game.kitty[ ++highlightRow] = piece;
            // moveLog keeps two entries per kitty row, clamped to index 76. Row 3 uses 6 and 7,
            // and every row from 38 on shares 76.
            moveLog[Math.min(highlightRow << 1, 76)] = randomBetween(53, 74);
            moveLog[Math.min((highlightRow << 1) + 1, 76)] = randomBetween(81, 93);
            player.units[index] = null;
            // Records the player who made the play; difficulty 6 later hands the kitty pieces back
            // to this player.
            currentUnit = player;
        }
    }


    /**
     * Scrolls the view of units up in a scrollable list, or wraps to the last entry.
     */
	private static void scrollUp()
    {
        AiPlayer player = game.getCurrentPlayer();
        // Moving above the first entry wraps to cursor2 = countUnits() and shows the last 8 rows;
        // for example, 11 units give counter 3.
        if (cursor2 < 0)
        {
            if (player.countUnits() - 8 > 0)
            {
                counter = player.countUnits() - 8;
            }
            else
            {
                counter = 0;
            }
            cursor2 = player.countUnits();
        }
        // The window moves at most one row per call.
        if (cursor2 < counter && counter > 0)
        {
            counter--;
        }
    }

    /**
     * Scrolls the view of units down in a scrollable list.
     */
	private static void scrollDown()
    {
        AiPlayer player = game.getCurrentPlayer();
        // cursor2 may equal countUnits(); only above that does it wrap to the top.
        if (cursor2 > player.countUnits())
        {
            cursor2 = 0;
            counter = 0;
            return;
        }
        // The window shows 8 rows, counter to counter + 7; for example, counter 0 and cursor2 8
        // give counter 1.
        if (cursor2 > 8 + counter - 1)
        {
            counter++;
        }
    }

    /**
     * Checks whether any of the last pieces put on the kitty differs in kind
     * from the selected one.
     */
	public static final boolean hasMismatch()
    {
        // For example, with highlightRow 2 and energy 2 the loop compares kitty[2] and kitty[1].
        // energy must not exceed highlightRow + 1, and with energy 0 the result is false.
        for (int i = 0; i < energy; i++)
        {
            if (selectedSlot != game.kitty[highlightRow - i].getKind())
            {
                return true;
            }
        }
        return false;
    }

	private static boolean canInteract()
    {
        if (currentUnit != null && currentUnit.isStandardMode() && selectedSlot != -1 && highlightRow > -1 && counterDb == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Runs the animation of the current turn phase.
     * @return true while the animation is still running
     */
	private static boolean updateAnimation()
    {
        try
        {
            switch (CardGame.difficulty)
            {
                case 0:
                {
                    if (cooldown > 0)
                    {
                        drawIcon(candidateUnit);
                        cooldown--;
                        return true;
                    }
                    else
                    {
                        // cooldown is reset to 25 for the next timed step.
                        cooldown = 25;
                    }
                    return false;
                }
                case 4:
                {
                    if (game.getCurrentPlayer().state == 19)
                    {
                        // countB steps: 0 sets up, 1 and 2 draw icons, and 3 ends the animation.
                        if (countB == 0)
                        {
                            if (cooldown > 0)
                            {
                                if (game.getCurrentPlayer().isStandardMode())
                                {
                                    try
                                    {
                                        drawIcon(leftScreen);
                                    }
                                    catch (Exception ex)
                                    {
                                        ;
                                    }
                                    cooldown--;
                                    return true;
                                }
                                int i;
                                // lastHitX falls by 1000 plus half of itself each frame. For
                                // example, 33536 becomes 15768, then 6884, then 2442. Once the
                                // shifted value no longer exceeds lastHitDelay, the cooldown
                                // frames draw with lastHitDelay and a jitter of blinkTick % 4, up
                                // or down at random.
                                if ((i = lastHitX << 8) > lastHitDelay)
                                {
                                    lastHitX -= 1000 + (lastHitX >> 1);
                                    images[0].draw(graphics, 0, lastHitY, i, 0);
                                    return true;
                                }
                                cooldown--;
                                int j;
                                j = randomBetween(0, 100) > 50 ? -1 : 1;
                                images[0].draw(graphics, 0, lastHitY + blinkTick % 4 * j, lastHitDelay, 0);
                                return true;
                            }
                            if (currentUnit == board)
                            {
                                if (lastMoveFailed = hasMismatch())
                                {
                                    // In the board path, a mismatch moves straight to step 3 only
                                    // when counters[9] is 4 or 0.
                                    if (counters[9] == 4 || counters[9] == 0)
                                    {
                                        leftScreen.highlightColumn(0);
                                        countB = 3;
                                    }
                                    timer = 0;
                                    return true;
                                }
                                leftScreen.highlightColumn(0);
                                // One text id is used when the play put a single piece on the
                                // kitty (highlightRow 0), another when it put several.
                                if (highlightRow == 0)
                                {
                                    hintText = formatString(1677);
                                }
                                else
                                {
                                    hintText = formatString(1678);
                                }
                                countB = 2;
                                timer = 0;
                                return true;
                            }
                            if (leftScreen.isStandardMode() && currentUnit.isStandardMode())
                            {
                                countB = 3;
                                return true;
                            }
                            loadHintText();
                            if (lastMoveFailed = hasMismatch())
                            {
                                hintText = drawSomething(1875);
                                leftScreen.highlightColumn(2);
                                if (currentUnit.countUnits() == 0)
                                {
                                    currentUnit.highlightColumn(17);
                                }
                                else
                                {
                                    currentUnit.highlightColumn(1);
                                }
                            }
                            else
                            {
                                hintText = drawSomething(1876);
                                leftScreen.highlightColumn(1);
                                if (currentUnit.countUnits() != 0)
                                {
                                    currentUnit.highlightColumn(2);
                                }
                            }
                            timer = 0;
                            countB = 1;
                            return true;
                        }
                        if (countB == 1)
                        {
                            if (currentUnit.isStandardMode())
                            {
                                drawIcon(currentUnit);
                            }
                            else
                            {
                                countB = 2;
                            }
                            // Step 1 lasts until 2000 of frameDelta has accumulated; a
                            // non-standard current player moves on to step 2 after one frame.
                            if ((timer += frameDelta) >= 2000)
                            {
                                timer = 0;
                                if (leftScreen.isAltMode() && !lastMoveFailed)
                                {
                                    countB = 3;
                                }
                                else
                                {
                                    countB = 2;
                                }
                                if (highlightRow == 0)
                                {
                                    hintText = formatString(1677);
                                }
                                else
                                {
                                    hintText = formatString(1678);
                                }
                                leftScreen.highlightColumn(0);
                            }
                            return true;
                        }
                        if (countB == 2)
                        {
                            // The timer only advances while counters[9] is 4 or 0.
                            if (counters[9] == 4 || counters[9] == 0)
                            {
                                if (currentUnit.isStandardMode())
                                {
                                    drawIcon(currentUnit);
                                }
                                else if (!lastMoveFailed)
                                {
                                    drawIcon(leftScreen);
                                }
                                timer += frameDelta;
                            }
                            if (timer >= 2000)
                            {
                                countB = 3;
                            }
                            break;
                        }
                    }
                    return false;
                }
                case 6:
                case 7:
                {
                    // Steps 0 and 3 draw currentUnit for cooldown frames. From step 1, an alt-mode
                    // currentUnit whose play matched also gets step 2, which draws leftScreen;
                    // otherwise the animation ends at step 3.
                    if (countB == 0 || countB == 3)
                    {
                        if (cooldown > 0)
                        {
                            try
                            {
                                drawIcon(currentUnit);
                            }
                            catch (Exception ex)
                            {
                                ;
                            }
                            cooldown--;
                            return true;
                        }
                        countB = 1;
                        loadHintText();
                        cooldown = 25;
                        return true;
                    }
                    if (countB == 1)
                    {
                        if (cooldown > 0)
                        {
                            try
                            {
                                drawIcon(CardGame.difficulty == 6 ? currentUnit : leftScreen);
                            }
                            catch (Exception ex)
                            {
                                ;
                            }
                            cooldown--;
                            return true;
                        }
                        cooldown = 25;
                        if (currentUnit.isAltMode() && !lastMoveFailed)
                        {
                            if (highlightRow == 0)
                            {
                                hintText = formatString(1677);
                            }
                            else
                            {
                                hintText = formatString(1678);
                            }
                            leftScreen.highlightColumn(0);
                            countB = 2;
                            return true;
                        }
                        countB = 3;
                        return false;
                    }
                    if (countB == 2)
                    {
                        if (cooldown > 0)
                        {
                            try
                            {
                                drawIcon(leftScreen);
                            }
                            catch (Exception ex)
                            {
                                ;
                            }
                            cooldown--;
                            return true;
                        }
                        cooldown = 25;
                        countB = 3;
                    }
                    return false;
                }
                default:
                    return false;
            }
        }
        catch (Exception ex)
        {
            // Any exception thrown while drawing ends the animation, so the caller moves on
            // instead of waiting.
            return false;
        }
        // Only the break of the countB 2 step in case 4 reaches this line, so that step always
        // reports the animation as still running.
        return true;
    }

    /**
     * Resets the active state of all global round-based trackers.
     */
	public static final void resetState2()
    {
        // lastHitY, lastHitDelay and timer keep their values.
        CardGame.difficulty = 0;
        counter = 0;
        counterDb = 0;
        selectedSlot = -1;
        energy = 0;
        leftScreen = null;
        currentUnit = null;
        candidateUnit = null;
        highlightRow = -1;
        cooldown = 25;
        lastMoveFailed = false;
        aiAttackChosen = false;
        CardGame.resultPending = false;
        countB = 0;
        lastHitX = 0;
    }

    /**
     * Removes from the player's hand every kind reported by firstCommonBit and
     * ends the round when the hand becomes empty.
     * @return true if anything was removed
     */
	private static boolean clearMatches(final AiPlayer player)
    {
        AiPlayer current = player;
        int converted = 0;
        // The loop ends only when firstCommonBit reports -1. Each key removes every piece of that
        // kind and clears its bit in all four occupancy words.
        for (int key = current.firstCommonBit(); key != -1; key = current.firstCommonBit())
        {
            converted++;
            int i;
            for (i = 0; i < current.units.length; i++)
            {
                if (current.units[i] != null && current.units[i].getKind() == key)
                {
                    current.units[i].score = -18;
                    current.units[i] = null;
                }
            }
            for (i = 0; i < 4; i++)
            {
                current.occupancy[i] &= ~(1 << key);
            }
            // An emptied hand wins the round: winCounts is raised, difficulty becomes 8 and no
            // further keys are handled.
            if (current.countUnits() == 0)
            {
                game.winCounts[ current.index]++;
                CardGame.difficulty = 8;
                break;
            }
        }
        compactSlots(current.units);
        if (converted != 0)
        {
            return true;
        }
        return false;
    }
}
