import java.io.InputStream;

import javax.microedition.lcdui.Canvas;

/**
 * All game and menu state is held in static fields, so every instance of this canvas shares one
 * copy of it.
 */
public final class Globals extends Canvas implements Runnable {

    private static int              frameDelayMs          = 62;
    static int                      frameDelta;
    /**
     * A negative entry means the key is down this frame. Most actions accept either of a pair of
     * indices, such as 5 or 11 for the select action.
     */
    private static byte[]           keyStates;
    private static int              boardFlags;
    private static int              boardMask;
    private static int[]            cellStateA;
    private static int[]            cellStateB;
    private static int              boardHeight           = 804;
    private static String           statusText;
    private static InputStream      resourceStream;
    public static byte[]            dataBuffer;
    public static int[]             palette;
    private static boolean          bottomPanelDirty;
    private static int[]            counters;
    private static boolean          dirty;
    public static byte              gamePhase;
    public static byte              menuState;
    private static byte             lastSaveFlag;
    public static CardGame          game;
    private static AiPlayer         board;
    public static boolean           active;
    private static boolean          redrawPending;
    public static boolean           flagR;
    private static short[][]        itemDefs;
    /**
     * -1 means idle. 0 means a confirm key was held on an earlier frame and the action fires on
     * release.
     */
    private static int              blinkTimer;
    /**
     * One cursor is shared by all menu states, so each state resets or reuses it on entry.
     */
    public static int               cursor2;
    private static int              levelOffset;
    private static int              baseOffset;
    private static int              comboCount;
    private static int              itemCount;
    /**
     * Sub-state within a menuState: 1 and 2 in state 5, 3 and 4 in state 9, 5 to 8 in state 8.
     */
    private static int              lifeCount;
    private static int              bulletCount;
    private static int              dialogId;
    private static int              fadeAlpha;
    private static int              moveCounter;
    private static int              pickedIndex;
    private static int              cursorStep;
    private static int              boardIndex;
    private static int              cursorB;
    /**
     * Number of pieces currently selected in mode 3.
     */
    private static int              counter;
    public static int               selectedSlot;
    public static int               energy;
    public static AiPlayer          leftScreen;

