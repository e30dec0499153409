import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

// Static game state and the per-frame update that drives the game's state machine.
public final class Globals extends Canvas
implements Runnable {
    private static boolean exiting;
    private static Display display;
    private static boolean started;
    private static int spacing = 62;
    private static boolean soundEnabled;
    static int frameDelta;
    private static int scrollOffset;
    private static byte[] keyStates;
    private static Random random;
    private static int[] lookupTable;
    private static int capacity = 256;
    private static int recordOffset;
    private static int hoverIndex;
    public static byte[] dataBytes;
    public static int[] dataInts;
    private static boolean dirty;
    public static int[] cardSettings;
    public static byte gamePhase;
    public static byte menuState;
    public static CardGame game;
    private static AiPlayer board;
    public static boolean active;
    private static boolean repaintPending;
    private static int exitCode;
    public static boolean paused3;
    private static boolean finished;
    private static boolean calledScotch;
    private static int timer;
    private static boolean cursorVisible;
    private static byte[] saveData;
    public static SoundPlayer sound;
    private static int dialogId;
    private static int[] animFrames;
    private static int mapY;
    private static int restoreY;
    public static int status;
    public static int[] positions;
    public static int animFrame;
    private static int hintTimer;
    private static int alertTimer;
    public static boolean skipRequested;
    private static int cursorStep;
    private static int boardIndex;
    private static int highScore;
    public static int cursorB;
    private static boolean infoPanelOpen;
    private static Card infoPanel;
    public static int inAction;
    public static int level;
    public static AiPlayer currentUnit;
    private static AiPlayer candidateUnit;
    private static int cooldown;
    private static boolean aiAttackChosen;

    /**
     * Runs one frame of the game. When not paused it advances the gamePhase state machine, and
     * most cases make one transition and return. The one exception is the jump into phase 15,
     * which re-enters update once. When paused it only runs updateIntro.
     */
    private static void update() {
        // Exit handling. Unless the game is in phase 1, 18 or 19, or is already paused, it saves
        // recordOffset and hoverIndex into mapY and restoreY before opening menu 43. Only then is
        // paused3 set.
        if (exiting) {
            SoundPlayer.stopAll();
            if (gamePhase != 18 && gamePhase != 19 && gamePhase != 1 && !paused3) {
                mapY = recordOffset;
                restoreY = hoverIndex;
                showMenu(43);
                paused3 = true;
            }
            // paused3 may have been set just above, so pauseGame runs both for a pause started now
            // and for one already in effect.
            if (paused3) {
                pauseGame();
            }
            dirty = false;
            active = true;
            repaintPending = true;
        }
        if (!paused3) {
            if (gamePhase >= 2 && gamePhase <= 17 && !game.isRoundOver()) {
                if (gamePhase == 12) {
                    moveCursor(-1, -2);
                }
                // A negative entry in keyStates marks the key as down. Slot 18 opens the pause
                // menu, but only in phases 2..17 and only while the round is not over.
                if (keyStates[18] < 0) {
                    paused3 = true;
                    active = true;
                    mapY = recordOffset;
                    restoreY = hoverIndex;
                    showMenu(43);
                    SoundPlayer.stopAll();
                    // Returns at once so the switch does not also run in the frame the pause menu
                    // opens.
                    return;
                }
            }
            if (menuState != -1 && menuState != 1 && menuState != 0) {}
            // p is read once per frame. Cases 10 and 14 may act on a player that changed during
            // this frame, so case 10 reads it again.
            AiPlayer p = game.getCurrentPlayer();

            switch (gamePhase) {
            case 2:
                game.onPhaseStart();
                setState((byte) 3);
                return;
            case 3:
                setState((byte) 4);
                return;
            case 4:
                if (game.getPhase() != 2 && !cursorVisible) {
                    return;
                }
                game.onPhaseStart();
                setState((byte) 6);
                return;
            case 5:
                if (keyStates[19] < 0) {
                    setState((byte) 0);
                    return;
                }
                active = true;
                return;
            case 6:
                if (keyStates[19] < 0) {
                    game.tickPhase();
                    game.onPhaseStart();
                    setState((byte) 7);
                    return;
                }
                moveCursor(4, 2);
                game.animate(frameDelta);
                // Phase 6 keeps animating until dialogId has reached 4000 frameDelta units. For
                // example, at 50 per frame that is 80 frames. Only after that is the game phase
                // checked.
                if (dialogId < 4000) {
                    dialogId += frameDelta;
                    active = true;
                    return;
                }
                if (game.getPhase() != 1) {
                    game.onPhaseStart();
                    setState((byte) 7);
                    return;
                }
                active = true;
                return;
            case 7:
                for (int i = 0; i < game.getPlayerCount(); i++) {
                    if (game.isSeatActive(i)) {
                        game.getPlayer(i).updateResult();
                    }
                }
                // finished is set in phase 10 when the pass count falls to 1 or less. Once it is
                // set, this phase goes straight to 11 without compacting or sorting.
                if (!finished && game.getPassCount() >= 1) {
                    if (game.gameMode == 1) {
                        compactSlots(board.units);
                        sortItems(board, board.units, 1, 0, board.countUnits());
                    } else if (game.gameMode == 2) {
                        sortItems(board, board.units, 1, 0, board.units.length - 1);
                    } else if (game.gameMode == 3) {
                        for (int i = 0; i < game.players.length; i++) {
                            // If clearMatches reports true, gamePhase stays at 7 and the whole
                            // case is retried next frame.
                            if (clearMatches(game.players[i])) {
                                return;
                            }
                        }
                        compactSlots(board.units);
                        sortItems(board, board.units, 4, 0, board.countUnits());
                    }
                    setState((byte) 8);
                    return;
                }
                setState((byte) 11);
                return;
            case 8:
                // A labelled break out of this block skips the reset of p.selection and continues
                // at the planMove check.
                modeCheck: {
                    if (game.gameMode == 0) {
                        if (p.isAltMode()) {
                            cursorVisible = true;
                        }
                        if (game.getPhase() == 5) {
                            setState((byte) 12);
                            return;
                        }
                        if (game.stage == 3 && CardGame.suitRank((int) p.getResult()) == 0) {
                            p.setState((byte) 12);
                            setState((byte) 10);
                            return;
                        }
                        if (game.stage == 5 && (game.teamCalled[p.group] & 1 << p.index) == 0
                                && !game.noWinFlags()) {
                            p.setState((byte) 12);
                            setState((byte) 10);
                            return;
                        }
                    } else if (game.gameMode == 1) {
                        setMenuState(-1);
                        if (game.phase < 4) {
                            // State 12 moves to 13, and both 12 and 13 then reset selection. State
                            // 14 sets phase 2 and moves to 15. State 16 counts a round only when
                            // the turn is back at the lead seat.
                            switch (p.getState()) {
                            case 12:
                                p.setState((byte) 13);
                                break;
                            case 13:
                                break;
                            case 14:
                                game.phase = 2;
                                p.setState((byte) 15);
                                if (p.isAltMode()) {
                                    setMenuState(5);
                                }
                                break modeCheck;
                            case 16:
                                if (game.currentSeat == game.leadSeat) {
                                    game.roundIndex++;
                                }
                                break modeCheck;
                            default:
                                break modeCheck;
                            }
                            p.selection = 0;
                            if (p.isAltMode()) {
                                setMenuState(7);
                            }
                        } else if (game.getPhase() != 4 && game.getPhase() == 5) {
                            setState((byte) 12);
                            return;
                        }
                    } else if (game.gameMode == 3) {
                        boolean restore;
                        // The hint and attack path is taken when randomRange(0, 100) returns below
                        // 15, and never in round 0.
                        if (game.roundIndex != 0 && randomRange(0, 100) < 15) {
                            loadHintText();
                            restore = true;
                        } else {
                            restore = false;
                        }
                        aiAttackChosen = restore;
                        if (restore) {
                            cooldown = 25;
                            // pick the first player that is neither involved nor the current one
                            int count = 0;
                            do {
                                candidateUnit = game.players[count];
                                count++;
                            } while (candidateUnit == currentUnit || candidateUnit == board
                                    || candidateUnit == game.getCurrentPlayer());
                        }
                        // difficulty is reset to 0 on every mode-3 pass through phase 8. When the
                        // attack path was taken, loadHintText runs a second time here.
                        CardGame.difficulty = 0;
                        loadHintText();
                    } else if (game.gameMode == 2) {
                        if (game.phase == 4) {
                            setState((byte) 10);
                            return;
                        }
                        if (game.getPhase() == 5) {
                            setState((byte) 12);
                            return;
                        }
                    }
                }
                // gamePhase is 8 on entry to this case, so this test only succeeds if planMove
                // itself moved the game to phase 13 or 14. Checking it after the call keeps
                // setState(9) from overwriting that phase.
                if (p.isStandardMode() && game.gameMode != 3) {
                    p.planMove();
                    if (gamePhase == 13 || gamePhase == 14) {
                        break;
                    }
                }
                setState((byte) 9);
                return;
            case 9:
                // Computer players wait until timer has reached 1000 frameDelta units before their
                // move is applied.
                if (p.isStandardMode() && game.gameMode != 3 && (timer += frameDelta) < 1000) {
                    return;
                }
                if (game.gameMode == 0) {
                    if (game.stage == 2 || game.stage == 4) {
                        if (CardGame.suitRank((int) p.getResult()) != 0) {
                            // Each team keeps one bit per player index. Index 2, for example, sets
                            // the value 4 in teamPassed[group].
                            game.teamPassed[p.group] |= 1 << p.getIndex();
                        }
                        if (game.isHighScore()) {
                            game.teamCalled[p.group] |= 1 << p.getIndex();
                        }
                        p.setState((byte) 12);
                        setState((byte) 10);
                        return;
                    }
                } else if (game.gameMode == 1) {
                    if (game.phase == 4) {
                        if (menuState != 8) {
                            setMenuState(8);
                        }
                        if (!hasInput()) {
                            resetGameState();
                            return;
                        }
                        break;
                    }
                    if (game.phase == 5 || p.getState() == 16) {
                        setState((byte) 10);
                        return;
                    }
                }
                if (p.isStandardMode()) {
                    AiPlayer current = game.getCurrentPlayer();
                    // Maps the player state to a display state. States 0 and 1 show 3 plus
                    // chosenMove when a move was chosen, so move 2 shows 5. Otherwise they show 0.
                    switch (current.getState()) {
                    case 0:
                    case 1:
                        if (current.chosenMove >= 0) {
                            current.setDisplayState(3 + current.chosenMove);
                            break;
                        }
                        current.setDisplayState(0);
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 11:
                        current.setDisplayState(2);
                        break;
                    case 9:
                        current.setDisplayState(2);
                        break;
                    case 10:
                    case 21:
                    case 22:
                        current.setDisplayState(1);
                        break;
                    default:
                        break;
                    }
                    game.onCardPlayed();
                    setState((byte) 10);
                    return;
                }
                // For a player that is not a computer player, the card is committed when hasInput
                // reports false, unless phase 13 or 14 was entered this frame.
                if (!hasInput()) {
                    if (gamePhase != 13 && gamePhase != 14) {
                        game.onCardPlayed();
                        calledScotch = false;
                        setMenuState(-1);
                        setState((byte) 10);
                        return;
                    }
                    break;
                }
                // In mode 3, any difficulty other than 1, 2 or 3 ends the turn at once.
                if (game.gameMode == 3 && CardGame.difficulty != 2 && CardGame.difficulty != 1
                        && CardGame.difficulty != 3) {
                    setState((byte) 10);
                    return;
                }
                break;
            case 10:
                // Phase 10 only acts while cursorVisible is set. Otherwise it makes no transition
                // and waits.
                if (cursorVisible) {
                    // A single remaining slot ends the round via phase 16.
                    if (game.getSlotCount() == 1) {
                        setState((byte) 16);
                        return;
                    }
                    if (game.gameMode == 0) {
                        p = game.getCurrentPlayer();
                        byte state = p.getState();
                        int count = game.seatDistance(p.index);
                        boolean move;
                        switch (state) {
                        case 1:
                            setState((byte) 11);
                            move = false;
                            break;
                        case 2:
                            if (p.chosenMove != -1) {
                                int i = game.players.length;
                                // Visits every other seat from the last index down. A teammate
                                // adopts chosenMove when baseValue + 15 beats the roll. An
                                // opponent needs the progress roll and the baseValue roll to both
                                // succeed.
                                while (--i >= 0) {
                                    if (p.index != i) {
                                        AiPlayer player = game.getPlayer(i);
                                        boolean wild = player.progress > randomRange(0, 100);
                                        if (player.group == p.group) {
                                            // teammates may adopt the chosen move
                                            if (player.baseValue + 15 > randomRange(0, 100)) {
                                                if (player.kind != p.chosenMove) {
                                                    // alertTimer and hintTimer are cleared only when the
                                                    // stored move actually changes.
                                                    alertTimer = 0;
                                                }
                                                player.kind = p.chosenMove;
                                            }
                                            continue;
                                        }
                                        if (wild && player.baseValue > randomRange(0, 100)) {
                                            if (player.targetTypes[game.getPlayerSide(p.index)] != p.chosenMove) {
                                                hintTimer = 0;
                                            }
                                            player.targetTypes[game.getPlayerSide(p.index)] = p.chosenMove;
                                            player.findOpponent().targetTypes[game.getPlayerSide(p.index)] =
                                                    p.chosenMove;
                                            p.findOpponent().kind = p.chosenMove;
                                        }
                                    }
                                }
                            }
                            setState((byte) 9);
                            move = false;
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 11:
                            game.skipInvalidTurns();
                            setState((byte) 8);
                            move = false;
                            break;
                        case 9:
                        case 10: {
                            boolean match = game.canFollowSuit(p);
                            // While the seat distance is under 2 and the player can follow suit,
                            // the turn simply advances.
                            if (count < 2 && match) {
                                game.advanceKIndex();
                                move = true;
                                break;
                            }
                            game.inAction = false;
                            game.moveFlag = false;
                            // Stage 6 is reached when a negative team score meets a last player
                            // who is out. It is also reached when the team score plus each hand
                            // score reaches winThreshold. For example, with a threshold of 100, a
                            // score of 80 with hand scores of 25 and 30 gives 105 and 110, so both
                            // reach it.
                            if (game.teamScores[game.phaseIndex()] < 0) {
                                if (game.isOut(game.lastPlayerSeat)) {
                                    game.stage = 6;
                                }
                            } else if (game.teamScores[game.phaseIndex()] + game.handScores[0] >= CardGame.winThreshold
                                    && game.teamScores[game.phaseIndex()] + game.handScores[1] >= CardGame.winThreshold) {
                                game.stage = 6;
                            }
                            setState((byte) 11);
                            move = false;
                            break;
                        }
                        default:
                            move = true;
                            break;
                        }
                        // A handled state leaves the switch here. Only the default case falls
                        // through to the shared turn advance below.
                        if (!move) {
                            break;
                        }
                    }
                    if (game.gameMode == 1) {
                        p = game.getCurrentPlayer();
                        byte state = p.getState();
                        boolean move = true;
                        if (game.phase > 1 && game.phase < 4) {
                            switch (state) {
                            case 13:
                                // These branches assign gamePhase directly instead of calling
                                // setState. The player state then decides how phase 8 continues on
                                // the next frame.
                                gamePhase = 8;
                                p.setState((byte) 14);
                                move = false;
                                break;
                            case 14:
                                gamePhase = 8;
                                move = false;
                                break;
                            case 15:
                                gamePhase = 8;
                                p.setState((byte) 16);
                                game.phase = 3;
                                move = false;
                                break;
                            case 16:
                                p.setState((byte) 13);
                                game.phase = 2;
                                move = true;
                                break;
                            case 17:
                                game.nudgeLeft = 0;
                                if (p.isStandardMode()) {
                                    game.chooseMelds(p.occupancy, p.counters, p.probabilities);
                                }
                                game.clearDeckFlags();
                                cursorStep = 0;
                                boardIndex = 0;
                                // cursorB and highScore both start at the current seat. cursorStep
                                // is cleared again after tryRemoveCell.
                                cursorB = highScore = game.currentSeat;
                                p.count = tryRemoveCell(p, p.selection);
                                cursorStep = 0;
                                game.phase = 4;
                                move = false;
                                break;
                            default:
                                break;
                            }
                        }
                        if (!move) {
                            break;
                        }
                    }
                    if (game.gameMode == 2) {
                        game.runPhase((byte) 1);
                        p = game.getCurrentPlayer();
                        if (game.phase == 3) {
                            sound.seek(1, 1);
                            p.setDisplayState(21);
                            sound.setOrigin(CardGame.cardPositions[p.index][0],
                                    CardGame.cardPositions[p.index][1]);
                        }
                    }
                    if (game.gameMode == 3 && !canProceed()) {
                        break;
                    }
                    // A true result from advanceKIndex means another turn, which returns to phase
                    // 8. Otherwise the trick ends in phase 11.
                    if (game.advanceKIndex()) {
                        if (game.phase < 4 && game.gameMode == 1) {
                            if (skipRequested) {
                                timer = 0;
                                gamePhase = 15;
                                skipRequested = false;
                            }
                            // Re-enters update so phase 15 starts its 2000-unit wait in this same
                            // frame. The recursion is only one level deep, because case 15 never
                            // reaches this line.
                            if (gamePhase == 15) {
                                update();
                                return;
                            }
                        }
                        if (game.gameMode == 3) {
                            CardGame.difficulty = 0;
                        }
                        setState((byte) 8);
                        return;
                    }
                    // Marks the deal finished so that the next phase 7 skips sorting.
                    if (game.getPassCount() <= 1) {
                        finished = true;
                    }
                    setState((byte) 11);
                    return;
                }
                break;
            case 11:
                switch (game.gameMode) {
                case 0: {
                    boolean swap = true;
                    int count = game.getDealtCount();
                    switch (game.phase) {
                    case 2:
                        // If any dealt player is still in state 1, play moves to phase 4 and every
                        // dealt player takes a turn. Otherwise sweepFlag is counted and the deal
                        // moves to phase 3, which returns to phase 1 on the next pass.
                        for (int i = 0; i < count; i++) {
                            if (game.getPlayer(i).getState() == 1) {
                                swap = false;
                                break;
                            }
                        }
                        if (swap) {
                            game.sweepFlag++;
                            game.phase = 3;
                            game.stage = -1;
                            break;
                        }
                        game.phase = 4;
                        game.stage = 0;
                        for (int k = 0; k < count; k++) {
                            game.getPlayer(k).takeTurn();
                        }
                        break;
                    case 3:
                        game.phase = 1;
                        break;
                    case 4:
                        if (!game.inAction) {
                            // The stage advances while no action is pending. It skips stage 3
                            // unless both team flags are set, and skips stage 5 unless both or
                            // neither win flags are set. Any stage past 5 leads to phase 5.
                            game.stage++;
                            if (game.stage == 3 && !game.bothTeamFlagsSet()) {
                                game.stage++;
                            } else if (game.stage == 5 && !game.bothWinFlagsSet() && !game.noWinFlags()) {
                                game.stage++;
                            }
                        }
                        if (game.stage > 5) {
                            game.phase = 5;
                            setMenuState(-1);
                        }
                        break;
                    case 5:
                        game.resetTrick();
                        break;
                    default:
                        break;
                    }
                    break;
                }
                case 1: {
                    int count = game.getDealtCount();
                    switch (game.phase) {
                    case 3:
                        game.phase = 2;
                        break;
                    case 4: {
                        boolean playing = true;
                        // The first pass puts every dealt player into state 18 and stays in phase
                        // 4. Phase 5 follows only on a pass where every player was already in
                        // state 18.
                        for (int i = 0; i < count; i++) {
                            AiPlayer player = game.getPlayer(i);
                            if (player.getState() != 18) {
                                player.setState((byte) 18);
                                playing = false;
                            }
                        }
                        if (playing) {
                            game.phase = 5;
                        }
                        break;
                    }
                    default:
                        break;
                    }
                    break;
                }
                case 2:
                    switch (game.phase) {
                    case 2:
                        game.phase = 3;
                        break;
                    case 3: {
                        game.phase = 4;
                        int team = game.findLeadIndex();
                        String text = getText(1864) + (team == 0 ? getText(1866) : getText(1865));
                        if (team == 0) {
                            text += game.players[team].name.toLowerCase();
                            break;
                        }
                        text += game.players[team].name;
                        break;
                    }
                    case 4: {
                        int count = board.countUnits();
                        // All four kitty entries are cleared before the unit count decides between
                        // another phase 3 and the end of scoring.
                        for (int i = 0; i < 4; i++) {
                            game.kitty[i] = null;
                        }
                        if (count > 0) {
                            game.phase = 3;
                            break;
                        }
                        game.score = 0;
                        game.phase = 5;
                        break;
                    }
                    case 5:
                        game.resetRound();
                        CardGame.telopLevel = null;
                        game.phase = 6;
                        break;
                    default:
                        break;
                    }
                    break;
                case 3:
                    game.roundIndex++;
                    inAction = 0;
                    break;
                default:
                    break;
                }
                // After the per-mode step, game phase 1 goes back to gamePhase 6 with game phase
                // 2. A game phase above 5 restarts at gamePhase 3 with game phase 0. Anything else
                // continues in gamePhase 8.
                if (game.phase == 1) {
                    setState((byte) 6);
                    game.pendingFlag = 0;
                    game.phase = 2;
                } else if (game.phase > 5) {
                    setState((byte) 3);
                    game.phase = 0;
                } else {
                    setState((byte) 8);
                }
                sound.markDirty();
                game.resetCurrentToLead();
                return;
            case 12:
                timer += frameDelta;
                if (animFrame != -1 && game.gameMode == 0) {
                    return;
                }
                // Continues once the sound has finished and a confirm key is down. In mode 0 it
                // also continues by itself after timer passes 6000, while phaseCounter is below 4.
                if (sound.isFinished() && (keyStates[5] < 0 || keyStates[11] < 0 || keyStates[19] < 0
                        || game.gameMode == 0 && timer > 6000 && game.phaseCounter < 4)) {
                    sound.seek(0, 1);
                    randomRange(0, 5);
                    switch (game.gameMode) {
                    case 0:
                        clearSelections();
                        if (!game.dealNext()) {
                            if (game.isRoundOver()) {
                                setState((byte) 16);
                                break;
                            }
                            setState((byte) 11);
                            break;
                        }
                        // animFrames keeps the last hand scores seen here. markDirty is called
                        // only when the new deal leaves both scores unchanged.
                        if (animFrames[0] == game.handScores[0] && animFrames[1] == game.handScores[1]) {
                            sound.markDirty();
                        }
                        animFrames[0] = game.handScores[0];
                        animFrames[1] = game.handScores[1];
                        break;
                    case 1:
                        if (!game.nextHand()) {
                            if (game.isRoundOver()) {
                                setState((byte) 16);
                                break;
                            }
                            game.phase = 0;
                            game.onPhaseStart();
                            game.phase = 1;
                            setState((byte) 2);
                        }
                        break;
                    case 2:
                        if (!game.scoreRound()) {
                            if (game.isRoundOver()) {
                                setState((byte) 16);
                                break;
                            }
                            setState((byte) 11);
                        }
                        break;
                    case 3:
                        if (game.isRoundOver()) {
                            setState((byte) 16);
                            break;
                        }
                        game.phase = 0;
                        game.toggleRound();
                        setState((byte) 2);
                        break;
                    default:
                        break;
                    }
                    timer = 0;
                    return;
                }
                break;
            case 13:
                // Phases 13 and 14 use timer as a step counter 0..3, advanced by one per step
                // rather than by frameDelta. They rely on timer being 0 when the phase is entered.
                if (timer == 0) {
                    p.setDisplayState(21);
                    sound.seek(1, 1);
                    game.nudgeLeft = 0;
                    game.nudgeRight = -1;
                    timer++;
                    return;
                }
                if (timer == 1) {
                    if (sound.isFinished()) {
                        game.nudgeRight = 0;
                        timer++;
                        return;
                    }
                    break;
                }
                if (timer == 2) {
                    if (p.isStandardMode()) {
                        // kitty[1] must be set here. Its offset rises by one per frame and is
                        // clamped to 0 once it passes 0, so an offset of -18 takes 19 frames.
                        game.kitty[1].offset++;
                        if (game.kitty[1].offset > 0) {
                            game.kitty[1].offset = 0;
                            timer++;
                            return;
                        }
                        break;
                    }
                    timer++;
                    return;
                }
                if (timer == 3) {
                    if (p.isStandardMode()) {
                        setState((byte) 9);
                        return;
                    }
                    setState((byte) 10);
                    return;
                }
                break;
            case 14:
                if (timer == 0) {
                    if (p.isStandardMode()) {
                        p.placeUnit(infoPanel, 7);
                    }
                    timer++;
                    return;
                }
                if (timer == 1) {
                    if (p.isStandardMode()) {
                        p.setDisplayState(21);
                        game.nudgeRight = game.nudgeLeft;
                        game.nudgeLeft = 0;
                        sound.seek(1, 1);
                        if (infoPanelOpen) {
                            // An open info panel moves kitty[0] into kitty[1] and empties
                            // kitty[0].
                            game.kitty[1] = game.kitty[0];
                            game.kitty[0] = null;
                        }
                        timer++;
                        return;
                    }
                    sound.seek(1, 1);
                    game.nudgeRight = 1;
                    if (infoPanelOpen) {
                        game.nudgeRight = -1;
                        game.kitty[1] = game.kitty[0];
                        game.kitty[0] = null;
                    }
                    // The panel starts 18 units back so it can slide into place.
                    infoPanel.offset = -18;
                    p.placeUnit(infoPanel, 7);
                    timer++;
                    return;
                }
                if (timer == 2) {
                    if (sound.isFinished()) {
                        game.nudgeRight = 0;
                        timer++;
                        return;
                    }
                    break;
                }
                if (timer == 3) {
                    // The panel is released before leaving phase 14.
                    infoPanel = null;
                    if (p.isStandardMode()) {
                        game.chooseMelds(p.occupancy, p.counters, p.probabilities);
                        setState((byte) 9);
                        return;
                    }
                    setState((byte) 10);
                    return;
                }
                break;
            case 15:
                // Phase 15 holds for 2000 frameDelta units and then returns to phase 8.
                if ((timer += frameDelta) >= 2000) {
                    setState((byte) 8);
                    return;
                }
                break;
            case 16:
                // handleSelection runs once on entering phase 16, then again every frame in phase
                // 17.
                handleSelection();
                setState((byte) 17);
                return;
            case 17:
                handleSelection();
                return;
            case 18:
            case 19: {
                // Phases 18 and 19 wait until key 18, 5 or 11 is down.
                if (keyStates[18] >= 0 && keyStates[5] >= 0 && keyStates[11] >= 0) {
                    break;
                }
                clearScreen();
                // A cardSettings[2] value of 0 or 1 clears one byte of saveData, if saveData is
                // present, and sets exitCode to 2. A value of 2 leaves both untouched.
                if (cardSettings[2] != 2) {
                    if (saveData != null) {
                        if (cardSettings[2] == 0) {
                            saveData[5] = 0;
                        } else if (cardSettings[2] == 1) {
                            saveData[54] = 0;
                        }
                    }
                    exitCode = 2;
                }
                moveCursor(-1, -1);
                active = true;
                handleKey(8);
                loadDefaults();
                break;
            }
            default:
                break;
            }
            return;
        }
        updateIntro();
    }
}
