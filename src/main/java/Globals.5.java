import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Globals extends Canvas implements Runnable
{
	public static Graphics graphics = null;
	private static Graphics GameCanvas = null;
	private static boolean Paused;
	private static int nGameState;
	private static long m_nTimeNow;
	private static boolean bQuit;
	private static int canvasWidth = 0;
	private static int canvasHeight = 0;
	private static boolean bRedrawAll;
	private static MIDlet midlet;
	private static byte[] keyState;
	private static int yPos;
	private static int yOrigin;
	public static byte[] dataBytes;
	public static int[] recordOffsets;
	private static boolean bNeedsRefresh;
	private static Animation[] Images;
	private static Animation[] logos;
	private static Animation[] fonts;
	private static String[] commonTexts;
	private static int entryValue;
	private static boolean confirmYes;
	public static int[] gameSetup;
	private static int progressStep;
	private static int menuType;
	public static byte currentMode;
	public static CardGame cardGame;
	public static boolean menuDirty;
	private static boolean dialogDirty;
	private static int nCursorTimer;
	private static int nExitFrom;
	public static boolean menuOverGame;
	public static boolean optionEnabled;
	public static boolean started;
	public static Globals instance;
	private static byte[] savedGame;
	private static boolean resumingSave;
	public static SoundPlayer menuSfx;
	public static SoundPlayer selectSfx;
	private static SoundPlayer pointer;
	public static Image screenImage;
	private static int[] menuPositions;
	private static int[] menuStack;
	private static int menuDepth;
	private static int selectedItem;
	private static int itemCount;
	private static int menuY;
	// Menu rows: [0] type, [1] state, [2] text id, [3] entry kind, [4] and [5] soft keys, [6..] child rows
	private static short[][] menuData;
	private static int confirmTextId;
	private static int yesTextId;
	private static int noTextId;
	private static int scrollLine;
	private static int pageTextId;
	private static int pageStart;
	private static int pageMarker;
	private static int pageFirst;
	private static int pageLast;
	private static int gameLeftSoftKey;
	private static int gameRightSoftKey;
	private static int selectKeyState;
	private static int confirmKeyState;
	private static int helpTextId;
	private static boolean primaryMarkVisible;
	private static boolean secondaryMarkVisible;
	private static int languageIndex;
	private static String textFile;
	private static String[] languageLabels;
	private static String[] languageFiles;
	public static int[] cardValues;
	public static int cardCount;
	public static boolean gameOver;
	public static int dealerIndex;
	public static int turnIndex;
	public static int roundIndex;
	public static int phase;
	public static AiPlayer firstPlayer;
	public static AiPlayer secondPlayer;
	public static int firstPlayerScore;
	public static int secondPlayerScore;

	private static void unloadAll() {
        // Graphics and the logo are released and collected before sounds are stopped and sound 0
        // is unloaded.
        Animation.freeAll();
        if (logos[0] != null) {
            logos[0] = null;
        }
        System.gc();
        SoundPlayer.stopAll();
        SoundPlayer.unload(0);
    }

	private static void initMenuStack() {
        if (menuStack != null) {
            return;
        }
        // Runs only once. New int arrays are zero, so menuStack[0] is 0, which matches the
        // setupMenu(0) call below.
        menuPositions = new int[10];
        menuStack = new int[10];
        menuDepth = 0;
        setupMenu(0);
    }

	private static void openRootMenu(int menuId) {
        menuDepth = 0;
        showMenu(menuId);
    }

	private static void pushMenu(int menuId) {
        // A type-2 page screen is being left, so text group 1 is reloaded before the next menu is
        // shown.
        if (menuData[menuStack[menuDepth]][0] == 2) {
            loadTexts(textFile, 1);
        }
        // The stacks hold 10 levels, so callers must keep menuDepth below 9 before pushing.
        menuDepth++;
        showMenu(menuId);
        // A menu with no child rows is a leaf screen, set up by its type below.
        if (itemCount == 0) {
            entryValue = 0;
            switch (menuType) {
                // Confirmation dialogs of these types start on No, and type 31 starts on Yes.
                case -1:
                case 0:
                case 17:
                case 20:
                case 28:
                    dialogDirty = true;
                    confirmYes = false;
                    return;
                case 2: {
                    int first = 0;
                    int last = 0;
                    // The scan runs from the end of pageRanges, so the last row with a matching
                    // text id wins. If none matches, first and last stay 0.
                    for (int i = pageRanges.length - 1; i > -1; i--) {
                        if (menuData[menuStack[menuDepth]][2] == pageRanges[i][0]) {
                            first = pageRanges[i][1];
                            last = pageRanges[i][2];
                            break;
                        }
                    }
                    loadTexts(textFile, 1);
                    short textId = menuData[menuStack[menuDepth]][2];
                    scrollLine = 0;
                    pageTextId = textId;
                    pageFirst = first;
                    pageLast = last;
                    pageStart = first;
                    pageMarker = -1;
                    entryValue = 0;
                    setSoftKeys(menuData[menuStack[menuDepth]][4], menuData[menuStack[menuDepth]][5]);
                    menuDirty = true;
                    return;
                }
                case 3:
                    helpTextId = 587;
                    setSoftKeys(menuData[menuStack[menuDepth]][4], menuData[menuStack[menuDepth]][5]);
                    menuDirty = true;
                    // The help screen stops the current sound unless sound 3 is playing.
                    if (SoundPlayer.currentId != 3) {
                        SoundPlayer.stop(SoundPlayer.currentId);
                        return;
                    }
                    break;
                case 18:
                    setSoftKeys(gameLeftSoftKey, gameRightSoftKey);
                    menuOverGame = false;
                    menuDirty = true;
                    // Type 18 hands control back to the game view with the game's soft keys.
                    nCursorTimer = 50;
                    return;
                case 24:
                    selectedItem = 0;
                    itemCount = 1;
                    break;
                case 31:
                    dialogDirty = true;
                    confirmYes = true;
                    return;
                default:
                    break;
            }
            return;
        }
        if (menuOverGame && (menuType == 19 || menuType == 1)) {
            loadTexts(textFile, 1);
        }
    }

	private static void skipDisabledEntries() {
        selectedItem = 0;
        entryValue = 0;
        // Entries with state -1, or of kind 2, 3, 4, 5 or 9, cannot take the cursor. If all
        // entries are skipped, selectedItem ends equal to itemCount, and setupMenu tests for that.
        while (itemCount > selectedItem && (menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][1] == -1 || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][3] == 2
                || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][3] == 3 || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][3] == 4 || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][3] == 9
                || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][3] == 5)) {
            selectedItem++;
        }
    }

	private static void setupMenu(int menuId) {
        resetKeys();
        menuType = menuData[menuId][0];
        // menuType comes from menuId, but the item count comes from menuStack[menuDepth], so
        // menuId must already be stored there, as showMenu does. Children start at index 6, so a
        // row of length 6 has no items.
        itemCount = menuData[menuStack[menuDepth]].length - 6;
        skipDisabledEntries();
        menuY = 62;
        // Kind-8 entries set their own soft keys during navigation, so the row's keys are applied
        // only when no such entry is selected.
        if (itemCount <= 0 || selectedItem >= itemCount || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][3] != 8) {
            setSoftKeys(menuData[menuStack[menuDepth]][4], menuData[menuStack[menuDepth]][5]);
        }
        if (menuType == 25) {
            selectedItem = 0;
        }
    }

	private static void showMenu(int menuId) {
        menuStack[menuDepth] = menuId;
        menuPositions[menuDepth] = 0;
        setupMenu(menuId);
    }

	private static boolean isCenteredMenu() {
        // Types 0, 7, 8 and 10 are centered, type 1 is drawn at x = 2 and all others at x = 30.
        if (menuType != 0 && menuType != 7 && menuType != 10 && menuType != 8) {
            return false;
        }
        return true;
    }

	private static void loadLanguage() {
        // The nine common strings are copied while group 0 is the last group loaded, and group 1
        // is loaded only after that.
        loadTexts(textFile = languageFiles[languageIndex], 0);
        for (int i = 0; i < 9; i++) {
            commonTexts[i] = lookupString(i);
        }
        loadTexts(textFile, 1);
    }

	private static void drawMenuBackground() {
        if (menuType != 2 && menuType != 30) {
            if (nGameState == 14) {
                fillBackground(312551);
                return;
            }
            fillBackground(312551);
            return;
        }
        fillBackground(0);
    }

	private static void drawLogo() {
        // The logo shows only on type-0 menus outside game states 10 and 11.
        if ((nGameState < 10 || nGameState > 11) && menuType == 0) {
            logos[0].draw(graphics, 0, canvasWidth >> 1, 0, 0);
        }
    }

	private static void drawDivider(int y) {
        graphics.setColor(16297992);
        // Draws a 2 px band ending at y and a 1 px line two rows above it. For example, y = 100
        // fills rows 98 to 99 and row 96.
        fillArea(0, y - 2, canvasWidth, 2);
        y -= 4;
        fillArea(0, y, canvasWidth, 1);
    }

	private static void drawBackgroundWithLogo() {
        fillBackground(312551);
        if (nGameState < 10) {
            logos[0].draw(graphics, 0, canvasWidth >> 1, 0, 0);
        }
    }

	private static void placePointer(int y) {
        // Places the pointer 8 px left of centered text, using the width from the last setText.
        // For example, width 176 and text width 60 give x = 88 - 30 - 8 = 50.
        pointer.setPosition(canvasWidth / 2 - Animation.textWidth / 2 - 8, y + 3);
        pointer.draw();
    }

	private static void clearScreen() {
        graphics.setColor(1652563);
        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
    }

	private static void drawBackground() {
        if (nGameState != 14) {
            drawMenuBackground();
            return;
        }
        drawGameScreen();
        // During play, the game screen is drawn first, and page-style menus (types 2 and 30) then
        // cover it with fill 0.
        if (menuType == 2 || menuType == 30) {
            fillBackground(0);
        }
    }

	private static void drawTitle(String title) {
        Animation font = fonts[0];
        if (menuType == 2) {
            font = fonts[0];
        }
        // Menu 50 shows its title with a trailing space.
        if (menuStack != null && menuStack[menuDepth] == 50) {
            font.setText(new StringBuffer().append(title).append(" ").toString());
        } else {
            font.setText(title);
        }
        int width = Animation.textWidth;
        int height = font.getHeight();
        int y = 4;
        graphics.setColor(0);
        if (width > canvasWidth) {
            // Too wide for one line: draw word by word
            String word = "";
            // The loop runs to i == length so the last word is flushed. Each space ends a line, so
            // double spaces give empty lines.
            for (int i = 0; i <= title.length(); i++) {
                if (i != title.length() && title.charAt(i) != ' ') {
                    word = new StringBuffer().append(word).append(title.charAt(i)).toString();
                } else {
                    font.setText(word);
                    drawText(font, 0, word, (canvasWidth >> 1) - (Animation.textWidth >> 1), y + (height >> 1), 20);
                    // Each word line advances by half the font height plus the line gap.
                    y += (height >> 1) + Animation.lineGap;
                    word = "";
                }
            }
        } else {
            drawText(font, 1, title, canvasWidth >> 1, 4 + (height >> 1) + 1, 17);
        }
    }

	private static void drawMenuTitle() {
        if (menuData[menuStack[menuDepth]][2] > 0) {
            drawTitle(lookupString(menuData[menuStack[menuDepth]][2]));
        }
    }

	private static void drawMenuItem(String text, int y, int style, boolean markPrimary, boolean markSecondary) {
        // setText must come first: the mark position reads Animation.textWidth from this call.
        fonts[0].setText(text);
        if (markPrimary || markSecondary) {
            style = 2;
        }
        if (isCenteredMenu()) {
            drawText(fonts[0], style, text, canvasWidth >> 1, y, 17);
        } else if (menuType == 1) {
            drawText(fonts[0], style, text, 2, y, 20);
        } else {
            drawText(fonts[0], style, text, 30, y, 20);
        }
        if (markPrimary || markSecondary) {
            // A mark is drawn only when its visibility flag is set, and it blinks on a 500 ms
            // tick.
            if (markPrimary && !primaryMarkVisible || markSecondary && !secondaryMarkVisible) {
                return;
            }
            if (tickBlink(500)) {
                return;
            }
            Images[1].render(graphics, 2, canvasWidth / 2 + Animation.textWidth / 2, y, 0, 0, 0);
        }
    }

	private static void drawLanguageMenu() {
        int spacing = fonts[0].getSpacing();
        int height = fonts[0].getHeight();
        if (menuDirty) {
            drawBackground();
            // languageLabels holds pairs: the even index is the list label and the odd index is
            // the header for that language. For example, item 1 uses labels 2 and 3.
            drawText(fonts[0], 0, languageLabels[(selectedItem << 1) + 1], canvasWidth >> 1, canvasHeight >> 4, 17);
            drawMenuHeader();
            int y = canvasHeight >> 2;
            for (int i = 0; i < languageFiles.length; i++) {
                int style = 0;
                if (selectedItem == i) {
                    style = 1;
                }
                drawMenuItem(languageLabels[i << 1], y, style, false, false);
                y += spacing + height;
            }
            menuDirty = false;
        }
    }

	private static void handleMenuNavigation() {
        if (itemCount > 1 && selectKeyState <= -1) {
            // Up is key 1 or 8 and down is key 2 or 14. On menu 50, keys 8 and 14 are ignored, and
            // holding 8 there blocks key 1 as well.
            if ((keyState[1] < 0 || keyState[8] < 0) && (keyState[8] >= 0 || menuStack[menuDepth] != 50)) {
                if (selectedItem > 0) {
                    selectedItem--;
                } else {
                    selectedItem = itemCount - 1;
                }
                menuDirty = true;
                // Type 24 and 25 menus allow every entry and keep their own soft keys.
                if (menuType == 24 || menuType == 25) {
                    return;
                }
                // Landing on a skippable entry recurses with the same key state, so the cursor
                // keeps moving in the same direction. Besides the kinds skipped by
                // skipDisabledEntries, type-6 entries are skipped, and type-5 entries are skipped
                // when Extras is unavailable.
                if (menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][1] == -1 || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][3] == 2 || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][3] == 3
                        || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][3] == 4 || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][3] == 9
                        || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][3] == 5 || !Extras.isAvailable() && menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][0] == 5
                        || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][0] == 6) {
                    handleMenuNavigation();
                }
            }
            if ((keyState[2] < 0 || keyState[14] < 0) && (keyState[14] >= 0 || menuStack[menuDepth] != 50)) {
                if (selectedItem < itemCount - 1) {
                    selectedItem++;
                } else {
                    selectedItem = 0;
                }
                menuDirty = true;
                if (menuType == 24 || menuType == 25) {
                    return;
                }
                if (menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][1] == -1 || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][3] == 2 || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][3] == 3
                        || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][3] == 4 || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][3] == 9
                        || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][3] == 5 || !Extras.isAvailable() && menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][0] == 5
                        || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][0] == 6) {
                    handleMenuNavigation();
                }
            }
            if (menuDirty) {
                if (menuType == 24) {
                    return;
                }
                // A selected kind-8 entry takes the row's right soft key, with its own choice of
                // left key. All other entries use the row's [4] and [5].
                if (selectedItem < itemCount && menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][3] == 8) {
                    if (((StringBuffer) null).length() > 0) {
                        setSoftKeys(7, menuData[menuStack[menuDepth]][5]);
                        return;
                    }
                    setSoftKeys(-1, menuData[menuStack[menuDepth]][5]);
                    return;
                }
                setSoftKeys(menuData[menuStack[menuDepth]][4], menuData[menuStack[menuDepth]][5]);
            }
            return;
        }
    }

	private static String entryLabel(int row) {
        String label;
        switch (menuData[row][0]) {
            // Only type-8 rows have a text, and every other row gets a placeholder label.
            case 8:
                label = lookupString(612);
                break;
            default:
                label = "(DYNAMIC ENTRY)";
                break;
        }
        return label;
    }

	private static void handleMenuSelect() {
        if (selectKeyState > -1 && selectKeyState < 1) {
            return;
        }
        // The select action fires only when every select key (18, 5, 11) reads released while
        // selectKeyState is at least 1. Key 11 held on a type-21 menu other than 57, a depth of 10
        // or more, or a type-3 menu also count as released. Otherwise the state drops to 0, and
        // the early return above then skips handling until something else changes it.
        if (keyState[18] >= 0 && keyState[5] >= 0 && keyState[11] >= 0 || keyState[11] < 0 && menuType == 21 && menuStack[menuDepth] != 57 || menuDepth >= 10 || menuType == 3) {
            if (selectKeyState >= 1) {
                // Set to -1 so a single release triggers at most one action.
                selectKeyState = -1;
                if (menuType == 26) {
                    openExtraEntry();
                    return;
                }
                short entry;
                if (menuType == 26) {
                    entry = 54;
                } else {
                    if (menuData[menuStack[menuDepth]][4] == -1) {
                        return;
                    }
                    entry = menuData[menuStack[menuDepth]][6 + selectedItem];
                }
                if (menuData[entry][3] != 1) {
                    SoundPlayer.play(3);
                }
                int slot;
                // On a type-0 menu, entry types 7 and 8 map to save slots 0 and 1. If that slot
                // has a saved game, the slot goes to gameSetup[2] and the resume question (menu
                // 123) is asked instead of starting a new game. slot is assigned only when the
                // earlier tests pass.
                if (menuType == 0 && (menuData[entry][0] == 7 || menuData[entry][0] == 8) && hasSavedGame(slot = menuData[entry][0] == 7 ? 0 : 1)) {
                    gameSetup[2] = slot;
                    setConfirmTexts(652, 603, 604);
                    pushMenu(123);
                    return;
                }
                switch (menuData[entry][3]) {
                    case 0:
                    case 7:
                    case 10:
                        switch (menuData[entry][0]) {
                            // Type 8 sets fixed rules for every variant, then continues into the
                            // confirmation setup of case -1.
                            case 8:
                                CardGame.variant3Flag = true;
                                CardGame.variant2Length = 10;
                                CardGame.variant0Flag = true;
                                CardGame.variant0Limit = 30;
                                CardGame.variant0Base = 3;
                                CardGame.variant0Count = 3;
                                CardGame.variant1Target = 100;
                                CardGame.variant1Flag = true;
                                CardGame.variant1Count = 4;
                                gameSetup[1] = 0;
                                // falls through
                            case -1:
                                if (nGameState != 14) {
                                    setConfirmTexts(602, 603, 604);
                                } else {
                                    setConfirmTexts(1706, 1708, 1709);
                                }
                                break;
                            case 5:
                                openExtraEntry();
                                return;
                            case 7: {
                                short textId;
                                // Only text ids 614 to 617 select a variant. Each rule then picks
                                // one of two values on whether randomInt(0, 2) returns 0.
                                if ((textId = menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][2]) >= 614 && textId <= 617) {
                                    gameSetup[2] = 0;
                                    gameSetup[3] = variantForText(textId);
                                    gameSetup[0] = 0;
                                    menuDirty = true;
                                    // Random rules for the chosen variant
                                    switch (gameSetup[3]) {
                                        case 0: {
                                            CardGame.variant0Flag = randomInt(0, 2) == 0;
                                            CardGame.variant0Limit = randomInt(0, 2) == 0 ? 30 : 40;
                                            int roll = randomInt(0, 2);
                                            CardGame.variant0Base = 3;
                                            CardGame.variant0Count = roll == 0 ? 1 : 3;
                                            break;
                                        }
                                        case 1:
                                            CardGame.variant1Target = randomInt(0, 2) == 0 ? 100 : 50;
                                            CardGame.variant1Flag = randomInt(0, 2) == 0;
                                            CardGame.variant1Count = 4;
                                            break;
                                        case 2:
                                            CardGame.variant2Length = randomInt(0, 2) == 0 ? 10 : CardGame.variant2Items.length;
                                            break;
                                        case 3:
                                            CardGame.variant3Flag = randomInt(0, 2) == 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    gameSetup[1] = randomInt(0, 4);
                                    setState(10);
                                    return;
                                }
                                break;
                            }
                            case 20:
                                setConfirmTexts(1707, 1708, 1709);
                                break;
                            case 28:
                                setConfirmTexts(1730, 1708, 1709);
                                break;
                            default:
                                break;
                        }
                        pushMenu(entry);
                        menuDirty = true;
                        return;
                    case 6:
                        menuDirty = true;
                        return;
                    default:
                        if (menuData[entry][3] == 1 && (menuData[entry][1] == 527 || menuData[entry][1] == 637)) {
                            pushMenu(entry);
                            menuDirty = true;
                            return;
                        }
                        if (menuData[entry][0] == 8) {
                            gameSetup[2] = 1;
                            gameSetup[3] = variantForText(menuData[menuStack[menuDepth]][2]);
                            gameSetup[0] = 0;
                            menuDirty = true;
                            setState(10);
                            return;
                        }
                        if (menuData[entry][0] == 25) {
                            gameSetup[0] = entryValue;
                            pushMenu(entry);
                            menuDirty = true;
                            return;
                        }
                        if (menuData[entry][0] == 5) {
                            openExtraEntry();
                            return;
                        }
                        if (menuData[entry][0] == 30) {
                            showMenu(122);
                            return;
                        }
                        break;
                }
            } else if (keyState[19] < 0) {
                // Back pops only below the root, and only when the menu's right soft key is not
                // -1.
                if (menuDepth > 0 && menuData[menuStack[menuDepth]][5] != -1) {
                    if (menuData[menuStack[menuDepth]][0] == 2) {
                        loadTexts(textFile, 1);
                    }
                    // Leaving type 19, or type 1 while in game state 14, reloads text group 2.
                    if (menuData[menuStack[menuDepth]][0] == 19 || menuData[menuStack[menuDepth]][0] == 1 && nGameState == 14) {
                        loadTexts(textFile, 2);
                    }
                    if (menuData[menuStack[menuDepth]][0] == 3) {
                        nCursorTimer = 50;
                        // A help screen reached with yPos or yOrigin 2 and nExitFrom 5 jumps to
                        // root menu 53 instead of popping.
                        if ((yPos == 2 || yOrigin == 2) && nExitFrom == 5) {
                            openRootMenu(53);
                            return;
                        }
                    }
                    menuDepth--;
                    showMenu(menuStack[menuDepth]);
                    menuDirty = true;
                    return;
                }
                // Back at the root of a menu shown over the game hides the menu and asks for a
                // full refresh.
                if (menuDepth == 0 && menuOverGame) {
                    nCursorTimer = 50;
                    setSoftKeys(gameLeftSoftKey, gameRightSoftKey);
                    menuOverGame = false;
                    menuDirty = true;
                    bNeedsRefresh = true;
                }
            }
            return;
        }
        selectKeyState = 0;
    }

	private static void setConfirmTexts(int titleId, int yesId, int noId) {
        confirmTextId = titleId;
        yesTextId = yesId;
        noTextId = noId;
    }

	private static void handleConfirmInput() {
        if (confirmKeyState > -1 && confirmKeyState < 1) {
            return;
        }
        if (keyState[18] >= 0 && keyState[5] >= 0 && keyState[11] >= 0) {
            if (confirmKeyState >= 1) {
                confirmKeyState = -1;
                SoundPlayer.play(3);
                if (confirmYes) {
                    switch (menuType) {
                        case -1:
                            if (nGameState == 14) {
                                saveProgress();
                            }
                            setState(18);
                            return;
                        case 20:
                        case 28:
                            // Both types change to state 8, but only type 20 saves first and sets
                            // nExitFrom to 4.
                            if (menuType == 20) {
                                saveProgress();
                                nExitFrom = 4;
                            }
                            progressStep = 0;
                            menuDirty = true;
                            setState(8);
                            break;
                        case 31: {
                            // Save data is loaded once and kept in savedGame for later resumes.
                            if (savedGame == null) {
                                savedGame = loadSaveData();
                            }
                            // Save layout per slot: byte 0 is the variant, 1 goes to gameSetup[1]
                            // and 2 goes to gameSetup[0]. Slot 0 starts at byte 6 and slot 1 at
                            // 55. Any other slot reads from offset 0 and keeps gameSetup[1].
                            int offset = 0;
                            switch (gameSetup[2]) {
                                case 0:
                                    offset = 6;
                                    break;
                                case 1:
                                    offset = 55;
                                    break;
                                default:
                                    break;
                            }
                            gameSetup[3] = savedGame[offset];
                            gameSetup[0] = savedGame[offset + 2];
                            if (gameSetup[2] != 2) {
                                gameSetup[1] = savedGame[offset + 1];
                            }
                            setState(10);
                            resumingSave = true;
                            return;
                        }
                        case 32:
                            menuDepth = 0;
                            // Rebuilds the path from the root: menu 0 at depth 0, plus menu 2 for
                            // slot 2, then shows the chosen menu one level up.
                            menuStack[menuDepth++] = 0;
                            if (gameSetup[2] == 2) {
                                menuStack[menuDepth++] = 2;
                                showMenu(29);
                            } else if (gameSetup[2] == 0) {
                                showMenu(83);
                            } else if (gameSetup[2] == 1) {
                                showMenu(1);
                            }
                            resumingSave = false;
                            return;
                        default:
                            break;
                    }
                    return;
                }
                // Answering No to type 31 or 32 moves on to the other question (menu 124 or 123)
                // instead of closing.
                if (menuType == 31) {
                    setConfirmTexts(657, 603, 604);
                    pushMenu(124);
                    return;
                }
                if (menuType == 32) {
                    setConfirmTexts(652, 603, 604);
                    pushMenu(123);
                    return;
                }
                // No on other dialogs is handled as a Back press. The forced key is cleared by
                // resetKeys so it is not seen again.
                keyState[19] = -1;
                handleMenuSelect();
                resetKeys();
                return;
            }
            // Any up or down key toggles between Yes and No.
            if (keyState[1] < 0 || keyState[8] < 0 || keyState[2] < 0 || keyState[14] < 0) {
                confirmYes = !confirmYes;
                dialogDirty = true;
                menuDirty = true;
                return;
            }
            if (keyState[19] < 0) {
                // Back on a resume question drops to the root. Slot 2 also shows menu 2 one level
                // above root 0.
                if (menuType == 31 || menuType == 32) {
                    menuDepth = 0;
                    if (gameSetup[2] == 2) {
                        menuStack[menuDepth++] = 0;
                        showMenu(2);
                        return;
                    }
                    showMenu(0);
                    return;
                }
                handleMenuSelect();
            }
            return;
        }
        confirmKeyState = 0;
    }
}