    private static boolean updateGame() {
        // Key 16 toggles flagR only once gamePhase is past 7. bottomPanelDirty is set whenever the
        // press leaves flagR false.
        if (keyStates[16] < 0) {
            if (gamePhase > 7) {
                flagR = !flagR;
                active = true;
            }
            if (!flagR) {
                bottomPanelDirty = true;
            }
        }
        // While flagR is set, every frame ends here with the soft key label cleared, so no menu
        // state handles input.
        if (flagR) {
            setSoftKey(4, -1);
            return true;
        }
        menuSwitch:
        switch (menuState) {
            case 0:
                if (blinkTimer > -1 && blinkTimer < 0) {
                    blinkTimer++;
                    return true;
                }
                // Confirm fires on release. While key 18, 5 or 11 is held, the else branch resets
                // blinkTimer to 0. The first frame with all three up sees blinkTimer >= 0, runs
                // the item under the cursor and parks blinkTimer at -1, so the item runs once per
                // press.
                if (keyStates[18] >= 0 && keyStates[5] >= 0 && keyStates[11] >= 0) {
                    if (blinkTimer >= 0) {
                        blinkTimer = -1;
                        moveCounter = 0;
                        // From column 6 on, itemDefs[comboCount] lists the ids of its child items.
                        // Column 3 of a child gives its kind: 0 opens it as a submenu, 5 runs an
                        // action, and 1 sends its base action plus levelOffset.
                        if (itemDefs[itemDefs[comboCount][6 + cursor2]][3] == 0) {
                            baseOffset = cursor2 + 1;
                            cursor2 = 0;
                        } else if (itemDefs[itemDefs[comboCount][6 + cursor2]][3] == 5) {
                            if (itemDefs[itemDefs[comboCount][6 + cursor2]][1] == 1576) {
                                menuState = 6;
                                itemCount = board.moveCount();
                            } else if ((byte) itemDefs[itemDefs[comboCount][6 + cursor2]][2] == 11) {
                                setState(3);
                            } else {
                                board.sendAction((byte) itemDefs[itemDefs[comboCount][6 + cursor2]][2]);
                                return false;
                            }
                            cursor2 = 0;
                        } else if (itemDefs[itemDefs[comboCount][6 + cursor2]][3] == 1) {
                            board.sendAction((byte) (itemDefs[itemDefs[comboCount][6 + cursor2]][2] + levelOffset));
                            levelOffset = 0;
                            return false;
                        }
                    } else if (keyStates[1] >= 0 && keyStates[8] >= 0) {
                        if (keyStates[2] >= 0 && keyStates[14] >= 0) {
                            if (keyStates[19] < 0 && itemDefs[comboCount][5] != -1) {
                                // Soft key 19 goes back to the parent id held in column 0, except
                                // at an item whose column 5 is -1.
                                baseOffset = itemDefs[comboCount][0];
                                cursor2 = 0;
                            }
                        } else {
                            // Up and down wrap the cursor over 0 .. itemCount-1.
                            if (++cursor2 > itemCount - 1) {
                                cursor2 = 0;
                            }
                        }
                    } else {
                        if (--cursor2 < 0) {
                            cursor2 = itemCount - 1;
                        }
                    }
                } else {
                    blinkTimer = 0;
                }
                if (itemDefs[itemDefs[comboCount][6 + cursor2]][3] == 1) {
                    // A kind 1 item has length - 6 options. Left and right cycle levelOffset over
                    // 0 .. i-1 with wrap-around, and levelOffset returns to 0 once the action is
                    // sent.
                    int i = itemDefs[itemDefs[comboCount][6 + cursor2]].length - 6;
                    if (keyStates[3] >= 0 && keyStates[10] >= 0) {
                        if (keyStates[4] >= 0 && keyStates[12] >= 0) {
                        } else {
                            if (++levelOffset > i - 1) {
                                levelOffset = 0;
                            }
                        }
                    } else {
                        if (--levelOffset < 0) {
                            levelOffset = i - 1;
                        }
                    }
                }
                active = true;
                break;

            case 1:
                {
                    int handSize = game.handSize();
                    // Only seats 1 to 3 are summed, so bids[0] never counts toward the dealer
                    // restriction.
                    int sumOfBids = game.bids[1] + game.bids[2] + game.bids[3];
                    if (keyStates[5] < 0 || keyStates[11] < 0) {
                        game.bids[board.seat] = cursor2;
                        board.sendAction((byte) 20);
                        return false;
                    } else if (keyStates[4] < 0 || keyStates[12] < 0) {
                        cursor2++;
                        // When handSize > 1, the dealer may not bid a value that makes all bids
                        // add up to handSize. Stepping up onto that value skips one further. When
                        // nobody else has bid, the forbidden value is handSize itself, so the step
                        // goes back down instead. Example: handSize 5 and the others bid 3; moving
                        // from 1 to 2 would total 5, so the cursor lands on 3.
                        if (board.seat == game.dealer && handSize > 1 && ((cursor2 + sumOfBids) == handSize)) {
                            cursor2 = sumOfBids != 0 ? cursor2 + 1 : cursor2 - 1;
                        }
                        cursor2 = Math.min(handSize, cursor2);
                    } else if (keyStates[3] < 0 || keyStates[10] < 0) {
                        cursor2--;
                        if (board.seat == game.dealer && handSize > 1 && ((cursor2 + sumOfBids) == handSize)) {
                            // Stepping down onto the forbidden total skips one lower. At 0 with
                            // the others already at handSize it moves to 1 instead, and the clamp
                            // below keeps the cursor at 0 or above.
                            cursor2 = (cursor2 == 0 && sumOfBids == handSize) ? cursor2 + 1 : cursor2 - 1;
                        }
                        cursor2 = Math.max(0, cursor2);
                    }
                    // Covers a cursor that is already on a forbidden 0 because the others bid
                    // exactly handSize, a case no key press has corrected.
                    if (board.seat == game.dealer && handSize > 1 && ((cursor2 + sumOfBids) == handSize)) {
                        if (cursor2 == 0 && sumOfBids == handSize) {
                            cursor2 = cursor2 + 1;
                        }
                    }
                }
                break;

            case 2:
                if (keyStates[1] < 0 || keyStates[8] < 0 || keyStates[2] < 0 || keyStates[14] < 0) {
                    // dirty serves as the yes/no choice of this dialog. Up or down flips it, and
                    // confirm acts on it.
                    dirty = !dirty;
                    redrawPending = true;
                } else if (keyStates[5] < 0 || keyStates[11] < 0) {
                    if (dirty) {
                        board.sendAction((byte) 17);
                        return false;
                    }
                    // Cancelling undoes the pending play. pendingIndex is cleared, the
                    // highest-index selected piece is deselected, the earlier menu state is
                    // restored from lastSaveFlag, and lifeCount returns to 1.
                    game.currentPlayer().pendingIndex = -1;
                    Piece[] ld = game.currentPlayer().pieces;
                    int i = ld.length - 1;
                    do {
                        if (i <= -1) {
                            break;
                        } else if (ld[i] != null && ld[i].selected) {
                            ld[i].selected = false;
                            break;
                        }
                        i--;
                    } while (true);
                    dialogId = -1;
                    menuState = lastSaveFlag;
                    lifeCount = 1;
                }
                break;

            case 3:
                {
                    // Same yes/no toggle as state 2. Here confirm acts on the press rather than on
                    // release.
                    if (keyStates[1] < 0 || keyStates[8] < 0 || keyStates[2] < 0 || keyStates[14] < 0) {
                        dirty = !dirty;
                        redrawPending = true;
                    } else if ((keyStates[5] >= 0 && keyStates[11] >= 0)) {
                    } else {
                        if (dirty) {
                            board.sendAction((byte) 11);
                            return false;
                        } else {
                            board.sendAction((byte) 12);
                            setState(0);
                            active = true;
                        }
                    }
                }
                break;

            case 5:
                {
                    setSoftKey(4, -1);
                    AiPlayer lf;
                    Piece[] lds;
                    itemCount = (lds = (lf = game.currentPlayer()).listPieces()).length;
                    if (lifeCount == 2) {
                        boolean noneSelected = true;
                        for (int i = 0; i < lds.length; i++) {
                            // Selected pieces rise 3 per frame until offset is -18 or below;
                            // starting from 0 that takes six frames. The mode's action runs only
                            // on a frame where no piece moved.
                            if (lds[i] != null && lds[i].selected && lds[i].offset > -18) {
                                lds[i].offset -= 3;
                                noneSelected = false;
                            }
                        }
                        if (noneSelected) {
                            int found = -1;
                            switch (game.mode) {
                                case 0:
                                case 2:
                                    return false;

                                case 1:
                                    for (int i = lds.length - 1; i > -1; i--) {
                                        if (lds[i] != null && lds[i].selected) {
                                            found = i;
                                            break;
                                        }
                                    }
                                    if (found != -1) {
                                        game.playedIndex = -1;
                                        playCard(lf, found);
                                        switchMode((byte) 13);
                                        return false;
                                    }
                                    break;

                                case 3:
                                    // Removes counter pieces, each pass taking the highest-index
                                    // selected one, then rearranges lds. The count is passed on as
                                    // energy before counter is cleared.
                                    for (int i = 0; i < counter; i++) {
                                        for (int j = lds.length - 1; j >= 0; j--) {
                                            if (lds[j] != null && lds[j].selected) {
                                                removeCard(lf, j);
                                                break;
                                            }
                                        }
                                    }
                                    arrangePieces(lds);
                                    energy = counter;
                                    counter = 0;
                                    CardGame.pendingAction = 3;
                                    return false;

                                default:
                                    break;
                            }
                        }
                    } else if (lifeCount == 1) {
                        for (int i = 0; i < lds.length; i++) {
                            if (lds[i] != null && lds[i].selected) {
                                setSoftKey(4, 1);
                                break;
                            }
                        }

                        if (keyStates[3] >= 0 && keyStates[10] >= 0) {
                            if (keyStates[4] >= 0 && keyStates[12] >= 0) {
                                if (keyStates[5] >= 0 && keyStates[11] >= 0) {
                                    if (keyStates[19] < 0) {
                                        // Modes 0 and 2 leave through break menuSwitch and skip
                                        // the search below. Modes 1 and 3 fall through to it, so
                                        // any selected piece also moves to lifeCount 2 with
                                        // validSelection cleared.
                                        switch (game.mode) {
                                            case 0:
                                            case 2:
                                                for (int i = lds.length - 1; i >= 0; i--) {
                                                    if (lds[i] != null && lds[i].selected) {
                                                        lifeCount = 2;
                                                        break;
                                                    }
                                                }
                                                break menuSwitch;

                                            case 1:
                                                break;

                                            case 3:
                                                if (counter > 0) {
                                                    lifeCount = 2;
                                                }
                                                break;

                                            default:
                                                break menuSwitch;
                                        }
                                        int found = -1;
                                        for (int i = lds.length - 1; i > -1; i--) {
                                            if (lds[i] != null && lds[i].selected) {
                                                found = i;
                                                break;
                                            }
                                        }
                                        if (found != -1) {
                                            lifeCount = 2;
                                            lf.validSelection = false;
                                        }
                                    } else {
                                        if (keyStates[17] < 0) {
                                            if (game.mode == 1) {
                                                int found = -1;
                                                for (int i = lds.length - 1; i > -1; i--) {
                                                    if (lds[i] != null && lds[i].selected) {
                                                        found = i;
                                                        break;
                                                    }
                                                }
                                                // Only a mode 1 selection that passed the validity
                                                // check is carried into state 2 as pendingIndex.
                                                if (found != -1 && game.currentPlayer().validSelection) {
                                                    game.currentPlayer().pendingIndex = (byte) found;
                                                    setState(2);
                                                }
                                            } else if (game.mode == 3 && counter == 0 && canInteract()) {
                                                leftScreen = board;
                                                CardGame.pendingAction = 4;
                                                return false;
                                            }
                                        }
                                    }
                                } else {
                                    boolean flag = false;
                                    if (cursor2 < lds.length) {
                                        switch (game.mode) {
                                            case 0:
                                            case 3:
                                                flag = true;
                                                break;

                                            case 1:
                                            case 2:
                                                {
                                                    int lastSelectedIndex = -1;
                                                    int selectedCount = 0;
                                                    for (int i = lds.length; --i >= 0;) {
                                                        if (lds[i] != null && lds[i].selected) {
                                                            selectedCount++;
                                                            lastSelectedIndex = i;
                                                        }
                                                    }
                                                    // In modes 1 and 2 at most one piece is selected.
                                                    // While another piece is selected, confirm on any
                                                    // other index does nothing, and only the selected
                                                    // piece can be toggled off.
                                                    if (selectedCount >= 1 && lastSelectedIndex != cursor2) {
                                                        break;
                                                    }
                                                    // Every path inside this block leaves flag false. In
                                                    // mode 2, a card whose bit is clear in playableMask
                                                    // is therefore never toggled, whatever the lead and
                                                    // trump situation.
                                                    if (game.mode == 2 && (game.playableMask(board) & 1 << cursor2) == 0) {
                                                        byte leadSuit = game.trickPieces[game.leadIndex].suit();
                                                        Piece leadPiece = game.leadPiece();
                                                        if (lds[cursor2].suit() != leadSuit) {
                                                            if (board.countSuit((byte) leadSuit) != 0) {
                                                                new StringBuffer().append(getText(1867)).append(getText(leadSuit + 1869))
                                                                        .toString();
                                                                break;
                                                            }
                                                            int trumpCount;
                                                            if ((trumpCount = board.countSuit(game.trickPieces[4].suit())) > 1) {
                                                                byte trumpSuit = game.trickPieces[4].suit();
                                                                boolean beatsLead = false;
                                                                if (leadPiece.suit() == trumpSuit) {
                                                                    for (int i = 0; i < lds.length; i++) {
                                                                        if (lds[i] != null && lds[i].suit() == trumpSuit
                                                                                && CardGame.weight(leadPiece.value()) < CardGame.weight(lds[i].value())) {
                                                                            beatsLead = true;
                                                                        }
                                                                    }
                                                                }
                                                                if (beatsLead) {
                                                                    getText(1874);
                                                                    break;
                                                                }
                                                                getText(1873);
                                                                break;
                                                            }
                                                            if (trumpCount == 1) {
                                                                getText(1873);
                                                            }
                                                            break;
                                                        }
                                                        if (leadPiece != null && CardGame.weight(lds[cursor2].value()) < CardGame.weight(leadPiece.value())
                                                                && CardGame.weight(lds[cursor2].suit()) == CardGame.weight(leadPiece.suit())) {
                                                            getText(1868);
                                                        }
                                                        break;
                                                    }
                                                    flag = true;
                                                    break;
                                                }

                                            default:
                                                break;
                                        }

                                        if (flag) {
                                            lds[cursor2].selected = !lds[cursor2].selected;
                                            if (game.mode == 1) {
                                                if (lds[cursor2].selected) {
                                                    // work out whether the newly selected piece forms a valid selection
                                                    int index = cursor2;
                                                    AiPlayer player = lf;
                                                    boolean playable;
                                                    check: {
                                                        // A rank 12 piece is never a valid selection.
                                                        if (lf.pieces[index].rank != 12) {
                                                            // With exactly one match, validity depends only on
                                                            // turnsLeft. Otherwise the hand is re-evaluated
                                                            // without the piece.
                                                            if (matchCount(player, index) == 1) {
                                                                if (game.turnsLeft > 0) {
                                                                    game.updatePlayable(player.ownedMask, player.activeMask, player.tableState);
                                                                    playable = true;
                                                                } else {
                                                                    playable = false;
                                                                }
                                                            } else {
                                                                // The piece's own bit is cleared from ownedMask only
                                                                // for this updatePlayable call and is restored right
                                                                // after. The recomputation therefore sees the hand
                                                                // without that piece, while ownedMask ends the block
                                                                // unchanged.
                                                                player.ownedMask[player.pieces[index].suitIndex] &= ~(1 << player.pieces[index].rank);
                                                                game.updatePlayable(player.ownedMask, player.activeMask, player.tableState);
                                                                player.ownedMask[player.pieces[index].suitIndex] |= 1 << player.pieces[index].rank;
                                                                byte score = 0;
                                                                int highest = game.highestRank(player.activeMask);
                                                                int limit = 4;
                                                                // More than two bits in activeMask rejects the
                                                                // piece. With none, score stays 0 and only the
                                                                // highest and turnsLeft tests decide.
                                                                if (CardGame.countBits(player.activeMask) <= 2) {
                                                                    if (CardGame.countBits(player.activeMask) > 0) {
                                                                        score = Piece.rankScore(player.pieces[index].rank);
                                                                        if (player.pieces[index].rank == 12
                                                                                || CardGame.isOnTable(player.tableState, player.pieces[index])) {
                                                                            playable = false;
                                                                            break check;
                                                                        }
                                                                    }
                                                                    // raisedLimit lifts the threshold for the highest
                                                                    // active rank from rankScore(4) to rankScore(12).
                                                                    if (CardGame.raisedLimit) {
                                                                        limit = 12;
                                                                    }
                                                                    if (score < Piece.rankScore(12) + 1 && highest < Piece.rankScore(limit)
                                                                            && game.turnsLeft > 0) {
                                                                        playable = true;
                                                                    } else {
                                                                        playable = false;
                                                                    }
                                                                } else {
                                                                    playable = false;
                                                                }
                                                            }
                                                        } else {
                                                            playable = false;
                                                        }
                                                    }
                                                    lf.validSelection = playable;
                                                    dialogId = cursor2;
                                                } else {
                                                    lf.validSelection = false;
                                                    dialogId = -1;
                                                }
                                            }
                                            if (game.mode == 3) {
                                                if (lds[cursor2].selected) {
                                                    // Mode 3 caps the selection at 3 when extraSwaps is
                                                    // set, else at 1. Going over deselects the
                                                    // lowest-index other selected piece, so counter
                                                    // stays at the cap. Example: with a cap of 1,
                                                    // selecting A and then B leaves only B selected.
                                                    if (++counter > (CardGame.extraSwaps ? 3 : 1)) {
                                                        for (int i = 0; i < lds.length; i++) {
                                                            if (lds[i] != null && lds[cursor2] != lds[i] && lds[i].selected) {
                                                                lds[i].selected = false;
                                                                counter--;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    counter--;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // This loop skips null slots and needs at least one non-null entry
                                // in lds, or it never ends. In mode 3 the bounds are left to
                                // scrollDown.
                                do {
                                    cursor2++;
                                    if (game.mode == 3) {
                                        scrollDown();
                                    } else {
                                        if (cursor2 > itemCount - 1) {
                                            cursor2 = 0;
                                        }
                                    }
                                } while (lds[cursor2] == null);
                                // In mode 1 a selected piece travels with the cursor: movePiece
                                // shifts it from dialogId to the new index, which becomes the new
                                // dialogId.
                                if (game.mode == 1 && dialogId != -1) {
                                    movePiece(lds, cursor2, dialogId);
                                    dialogId = cursor2;
                                }
                            }
                        } else {
                            // Same as moving down: null slots are skipped, mode 3 relies on
                            // scrollUp, and a selected piece in mode 1 follows the cursor.
                            do {
                                cursor2--;
                                if (game.mode == 3) {
                                    scrollUp();
                                } else {
                                    if (cursor2 < 0) {
                                        cursor2 = itemCount - 1;
                                    }
                                }
                            } while (lds[cursor2] == null);
                            if (game.mode == 1 && dialogId != -1) {
                                movePiece(lds, cursor2, dialogId);
                                dialogId = cursor2;
                            }
                        }
                    }
                    break;
                }

            case 6:
                // Soft key label 5 is shown only when counters[9] is 0 or above 3.
                if (counters[9] > 3 || counters[9] == 0) {
                    setSoftKey(4, 5);
                }
                if (blinkTimer > -1 && blinkTimer < 0) {
                    blinkTimer++;
                    return true;
                } else if (keyStates[18] >= 0 && keyStates[5] >= 0 && keyStates[11] >= 0) {
                    if (blinkTimer >= 0) {
                        blinkTimer = -1;
                        // Same release-to-confirm scheme as state 0: the move under the cursor is
                        // taken once all confirm keys are up.
                        board.chosenMove = board.moveList[cursor2];
                        board.sendAction((byte) 2);
                        setState(0);
                        return false;
                    } else if (keyStates[1] >= 0 && keyStates[8] >= 0) {
                        if (keyStates[2] >= 0 && keyStates[14] >= 0) {
                            if (keyStates[19] < 0) {
                                setSoftKey(4, -1);
                                setState(0);
                                break;
                            }
                        } else {
                            if (++cursor2 > itemCount - 1) {
                                cursor2 = 0;
                            }
                        }
                    } else {
                        if (--cursor2 < 0) {
                            cursor2 = itemCount - 1;
                        }
                    }
                } else {
                    blinkTimer = 0;
                }
                break;

            case 7:
                // Left picks choice 0 and right picks choice 1. Confirm passes true to selectCell
                // for choice 0 and false otherwise, then resets the cursor.
                if (keyStates[3] >= 0 && keyStates[10] >= 0) {
                    if (keyStates[4] >= 0 && keyStates[12] >= 0) {
                        if (keyStates[5] < 0 || keyStates[11] < 0) {
                            if (cursor2 == 0) {
                                selectCell(game.currentPlayer(), true);
                            } else {
                                selectCell(game.currentPlayer(), false);
                            }
                            cursor2 = 0;
                            switchMode((byte) 14);
                            return false;
                        }
                    } else {
                        cursor2 = 1;
                    }
                } else {
                    cursor2 = 0;
                }
                break;

            case 8:
                {
                    setSoftKey(4, -1);
                    AiPlayer lf = game.players[boardIndex];
                    // This player's bit, added to cursorStep once they have placed a piece.
                    int playerBit = (1 << boardIndex);
                    Piece ld = null;
                    if (pickedIndex != -1) {
                        ld = lf.pieces[pickedIndex];
                    }
                    // lifeCount 5 to 8 are the steps of this state. 5 waits for a key, 6 picks a
                    // piece, 7 and 8 animate it, and 8 hands back to 6.
                    if (lifeCount == 5) {
                        setSoftKey(4, 3);
                        if (keyStates[18] >= 0 && keyStates[5] >= 0 && keyStates[11] >= 0 && keyStates[19] >= 0) {
                            // wait for a key
                        } else {
                            // Any key ends the wait. With no moves left, or no candidate for which
                            // advanceCursor succeeds, the game state is reset.
                            if (!hasMovesLeft()) {
                                resetGameState();
                                return false;
                            }
                            boardIndex = cursorB;
                            if (!advanceCursor()) {
                                do {
                                    if (!advanceToNextCandidate()) {
                                        resetGameState();
                                        return false;
                                    }
                                } while (!advanceCursor());
                            }
                            lifeCount = 6;
                        }
                    } else if (lifeCount == 6) {
                        if (lf.isComputer()) {
                            if (cursor2 < lf.pieces.length) {
                                // A computer player pauses on each candidate until fadeAlpha,
                                // restarted at 200 after each rejected one, drops below 0. With a
                                // frameDelta of 62 that takes four frames: 138, 76, 14, -48. Once
                                // cursor2 passes the end, control falls through to advanceCursor
                                // below.
                                fadeAlpha -= frameDelta;
                                if (fadeAlpha < 0) {
                                    if (lf.pieces[cursor2] != null && !CardGame.isOnTable(lf.tableState, lf.pieces[cursor2])
                                            && !CardGame.isBlocked(lf.tableState, cursor2) && canPlace(lf.pieces[cursor2])) {
                                        lf.pieces[cursor2].offset = 1;
                                        pickedIndex = cursor2;
                                        lifeCount = 7;
                                        return true;
                                    }
                                    cursor2++;
                                    fadeAlpha = 200;
                                }
                                break;
                            }
                        } else {
                            setSoftKey(4, 3);
                            // Soft key 6 or 19 skips the choice and goes straight to advanceCursor
                            // below. With no active pieces the player just waits.
                            if (keyStates[6] >= 0 && keyStates[19] >= 0) {
                                if (CardGame.countBits(lf.activeMask) <= 0) {
                                    break;
                                }
                                if (keyStates[4] >= 0 && keyStates[12] >= 0) {
                                    if (keyStates[3] < 0 || keyStates[10] < 0) {
                                        // Steps over null slots and pieces whose bit is clear in
                                        // activeMask, wrapping past either end.
                                        do {
                                            cursor2--;
                                        } while (cursor2 > -1 && (cursor2 < 0 || cursor2 >= lf.pieces.length || lf.pieces[cursor2] == null
                                                || (lf.activeMask[lf.pieces[cursor2].suitIndex] & 1 << lf.pieces[cursor2].rank) == 0));
                                        if (cursor2 < 0) {
                                            cursor2 = lf.pieces.length - 1;
                                            do {
                                                cursor2--;
                                            } while (lf.pieces[cursor2] == null);
                                            if (cursor2 < 0) {
                                                cursor2 = 0;
                                                break;
                                            }
                                            while ((lf.activeMask[lf.pieces[cursor2].suitIndex] & 1 << lf.pieces[cursor2].rank) == 0) {
                                                cursor2--;
                                            }
                                        }
                                    }
                                } else {
                                    do {
                                        cursor2++;
                                    } while (cursor2 < lf.pieces.length && (cursor2 < 0 || cursor2 >= lf.pieces.length || lf.pieces[cursor2] == null
                                            || (lf.activeMask[lf.pieces[cursor2].suitIndex] & 1 << lf.pieces[cursor2].rank) == 0));
                                    if (cursor2 >= lf.pieces.length) {
                                        cursor2 = 0;
                                        while ((lf.activeMask[lf.pieces[cursor2].suitIndex] & 1 << lf.pieces[cursor2].rank) == 0) {
                                            cursor2++;
                                        }
                                    }
                                }

                                // A piece is taken only on a confirm press, and only if it is
                                // present, not already on the table and accepted by canPlace.
                                if (keyStates[5] >= 0 && keyStates[11] >= 0 || cursor2 < 0 || cursor2 > lf.pieces.length - 1 || lf.pieces[cursor2] == null
                                        || CardGame.isOnTable(lf.tableState, lf.pieces[cursor2]) || !canPlace(lf.pieces[cursor2])) {
                                    break;
                                }
                                lf.pieces[cursor2].offset = 1;
                                pickedIndex = cursor2;
                                lifeCount = 7;
                                return true;
                            }
                        }
                        // When advanceCursor fails and no player has placed anything (cursorStep
                        // is 0), later candidates are tried. Running out of them returns false.
                        if (!advanceCursor()) {
                            if (cursorStep == 0) {
                                do {
                                    if (!advanceToNextCandidate()) {
                                        return false;
                                    }
                                } while (!advanceCursor());
                            }
                        }

                    } else if (lifeCount == 7) {
                        // Two 15-frame phases: offset climbs from 1 to 16 here, then again in
                        // lifeCount 8.
                        ld.offset++;
                        if (ld.offset >= 16) {
                            ld.offset = 1;
                            lifeCount = 8;
                        }
                    } else if (lifeCount == 8) {
                        ld.offset++;
                        if (ld.offset >= 16) {
                            ld.offset = 0;
                            // Once placed, the piece's bit leaves activeMask, the play is recorded
                            // with its slot bit, and the player's bit joins cursorStep.
                            lf.activeMask[ld.suitIndex] &= ~(1 << ld.rank);
                            game.recordPlay(lf.tableState, (1 << pickedIndex), 0, 0);
                            if ((cursorStep & playerBit) == 0) {
                                cursorStep |= playerBit;
                            }
                            // Moves on to the next present, still active piece. Reaching the last
                            // index wraps to 0.
                            do {
                                cursor2++;
                            } while ((lf.pieces[cursor2] == null || (lf.activeMask[lf.pieces[cursor2].suitIndex] & 1 << lf.pieces[cursor2].rank) == 0)
                                    && cursor2 < lf.pieces.length - 1);
                            if (cursor2 >= lf.pieces.length - 1) {
                                cursor2 = 0;
                            }
                            lifeCount = 6;
                        }
                    }
                    break;
                }

            case 9:
            {
                active = true;
                AiPlayer lf;
                Piece[] lds;
                itemCount = (lds = (lf = game.currentPlayer()).listPieces()).length;
                setSoftKey(4, -1);
                if (lifeCount == 3) {
                    if (keyStates[3] >= 0 && keyStates[10] >= 0) {
                        if (keyStates[4] >= 0 && keyStates[12] >= 0) {
                            if (keyStates[5] >= 0 && keyStates[11] >= 0) {
                                if (keyStates[19] < 0) {
                                    // Soft key 19 commits the marked piece. It is unmarked, its
                                    // value is kept in selectedSlot, and a countdown starts.
                                    for (int i = 0; i < lds.length; i++) {
                                        if (lds[i] != null && lds[i].marked) {
                                            lds[i].marked = false;
                                            selectedSlot = lds[i].value();
                                            // bulletCount counts down by frameDelta in lifeCount
                                            // 4. At 62 per frame, 350 lasts six frames before
                                            // phase 2 is set.
                                            bulletCount = 350;
                                            lifeCount = 4;
                                            return true;
                                        }
                                    }
                                }
                            } else {
                                // At most one piece is marked: marking one clears every other
                                // mark, and confirm on the same piece unmarks it.
                                for (int i = 0; i < lds.length; i++) {
                                    if (lds[i] != null && i != cursor2) {
                                        lds[i].marked = false;
                                    }
                                }
                                lds[cursor2].marked = !lds[cursor2].marked;
                            }
                        } else {
                            // Moves the cursor over null slots, with bounds left to scrollDown and
                            // scrollUp.
                            do {
                                cursor2++;
                                scrollDown();
                            } while (lds[cursor2] == null);
                        }
                    } else {
                        do {
                            cursor2--;
                            scrollUp();
                        } while (lds[cursor2] == null);
                    }
                    for (int i = 0; i < lds.length; i++) {
                        if (lds[i] != null && lds[i].marked) {
                            setSoftKey(4, 1);
                            break;
                        }
                    }
                } else if (lifeCount == 4) {
                    if (bulletCount > 0) {
                        bulletCount -= frameDelta;
                        return true;
                    } else {
                        game.phase = 2;
                        lifeCount = -1;
                        return false;
                    }
                }
                break;
            }

            default:
                break;
        }
        return true;
    }
}
