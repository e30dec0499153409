import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * All fields are static, so every instance shares one set of screen, menu and game state.
 */
public final class Globals extends Canvas implements Runnable {
    public static Graphics currentGraphics = null;

    private static Graphics defaultGraphics = null;
    private static int gameMode;
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static long lastFrameMs;
    private static Image offscreenImage = null;
    private static Graphics cachedGraphics = null;

    private static Image bufferImage;
    private static Graphics bufferGraphics;
    static int frameDelta;

    private static int blinkTick;

    private static byte[] keyStates;
    private static byte[] cursorFlags;

    public static byte[] dataBuffer;
    private static int[][] enemyStats;
    private static int[][] playerStats;

    public static int[] palette;
    
    private static GloftB4E1 midlet2;
    public static Animation[] images;
    private static Animation[] textFonts;
    private static Animation[] fonts;
    private static boolean dirty;
    public static int[] cardSettings;
    private static int pendingEvent;
    public static byte gamePhase;
    public static byte menuState;
    public static CardGame game;
    private static AiPlayer board;
    public static boolean active;
    public static boolean paused3;

    private static int blinkCounter;
    private static boolean blinkOn;

    public static boolean flagR;

    private static byte[] saveData;

    public static SoundPlayer cursor;
    private static SoundPlayer currentMenu;
    private static short[][] itemDefs;

    private static int blinkTimer;
    public static int cursor2;

    private static int levelOffset;
    private static int baseOffset;
    private static int comboCount;
    private static int itemCount;

    private static int lifeCount;
    private static boolean bossDefeated;
    private static int[] colors;

    private static int outlineCount;

    private static short[] pageData;
    private static int frameCounter;
    public static int[] scores;

    public static int animFrame;
    private static int boardIndex;

    private static int cursorB;
    public static int highScore;
    public static int bestScore;
    public static int selectedSlot;
    public static int countA;

    /**
     * Draws the overlay for the current menuState. bossDefeated ends true for menu states 0 to 7
     * and 9, and false otherwise, including after the early return.
     */
    private static void drawMenu() {
        bossDefeated = false;
        // While paused3 is set or gamePhase is 18 or 19 nothing is drawn, and the clip is not
        // reset at the end.
        if (paused3 || gamePhase == 18 || gamePhase == 19) {
            return;
        }
        switch (menuState) {
        case 0:
        case 9: {
            bossDefeated = true;
            if (!active) {
                break;
            }
            final int centerX = screenWidth >> 1;
            final Animation font = fonts[0];
            // comboCount picks the itemDefs entry for the menu. In mode 0 it only changes in
            // phases 2 and 4 and otherwise keeps its previous value; phase 4 gives 4 to 6, one
            // more for each of inAction and moveFlag.
            switch (game.gameMode) {
            case 0:
                if (game.getPhase() == 2) {
                    // 18 is added once roundIndex is above 0.
                    comboCount = 0 + baseOffset + ((game.roundIndex <= 0) ? 0 : 18);
                }
                else if (game.getPhase() == 4) {
                    byte actionBonus = 0;
                    if (game.inAction) {
                        actionBonus = 1;
                    }
                    byte moveBonus = 0;
                    if (game.moveFlag) {
                        moveBonus = 1;
                    }
                    comboCount = 4 + actionBonus + moveBonus;
                }
                break;
            case 1:
                comboCount = 13;
                break;
            case 2:
                comboCount = 16;
                break;
            case 3:
                // This return skips the clip reset at the end, so the clip is reset here.
                currentGraphics.setClip(0, 0, screenWidth, screenHeight);
                return;
            default:
                break;
            }
            drawPanel();
            // An itemDefs entry holds six header values followed by one itemDefs index per row, so
            // the row count is its length minus 6. A row uses [1] as its string id, or [6 +
            // levelOffset] when [3] is 1.
            itemCount = itemDefs[comboCount].length - 6;
            // Centres the 10-pixel rows on y 93, the middle of the panel from drawPanel (top 66,
            // height 55): three rows sit at 78, 88 and 98.
            int rowY = 93 - ((itemCount * 10) >> 1);
            for (int row = 0; row < itemCount; row++) {
                if (row == cursor2) {
                    currentGraphics.setColor(colors[0]);
                    currentGraphics.fillRect(64, rowY - 4, 0, 8);
                    // adjustable option: arrows on both sides
                    if (itemDefs[itemDefs[comboCount][row + 6]][3] == 1) {
                        // A negative keyStates entry at 3 or 10 moves the left arrow 2 pixels
                        // further left; one at 4 or 12 moves the right arrow 2 pixels right.
                        int leftShift = (keyStates[3] < 0 || keyStates[10] < 0) && row == cursor2 ? -2 : 0;
                        int rightShift = (keyStates[4] < 0 || keyStates[12] < 0) && row == cursor2 ? 2 : 0;
                        int arrowColor = 16711680;
                        // The arrow is 0xFFFFFF when blinkTick % 12 is 7 to 11, and 0xFF0000
                        // otherwise.
                        if ((blinkTick % 12) > 6) {
                            arrowColor = 16777215;
                        }
                        drawSlantedFill(0, 43 + leftShift, rowY - 2, 8, 0);
                        drawSlantedFill(0, 42 + leftShift, (rowY - 2) + 2, 4, arrowColor);
                        drawSlantedFill(1, 85 + rightShift, rowY - 2, 8, 0);
                        drawSlantedFill(1, 86 + rightShift, (rowY - 2) + 2, 4, arrowColor);
                    }
                    // The cursor animation is created on the first frame it is needed and only
                    // drawn from the next frame on.
                    if (currentMenu == null) {
                        textFonts[1] = new Animation();
                        textFonts[1].loadFrames(loadData(1), 0);
                        currentMenu = new SoundPlayer(textFonts[1], 0, 0);
                        currentMenu.seek(0, -1);
                    }
                    else {
                        currentMenu.setOrigin(24, rowY + 3);
                        currentMenu.draw();
                        currentMenu.update();
                    }
                    if ((blinkTimer & 1) != 0) {
                        font.setColorIndex(1);
                    }
                    else {
                        font.setColorIndex(0);
                    }
                }
                else {
                    font.setColorIndex(0);
                }
                String label;
                if (itemDefs[itemDefs[comboCount][row + 6]][3] == 1) {
                    label = getString(itemDefs[itemDefs[comboCount][row + 6]][6 + levelOffset]);
                }
                else {
                    label = getString(itemDefs[itemDefs[comboCount][row + 6]][1]);
                }
                font.drawString(currentGraphics, label, centerX, rowY, 17);
                rowY += 10;
            }
            break;
        }
        case 1: {
            bossDefeated = true;
            if (!active) {
                break;
            }
            final int centerX = screenWidth >> 1;
            final Animation font = fonts[0];
            comboCount = 16;
            drawPanel();
            itemCount = itemDefs[comboCount].length - 6;
            int rowY = 93 - ((itemCount * 10) >> 1);
            for (int row = 0; row < itemCount; row++) {
                String label;
                if (itemDefs[itemDefs[comboCount][row + 6]][3] == 1) {
                    font.setColorIndex(1);
                    // The adjustable row shows cursor2 itself as its value.
                    label = "" + cursor2;
                }
                else {
                    font.setColorIndex(0);
                    label = getString(itemDefs[itemDefs[comboCount][row + 6]][1]);
                }
                font.drawString(currentGraphics, label, centerX, rowY, 3);
                if (itemDefs[itemDefs[comboCount][row + 6]][3] == 1) {
                    // minValue and maxValue only decide which arrows are drawn; cursor2 is not
                    // clamped here. When board holds leadSeat and more than one card is dealt,
                    // minValue rises to 1 if trickCounts[1..3] already add up to maxValue, and
                    // maxValue drops by one when cursor2 plus that sum is one below it.
                    int minValue = 0;
                    int maxValue = game.getCurrentDealCount();
                    int tricksTaken = game.trickCounts[1] + game.trickCounts[2] + game.trickCounts[3];
                    if (maxValue > 1 && board.index == game.leadSeat) {
                        if (maxValue == tricksTaken) {
                            minValue++;
                        }
                        if (cursor2 + tricksTaken == maxValue - 1) {
                            maxValue--;
                        }
                    }
                    int arrowColor = (blinkTick % 12) > 6 ? 16777215 : 16711680;
                    if (cursor2 > minValue) {
                        int arrowX = 42;
                        if (keyStates[3] < 0 || keyStates[10] < 0) {
                            arrowX -= 2;
                        }
                        drawSlantedFill(0, arrowX, rowY - 2 - 3, 7, 0);
                        drawSlantedFill(0, arrowX, rowY - 2 - 2, 4, arrowColor);
                    }
                    if (cursor2 < maxValue) {
                        int arrowX = 86;
                        if (keyStates[4] < 0 || keyStates[12] < 0) {
                            arrowX += 2;
                        }
                        drawSlantedFill(1, arrowX - 1, rowY - 2 - 4, 8, 0);
                        drawSlantedFill(1, arrowX, rowY - 2 - 2, 4, arrowColor);
                    }
                }
                rowY += 12;
            }
            break;
        }
        case 2:
            bossDefeated = true;
            drawDialog(getString(1640), getString(1708), getString(1709), dirty);
            break;
        case 3:
            bossDefeated = true;
            drawDialog(getString(1641), getString(1708), getString(1709), dirty);
            break;
        case 4:
            bossDefeated = true;
            if (game.gameMode == 3 && game.getCurrentPlayer() == board) {
                if (CardGame.difficulty == 2) {
                    cursor2 = 0;
                    bestScore = 0;
                    // sortItems is given the range 0 to countUnits(), so empty slots are squeezed
                    // to the end before sorting and again after it.
                    compactSlots(board.units);
                    sortItems(board, board.units, 4, 0, board.countUnits());
                    compactSlots(board.units);
                    setState(5);
                }
                else if (selectedSlot == -1) {
                    compactSlots(board.units);
                    setState(9);
                }
            }
            break;
        case 5:
            bossDefeated = true;
            break;
        case 6:
            bossDefeated = true;
            drawPartyList();
            break;
        case 7:
            bossDefeated = true;
            cursor.seek(6, -1);
            // Only cursor2 values 0 and 1 move the cursor; any other value keeps the last origin.
            if (cursor2 == 0) {
                cursor.setOrigin(57, 100);
            }
            else if (cursor2 == 1) {
                cursor.setOrigin(72, 100);
            }
            if (!flagR) {
                cursor.draw();
                cursor.update();
            }
            break;
        case 8:
            bossDefeated = false;
            if (lifeCount == 5) {
                drawUnitList();
            }
            else {
                final AiPlayer opponent = game.players[cursorB];
                final AiPlayer player = game.players[boardIndex];
                byte opponentOwner = opponent.owner;
                currentGraphics.setClip(0, 0, screenWidth, screenHeight);
                drawBackdrop();
                drawText(fonts[0], 2, getString(1694), screenWidth >> 1, 8, 3);
                drawText(fonts[0], 0, getString(1636), enemyStats[0][0], enemyStats[0][1], 3);
                // Outside standard mode the icon comes from seatValues[0] instead of the player's
                // owner.
                if (!opponent.isStandardMode()) {
                    opponentOwner = game.seatValues[0];
                }
                drawIcon(opponentOwner, enemyStats[1][0], enemyStats[1][1]);
                drawGrid(opponent.occupancy, opponent.probabilities, enemyStats[2][0], enemyStats[2][1]);
                drawText(fonts[0], 0, getString(1637) + "\n" + game.sumPoints(opponent.counters), enemyStats[3][0], enemyStats[3][1], 3);
                byte playerOwner;
                if (!player.isStandardMode()) {
                    playerOwner = game.seatValues[0];
                }
                else {
                    playerOwner = player.owner;
                }
                drawIcon(playerOwner, playerStats[0][0], playerStats[0][1]);
                drawSlots(player.units, player.units.length, cursor2, player.counters, playerStats[1][0], playerStats[1][1], !player.isStandardMode());
                drawText(fonts[0], 0, getString(1637) + "\n" + game.sumPoints(player.counters), playerStats[2][0], playerStats[2][1], 3);
                if (player.isStandardMode()) {
                    drawText(fonts[0], 0, getString(1638) + " " + player.name, playerStats[3][0], playerStats[3][1], 3);
                }
                else {
                    drawText(fonts[0], 0, getString(1639), playerStats[3][0], playerStats[3][1], 3);
                }
                if (!player.isStandardMode()) {
                    if (tickBlink(500)) {
                        fonts[0].setColorIndex(2);
                    }
                    else {
                        fonts[0].setColorIndex(1);
                    }
                    fonts[0].drawString(currentGraphics, getString(1841), screenWidth >> 1, 152, 33);
                }
            }
            break;
        default:
            break;
        }
        // drawPanel narrows the clip to the panel interior, so it is widened again for whatever is
        // drawn after the menu.
        currentGraphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the fixed 100x55 frame at (14, 66) and leaves the clip inset by outlineCount on every
     * side: with outlineCount 2 the clip is 16, 68, 96 x 51.
     */
    private static void drawPanel() {
        currentGraphics.setClip(0, 0, screenWidth, screenHeight);
        int height = 55;
        int width = 100;
        int top = 66;
        int left = 14;
        drawRoundFrame(left, top, width, height, true);
        currentGraphics.setClip(left + outlineCount, top + outlineCount, width - (outlineCount << 1), height - (outlineCount << 1));
    }

    /**
     * Draws each card whose rank bit is set in visibleMasks[suit], 9 pixels apart. Suits are
     * 1-based here, since the sprite frame is suit - 1. With lifeCount 8 only cards with offsetY 0
     * are drawn.
     */
    private static void drawSlots(final Piece[] cards, int count, int selected, int[] visibleMasks, final int startX, int startY, final boolean showCursor) {
        int column = 0;
        for (int index = 0; index < count; index++) {
            if (cards[index] != null) {
                if (((visibleMasks[cards[index].suit] & (1 << cards[index].rank)) != 0x0) && (lifeCount != 8 || cards[index].offsetY == 0)) {
                    int drawX = startX + column * 9;
                    int rowY = startY;
                    int frame = 13 + cards[index].rank;
                    images[2].setFrame(cards[index].suit - 1);
                    // wrap to the next row near the right edge
                    if (drawX > screenWidth - 4) {
                        column = 0;
                        startY += 14;
                        drawX = startX;
                        rowY = startY;
                    }
                    if (lifeCount == 8 || lifeCount == 7) {
                        // In lifeCount 7 and 8 drawing is confined to a 16-pixel band centred on
                        // the row.
                        currentGraphics.setClip(0, rowY - 8, screenWidth, 16);
                    }
                    int drawY = rowY + cards[index].offsetY;
                    if (selected == index) {
                        // The selected card is raised 4 pixels, and the cursor follows it when
                        // showCursor is set.
                        drawY -= 4;
                        if (showCursor) {
                            cursor.seek(6, -1);
                            cursor.setOrigin(drawX, drawY);
                            cursor.draw();
                            cursor.update();
                        }
                    }
                    images[2].drawFrame(currentGraphics, frame, drawX, drawY, 0);
                    column++;
                }
            }
        }
        currentGraphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the cards of up to four groups, 9 pixels apart with a 19-pixel line wrap. groups[g][0]
     * of 0 skips a group; [1] is a rank bit mask, [2] a suit bit mask and [3] an extra rank mask.
     * Bit 4096 (bit 12) lies beyond the ranks 0 to 11 scanned below, so it is handled separately.
     */
    private static void drawGrid(final int[] occupancy, final int[][] groups, final int startX, int startY) {
        int column = 0;
        Piece card = null;
        for (int group = 0; group < 4; group++) {
            if (groups[group][0] != 0) {
                int rankMask = groups[group][1];
                int suitMask = groups[group][2];
                int extraMask = groups[group][3];
                // Type 1 with bit 12 set draws the rank-12, suit-2 sprite ahead of its other
                // cards.
                if (groups[group][0] == 1 && (rankMask & 4096) != 0) {
                    int drawX = startX + column * 9;
                    int drawY = startY;
                    if (drawX > screenWidth - 4) {
                        column = 0;
                        startY += 19;
                        drawX = startX;
                        drawY = startY;
                    }
                    drawSprite(currentGraphics, 12, 2, 0, drawX, drawY);
                    column++;
                }
                for (int suit = 0; suit < 4; suit++) {
                    if ((suitMask & (1 << suit)) != 0) {
                        for (int rank = 0; rank < 12; rank++) {
                            if ((rankMask & (1 << rank)) == 0x0) {
                                // A rank whose bit is clear is only drawn for group types 2 and 3
                                // with bit 12 set and that rank's bit set in extraMask. The
                                // rank-12 card of suit 2 is then drawn in its place, or that of
                                // suit 3, chosen by bit 12 of occupancy[2] or occupancy[3].
                                if (!(groups[group][0] == 2 || groups[group][0] == 3) || (rankMask & 4096) == 0x0 || (extraMask & (1 << rank)) == 0x0) {
                                    continue;
                                }
                                if ((occupancy[2] & 4096) != 0x0) {
                                    card = findItem(12, 2);
                                }
                                else if ((occupancy[3] & 4096) != 0x0) {
                                    card = findItem(12, 3);
                                }
                            }
                            else {
                                card = findItem(rank, suit);
                            }
                            if (lifeCount != 7 || card.offsetY == 0) {
                                int drawX = startX + column * 9;
                                int drawY = startY;
                                if (drawX > screenWidth - 4) {
                                    column = 0;
                                    startY += 19;
                                    drawX = startX;
                                    drawY = startY;
                                }
                                if (lifeCount == 8 || lifeCount == 7) {
                                    currentGraphics.setClip(0, drawY - 8, screenWidth, 16);
                                }
                                if (lifeCount == 8) {
                                    // In lifeCount 8 a card with a non-zero offsetY is moved 14
                                    // pixels down before its offset is subtracted.
                                    drawY += ((card.offsetY == 0) ? 0 : 14);
                                }
                                drawY += -card.offsetY;
                                drawSprite(currentGraphics, card.rank, card.suit, 0, drawX, drawY);
                                column++;
                            }
                        }
                    }
                }
            }
        }
        currentGraphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Lists every player without status bit 16, 18 pixels per player, centred in 160 pixels. The
     * shift binds looser than the subtraction, so four players start at (160 - 72) >> 1 = 44.
     */
    private static void drawUnitList() {
        int rowY = 160 - game.countActive() * 18 >> 1;
        drawBackdrop();
        drawText(fonts[0], 1, getString(1635), screenWidth >> 1, 8, 3);
        currentGraphics.setColor(16777215);
        for (int index = 0; index < game.players.length; index++) {
            if ((game.players[index].status & 16) == 0) {
                // The cursor is placed beside the player whose index equals highScore.
                if (highScore == index) {
                    currentMenu.setOrigin(29, rowY + 4);
                }
                drawIcon(game.players[index].owner, 3, rowY);
                currentGraphics.setClip(0, 0, screenWidth, screenHeight);
                final AiPlayer player = game.players[index];
                int cardsY = rowY;
                final int count = player.units.length;
                final Piece[] cards = player.units;
                final int[][] groups = player.probabilities;
                cardsY += 7;
                int column = 0;
                // grouped cards first
                for (int slot = 0; slot < count; slot++) {
                    if (cards[slot] != null && CardGame.isGrouped(groups, cards[slot])) {
                        int drawY = cardsY;
                        int frame = 13 + cards[slot].getRank();
                        images[2].setFrame(cards[slot].getSuit() - 1);
                        int drawX = 46 + column * 9;
                        // A line holds nine cards: a tenth would end at 46 + 81 + 4 = 131, past
                        // 126, so it wraps 16 pixels down. column and cardsY carry over into the
                        // second pass.
                        if (drawX + 4 > 126) {
                            drawX = 46;
                            column = 0;
                            cardsY += 16;
                            drawY = cardsY;
                        }
                        images[2].drawFrame(currentGraphics, frame, drawX, drawY, 0);
                        column++;
                    }
                }
                // then the remaining cards
                for (int slot = 0; slot < count; slot++) {
                    if (cards[slot] != null && !CardGame.isGrouped(groups, cards[slot]) && !CardGame.isSlotGrouped(groups, slot)) {
                        int drawY = cardsY;
                        int frame = 13 + cards[slot].getRank();
                        images[2].setFrame(cards[slot].getSuit() - 1);
                        int drawX = 46 + column * 9;
                        if (drawX + 4 > 126) {
                            drawX = 46;
                            column = 0;
                            cardsY += 16;
                            drawY = cardsY;
                        }
                        images[2].drawFrame(currentGraphics, frame, drawX, drawY, 0);
                        column++;
                    }
                }
                // Each player takes 18 pixels however many card lines were wrapped.
                rowY += 18;
            }
        }
        // currentMenu must already have been created by an earlier menu frame.
        currentMenu.draw();
        currentMenu.advance();
        drawHint();
    }

    /**
     * Reuses itemCount from the last drawMenu call, so board.moveList needs at least that many
     * entries. Row labels are string 1587 + moveList[row].
     */
    private static void drawPartyList() {
        int centerX = screenWidth >> 1;
        final Animation font = fonts[0];
        drawPanel();
        int rowY = 93 - ((itemCount * 10) >> 1);
        for (int row = 0; row < itemCount; row++) {
            if (row == cursor2 && (blinkTimer & 1) != 0) {
                font.setColorIndex(1);
            }
            else {
                font.setColorIndex(0);
            }
            if (row == cursor2) {
                currentGraphics.setColor(colors[0]);
                currentGraphics.fillRect(64, rowY - 4, 0, 8);
                if (currentMenu == null) {
                    textFonts[1] = new Animation();
                    textFonts[1].loadFrames(loadData(1), 0);
                    currentMenu = new SoundPlayer(textFonts[1], 0, 0);
                    currentMenu.seek(0, -1);
                }
                else {
                    currentMenu.setOrigin(24, rowY);
                    currentMenu.draw();
                    currentMenu.update();
                }
            }
            font.drawString(currentGraphics, getString(1586 + board.moveList[row] + 1), centerX, rowY, 3);
            rowY += 10;
        }
    }

    private static void drawText(final Animation font, final int colorIndex, final String text, final int x, final int y, final int anchor) {
        font.setColorIndex(colorIndex);
        font.drawString(currentGraphics, text, x, y, anchor);
    }

    private static void drawTextAligned(final Animation font, final int colorIndex, final String text, final int x, final int y, final int width, final int height, final int startLine, final int anchor) {
        drawTextFormatted(font, colorIndex, text, x, y, width, height, 0, -1, anchor);
    }

    private static void drawTextFormatted(final Animation font, final int colorIndex, final String text, final int x, final int y, final int width, final int height, final int startLine, final int endLine, final int anchor) {
        font.setColorIndex(colorIndex);
        // pageData is shared and overwritten by every call.
        pageData = font.wrapLines(text, width);
        font.drawString(currentGraphics, text, pageData, x, y, startLine, endLine, anchor);
    }

    public static final String formatString(final int id) {
        final String source = getString(id);
        // A missing string yields the literal text "null" rather than a null reference.
        if (source == null) {
            return "null";
        }
        String text = source;
        int index = 0;
        // replace each two-character %-placeholder
        while ((index = text.indexOf("%")) != -1) {
            final char code = text.charAt(index + 1);
            String prefix = new StringBuffer().append(text.substring(0, index)).toString();
            String replacement = "";
            switch (code) {
            case 'v':
                replacement = ((MIDlet)midlet2).getAppProperty("MIDlet-Version");
                break;
            case 'J':
                int slot = 0;
                switch (cardSettings[2]) {
                case 0:
                    slot = 6;
                    break;
                case 1:
                    slot = 55;
                    break;
                default:
                    break;
                }
                // Side effect: the byte read from saveData is also stored in cardSettings[3].
                // cardSettings[2] of 0 reads slot 6 and 1 reads slot 55; any other value reads
                // slot 0.
                byte value = (byte) (cardSettings[3] = saveData[slot]);
                replacement += getString(value + 614);
                break;
            case 'S':
                replacement += getString(1586 + frameCounter);
                break;
            case 'c':
                replacement = "CARDS";
                break;
            case 'b':
                if (game == null) {
                    // Without a game the placeholder is removed and nothing is inserted.
                    break;
                }
                replacement += CardGame.pointsForCard((int) game.getCurrentPlayer().getState());
                break;
            case 'P':
                // countA is shown one-based, so 2 is written as 3, wrapped in the backslash-1 and
                // backslash-3 sequences.
                replacement += "\\1" + (countA + 1) + "\\3";
                break;
            default:
                break;
            }
            text = prefix + replacement + text.substring(index + 2);
        }
        return text;
    }

    /**
     * Shifts every non-null piece left over the empty slots while keeping their order, so all
     * nulls end at the tail: [null, A, null, B] becomes [A, B, null, null]. An empty or
     * one-element array is left as is.
     */
    public static final void compactSlots(final Piece[] slots) {
        boolean moved = true;
        int index = 1;
        // move every entry left over empty slots
        while (moved) {
            moved = false;
            while (index < slots.length) {
                if (slots[index - 1] == null && slots[index] != null) {
                    moved = true;
                    slots[index - 1] = slots[index];
                    slots[index] = null;
                    // Restarting from slot 1 after each move lets a piece slide across a run of
                    // several nulls. The inner loop only ends after a scan with no move, so the
                    // outer loop then stops on its next check.
                    index = 1;
                    continue;
                }
                index++;
            }
        }
    }

    /**
     * pendingEvent is cleared on every call; only mode 10 sets active, and other modes leave it
     * unchanged.
     */
    private static void handleKey(final int mode) {
        pendingEvent = 0;
        gameMode = mode;
        if (mode == 10) {
            active = true;
            moveCursor(-1, -1);
        }
    }

    private static void resetBlink() {
        blinkCounter = 0;
        blinkOn = false;
    }

    /**
     * Adds frameDelta and flips blinkOn once the total passes 500, then restarts from 0 so any
     * excess is dropped: at a frameDelta of 60 the ninth call (540) flips it.
     */
    private static boolean tickBlink(final int interval) {
        if ((blinkCounter += frameDelta) > 500) {
            blinkCounter = 0;
            blinkOn = !blinkOn;
        }
        return blinkOn;
    }
}
