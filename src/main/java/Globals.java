import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A single full-screen Canvas that drives the game from its own thread. All state is static, so
 * only one live instance makes sense. Lifecycle: the constructor sets up, start begins the
 * loop, hideNotify and showNotify pause and resume it, and destroy ends it.
 */
public final class Globals extends Canvas implements Runnable {
    public static Graphics graphics = null;
    private static Graphics defaultGraphics = null;
    private static boolean paused;
    private static int gameState;
    private static long frameTimeNow;
    private static boolean resumed;
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static Display display;
    private static boolean painting;
    private static MIDlet midlet;
    /**
     * Target frame interval; 62 ms gives about 16 frames per second.
     */
    private static int frameDelayMs = 62;
    private static long lastFrameMs;
    private static Image offscreenImage = null;
    private static Graphics cachedGraphics = null;
    private static Image bufferImage;
    private static Graphics bufferGraphics;
    private static boolean offscreenDirty;
    static int frameDelta;
    private static long lastFrameTime;
    private static int elapsedTime;
    private static int blinkTick;
    private static byte[] keyStates;
    private static byte[] pendingKeyStates;
    private static Hashtable keyMap;
    private static Hashtable arrowKeyMap;
    private static int bufferSize = 256;
    private static Random random;
    private static int sortStride;
    private static int sortKeyOffset;
    private static int[] sortOrder;
    private static int[] sortKeys;
    private static int boardWidth = 256;
    private static int boardHeight = 804;
    private static String resourceName;
    private static InputStream resourceStream;
    private static int bytesRead;
    private static short entryCount;
    private static int[] entryOffsets;
    private static short segmentCount;
    private static short[] segmentStarts;
    private static int currentSegment;
    static int entryHeaderByte;
    private static byte[] fileBuffer;
    private static byte[][] chunkTable;
    private static int objectBytesRead = 0;
    private static int textCount;
    private static String textEncoding = "UTF-8";
    private static byte[] textBytes;
    private static int[] textOffsets;
    private static String[] textLines;
    private static RecordStore recordStore;
    private static int cheatCode;
    // The text of a kind-8 (text input) menu entry.
    private static StringBuffer entryText = new StringBuffer();
    private static int cheatScale;
    private static int leftSoftKey;
    private static int rightSoftKey;
    private static int lastLeftSoftKey = 0;
    private static int lastRightSoftKey = 0;
    public static int[][] stageRules;
    private static byte[][] headerBlocks;
    public static byte[][] aiProfiles;
    public static byte[] stageSkills;
    /**
     * Each row is a key followed by an inclusive range, first value not above the second. Keys run
     * 546 to 575 with no gaps, so row i holds key 546 + i.
     */
    private static int[][] helpPageRanges = {{546, 1024, 1025}, {547, 1026, 1026}, {548, 1027, 1027}, {549, 1028, 1031},
            {550, 1032, 1042}, {551, 1043, 1052}, {552, 1053, 1064}, {553, 1065, 1066}, {554, 1067, 1068},
            {555, 1069, 1070}, {556, 1071, 1073}, {557, 1074, 1075}, {558, 1076, 1081}, {559, 1082, 1083},
            {560, 1084, 1084}, {561, 1085, 1086}, {562, 1087, 1087}, {563, 1088, 1089}, {564, 1090, 1090},
            {565, 1091, 1096}, {566, 1097, 1097}, {567, 1099, 1099}, {568, 1100, 1101}, {569, 1102, 1104},
            {570, 1105, 1107}, {571, 1108, 1111}, {572, 1112, 1116}, {573, 1117, 1118}, {574, 1119, 1121},
            {575, 1122, 1122}};
    private static int[][] opponentLayout;
    private static int[][] playerLayout;
    public static int[] lineupY;
    private static boolean bottomPanelDirty;
    private static String hintText;
    private static int cornerRadius;
    private static int[][] bubblePositions;
    private static String messageText;
    private static int declaredKindX;
    private static int statusLevel;
    private static int[] pilePositions;
    private static int[] counters;
    private static boolean shopOpen;
    private static GloftB4E1 gameApp;
    private static Animation[] overlays;
    public static Animation[] images;
    private static Animation[] menuSprites;
    private static Animation[] fonts;
    public static Animation[] characterSprites;
    private static String[] softKeyLabels;
    public static boolean soundOn;
    private static boolean fadeActive;
    private static int bestScoreA;
    private static int bestScoreB;
    private static boolean musicEnabled;
    private static int scrollLine;
    private static boolean confirmYes;
    public static int[] cardSettings;
    private static int loadStep;
    private static int menuType;
    public static byte gamePhase;
    public static byte menuState;
    private static byte previousMenuState;
    public static CardGame game;
    private static AiPlayer humanPlayer;
    private static boolean paused2;
    private static String pageText;
    public static boolean screenDirty;
    private static boolean redrawPending;
    private static int soundDelay;
    private static int reloadMode;
    public static boolean gamePaused;
    public static boolean cheatMode;
    private static int blinkCounter;
    private static boolean blinkOn;
    private static boolean finished;
    private static boolean fireHeld;
    private static boolean finished2;
    private static int timer;
    private static int countdownTimer;
    private static int cardsShown;
    private static int slideX;
    private static boolean phaseReady;
    private static int dragDelta;
    public static boolean scoreTableOpen;
    public static Globals instance;
    private static byte[] saveData;
    private static boolean resumingSave;
    private static SoundPlayer leftArrow;
    private static SoundPlayer rightArrow;
    public static SoundPlayer effectAnim;
    public static SoundPlayer cursor;
    private static SoundPlayer menuPointer;
    public static Image humanPortrait;
    private static int bubbleTimer;
    private static int[] lastTeamScores;
    private static int[] menuPositions;
    private static int[] menuStack;
    private static int menuDepth;
    private static int selectedItem;
    private static int menuItemCount;
    private static int menuY;
    private static int infoPage;
    private static short[][] menuData;
    private static short[][] gameMenuData;
    private static int releasedKey;
    private static int confirmTextId;
    private static int yesTextId;
    private static int noTextId;
    private static int lastScrollLine;
    private static int helpId;
    private static int pageId;
    private static int wrappedPageId;
    private static int firstPageId;
    private static int lastPageId;
    private static int gameLeftSoftKey;
    private static int gameRightSoftKey;
    private static int selectKeyState;
    private static int confirmKeyState;
    private static int aboutTextId;
    private static boolean primaryMarkVisible;
    private static boolean secondaryMarkVisible;
    public static int cursorIndex;
    private static int optionIndex;
    private static int submenuIndex;
    private static int gameMenuId;
    private static int choiceCount;
    private static int menuStep;
    private static int declareDelay;
    private static boolean menuShown;
    private static int movingCardIndex;
    private static int layOffDelay;
    private static int moveCounter;
    private static int pickedIndex;
    private static int[] colors;
    private static int outlineCount;
    private static boolean pendingSave;
    private static Animation leftSprite;
    private static Animation rightSprite;
    private static short[] pageData;
    private static int bubbleMove;
    private static String message;
    private static String subtitle;
    private static String loadingText;
    private static String promptText;
    private static int languageIndex;
    private static boolean firstRun;
    private static String currentPack;
    private static String[] languageLabels;
    private static int[] extraMenuKeys;
    private static String[] languageFiles;
    public static int[] scoreMarks;
    private static int[][] scorePositions;
    private static int[] scoreMarkOrigin;
    public static int animFrame;
    public static int animSide;
    private static int[] barColorsLeft;
    private static int[] barColorsRight;
    private static int[][] handRowPositions;
    private static int[][] portraitPositions;
    private static int hintTimer;
    private static int alertTimer;
    public static boolean stockRebuilt;
    private static int layOffMask;
    private static int layOffSeat;
    private static int layOffTarget;
    public static int closerSeat;
    private static boolean drawnFromDiscard;
    private static Piece drawnCard;
    public static int firstVisibleCard;
    private static int selectionCount;
    public static int declaredKind;
    public static int playedCount;
    public static AiPlayer challenger;
    public static AiPlayer claimant;
    private static AiPlayer remarkPlayer;
    public static int pileTop;
    private static int cooldown;
    private static boolean claimWasFalse;
    private static boolean remarkPending;
    public static int revealStep;
    private static int liarImageY;
    private static int liarImageX;
    private static int liarImageStopY;

    static {
        opponentLayout = new int[][]{{64, 80}, {8, 85}, {40, 92}, {16, 112}};
        playerLayout = new int[][]{{8, 25}, {40, 37}, {16, 51}, {64, 21}};
        cornerRadius = 20;
        bubblePositions = new int[][]{{0, 0}, {90, 42}, {64, 12}, {27, 26}};
        declaredKindX = 43;
        statusLevel = 0;
        pilePositions = new int[76];
        counters = new int[12];
        shopOpen = false;
        bestScoreB = 2;
        musicEnabled = true;
        infoPage = 1;
        // Every row has at least six entries. Rows with more carry a variable number of extra
        // values, so readers must check each row's length.
        menuData = new short[][]{{0, -1, -1, 0, 0, -1, 83, 1, 5, 125, 4, 6, 7}, {8, 515, 515, 0, 0, 5, 67, 68, 69, 70},
                {9, 516, 516, 0, 0, 5, 8, 9, 10, 11, 12, 13, 14}, {10, 522, 522, 0, 0, 5, 84, 85, 86, 87, 122},
                {1, 517, 517, 0, 0, 5, 15, 122}, {5, 518, -1, 0, 0, 5}, {3, 523, -1, 0, -1, 5}, {-1, 524, -1, 0, 0, 5},
                {9, 525, -1, 9, 0, 5}, {9, -1, -1, 2, 0, 5}, {12, -2, 516, 0, 0, 5}, {13, -2, 516, 0, 0, 5},
                {14, -2, 516, 0, 0, 5}, {9, -1, -1, 2, 0, 5}, {9, 527, 527, 10, 0, 5, 33, 34, 35},
                {1, 539, -1, 1, 0, 5}, {1, 540, -1, 1, 0, 5}, {1, 541, -1, 1, 0, 5}, {1, 542, -1, 1, 0, 5},
                {1, 543, -1, 1, 0, 5}, {-1, -1, -1, 0, -1, 5}, {-1, -1, -1, 0, 3, 5, 22, 23, 24, 26},
                {15, -2, -1, 2, 0, 5}, {10, -1, -1, 0, 0, 5}, {15, -2, -1, 5, 0, 5}, {10, -1, -1, 0, 0, 5},
                {15, 579, -1, 6, 0, 5}, {23, -2, -1, 2, 0, 5}, {9, -1, -1, 2, 0, 5}, {4, -2, 516, 0, 0, 5},
                {9, -1, -1, 2, 0, 5}, {9, -1, -1, 2, 0, 5}, {16, 537, -1, 0, 0, 5}, {17, 580, -1, 2, 0, 5},
                {17, -1, -1, 0, 0, 5}, {17, -2, -1, 7, 0, 5}, {18, 1695, -1, 2, 0, 5}, {18, -1, -1, 0, 0, 5},
                {18, 1696, -1, 0, 0, 5}, {1, 1699, 517, 0, 0, 5, 15, 122}, {19, 1700, -1, 0, 0, 5, 84, 85, 86, 87, 122},
                {20, 1701, -1, 0, 0, 5}, {-1, 1702, -1, 0, 0, 5}, {18, 1695, -1, 0, 0, 5, 38, 39, 41, 42},
                {21, 606, -1, 9, 0, 5}, {21, -2, -1, 8, 0, 5}, {21, -1, -1, 2, 0, 5}, {21, -1, -1, 2, 0, 5},
                {21, -1, -1, 2, 0, 5}, {21, 526, -1, 0, 0, 5}, {21, -1, 526, 0, 0, 5, 44, 46, 45, 46, 47, 48},
                {9, -1, 516, 0, 0, 5, 27, 28, 29, 30, 31, 32}, {25, -1, 516, 2, 0, 5}, {26, -2, 646, 0, 3, -1, 54},
                {5, 647, -1, 5, 0, -1}, {28, 1701, -1, 0, 0, 5}, {29, -1, -1, 0, 3, 5, 22, 23, 24, 26},
                {22, -1, 529, 0, 0, 5, 46, 46, 62, 63, 64}, {22, -1, -1, 2, 0, 5}, {22, -1, -1, 3, 0, 5},
                {22, -1, -1, 3, 0, 5}, {22, -1, -1, 3, 0, 5}, {22, 531, -1, 4, 0, 5}, {22, 532, -1, 4, 0, 5},
                {22, 533, -1, 4, 0, 5}, {22, 534, -1, 4, 0, 5}, {22, -1, -1, 0, 0, 5},
                {8, 614, 614, 0, 0, 5, 71, 72, 73, 74}, {8, 615, 615, 0, 0, 5, 75, 77, 78, 74},
                {8, 616, 616, 0, 0, 5, 79, 80}, {8, 617, 617, 0, 0, 5, 81, 82}, {8, 626, -1, 1, 1, 5},
                {8, 627, -1, 1, 1, 5}, {8, 628, -1, 1, 1, 5}, {8, 618, -1, 1, 1, 5}, {8, 629, -1, 1, 1, 5},
                {8, 630, -1, 1, 1, 5}, {8, 632, -1, 1, 1, 5}, {8, 633, -1, 1, 1, 5}, {8, 634, -1, 1, 1, 5},
                {8, 618, -1, 1, 1, 5}, {8, 635, -1, 1, 1, 5}, {8, 618, -1, 1, 1, 5},
                {7, 514, 514, 0, 0, 5, 118, 119, 120, 121}, {10, 614, 614, 0, 0, 5, 88, 89, 90, 91, 92, 93, 94, 95},
                {10, 615, 615, 0, 0, 5, 96, 97, 98, 99, 100, 101, 102, 103},
                {10, 616, 616, 0, 0, 5, 110, 111, 112, 113, 114, 115, 116, 117},
                {10, 617, 617, 0, 0, 5, 104, 105, 106, 107, 108, 109}, {2, 546, 546, 0, -1, 5}, {2, 547, 547, 0, -1, 5},
                {2, 548, 548, 0, -1, 5}, {2, 549, 549, 0, -1, 5}, {2, 550, 550, 0, -1, 5}, {2, 551, 551, 0, -1, 5},
                {2, 552, 552, 0, -1, 5}, {2, 553, 553, 0, -1, 5}, {2, 554, 554, 0, -1, 5}, {2, 555, 555, 0, -1, 5},
                {2, 556, 556, 0, -1, 5}, {2, 557, 557, 0, -1, 5}, {2, 558, 558, 0, -1, 5}, {2, 559, 559, 0, -1, 5},
                {2, 560, 560, 0, -1, 5}, {2, 561, 561, 0, -1, 5}, {2, 562, 562, 0, -1, 5}, {2, 563, 563, 0, -1, 5},
                {2, 564, 564, 0, -1, 5}, {2, 565, 565, 0, -1, 5}, {2, 566, 566, 0, -1, 5}, {2, 567, 567, 0, -1, 5},
                {2, 568, 568, 0, -1, 5}, {2, 569, 569, 0, -1, 5}, {2, 570, 570, 0, -1, 5}, {2, 571, 571, 0, -1, 5},
                {2, 572, 572, 0, -1, 5}, {2, 573, 573, 0, -1, 5}, {2, 574, 574, 0, -1, 5}, {2, 575, 575, 0, -1, 5},
                {7, 614, 614, 0, 0, 5}, {7, 615, 615, 0, 0, 5}, {7, 616, 616, 0, 0, 5}, {7, 617, 617, 0, 0, 5},
                {30, 582, 582, 0, -1, 5}, {31, 536, 536, 2, 0, 5}, {32, 657, 657, 2, 0, 5}, {6, 519, -1, 0, 0, 5}};
        // As with menuData, rows have at least six entries followed by a variable-length tail.
        gameMenuData = new short[][]{{0, -1, -1, 0, -1, -1, 1, 2}, {0, 1574, 0, 5, -1, -1}, {0, 1575, 1, 5, -1, -1},
                {0, 1576, -1, 5, -1, 5}, {4, -1, -1, 0, -1, -1, 7, 8, 9, 10}, {4, -1, -1, 0, -1, -1, 11, 12, 9, 10},
                {4, -1, -1, 0, -1, -1, 11, 12}, {4, 1577, 3, 5, 0, -1}, {4, 1578, 4, 5, 0, -1},
                {4, 1579, 5, 1, 0, -1, 1579, 1580, 1581, 1582}, {4, 1583, 11, 5, 0, -1}, {4, 1584, 9, 5, 0, -1},
                {4, 1585, 10, 5, 0, -1}, {13, -1, -1, 0, -1, -1, 14, 15}, {13, 1609, 17, 5, -1, -1},
                {13, 1610, 14, 5, -1, -1}, {16, 1629, -1, 5, 0, -1, 16, 17}, {16, -1, -1, 1, 0, -1},
                {0, -1, -1, 0, -1, -1, 1, 2, 3}, {19, -1, -1, 0, -1, -1, 20, 21, 22, 23}};
        selectKeyState = -1;
        confirmKeyState = -1;
        primaryMarkVisible = true;
        secondaryMarkVisible = true;
        menuShown = false;
        movingCardIndex = -1;
        moveCounter = 0;
        colors = new int[]{13034493, 16777215, 13034493, 2442853};
        outlineCount = 4;
        pendingSave = false;
        extraMenuKeys = null;
        languageFiles = new String[]{"/ES"};
        scoreMarks = new int[]{-1, -1, -1, -1};
        scorePositions = new int[][]{{60, 65}, {115, 65}, {59, 65}, {69, 65}, {64, 85}};
        scoreMarkOrigin = new int[]{108, 58};
        animFrame = -1;
        animSide = -1;
        barColorsLeft = new int[]{16685464, 15698056, 14447475, 13854825, 12999516, 12473174};
        barColorsRight = new int[]{10327807, 7894241, 7894241, 7498969, 5525952, 5525952};
        handRowPositions = new int[][]{{55, 20}, {26, 120}, {55, 35}, {26, 136}};
        portraitPositions = new int[][]{{15, 18}, {90, 120}, {15, 35}, {90, 137}};
        hintTimer = 0;
        alertTimer = 0;
        stockRebuilt = false;
        drawnFromDiscard = false;
        drawnCard = null;
        firstVisibleCard = 0;
        selectionCount = 0;
        declaredKind = -1;
        playedCount = 0;
        pileTop = -1;
        cooldown = 25;
        revealStep = 0;
        liarImageY = 0;
        liarImageX = -1;
        liarImageStopY = 130;
    }

    /**
     * Both arguments are cast without a check. Anything other than a MIDlet and a Display throws
     * ClassCastException here.
     */
    public Globals(Object midletObject, Object displayObject) {
        gameState = -1;
        painting = true;
        midlet = (MIDlet) midletObject;
        display = (Display) displayObject;
        enableFullScreen();
        createKeyMaps();
        // key codes ('0'-'9', '#', '*' and soft keys) to game keys
        keyMap.put(new Integer(Canvas.KEY_NUM0), new Integer(6));
        keyMap.put(new Integer(Canvas.KEY_NUM1), new Integer(7));
        keyMap.put(new Integer(Canvas.KEY_NUM2), new Integer(1));
        keyMap.put(new Integer(Canvas.KEY_NUM3), new Integer(9));
        keyMap.put(new Integer(Canvas.KEY_NUM4), new Integer(3));
        keyMap.put(new Integer(Canvas.KEY_NUM5), new Integer(5));
        keyMap.put(new Integer(Canvas.KEY_NUM6), new Integer(4));
        keyMap.put(new Integer(Canvas.KEY_NUM7), new Integer(13));
        keyMap.put(new Integer(Canvas.KEY_NUM8), new Integer(2));
        keyMap.put(new Integer(Canvas.KEY_NUM9), new Integer(15));
        keyMap.put(new Integer(Canvas.KEY_POUND), new Integer(17));
        keyMap.put(new Integer(Canvas.KEY_STAR), new Integer(16));
        keyMap.put(new Integer(6), new Integer(18));
        keyMap.put(new Integer(7), new Integer(19));
        // Codes 1 to 5 map to themselves in this second table.
        arrowKeyMap.put(new Integer(5), new Integer(5));
        arrowKeyMap.put(new Integer(1), new Integer(1));
        arrowKeyMap.put(new Integer(2), new Integer(2));
        arrowKeyMap.put(new Integer(3), new Integer(3));
        arrowKeyMap.put(new Integer(4), new Integer(4));
        // Both clocks start at the current time so the first frame waits a normal delay instead of
        // timing from zero.
        lastFrameMs = lastFrameTime = System.currentTimeMillis();
        init(midletObject);
    }

    protected void start() {
        // Guards against starting a second frame thread. Only a mode below 0 (not running) lets
        // setup proceed.
        if (gameState >= 0) {
            return;
        }

        // Fixed start size. sizeChanged may later overwrite these with the real canvas size.
        screenWidth = 128;
        screenHeight = 160;

        keyStates = new byte[20];
        pendingKeyStates = new byte[20];
        // The buffer is always 128 by 122, whatever the screen size.
        bufferImage = Image.createImage(128, 122);
        bufferGraphics = bufferImage.getGraphics();
        long now = System.currentTimeMillis();
        // An existing generator is reseeded rather than replaced, so any code holding this Random
        // keeps a valid object.
        if (random == null) {
            random = new Random(now);
        } else {
            random.setSeed(now);
        }

        Animation.prepare();
        // gameState must be set to 0 before the thread starts, because run loops only while it is
        // non-negative; started at -1, the loop would end at once and the MIDlet would be
        // destroyed.
        gameState = 0;
        (new Thread(this)).start();
    }

    protected static void pause() {
        try {
            SoundPlayer.stopAll();
        } catch (Exception e) {
        }

        // While paused is set, run keeps timing frames but skips repaint. resume clears it
        // when the canvas is shown again.
        paused = true;
        SoundPlayer.stopAll();
    }

    protected void resume() {
        // The display and full-screen mode are taken again only when coming back from a pause,
        // since they may have been lost while hidden.
        if (paused) {
            paused = false;
            enableFullScreen();
            resumed = true;
            repaint();
            resetKeys();
        }

        // These flags and the idle counter are reset on every call, paused or not, so the whole
        // screen is redrawn after any show.
        screenDirty = true;
        redrawPending = true;
        bottomPanelDirty = true;
        soundDelay = 50;
    }

    /**
     * Called by the platform when the canvas leaves the screen; sound stops and painting pauses.
     */
    public void hideNotify() {
        pause();
    }

    /**
     * Called by the platform when the canvas returns; this resumes painting.
     */
    public void showNotify() {
        resume();
    }

    /**
     * Screen size follows the real canvas size from here on, replacing the fixed 128 by 160.
     */
    public void sizeChanged(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    private void enableFullScreen() {
        // setCurrent is called only when another displayable is showing, so an already current
        // canvas is not switched again. Full-screen mode is set every time.
        if (display.getCurrent() != this) {
            display.setCurrent(this);
        }

        setFullScreenMode(true);
    }

    /**
     * Ends the frame loop at its next gameState check. run then frees the buffers and destroys the
     * MIDlet, so this stops the whole application, not just the loop.
     */
    protected static void destroy() {
        gameState = -1;
    }

    public void run() {
        try {
            // The constructor has already asked for the canvas to be shown; asking again before
            // that is done would hide it once more on some displays.
            setFullScreenMode(true);
            // painting stays true from construction until the frame thread has actually begun.
            painting = false;

            while(gameState >= 0) {
                if (!paused) {
                    repaint();
                }

                // wait out the rest of the frame
                try {
                    // The sleep is clamped to at least 1 ms so it never gets a negative argument
                    // and the loop always yields. With frameDelayMs 62 and 20 ms since lastFrameMs
                    // it sleeps 42 ms; after 80 ms it sleeps only 1 ms.
                    Thread.sleep(Math.max(1L, frameDelayMs - (System.currentTimeMillis() - lastFrameMs)));
                } catch (Exception e) {
                }

                // The timestamp is taken after the sleep, so the next frame's budget counts from
                // here. repaint only queues a paint, so the painting time is not part of this
                // measure.
                lastFrameMs = System.currentTimeMillis();
            }
        } catch (Exception e) {
            // An exception ends the loop the same way destroy does, so the cleanup below still
            // runs.
            gameState = -1;
        }

        // This cleanup runs on both a normal exit (gameState set below 0, as by destroy) and an
        // exception in the loop. notifyDestroyed then ends the MIDlet, so nothing may use these
        // buffers afterwards.
        keyStates = null;
        pendingKeyStates = null;
        bufferImage = null;
        bufferGraphics = null;
        chunkTable = null;
        System.gc();
        midlet.notifyDestroyed();
    }


// <editor-fold defaultstate="collapsed" desc="Graphics handler">
	/**
	 * Handle all game's workflow and graphics rendering.
	 */
	public final void paint(Graphics g)
	{
		if(!paused && !painting)
		{
			painting = true;

			/* copy key states for this frame and age them */
			for(int i = 0; i < 20; i++)
			{
				// Each frame reads a snapshot: negative means released since the last frame,
				// positive means held. A release is shown for one frame, then cleared to 0.
				keyStates[i] = pendingKeyStates[i];

				if(pendingKeyStates[i] != 0)
				{
					if(pendingKeyStates[i] < 0)
						pendingKeyStates[i] = 0;
					else if(pendingKeyStates[i] < 126)
					{
						pendingKeyStates[i]++;
						// these keys count as released after one frame
						if(i >= 18)
							pendingKeyStates[i] = (byte) -pendingKeyStates[i];
					}
				}
			}

			// elapsed time since last frame, capped to one second
			if((frameDelta = (int) ((frameTimeNow = System.currentTimeMillis()) - lastFrameTime)) > 1000)
				frameDelta = 1000;

			lastFrameTime = frameTimeNow;

			elapsedTime += frameDelta;
			blinkTick++;

			frame:
			{
				try
				{
					defaultGraphics = g;
					graphics = g;

					// soundDelay counts frames down to a single replay. A value of 1 fires on the
					// next frame; 0 disarms it without playing; -1 stays idle.
					if(soundDelay >= 0 && --soundDelay == 0)
					{
						soundDelay = -1;

						int last;

						if((gameState != 14 || !gamePaused) && menuType != 3
							&& ((last = SoundPlayer.getLastPlayed()) == 0 && (gameState >= 7 && gameState <= 9 || gameState == 20)
								|| last != 0 && last != 3 && (gameState == 14 || gameState == 9 || gameState == 20)))
							SoundPlayer.play(last);
					}

					switch(gameState)
					{
						case 0:
						{
							languageIndex = -1;
							firstRun = true;
							currentPack = "/ES";

							loadChunks("/0");

							// The bundle is read while the encoding is still UTF-8; the texts are
							// read as ISO-8859-1.
							textEncoding = "ISO-8859-1";

							loadTexts(currentPack, 0);

							for(int i = 0; i < 9; i++)
								softKeyLabels[i] = readStringAt(i);

							/* logo */
							openResource("/4");
							overlays[0] = new Animation();
							overlays[0].load(readEntry(0), 0);

							closeResource();

							loadStep = 0;

							setGameState(1);

							break;
						}

						case 1:
						{
							timer = 0;
							loadStep = 0;
							screenDirty = true;

							setSoftKeys(-1, -1);

							openResource("/1");

							byte[] entry;
							// Header words: byte 0 is the offset of the 6-byte temp array, 4 the
							// offset of seven 4-byte blocks, 8 the offset of the table. Six 4-byte
							// header blocks follow from byte 12.
							int tempOffset = readIntLE(entry = readEntry(0), 0);
							int blocksOffset = readIntLE(entry, 4);
							int tableOffset = readIntLE(entry, 8);

							headerBlocks = new byte[6][];

							for(int i = 0; i < headerBlocks.length; i++)
							{
								headerBlocks[i] = new byte[4];

								System.arraycopy(entry, 12 + i * headerBlocks[i].length, headerBlocks[i], 0, headerBlocks[i].length);
							}

							stageSkills = new byte[6];

							System.arraycopy(entry, tempOffset, stageSkills, 0, stageSkills.length);

							aiProfiles = new byte[7][];

							for(int i = 0; i < aiProfiles.length; i++)
							{
								aiProfiles[i] = new byte[4];

								System.arraycopy(entry, blocksOffset + i * aiProfiles[i].length, aiProfiles[i], 0, aiProfiles[i].length);
							}

							stageRules = new int[6][];

							for(int i = 0; i < stageRules.length; i++)
							{
								stageRules[i] = new int[7];

								for(int j = 0; j < stageRules[i].length; j++)
									stageRules[i][j] = readIntLE(entry, tableOffset + (i * 7 << 2) + (j << 2));
							}

							closeResource();

							setGameState(2);

							break;
						}

						// game logo
						case 2:

							if((timer += frameDelta) >= 0)
								setGameState(3);

							fillScreen(16777215);

							overlays[0].draw(graphics, 0, screenWidth >> 1, screenHeight >> 1, 0, 0, 0);

							break;

						// loads the remaining startup resources, one step per frame
						case 3:
						{
							if(screenDirty)
							{
								fillScreen(16777215);

								overlays[0].draw(graphics, 0, screenWidth >> 1, screenHeight >> 1, 0, 0, 0);
							}

							// Steps run one per frame so the logo stays drawn. Only steps 0, 2 and
							// 4 do work, and step 8 ends loading.
							switch(loadStep++)
							{
								case 0:

									openResource("/4");

									overlays[1] = new Animation();
									overlays[1].load(readEntry(1), 0);

									closeResource();

									break;

								case 2:

									openResource("/2");

									fonts[0] = new Animation();
									fonts[0].load(readEntry(0), 0);

									closeResource();

									break;

								case 4:
								{
									openResource("/2");

									seekEntry(1);

									// objectBytesRead is zeroed before the read; what it holds afterwards is
									// added to bytesRead.
									objectBytesRead = 0;

									byte[] data = (byte[]) readObject(resourceStream);

									bytesRead += objectBytesRead;

									fonts[0].setData(data);
									fonts[0].setPalette(2);

									closeResource();

									break;
								}

								default:
									break;
							}

							if(loadStep == 8)
							{
								reloadMode = 0;

								setGameState(8);
							}

							break;
						}

						case 4:

							firstRun = false;
							screenDirty = true;
							redrawPending = true;

							setSoftKeys(0, -1);

							setGameState(5);

							break;

						// sound selection
						case 5:
						{
							if(resumed)
							{
								resetKeys();

								confirmYes = false;
								screenDirty = true;
								redrawPending = true;
								soundOn = false;
							}

							if(screenDirty)
							{
								fillScreen(16777215);

								drawLogo();

								screenDirty = false;
								redrawPending = true;
							}

							drawDialog(readStringAt(512), readStringAt(603), readStringAt(604), soundOn);

							// While confirmKeyState is 0 the frame is skipped and it becomes 1. A confirm
							// release is accepted only when confirmKeyState is at least 1, and it is then set
							// to -1, which turns the skip off.
							if(confirmKeyState > -1 && confirmKeyState < 1)
							{
								confirmKeyState++;
								break frame;
							}

							// The code acts on a released key, shown as negative. Any released
							// direction key toggles sound; keys 18, 5 or 11 confirm.
							if(keyStates[1] >= 0 && keyStates[8] >= 0 && keyStates[2] >= 0 && keyStates[14] >= 0)
							{
								if(keyStates[18] >= 0 && keyStates[5] >= 0 && keyStates[11] >= 0)
								{
									if(confirmKeyState >= 1)
									{
										confirmKeyState = -1;

										screenDirty = true;

										cheatMode = false;

										cheatCode = 0;
										cheatScale = 1;

										// cheatScale becomes 10000. Any nonzero value turns on
										// the cheat digit handling below.
										for(int i = 1; i < 5; i++)
											cheatScale *= 10;

										fadeActive = soundOn;

										overlays[0] = null;

										setGameState(6);
									}

									break;
								}

								confirmKeyState = 0;

								break;
							}

							// any direction key toggles the sound option
							soundOn = !soundOn;

							redrawPending = true;

							break;
						}

						case 6:

							resetBlink();

							screenDirty = true;

							setSoftKeys(0, -1);

							setGameState(7);

							SoundPlayer.play(0);

							break;

						// title screen
						case 7:
						{
							if(screenDirty)
							{
								drawBackgroundWithLogo();
								screenDirty = false;
							}

							drawBackgroundWithLogo();

							fonts[0].setColorIndex(0);
							fonts[0].drawString(graphics, readStringAt(655), screenWidth >> 1, 160, Graphics.BOTTOM | Graphics.HCENTER);

							if(tickBlink(500))
								fonts[0].setColorIndex(4);
							else
								fonts[0].setColorIndex(5);

							fonts[0].drawString(graphics, readStringAt(656), screenWidth >> 1, 120, Graphics.BOTTOM | Graphics.HCENTER);

							// Waits for key 5 or 11 to be released.
							if(keyStates[5] >= 0 && keyStates[11] >= 0)
								break;

							resetKeys();

							reloadMode = 0;
							screenDirty = true;

							setGameState(9);

							break;
						}

						// loads menu resources, one step per frame
						case 8:
						{
							// The hint text shows only on reloads above 2, such as reloadMode 5 from
							// state 22.
							boolean showMessage = reloadMode > 2;

							ExtraMenu.init(midlet, instance, screenWidth, screenHeight);

							extraMenuKeys = new int[20];
							extraMenuKeys[0] = 0;
							extraMenuKeys[1] = 21;
							extraMenuKeys[2] = 32;
							extraMenuKeys[3] = 23;
							extraMenuKeys[4] = 24;
							extraMenuKeys[5] = 25;
							extraMenuKeys[8] = 21;
							extraMenuKeys[10] = 23;
							extraMenuKeys[11] = 25;
							extraMenuKeys[12] = 24;
							extraMenuKeys[14] = 32;
							extraMenuKeys[18] = 25;
							extraMenuKeys[19] = 26;
							extraMenuKeys[6] = 0;
							extraMenuKeys[7] = 0;
							extraMenuKeys[9] = 0;
							extraMenuKeys[13] = 0;
							extraMenuKeys[15] = 0;
							extraMenuKeys[16] = 0;
							extraMenuKeys[17] = 0;

							if(ExtraMenu.isEnabled())
							{
								if(ExtraMenu.getType() == 0)
									menuData[5][1] = 520;
								else if(ExtraMenu.getType() == 1)
									menuData[5][1] = 521;
							}

							if(screenDirty)
							{
								fillScreen(16777215);

								if(overlays[0] != null)
									overlays[0].draw(graphics, 0, screenWidth >> 1, screenHeight >> 1, 0, 0, 0);
							}

							drawProgress(loadStep, 10);

							if(showMessage)
							{
								if(message == null)
								{
									loadTexts(currentPack, 4);

									int pick = randomRange(0, 6);

									// Seven hint texts per cardSettings[3] value. For cardSettings[3] = 2
									// the index is 2065 + pick. The first frame only picks the
									// text; later frames draw it.
									message = readStringAt(2051 + cardSettings[3] * 7 + pick);
								}
								else
									drawTextAligned(fonts[0], 6, message, screenWidth >> 1, screenHeight >> 1, 100, screenHeight, 0, Graphics.VCENTER | Graphics.HCENTER);
							}

							switch(loadStep++)
							{
								case 0:

									// Reloads from 2 up drop the previous game's resources before
									// the menu loads again.
									if(reloadMode >= 2)
									{
										// release the resources of the previous game
										Animation.releaseCache();

										humanPortrait = null;

										images[2] = null;
										images[3] = null;
										images[9] = null;
										images[5] = null;
										images[4] = null;

										leftArrow = null;
										rightArrow = null;
										cursor = null;

										if(game != null)
										{
											game.deck = null;

											for(int i = 0; i < game.players.length; i++)
												game.players[i] = null;

											humanPlayer = null;

											for(int i = 0; i < 4; i++)
												characterSprites[i] = null;

											game = null;
										}

										SoundPlayer.stopAll();
										SoundPlayer.unload(1);
										SoundPlayer.unload(2);

										System.gc();
									}

									loadTexts(currentPack, 1);

									break;

								case 4:

									openResource("/5");

									menuSprites[0] = new Animation();
									menuSprites[0].load(readEntry(0), 0);

									menuSprites[1] = new Animation();
									menuSprites[1].load(readEntry(1), 0);

									menuSprites[2] = new Animation();
									menuSprites[2].load(readEntry(2), 0);

									closeResource();

									break;

								case 7:

									// Steps 7 and later use animations that are only loaded at
									// step 4.
									if(effectAnim == null)
										effectAnim = new SoundPlayer(menuSprites[2], 0, 0);

									(menuPointer = new SoundPlayer(menuSprites[1], 0, 0)).startAnimation(0, -1);

									break;

								case 8:

									SoundPlayer.loadSound("/3", 0);
									SoundPlayer.loadSound("/3", 3);

									closeResource();

									break;

								case 9:

									if(reloadMode > 0 && !SoundPlayer.isPlaying(0))
										SoundPlayer.play(0);

									initMenuStack();
									openRootMenu(0);

									resetBlink();

									gamePaused = false;
									screenDirty = true;

									break;

								default:
									break;
							}

							// Step 10 is reached after ten frames. Reloads return to state 9; the
							// first load goes on to state 17 for language and settings.
							if(loadStep == 10)
							{
								message = null;

								if(reloadMode > 0)
								{
									setGameState(9);
									break;
								}

								setGameState(17);
							}

							break;
						}

						case 9:

							processMenu();

							break;

						// restores the saved choices and builds the game description
						case 10:

							SoundPlayer.stopAll();

							resume();

							loadStep = 0;

							if(resumingSave && hasSavedGame(cardSettings[2]))
							{
								if(saveData == null)
									saveData = loadSaveData();

								int base = 0;

								// Save slots start at byte 6 for cardSettings[2] = 0 and at 55 for 1;
								// any other slot uses 0. For slot 1 and game 0 the flag is at 63
								// and the values are at 67, 71 and 75.
								switch(cardSettings[2])
								{
									case 0:
										base = 6;
										break;

									case 1:
										base = 55;
										break;

									default:
										break;
								}

								cardSettings[3] = saveData[base];
								cardSettings[0] = saveData[base + 2];

								// Slot 2 keeps only the game type and cardSettings[0].
								if(cardSettings[2] != 2)
								{
									cardSettings[1] = saveData[base + 1];

									switch(cardSettings[3])
									{
										case 0:
											CardGame.eightKings = saveData[base + 8] == 1;
											CardGame.winThreshold = saveData[base + 12];
											CardGame.gamesPerVaca = saveData[base + 16];
											CardGame.vacasToWin = saveData[base + 20];
											break;

										case 1:
											CardGame.useJokers = saveData[base + 8] == 1;
											CardGame.pointLimit = saveData[base + 12];
											CardGame.chinchonPlayers = saveData[base + 16];
											break;

										case 2:
											CardGame.cycleLength = saveData[base + 8];
											break;

										case 3:
											CardGame.upToThreeCards = saveData[base + 8] == 1;
											break;

										default:
											break;
									}
								}
							}

							if(message == null)
							{
								if(cardSettings[2] == 0)
								{
									message = "\\0\n\n";
									message = new StringBuffer().append(message).append(readStringAt(625)).append("\n").toString();

									if(cardSettings[3] == 0)
									{
										message = new StringBuffer().append(message).append(readStringAt(626)).append(": ")
											.append(CardGame.eightKings ? readStringAt(603) : readStringAt(604)).append("\n").toString();
										message = new StringBuffer().append(message).append(readStringAt(627)).append(": ").append(CardGame.winThreshold)
											.append("\n").toString();
										message = new StringBuffer().append(message).append(readStringAt(628)).append(": ").append(CardGame.vacasToWin)
											.append("\n").toString();
									}
									else if(cardSettings[3] == 1)
									{
										message = new StringBuffer().append(message).append(readStringAt(629)).append(": ").append(CardGame.pointLimit)
											.append("\n").toString();
										message = new StringBuffer().append(message).append(readStringAt(633)).append(": ").append(CardGame.chinchonPlayers)
											.append("\n").toString();
										message = new StringBuffer().append(message).append(readStringAt(632)).append(": ")
											.append(CardGame.useJokers ? readStringAt(603) : readStringAt(604)).append("\n").toString();
									}
									else if(cardSettings[3] == 2)
									{
										message = new StringBuffer().append(message).append(readStringAt(634)).append(": ").append(CardGame.cycleLength)
											.append("\n").toString();
									}
									else if(cardSettings[3] == 3)
									{
										// The flag shows as 3 when set and 1 when not.
										message = new StringBuffer().append(message).append(readStringAt(635)).append(": ").append(CardGame.upToThreeCards ? 3 : 1)
											.append("\n").toString();
									}

									message = new StringBuffer().append(message).append(readStringAt(618)).append(": ").append(readStringAt(620 + cardSettings[1]))
										.toString();
								}
							}

							// subtitle is fetched before text set 4 is loaded; info and prompt
							// come after it.
							if(subtitle == null)
								subtitle = readStringAt(614 + cardSettings[3]);

							loadTexts(currentPack, 4);

							loadingText = readStringAt(2048);
							promptText = readStringAt(2050);

							screenDirty = true;

							setSoftKeys(-1, -1);

							setGameState(11);

							break;

						// shows the game description until a key is pressed
						case 11:
						{
							if(screenDirty)
							{
								fillScreen(0);

								if(message != null)
									drawTextAligned(fonts[0], 0, message, screenWidth >> 1, (screenHeight >> 1) - (screenHeight >> 3), 100, screenHeight, 0, Graphics.VCENTER | Graphics.HCENTER);

								if(subtitle != null)
									drawText(fonts[0], 1, subtitle, screenWidth >> 1, 8, Graphics.TOP | Graphics.HCENTER);

								screenDirty = false;
							}

							drawProgress(loadStep, 18);

							// Eighteen loading frames, one step each, before the prompt may be
							// answered.
							if(loadStep < 18)
							{
								if(loadingText != null)
								{
									fonts[0].setColorIndex(0);
									fonts[0].drawString(graphics, loadingText, screenWidth >> 1, 132, Graphics.TOP | Graphics.HCENTER);
								}

								loadGameStep(loadStep++);

								// loading finished: erase the loading text
								if(loadStep == 18 && loadingText != null)
								{
									int height = fonts[0].getFontHeight();
									int spacing = fonts[0].getLineSpacing();

									graphics.setColor(0);

									// Clears the band at y 132 where the loading text was drawn,
									// since the prompt blinks in the same place.
									fillRect(0, 132, screenWidth, height + spacing);
								}

								break;
							}

							if(tickBlink(500))
								fonts[0].setColorIndex(0);
							else
								fonts[0].setColorIndex(1);

							fonts[0].drawString(graphics, promptText, screenWidth >> 1, 132, Graphics.TOP | Graphics.HCENTER);

							int key;
							boolean pressed;

							// Both -1 and 0 mean no key.
							if((key = getPressedKey()) != -1 && key != 0)
								pressed = true;
							else
							{
								resetKeys();
								pressed = false;
							}

							if(pressed)
							{
								resetKeys();

								message = null;
								loadingText = null;
								subtitle = null;

								// In slot 2 the prompt text is kept.
								if(cardSettings[2] != 2)
									promptText = null;

								setGameState(13);
							}

							break;
						}

						case 13:

							animSide = -1;
							animFrame = -1;

							gamePaused = false;
							screenDirty = true;

							setSoftKeys(4, -1);

							setGamePhase((byte) 1);

							setGameState(14);

							break;

						case 14:

							update();
							drawGameState();

							break;

						// reads the language packs and the saved settings
						case 17:
						{
							// Two entries per pack, at i * 2 and i * 2 + 1, so the array fits one
							// pack.
							languageLabels = new String[2];

							for(int i = 0; i < languageFiles.length; i++)
							{
								loadTexts(currentPack = languageFiles[i], 1);

								languageLabels[i << 1] = readStringAt(638);
								languageLabels[(i << 1) + 1] = readStringAt(637);
							}

							byte[] record;

							// Record layout: byte 0 is the language index, bytes 3 and 4 are
							// flags.
							if((record = readStore("GL_CARTAS4EN1")) != null)
							{
								languageIndex = record[0];
								primaryMarkVisible = record[3] == 1;
								secondaryMarkVisible = record[4] == 1;
							}

							// -1 means no saved language, so the default pack is used.
							if(languageIndex != -1)
							{
								loadLanguage();

								setGameState(4);

								// break frame skips the cheat digit handling for this frame.
								break frame;
							}

							currentPack = "/ES";

							setGameState(4);

							break;
						}

						case 18:

							// -1 matches no case, so nothing runs until the state changes.
							gameState = -1;

							break;

						case 19:
						{
							int keyCode = 0;

							// If several keys were hit, the highest index wins. Slots 18 and 19
							// are checked afterwards and override it.
							for(int i = 0; i != extraMenuKeys.length; i++)
							{
								if(isKeyHeld(i))
								{
									keyCode = extraMenuKeys[i];
									clearKey(i);
								}
							}

							if(isKeyHeld(18))
							{
								keyCode = 25;
								// Slot 5 is released too, since it maps to the same code 25.
								clearKey(5);
								clearKey(18);
							}
							else if(isKeyHeld(19))
							{
								keyCode = 26;
								clearKey(19);
							}

							ExtraMenu.paint(graphics);

							if(ExtraMenu.processKey(keyCode))
							{
								loadStep = 0;
								reloadMode = 1;

								setGameState(8);

								screenDirty = true;
							}

							break;
						}

						case 21:

							pendingSave = false;

							setGameState(22);

							break;

						case 22:

							// Reload mode 5 frees the old game and shows a hint while loading.
							reloadMode = 5;

							setSoftKeys(-1, -1);

							setGameState(8);

							break frame;

						default:
							break;
					}

					/* cheat codes typed on the number keys */
					if(cheatScale != 0)
					{
						if(keyHit(6))
							appendDigit(0);

						if(keyHit(7))
							appendDigit(1);

						// Direction keys double as the digits 2, 4, 6 and 8.
						if(keyHit(8) || keyHit(1))
							appendDigit(2);

						if(keyHit(9))
							appendDigit(3);

						if(keyHit(10) || keyHit(3))
							appendDigit(4);

						if(keyHit(11))
							appendDigit(5);

						if(keyHit(12) || keyHit(4))
							appendDigit(6);

						if(keyHit(13))
							appendDigit(7);

						if(keyHit(14) || keyHit(2))
							appendDigit(8);

						if(keyHit(15))
							appendDigit(9);

						// Key 16 submits the code. The first two codes only act during play (state
						// 14); the third works anywhere.
						if(keyHit(16))
						{
							switch(cheatCode)
							{
								case 13137:

									if(gameState == 14)
										setGamePhase((byte) 19);

									break;

								case 14321:

									if(gameState == 14)
									{
										if(humanPlayer != null)
											humanPlayer.markWon((byte) 16);

										setGamePhase((byte) 18);
									}

									break;

								case 19731:

									cheatMode = true;

									break;

								default:
									break;
							}
						}
					}
				}
				catch(Exception error)
				{
					error.printStackTrace();
				}
			}

			// resumed only holds for the frame in which it was set.
			resumed = false;
			painting = false;
		}
	}


// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Key input handler">
	/**
	 * Marks a key as pressed.
	 */
	protected final void keyPressed(int keyCode)
	{
		byte index = keyIndex(keyCode);

		// A positive state means held, counting frames up to 126, so repeated presses while held
		// are ignored. A pending negative release is dropped and the key restarts at 1.
		if(pendingKeyStates[index] > 0)
			return;

		if(pendingKeyStates[index] < 0)
			pendingKeyStates[index] = 0;

		if(pendingKeyStates[index] < 126)
			pendingKeyStates[index]++;
	}


	/**
	 * Manage key repetition events.
	 *
	 * @param keyCode
	 */
	protected final void keyRepeated(final int keyCode)
	{
		// Repeats go through keyPressed, which returns at once while the key is still held, so
		// they never restart the key.
		keyPressed(keyCode);
	}


	/**
	 * Marks a pressed key as released.
	 */
	protected final void keyReleased(int keyCode)
	{
		byte index = keyIndex(keyCode);

		// Only a held key flips negative, so a frame still sees a tap that went down and up
		// between frames. A release with no press, or a second release, changes nothing.
		if(pendingKeyStates[index] > 0)
			pendingKeyStates[index] = (byte) -pendingKeyStates[index];
	}

	
	
	private static void createKeyMaps() {
		arrowKeyMap = new Hashtable();
		Globals.keyMap = new Hashtable();
	}


	private static void mapKey(boolean useSecond, int key, int value) {
		Integer integer = new Integer(key);
		Hashtable table;
		if (useSecond) {
			table = arrowKeyMap;
		} else {
			table = keyMap;
		}
		// An existing value for the key is replaced.
		if (table.get(integer) != null) {
			table.remove(integer);
		}
		table.put(integer, new Integer(value));
	}


	private static byte keyIndex(int key) {
		if (key < 0) {
			key = -key;
		}
		Integer integer = new Integer(key);
		Integer found;
		// Entries in keyMap win over arrowKeyMap. A negative key uses its absolute value,
		// values are cut to a byte (300 reads as 44), and a missing key gives 0.
		if ((found = (Integer) keyMap.get(integer)) != null) {
			return found.byteValue();
		}
		Integer found2;
		if ((found2 = (Integer) arrowKeyMap.get(integer)) != null) {
			return found2.byteValue();
		}
		return 0;
	}


	private static void resetKeys() {
		// Both arrays must hold at least 20 slots. Nothing is cleared while either is null.
		if (keyStates != null && pendingKeyStates != null) {
			for (int i = 0; i < 20; i++) {
				keyStates[i] = 0;
				pendingKeyStates[i] = 0;
			}
		}
	}


	private static void clearKey(int slot) {
		keyStates[slot] = 0;
		pendingKeyStates[slot] = 0;
	}


	private static boolean isKeyHeld(int slot) {
		if (keyStates[slot] > 0) {
			return true;
		}
		return false;
	}


	private static int getPressedKey() {
		for (int i = 0; i < 20; i++) {
			if (keyStates[i] > 0) {
				return i;
			}
		}
		return -1;
	}


	private static int getReleasedKey() {
		for (int i = 0; i < 20; i++) {
			if (keyStates[i] < 0) {
				return i;
			}
		}
		return -1;
	}


	private static boolean keyHit(int slot) {
		if (keyStates[slot] == 1) {
			return true;
		}
		return false;
	}


	static final int randomRange(int low, int high) {
		// When high exceeds low the result lies in [low, high). randomRange(3, 7) with nextInt 10
		// gives 3 + 10 % 4 = 5. Equal bounds return high.
		if (high != low) {
			int nextInt;
			if ((nextInt = random.nextInt()) < 0) {
				nextInt = -nextInt;
			}
			return low + nextInt % (high - low);
		}
		return high;
	}

	static final boolean coinFlip() {
		return randomRange(0, 2) == 0;
	}


	/**
	 * Returns entry indices ordered by ascending value. The index array is reused between calls
	 * and can be longer than values, so entries past values.length are left over from earlier
	 * calls.
	 */
	static final int[] sortedIndices(int[] values) {
		sortStride = 1;
		sortKeyOffset = 0;
		sortKeys = values;
		int count = values.length / sortStride;
		if (sortOrder != null && sortOrder.length < count) {
			sortOrder = null;
			System.gc();
		}
		if (sortOrder == null) {
			sortOrder = new int[count];
		}
		for (int i = 0; i < count; ++i) {
			sortOrder[i] = i;
		}
		quickSortRange(0, count - 1);
		return sortOrder;
	}


	private static void quickSortRange(int low, int high) {
		int originalLow = low;
		int originalHigh = high;
		// The first index of the range is the pivot. Its slot is the first hole, and the partition
		// fills holes from alternate ends. Equal keys may swap order.
		int pivotIndex = sortOrder[low];
		int pivotKey = sortKeys[pivotIndex * sortStride + sortKeyOffset];
		while (low < high) {
			while (sortKeys[sortOrder[high] * sortStride + sortKeyOffset] >= pivotKey && low < high) {
				--high;
			}
			if (low != high) {
				sortOrder[low] = sortOrder[high];
				++low;
			}
			while (sortKeys[sortOrder[low] * sortStride + sortKeyOffset] <= pivotKey && low < high) {
				++low;
			}
			if (low != high) {
				sortOrder[high] = sortOrder[low];
				--high;
			}
		}
		sortOrder[low] = pivotIndex;
		int mid = low;
		int left = originalLow;
		int right = originalHigh;
		if (left < mid) {
			quickSortRange(left, mid - 1);
		}
		if (right > mid) {
			quickSortRange(mid + 1, right);
		}
	}


	static final void openResource(String name) {
		// Asking again for the open resource keeps the current stream and position. Only a new
		// name reloads the header.
		if (resourceName != null && name.compareTo(resourceName) == 0) {
			return;
		}
		closeResource();
		resourceName = name;
		resourceStream = openStream(name);
		// Header, little-endian: short total entry count, short segment count, then one short per
		// segment giving its first entry index.
		entryCount = (short) readShort();
		segmentStarts = new short[segmentCount = (short) readShort()];
		for (int i = 0; i < segmentCount; ++i) {
			segmentStarts[i] = (short) readShort();
		}
		currentSegment = 0;
		readBlockTable();
	}


	private static InputStream openStream(String name) {
		return name.getClass().getResourceAsStream(name);
	}


	private static void readBlockTable() {
		int length;
		// Segment length is the gap to the next segment's start, or to the total for the last one.
		// With starts 0 and 40 and total 100, segment 1 holds 60 entries and 61 offsets, so entry
		// i spans entryOffsets[i] to entryOffsets[i+1].
		if (currentSegment == segmentCount - 1) {
			length = entryCount - segmentStarts[currentSegment];
		} else {
			length = segmentStarts[currentSegment + 1] - segmentStarts[currentSegment];
		}
		entryOffsets = new int[length + 1];
		for (int i = 0; i < length + 1; ++i) {
			entryOffsets[i] = readInt32();
		}
	}


	private static void closeResource() {
		if (resourceStream != null) {
			try {
				resourceStream.close();
			} catch (Exception e1) {
			}
			resourceStream = null;
		}
		bytesRead = 0;
		System.gc();
	}


	// Positions the stream at the given entry, switching to the split file "name.N" that holds it;
	// returns the entry's remaining length after its leading byte.
	private static int seekEntry(int position) {
		// Finds the last segment whose first entry index is at or below position. Segment starts
		// must ascend, or a lower segment is picked.
		int segment;
		for (segment = segmentCount - 1; segment >= 0 && segmentStarts[segment] > position; --segment) {
		}
		if (currentSegment != segment) {
			currentSegment = segment;
			closeResource();
			if (currentSegment == 0) {
				// resourceName is cleared so openResource does not return early on a matching name.
				// Reopening segment 0 rereads its header and offset table.
				String name = resourceName;
				resourceName = null;
				openResource(name);
			} else {
				resourceStream = openStream(new StringBuffer().append(resourceName).append(".").append(currentSegment).toString());
				readBlockTable();
			}
		} else if (resourceStream == null) {
			if (currentSegment == 0) {
				String name = resourceName;
				resourceName = null;
				openResource(name);
			} else {
				resourceStream = openStream(new StringBuffer().append(resourceName).append(".").append(currentSegment).toString());
			}
		}
		int offset = position - segmentStarts[currentSegment];
		int count = entryOffsets[offset + 1] - entryOffsets[offset];
		int target = entryOffsets[offset];
		// Entry offsets count from the start of the segment file, as bytesRead does. A stream
		// cannot move backwards, so an earlier offset means reopening and skipping from zero.
		if (bytesRead != target) {
			if (bytesRead > target) {
				closeResource();
				if (currentSegment == 0) {
					resourceStream = openStream(resourceName);
				} else {
					resourceStream = openStream(new StringBuffer().append(resourceName).append(".").append(currentSegment).toString());
				}
			} else {
				target -= bytesRead;
			}
			skipBytes(target);
		}
		// The first byte of a non-empty entry goes to entryHeaderByte and is left out of the
		// returned length, so readEntry returns one byte fewer than the stored span.
		if (count > 0) {
			entryHeaderByte = readByte();
			--count;
		}
		return count;
	}


	static final byte[] readEntry(int position) {
		byte[] data;
		readBytes(data = new byte[seekEntry(position)], 0, data.length);
		return data;
	}


	private static void skipBytes(int count) {
		if (count == 0) {
			return;
		}
		if (fileBuffer == null) {
			fileBuffer = new byte[256];
		}
		// Skipping reads into a 256-byte scratch buffer so bytesRead stays in step with the
		// stream. Skipping 600 reads 256, 256, then 88.
		while (count > 256) {
			readBytes(fileBuffer, 0, 256);
			count -= 256;
		}
		if (count > 0) {
			readBytes(fileBuffer, 0, count);
		}
	}


	private static int readByte() {
		int value = 0;
		try {
			value = resourceStream.read();
		} catch (Exception e1) {
		}
		// Counted even when the read fails; at end of stream read returns -1, which readShort
		// masks to 0xFF.
		++bytesRead;
		return value;
	}


	private static int readShort() {
		return readByte() & 255 | (readByte() & 255) << 8;
	}


	private static int readInt32() {

		return (readByte() & 255 | (readByte() & 255) << 8) | ((readByte() & 255) << 16 | (readByte() & 255) << 24);
	}


	private static int readBytes(byte[] data, int offset, int length) {
		int index = 0;
		int remaining = length;
		try {
			while (remaining > 0) {
				int read = resourceStream.read(data, index, remaining);
				remaining -= read;
				index += read;
			}
		} catch (Exception e1) {
		}
		// Adds the requested length, not the bytes actually delivered.
		bytesRead += length;
		return length;
	}


	private static void loadChunks(String name) {
		if (chunkTable == null) {
			// The open archive stream is saved and put back. The table loads only once, with at
			// most 255 chunks of at most 255 bytes.
			InputStream saved = resourceStream;
			resourceStream = openStream(name);
			int count;
			chunkTable = new byte[count = readByte()][];
			for (int i = 0; i < count; ++i) {
				int size = readByte();
				byte[] array;
				chunkTable[i] = array = new byte[size];
				readBytes(array, 0, size);
			}
			try {
				resourceStream.close();
			} catch (Exception e1) {
			}
			resourceStream = saved;
		}
	}


	static final void setCurrentGraphics(Graphics newGraphics) {
		// A null argument restores drawing to the back buffer.
		if (newGraphics == null) {
			Globals.graphics = defaultGraphics;
			return;
		}
		Globals.graphics = newGraphics;
	}


	static final int getScreenHeight() {
		return screenHeight;
	}


	static final void collectGarbage() {
		System.gc();
	}


	private static void setClip(int x, int y, int width, int height) {
		Globals.graphics.setClip(0, y, width, height);
	}


	private static void drawLine(int x1, int y1, int x2, int y2) {
		Globals.graphics.drawLine(x1, y1, x2, y2);
	}


	private static void fillRect(int x, int y, int width, int height) {
		Globals.graphics.fillRect(x, y, width, height);
	}


	private static void drawRect(int x, int y, int width, int height) {
		Globals.graphics.drawRect(x, y, width, height);
	}


	private static void drawImageSafe(Image image, int x, int y, int anchor) {
		try {
			Globals.graphics.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
		} catch (Exception e1) {
		}
	}


	private static int readIntLE(byte[] data, int offset) {
		return (data[offset++] & 255) | (data[offset++] & 255) << 8 | (data[offset++] & 255) << 16
				| (data[offset] & 255) << 24;
	}


	// Header byte: high nibble = element width, bit 3 = 16-bit count, low bits = array layout.
	private static Object readObject(InputStream stream) {
		Object result = null;
		try {
			int header;
			int elementKind = (header = readStreamByte(stream)) >> 4;
			int layout = header & 7;
			int count;
			if ((header & 8) != 0) {
				count = readStreamShort(stream);
			} else {
				count = readStreamByte(stream);
			}
			switch (layout) {
			case 0: {
				byte[] bytes = new byte[count];
				for (int i = 0; i < count; ++i) {
					bytes[i] = (byte) readStreamByte(stream);
				}
				result = bytes;
				break;
			}
			case 1: {
				short[] shorts = new short[count];
				// Kind 0 stores each value as one sign-extended byte; other kinds read 16 bits.
				if (elementKind == 0) {
					for (int i = 0; i < count; ++i) {
						shorts[i] = (byte) readStreamByte(stream);
					}
				} else {
					for (int i = 0; i < count; ++i) {
						shorts[i] = (short) readStreamShort(stream);
					}
				}
				result = shorts;
				break;
			}
			case 2: {
				int[] ints = new int[count];
				if (elementKind == 0) {
					for (int i = 0; i < count; ++i) {
						ints[i] = (byte) readStreamByte(stream);
					}
				} else if (elementKind == 1) {
					for (int i = 0; i < count; ++i) {
						ints[i] = (short) readStreamShort(stream);
					}
				} else {
					for (int i = 0; i < count; ++i) {
						ints[i] = (readStreamByte(stream) & 255 | (readStreamByte(stream) & 255) << 8)
								| ((readStreamByte(stream) & 255) << 16 | (readStreamByte(stream) & 255) << 24);
					}
				}
				result = ints;
				break;
			}
			default: {
				Object[] objects;
				switch (layout & 3) {
				case 0: {
					if (elementKind == 2) {
						objects = new byte[count][];
					}
					else {
						objects = new byte[count][][];
					}
					break;
				}
				case 1: {
					if (elementKind == 2) {
						objects = new short[count][];
					}
					else {
						objects = new short[count][][];
					}
					break;
				}
				default: {
					if (elementKind == 2) {
						objects = new int[count][];
					}
					else {
						objects = new int[count][][];
					}
					break;
				}
				}
				for (int i = 0; i < count; ++i) {
					objects[i] = readObject(stream);
				}
				result = objects;
				break;
			}
			}
		} catch (Exception e1) {
		}
		// Any exception leaves result null, even partway through a nested array.
		return result;
	}


	private static int readStreamByte(InputStream stream) throws IOException {
		int value;
		if ((value = stream.read()) >= 0) {
			// Only bytes actually read are counted; -1 at end of stream is not.
			++objectBytesRead;
		}
		return value;
	}


	private static int readStreamShort(InputStream stream) throws IOException {
		return readStreamByte(stream) & 255 | (readStreamByte(stream) & 255) << 8;
	}


	private static void loadTexts(String name, int index) {
		openResource(name);
		seekEntry(index);
		if (textLines != null) {
			for (int i = 0; i < textCount; ++i) {
				textLines[i] = null;
			}
			textLines = null;
		}
		textOffsets = null;
		textBytes = null;
		textCount = 0;
		// Entry layout: int32 string count n, n int32 end offsets, then the text bytes.
		// textOffsets[0] stays 0, so with ends 5 and 9, string 0 is bytes 0-5 and string 1 is bytes
		// 5-9.
		textOffsets = new int[(textCount = readInt32()) + 1];
		for (int i = 1; i < textCount + 1; ++i) {
			textOffsets[i] = readInt32();
		}
		readBytes(textBytes = new byte[textOffsets[textCount]], 0, textBytes.length);
		// The stream is closed after loading, so the next seek reopens the file.
		closeResource();
	}


	static final String readStringAt(int index) {
		try {
			// Only the low 9 bits select the string, so 512 reads string 0. A zero length gives
			// "", and a bad index or decoding failure gives null.
			int key = index & 511;
			int length;
			if ((length = textOffsets[key + 1] - textOffsets[key]) == 0) {
				return "";
			}
			return new String(textBytes, textOffsets[key], length, textEncoding);
		} catch (Exception e1) {
			return null;
		}
	}


	private static void closeStore() {
		if (recordStore == null) {
			return;
		}
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreException e1) {
		}
		recordStore = null;
	}


	private static void openStore(String name) throws RecordStoreException {
		recordStore = RecordStore.openRecordStore(name, true);
	}


	private static byte[] readStore(String name) {
		byte[] data = null;
		try {
			openStore(name);
			if (recordStore.getNumRecords() > 0) {
				// Only record 1 is used. Opening creates the store if it is missing, so a first
				// read leaves an empty store and returns null.
				data = recordStore.getRecord(1);
			}
		} catch (RecordStoreException e1) {
			data = null;
		}
		closeStore();
		return data;
	}


	private static void writeStore(String name, byte[] data) {
		try {
			openStore(name);
			if (recordStore.getNumRecords() > 0) {
				recordStore.setRecord(1, data, 0, data.length);
			} else {
				recordStore.addRecord(data, 0, data.length);
			}
		} catch (RecordStoreException e1) {
		}
		closeStore();
	}


	private static void appendDigit(int digit) {
		// Keeps only the latest digits. With cheatScale 1000, code 1234 followed by 5 becomes
		// 2345.
		cheatCode = (cheatCode % cheatScale) * 10 + digit;
	}


	private static void setSoftKeys(int left, int right) {
		if (lastLeftSoftKey != left || lastRightSoftKey != right) {
			lastLeftSoftKey = left;
			lastRightSoftKey = right;
			// Redraw is requested only when the position changes, and never in phase 12.
			bottomPanelDirty = gamePhase != 12;
		}
		// A pending confirmation hides the right label. A right value of -2 keeps the current one.
		if (firstRun) {
			right = -1;
		}
		leftSoftKey = left;
		if (right != -2) {
			rightSoftKey = right;
		}
	}


	private static void drawSoftKeys() {
		if (leftSoftKey > -1) {
			// Index 4 draws a sprite rather than a text label. Anchors 36 and 40 are bottom-left
			// at x=2 and bottom-right at screenWidth-2.
			if (leftSoftKey == 4) {
				overlays[1].draw(graphics, 1, 0, screenHeight, 0, 0, 0);
			} else if (5 == gameState) {
				drawText(fonts[0], 3, softKeyLabels[leftSoftKey], 2, screenHeight + 1, Graphics.BOTTOM | Graphics.LEFT);
			} else {
				drawText(fonts[0], 0, softKeyLabels[leftSoftKey], 2, screenHeight + 1, Graphics.BOTTOM | Graphics.LEFT);
			}
		}
		if (rightSoftKey > -1) {
			if (rightSoftKey == 4) {
				overlays[1].draw(graphics, 1, screenWidth - overlays[1].frameWidth(1), screenHeight, 0, 0,
						0);
				return;
			}
			if (5 == gameState) {
				drawText(fonts[0], 3, softKeyLabels[rightSoftKey], screenWidth - 2, screenHeight + 1, Graphics.BOTTOM | Graphics.RIGHT);
				return;
			}
			drawText(fonts[0], 0, softKeyLabels[rightSoftKey], screenWidth - 2, screenHeight + 1, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}


	private static void fillScreen(int color) {
		graphics.setColor(color);
		setClip(0, 0, screenWidth, screenHeight);
		fillRect(0, 0, screenWidth, screenHeight);
	}


	private static void drawProgress(int value, int max) {
		graphics.setClip(0, 0, 128, 160);
		// Centres a 48-pixel bar: on a 128-pixel screen x is 40, and value 30 of max 120 fills 12
		// pixels.
		int x = screenWidth - 48 >> 1;
		if (value < max) {
			graphics.setColor(13750737);
			fillRect(x, 146, 48, 3);
			graphics.setColor(16283688);
			fillRect(x, 146, value * 48 / max, 3);
			return;
		}
		graphics.setColor(16283688);
		fillRect(x, 146, 48, 3);
	}


	private static void drawTable() {
		if (gamePaused || scoreTableOpen || gamePhase == 12) {
			return;
		}
		graphics.setClip(0, 0, 128, 122);
		// The first pass draws both sprites into the offscreen image and then releases them. Later
		// passes copy that image and blank the 38-pixel strip below row 122.
		if (offscreenDirty) {
			bufferGraphics.setColor(0);
			bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
			leftSprite.draw(bufferGraphics, 0, 0, 0, 0);
			rightSprite.draw(bufferGraphics, 0, 0, 0, 0);
			Animation.release(rightSprite);
			Animation.release(leftSprite);
			offscreenDirty = false;
		} else {
			try {
				drawImageSafe(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				graphics.setColor(0);
				graphics.fillRect(0, 122, 128, 38);
			} catch (Exception e1) {
			}
		}
		if (game.gameMode == 3) {
			if (pileTop != -1) {
				int rowMode = CardGame.liarStep == 4 || CardGame.liarStep == 6 || CardGame.liarStep == 7 ? 1 : 0;
				Piece[] kitty = game.kitty;
				int index = 0;
				int filled = 0;
				int scan = 0;
				// Counts entries up to the first null. With rowMode set, only the last playedCount
				// entries show their face; the rest use frame 40.
				for (int length = game.kitty.length; scan < length && game.kitty[scan] != null; ++scan) {
					++filled;
				}
				for (; index < filled; ++index) {
					int frame;
					if (index >= filled - playedCount && rowMode != 0) {
						images[2].setPalette(kitty[index].getColor() - 1);
						frame = 13 + kitty[index].getKind();
					} else {
						frame = 40;
					}
					// pilePositions holds an x,y pair per entry.
					images[2].draw(graphics, frame, pilePositions[index << 1], pilePositions[(index << 1) + 1], 0);
				}
			}
		}
		game.paint(graphics);
		if (gamePhase != 7 && gamePhase != 6 && game.getPhase() >= 2 && game.getPhase() <= 4) {
			game.paintStatus(graphics);
		}
		graphics.setClip(0, 0, 128, 160);
	}


	private static void drawAnimatedList() {
		if (gamePaused) {
			return;
		}
		Piece[] list = game.getKitty();
		// Pieces step 15 pixels along x from a start centred on 72; eight pieces start at 12. Row
		// 100 is fixed.
		int x = 72 - (list.length >> 1) * 15;
		for (int i = 0; i < cardsShown; ++i) {
			drawPiece(graphics, list[i].kind, list[i].color, 0, x, 100);
			x += 15;
		}
		if (cardsShown < list.length && list[cardsShown] != null) {
			// The next piece waits while slideX falls 20 per frame. From 128 to 12 that is six
			// frames before it appears.
			if (slideX > x) {
				slideX -= 20;
				return;
			}
			drawPiece(graphics, list[cardsShown].kind, list[cardsShown].color, 0, x, 100);
			slideX = screenWidth;
			++cardsShown;
			return;
		} else {
			phaseReady = true;
		}
	}


	public static final void drawPiece(Graphics graphics, int kind, int color, int mode, int x, int y) {
		// -1 marks an empty slot; only mode 2 draws its placeholder frame 41. Colours start at 1.
		if (kind == -1) {
			if (mode == 2) {
				images[2].setPalette(0);
				images[2].draw(graphics, 41, x, y, 0);
			}
			return;
		}
		if (mode == 0 || mode == 1) {
			int frame = kind + 13;
			images[2].setPalette(color - 1);
			images[2].draw(graphics, frame, x, y, 0);
		}
	}


	private static void drawSlotRow(Piece[] pieces, int unused, int startX, int rowY) {
		// pieces must hold at least four entries; null slots leave a 13-pixel gap.
		for (int i = 0; i < 4; ++i) {
			if (pieces[i] != null) {
				int frame = 13 + pieces[i].getKind();
				images[2].setPalette(pieces[i].getColor() - 1);
				images[2].draw(graphics, frame, startX + i * 13, rowY, 0);
			}
		}
	}


	private static void drawLineup() {
		Animation anim = images[2];
		Piece[] hand = humanPlayer.cards;

		// Clamped to 0..cards.length so the loop below never reads past the roster, even when
		// cardsDealt[0] is negative or too large.
		int selectedIndex = Math.max(Math.min(game.cardsDealt[0], hand.length), 0);
		int cnt = Math.min(humanPlayer.countCards(), 10);
		int frameWidth = anim.frameWidth(0);
		int spacing = frameWidth + 2;

		// When the row is wider than 118 pixels, the spacing shrinks so the row fits. For example,
		// a frame width of 14 with 10 cards gives spacing 16 and width 158; the spacing drops by
		// 54/10 = 5 to 11, and the width becomes 113.
		int width = (cnt - 1) * spacing + frameWidth;
		if (width > 118) {
			spacing -= (width - 118 + frameWidth) / cnt;
			width = (cnt - 1) * spacing + frameWidth;
		}

		int xTemp = (screenWidth - width) >> 1;
		for (int i = 0; i < selectedIndex; i++) {
			if (hand[i] != null) {
				// lineupY holds each card's y position here. It moves up 10 pixels per frame and
				// stops at 141, the resting row.
				lineupY[i] = Math.max(lineupY[i] - 10, 141);
				images[2].setPalette(hand[i].color - 1);
				images[2].draw(graphics, hand[i].kind, xTemp, lineupY[i], 0, 0, 0);
				xTemp += spacing;

				// Clears any lift offset so the roster starts level after this lineup animation.
				hand[i].lift = 0;
			}
		}
	}


	/**
	 * Draws the optional filled panel, then outlineCount nested rounded outlines. Each ring is
	 * inset one pixel per side and uses its own entry in colors.
	 */
	private static void drawRoundFrame(int x, int y, int w, int h, boolean fill) {
		if (fill) {
			graphics.setColor(312551);
			fillRect(x, y, w, h);
			graphics.setColor(16777215);
			drawRect(x, y, w - 1, h - 1);
		}

		for (int i = 0; i < outlineCount; i++) {
			graphics.setColor(colors[i]);
			graphics.drawRoundRect(x + i, y + i, w - (i << 1) - 1, h - (i << 1) - 1, 5, 5);
		}
	}


	/**
	 * lift raises a card: it is drawn at y = 141 - lift. Selected cards rise by 3
	 * per frame up to 6, and unselected ones settle back toward 0 in steps of 3.
	 */
	private static void drawHand() {
		Animation anim = images[2];
		Piece[] roster = humanPlayer.cards;

		int numUnits = 0;
		int spacing = 0;
		int width = 0;
		int frameWidth = 0;

		// Mode 3 shows a scrolling window of at most 8 cards, so the layout width is based on that
		// count.
		if (game.gameMode == 3) {
			numUnits = humanPlayer.countCards() > 8 ? 8 : humanPlayer.countCards();
		} else {
			numUnits = humanPlayer.countCards();
		}

		frameWidth = anim.frameWidth(0);
		spacing = frameWidth + 2;
		width = (numUnits - 1) * spacing + frameWidth;
		if (width > 118) {
			spacing -= (width - 118 + frameWidth) / numUnits;
			width = (numUnits - 1) * spacing + frameWidth;
		}

		// The layout above is computed, but nothing is drawn in menu state 8.
		if (menuState == 8) {
			return;
		}

		int startX = (screenWidth - width) >> 1;
		if (menuState != 7 && game.cursorPile == 0) {
			cursor.startAnimation(0, -1);
		}

		if (game.gameMode == 3) {
			int k = 0;
			int rosterLen = roster.length;
			// firstVisibleCard serves as the index of the first card in the visible window. Null slots
			// are skipped and do not count toward the 8 shown.
			for (int i = firstVisibleCard; i < rosterLen; i++) {
				if (roster[i] != null) {
					if (roster[i].selected || roster[i].marked) {
						bottomPanelDirty = true;
					}

					if ((menuState == 5 || menuState == 9) && (roster[i].selected || roster[i].marked) && (menuStep == 1 || menuStep == 3)) {
						if (roster[i].lift < 6) {
							roster[i].lift += 3;
						} else {
							roster[i].lift = 6;
						}
					}

					if (!roster[i].selected && !roster[i].marked) {
						if (roster[i].lift > 3) {
							roster[i].lift -= 3;
							bottomPanelDirty = true;
						} else if (roster[i].lift < -3) {
							roster[i].lift += 3;
							bottomPanelDirty = true;
						} else {
							roster[i].lift = 0;
						}
					}

					// at most 8 cards are shown at once
					if (k < 8) {
						int y = 141 - roster[i].lift;
						images[2].setPalette(roster[i].color - 1);
						images[2].draw(graphics, roster[i].kind, startX, y, 0, 0, 0);

						if (i == cursorIndex && (menuState == 5 || menuState == 9)) {
							cursor.setOrigin(startX - 1, y + 1);
							// The cursor is shown only while the card is not lowered.
							if (roster[i].lift > -1 && menuStep != 4) {
								cursor.draw();
								cursor.update();
							}
						}

						k++;
						startX += spacing;
					}
				}
			}
		} else {
			int xPos = (screenWidth - width) >> 1;
			for (int i = 0; i < roster.length; i++) {
				if (roster[i] != null) {
					int frame = roster[i].kind;
					images[2].setPalette(roster[i].color - 1);
					if (roster[i].selected || roster[i].marked) {
						bottomPanelDirty = true;
					}

					if (menuState == 5) {
						if (roster[i].selected && menuStep == 1) {
							if (roster[i].lift < 6) {
								roster[i].lift += 3;
							} else {
								roster[i].lift = 6;
							}
						}
					} else if (menuState == 2) {
						if (humanPlayer.selection == i && menuStep == 1) {
							if (roster[i].lift < 6) {
								roster[i].lift += 3;
								bottomPanelDirty = true;
							} else {
								roster[i].lift = 6;
							}
						}
					}

					if (!roster[i].selected) {
						if (roster[i].lift > 3) {
							roster[i].lift -= 3;
							bottomPanelDirty = true;
						} else if (roster[i].lift < -3) {
							roster[i].lift += 3;
							bottomPanelDirty = true;
						} else {
							roster[i].lift = 0;
						}
					}

					int y = 141 - roster[i].lift;
					// Units lowered to -18 or below are hidden, but xPos still advances, so the
					// other cards keep their places.
					if (roster[i].lift > -18) {
						images[2].draw(graphics, frame, xPos, y, 0, 0, 0);
						if (i == cursorIndex && menuState == 5) {
							cursor.setOrigin(xPos - 1, y + 1);
							if (roster[i].lift > -1) {
								cursor.draw();
								cursor.update();
							}
						}
					}
					xPos += spacing;
				}
			}
		}

		// In mode 3 the scroll arrows show only when there is more to scroll: right while cards
		// remain past the window, left once the window has moved. Other modes show both arrows
		// whenever more than 8 cards exist.
		if (game.gameMode == 3) {
			if (humanPlayer.countCards() > 8) {
				int startX2 = (screenWidth - width) >> 1;
				if (humanPlayer.countCards() > 8 + firstVisibleCard) {
					rightArrow.setOrigin(startX2 + width - 1, 141);
					rightArrow.draw();
					rightArrow.update();
				}
				if (firstVisibleCard > 0) {
					leftArrow.setOrigin(startX2 - 1, 141);
					leftArrow.draw();
					leftArrow.update();
				}
			}
		} else if (humanPlayer.countCards() > 8) {
			int startX2 = (screenWidth - width) >> 1;
			rightArrow.setOrigin(startX2 + width - 1, 141);
			leftArrow.setOrigin(startX2 - 1, 141);
			rightArrow.draw();
			rightArrow.update();
			leftArrow.draw();
			leftArrow.update();
		}
	}


	private static void loadBubbleText() {
		hintText = game.getCurrentPlayer().describe();
	}


	private static void showBubble() {
		if (hintText == null) {
			return;
		}

		// Seat 0 never gets a bubble, but phaseReady is set either way.
		if (game.getCurrentPlayer().index > 0) {
			drawBubble(hintText, bubblePositions[game.getCurrentPlayer().index][0], bubblePositions[game.getCurrentPlayer().index][1], true, game.getCurrentPlayer().index);
		}
		phaseReady = true;
	}


	private static void showBubbleFor(AiPlayer player) {
		if (hintText == null) {
			return;
		}

		if (player.index > 0) {
			drawBubble(hintText, bubblePositions[player.index][0], bubblePositions[player.index][1], true, player.index);
		}
		phaseReady = true;
	}


	/**
	 * The bubble is 25 to 128 pixels wide and at least 14 pixels tall. When it would cross a
	 * screen edge, it is shifted back inside and the tail anchor x moves with it.
	 */
	private static void drawBubble(String text, int x, int y, boolean withTail, int side) {
		Animation anim = fonts[0];

		int tailX = 0;

		// Text is clipped to the space right of x only for bubbles without a tail.
		if (!withTail) {
			text = anim.clipText(text, screenWidth - x);
		}

		anim.measure(text);
		anim.setColorIndex(6);

		int w = Math.max(Animation.textWidth + 10, 25);
		if (w > 128) {
			w = 128;
		}

		int h = Math.max(Animation.textHeight() + 5, 14);
		int left = x - (w >> 1);
		// For example, x = 10 and w = 40 give ver = -10, so x becomes 21 and the box starts at 1.
		if (left < 0) {
			x += Math.abs(left) + 1;
			left = 1;
		} else if (left + w > screenWidth) {
			x = screenWidth - (w >> 1) - 1;
			left = screenWidth - w - 1;
		}

		graphics.setColor(16777215);
		graphics.fillRoundRect(left, y, w, h, cornerRadius, cornerRadius);

		graphics.setColor(0);
		graphics.drawRoundRect(left, y, w, h, cornerRadius, cornerRadius);

		if (withTail) {
			graphics.setColor(0);
			// Side 1 tips the tail 4 pixels right, side 3 tips it 4 left, and side 2 points it
			// straight down.
			switch (side) {
			case 1:
				tailX = x + 4;
				break;
			case 2:
				tailX = x;
				break;
			case 3:
				tailX = x - 4;
				break;
			default:
				tailX = 0;
				break;
			}

			if (!withTail || w <= 53) {
				// A black triangle with a smaller white one on top covers the border under the
				// tail, so the bubble and tail read as one outline.
				graphics.fillTriangle(x - 4, y + h, x + 4, y + h, tailX, y + h + 4);
				graphics.setColor(16777215);
				graphics.fillTriangle(x - 2, y + h, x + 3, y + h, tailX, y + h + 2);
			} else {
				// On bubbles wider than 53 pixels, the tail moves an eighth of the width toward
				// its side.
				int offX = 0;
				if (side == 3) {
					offX = -(w >> 3);
				}

				if (side == 1) {
					offX = w >> 3;
				}

				graphics.fillTriangle(x - 4 + offX, y + h, x + 4 + offX, y + h, tailX + offX, y + h + 4);
				graphics.setColor(16777215);
				graphics.fillTriangle(x - 2 + offX, y + h, x + 4 + offX, y + h, tailX + offX, y + h + 2);
			}
		}

		anim.drawString(graphics, text, x, y + (h >> 1), Graphics.VCENTER | Graphics.HCENTER);
	}


	private static void drawDialog(String topText, String leftClickText, String rightClickText, boolean leftClickActive) {
		Animation anim = fonts[0];
		int ascent = anim.getAscent();
		int descent = anim.getDescent();
		pageData = anim.wrapText(topText, screenWidth - 5);

		// The panel height allows the wrapped lines plus 3 more: one for spacing and two for the
		// prompt lines. The first entry of pageData is used as the line count.
		int panelHeight = (pageData[0] + 3) * (ascent + descent);
		int yTemp = (screenHeight - panelHeight) >> 1;
		setClip(0, yTemp, screenWidth, panelHeight);

		if (gameState == 9) {
			drawMenuBackground();
		} else if (gameState == 5) {
			graphics.setColor(16777215);
			fillRect(0, 0, screenWidth, screenHeight);
		}

		if (gameState != 5) {
			graphics.setColor(312551);
			fillRect(0, yTemp, screenWidth, panelHeight + 1);
			graphics.setColor(16777215);
			drawRect(0, yTemp, screenWidth - 1, panelHeight - 1);
		}

		yTemp += (ascent + descent) >> 1;

		if (gameState == 4 || gameState == 5) {
			drawTextAligned(fonts[0], 3, topText, screenWidth >> 1, yTemp, screenWidth - 10, (ascent + descent) * 3, 0, Graphics.TOP | Graphics.HCENTER);
		} else {
			drawTextAligned(fonts[0], 0, topText, screenWidth >> 1, yTemp, screenWidth - 5, (ascent + descent) * 3, 0, Graphics.TOP | Graphics.HCENTER);
		}

		int promptY = yTemp + (((ascent + descent) * pageData[0]) + (descent << 1));

		// Only the active choice gets the prompt marker. The left choice sits on the first prompt
		// line and the right one on the line below.
		if (leftClickActive) {
			anim.measure(leftClickText);
			placePointer(promptY);
		} else {
			anim.measure(rightClickText);
			placePointer(promptY + (ascent + descent));
		}

		if (gameState == 4 || gameState == 5) {
			anim.setColorIndex(leftClickActive ? 1 : 3);
		} else {
			anim.setColorIndex(!leftClickActive ? 0 : 1);
		}

		anim.drawString(graphics, leftClickText, screenWidth >> 1, promptY, Graphics.TOP | Graphics.HCENTER);

		if (gameState == 4 || gameState == 5) {
			anim.setColorIndex(leftClickActive ? 3 : 1);
		} else {
			anim.setColorIndex(leftClickActive ? 0 : 1);
		}

		anim.drawString(graphics, rightClickText, screenWidth >> 1, promptY + (ascent + descent), Graphics.TOP | Graphics.HCENTER);

		redrawPending = false;
		setClip(0, 0, screenWidth, screenHeight);
	}


	/**
	 * Draws a small solid triangle from lines whose length changes by 2 per step. Modes 0 and 1
	 * use vertical lines and modes 2 and 3 use horizontal ones, with 0 and 2 growing and 1 and 3
	 * shrinking. A size below 1 draws nothing, and an unknown mode only sets the color.
	 */
	private static void drawSlantedFill(int mode, int x, int y, int size, int color) {
		if (size < 1) {
			return;
		}

		int v = 1;
		graphics.setColor(color);
		switch (mode) {
		case 0:
			v = 1;
			y += size >> 1;
			x -= size >> 1;
			while (v <= size) {
				drawLine(x, y, x, y + v);
				v += 2;
				y--;
				x++;
			}
			break;
		case 1:
			v = size;
			while (v > 0) {
				drawLine(x, y + 1, x, y + v);
				v -= 2;
				y++;
				x++;
			}
			break;
		case 2:
			v = 1;
			x += size >> 1;
			while (v <= size) {
				drawLine(x, y, x + v, y);
				v += 2;
				x--;
				y++;
			}
			break;
		case 3:
			v = size;
			while (v > 0) {
				drawLine(x, y, x + v, y);
				v -= 2;
				y++;
				x++;
			}
			break;
		}
	}


	private static void drawIcon(int index, int x, int y) {
		boolean drawFlag = false;
		try {
			// Index 4 is an alias for seat 0's value. That value draws the humanPortrait image
			// instead of a sprite.
			if (index == 4) {
				index = game.seating[0];
			}

			if (index == game.seating[0]) {
				graphics.drawImage(humanPortrait, x, y, 0);
				return;
			}

			if (index == 0) {
				drawFlag = true;
			}

			characterSprites[index].draw(graphics, 0, x, y, drawFlag ? 1 : 0);
		} catch (Exception e) {
		}
	}


	private void init(Object obj) {
		instance = this;
		gameApp = (GloftB4E1) obj;

		overlays = new Animation[2];
		images = new Animation[10];
		menuSprites = new Animation[3];
		characterSprites = new Animation[4];
		fonts = new Animation[2];
		softKeyLabels = new String[9];

		cardSettings = new int[6];
		reloadMode = 0;
		soundOn = false;
		screenDirty = true;
		redrawPending = true;
		Animation.wrapBuffer = new short[200];

		// createKeyMaps runs before the mapKey calls that follow.
		createKeyMaps();
		mapKey(true, 1, 1);
		mapKey(true, 2, 2);
		mapKey(true, 3, 3);
		mapKey(true, 4, 4);
		mapKey(true, 5, 5);
		mapKey(false, 6, 18);
		mapKey(false, 7, 19);

		for (int i = 0; i < 10; i++) {
			mapKey(false, Canvas.KEY_NUM0 + i, i + 6);
		}

		mapKey(false, Canvas.KEY_STAR, 16);
		mapKey(false, Canvas.KEY_POUND, 17);

		lastTeamScores = new int[4];
		// -1 marks these values as not yet set.
		leftSoftKey = -1;
		rightSoftKey = -1;
		releasedKey = -1;
		soundDelay = -1;
	}


	private static void openExtraEntry() {
		int level = 0;
		// Values 0 to 6 map to themselves; anything else gives level 0.
		switch (languageIndex) {
		case 0:
			level = 0;
			break;
		case 1:
			level = 1;
			break;
		case 2:
			level = 2;
			break;
		case 3:
			level = 3;
			break;
		case 4:
			level = 4;
			break;
		case 5:
			level = 5;
			break;
		case 6:
			level = 6;
			break;
		}

		try {
			SoundPlayer.stopAll();
		} catch (Exception e) {
		}

		loadTexts(currentPack, 4);

		ExtraMenu.setLevel(readStringAt(2049), level);
		System.gc();
		unloadAll();
		primaryMarkVisible = false;
		loadSaveData();

		// The key is handled while screenDirty is still true; screenDirty is cleared after that.
		setGameState(19);
		screenDirty = false;
	}


	private static void loadGameStep(int step) {
		// states from 14 on prepare the player of seat (state - 14)
		int stepCase = step;
		// Every state above 14 runs the seat branch, which uses state - 14 as the player index.
		if (stepCase > 14) {
			stepCase = 14;
		}

		switch (stepCase) {
		case 0:
			loadTexts(currentPack, 2);
			break;
		case 1:
			unloadAll();
			menuState = -1;
			int type = cardSettings[2];
			if (type == 1) {
				// For type 1, settings index 0 to 4 selects 20, 40, 60, 80 or 100. Other indexes
				// leave cardSettings[5] unchanged.
				int index = cardSettings[1];
				if (index == 0) {
					cardSettings[5] = 20;
				} else if (index == 1) {
					cardSettings[5] = 40;
				} else if (index == 2) {
					cardSettings[5] = 60;
				} else if (index == 3) {
					cardSettings[5] = 80;
				} else if (index == 4) {
					cardSettings[5] = 100;
				}
			}

			// The game must exist before humanPlayer is built from it, and saved values are applied
			// before seatPlayers runs.
			game = new CardGame(cardSettings);

			humanPlayer = new AiPlayer((byte) 4, game, 0);

			game.assignSeating();

			if (resumingSave && hasSavedGame(type)) {
				// The save is read once and kept for later loads.
				if (saveData == null) {
					saveData = loadSaveData();
				}

				// Type 0 saves start at byte 6 and type 1 at byte 55; other types read from byte
				// 0. After the offset come: variant, index, setting 0, four seat values, round,
				// then fields 4 bytes apart from +8.
				int offset = 0;
				switch (cardSettings[2]) {
				case 0:
					offset = 6;
					break;
				case 1:
					offset = 55;
					break;
				default:
					break;
				}

				cardSettings[3] = saveData[offset];
				cardSettings[0] = saveData[offset + 2];
				if (cardSettings[2] != 2) {
					cardSettings[1] = saveData[offset + 1];
					game.seating[0] = saveData[offset + 3];
					game.seating[1] = saveData[offset + 3 + 1];
					game.seating[2] = saveData[offset + 3 + 2];
					game.seating[3] = saveData[offset + 3 + 3];
					switch (cardSettings[3]) {
					case 0:
						// Single-byte reads are signed, so stored values beyond 127 come back
						// negative.
						CardGame.eightKings = saveData[offset + 8] == 1;
						CardGame.winThreshold = saveData[offset + 12];
						CardGame.gamesPerVaca = saveData[offset + 16];
						CardGame.vacasToWin = saveData[offset + 20];
						break;
					case 1:
						CardGame.useJokers = saveData[offset + 8] == 1;
						CardGame.pointLimit = saveData[offset + 12];
						CardGame.chinchonPlayers = saveData[offset + 16];
						break;
					case 2:
						CardGame.cycleLength = saveData[offset + 8];
						break;
					case 3:
						CardGame.upToThreeCards = saveData[offset + 8] == 1;
						break;
					}
				}

				if (cardSettings[3] != 1) {
					game.roundIndex = saveData[offset + 7];
				}

				switch (cardSettings[3]) {
				case 0:
					game.teamScores[0] = saveData[offset + 24];
					game.teamScores[1] = saveData[offset + 28];
					game.teamScores[2] = saveData[offset + 32];
					game.teamScores[3] = saveData[offset + 36];
					game.teamScores[4] = saveData[offset + 40];
					game.teamScores[5] = saveData[offset + 44];
					break;
				case 1:
					game.penaltyPoints[0] = readInt(offset + 24);
					game.penaltyPoints[1] = readInt(offset + 28);
					game.penaltyPoints[2] = readInt(offset + 32);
					game.penaltyPoints[3] = readInt(offset + 36);
					break;
				case 2:
					game.scoreTotals[0] = readInt(offset + 24);
					game.scoreTotals[1] = readInt(offset + 28);
					game.scoreTotals[2] = readInt(offset + 32);
					game.scoreTotals[3] = readInt(offset + 36);
					break;
				case 3:
					game.winCounts[0] = saveData[offset + 24];
					game.winCounts[1] = saveData[offset + 28];
					game.winCounts[2] = saveData[offset + 32];
					game.winCounts[3] = saveData[offset + 36];
					break;
				}
			}

			game.seatPlayers(humanPlayer);
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			break;
		case 7:
			if (leftSprite == null) {
				leftSprite = new Animation();
			}

			if (rightSprite == null) {
				rightSprite = new Animation();
			}

			openResource("/8");
			leftSprite.load(readEntry(0), 0);
			rightSprite.load(readEntry(8), 0);
			closeResource();
			break;
		case 8:
			offscreenDirty = true;
			break;
		case 9:
			break;
		case 10:
			byte[] seating = game.getSeating();
			openResource("/7");
			for (int i = 0; i < seating.length; i++) {
				int character = seating[i];
				// Flags of -1 are skipped. Each sprite loads only once, and a flag must be a valid
				// index into characterSprites, which has 4 entries.
				if (character != -1 && characterSprites[character] == null) {
					characterSprites[character] = new Animation();
					characterSprites[character].load(readEntry(character), 0);
				}
			}

			closeResource();
			break;
		case 11:
			openResource("/6");
			images[2] = new Animation();
			images[2].load(readEntry(2), 0);
			images[3] = new Animation();
			images[3].load(readEntry(3), 0);
			images[4] = new Animation();
			images[4].load(readEntry(4), 0);
			images[5] = new Animation();
			images[5].load(readEntry(5), 0);
			images[9] = new Animation();
			images[9].load(readEntry(9), 0);

			byte[] buf = readEntry(6);
			byte[] buf2 = readEntry(7);
			byte buf3[] = readEntry(8);
			// Entries 6 to 8 become frames 0 to 2 of images[2], the card sprite used by the hand
			// drawing.
			images[2].setPaletteData(0, buf);
			images[2].setPaletteData(1, buf2);
			images[2].setPaletteData(2, buf3);
			if (game.gameMode == 0) {
				images[1] = new Animation();
				images[1].load(readEntry(1), 0);
			}

			if (game.gameMode == 3) {
				images[0] = new Animation();
				images[0].load(readEntry(0), 0);
			}

			closeResource();
			break;
		case 12:
			// These use images[5] and images[9], so state 11 must have run first.
			leftArrow = new SoundPlayer(images[5], 0, 141);
			leftArrow.startAnimation(0, -1);
			rightArrow = new SoundPlayer(images[5], 0, 141);
			rightArrow.startAnimation(1, -1);
			cursor = new SoundPlayer(images[9], 0, 0);
			break;
		case 13:
			bestScoreA = game.getStageIndex();
			SoundPlayer.loadSound("/3", 1);
			SoundPlayer.loadSound("/3", 2);
			closeResource();
			break;
		case 14:
			AiPlayer[] players = game.players;
			int seat = step - 14;
			players[seat].attachView();
			players[seat].setStatus((byte) 1);
			bottomPanelDirty = true;
			break;
		}
	}


	private static void unloadAll() {
        // Graphics and the logo are released and collected before sounds are stopped and sound 0
        // is unloaded.
        Animation.releaseCache();
        menuSprites[0] = null;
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
            loadTexts(currentPack, 1);
        }
        // The stacks hold 10 levels, so callers must keep menuDepth below 9 before pushing.
        menuDepth++;
        showMenu(menuId);
        // A menu with no child rows is a leaf screen, set up by its type below.
        if (menuItemCount == 0) {
            scrollLine = 0;
            switch (menuType) {
                // Confirmation dialogs of these types start on No, and type 31 starts on Yes.
                case -1:
                case 0:
                case 17:
                case 20:
                case 28:
                    redrawPending = true;
                    confirmYes = false;
                    return;
                case 2: {
                    int first = 0;
                    int last = 0;
                    // The scan runs from the end of helpPageRanges, so the last row with a matching
                    // text id wins. If none matches, first and last stay 0.
                    for (int i = helpPageRanges.length - 1; i > -1; i--) {
                        if (menuData[menuStack[menuDepth]][2] == helpPageRanges[i][0]) {
                            first = helpPageRanges[i][1];
                            last = helpPageRanges[i][2];
                            break;
                        }
                    }
                    loadTexts(currentPack, 1);
                    lastScrollLine = 0;
                    helpId = menuData[menuStack[menuDepth]][2];
                    firstPageId = first;
                    lastPageId = last;
                    pageId = first;
                    wrappedPageId = -1;
                    scrollLine = 0;
                    setSoftKeys(menuData[menuStack[menuDepth]][4], menuData[menuStack[menuDepth]][5]);
                    screenDirty = true;
                    return;
                }
                case 3:
                    aboutTextId = 587;
                    setSoftKeys(menuData[menuStack[menuDepth]][4], menuData[menuStack[menuDepth]][5]);
                    screenDirty = true;
                    // The help screen stops the current sound unless sound 3 is playing.
                    if (SoundPlayer.currentId != 3) {
                        SoundPlayer.stop(SoundPlayer.currentId);
                        return;
                    }
                    break;
                case 18:
                    setSoftKeys(gameLeftSoftKey, gameRightSoftKey);
                    gamePaused = false;
                    screenDirty = true;
                    // Type 18 hands control back to the game view with the game's soft keys.
                    soundDelay = 50;
                    return;
                case 24:
                    selectedItem = 0;
                    menuItemCount = 1;
                    break;
                case 31:
                    redrawPending = true;
                    confirmYes = true;
                    return;
                default:
                    break;
            }
            return;
        }
        if (gamePaused && (menuType == 19 || menuType == 1)) {
            loadTexts(currentPack, 1);
        }
    }


	private static void skipDisabledEntries() {
        selectedItem = 0;
        scrollLine = 0;
        // Entries with state -1, or of kind 2, 3, 4, 5 or 9, cannot take the cursor. If all
        // entries are skipped, selectedItem ends equal to menuItemCount, and setupMenu tests for that.
        while (menuItemCount > selectedItem && (menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][1] == -1 || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][3] == 2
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
        menuItemCount = menuData[menuStack[menuDepth]].length - 6;
        skipDisabledEntries();
        menuY = 62;
        // Kind-8 entries set their own soft keys during navigation, so the row's keys are applied
        // only when no such entry is selected.
        if (menuItemCount <= 0 || selectedItem >= menuItemCount || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][3] != 8) {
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
        loadTexts(currentPack = languageFiles[languageIndex], 0);
        for (int i = 0; i < 9; i++) {
            softKeyLabels[i] = readStringAt(i);
        }
        loadTexts(currentPack, 1);
    }


	private static void drawMenuBackground() {
        if (menuType != 2 && menuType != 30) {
            fillScreen(312551);
            return;
        }
        fillScreen(0);
    }


	private static void drawLogo() {
        // The logo shows only on type-0 menus outside game states 10 and 11.
        if ((gameState < 10 || gameState > 11) && menuType == 0) {
            menuSprites[0].draw(graphics, 0, screenWidth >> 1, 0, 0);
        }
    }


	private static void drawDivider(int y) {
        graphics.setColor(16297992);
        // Draws a 2 px band ending at y and a 1 px line two rows above it. For example, y = 100
        // fills rows 98 to 99 and row 96.
        fillRect(0, y - 2, screenWidth, 2);
        y -= 4;
        fillRect(0, y, screenWidth, 1);
    }


	private static void drawBackgroundWithLogo() {
        fillScreen(312551);
        if (gameState < 10) {
            menuSprites[0].draw(graphics, 0, screenWidth >> 1, 0, 0);
        }
    }


	private static void placePointer(int y) {
        // Places the pointer 8 px left of centered text, using the width from the last measure.
        // For example, width 176 and text width 60 give x = 88 - 30 - 8 = 50.
        menuPointer.setOrigin(screenWidth / 2 - Animation.textWidth / 2 - 8, y + 3);
        menuPointer.draw();
    }


	private static void fillDarkBackground() {
        graphics.setColor(1652563);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }


	private static void drawBackground() {
        if (gameState != 14) {
            drawMenuBackground();
            return;
        }
        drawGameState();
        // During play, the game screen is drawn first, and page-style menus (types 2 and 30) then
        // cover it with fill 0.
        if (menuType == 2 || menuType == 30) {
            fillScreen(0);
        }
    }


	private static void drawTitle(String title) {
        Animation font = fonts[0];
        // Menu 50 shows its title with a trailing space.
        if (menuStack != null && menuStack[menuDepth] == 50) {
            font.measure(new StringBuffer().append(title).append(" ").toString());
        } else {
            font.measure(title);
        }
        int width = Animation.textWidth;
        int height = font.getFontHeight();
        int y = 4;
        graphics.setColor(0);
        if (width > screenWidth) {
            // Too wide for one line: draw word by word
            String word = "";
            // The loop runs to i == length so the last word is flushed. Each space ends a line, so
            // double spaces give empty lines.
            for (int i = 0; i <= title.length(); i++) {
                if (i != title.length() && title.charAt(i) != ' ') {
                    word = new StringBuffer().append(word).append(title.charAt(i)).toString();
                } else {
                    font.measure(word);
                    drawText(font, 0, word, (screenWidth >> 1) - (Animation.textWidth >> 1), y + (height >> 1), Graphics.TOP | Graphics.LEFT);
                    // Each word line advances by half the font height plus the line gap.
                    y += (height >> 1) + font.getLineSpacing();
                    word = "";
                }
            }
        } else {
            drawText(font, 1, title, screenWidth >> 1, 4 + (height >> 1) + 1, Graphics.TOP | Graphics.HCENTER);
        }
    }


	private static void drawMenuTitle() {
        if (menuData[menuStack[menuDepth]][2] > 0) {
            drawTitle(readStringAt(menuData[menuStack[menuDepth]][2]));
        }
    }


	private static void drawMenuItem(String text, int y, int style, boolean markPrimary, boolean markSecondary) {
        // measure must come first: the mark position reads Animation.textWidth from this call.
        fonts[0].measure(text);
        if (markPrimary || markSecondary) {
            style = 2;
        }
        if (isCenteredMenu()) {
            drawText(fonts[0], style, text, screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
        } else if (menuType == 1) {
            drawText(fonts[0], style, text, 2, y, Graphics.TOP | Graphics.LEFT);
        } else {
            drawText(fonts[0], style, text, 30, y, Graphics.TOP | Graphics.LEFT);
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
            overlays[1].draw(graphics, 2, screenWidth / 2 + Animation.textWidth / 2, y, 0, 0, 0);
        }
    }


	private static void drawLanguageMenu() {
        int spacing = fonts[0].getLineSpacing();
        int height = fonts[0].getFontHeight();
        if (screenDirty) {
            drawBackground();
            // languageLabels holds pairs: the even index is the list label and the odd index is
            // the header for that language. For example, item 1 uses labels 2 and 3.
            drawText(fonts[0], 0, languageLabels[(selectedItem << 1) + 1], screenWidth >> 1, screenHeight >> 4, Graphics.TOP | Graphics.HCENTER);
            drawSoftKeys();
            int y = screenHeight >> 2;
            for (int i = 0; i < languageFiles.length; i++) {
                int style = 0;
                if (selectedItem == i) {
                    style = 1;
                }
                drawMenuItem(languageLabels[i << 1], y, style, false, false);
                y += spacing + height;
            }
            screenDirty = false;
        }
    }


	private static void handleMenuNavigation() {
        if (menuItemCount > 1 && selectKeyState <= -1) {
            // Up is key 1 or 8 and down is key 2 or 14. On menu 50, keys 8 and 14 are ignored, and
            // holding 8 there blocks key 1 as well.
            if ((keyStates[1] < 0 || keyStates[8] < 0) && (keyStates[8] >= 0 || menuStack[menuDepth] != 50)) {
                if (selectedItem > 0) {
                    selectedItem--;
                } else {
                    selectedItem = menuItemCount - 1;
                }
                screenDirty = true;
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
                        || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][3] == 5 || !ExtraMenu.isEnabled() && menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][0] == 5
                        || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][0] == 6) {
                    handleMenuNavigation();
                }
            }
            if ((keyStates[2] < 0 || keyStates[14] < 0) && (keyStates[14] >= 0 || menuStack[menuDepth] != 50)) {
                if (selectedItem < menuItemCount - 1) {
                    selectedItem++;
                } else {
                    selectedItem = 0;
                }
                screenDirty = true;
                if (menuType == 24 || menuType == 25) {
                    return;
                }
                if (menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][1] == -1 || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][3] == 2 || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][3] == 3
                        || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][3] == 4 || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][3] == 9
                        || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][3] == 5 || !ExtraMenu.isEnabled() && menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][0] == 5
                        || menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][0] == 6) {
                    handleMenuNavigation();
                }
            }
            if (screenDirty) {
                if (menuType == 24) {
                    return;
                }
                // A selected kind-8 entry takes the row's right soft key, with its own choice of
                // left key. All other entries use the row's [4] and [5].
                if (selectedItem < menuItemCount && menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][3] == 8) {
                    if (entryText.length() > 0) {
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
                label = readStringAt(612);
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
        if (keyStates[18] >= 0 && keyStates[5] >= 0 && keyStates[11] >= 0 || keyStates[11] < 0 && menuType == 21 && menuStack[menuDepth] != 57 || menuDepth >= 10 || menuType == 3) {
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
                // has a saved game, the slot goes to cardSettings[2] and the resume question (menu
                // 123) is asked instead of starting a new game. slot is assigned only when the
                // earlier tests pass.
                if (menuType == 0 && (menuData[entry][0] == 7 || menuData[entry][0] == 8) && hasSavedGame(slot = menuData[entry][0] == 7 ? 0 : 1)) {
                    cardSettings[2] = slot;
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
                                CardGame.upToThreeCards = true;
                                CardGame.cycleLength = 10;
                                CardGame.eightKings = true;
                                CardGame.winThreshold = 30;
                                CardGame.gamesPerVaca = 3;
                                CardGame.vacasToWin = 3;
                                CardGame.pointLimit = 100;
                                CardGame.useJokers = true;
                                CardGame.chinchonPlayers = 4;
                                cardSettings[1] = 0;
                                // falls through
                            case -1:
                                if (gameState != 14) {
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
                                // one of two values on whether randomRange(0, 2) returns 0.
                                if ((textId = menuData[menuData[menuStack[menuDepth]][6 + selectedItem]][2]) >= 614 && textId <= 617) {
                                    cardSettings[2] = 0;
                                    cardSettings[3] = gameModeForText(textId);
                                    cardSettings[0] = 0;
                                    screenDirty = true;
                                    // Random rules for the chosen variant
                                    switch (cardSettings[3]) {
                                        case 0: {
                                            CardGame.eightKings = randomRange(0, 2) == 0;
                                            CardGame.winThreshold = randomRange(0, 2) == 0 ? 30 : 40;
                                            CardGame.gamesPerVaca = 3;
                                            CardGame.vacasToWin = randomRange(0, 2) == 0 ? 1 : 3;
                                            break;
                                        }
                                        case 1:
                                            CardGame.pointLimit = randomRange(0, 2) == 0 ? 100 : 50;
                                            CardGame.useJokers = randomRange(0, 2) == 0;
                                            CardGame.chinchonPlayers = 4;
                                            break;
                                        case 2:
                                            CardGame.cycleLength = randomRange(0, 2) == 0 ? 10 : CardGame.cycleCards.length;
                                            break;
                                        case 3:
                                            CardGame.upToThreeCards = randomRange(0, 2) == 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    cardSettings[1] = randomRange(0, 4);
                                    setGameState(10);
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
                        screenDirty = true;
                        return;
                    case 6:
                        screenDirty = true;
                        return;
                    default:
                        if (menuData[entry][3] == 1 && (menuData[entry][1] == 527 || menuData[entry][1] == 637)) {
                            pushMenu(entry);
                            screenDirty = true;
                            return;
                        }
                        if (menuData[entry][0] == 8) {
                            cardSettings[2] = 1;
                            cardSettings[3] = gameModeForText(menuData[menuStack[menuDepth]][2]);
                            cardSettings[0] = 0;
                            screenDirty = true;
                            setGameState(10);
                            return;
                        }
                        if (menuData[entry][0] == 25) {
                            cardSettings[0] = scrollLine;
                            pushMenu(entry);
                            screenDirty = true;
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
            } else if (keyStates[19] < 0) {
                // Back pops only below the root, and only when the menu's right soft key is not
                // -1.
                if (menuDepth > 0 && menuData[menuStack[menuDepth]][5] != -1) {
                    if (menuData[menuStack[menuDepth]][0] == 2) {
                        loadTexts(currentPack, 1);
                    }
                    // Leaving type 19, or type 1 while in game state 14, reloads text group 2.
                    if (menuData[menuStack[menuDepth]][0] == 19 || menuData[menuStack[menuDepth]][0] == 1 && gameState == 14) {
                        loadTexts(currentPack, 2);
                    }
                    if (menuData[menuStack[menuDepth]][0] == 3) {
                        soundDelay = 50;
                        // A help screen reached with leftSoftKey or rightSoftKey 2 and reloadMode 5 jumps to
                        // root menu 53 instead of popping.
                        if ((leftSoftKey == 2 || rightSoftKey == 2) && reloadMode == 5) {
                            openRootMenu(53);
                            return;
                        }
                    }
                    menuDepth--;
                    showMenu(menuStack[menuDepth]);
                    screenDirty = true;
                    return;
                }
                // Back at the root of a menu shown over the game hides the menu and asks for a
                // full refresh.
                if (menuDepth == 0 && gamePaused) {
                    soundDelay = 50;
                    setSoftKeys(gameLeftSoftKey, gameRightSoftKey);
                    gamePaused = false;
                    screenDirty = true;
                    bottomPanelDirty = true;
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
        if (keyStates[18] >= 0 && keyStates[5] >= 0 && keyStates[11] >= 0) {
            if (confirmKeyState >= 1) {
                confirmKeyState = -1;
                SoundPlayer.play(3);
                if (confirmYes) {
                    switch (menuType) {
                        case -1:
                            if (gameState == 14) {
                                saveMatch();
                            }
                            setGameState(18);
                            return;
                        case 20:
                        case 28:
                            // Both types change to state 8, but only type 20 saves first and sets
                            // reloadMode to 4.
                            if (menuType == 20) {
                                saveMatch();
                                reloadMode = 4;
                            }
                            loadStep = 0;
                            screenDirty = true;
                            setGameState(8);
                            break;
                        case 31: {
                            // Save data is loaded once and kept in saveData for later resumes.
                            if (saveData == null) {
                                saveData = loadSaveData();
                            }
                            // Save layout per slot: byte 0 is the variant, 1 goes to cardSettings[1]
                            // and 2 goes to cardSettings[0]. Slot 0 starts at byte 6 and slot 1 at
                            // 55. Any other slot reads from offset 0 and keeps cardSettings[1].
                            int offset = 0;
                            switch (cardSettings[2]) {
                                case 0:
                                    offset = 6;
                                    break;
                                case 1:
                                    offset = 55;
                                    break;
                                default:
                                    break;
                            }
                            cardSettings[3] = saveData[offset];
                            cardSettings[0] = saveData[offset + 2];
                            if (cardSettings[2] != 2) {
                                cardSettings[1] = saveData[offset + 1];
                            }
                            setGameState(10);
                            resumingSave = true;
                            return;
                        }
                        case 32:
                            menuDepth = 0;
                            // Rebuilds the path from the root: menu 0 at depth 0, plus menu 2 for
                            // slot 2, then shows the chosen menu one level up.
                            menuStack[menuDepth++] = 0;
                            if (cardSettings[2] == 2) {
                                menuStack[menuDepth++] = 2;
                                showMenu(29);
                            } else if (cardSettings[2] == 0) {
                                showMenu(83);
                            } else if (cardSettings[2] == 1) {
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
                keyStates[19] = -1;
                handleMenuSelect();
                resetKeys();
                return;
            }
            // Any up or down key toggles between Yes and No.
            if (keyStates[1] < 0 || keyStates[8] < 0 || keyStates[2] < 0 || keyStates[14] < 0) {
                confirmYes = !confirmYes;
                redrawPending = true;
                screenDirty = true;
                return;
            }
            if (keyStates[19] < 0) {
                // Back on a resume question drops to the root. Slot 2 also shows menu 2 one level
                // above root 0.
                if (menuType == 31 || menuType == 32) {
                    menuDepth = 0;
                    if (cardSettings[2] == 2) {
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


   /**
    * Handles keys and drawing for the current menu screen. screenDirty marks that the screen must be
    * redrawn and is cleared once it is drawn. releasedKey holds the code read for this pass.
    */
   private static void processMenu() {
      // While resumed is set, every pass forces a full redraw.
      if (resumed) {
         confirmYes = false;
         screenDirty = true;
         redrawPending = true;
      }

      releasedKey = getReleasedKey();

      switch (menuType) {
         case -1:
         case 17:
         case 20:
         case 28:
         case 31:
         case 32:
            drawBackground();
            drawLogo();
            drawDialog(formatString(confirmTextId), readStringAt(yesTextId), readStringAt(noTextId), confirmYes);
            drawSoftKeys();
            handleConfirmInput();
            // Returning here skips the blink and move steps at the end of the method.
            if (screenDirty && menuStack[menuDepth] == 33) {
               return;
            }
            break;
         case 2: {
            // up/down scrolls the text, left/right changes the page
            if (keyStates[1] >= 0 && keyStates[8] >= 0) {
               if (keyStates[2] < 0 || keyStates[14] < 0) {
                  if (scrollLine < lastScrollLine) {
                     scrollLine++;
                  }
                  screenDirty = true;
               }
            } else {
               if (scrollLine > 0) {
                  scrollLine--;
               }
               screenDirty = true;
            }

            if (keyStates[3] >= 0 && keyStates[10] >= 0) {
               if (keyStates[4] < 0 || keyStates[12] < 0) {
                  // Page number is clamped to firstPageId..lastPageId and does not wrap, unlike the
                  // infoPage selector.
                  if (++pageId > lastPageId) {
                     pageId = lastPageId;
                  }
                  screenDirty = true;
               }
            } else {
               if (--pageId < firstPageId) {
                  pageId = firstPageId;
               }
               screenDirty = true;
            }

            if (wrappedPageId != pageId) {
               // The page text is fetched and wrapped while the pack is in mode 3, and mode 1 is
               // set again afterwards. wrappedPageId records which page is wrapped, so this runs only
               // when the page number changes. It also resets scrolling to the top.
               loadTexts(currentPack, 3);
               pageText = readStringAt(pageId);
               pageData = fonts[0].wrapText(pageText, 108);
               scrollLine = 0;
               // Index of the last 10-line block of the wrapped page, since firstRow below is line
               // * 10. pageData[0] is the line count: 25 lines give 2 (blocks 0, 1, 2), 20 lines
               // give 1, and 0 lines give -1, so no down arrow is drawn.
               lastScrollLine = pageData[0] / 10 - (pageData[0] % 10 == 0 ? 1 : 0);
               loadTexts(currentPack, 1);
               wrappedPageId = pageId;
            }

            if (screenDirty) {
               drawMenuBackground();
               drawSoftKeys();
            }

            String title = readStringAt(helpId);
            String page = pageText;
            int line = scrollLine;
            int lastLine = lastScrollLine;
            if (screenDirty) {
               if (line > 0) {
                  drawSlantedFill(2, 59, 20, 7, 16777215);
                  drawSlantedFill(2, 61, 21, 3, 0);
               }

               if (line < lastLine) {
                  drawSlantedFill(3, 59, 140, 7, 16777215);
                  drawSlantedFill(3, 61, 141, 3, 0);
               }

               int firstRow = line * 10;
               drawTitle(title);
               if (menuType == 2) {
                  drawTextFormatted(fonts[0], 0, page, screenWidth >> 1, screenHeight >> 1, 108, 140, firstRow, 10, Graphics.VCENTER | Graphics.HCENTER);
               } else {
                  drawTextFormatted(fonts[0], 0, page, 10, 20, 108, 140, firstRow, 10, Graphics.TOP | Graphics.LEFT);
               }
            }

            if (screenDirty && lastPageId - firstPageId > 0) {
               // For example, firstPageId 5, lastPageId 8 and pageId 6 show "2 / 4". The indicator
               // appears only when there is more than one page.
               int pageNumber = pageId - firstPageId + 1;
               int pageTotal = lastPageId - firstPageId + 1;
               drawTextFormatted(fonts[0], 0, new StringBuffer().append(pageNumber).append(" / ").append(pageTotal).toString(), screenWidth >> 1, screenHeight - 2, 108, 140, 0, 10, Graphics.BOTTOM | Graphics.HCENTER);
               if (menuType == 2) {
                  if (pageNumber != pageTotal) {
                     drawSlantedFill(1, screenWidth - 2 - 4, screenHeight >> 1, 4, 16777215);
                  }
                  if (pageNumber != 1) {
                     drawSlantedFill(0, 6, screenHeight >> 1, 4, 16777215);
                  }
               } else {
                  if (pageNumber != pageTotal) {
                     drawSlantedFill(1, (screenWidth >> 1) + 12, screenHeight - 8, 4, 16777215);
                  }
                  if (pageNumber != 1) {
                     drawSlantedFill(0, (screenWidth >> 1) - 12, screenHeight - 8, 4, 16777215);
                  }
               }
            }

            // The page is drawn only on passes where screenDirty was set. Clearing it makes the next
            // redraw wait for a key or page change.
            screenDirty = false;
            handleMenuSelect();
            break;
         }
         case 3: {
            handleMenuSelect();
            Animation font = fonts[0];
            // Resets the clip to the whole screen so an earlier, narrower clip cannot crop the
            // centered text.
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (screenDirty) {
               drawMenuBackground();
               drawTextAligned(font, 0, formatString(aboutTextId), screenWidth >> 1, screenHeight >> 1, screenWidth, screenHeight, 0, Graphics.VCENTER | Graphics.HCENTER);
               drawSoftKeys();
               screenDirty = false;
            }
            break;
         }
         case 24:
            drawLanguageMenu();
            handleMenuNavigation();
            // && binds tighter than ||, so menuDepth >= 10 alone skips the confirm path whatever
            // releasedKey holds.
            if (releasedKey != 18 && releasedKey != 5 && releasedKey != 11 || menuDepth >= 10) {
               // On releasedKey 19, steps back one level of menuStack unless already at index 0 or
               // the current entry has -1 in field 5.
               if (releasedKey == 19 && menuDepth > 0 && menuData[menuStack[menuDepth]][5] != -1) {
                  menuDepth--;
                  showMenu(menuStack[menuDepth]);
                  screenDirty = true;
               }
               break;
            }

            // The selection is kept before the confirm step, so it can be restored after leaving
            // this screen.
            languageIndex = selectedItem;
            loadLanguage();
            if (firstRun) {
               loadSaveData();
               openRootMenu(0);
               screenDirty = true;
               setGameState(4);
               firstRun = false;
               break;
            }

            // Sets entry 19 to a negative value, which the input checks read as held.
            keyStates[19] = -1;
            handleMenuSelect();
            resetKeys();
            break;
         case 25:
            if (screenDirty) {
               drawMenuBackground();
               drawText(fonts[0], 0, readStringAt(cardSettings[0] + 639), screenWidth >> 1, screenHeight >> 4, Graphics.TOP | Graphics.HCENTER);
               drawSoftKeys();
               screenDirty = false;
            }

            handleMenuNavigation();
            handleMenuSelect();
            break;
         case 30:
            if (screenDirty) {
               drawBackground();
               drawLogo();
               drawMenuTitle();
               drawSoftKeys();
               drawTextAligned(fonts[0], 0, readStringAt(583 + infoPage - 1), screenWidth >> 1, screenHeight >> 1, screenWidth, screenHeight >> 1, 0, Graphics.VCENTER | Graphics.HCENTER);
               drawTextFormatted(fonts[0], 0, new StringBuffer().append(infoPage).append(" / ").append(4).toString(), screenWidth >> 1, screenHeight - 2, 108, 140, 0, 10, Graphics.BOTTOM | Graphics.HCENTER);
               drawSlantedFill(1, (screenWidth >> 1) + 12, screenHeight - 8, 4, 16777215);
               drawSlantedFill(0, (screenWidth >> 1) - 12, screenHeight - 8, 4, 16777215);
               screenDirty = false;
            }

            if (keyStates[3] >= 0 && keyStates[10] >= 0) {
               if (keyStates[4] < 0 || keyStates[12] < 0) {
                  // Difficulty cycles 1..4 in both directions, so text ids 583..586 are shown with
                  // "n / 4".
                  if (infoPage < 4) {
                     infoPage++;
                  } else {
                     infoPage = 1;
                  }
                  screenDirty = true;
               }
            } else {
               if (infoPage > 1) {
                  infoPage--;
               } else {
                  infoPage = 4;
               }
               screenDirty = true;
            }

            handleMenuSelect();
            break;
         default:
            // option entries of the selected menu item react to the pressed key
            input: {
               if (menuItemCount != 0 && selectedItem < menuItemCount) {
                  short item = menuData[menuStack[menuDepth]][6 + selectedItem];
                  // Only entries of kind 1 or 7 react to keys. A negative releasedKey is accepted
                  // only for entries with text id -2.
                  if ((menuData[item][3] == 1 || menuData[item][3] == 7) && (releasedKey >= 0 || menuData[item][1] == -2)) {
                     changed: {
                        switch (menuData[item][1]) {
                           case -2:
                              break;
                           case 539:
                           case 1699:
                              if (releasedKey != 4 && releasedKey != 3 && releasedKey != 10 && releasedKey != 12 && releasedKey != 11 && releasedKey != 5
                                    && releasedKey != 18) {
                                 break input;
                              }
                              // Turning sound off stops sound 0. Turning it on through id 539 also
                              // plays sound 3.
                              soundOn = !soundOn;
                              screenDirty = true;
                              if (!soundOn) {
                                 SoundPlayer.stop(0);
                                 break input;
                              }
                              if (menuData[item][1] == 539) {
                                 soundDelay = 1;
                                 SoundPlayer.play(3);
                              }
                              break input;
                           case 540:
                              if (releasedKey != 4 && releasedKey != 3 && releasedKey != 10 && releasedKey != 12 && releasedKey != 11 && releasedKey != 5
                                    && releasedKey != 18) {
                                 break input;
                              }
                              // Turning this on sets soundDelay to 50.
                              fadeActive = !fadeActive;
                              screenDirty = true;
                              if (fadeActive && menuData[item][1] == 540) {
                                 soundDelay = 50;
                              }
                              break input;
                           case 543:
                           case 618:
                           case 619:
                              if (releasedKey != 3 && releasedKey != 10) {
                                 if (releasedKey != 4 && releasedKey != 12) {
                                    break input;
                                 }
                                 // Steps forward through 0..4 and wraps 4 to 0. Keys 4/12 step
                                 // forward here and 3/10 step back below.
                                 cardSettings[1] = (cardSettings[1] + 5 + 1) % 5;
                                 screenDirty = true;
                                 break input;
                              }
                              // Adding 5 before % keeps the operand non-negative, because Java's %
                              // keeps the sign of the dividend: 0 steps back to 4 instead of -1.
                              cardSettings[1] = (cardSettings[1] + 5 - 1) % 5;
                              screenDirty = true;
                              break input;
                           case 626:
                              // Any of the four left/right entries being held flips the setting;
                              // with none held, nothing changes.
                              if (keyStates[3] >= 0 && keyStates[10] >= 0 && keyStates[4] >= 0 && keyStates[12] >= 0) {
                                 break input;
                              }
                              CardGame.eightKings = !CardGame.eightKings;
                              break changed;
                           case 627:
                              if (keyStates[3] >= 0 && keyStates[10] >= 0 && keyStates[4] >= 0 && keyStates[12] >= 0) {
                                 break input;
                              }
                              // Flips between 30 and 40; any other value is left untouched.
                              if (CardGame.winThreshold == 30) {
                                 CardGame.winThreshold = 40;
                              } else if (CardGame.winThreshold == 40) {
                                 CardGame.winThreshold = 30;
                              }
                              screenDirty = true;
                              break input;
                           case 628:
                              if (keyStates[3] >= 0 && keyStates[10] >= 0 && keyStates[4] >= 0 && keyStates[12] >= 0) {
                                 break input;
                              }
                              // Any value other than 1 becomes 1, so only 1 and 3 alternate.
                              if (CardGame.vacasToWin == 1) {
                                 CardGame.vacasToWin = 3;
                              } else {
                                 CardGame.vacasToWin = 1;
                              }
                              screenDirty = true;
                              break input;
                           case 629:
                              if (keyStates[3] >= 0 && keyStates[10] >= 0) {
                                 if (keyStates[4] < 0 || keyStates[12] < 0) {
                                    CardGame.pointLimit += 25;
                                    screenDirty = true;
                                 }
                              } else {
                                 CardGame.pointLimit -= 25;
                                 screenDirty = true;
                              }
                              // Steps of 25 wrap within 50..100: 100 + 25 becomes 50 and 50 - 25
                              // becomes 100. These checks run even with no key held, so an
                              // out-of-range value is reset here.
                              if (CardGame.pointLimit > 100) {
                                 CardGame.pointLimit = 50;
                              }
                              if (CardGame.pointLimit < 50) {
                                 CardGame.pointLimit = 100;
                              }
                              break input;
                           case 630:
                              if (keyStates[3] >= 0 && keyStates[10] >= 0 && keyStates[4] >= 0 && keyStates[12] >= 0) {
                                 break input;
                              }
                              CardGame.raisedCloseLimit = !CardGame.raisedCloseLimit;
                              break changed;
                           case 632:
                              if (keyStates[3] >= 0 && keyStates[10] >= 0 && keyStates[4] >= 0 && keyStates[12] >= 0) {
                                 break input;
                              }
                              CardGame.useJokers = !CardGame.useJokers;
                              break changed;
                           case 633:
                              if (keyStates[3] >= 0 && keyStates[10] >= 0) {
                                 if (keyStates[4] < 0 || keyStates[12] < 0) {
                                    CardGame.chinchonPlayers++;
                                    screenDirty = true;
                                 }
                              } else {
                                 CardGame.chinchonPlayers--;
                                 screenDirty = true;
                              }
                              // Wraps within 2..4 in both directions, also applied when no key is
                              // held.
                              if (CardGame.chinchonPlayers < 2) {
                                 CardGame.chinchonPlayers = 4;
                              }
                              if (CardGame.chinchonPlayers > 4) {
                                 CardGame.chinchonPlayers = 2;
                              }
                              break input;
                           case 634:
                              if (keyStates[3] >= 0 && keyStates[10] >= 0 && keyStates[4] >= 0 && keyStates[12] >= 0) {
                                 break input;
                              }
                              // Alternates between the full deck length and 10.
                              if (CardGame.cycleLength == CardGame.cycleCards.length) {
                                 CardGame.cycleLength = 10;
                              } else {
                                 CardGame.cycleLength = CardGame.cycleCards.length;
                              }
                              screenDirty = true;
                              break input;
                           case 635:
                              if (releasedKey != 4 && releasedKey != 3 && releasedKey != 10 && releasedKey != 12) {
                                 break;
                              }
                              CardGame.upToThreeCards = !CardGame.upToThreeCards;
                              screenDirty = true;
                              break;
                           default:
                              break input;
                        }

                        // Reached only when the first switch ends with a plain break: ids -2 and
                        // 635. For kind 32 a plain break leaves this switch and falls to the
                        // redraw flag after the changed block; every other path leaves through
                        // "break input".
                        switch (menuData[item][0]) {
                           case 31:
                              if (releasedKey != 3 && releasedKey != 10) {
                                 if (releasedKey != 4 && releasedKey != 12) {
                                    break input;
                                 }
                                 screenDirty = true;
                                 break input;
                              }
                              screenDirty = true;
                              break input;
                           case 32:
                              if (releasedKey != 3 && releasedKey != 10) {
                                 if (releasedKey != 4 && releasedKey != 12) {
                                    break input;
                                 }
                                 break;
                              }
                              screenDirty = true;
                              break input;
                           default:
                              break input;
                        }
                     }
                     screenDirty = true;
                  }
               }
            }

            handleMenuNavigation();
            handleMenuSelect();
            // && binds tighter than ||, so screens 4 and 25 always return here, while screen 18
            // and game state 14 return only when not paused. Returning also skips the selectKeyState
            // and confirmKeyState steps at the end.
            if (!gamePaused && menuType == 18 || !gamePaused && gameState == 14 || menuType == 4 || menuType == 25) {
               return;
            }

            if (menuType != 2 && menuType != 24) {
               if (gameState != 19) {
                  drawBackground();
                  drawLogo();
                  int header = 0;
                  if (menuType == 0) {
                     header = 60;
                  }

                  // entries are centered vertically below the header
                  int y = screenHeight - header - menuItemCount * 10 >> 1;
                  if (menuType == 0) {
                     y += 60;
                  }

                  for (int i = 0; i < menuItemCount; i++) {
                     short item = menuData[menuStack[menuDepth]][i + 6];
                     int style = 1;
                     // The selected entry uses style 0 on even selectKeyState values, which makes it
                     // blink. -1 keeps it steady.
                     if (selectedItem == i && ((selectKeyState & 1) == 0 || selectKeyState == -1)) {
                        style = 0;
                     }

                     // Kind 2 entries are spacers and only add 5 pixels.
                     if (menuData[item][3] == 2) {
                        y += 5;
                     } else {
                        switch (menuData[item][3]) {
                           case 1: {
                              if (menuData[item][1] != -1) {
                                 boolean arrows = false;
                                 String label;
                                 if (menuData[item][1] == -2) {
                                    label = entryLabel(item);
                                 } else {
                                    label = readStringAt(menuData[item][1]);
                                 }

                                 fonts[0].measure(label);
                                 String value;
                                 switch (menuData[item][1]) {
                                    case -2:
                                       value = "";
                                       switch (menuData[item][0]) {
                                          case 8:
                                             break;
                                          default:
                                             value = " <(TBD)>";
                                             break;
                                       }
                                       break;
                                    case 539:
                                       value = soundOn ? readStringAt(544) : readStringAt(545);
                                       arrows = true;
                                       break;
                                    case 540:
                                       value = fadeActive ? readStringAt(544) : readStringAt(545);
                                       arrows = true;
                                       break;
                                    case 541:
                                       // -1 means no value and shows text 545; otherwise the
                                       // stored index is shown 1-based.
                                       value = bestScoreA > -1
                                             ? new StringBuffer().append("").append(bestScoreA + 1).toString() : readStringAt(545);
                                       arrows = true;
                                       break;
                                    case 542:
                                       value = bestScoreB > -1
                                             ? new StringBuffer().append("").append(bestScoreB + 1).toString() : readStringAt(545);
                                       arrows = true;
                                       break;
                                    case 543:
                                       value = musicEnabled ? readStringAt(544) : readStringAt(545);
                                       arrows = true;
                                       break;
                                    case 618:
                                    case 619:
                                       value = readStringAt(620 + cardSettings[1]);
                                       arrows = true;
                                       break;
                                    case 626:
                                       value = CardGame.eightKings ? readStringAt(603) : readStringAt(604);
                                       arrows = true;
                                       break;
                                    case 627:
                                       value = new StringBuffer().append("").append(CardGame.winThreshold).toString();
                                       arrows = true;
                                       break;
                                    case 628:
                                       value = new StringBuffer().append("").append(CardGame.vacasToWin).toString();
                                       arrows = true;
                                       break;
                                    case 629:
                                       value = new StringBuffer().append("").append(CardGame.pointLimit).toString();
                                       arrows = true;
                                       break;
                                    case 630:
                                       value = CardGame.raisedCloseLimit ? readStringAt(603) : readStringAt(604);
                                       arrows = true;
                                       break;
                                    case 632:
                                       value = CardGame.useJokers ? readStringAt(603) : readStringAt(604);
                                       arrows = true;
                                       break;
                                    case 633:
                                       value = new StringBuffer().append("").append(CardGame.chinchonPlayers).toString();
                                       arrows = true;
                                       break;
                                    case 634:
                                       value = new StringBuffer().append("").append(CardGame.cycleLength).toString();
                                       arrows = true;
                                       break;
                                    case 635:
                                       // The flag is shown as the count 3 or 1.
                                       value = new StringBuffer().append("").append(CardGame.upToThreeCards ? 3 : 1).toString();
                                       arrows = true;
                                       break;
                                    case 1699:
                                       value = soundOn ? readStringAt(1704) : readStringAt(1705);
                                       arrows = true;
                                       break;
                                    default:
                                       value = "";
                                       break;
                                 }

                                 if (label != "") {
                                    drawText(fonts[0], style, label, 2, y, Graphics.TOP | Graphics.LEFT);
                                    drawText(fonts[0], style, value, screenWidth - 5, y, Graphics.TOP | Graphics.RIGHT);
                                    // Arrows sit on either side of the right-aligned value, and
                                    // the left one is offset by Animation.textWidth.
                                    if (arrows) {
                                       drawSlantedFill(0, screenWidth - 5 - Animation.textWidth - 1, y - 1, 6, 16777215);
                                       drawSlantedFill(1, screenWidth - 5 + 1, y - 1, 6, 16777215);
                                    }
                                    break;
                                 }
                                 drawText(fonts[0], style, value, screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
                              }
                              break;
                           }
                           case 5: {
                              int height = fonts[0].getFontHeight();
                              int spacing = fonts[0].getLineSpacing();
                              int extra = 0;
                              String text;
                              if (menuData[item][1] == -2) {
                                 text = entryLabel(item);
                              } else {
                                 text = readStringAt(menuData[item][1]);
                              }

                              drawTextAligned(fonts[0], 0, text, screenWidth >> 1, y, screenWidth, screenHeight - y, 0, Graphics.TOP | Graphics.HCENTER);
                              if (pageData != null) {
                                 // Multi-line text pushes later entries down by one line height
                                 // plus spacing for each extra wrapped line. Screens 10 and 29
                                 // then pin y to 122.
                                 extra = (height + spacing) * (pageData[0] - 1);
                              }
                              y += extra;
                              if (menuType != 10 && menuType != 29) {
                                 break;
                              }
                              y = 122;
                              break;
                           }
                           case 8: {
                              int height = fonts[0].getFontHeight();
                              int spacing = fonts[0].getLineSpacing();
                              // 16777215 below is 0xFFFFFF, white in MIDP's 0xRRGGBB colors. The
                              // 80-pixel box is centered because the shift applies to screenWidth
                              // - 80.
                              graphics.setColor(0);
                              fillRect(screenWidth - 80 >> 1, y, 80, height + spacing + 1);
                              graphics.setColor(16777215);
                              drawRect(screenWidth - 80 >> 1, y - 1, 80, height + spacing + 1);
                              drawText(fonts[0], 0, entryText.toString(), screenWidth >> 1, y + (spacing >> 1), Graphics.TOP | Graphics.HCENTER);
                              fonts[0].measure(entryText.toString());
                              break;
                           }
                           case 9: {
                              if (menuData[item][1] != -1) {
                                 int height = fonts[0].getFontHeight();
                                 String text;
                                 if (menuData[item][1] == -2) {
                                    text = entryLabel(item);
                                 } else {
                                    text = readStringAt(menuData[item][1]);
                                 }

                                 drawDivider(y + height);
                                 drawTextAligned(fonts[0], 2, text, screenWidth - (screenWidth >> 5), y, screenWidth, screenHeight, 0, Graphics.TOP | Graphics.RIGHT);
                              }
                              break;
                           }
                           case 10: {
                              if (menuData[item][1] != -1) {
                                 int textStyle = style;
                                 int height = fonts[0].getFontHeight();
                                 String text;
                                 if (menuData[item][1] == -2) {
                                    text = entryLabel(item);
                                 } else {
                                    text = readStringAt(menuData[item][1]);
                                 }

                                 drawDivider(y + height);
                                 // In this kind, unselected entries use style 2 instead of 1.
                                 if (textStyle == 1) {
                                    textStyle = 2;
                                 }
                                 drawText(fonts[0], textStyle, text, screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
                              }
                              break;
                           }
                           default: {
                              if (!ExtraMenu.isEnabled() && menuData[item][0] == 5 || menuData[item][0] == 6) {
                                 // Cancels the +10 at the end of the loop so a hidden entry leaves
                                 // no gap. The || makes kind 6 hidden always, and kind 5 only when
                                 // ExtraMenu reports it unavailable.
                                 y -= 10;
                                 break;
                              }

                              if (menuData[item][1] != -1) {
                                 String text;
                                 if (menuData[item][1] == -2) {
                                    text = entryLabel(item);
                                 } else {
                                    short textId = menuData[item][1];
                                    text = readStringAt(textId);
                                    // On screen 18, text 1703 is appended to ids 1701 and 1702.
                                    if (menuType == 18 && (textId == 1701 || textId == 1702)) {
                                       text = new StringBuffer().append(text).append(readStringAt(1703)).toString();
                                    }
                                 }

                                 boolean emphasized = false;
                                 if (menuData[item][1] == 518 || menuData[item][1] == 520 || menuData[item][1] == 521) {
                                    emphasized = true;
                                 }

                                 boolean marked = false;
                                 if (menuData[item][1] == 519) {
                                    marked = true;
                                 }

                                 drawMenuItem(text, y, style, emphasized, marked);
                              }
                              break;
                           }
                        }

                        // The cursor sprite follows the selected entry except for kind 7. It is
                        // centered left of the text when isCenteredMenu() holds, otherwise placed at
                        // x 22. It is drawn and animated only off screen 1 and for kinds other
                        // than 1.
                        if (selectedItem == i && menuData[item][3] != 7) {
                           if (isCenteredMenu()) {
                              menuPointer.setOrigin(screenWidth / 2 - Animation.textWidth / 2 - 8, y + 3);
                           } else {
                              menuPointer.setOrigin(22, y + 3);
                           }

                           if (menuType != 1 && menuData[item][3] != 1) {
                              menuPointer.draw();
                              menuPointer.update();
                           }
                        }

                        y += 10;
                     }
                  }

                  drawMenuTitle();
                  drawSoftKeys();
               }

               screenDirty = false;
            }
            break;
      }

      // Only a value of exactly 0 steps to 1, and that step triggers a single handleMenuSelect call. -1 keeps
      // the timer off, and 1 or more is left as it is.
      if (selectKeyState > -1 && selectKeyState < 1 && ++selectKeyState == 1) {
         handleMenuSelect();
      }

      // Same one-shot step as selectKeyState, but for handleConfirmInput.
      if (confirmKeyState > -1 && confirmKeyState < 1 && ++confirmKeyState == 1) {
         handleConfirmInput();
      }
   }


   /**
    * Maps the game name text ids 614..617 to modes 0..3; any other id gives -1.
    */
   private static int gameModeForText(int textId) {
      switch(textId) {
      case 614:
         return 0;
      case 615:
         return 1;
      case 616:
         return 2;
      case 617:
         return 3;
      default:
         return -1;
      }
   }


   /**
    * Big-endian read matching writeInt. Each byte is masked because Java bytes are signed: bytes
    * 00 00 01 FF give 511, but without the 255 mask the last byte would add -1 and give 255.
    */
   private static int readInt(int offset) {
      return (saveData[offset] << 24 & -16777216) + (saveData[offset + 1] << 16 & 16711680) + (saveData[offset + 2] << 8 & '\uff00') + (saveData[offset + 3] & 255);
   }


   /**
    * Big-endian write, most significant byte first; readInt reverses it. Only the low 32 bits are
    * kept.
    */
   private static void writeInt(int offset, int value) {
      saveData[offset] = (byte)(value >> 24);
      saveData[offset + 1] = (byte)(value >> 16 & 255);
      saveData[offset + 2] = (byte)(value >> 8 & 255);
      saveData[offset + 3] = (byte)value;
   }


   /**
    * Uses the cached buffer, else the stored record, else a zeroed 308-byte buffer. Bytes 0, 3 and
    * 4 are then set from the current options and the whole record is stored again.
    */
   private static byte[] loadSaveData() {
      if (saveData == null) {
         saveData = readStore("GL_CARTAS4EN1");
         if (saveData == null) {
            saveData = new byte[308];
         }
      }

      saveData[0] = (byte)languageIndex;
      saveData[3] = (byte)(primaryMarkVisible ? 1 : 0);
      saveData[4] = (byte)(secondaryMarkVisible ? 1 : 0);
      writeStore("GL_CARTAS4EN1", saveData);
      return saveData;
   }


   // cardSettings[2] selects the save slot, cardSettings[3] the game type
   private static void saveMatch() {
      if (saveData == null) saveData = loadSaveData();

      int base = 0;
      int gameType = cardSettings[3];
      switch (cardSettings[2]) {
      case 0:
         saveData[5] = 1;
         base = 6;
         break;
      case 1:
         saveData[54] = 1;
         base = 55;
         break;
      default:
         break;
      }

      for (int i = base; i < 48; ++i) saveData[i] = 0;

      // Record layout from base: +0 game type, +2 and +1 settings, +3..+6 player flags, +7 round,
      // options at +8/+12/+16/+20, scores in 4-byte steps from +24.
      saveData[base] = (byte) gameType;
      saveData[base + 2] = (byte) cardSettings[0];

      // When cardSettings[2] is 2, only the type, setting 0, the round and the scores are written.
      if (cardSettings[2] != 2)  {
         saveData[base + 1] = (byte)cardSettings[1];
         saveData[base + 3] = game.seating[0];
         saveData[base + 3 + 1] = game.seating[1];
         saveData[base + 3 + 2] = game.seating[2];
         saveData[base + 3 + 3] = game.seating[3];
         
         switch (gameType) {
         case 0:
            saveData[base + 8] = (byte)(CardGame.eightKings ? 1 : 0);
            saveData[base + 12] = (byte)CardGame.winThreshold;
            saveData[base + 16] = (byte)CardGame.gamesPerVaca;
            saveData[base + 20] = (byte)CardGame.vacasToWin;
            break;
         case 1:
            saveData[base + 8] = (byte)(CardGame.useJokers ? 1 : 0);
            saveData[base + 12] = (byte)CardGame.pointLimit;
            saveData[base + 16] = (byte)CardGame.chinchonPlayers;
            break;
         case 2:
            saveData[base + 8] = (byte)CardGame.cycleLength;
            break;
         case 3:
            saveData[base + 8] = (byte)(CardGame.upToThreeCards ? 1 : 0);
            break;
         default:
            break;
         } 
      }
       
      saveData[base + 7] = (byte)game.roundIndex;
      switch (gameType) {
      // Types 0 and 3 keep only the low byte of each score; types 1 and 2 keep full ints.
      case 0:
         saveData[base + 24] = (byte)game.teamScores[0];
         saveData[base + 28] = (byte)game.teamScores[1];
         saveData[base + 32] = (byte)game.teamScores[2];
         saveData[base + 36] = (byte)game.teamScores[3];
         saveData[base + 40] = (byte)game.teamScores[4];
         saveData[base + 44] = (byte)game.teamScores[5];
         break;
      case 1:
         writeInt(base + 24, game.penaltyPoints[0]);
         writeInt(base + 28, game.penaltyPoints[1]);
         writeInt(base + 32, game.penaltyPoints[2]);
         writeInt(base + 36, game.penaltyPoints[3]);
         break;
      case 2:
         writeInt(base + 24, game.scoreTotals[0]);
         writeInt(base + 28, game.scoreTotals[1]);
         writeInt(base + 32, game.scoreTotals[2]);
         writeInt(base + 36, game.scoreTotals[3]);
         break;
      case 3:
         saveData[base + 24] = (byte)game.winCounts[0];
         saveData[base + 28] = (byte)game.winCounts[1];
         saveData[base + 32] = (byte)game.winCounts[2];
         saveData[base + 36] = (byte)game.winCounts[3];
         break;
      default:
         break;
      }

      writeStore("GL_CARTAS4EN1", saveData);
   }


   /**
    * True only when the in-use byte of slot 0 or 1 is nonzero; any other slot gives false.
    */
   private static boolean hasSavedGame(int slot) {
      if (saveData == null) {
         saveData = loadSaveData();
      }

      if (saveData != null) {
         switch(slot)  {
         case 0:
            if (saveData[5] != 0) {
               return true;
            }
            break;
         case 1:
            if (saveData[54] != 0) {
               return true;
            }
            break;
         default:
            break;
         }
      }

      return false;
   }


   private static void setMenuState(int state) {
      // Reset before the switch so individual states can set their own starting tick.
      menuStep = 0;
      switch(state) {
      case 0:
      case 6:
         moveCounter = 0;
         break;
      case 1:
         moveCounter = 0;
         screenDirty = true;
         break;
      case 2:
         redrawPending = false;
         screenDirty = true;
         confirmYes = true;
         break;
      case 3:
         redrawPending = false;
         screenDirty = true;
         confirmYes = true;
         break;
      case 5:
         movingCardIndex = -1;
         menuStep = 1;
         break;
      case 8:
         game.roundIndex = 0;
         menuStep = 5;
         pickedIndex = -1;
      }

      optionIndex = 0;
      submenuIndex = 0;
      // Keeps the previous state before the new one is stored.
      previousMenuState = menuState;
      menuState = (byte)state;
      cursorIndex = 0;
      if (game.gameMode == 3) {
         if (state == 9) {
            menuStep = 3;
         }

         selectionCount = 0;
      } else if (game.gameMode == 1 && state == 5) {
         // Set after the cursor reset so it wins. It needs humanPlayer to be set, and gives -1 when
         // humanPlayer.cards is empty.
         cursorIndex = humanPlayer.cards.length - 1;
      }
   }


    private static boolean handlePlayerInput() {
        // Key 16 toggles scoreTableOpen only once gamePhase is past 7. bottomPanelDirty is set whenever the
        // press leaves scoreTableOpen false.
        if (keyStates[16] < 0) {
            if (gamePhase > 7) {
                scoreTableOpen = !scoreTableOpen;
                screenDirty = true;
            }
            if (!scoreTableOpen) {
                bottomPanelDirty = true;
            }
        }
        // While scoreTableOpen is set, every frame ends here with the soft key label cleared, so no menu
        // state handles input.
        if (scoreTableOpen) {
            setSoftKeys(4, -1);
            return true;
        }
        menuSwitch:
        switch (menuState) {
            case 0:
                // Confirm fires on release. While key 18, 5 or 11 is held, the else branch resets
                // selectKeyState to 0. The first frame with all three up sees selectKeyState >= 0, runs
                // the item under the cursor and parks selectKeyState at -1, so the item runs once per
                // press.
                if (keyStates[18] >= 0 && keyStates[5] >= 0 && keyStates[11] >= 0) {
                    if (selectKeyState >= 0) {
                        selectKeyState = -1;
                        moveCounter = 0;
                        // From column 6 on, gameMenuData[gameMenuId] lists the ids of its child items.
                        // Column 3 of a child gives its kind: 0 opens it as a submenu, 5 runs an
                        // action, and 1 sends its base action plus cursorIndex.
                        if (gameMenuData[gameMenuData[gameMenuId][6 + cursorIndex]][3] == 0) {
                            submenuIndex = cursorIndex + 1;
                            cursorIndex = 0;
                        } else if (gameMenuData[gameMenuData[gameMenuId][6 + cursorIndex]][3] == 5) {
                            if (gameMenuData[gameMenuData[gameMenuId][6 + cursorIndex]][1] == 1576) {
                                menuState = 6;
                                choiceCount = humanPlayer.buildMoves();
                            } else if ((byte) gameMenuData[gameMenuData[gameMenuId][6 + cursorIndex]][2] == 11) {
                                setMenuState(3);
                            } else {
                                humanPlayer.setState((byte) gameMenuData[gameMenuData[gameMenuId][6 + cursorIndex]][2]);
                                return false;
                            }
                            cursorIndex = 0;
                        } else if (gameMenuData[gameMenuData[gameMenuId][6 + cursorIndex]][3] == 1) {
                            humanPlayer.setState((byte) (gameMenuData[gameMenuData[gameMenuId][6 + cursorIndex]][2] + optionIndex));
                            optionIndex = 0;
                            return false;
                        }
                    } else if (keyStates[1] >= 0 && keyStates[8] >= 0) {
                        if (keyStates[2] >= 0 && keyStates[14] >= 0) {
                            if (keyStates[19] < 0 && gameMenuData[gameMenuId][5] != -1) {
                                // Soft key 19 goes back to the parent id held in column 0, except
                                // at an item whose column 5 is -1.
                                submenuIndex = gameMenuData[gameMenuId][0];
                                cursorIndex = 0;
                            }
                        } else {
                            // Up and down wrap the cursor over 0 .. choiceCount-1.
                            if (++cursorIndex > choiceCount - 1) {
                                cursorIndex = 0;
                            }
                        }
                    } else {
                        if (--cursorIndex < 0) {
                            cursorIndex = choiceCount - 1;
                        }
                    }
                } else {
                    selectKeyState = 0;
                }
                if (gameMenuData[gameMenuData[gameMenuId][6 + cursorIndex]][3] == 1) {
                    // A kind 1 item has length - 6 options. Left and right cycle cursorIndex over
                    // 0 .. i-1 with wrap-around, and cursorIndex returns to 0 once the action is
                    // sent.
                    int i = gameMenuData[gameMenuData[gameMenuId][6 + cursorIndex]].length - 6;
                    if (keyStates[3] >= 0 && keyStates[10] >= 0) {
                        if (keyStates[4] >= 0 && keyStates[12] >= 0) {
                        } else {
                            if (++optionIndex > i - 1) {
                                optionIndex = 0;
                            }
                        }
                    } else {
                        if (--optionIndex < 0) {
                            optionIndex = i - 1;
                        }
                    }
                }
                screenDirty = true;
                break;

            case 1:
                {
                    int handSize = game.currentDealCount();
                    // Only seats 1 to 3 are summed, so bids[0] never counts toward the dealer
                    // restriction.
                    int sumOfBids = game.bids[1] + game.bids[2] + game.bids[3];
                    if (keyStates[5] < 0 || keyStates[11] < 0) {
                        game.bids[humanPlayer.index] = cursorIndex;
                        humanPlayer.setState((byte) 20);
                        return false;
                    } else if (keyStates[4] < 0 || keyStates[12] < 0) {
                        cursorIndex++;
                        // When handSize > 1, the dealer may not bid a value that makes all bids
                        // add up to handSize. Stepping up onto that value skips one further. When
                        // nobody else has bid, the forbidden value is handSize itself, so the step
                        // goes back down instead. Example: handSize 5 and the others bid 3; moving
                        // from 1 to 2 would total 5, so the cursor lands on 3.
                        if (humanPlayer.index == game.dealerSeat && handSize > 1 && ((cursorIndex + sumOfBids) == handSize)) {
                            cursorIndex = sumOfBids != 0 ? cursorIndex + 1 : cursorIndex - 1;
                        }
                        cursorIndex = Math.min(handSize, cursorIndex);
                    } else if (keyStates[3] < 0 || keyStates[10] < 0) {
                        cursorIndex--;
                        if (humanPlayer.index == game.dealerSeat && handSize > 1 && ((cursorIndex + sumOfBids) == handSize)) {
                            // Stepping down onto the forbidden total skips one lower. At 0 with
                            // the others already at handSize it moves to 1 instead, and the clamp
                            // below keeps the cursor at 0 or above.
                            cursorIndex = (cursorIndex == 0 && sumOfBids == handSize) ? cursorIndex + 1 : cursorIndex - 1;
                        }
                        cursorIndex = Math.max(0, cursorIndex);
                    }
                    // Covers a cursor that is already on a forbidden 0 because the others bid
                    // exactly handSize, a case no key press has corrected.
                    if (humanPlayer.index == game.dealerSeat && handSize > 1 && ((cursorIndex + sumOfBids) == handSize)) {
                        if (cursorIndex == 0 && sumOfBids == handSize) {
                            cursorIndex = cursorIndex + 1;
                        }
                    }
                }
                break;

            case 2:
                if (keyStates[1] < 0 || keyStates[8] < 0 || keyStates[2] < 0 || keyStates[14] < 0) {
                    // confirmYes serves as the yes/no choice of this dialog. Up or down flips it, and
                    // confirm acts on it.
                    confirmYes = !confirmYes;
                    redrawPending = true;
                } else if (keyStates[5] < 0 || keyStates[11] < 0) {
                    if (confirmYes) {
                        humanPlayer.setState((byte) 17);
                        return false;
                    }
                    // Cancelling undoes the pending play. selection is cleared, the
                    // highest-index selected piece is deselected, the earlier menu state is
                    // restored from previousMenuState, and choiceCount returns to 1.
                    game.getCurrentPlayer().selection = -1;
                    Piece[] hand = game.getCurrentPlayer().cards;
                    int i = hand.length - 1;
                    do {
                        if (i <= -1) {
                            break;
                        } else if (hand[i] != null && hand[i].selected) {
                            hand[i].selected = false;
                            break;
                        }
                        i--;
                    } while (true);
                    movingCardIndex = -1;
                    menuState = previousMenuState;
                    menuStep = 1;
                }
                break;

            case 3:
                {
                    // Same yes/no toggle as state 2. Here confirm acts on the press rather than on
                    // release.
                    if (keyStates[1] < 0 || keyStates[8] < 0 || keyStates[2] < 0 || keyStates[14] < 0) {
                        confirmYes = !confirmYes;
                        redrawPending = true;
                    } else if ((keyStates[5] >= 0 && keyStates[11] >= 0)) {
                    } else {
                        if (confirmYes) {
                            humanPlayer.setState((byte) 11);
                            return false;
                        } else {
                            humanPlayer.setState((byte) 12);
                            setMenuState(0);
                            screenDirty = true;
                        }
                    }
                }
                break;

            case 5:
                {
                    setSoftKeys(4, -1);
                    AiPlayer current;
                    Piece[] hand;
                    choiceCount = (hand = (current = game.getCurrentPlayer()).getCards()).length;
                    if (menuStep == 2) {
                        boolean noneSelected = true;
                        for (int i = 0; i < hand.length; i++) {
                            // Selected pieces rise 3 per frame until offset is -18 or below;
                            // starting from 0 that takes six frames. The mode's action runs only
                            // on a frame where no piece moved.
                            if (hand[i] != null && hand[i].selected && hand[i].lift > -18) {
                                hand[i].lift -= 3;
                                noneSelected = false;
                            }
                        }
                        if (noneSelected) {
                            int found = -1;
                            switch (game.gameMode) {
                                case 0:
                                case 2:
                                    return false;

                                case 1:
                                    for (int i = hand.length - 1; i > -1; i--) {
                                        if (hand[i] != null && hand[i].selected) {
                                            found = i;
                                            break;
                                        }
                                    }
                                    if (found != -1) {
                                        game.cursorPile = -1;
                                        discardCard(current, found);
                                        setGamePhase((byte) 13);
                                        return false;
                                    }
                                    break;

                                case 3:
                                    // Removes selectionCount pieces, each pass taking the highest-index
                                    // selected one, then rearranges lds. The count is passed on as
                                    // playedCount before selectionCount is cleared.
                                    for (int i = 0; i < selectionCount; i++) {
                                        for (int j = hand.length - 1; j >= 0; j--) {
                                            if (hand[j] != null && hand[j].selected) {
                                                playToPile(current, j);
                                                break;
                                            }
                                        }
                                    }
                                    compactSlots(hand);
                                    playedCount = selectionCount;
                                    selectionCount = 0;
                                    CardGame.liarStep = 3;
                                    return false;

                                default:
                                    break;
                            }
                        }
                    } else if (menuStep == 1) {
                        for (int i = 0; i < hand.length; i++) {
                            if (hand[i] != null && hand[i].selected) {
                                setSoftKeys(4, 1);
                                break;
                            }
                        }

                        if (keyStates[3] >= 0 && keyStates[10] >= 0) {
                            if (keyStates[4] >= 0 && keyStates[12] >= 0) {
                                if (keyStates[5] >= 0 && keyStates[11] >= 0) {
                                    if (keyStates[19] < 0) {
                                        // Modes 0 and 2 leave through break menuSwitch and skip
                                        // the search below. Modes 1 and 3 fall through to it, so
                                        // any selected piece also moves to choiceCount 2 with
                                        // canClose cleared.
                                        switch (game.gameMode) {
                                            case 0:
                                            case 2:
                                                for (int i = hand.length - 1; i >= 0; i--) {
                                                    if (hand[i] != null && hand[i].selected) {
                                                        menuStep = 2;
                                                        break;
                                                    }
                                                }
                                                break menuSwitch;

                                            case 1:
                                                break;

                                            case 3:
                                                if (selectionCount > 0) {
                                                    menuStep = 2;
                                                }
                                                break;

                                            default:
                                                break menuSwitch;
                                        }
                                        int found = -1;
                                        for (int i = hand.length - 1; i > -1; i--) {
                                            if (hand[i] != null && hand[i].selected) {
                                                found = i;
                                                break;
                                            }
                                        }
                                        if (found != -1) {
                                            menuStep = 2;
                                            current.canClose = false;
                                        }
                                    } else {
                                        if (keyStates[17] < 0) {
                                            if (game.gameMode == 1) {
                                                int found = -1;
                                                for (int i = hand.length - 1; i > -1; i--) {
                                                    if (hand[i] != null && hand[i].selected) {
                                                        found = i;
                                                        break;
                                                    }
                                                }
                                                // Only a mode 1 selection that passed the validity
                                                // check is carried into state 2 as selection.
                                                if (found != -1 && game.getCurrentPlayer().canClose) {
                                                    game.getCurrentPlayer().selection = (byte) found;
                                                    setMenuState(2);
                                                }
                                            } else if (game.gameMode == 3 && selectionCount == 0 && canChallenge()) {
                                                challenger = humanPlayer;
                                                CardGame.liarStep = 4;
                                                return false;
                                            }
                                        }
                                    }
                                } else {
                                    boolean flag = false;
                                    if (cursorIndex < hand.length) {
                                        switch (game.gameMode) {
                                            case 0:
                                            case 3:
                                                flag = true;
                                                break;

                                            case 1:
                                            case 2:
                                                {
                                                    int lastSelectedIndex = -1;
                                                    int selectedCount = 0;
                                                    for (int i = hand.length; --i >= 0;) {
                                                        if (hand[i] != null && hand[i].selected) {
                                                            selectedCount++;
                                                            lastSelectedIndex = i;
                                                        }
                                                    }
                                                    // In modes 1 and 2 at most one piece is selected.
                                                    // While another piece is selected, confirm on any
                                                    // other index does nothing, and only the selected
                                                    // piece can be toggled off.
                                                    if (selectedCount >= 1 && lastSelectedIndex != cursorIndex) {
                                                        break;
                                                    }
                                                    // Every path inside this block leaves flag false. In
                                                    // mode 2, a card whose bit is clear in legalCardMask(humanPlayer)
                                                    // is therefore never toggled, whatever the lead and
                                                    // trump situation.
                                                    if (game.gameMode == 2 && (game.legalCardMask(humanPlayer) & 1 << cursorIndex) == 0) {
                                                        byte leadSuit = game.kitty[game.firstSeat].getColor();
                                                        Piece leadPiece = game.bestCard();
                                                        if (hand[cursorIndex].getColor() != leadSuit) {
                                                            if (humanPlayer.countColor(leadSuit) != 0) {
                                                                new StringBuffer().append(readStringAt(1867)).append(readStringAt(leadSuit + 1869))
                                                                        .toString();
                                                                break;
                                                            }
                                                            int trumpCount;
                                                            if ((trumpCount = humanPlayer.countColor(game.kitty[4].getColor())) > 1) {
                                                                byte trumpSuit = game.kitty[4].getColor();
                                                                boolean beatsLead = false;
                                                                if (leadPiece.getColor() == trumpSuit) {
                                                                    for (int i = 0; i < hand.length; i++) {
                                                                        if (hand[i] != null && hand[i].getColor() == trumpSuit
                                                                                && CardGame.cardRank(leadPiece.getKind()) < CardGame.cardRank(hand[i].getKind())) {
                                                                            beatsLead = true;
                                                                        }
                                                                    }
                                                                }
                                                                if (beatsLead) {
                                                                    readStringAt(1874);
                                                                    break;
                                                                }
                                                                readStringAt(1873);
                                                                break;
                                                            }
                                                            if (trumpCount == 1) {
                                                                readStringAt(1873);
                                                            }
                                                            break;
                                                        }
                                                        if (leadPiece != null && CardGame.cardRank(hand[cursorIndex].getKind()) < CardGame.cardRank(leadPiece.getKind())
                                                                && CardGame.cardRank(hand[cursorIndex].getColor()) == CardGame.cardRank(leadPiece.getColor())) {
                                                            readStringAt(1868);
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
                                            hand[cursorIndex].selected = !hand[cursorIndex].selected;
                                            if (game.gameMode == 1) {
                                                if (hand[cursorIndex].selected) {
                                                    // work out whether the newly selected piece forms a valid selection
                                                    int index = cursorIndex;
                                                    boolean playable;
                                                    check: {
                                                        // A rank 12 piece is never a valid selection.
                                                        if (current.cards[index].kind != 12) {
                                                            // With exactly one match, validity depends only on
                                                            // roundIndex. Otherwise the hand is re-evaluated
                                                            // without the piece.
                                                            if (evaluateClose(current, index) == 1) {
                                                                if (game.roundIndex > 0) {
                                                                    game.bestMeldCombo(current.occupancy, current.looseCards, current.melds);
                                                                    playable = true;
                                                                } else {
                                                                    playable = false;
                                                                }
                                                            } else {
                                                                // The piece's own bit is cleared from occupancy only
                                                                // for this bestMeldCombo call and is restored right
                                                                // after. The recomputation therefore sees the hand
                                                                // without that piece, while occupancy ends the block
                                                                // unchanged.
                                                                current.occupancy[current.cards[index].color] &= ~(1 << current.cards[index].kind);
                                                                game.bestMeldCombo(current.occupancy, current.looseCards, current.melds);
                                                                current.occupancy[current.cards[index].color] |= 1 << current.cards[index].kind;
                                                                byte score = 0;
                                                                int highest = game.sumPoints(current.looseCards);
                                                                int limit = 4;
                                                                // More than two bits in looseCards rejects the
                                                                // piece. With none, score stays 0 and only the
                                                                // highest and roundIndex tests decide.
                                                                if (CardGame.countCards(current.looseCards) <= 2) {
                                                                    if (CardGame.countCards(current.looseCards) > 0) {
                                                                        score = Piece.pointValue(current.cards[index].kind);
                                                                        if (current.cards[index].kind == 12
                                                                                || CardGame.isCardMatched(current.melds, current.cards[index])) {
                                                                            playable = false;
                                                                            break check;
                                                                        }
                                                                    }
                                                                    // raisedCloseLimit lifts the threshold for the highest
                                                                    // active rank from Piece.pointValue(4) to Piece.pointValue(12).
                                                                    if (CardGame.raisedCloseLimit) {
                                                                        limit = 12;
                                                                    }
                                                                    if (score < Piece.pointValue(12) + 1 && highest < Piece.pointValue(limit)
                                                                            && game.roundIndex > 0) {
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
                                                    current.canClose = playable;
                                                    movingCardIndex = cursorIndex;
                                                } else {
                                                    current.canClose = false;
                                                    movingCardIndex = -1;
                                                }
                                            }
                                            if (game.gameMode == 3) {
                                                if (hand[cursorIndex].selected) {
                                                    // Mode 3 caps the selection at 3 when upToThreeCards is
                                                    // set, else at 1. Going over deselects the
                                                    // lowest-index other selected piece, so selectionCount
                                                    // stays at the cap. Example: with a cap of 1,
                                                    // selecting A and then B leaves only B selected.
                                                    if (++selectionCount > (CardGame.upToThreeCards ? 3 : 1)) {
                                                        for (int i = 0; i < hand.length; i++) {
                                                            if (hand[i] != null && hand[cursorIndex] != hand[i] && hand[i].selected) {
                                                                hand[i].selected = false;
                                                                selectionCount--;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    selectionCount--;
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
                                    cursorIndex++;
                                    if (game.gameMode == 3) {
                                        scrollDown();
                                    } else {
                                        if (cursorIndex > choiceCount - 1) {
                                            cursorIndex = 0;
                                        }
                                    }
                                } while (hand[cursorIndex] == null);
                                // In mode 1 a selected piece travels with the cursor: swapItems
                                // shifts it from movingCardIndex to the new index, which becomes the new
                                // movingCardIndex.
                                if (game.gameMode == 1 && movingCardIndex != -1) {
                                    swapItems(hand, cursorIndex, movingCardIndex);
                                    movingCardIndex = cursorIndex;
                                }
                            }
                        } else {
                            // Same as moving down: null slots are skipped, mode 3 relies on
                            // scrollUp, and a selected piece in mode 1 follows the cursor.
                            do {
                                cursorIndex--;
                                if (game.gameMode == 3) {
                                    scrollUp();
                                } else {
                                    if (cursorIndex < 0) {
                                        cursorIndex = choiceCount - 1;
                                    }
                                }
                            } while (hand[cursorIndex] == null);
                            if (game.gameMode == 1 && movingCardIndex != -1) {
                                swapItems(hand, cursorIndex, movingCardIndex);
                                movingCardIndex = cursorIndex;
                            }
                        }
                    }
                    break;
                }

            case 6:
                // Soft key label 5 is shown only when counters[9] is 0 or above 3.
                if (counters[9] > 3 || counters[9] == 0) {
                    setSoftKeys(4, 5);
                }
                if (keyStates[18] >= 0 && keyStates[5] >= 0 && keyStates[11] >= 0) {
                    if (selectKeyState >= 0) {
                        selectKeyState = -1;
                        // Same release-to-confirm scheme as state 0: the move under the cursor is
                        // taken once all confirm keys are up.
                        humanPlayer.chosenMove = humanPlayer.moveList[cursorIndex];
                        humanPlayer.setState((byte) 2);
                        setMenuState(0);
                        return false;
                    } else if (keyStates[1] >= 0 && keyStates[8] >= 0) {
                        if (keyStates[2] >= 0 && keyStates[14] >= 0) {
                            if (keyStates[19] < 0) {
                                setSoftKeys(4, -1);
                                setMenuState(0);
                                break;
                            }
                        } else {
                            if (++cursorIndex > choiceCount - 1) {
                                cursorIndex = 0;
                            }
                        }
                    } else {
                        if (--cursorIndex < 0) {
                            cursorIndex = choiceCount - 1;
                        }
                    }
                } else {
                    selectKeyState = 0;
                }
                break;

            case 7:
                // Left picks choice 0 and right picks choice 1. Confirm passes true to takeCard
                // for choice 0 and false otherwise, then resets the cursor.
                if (keyStates[3] >= 0 && keyStates[10] >= 0) {
                    if (keyStates[4] >= 0 && keyStates[12] >= 0) {
                        if (keyStates[5] < 0 || keyStates[11] < 0) {
                            if (cursorIndex == 0) {
                                takeCard(game.getCurrentPlayer(), true);
                            } else {
                                takeCard(game.getCurrentPlayer(), false);
                            }
                            cursorIndex = 0;
                            setGamePhase((byte) 14);
                            return false;
                        }
                    } else {
                        cursorIndex = 1;
                    }
                } else {
                    cursorIndex = 0;
                }
                break;

            case 8:
                {
                    setSoftKeys(4, -1);
                    AiPlayer player = game.players[layOffSeat];
                    // This player's bit, added to layOffMask once they have placed a piece.
                    int playerBit = (1 << layOffSeat);
                    Piece picked = null;
                    if (pickedIndex != -1) {
                        picked = player.cards[pickedIndex];
                    }
                    // menuStep 5 to 8 are the steps of this state. 5 waits for a key, 6 picks a
                    // piece, 7 and 8 animate it, and 8 hands back to 6.
                    if (menuStep == 5) {
                        setSoftKeys(4, 3);
                        if (keyStates[18] >= 0 && keyStates[5] >= 0 && keyStates[11] >= 0 && keyStates[19] >= 0) {
                            // wait for a key
                        } else {
                            // Any key ends the wait. With no moves left, or no candidate for which
                            // advanceCursor succeeds, the game state is reset.
                            if (!hasMovesLeft()) {
                                endLayOffs();
                                return false;
                            }
                            layOffSeat = layOffTarget;
                            if (!advanceCursor()) {
                                do {
                                    if (!advanceToNextCandidate()) {
                                        endLayOffs();
                                        return false;
                                    }
                                } while (!advanceCursor());
                            }
                            menuStep = 6;
                        }
                    } else if (menuStep == 6) {
                        if (player.isComputer()) {
                            if (cursorIndex < player.cards.length) {
                                // A computer player pauses on each candidate until layOffDelay,
                                // restarted at 200 after each rejected one, drops below 0. With a
                                // frameDelta of 62 that takes four frames: 138, 76, 14, -48. Once
                                // cursorIndex passes the end, control falls through to advanceCursor
                                // below.
                                layOffDelay -= frameDelta;
                                if (layOffDelay < 0) {
                                    if (player.cards[cursorIndex] != null && !CardGame.isCardMatched(player.melds, player.cards[cursorIndex])
                                            && !CardGame.isSlotLaidOff(player.melds, cursorIndex) && tryLayOff(player.cards[cursorIndex])) {
                                        player.cards[cursorIndex].lift = 1;
                                        pickedIndex = cursorIndex;
                                        menuStep = 7;
                                        return true;
                                    }
                                    cursorIndex++;
                                    layOffDelay = 200;
                                }
                                break;
                            }
                        } else {
                            setSoftKeys(4, 3);
                            // Soft key 6 or 19 skips the choice and goes straight to advanceCursor
                            // below. With no active pieces the player just waits.
                            if (keyStates[6] >= 0 && keyStates[19] >= 0) {
                                if (CardGame.countCards(player.looseCards) <= 0) {
                                    break;
                                }
                                if (keyStates[4] >= 0 && keyStates[12] >= 0) {
                                    if (keyStates[3] < 0 || keyStates[10] < 0) {
                                        // Steps over null slots and pieces whose bit is clear in
                                        // looseCards, wrapping past either end.
                                        do {
                                            cursorIndex--;
                                        } while (cursorIndex > -1 && (cursorIndex < 0 || cursorIndex >= player.cards.length || player.cards[cursorIndex] == null
                                                || (player.looseCards[player.cards[cursorIndex].color] & 1 << player.cards[cursorIndex].kind) == 0));
                                        if (cursorIndex < 0) {
                                            cursorIndex = player.cards.length - 1;
                                            do {
                                                cursorIndex--;
                                            } while (player.cards[cursorIndex] == null);
                                            if (cursorIndex < 0) {
                                                cursorIndex = 0;
                                                break;
                                            }
                                            while ((player.looseCards[player.cards[cursorIndex].color] & 1 << player.cards[cursorIndex].kind) == 0) {
                                                cursorIndex--;
                                            }
                                        }
                                    }
                                } else {
                                    do {
                                        cursorIndex++;
                                    } while (cursorIndex < player.cards.length && (cursorIndex < 0 || cursorIndex >= player.cards.length || player.cards[cursorIndex] == null
                                            || (player.looseCards[player.cards[cursorIndex].color] & 1 << player.cards[cursorIndex].kind) == 0));
                                    if (cursorIndex >= player.cards.length) {
                                        cursorIndex = 0;
                                        while ((player.looseCards[player.cards[cursorIndex].color] & 1 << player.cards[cursorIndex].kind) == 0) {
                                            cursorIndex++;
                                        }
                                    }
                                }

                                // A piece is taken only on a confirm press, and only if it is
                                // present, not already on the table and accepted by tryLayOff.
                                if (keyStates[5] >= 0 && keyStates[11] >= 0 || cursorIndex < 0 || cursorIndex > player.cards.length - 1 || player.cards[cursorIndex] == null
                                        || CardGame.isCardMatched(player.melds, player.cards[cursorIndex]) || !tryLayOff(player.cards[cursorIndex])) {
                                    break;
                                }
                                player.cards[cursorIndex].lift = 1;
                                pickedIndex = cursorIndex;
                                menuStep = 7;
                                return true;
                            }
                        }
                        // When advanceCursor fails and no player has placed anything (layOffMask
                        // is 0), later candidates are tried. Running out of them returns false.
                        if (!advanceCursor()) {
                            if (layOffMask == 0) {
                                do {
                                    if (!advanceToNextCandidate()) {
                                        return false;
                                    }
                                } while (!advanceCursor());
                            }
                        }

                    } else if (menuStep == 7) {
                        // Two 15-frame phases: offset climbs from 1 to 16 here, then again in
                        // menuStep 8.
                        picked.lift++;
                        if (picked.lift >= 16) {
                            picked.lift = 1;
                            menuStep = 8;
                        }
                    } else if (menuStep == 8) {
                        picked.lift++;
                        if (picked.lift >= 16) {
                            picked.lift = 0;
                            // Once placed, the piece's bit leaves looseCards, the play is recorded
                            // with its slot bit, and the player's bit joins layOffMask.
                            player.looseCards[picked.color] &= ~(1 << picked.kind);
                            game.addLaidOffSlots(player.melds, (1 << pickedIndex), 0, 0);
                            layOffMask |= playerBit;
                            // Moves on to the next present, still active piece. Reaching the last
                            // index wraps to 0.
                            do {
                                cursorIndex++;
                            } while ((player.cards[cursorIndex] == null || (player.looseCards[player.cards[cursorIndex].color] & 1 << player.cards[cursorIndex].kind) == 0)
                                    && cursorIndex < player.cards.length - 1);
                            if (cursorIndex >= player.cards.length - 1) {
                                cursorIndex = 0;
                            }
                            menuStep = 6;
                        }
                    }
                    break;
                }

            case 9:
            {
                screenDirty = true;
                AiPlayer current;
                Piece[] hand;
                choiceCount = (hand = (current = game.getCurrentPlayer()).getCards()).length;
                setSoftKeys(4, -1);
                if (menuStep == 3) {
                    if (keyStates[3] >= 0 && keyStates[10] >= 0) {
                        if (keyStates[4] >= 0 && keyStates[12] >= 0) {
                            if (keyStates[5] >= 0 && keyStates[11] >= 0) {
                                if (keyStates[19] < 0) {
                                    // Soft key 19 commits the marked piece. It is unmarked, its
                                    // value is kept in declaredKind, and a countdown starts.
                                    for (int i = 0; i < hand.length; i++) {
                                        if (hand[i] != null && hand[i].marked) {
                                            hand[i].marked = false;
                                            declaredKind = hand[i].getKind();
                                            // declareDelay counts down by frameDelta in menuStep
                                            // 4. At 62 per frame, 350 lasts six frames before
                                            // phase 2 is set.
                                            declareDelay = 350;
                                            menuStep = 4;
                                            return true;
                                        }
                                    }
                                }
                            } else {
                                // At most one piece is marked: marking one clears every other
                                // mark, and confirm on the same piece unmarks it.
                                for (int i = 0; i < hand.length; i++) {
                                    if (hand[i] != null && i != cursorIndex) {
                                        hand[i].marked = false;
                                    }
                                }
                                hand[cursorIndex].marked = !hand[cursorIndex].marked;
                            }
                        } else {
                            // Moves the cursor over null slots, with bounds left to scrollDown and
                            // scrollUp.
                            do {
                                cursorIndex++;
                                scrollDown();
                            } while (hand[cursorIndex] == null);
                        }
                    } else {
                        do {
                            cursorIndex--;
                            scrollUp();
                        } while (hand[cursorIndex] == null);
                    }
                    for (int i = 0; i < hand.length; i++) {
                        if (hand[i] != null && hand[i].marked) {
                            setSoftKeys(4, 1);
                            break;
                        }
                    }
                } else if (menuStep == 4) {
                    if (declareDelay > 0) {
                        declareDelay -= frameDelta;
                        return true;
                    } else {
                        game.phase = 2;
                        menuStep = -1;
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


    /**
     * Draws the overlay for the current menuState. menuShown ends true for menu states 0 to 7
     * and 9, and false otherwise, including after the early return.
     */
    private static void drawMenu() {
        menuShown = false;
        // While gamePaused is set or gamePhase is 18 or 19 nothing is drawn, and the clip is not
        // reset at the end.
        if (gamePaused || gamePhase == 18 || gamePhase == 19) {
            return;
        }
        switch (menuState) {
        case 0:
        case 9: {
            menuShown = true;
            if (!screenDirty) {
                break;
            }
            final int centerX = screenWidth >> 1;
            final Animation font = fonts[0];
            // submenuIndex picks the gameMenuData entry for the menu. In mode 0 it only changes in
            // phases 2 and 4 and otherwise keeps its previous value; phase 4 gives 4 to 6, one
            // more for each of betOpen and allIn.
            switch (game.gameMode) {
            case 0:
                if (game.getPhase() == 2) {
                    // 18 is added once roundIndex is above 0.
                    gameMenuId = submenuIndex + ((game.roundIndex <= 0) ? 0 : 18);
                }
                else if (game.getPhase() == 4) {
                    byte actionBonus = 0;
                    if (game.betOpen) {
                        actionBonus = 1;
                    }
                    byte moveBonus = 0;
                    if (game.allIn) {
                        moveBonus = 1;
                    }
                    gameMenuId = 4 + actionBonus + moveBonus;
                }
                break;
            case 1:
                gameMenuId = 13;
                break;
            case 2:
                gameMenuId = 16;
                break;
            case 3:
                // This return skips the clip reset at the end, so the clip is reset here.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                return;
            default:
                break;
            }
            drawPanel();
            // An gameMenuData entry holds six header values followed by one gameMenuData index per row, so
            // the row count is its length minus 6. A row uses [1] as its string id, or [6 +
            // cursorIndex] when [3] is 1.
            choiceCount = gameMenuData[gameMenuId].length - 6;
            // Centres the 10-pixel rows on y 93, the middle of the panel from drawPanel (top 66,
            // height 55): three rows sit at 78, 88 and 98.
            int rowY = 93 - ((choiceCount * 10) >> 1);
            for (int row = 0; row < choiceCount; row++) {
                if (row == cursorIndex) {
                    graphics.setColor(colors[0]);
                    graphics.fillRect(64, rowY - 4, 0, 8);
                    // adjustable option: arrows on both sides
                    if (gameMenuData[gameMenuData[gameMenuId][row + 6]][3] == 1) {
                        // A negative keyStates entry at 3 or 10 moves the left arrow 2 pixels
                        // further left; one at 4 or 12 moves the right arrow 2 pixels right.
                        int leftShift = (keyStates[3] < 0 || keyStates[10] < 0) && row == cursorIndex ? -2 : 0;
                        int rightShift = (keyStates[4] < 0 || keyStates[12] < 0) && row == cursorIndex ? 2 : 0;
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
                    if (menuPointer == null) {
                        menuSprites[1] = new Animation();
                        menuSprites[1].load(readEntry(1), 0);
                        menuPointer = new SoundPlayer(menuSprites[1], 0, 0);
                        menuPointer.startAnimation(0, -1);
                    }
                    else {
                        menuPointer.setOrigin(24, rowY + 3);
                        menuPointer.draw();
                        menuPointer.update();
                    }
                    if ((selectKeyState & 1) != 0) {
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
                if (gameMenuData[gameMenuData[gameMenuId][row + 6]][3] == 1) {
                    label = readStringAt(gameMenuData[gameMenuData[gameMenuId][row + 6]][6 + optionIndex]);
                }
                else {
                    label = readStringAt(gameMenuData[gameMenuData[gameMenuId][row + 6]][1]);
                }
                font.drawString(graphics, label, centerX, rowY, Graphics.TOP | Graphics.HCENTER);
                rowY += 10;
            }
            break;
        }
        case 1: {
            menuShown = true;
            if (!screenDirty) {
                break;
            }
            final int centerX = screenWidth >> 1;
            final Animation font = fonts[0];
            gameMenuId = 16;
            drawPanel();
            choiceCount = gameMenuData[gameMenuId].length - 6;
            int rowY = 93 - ((choiceCount * 10) >> 1);
            for (int row = 0; row < choiceCount; row++) {
                String label;
                if (gameMenuData[gameMenuData[gameMenuId][row + 6]][3] == 1) {
                    font.setColorIndex(1);
                    // The adjustable row shows cursorIndex itself as its value.
                    label = "" + cursorIndex;
                }
                else {
                    font.setColorIndex(0);
                    label = readStringAt(gameMenuData[gameMenuData[gameMenuId][row + 6]][1]);
                }
                font.drawString(graphics, label, centerX, rowY, Graphics.VCENTER | Graphics.HCENTER);
                if (gameMenuData[gameMenuData[gameMenuId][row + 6]][3] == 1) {
                    // minValue and maxValue only decide which arrows are drawn; cursorIndex is not
                    // clamped here. When humanPlayer holds dealerSeat and more than one card is dealt,
                    // minValue rises to 1 if bids[1..3] already add up to maxValue, and
                    // maxValue drops by one when cursorIndex plus that sum is one below it.
                    int minValue = 0;
                    int maxValue = game.currentDealCount();
                    int tricksTaken = game.bids[1] + game.bids[2] + game.bids[3];
                    if (maxValue > 1 && humanPlayer.index == game.dealerSeat) {
                        if (maxValue == tricksTaken) {
                            minValue++;
                        }
                        if (cursorIndex + tricksTaken == maxValue - 1) {
                            maxValue--;
                        }
                    }
                    int arrowColor = (blinkTick % 12) > 6 ? 16777215 : 16711680;
                    if (cursorIndex > minValue) {
                        int arrowX = 42;
                        if (keyStates[3] < 0 || keyStates[10] < 0) {
                            arrowX -= 2;
                        }
                        drawSlantedFill(0, arrowX, rowY - 2 - 3, 7, 0);
                        drawSlantedFill(0, arrowX, rowY - 2 - 2, 4, arrowColor);
                    }
                    if (cursorIndex < maxValue) {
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
            menuShown = true;
            drawDialog(readStringAt(1640), readStringAt(1708), readStringAt(1709), confirmYes);
            break;
        case 3:
            menuShown = true;
            drawDialog(readStringAt(1641), readStringAt(1708), readStringAt(1709), confirmYes);
            break;
        case 4:
            menuShown = true;
            if (game.gameMode == 3 && game.getCurrentPlayer() == humanPlayer) {
                if (CardGame.liarStep == 2) {
                    cursorIndex = 0;
                    firstVisibleCard = 0;
                    // sortItems is given the range 0 to countCards(), so empty slots are squeezed
                    // to the end before sorting and again after it.
                    compactSlots(humanPlayer.cards);
                    sortItems(humanPlayer, humanPlayer.cards, 4, 0, humanPlayer.countCards());
                    compactSlots(humanPlayer.cards);
                    setMenuState(5);
                }
                else if (declaredKind == -1) {
                    compactSlots(humanPlayer.cards);
                    setMenuState(9);
                }
            }
            break;
        case 5:
            menuShown = true;
            break;
        case 6:
            menuShown = true;
            drawSignalList();
            break;
        case 7:
            menuShown = true;
            cursor.startAnimation(6, -1);
            // Only cursorIndex values 0 and 1 move the cursor; any other value keeps the last origin.
            if (cursorIndex == 0) {
                cursor.setOrigin(57, 100);
            }
            else if (cursorIndex == 1) {
                cursor.setOrigin(72, 100);
            }
            if (!scoreTableOpen) {
                cursor.draw();
                cursor.update();
            }
            break;
        case 8:
            menuShown = false;
            if (menuStep == 5) {
                drawPlayerHands();
            }
            else {
                final AiPlayer opponent = game.players[layOffTarget];
                final AiPlayer player = game.players[layOffSeat];
                byte opponentCharacter = opponent.character;
                graphics.setClip(0, 0, screenWidth, screenHeight);
                drawBackgroundWithLogo();
                drawText(fonts[0], 2, readStringAt(1694), screenWidth >> 1, 8, Graphics.VCENTER | Graphics.HCENTER);
                drawText(fonts[0], 0, readStringAt(1636), opponentLayout[0][0], opponentLayout[0][1], Graphics.VCENTER | Graphics.HCENTER);
                // For the human the icon comes from game.seating[0] instead of the player's
                // character.
                if (!opponent.isComputer()) {
                    opponentCharacter = game.seating[0];
                }
                drawIcon(opponentCharacter, opponentLayout[1][0], opponentLayout[1][1]);
                drawMelds(opponent.occupancy, opponent.melds, opponentLayout[2][0], opponentLayout[2][1]);
                drawText(fonts[0], 0, readStringAt(1637) + "\n" + game.sumPoints(opponent.looseCards), opponentLayout[3][0], opponentLayout[3][1], Graphics.VCENTER | Graphics.HCENTER);
                byte playerCharacter;
                if (!player.isComputer()) {
                    playerCharacter = game.seating[0];
                }
                else {
                    playerCharacter = player.character;
                }
                drawIcon(playerCharacter, playerLayout[0][0], playerLayout[0][1]);
                drawSlots(player.cards, player.cards.length, cursorIndex, player.looseCards, playerLayout[1][0], playerLayout[1][1], !player.isComputer());
                drawText(fonts[0], 0, readStringAt(1637) + "\n" + game.sumPoints(player.looseCards), playerLayout[2][0], playerLayout[2][1], Graphics.VCENTER | Graphics.HCENTER);
                if (player.isComputer()) {
                    drawText(fonts[0], 0, readStringAt(1638) + " " + player.name, playerLayout[3][0], playerLayout[3][1], Graphics.VCENTER | Graphics.HCENTER);
                }
                else {
                    drawText(fonts[0], 0, readStringAt(1639), playerLayout[3][0], playerLayout[3][1], Graphics.VCENTER | Graphics.HCENTER);
                }
                if (!player.isComputer()) {
                    if (tickBlink(500)) {
                        fonts[0].setColorIndex(2);
                    }
                    else {
                        fonts[0].setColorIndex(1);
                    }
                    fonts[0].drawString(graphics, readStringAt(1841), screenWidth >> 1, 152, Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
            break;
        default:
            break;
        }
        // drawPanel narrows the clip to the panel interior, so it is widened again for whatever is
        // drawn after the menu.
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }


    /**
     * Draws the fixed 100x55 frame at (14, 66) and leaves the clip inset by outlineCount on every
     * side: with outlineCount 2 the clip is 16, 68, 96 x 51.
     */
    private static void drawPanel() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        int height = 55;
        int width = 100;
        int top = 66;
        int left = 14;
        drawRoundFrame(left, top, width, height, true);
        graphics.setClip(left + outlineCount, top + outlineCount, width - (outlineCount << 1), height - (outlineCount << 1));
    }


    /**
     * Draws each card whose rank bit is set in visibleMasks[suit], 9 pixels apart. Suits are
     * 1-based here, since the sprite frame is suit - 1. With menuStep 8 only cards with lift 0
     * are drawn.
     */
    private static void drawSlots(final Piece[] cards, int count, int selected, int[] visibleMasks, final int startX, int startY, final boolean showCursor) {
        int column = 0;
        for (int index = 0; index < count; index++) {
            if (cards[index] != null) {
                if (((visibleMasks[cards[index].color] & (1 << cards[index].kind)) != 0x0) && (menuStep != 8 || cards[index].lift == 0)) {
                    int drawX = startX + column * 9;
                    int rowY = startY;
                    int frame = 13 + cards[index].kind;
                    images[2].setPalette(cards[index].color - 1);
                    // wrap to the next row near the right edge
                    if (drawX > screenWidth - 4) {
                        column = 0;
                        startY += 14;
                        drawX = startX;
                        rowY = startY;
                    }
                    if (menuStep == 8 || menuStep == 7) {
                        // In menuStep 7 and 8 drawing is confined to a 16-pixel band centred on
                        // the row.
                        graphics.setClip(0, rowY - 8, screenWidth, 16);
                    }
                    int drawY = rowY + cards[index].lift;
                    if (selected == index) {
                        // The selected card is raised 4 pixels, and the cursor follows it when
                        // showCursor is set.
                        drawY -= 4;
                        if (showCursor) {
                            cursor.startAnimation(6, -1);
                            cursor.setOrigin(drawX, drawY);
                            cursor.draw();
                            cursor.update();
                        }
                    }
                    images[2].draw(graphics, frame, drawX, drawY, 0);
                    column++;
                }
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }


    /**
     * Draws the cards of up to four groups, 9 pixels apart with a 19-pixel line wrap. groups[g][0]
     * of 0 skips a group; [1] is a rank bit mask, [2] a suit bit mask and [3] an extra rank mask.
     * Bit 4096 (bit 12) lies beyond the ranks 0 to 11 scanned below, so it is handled separately.
     */
    private static void drawMelds(final int[] occupancy, final int[][] groups, final int startX, int startY) {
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
                    drawPiece(graphics, 12, 2, 0, drawX, drawY);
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
                                    card = findPiece(12, 2);
                                }
                                else if ((occupancy[3] & 4096) != 0x0) {
                                    card = findPiece(12, 3);
                                }
                            }
                            else {
                                card = findPiece(rank, suit);
                            }
                            if (menuStep != 7 || card.lift == 0) {
                                int drawX = startX + column * 9;
                                int drawY = startY;
                                if (drawX > screenWidth - 4) {
                                    column = 0;
                                    startY += 19;
                                    drawX = startX;
                                    drawY = startY;
                                }
                                if (menuStep == 8 || menuStep == 7) {
                                    graphics.setClip(0, drawY - 8, screenWidth, 16);
                                }
                                if (menuStep == 8) {
                                    // In menuStep 8 a card with a non-zero lift is moved 14
                                    // pixels down before its offset is subtracted.
                                    drawY += ((card.lift == 0) ? 0 : 14);
                                }
                                drawY += -card.lift;
                                drawPiece(graphics, card.kind, card.color, 0, drawX, drawY);
                                column++;
                            }
                        }
                    }
                }
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }


    /**
     * Lists every player without status bit 16, 18 pixels per player, centred in 160 pixels. The
     * shift binds looser than the subtraction, so four players start at (160 - 72) >> 1 = 44.
     */
    private static void drawPlayerHands() {
        int rowY = 160 - game.countActivePlayers() * 18 >> 1;
        drawBackgroundWithLogo();
        drawText(fonts[0], 1, readStringAt(1635), screenWidth >> 1, 8, Graphics.VCENTER | Graphics.HCENTER);
        graphics.setColor(16777215);
        for (int index = 0; index < game.players.length; index++) {
            if ((game.players[index].status & 16) == 0) {
                // The cursor is placed beside the player whose index equals closerSeat.
                if (closerSeat == index) {
                    menuPointer.setOrigin(29, rowY + 4);
                }
                drawIcon(game.players[index].character, 3, rowY);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                final AiPlayer player = game.players[index];
                int cardsY = rowY;
                final int count = player.cards.length;
                final Piece[] cards = player.cards;
                final int[][] groups = player.melds;
                cardsY += 7;
                int column = 0;
                // grouped cards first
                for (int slot = 0; slot < count; slot++) {
                    if (cards[slot] != null && CardGame.isCardMatched(groups, cards[slot])) {
                        int drawY = cardsY;
                        int frame = 13 + cards[slot].getKind();
                        images[2].setPalette(cards[slot].getColor() - 1);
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
                        images[2].draw(graphics, frame, drawX, drawY, 0);
                        column++;
                    }
                }
                // then the remaining cards
                for (int slot = 0; slot < count; slot++) {
                    if (cards[slot] != null && !CardGame.isCardMatched(groups, cards[slot]) && !CardGame.isSlotLaidOff(groups, slot)) {
                        int drawY = cardsY;
                        int frame = 13 + cards[slot].getKind();
                        images[2].setPalette(cards[slot].getColor() - 1);
                        int drawX = 46 + column * 9;
                        if (drawX + 4 > 126) {
                            drawX = 46;
                            column = 0;
                            cardsY += 16;
                            drawY = cardsY;
                        }
                        images[2].draw(graphics, frame, drawX, drawY, 0);
                        column++;
                    }
                }
                // Each player takes 18 pixels however many card lines were wrapped.
                rowY += 18;
            }
        }
        // menuPointer must already have been created by an earlier menu frame.
        menuPointer.draw();
        menuPointer.advance();
        drawHint();
    }


    /**
     * Reuses choiceCount, set when menu state 6 was entered, so humanPlayer.moveList needs at least that many
     * entries. Row labels are string 1587 + moveList[row].
     */
    private static void drawSignalList() {
        int centerX = screenWidth >> 1;
        final Animation font = fonts[0];
        drawPanel();
        int rowY = 93 - ((choiceCount * 10) >> 1);
        for (int row = 0; row < choiceCount; row++) {
            if (row == cursorIndex && (selectKeyState & 1) != 0) {
                font.setColorIndex(1);
            }
            else {
                font.setColorIndex(0);
            }
            if (row == cursorIndex) {
                graphics.setColor(colors[0]);
                graphics.fillRect(64, rowY - 4, 0, 8);
                if (menuPointer == null) {
                    menuSprites[1] = new Animation();
                    menuSprites[1].load(readEntry(1), 0);
                    menuPointer = new SoundPlayer(menuSprites[1], 0, 0);
                    menuPointer.startAnimation(0, -1);
                }
                else {
                    menuPointer.setOrigin(24, rowY);
                    menuPointer.draw();
                    menuPointer.update();
                }
            }
            font.drawString(graphics, readStringAt(1586 + humanPlayer.moveList[row] + 1), centerX, rowY, Graphics.VCENTER | Graphics.HCENTER);
            rowY += 10;
        }
    }


    private static void drawText(final Animation font, final int colorIndex, final String text, final int x, final int y, final int anchor) {
        font.setColorIndex(colorIndex);
        font.drawString(graphics, text, x, y, anchor);
    }


    private static void drawTextAligned(final Animation font, final int colorIndex, final String text, final int x, final int y, final int width, final int height, final int startLine, final int anchor) {
        drawTextFormatted(font, colorIndex, text, x, y, width, height, 0, -1, anchor);
    }


    private static void drawTextFormatted(final Animation font, final int colorIndex, final String text, final int x, final int y, final int width, final int height, final int startLine, final int endLine, final int anchor) {
        font.setColorIndex(colorIndex);
        // pageData is shared and overwritten by every call.
        pageData = font.wrapText(text, width);
        font.drawString(graphics, text, pageData, x, y, startLine, endLine, anchor);
    }


    public static final String formatString(final int id) {
        final String source = readStringAt(id);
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
                replacement = gameApp.getAppProperty("MIDlet-Version");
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
                replacement += readStringAt(value + 614);
                break;
            case 'S':
                replacement += readStringAt(1586 + bubbleMove);
                break;
            case 'c':
                replacement = "CARDS";
                break;
            case 'b':
                if (game == null) {
                    // Without a game the placeholder is removed and nothing is inserted.
                    break;
                }
                replacement += CardGame.betStake(game.getCurrentPlayer().getState());
                break;
            case 'P':
                // pileTop is shown one-based, so 2 is written as 3, wrapped in the backslash-1 and
                // backslash-3 sequences.
                replacement += "\\1" + (pileTop + 1) + "\\3";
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
     * loadStep is cleared on every call; only mode 10 sets screenDirty, and other modes leave it
     * unchanged.
     */
    private static void setGameState(final int state) {
        loadStep = 0;
        gameState = state;
        if (state == 10) {
            screenDirty = true;
            setSoftKeys(-1, -1);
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


    /**
     * Runs one frame of the game. When not paused it advances the gamePhase state machine, and
     * most cases make one transition and return. The one exception is the jump into phase 15,
     * which re-enters update once. When paused it only runs processMenu.
     */
    private static void update() {
        // Exit handling. Unless the game is in phase 1, 18 or 19, or is already paused, it saves
        // leftSoftKey and rightSoftKey into gameLeftSoftKey and gameRightSoftKey before opening
        // menu 43. Only then is gamePaused set.
        if (resumed) {
            SoundPlayer.stopAll();
            if (gamePhase != 18 && gamePhase != 19 && gamePhase != 1 && !gamePaused) {
                gameLeftSoftKey = leftSoftKey;
                gameRightSoftKey = rightSoftKey;
                openRootMenu(43);
                gamePaused = true;
            }
            // gamePaused may have been set just above, so collectGarbage runs both for a pause started now
            // and for one already in effect.
            if (gamePaused) {
                collectGarbage();
            }
            confirmYes = false;
            screenDirty = true;
            redrawPending = true;
        }
        if (!gamePaused) {
            if (gamePhase >= 2 && gamePhase <= 17 && !game.isRoundFinished()) {
                if (gamePhase == 12) {
                    setSoftKeys(-1, -2);
                }
                // A negative entry in keyStates marks the key as released. Slot 18 opens the pause
                // menu, but only in phases 2..17 and only while the round is not over.
                if (keyStates[18] < 0) {
                    gamePaused = true;
                    screenDirty = true;
                    gameLeftSoftKey = leftSoftKey;
                    gameRightSoftKey = rightSoftKey;
                    openRootMenu(43);
                    SoundPlayer.stopAll();
                    // Returns at once so the switch does not also run in the frame the pause menu
                    // opens.
                    return;
                }
            }
            // p is read once per frame. Cases 10 and 14 may act on a player that changed during
            // this frame, so case 10 reads it again.
            AiPlayer p = game.getCurrentPlayer();

            switch (gamePhase) {
            case 2:
                game.onPhaseStart();
                setGamePhase((byte) 3);
                return;
            case 3:
                setGamePhase((byte) 4);
                return;
            case 4:
                if (game.getPhase() != 2 && !phaseReady) {
                    return;
                }
                game.onPhaseStart();
                setGamePhase((byte) 6);
                return;
            case 5:
                if (keyStates[19] < 0) {
                    setGamePhase((byte) 0);
                    return;
                }
                screenDirty = true;
                return;
            case 6:
                if (keyStates[19] < 0) {
                    game.endDealAnimation();
                    game.onPhaseStart();
                    setGamePhase((byte) 7);
                    return;
                }
                setSoftKeys(4, 2);
                game.animate(frameDelta);
                // Phase 6 keeps animating until bubbleTimer has reached 4000 frameDelta units. For
                // example, at 50 per frame that is 80 frames. Only after that is the game phase
                // checked.
                if (bubbleTimer < 4000) {
                    bubbleTimer += frameDelta;
                    screenDirty = true;
                    return;
                }
                if (game.getPhase() != 1) {
                    game.onPhaseStart();
                    setGamePhase((byte) 7);
                    return;
                }
                screenDirty = true;
                return;
            case 7:
                for (int i = 0; i < game.getPlayerCount(); i++) {
                    if (game.isSeatActive(i)) {
                        game.getPlayer(i).updateResult();
                    }
                }
                // finished is set in phase 10 when the pass count falls to 1 or less. Once it is
                // set, this phase goes straight to 11 without compacting or sorting.
                if (!finished && game.getJoinedCount() >= 1) {
                    if (game.gameMode == 1) {
                        compactSlots(humanPlayer.cards);
                        sortItems(humanPlayer, humanPlayer.cards, 1, 0, humanPlayer.countCards());
                    } else if (game.gameMode == 2) {
                        sortItems(humanPlayer, humanPlayer.cards, 1, 0, humanPlayer.cards.length - 1);
                    } else if (game.gameMode == 3) {
                        for (int i = 0; i < game.players.length; i++) {
                            // If clearMatches reports true, gamePhase stays at 7 and the whole
                            // case is retried next frame.
                            if (clearMatches(game.players[i])) {
                                return;
                            }
                        }
                        compactSlots(humanPlayer.cards);
                        sortItems(humanPlayer, humanPlayer.cards, 4, 0, humanPlayer.countCards());
                    }
                    setGamePhase((byte) 8);
                    return;
                }
                setGamePhase((byte) 11);
                return;
            case 8:
                // A labelled break out of this block skips the reset of p.selection and continues
                // at the planMove check.
                modeCheck: {
                    if (game.gameMode == 0) {
                        if (p.isHuman()) {
                            phaseReady = true;
                        }
                        if (game.getPhase() == 5) {
                            setGamePhase((byte) 12);
                            return;
                        }
                        if (game.stage == 3 && CardGame.paresPoints(p.getResult()) == 0) {
                            p.setState((byte) 12);
                            setGamePhase((byte) 10);
                            return;
                        }
                        if (game.stage == 5 && (game.juegoDeclared[p.group] & 1 << p.index) == 0
                                && !game.nobodyHasJuego()) {
                            p.setState((byte) 12);
                            setGamePhase((byte) 10);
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
                                if (p.isHuman()) {
                                    setMenuState(5);
                                }
                                break modeCheck;
                            case 16:
                                if (game.currentIndex == game.dealerSeat) {
                                    game.roundIndex++;
                                }
                                break modeCheck;
                            default:
                                break modeCheck;
                            }
                            p.selection = 0;
                            if (p.isHuman()) {
                                setMenuState(7);
                            }
                        } else if (game.getPhase() == 5) {
                            setGamePhase((byte) 12);
                            return;
                        }
                    } else if (game.gameMode == 3) {
                        boolean showRemark;
                        // The remark path is taken when randomRange(0, 100) returns below
                        // 15, and never in round 0.
                        if (game.roundIndex != 0 && randomRange(0, 100) < 15) {
                            loadBubbleText();
                            showRemark = true;
                        } else {
                            showRemark = false;
                        }
                        remarkPending = showRemark;
                        if (showRemark) {
                            cooldown = 25;
                            // pick the first player that is neither involved nor the current one
                            int count = 0;
                            do {
                                remarkPlayer = game.players[count];
                                count++;
                            } while (remarkPlayer == claimant || remarkPlayer == humanPlayer
                                    || remarkPlayer == game.getCurrentPlayer());
                        }
                        // liarStep is reset to 0 on every mode-3 pass through phase 8. When the
                        // remark path was taken, loadBubbleText runs a second time here.
                        CardGame.liarStep = 0;
                        loadBubbleText();
                    } else if (game.gameMode == 2) {
                        if (game.phase == 4) {
                            setGamePhase((byte) 10);
                            return;
                        }
                        if (game.getPhase() == 5) {
                            setGamePhase((byte) 12);
                            return;
                        }
                    }
                }
                // gamePhase is 8 on entry to this case, so this test only succeeds if planMove
                // itself moved the game to phase 13 or 14. Checking it after the call keeps
                // setMenuState(9) from overwriting that phase.
                if (p.isComputer() && game.gameMode != 3) {
                    p.planMove();
                    // The bubble shown over a computer seat in phase 9 says what it chose.
                    loadBubbleText();
                    if (gamePhase == 13 || gamePhase == 14) {
                        break;
                    }
                }
                setGamePhase((byte) 9);
                return;
            case 9:
                // Computer players wait until timer has reached 1000 frameDelta units before their
                // move is applied.
                if (p.isComputer() && game.gameMode != 3 && (timer += frameDelta) < 1000) {
                    return;
                }
                if (game.gameMode == 0) {
                    if (game.stage == 2 || game.stage == 4) {
                        if (CardGame.paresPoints(p.getResult()) != 0) {
                            // Each team keeps one bit per player index. Index 2, for example, sets
                            // the value 4 in pairsDeclared[group].
                            game.pairsDeclared[p.group] |= 1 << p.getIndex();
                        }
                        if (game.currentHasJuego()) {
                            game.juegoDeclared[p.group] |= 1 << p.getIndex();
                        }
                        p.setState((byte) 12);
                        setGamePhase((byte) 10);
                        return;
                    }
                } else if (game.gameMode == 1) {
                    if (game.phase == 4) {
                        if (menuState != 8) {
                            setMenuState(8);
                        }
                        if (!handlePlayerInput()) {
                            endLayOffs();
                            return;
                        }
                        break;
                    }
                    if (game.phase == 5 || p.getState() == 16) {
                        setGamePhase((byte) 10);
                        return;
                    }
                }
                if (p.isComputer()) {
                    AiPlayer current = game.getCurrentPlayer();
                    // Maps the player state to a display state. States 0 and 1 show 3 plus
                    // chosenMove when a move was chosen, so move 2 shows 5. Otherwise they show 0.
                    switch (current.getState()) {
                    case 0:
                    case 1:
                        if (current.chosenMove >= 0) {
                            current.playAnimation(3 + current.chosenMove);
                            break;
                        }
                        current.playAnimation(0);
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 11:
                        current.playAnimation(2);
                        break;
                    case 9:
                        current.playAnimation(2);
                        break;
                    case 10:
                    case 21:
                    case 22:
                        current.playAnimation(1);
                        break;
                    default:
                        break;
                    }
                    game.applyBet();
                    setGamePhase((byte) 10);
                    return;
                }
                // For a player that is not a computer player, the card is committed when handlePlayerInput
                // reports false, unless phase 13 or 14 was entered this frame.
                if (!handlePlayerInput()) {
                    if (gamePhase != 13 && gamePhase != 14) {
                        game.applyBet();
                        finished2 = false;
                        setMenuState(-1);
                        setGamePhase((byte) 10);
                        return;
                    }
                    break;
                }
                // In mode 3, any liarStep other than 1, 2 or 3 ends the turn at once.
                if (game.gameMode == 3 && CardGame.liarStep != 2 && CardGame.liarStep != 1
                        && CardGame.liarStep != 3) {
                    setGamePhase((byte) 10);
                    return;
                }
                break;
            case 10:
                // Phase 10 only acts while phaseReady is set. Otherwise it makes no transition
                // and waits.
                if (phaseReady) {
                    // A single remaining slot ends the round via phase 16.
                    if (game.getActiveCount() == 1) {
                        setGamePhase((byte) 16);
                        return;
                    }
                    if (game.gameMode == 0) {
                        p = game.getCurrentPlayer();
                        byte state = p.getState();
                        int count = game.seatDistance(p.index);
                        boolean move;
                        switch (state) {
                        case 1:
                            setGamePhase((byte) 11);
                            move = false;
                            break;
                        case 2:
                            if (p.chosenMove != -1) {
                                int i = game.players.length;
                                // Visits every other seat from the last index down. A teammate
                                // adopts chosenMove when skill + 15 beats the roll. An
                                // opponent needs the progress roll and the skill roll to both
                                // succeed.
                                while (--i >= 0) {
                                    if (p.index != i) {
                                        AiPlayer player = game.getPlayer(i);
                                        boolean wild = player.progress > randomRange(0, 100);
                                        if (player.group == p.group) {
                                            // teammates may adopt the chosen move
                                            if (player.skill + 15 > randomRange(0, 100)) {
                                                if (player.partnerSignal != p.chosenMove) {
                                                    // alertTimer and hintTimer are cleared only when the
                                                    // stored move actually changes.
                                                    alertTimer = 0;
                                                }
                                                player.partnerSignal = p.chosenMove;
                                            }
                                            continue;
                                        }
                                        if (wild && player.skill > randomRange(0, 100)) {
                                            if (player.opponentSignals[game.getPlayerSide(p.index)] != p.chosenMove) {
                                                hintTimer = 0;
                                            }
                                            player.opponentSignals[game.getPlayerSide(p.index)] = p.chosenMove;
                                            player.findPartner().opponentSignals[game.getPlayerSide(p.index)] =
                                                    p.chosenMove;
                                            p.findPartner().partnerSignal = p.chosenMove;
                                        }
                                    }
                                }
                            }
                            setGamePhase((byte) 9);
                            move = false;
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 11:
                            game.selectNextCaller();
                            setGamePhase((byte) 8);
                            move = false;
                            break;
                        case 9:
                        case 10: {
                            boolean match = game.partnerCanAnswer(p);
                            // While the seat distance is under 2 and the player's partner may still
                            // answer, the turn passes to that partner: one advance here and one in
                            // the shared turn advance below.
                            if (count < 2 && match) {
                                game.nextPlayer();
                                move = true;
                                break;
                            }
                            game.betOpen = false;
                            game.allIn = false;
                            // Stage 6 is reached when a negative team score meets a last player
                            // who is out. It is also reached when the team score plus each hand
                            // score reaches winThreshold. For example, with a threshold of 100, a
                            // score of 80 with hand scores of 25 and 30 gives 105 and 110, so both
                            // reach it.
                            if (game.handScores[game.lanceIndex()] < 0) {
                                if (game.checkGameWon(game.lastBetTeam)) {
                                    game.stage = 6;
                                }
                            } else if (game.handScores[game.lanceIndex()] + game.teamScores[0] >= CardGame.winThreshold
                                    && game.handScores[game.lanceIndex()] + game.teamScores[1] >= CardGame.winThreshold) {
                                game.stage = 6;
                            }
                            setGamePhase((byte) 11);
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
                                // setMenuState. The player state then decides how phase 8 continues on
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
                                game.cursorPile = 0;
                                if (p.isComputer()) {
                                    // As for the human, the melds are those of the hand without its discard.
                                    p.occupancy[p.cards[p.selection].color] &= ~(1 << p.cards[p.selection].kind);
                                    game.bestMeldCombo(p.occupancy, p.looseCards, p.melds);
                                    p.occupancy[p.cards[p.selection].color] |= 1 << p.cards[p.selection].kind;
                                }
                                game.clearCardOffsets();
                                layOffMask = 0;
                                layOffSeat = 0;
                                // layOffTarget and closerSeat both start at the current seat. layOffMask
                                // is cleared again after evaluateClose.
                                layOffTarget = closerSeat = game.currentIndex;
                                p.closeType = evaluateClose(p, p.selection);
                                layOffMask = 0;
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
                            effectAnim.startAnimation(1, 1);
                            p.playAnimation(21);
                            effectAnim.setOrigin(CardGame.cardPositions[p.index][0],
                                    CardGame.cardPositions[p.index][1]);
                        }
                    }
                    if (game.gameMode == 3 && !updateMentirosoStep()) {
                        break;
                    }
                    // A true result from nextPlayer means another turn, which returns to phase
                    // 8. Otherwise the trick ends in phase 11.
                    if (game.nextPlayer()) {
                        if (game.phase < 4 && game.gameMode == 1) {
                            if (stockRebuilt) {
                                timer = 0;
                                gamePhase = 15;
                                stockRebuilt = false;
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
                            CardGame.liarStep = 0;
                        }
                        setGamePhase((byte) 8);
                        return;
                    }
                    // Marks the deal finished so that the next phase 7 skips sorting.
                    if (game.getJoinedCount() <= 1) {
                        finished = true;
                    }
                    setGamePhase((byte) 11);
                    return;
                }
                break;
            case 11:
                switch (game.gameMode) {
                case 0: {
                    boolean swap = true;
                    int count = game.getSeatedCount();
                    switch (game.phase) {
                    case 2:
                        // If any dealt player is still in state 1, play moves to phase 4 and every
                        // dealt player takes a turn. Otherwise discardRounds is counted and the deal
                        // moves to phase 3, which returns to phase 1 on the next pass.
                        for (int i = 0; i < count; i++) {
                            if (game.getPlayer(i).getState() == 1) {
                                swap = false;
                                break;
                            }
                        }
                        if (swap) {
                            game.discardRounds++;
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
                        if (!game.betOpen) {
                            // The stage advances while no action is pending. It skips stage 3
                            // unless both team flags are set, and skips stage 5 unless both or
                            // neither win flags are set. Any stage past 5 leads to phase 5.
                            game.stage++;
                            if (game.stage == 3 && !game.bothTeamsHavePares()) {
                                game.stage++;
                            } else if (game.stage == 5 && !game.bothTeamsHaveJuego() && !game.nobodyHasJuego()) {
                                game.stage++;
                            }
                        }
                        if (game.stage > 5) {
                            game.phase = 5;
                            setMenuState(-1);
                        }
                        break;
                    case 5:
                        game.nextHand();
                        break;
                    default:
                        break;
                    }
                    break;
                }
                case 1: {
                    int count = game.getSeatedCount();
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
                        int team = game.awardTrick();
                        String text = readStringAt(1864) + (team == 0 ? readStringAt(1866) : readStringAt(1865));
                        if (team == 0) {
                            text += game.players[team].name.toLowerCase();
                            break;
                        }
                        text += game.players[team].name;
                        break;
                    }
                    case 4: {
                        int count = humanPlayer.countCards();
                        // All four kitty entries are cleared before the card count decides between
                        // another phase 3 and the end of scoring.
                        for (int i = 0; i < 4; i++) {
                            game.kitty[i] = null;
                        }
                        if (count > 0) {
                            game.phase = 3;
                            break;
                        }
                        game.scoreRounds = 0;
                        game.phase = 5;
                        break;
                    }
                    case 5:
                        game.resetRound();
                        CardGame.trumpCard = null;
                        game.phase = 6;
                        break;
                    default:
                        break;
                    }
                    break;
                case 3:
                    game.roundIndex++;
                    firstVisibleCard = 0;
                    break;
                default:
                    break;
                }
                // After the per-mode step, game phase 1 goes back to gamePhase 6 with game phase
                // 2. A game phase above 5 restarts at gamePhase 3 with game phase 0. Anything else
                // continues in gamePhase 8.
                if (game.phase == 1) {
                    setGamePhase((byte) 6);
                    game.discardsReplaced = 0;
                    game.phase = 2;
                } else if (game.phase > 5) {
                    setGamePhase((byte) 3);
                    game.phase = 0;
                } else {
                    setGamePhase((byte) 8);
                }
                effectAnim.stopAnimation();
                game.resetCurrentToLead();
                return;
            case 12:
                timer += frameDelta;
                if (animFrame != -1 && game.gameMode == 0) {
                    return;
                }
                // Continues once the sound has finished and a confirm key is down. In mode 0 it
                // also continues by itself after timer passes 6000, while phaseCounter is below 4.
                if (effectAnim.isFinished() && (keyStates[5] < 0 || keyStates[11] < 0 || keyStates[19] < 0
                        || game.gameMode == 0 && timer > 6000 && game.phaseCounter < 4)) {
                    effectAnim.startAnimation(0, 1);
                    randomRange(0, 5);
                    switch (game.gameMode) {
                    case 0:
                        clearScoreMarks();
                        if (!game.scoreNextLance()) {
                            if (game.isRoundFinished()) {
                                setGamePhase((byte) 16);
                                break;
                            }
                            setGamePhase((byte) 11);
                            break;
                        }
                        // lastTeamScores keeps the last hand scores seen here. stopAnimation is called
                        // only when the new deal leaves both scores unchanged.
                        if (lastTeamScores[0] == game.teamScores[0] && lastTeamScores[1] == game.teamScores[1]) {
                            effectAnim.stopAnimation();
                        }
                        lastTeamScores[0] = game.teamScores[0];
                        lastTeamScores[1] = game.teamScores[1];
                        break;
                    case 1:
                        if (!game.scoreChinchonRound()) {
                            if (game.isRoundFinished()) {
                                setGamePhase((byte) 16);
                                break;
                            }
                            game.phase = 0;
                            game.onPhaseStart();
                            game.phase = 1;
                            setGamePhase((byte) 2);
                        }
                        break;
                    case 2:
                        if (!game.scoreRound()) {
                            if (game.isRoundFinished()) {
                                setGamePhase((byte) 16);
                                break;
                            }
                            setGamePhase((byte) 11);
                        }
                        break;
                    case 3:
                        if (game.isRoundFinished()) {
                            setGamePhase((byte) 16);
                            break;
                        }
                        game.phase = 0;
                        game.clearAll();
                        setGamePhase((byte) 2);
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
                    p.playAnimation(21);
                    effectAnim.startAnimation(1, 1);
                    game.cursorPile = 0;
                    game.animPile = -1;
                    timer++;
                    return;
                }
                if (timer == 1) {
                    if (effectAnim.isFinished()) {
                        game.animPile = 0;
                        timer++;
                        return;
                    }
                    break;
                }
                if (timer == 2) {
                    if (p.isComputer()) {
                        // kitty[1] must be set here. Its offset rises by one per frame and is
                        // clamped to 0 once it passes 0, so an offset of -18 takes 19 frames.
                        game.kitty[1].lift++;
                        if (game.kitty[1].lift > 0) {
                            game.kitty[1].lift = 0;
                            timer++;
                            return;
                        }
                        break;
                    }
                    timer++;
                    return;
                }
                if (timer == 3) {
                    if (p.isComputer()) {
                        setGamePhase((byte) 9);
                        return;
                    }
                    setGamePhase((byte) 10);
                    return;
                }
                break;
            case 14:
                if (timer == 0) {
                    if (p.isComputer()) {
                        p.placeCard(drawnCard, 7);
                    }
                    timer++;
                    return;
                }
                if (timer == 1) {
                    if (p.isComputer()) {
                        p.playAnimation(21);
                        game.animPile = game.cursorPile;
                        game.cursorPile = 0;
                        effectAnim.startAnimation(1, 1);
                        if (drawnFromDiscard) {
                            // An open info panel moves kitty[0] into kitty[1] and empties
                            // kitty[0].
                            game.kitty[1] = game.kitty[0];
                            game.kitty[0] = null;
                        }
                        timer++;
                        return;
                    }
                    effectAnim.startAnimation(1, 1);
                    game.animPile = 1;
                    if (drawnFromDiscard) {
                        game.animPile = -1;
                        game.kitty[1] = game.kitty[0];
                        game.kitty[0] = null;
                    }
                    // The panel starts 18 units back so it can slide into place.
                    drawnCard.lift = -18;
                    p.placeCard(drawnCard, 7);
                    timer++;
                    return;
                }
                if (timer == 2) {
                    if (effectAnim.isFinished()) {
                        game.animPile = 0;
                        timer++;
                        return;
                    }
                    break;
                }
                if (timer == 3) {
                    // The panel is released before leaving phase 14.
                    drawnCard = null;
                    if (p.isComputer()) {
                        game.bestMeldCombo(p.occupancy, p.looseCards, p.melds);
                        setGamePhase((byte) 9);
                        return;
                    }
                    setGamePhase((byte) 10);
                    return;
                }
                break;
            case 15:
                // Phase 15 holds for 2000 frameDelta units and then returns to phase 8.
                if ((timer += frameDelta) >= 2000) {
                    setGamePhase((byte) 8);
                    return;
                }
                break;
            case 16:
                // endMatch runs once on entering phase 16, then again every frame in phase
                // 17.
                endMatch();
                setGamePhase((byte) 17);
                return;
            case 17:
                endMatch();
                return;
            case 18:
            case 19: {
                // Phases 18 and 19 wait until key 18, 5 or 11 is down.
                if (keyStates[18] >= 0 && keyStates[5] >= 0 && keyStates[11] >= 0) {
                    break;
                }
                resetKeys();
                // A cardSettings[2] value of 0 or 1 clears one byte of saveData, if saveData is
                // present, and sets reloadMode to 2. A value of 2 leaves both untouched.
                if (cardSettings[2] != 2) {
                    if (saveData != null) {
                        if (cardSettings[2] == 0) {
                            saveData[5] = 0;
                        } else if (cardSettings[2] == 1) {
                            saveData[54] = 0;
                        }
                    }
                    reloadMode = 2;
                }
                setSoftKeys(-1, -1);
                screenDirty = true;
                setGameState(8);
                loadSaveData();
                break;
            }
            default:
                break;
            }
            return;
        }
        processMenu();
    }


	private static void drawGameState() {
		if (gamePhase >= 8 && gamePhase <= 10 && game.getCurrentPlayer().isComputer()) {
			screenDirty = true;
			redrawPending = true;
		}
		if (game.anyPlayerHasDisplay() && !scoreTableOpen) {
			screenDirty = true;
			redrawPending = true;
		}
		if (screenDirty) {
			redrawPending = true;
		}
		if (screenDirty) {
			drawTable();
			// Returning here leaves screenDirty set, because it is cleared only at the end of this
			// method, so the panel is redrawn again next frame.
			if (gamePaused) {
				return;
			}
			if (bottomPanelDirty) {
				graphics.setColor(0);
				graphics.fillRect(0, 122, 128, 38);
			}
			if (gamePhase > 3) {
				if (!gamePaused) {
					if (gamePhase <= 7) {
						menuShown = false;
					}
					if (scoreTableOpen) {
						menuShown = false;
					}
					// The notice stays only for seat 0 outside phase 11.
					if (menuShown && (game.currentIndex != 0 || gamePhase == 11)) {
						menuShown = false;
					}
					if (menuShown) {
						if (game.gameMode == 0) {
							drawText(fonts[0], -1, readStringAt(1842), 97, 20, Graphics.VCENTER | Graphics.HCENTER);
						} else {
							drawText(fonts[0], -1, readStringAt(1842), 97, 11, Graphics.VCENTER | Graphics.HCENTER);
						}
					}
					if (game.gameMode == 0) {
						int lastIndex = game.lanceIndex();
						for (int index = 0; index <= lastIndex; index++) {
							// Icons are frameWidth+2 apart: with a 10-pixel frame, index 2 sits at
							// x 31.
							images[1].draw(graphics, index, 7 + index * (images[1].frameWidth(0) + 2), 10, 0);
							if (index < lastIndex) {
								images[2].draw(graphics, 42, 7 + index * (images[1].frameWidth(0) + 2), 10, 0, 0, 0);
								// Negative team scores are shown as 0.
								drawText(fonts[0], 0, new StringBuffer().append("").append(Math.max(game.handScores[index], 0)).toString(),
										7 + index * (images[1].frameWidth(0) + 2), 12, Graphics.VCENTER | Graphics.HCENTER);
							}
						}
					} else if (game.gameMode == 1) {
						Animation font = fonts[0];
						if (menuState == 5 && game.players[0].canClose) {
							try {
								int found = 0;
								for (int index = 0; index < game.players[0].cards.length; index++) {
									if (game.players[0].cards[index] != null && game.players[0].cards[index].selected) {
										found = 1;
										break;
									}
								}
								if (found != 0) {
									drawText(font, 0, readStringAt(1625), 4, 11, Graphics.VCENTER | Graphics.LEFT);
								}
							} catch (Exception e) {}
						}
					} else if (game.gameMode == 3) {
						if (gamePhase >= 4 && gamePhase <= 16 && game.getPhase() > 1) {
							int x;
							if (declaredKind == -1) {
								x = 38;
							} else {
								// -1 means no slot is selected and uses the fixed x of 38.
								x = 26 + declaredKind;
							}
							images[2].setPalette(0);
							images[2].draw(graphics, x, declaredKindX, 0, 0);
							// The box is on for 3 of every 6 ticks.
							if (declaredKind != -1 && menuStep == 4 && blinkTick % 6 < 3) {
								graphics.setColor(16777136);
								drawRect(declaredKindX, 1, 14, 20);
							}
							if (menuState == 5 && canChallenge()) {
								drawText(fonts[0], 0, readStringAt(1624), 4, 11, Graphics.VCENTER | Graphics.LEFT);
							}
						}
					} else if (game.gameMode == 2) {
						drawText(fonts[0], 1, readStringAt(1626), 26, 12, Graphics.VCENTER | Graphics.HCENTER);
						if (game.kitty[4] != null) {
							drawPiece(graphics, game.kitty[4].kind, game.kitty[4].color, 0, CardGame.cardPositions[4][0], CardGame.cardPositions[4][1]);
						}
					}
				}
				if (game.gameMode == 0 && gamePhase != 12) {
					graphics.setColor(barColorsLeft[barColorsLeft.length - 1]);
					graphics.fillRect(74, 3, 22, 10);
					graphics.setColor(barColorsRight[barColorsRight.length - 1]);
					graphics.fillRect(97, 3, 22, 10);
					graphics.setColor(15231022);
					// drawRect covers width+1 pixels, so the left outline spans x 74 to 97 and
					// shares column 97 with the right box.
					graphics.drawRect(74, 3, 23, 11);
					graphics.drawRect(97, 3, 23, 11);
					graphics.setColor(16552262);
					graphics.drawRect(75, 4, 21, 9);
					graphics.drawRect(98, 4, 21, 9);
					if (game.gameMode == 0) {
						drawText(fonts[0], 0, new StringBuffer().append("").append(game.teamScores[0]).toString(), 86, 6, Graphics.TOP | Graphics.HCENTER);
						drawText(fonts[0], 0, new StringBuffer().append("").append(game.teamScores[1]).toString(), 109, 6, Graphics.TOP | Graphics.HCENTER);
					}
				}
				if (game.getPhase() > 1) {
					// The roster strip is redrawn when marked dirty or for any menu state other
					// than -1, 0, 1, 3, 6 and 7.
					if (bottomPanelDirty || menuState != -1 && menuState != 0 && menuState != 3 && menuState != 6 && menuState != 7 && menuState != 1) {
						bottomPanelDirty = false;
						graphics.setColor(0);
						graphics.fillRect(0, 122, 128, 38);
						drawHand();
					}
				} else {
					graphics.setColor(0);
					graphics.fillRect(0, 122, 128, 38);
					drawLineup();
				}
			}
		}
		AiPlayer current = game.getCurrentPlayer();
		// Both timers saturate at 3000, so once either reaches it the "< 3000" checks in phase 9
		// fail on every later frame.
		hintTimer = Math.min(hintTimer + frameDelta, 3000);
		alertTimer = Math.min(alertTimer + frameDelta, 3000);
		// Cases that exit with "break dispatch" skip the drawAnimatedList check below; cases 6 and 7
		// use a plain break, so only they (and a phase with no case) reach it.
		dispatch: {switch (gamePhase) {
			case 4:
				break dispatch;
			case 6:
				if (bubbleTimer < 4000) {
					if (game.firstSeat == 0) {
						AiPlayer target = game.getPlayer(game.dealerSeat);
						drawBubble(new StringBuffer().append(readStringAt(1837)).append("\n").append(readStringAt(1838)).toString(),
								bubblePositions[target.index][0], bubblePositions[target.index][1], true, target.index);
					} else if (game.dealerSeat == 0) {
						AiPlayer target = game.getPlayer(game.firstSeat);
						drawBubble(new StringBuffer().append(readStringAt(1839)).append("\n").append(readStringAt(1840)).toString(),
								bubblePositions[target.index][0], bubblePositions[target.index][1], true, target.index);
					} else {
						AiPlayer target = game.getPlayer(game.dealerSeat);
						drawBubble(readStringAt(1837),
								bubblePositions[target.index][0], bubblePositions[target.index][1], true, target.index);
						AiPlayer second = game.getPlayer(game.firstSeat);
						drawBubble(readStringAt(1839),
								bubblePositions[second.index][0], bubblePositions[second.index][1], true, second.index);
					}
				}
				break;
			case 7:
				break;
			case 8:
				phaseReady = true;
				break dispatch;
			case 9:
				if (game.gameMode != 3 && screenDirty) {
					if (current.isComputer()) {
						showBubble();
					} else if (game.stage < 0 && game.gameMode == 0 && !current.isComputer()) {
						if (hintTimer < 3000) {
							AiPlayer other;
							int found = 0;
							// Player 0 is skipped, and found limits this to one bubble, for the
							// first listed target of the first opposing player.
							for (int index = 1; index < game.players.length; index++) {
								if ((other = game.players[index]).group != current.group) {
									for (int slot = 0; slot < other.opponentSignals.length; slot++) {
										if (other.opponentSignals[slot] != -1 && found == 0) {
											found = 1;
											bubbleMove = other.opponentSignals[slot] + 1;
											drawBubble(formatString(1835), bubblePositions[other.index][0], bubblePositions[other.index][1], true, other.index);
										}
									}
								}
							}
						}
						AiPlayer partner;
						// findPartner is called only while alertTimer is below 3000.
						if (alertTimer < 3000 && (partner = current.findPartner()).partnerSignal != -1) {
							drawBubble(readStringAt(1836), bubblePositions[partner.index][0], bubblePositions[partner.index][1], true, partner.index);
						}
					}
				}
				break dispatch;
			case 10:
				if (game.gameMode != 3 && game.gameMode != 2) {
					if (screenDirty && current.isComputer() && !phaseReady) {
						showBubble();
					}
				} else {
					phaseReady = true;
				}
				if (current.isComputer()) {
					if (countdownTimer >= 0) {
						// This counts down by a fixed 10 per frame, not by frameDelta, so the
						// delay depends on frame count; the cursor shows once it drops below zero.
						countdownTimer -= 10;
						break dispatch;
					}
					phaseReady = true;
					break dispatch;
				}
				phaseReady = true;
				break dispatch;
			case 12:
				if (screenDirty) {
					setSoftKeys(4, 3);
					drawStatusPanel();
					drawRoundResults();
					// The highlight shows on ticks 7 to 11 of every 12.
					if (game.gameMode == 0 && blinkTick % 12 > 6) {
						highlightWinningCards();
					}
					if (timer > 2000 || game.gameMode != 0) {
						// phaseCounter is capped at 3 before it indexes winnerSeats and handScores.
						if (game.gameMode == 0 && game.phaseCounter <= 3) {
							AiPlayer leader = game.getPlayer(game.winnerSeats[game.phaseCounter]);
							String label;
							if (game.handScores[game.phaseCounter] > 0) {
								label = new StringBuffer().append(readStringAt(1718)).append(Math.abs(game.handScores[game.phaseCounter]))
										.append(readStringAt(1719)).append(readStringAt(1603 + game.phaseCounter)).toString();
							} else if (game.handScores[game.phaseCounter] == 0) {
								label = new StringBuffer().append(readStringAt(1603 + game.phaseCounter)).append(readStringAt(1720)).toString();
							} else {
								label = new StringBuffer().append(readStringAt(1603 + game.phaseCounter)).append(": ")
										.append(readStringAt(1722)).toString();
							}
							game.countHandPoints(leader);
							if (!game.message.equals("\n")) {
								label = new StringBuffer().append(label).append(game.message).toString();
							}
							drawText(fonts[0], 1, label, screenWidth >> 1, screenHeight - 20, Graphics.VCENTER | Graphics.HCENTER);
						}
					}
					if ((game.gameMode != 0 || game.phaseCounter >= 4) && effectAnim.isFinished()) {
						drawHint();
					}
					drawScoreMarks();
				}
				// In mode 2 a double only sets roundDone, and the layer is set from roundDone on a
				// later frame; other modes have the layer overwritten by the isRoundFinished check
				// below.
				if (game.gameMode == 2 && game.tiedForFirst) {
					game.roundDone = true;
				} else if (game.roundDone) {
					setSoftKeys(-1, 3);
				}
				if (game.gameMode != 2) {
					if (game.isRoundFinished()) {
						setSoftKeys(-1, 3);
					} else {
						setSoftKeys(4, 3);
					}
				}
				break dispatch;
			case 18:
			case 19:
				// Doubling halfWidth drops an odd pixel: a width of 127 gives a band 126 wide.
				int halfWidth = screenWidth >> 1;
				int halfHeight = screenHeight >> 1;
				graphics.setColor(0);
				graphics.fillRect(0, halfHeight - 18, halfWidth << 1, 36);
				graphics.drawLine(0, halfHeight - 20, halfWidth << 1, halfHeight - 20);
				graphics.drawLine(0, halfHeight + 19, halfWidth << 1, halfHeight + 19);
				drawText(fonts[0], 1, messageText, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
				break dispatch;
		default:
			break dispatch;
		}
			if (game.getPhase() > 2 && game.getPhase() < 5) {
				drawAnimatedList();
			}
		}
		if ((screenDirty || redrawPending) && gamePhase > 2 && (game.gameMode != 0 || current.isHuman() && gamePhase < 10 && game.stage != 2 && game.stage != 4)) {
			drawMenu();
		}
		if (screenDirty) {
			drawResultPanel();
		}
		if (screenDirty) {
			drawSoftKeys();
			// Clearing screenDirty here makes the next frame draw only if one of the checks at the top
			// sets it again.
			screenDirty = false;
		}
	}


	/**
	 * Draws the end-of-round table only when scoreTableOpen is set; mode 0 gets a status panel and a line
	 * of text instead.
	 */
	private static void drawResultPanel() {
		if (game.gameMode == 1 && menuState == 8) {
			return;
		}
		if (!scoreTableOpen) {
			return;
		}
		if (game.gameMode == 0) {
			drawStatusPanel();
			drawText(fonts[0], -1, readStringAt(1843), screenWidth >> 1, screenHeight - 20, Graphics.VCENTER | Graphics.HCENTER);
			return;
		}
		// These defaults are for mode 2 (which also moves the top up to 15); other modes use a
		// narrower panel at x 16 with shorter rows.
		int panelLeft = -6;
		int panelTop = 20;
		int panelWidth = 140;
		int lineY = 108;
		int rowHeight = 35;
		if (game.gameMode != 2) {
			panelLeft = 16;
			panelWidth = 96;
			rowHeight = 18;
		} else {
			panelTop -= 5;
		}
		fillScreen(312551);
		graphics.setColor(16743936);
		// Header labels are centred 44 apart, at panelLeft+26, +70 and +114.
		int labelX = panelLeft + 4 + 22;
		int labelY = panelTop + 5 + 8;
		drawText(fonts[0], 1, readStringAt(1617), labelX, labelY, Graphics.VCENTER | Graphics.HCENTER);
		labelX += 44;
		if (game.gameMode == 2) {
			drawText(fonts[0], 1, readStringAt(1688), labelX, labelY, Graphics.VCENTER | Graphics.HCENTER);
		} else {
			drawText(fonts[0], 1, readStringAt(1619), labelX, labelY, Graphics.VCENTER | Graphics.HCENTER);
		}
		labelX += 44;
		if (game.gameMode == 2) {
			drawText(fonts[0], 1, readStringAt(1689), labelX, labelY, Graphics.VCENTER | Graphics.HCENTER);
		}
		int cellX = panelLeft + 4;
		int cellY = panelTop + 4 + 16;
		int rowCount = 0;
		for (int slot = 0; slot < game.players.length; slot++) {
			// Players with bit 0x20 in status get no row.
			if ((game.players[slot].status & 0x20) == 0) {
				drawIcon(game.players[slot].character, cellX, cellY);
				// The +66 and then +44 steps centre each value under its header label.
				cellX += 66;
				if (game.gameMode == 2) {
					drawText(fonts[0], 0, new StringBuffer().append("").append(game.bids[slot]).toString(), cellX, cellY + 8, Graphics.VCENTER | Graphics.HCENTER);
				} else if (game.gameMode == 1) {
					drawText(fonts[0], 0, new StringBuffer().append("").append(game.penaltyPoints[slot]).toString(), cellX, cellY + 8, Graphics.VCENTER | Graphics.HCENTER);
				} else if (game.gameMode == 3) {
					setSoftKeys(4, -1);
					drawText(fonts[0], 0, new StringBuffer().append("").append(game.players[slot].countCards()).toString(), cellX, cellY + 8, Graphics.VCENTER | Graphics.HCENTER);
				}
				cellX += 44;
				int flag = 0;
				if (game.gameMode == 2) {
					// Colour index 1 marks a pass count equal to the trick count, 6 one above it,
					// and 0 one below.
					if (game.tricksWon[slot] == game.bids[slot]) {
						flag = 1;
					} else if (game.tricksWon[slot] > game.bids[slot]) {
						flag = 6;
					}
					drawText(fonts[0], flag, new StringBuffer().append("").append(game.tricksWon[slot]).toString(), cellX, cellY + 8, Graphics.VCENTER | Graphics.HCENTER);
				}
				cellX = panelLeft + 4;
				graphics.drawLine(panelLeft + 4, cellY, panelLeft + panelWidth - 5, cellY);
				cellY += 16;
				rowCount++;
			}
		}
		if (game.gameMode == 3) {
			drawText(fonts[0], 0, readStringAt(1623), panelLeft + 4 + 22, cellY + 8, Graphics.VCENTER | Graphics.HCENTER);
			drawText(fonts[0], 0, new StringBuffer().append("").append(game.countKittyCards()).toString(), panelLeft + 4 + 22 + 44, cellY + 8, Graphics.VCENTER | Graphics.HCENTER);
			graphics.drawLine(panelLeft + 4, cellY, panelLeft + panelWidth - 5, cellY);
		}
		// One 16-pixel row per shown player plus the header: four players give 80, and mode 3 adds
		// 16 for the kitty row.
		int height = 16 * (rowCount + 1);
		if (game.gameMode == 3) {
			height += 16;
		}
		graphics.drawLine(panelLeft + 44 + 4, panelTop + 4, panelLeft + 44 + 4, panelTop + 4 + height);
		graphics.drawLine(panelLeft + 88 + 4, panelTop + 4, panelLeft + 88 + 4, panelTop + 4 + height);
		drawRoundFrame(panelLeft, panelTop + 4, panelWidth, height + 4, false);
		drawText(fonts[0], -1, readStringAt(1843), 97, 14, Graphics.VCENTER | Graphics.HCENTER);
		if (game.gameMode == 3) {
			return;
		}
		if (game.gameMode == 2) {
			lineY -= 10;
		}
		if (game.gameMode == 2) {
			// Mode 2 shows the round 1-based; with lineY 98 and rowHeight 35 the two lines sit at
			// y 111 and 123.
			drawText(fonts[0], 1, new StringBuffer().append(readStringAt(1690)).append(game.roundIndex + 1).append(" / ").append(CardGame.cycleLength).toString(),
					screenWidth >> 1, lineY + (rowHeight >> 2) + 5, Graphics.VCENTER | Graphics.HCENTER);
			drawText(fonts[0], 1, new StringBuffer().append(readStringAt(1691)).append(game.currentDealCount()).toString(),
					screenWidth >> 1, lineY + (rowHeight >> 1) + (rowHeight >> 2), Graphics.VCENTER | Graphics.HCENTER);
		} else if (game.gameMode == 1) {
			// Mode 1 shows roundIndex as stored, at y 108+9-1 = 116.
			drawText(fonts[0], 1, new StringBuffer().append(readStringAt(1690)).append(game.roundIndex).toString(),
					screenWidth >> 1, lineY + (rowHeight >> 1) - 1, Graphics.VCENTER | Graphics.HCENTER);
		}
		setSoftKeys(4, -1);
	}


	/**
	 * -1 marks a slot as empty; drawScoreMarks skips negative entries.
	 */
	private static void clearScoreMarks() {
		for (int index = scoreMarks.length - 1; index > -1; index--) {
			scoreMarks[index] = -1;
		}
	}


	private static void drawScoreMarks() {
		switch (game.gameMode) {
			case 0:
				for (int slot = 0; slot < 2; slot++) {
					if (scoreMarks[slot] >= 0) {
						// In mode 0 each score is an index into scorePositions.
						effectAnim.setOrigin(scorePositions[scoreMarks[slot]][0], scorePositions[scoreMarks[slot]][1]);
						effectAnim.draw();
					}
				}
				break;
			case 1:
				for (int slot = 0; slot < 4; slot++) {
					if (scoreMarks[slot] >= 0) {
						// Rows are 16 pixels apart (slot << 4).
						effectAnim.setOrigin(scoreMarkOrigin[0], scoreMarkOrigin[1] + (slot << 4));
						effectAnim.draw();
					}
				}
				break;
			case 2:
				for (int slot = 0; slot < 4; slot++) {
					if (scoreMarks[slot] >= 0) {
						// Slot 0 sits at y 57, slot 3 at y 105.
						effectAnim.setOrigin(118, 49 + (slot << 4) + 8);
						effectAnim.draw();
					}
				}
				break;
			default:
				break;
		}
		// The animation is only advanced while unfinished.
		if (!effectAnim.isFinished()) {
			effectAnim.update();
		}
	}


	private static void drawHint() {
		fonts[0].setColorIndex(1);
		if (tickBlink(500)) {
			fonts[0].drawString(graphics, readStringAt(1537), screenWidth >> 1, 152, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}


   private static void drawStatusPanel() {
      int animX = scorePositions[4][0];
      int animY = scorePositions[4][1];
      Animation panelAnim = images[4];
      Animation font = fonts[0];
      if (gamePhase == 12) {
         drawBackgroundWithLogo();
      } else {
         fillScreen(312551);
      }

      // The text is skipped in mode 0 and whenever menuState is 8.
      if (menuState != 8 && game.gameMode != 0) {
         drawTitle(readStringAt(1608));
      }

      if (game.gameMode == 0) {
         // Both 60-pixel panels meet at the screen's centre line, with the headers drawn 15 px
         // above them.
         int rightX = screenWidth >> 1;
         int top = (screenHeight >> 1) - 14;
         // Integer division fills the 42-pixel box only when the count divides 42. With 3 colours
         // each row is 14 px; with 4 colours rows are 10 px and 2 px stay unfilled.
         int rowHeight = 42 / barColorsLeft.length;
         int leftX = rightX - 60;
         int rowY = top;

         // The loop count comes from barColorsLeft while barColorsRight is indexed, and the
         // reverse in the loop below, so both arrays need the same length.
         for(int row = 0; row < barColorsLeft.length; ++row) {
            graphics.setColor(barColorsRight[row]);
            graphics.fillRect(rightX, rowY, 60, rowHeight);
            rowY += rowHeight;
         }

         graphics.setColor(15231022);
         graphics.drawRect(rightX, top, 60, 42);
         graphics.setColor(16552262);
         graphics.drawRect(rightX + 1, top + 1, 58, 40);

         int leftRowY = top;
         for(int row = 0; row < barColorsRight.length; ++row) {
            graphics.setColor(barColorsLeft[row]);
            graphics.fillRect(leftX, leftRowY, 60, rowHeight);
            leftRowY += rowHeight;
         }

         graphics.setColor(15231022);
         graphics.drawRect(leftX, top, 60, 42);
         graphics.setColor(16552262);
         graphics.drawRect(leftX + 1, top + 1, 58, 40);
         int headerY = top - 15;
         graphics.setColor(barColorsLeft[0]);
         graphics.fillRect(leftX, headerY, 60, 15);
         graphics.setColor(barColorsRight[0]);
         graphics.fillRect(rightX, headerY, 60, 15);
         graphics.setColor(15231022);
         graphics.drawRect(leftX, headerY, 60, 15);
         graphics.drawRect(rightX, headerY, 60, 15);
         graphics.setColor(16552262);
         graphics.drawRect(leftX + 1, headerY + 1, 58, 13);
         graphics.drawRect(rightX + 1, headerY + 1, 58, 13);
         panelAnim.draw(graphics, 15, animX, animY, 0);
         panelAnim.draw(graphics, 16, animX, animY, 0);
         if (animFrame == -1) {
            if (game.teamScores[2] > 0) {
               // Frame groups start at 3, 6, 9 and 12, three frames apart, so score n draws base +
               // n - 1. For example, teamScores[2] = 2 draws frame 4. A score above 3 would reach
               // the next group's frames.
               panelAnim.draw(graphics, 3 + (game.teamScores[2] - 1), animX, animY, 0);
            }

            if (game.teamScores[4] > 0) {
               panelAnim.draw(graphics, 6 + (game.teamScores[4] - 1), animX, animY, 0);
            }

            if (game.teamScores[3] > 0) {
               panelAnim.draw(graphics, 9 + (game.teamScores[3] - 1), animX, animY, 0);
            }

            if (game.teamScores[5] > 0) {
               panelAnim.draw(graphics, 12 + (game.teamScores[5] - 1), animX, animY, 0);
            }
         } else if (++animFrame < 16) {
            // animSide must be 0 or 1 here. Side 0 uses teamScores[2] and [4], side 1 uses [3] and
            // [5].
            int otherSide = (animSide + 1) % 2;
            int flashBase = animSide == 0 ? 3 : 9;
            int holdBase = animSide == 0 ? 6 : 12;
            int otherFlashBase = otherSide == 0 ? 3 : 9;
            int otherHoldBase = otherSide == 0 ? 6 : 12;
            // Blinks on even frames. Frames below 8 flash the side's current score; from 8 on they
            // preview the raised hold value.
            boolean blinkOn = (animFrame & 1) == 0;
            if (game.teamScores[animSide + 4] > 0) {
               panelAnim.draw(graphics, holdBase + (game.teamScores[animSide + 4] - 1), animX, animY, 0);
            }

            if (blinkOn) {
               if (animFrame < 8) {
                  if (game.teamScores[animSide + 2] > 0) {
                     panelAnim.draw(graphics, flashBase + (game.teamScores[animSide + 2] - 1), animX, animY, 0);
                  }
               } else if (game.teamScores[animSide + 4] > 0) {
                  // Unlike the other draws, there is no "- 1" here, so the frame shown is the one
                  // for score + 1. For example, a hold score of 1 on side 0 blinks frame 7, the
                  // frame for a score of 2, during frames 8..15.
                  panelAnim.draw(graphics, holdBase + game.teamScores[animSide + 4], animX, animY, 0);
               }
            }

            if (game.teamScores[otherSide + 2] > 0) {
               panelAnim.draw(graphics, otherFlashBase + (game.teamScores[otherSide + 2] - 1), animX, animY, 0);
            }

            if (game.teamScores[otherSide + 4] > 0) {
               panelAnim.draw(graphics, otherHoldBase + (game.teamScores[otherSide + 4] - 1), animX, animY, 0);
            }
         } else {
            game.checkVacaWon((byte)animSide);
            if (game.teamScores[2] > 0) {
               panelAnim.draw(graphics, 3 + (game.teamScores[2] - 1), animX, animY, 0);
            }

            if (game.teamScores[4] > 0) {
               panelAnim.draw(graphics, 6 + (game.teamScores[4] - 1), animX, animY, 0);
            }

            if (game.teamScores[3] > 0) {
               panelAnim.draw(graphics, 9 + (game.teamScores[3] - 1), animX, animY, 0);
            }

            if (game.teamScores[5] > 0) {
               panelAnim.draw(graphics, 12 + (game.teamScores[5] - 1), animX, animY, 0);
            }

            animSide = -1;
            animFrame = -1;
         }

         drawText(font, 0, (new StringBuffer()).append(readStringAt(1615)).append(" :  ").append(game.teamScores[0]).toString(), scorePositions[2][0], scorePositions[2][1], Graphics.BOTTOM | Graphics.RIGHT);
         drawText(font, 0, (new StringBuffer()).append(readStringAt(1616)).append(" :  ").append(game.teamScores[1]).toString(), scorePositions[3][0], scorePositions[3][1], Graphics.BOTTOM | Graphics.LEFT);
      }

   }


   private static void drawRoundResults() {
      if (game.gameMode == 1 || game.gameMode == 3) {
         // In this branch gameState is 1 or 3. After each row, cellX goes back to the first column.
         int divider = 0;
         int rowCount = 0;
         int tableWidth = 114;
         int tableX = 0;
         if (game.gameMode == 3) {
            tableX = 20;
            tableWidth = 76;
         }

         graphics.setColor(16777215);
         drawText(fonts[0], 2, readStringAt(1617), tableX + 26, 33, Graphics.VCENTER | Graphics.HCENTER);
         drawText(fonts[0], 2, readStringAt(1618), tableX + 64, 33, Graphics.VCENTER | Graphics.HCENTER);
         if (game.gameMode != 3) {
            drawText(fonts[0], 2, readStringAt(1619), tableX + 102, 33, Graphics.VCENTER | Graphics.HCENTER);
         }

         int cellX = tableX + 7;
         int rowY = 41;

         for(int seat = 0; seat < game.players.length; ++seat) {
            // Status bit 32 hides the seat's row entirely. Bit 16 keeps the row but covers its
            // icon cells with a cross. A status of 48 sets both, so such a seat is not listed.
            if ((game.players[seat].status & 32) == 0) {
               drawIcon(game.players[seat].character, cellX, rowY);
               if ((game.players[seat].status & 16) != 0) {
                  graphics.setColor(0);
                  fillRect(cellX, rowY, 19, 16);
                  fillRect(cellX + 19, rowY, 19, 16);
                  graphics.setColor(16711680);
                  graphics.drawLine(cellX, rowY, cellX + 38, rowY + 16);
                  graphics.drawLine(cellX, rowY + 1, cellX + 38 - 1, rowY + 16);
                  graphics.drawLine(cellX + 1, rowY, cellX + 38, rowY + 16 - 1);
                  graphics.drawLine(cellX, rowY + 16, cellX + 38, rowY);
                  graphics.drawLine(cellX + 1, rowY + 16, cellX + 38, rowY + 1);
                  graphics.drawLine(cellX, rowY + 16 - 1, cellX + 38 - 1, rowY);
                  graphics.setColor(16777215);
               }

               cellX += 38;
               if (game.gameMode == 2) {
                  drawText(fonts[0], 0, (new StringBuffer()).append("").append(game.players[seat].bidScore(game.bids, game.tricksWon)).toString(), cellX + 19, rowY + 8, Graphics.VCENTER | Graphics.HCENTER);
                  cellX += 38;
                  drawText(fonts[0], 0, (new StringBuffer()).append("").append(game.scoreTotals[seat]).toString(), cellX + 19, rowY + 8, Graphics.VCENTER | Graphics.HCENTER);
                  cellX = 7;
               } else if (game.gameMode == 3) {
                  drawText(fonts[0], 0, (new StringBuffer()).append("").append(game.winCounts[seat]).toString(), cellX + 19, rowY + 8, Graphics.VCENTER | Graphics.HCENTER);
                  cellX = tableX + 7;
               } else {
                  drawText(fonts[0], 0, (new StringBuffer()).append("").append(game.evaluateHand(game.players[seat].looseCards, game.players[seat].melds, seat)).toString(), cellX + 19, rowY + 8, Graphics.VCENTER | Graphics.HCENTER);
                  cellX += 38;
                  drawText(fonts[0], 0, (new StringBuffer()).append("").append(game.penaltyPoints[seat]).toString(), cellX + 19, rowY + 8, Graphics.VCENTER | Graphics.HCENTER);
                  cellX = 7;
               }

               graphics.drawLine(tableX + 7, rowY, tableWidth + 7 + tableX, rowY);
               rowY += 16;
               ++rowCount;
            }
         }

         // Shift binds looser than +, so the height is (rowCount + 1) * 16. That is one header row
         // plus one per visible seat; for example, 3 seats give 64 px.
         graphics.drawRect(tableX + 7, 25, tableWidth, rowCount + 1 << 4);

         for(divider = 0; divider < 2; ++divider) {
            // Both end x values equal tableX + 45 + divider * 38, so these are vertical lines at
            // 45 and 83 past tableX.
            graphics.drawLine(tableX + 45 + divider * 38, 25, tableX + 7 + 38 + divider * 38, 25 + (rowCount + 1 << 4));
         }
      } else if (game.gameMode == 0) {
         int[] bounds = new int[4];

         for(int seat = 0; seat < game.players.length; ++seat) {

            int width;
            int height;
            byte character;
            // Character 4 is drawn as whoever holds game.seating[0]. That character gets the
            // humanPortrait image instead of a text sprite.
            if (game.players[seat].character == 4) {
               character = game.seating[0];
            } else {
               character = game.players[seat].character;
            }

            drawSlotRow(game.players[seat].cards, 4, handRowPositions[seat][0], handRowPositions[seat][1]);
            if (character == game.seating[0]) {
               graphics.drawImage(humanPortrait, portraitPositions[seat][0], portraitPositions[seat][1] - 7, 0);
               graphics.setColor(16777215);
               graphics.drawRect(portraitPositions[seat][0] - 1, portraitPositions[seat][1] - 1 - 7, 23, 15);
            } else {
               characterSprites[character].measure(bounds, 0, portraitPositions[seat][0], portraitPositions[seat][1], 0);
               height = bounds[3] - bounds[1];
               width = bounds[2] - bounds[0];
               if (character == 0) {
                  characterSprites[character].draw(graphics, 0, portraitPositions[seat][0], portraitPositions[seat][1] - (height >> 1), 0);
               } else {
                  // Odd seats draw non-zero characters' sprites with transform 1, while character 0
                  // is never transformed.
                  characterSprites[character].draw(graphics, 0, portraitPositions[seat][0], portraitPositions[seat][1] - (height >> 1), (seat & 1) == 0 ? 0 : 1);
               }

               graphics.setColor(16777215);
               graphics.drawRect(bounds[0] - 1, bounds[1] - (height >> 1) - 1, width + 2, height);
            }
         }
      } else if (game.gameMode == 2) {
         graphics.setColor(-1);
         drawText(fonts[0], 2, readStringAt(1617), 22, 34, Graphics.VCENTER | Graphics.HCENTER);
         drawText(fonts[0], 2, readStringAt(1878), 55, 34, Graphics.VCENTER | Graphics.HCENTER);
         drawText(fonts[0], 2, readStringAt(1618), 85, 34, Graphics.VCENTER | Graphics.HCENTER);
         drawText(fonts[0], 2, readStringAt(1619), 112, 34, Graphics.VCENTER | Graphics.HCENTER);

         // This table has exactly four rows, 16 px apart, so game.players needs at least four
         // entries. The grid lines below are fixed to that spacing.
         for(int row = 0; row < 4; ++row) {
            drawIcon(game.players[row].character, 5, 41 + (row << 4));
            drawText(fonts[0], 0, (new StringBuffer()).append("").append(game.tricksWon[row]).append(" / ").append(game.bids[row]).toString(), 55, 49 + (row << 4), Graphics.VCENTER | Graphics.HCENTER);
            drawText(fonts[0], 0, (new StringBuffer()).append("").append(game.players[row].bidScore(game.bids, game.tricksWon)).toString(), 85, 49 + (row << 4), Graphics.VCENTER | Graphics.HCENTER);
            drawText(fonts[0], 0, (new StringBuffer()).append("").append(game.scoreTotals[row]).toString(), 112, 49 + (row << 4), Graphics.VCENTER | Graphics.HCENTER);
         }

         graphics.drawRect(4, 25, 120, 80);
         graphics.drawLine(5, 41, 123, 41);
         graphics.drawLine(5, 57, 123, 57);
         graphics.drawLine(5, 73, 123, 73);
         graphics.drawLine(5, 89, 123, 89);
         graphics.drawLine(40, 26, 40, 104);
         graphics.drawLine(70, 26, 70, 104);
         graphics.drawLine(101, 26, 101, 104);
      }

   }


   private static void highlightWinningCards() {
      // winnerSeats and winMasks are indexed by phaseCounter, so nothing is highlighted from phase 4
      // on. Bit n of the mask marks card n, which is drawn 13 px apart.
      if (game.phaseCounter < 4) {
         AiPlayer player = game.getPlayer(game.winnerSeats[game.phaseCounter]);

         for(int unit = 0; unit < player.cards.length; ++unit) {
            if ((game.winMasks[game.phaseCounter] & 1 << unit) != 0) {
               graphics.setColor(16777136);
               fillRect(handRowPositions[player.index][0] + unit * 13 - 6, handRowPositions[player.index][1] - 8, 12, 16);
            }
         }
      }

   }


   public static final void setGamePhase(byte state) {
      switch(state) {
      case 1:
      case 2:
         timer = 0;
         gamePaused = false;
         screenDirty = true;
         finished = false;
         finished2 = false;
         setMenuState(-1);
         if (game.gameMode == 1) {
            // Setting 1 in mode 1 retires seats 1 and 3 depending on chinchonPlayers, pushing
            // their points past the limit. chinchonPlayers is then forced to 4, so the loop below
            // covers all four seats.
            if (cardSettings[2] == 1) {
               if (CardGame.chinchonPlayers <= 2) {
                  game.players[1].status = 48;
                  game.penaltyPoints[1] = CardGame.pointLimit + 1;
               }

               if (CardGame.chinchonPlayers < 4) {
                  game.players[3].status = 48;
                  game.penaltyPoints[3] = CardGame.pointLimit + 1;
               }

               CardGame.chinchonPlayers = 4;
            }

            if (cardSettings[2] == 2 || cardSettings[2] == 1) {
               for(int seat = 0; seat < CardGame.chinchonPlayers; ++seat) {
                  // Any seat at or past pointLimit gets bits 48, which hides it from the score
                  // table.
                  if (game.penaltyPoints[seat] >= CardGame.pointLimit) {
                     game.players[seat].status |= 48;
                  }
               }
            }
         }

         // Only setting 2 keeps the requested phase; otherwise cases 1 and 2 both enter phase 2.
         if (cardSettings[2] == 2) {
            gamePhase = state;
         } else {
            gamePhase = 2;
         }
         break;
      case 3:
         finished = false;
         finished2 = false;
         if (game.gameMode == 1) {
            sortItems(humanPlayer, humanPlayer.cards, 2, 0, humanPlayer.countCards());
         }

         fireHeld = true;
         timer = 0;
         screenDirty = true;
         gamePhase = state;
         break;
      case 4: {
         slideX = screenWidth;
         phaseReady = true;
         cardsShown = 0;
         paused2 = false;
         timer = 0;
         screenDirty = true;
         gamePhase = state;
         break;
      }
      case 5:
         screenDirty = true;
         if (game.getJoinedCount() <= 1) {
            setMenuState(-1);
            setSoftKeys(4, -1);
         }

         gamePhase = state;
         break;
      case 6:
         if (game.getPhase() == 1) {
            if (game.getJoinedCount() <= 1) {
               setMenuState(-1);
               setSoftKeys(4, -1);
            } else if (game.gameMode != 3) {
               setMenuState(4);
               setSoftKeys(4, 2);
            }
         }

         screenDirty = true;
         bubbleTimer = 0;
         if (game.gameMode == 0 && game.discardRounds > 0) {
            bubbleTimer = 4001;
         }

         gamePhase = state;
         break;
      case 7: {
         timer = 0;
         phaseReady = true;
         if (game.gameMode == 2 && CardGame.trumpCard != null) {
            // In mode 2 the card just played is kept in kitty slot 4.
            game.kitty[4] = CardGame.trumpCard;
         }

         paused2 = false;
         screenDirty = true;
         gamePhase = state;
         break;
      }
      case 8:
         if (game.getCurrentPlayer().isComputer()) {
            countdownTimer = 0;
            phaseReady = false;
            setSoftKeys(4, -1);
            dragDelta = randomRange(0, 3);
         } else {
            countdownTimer = 0;
            phaseReady = false;
         }

         screenDirty = true;
         gamePhase = state;
         timer = 0;
         break;
      case 9:
         timer = 0;
         if (!game.getCurrentPlayer().isComputer() && game.gameMode != 1) {
            if (game.gameMode == 3) {
               compactSlots(game.getCurrentPlayer().cards);
               // The liarStep 2 block runs before the liarStep 1 block. When liarStep 1 is
               // raised to 2 below, the extra handling starts on a later entry into state 9, not
               // this one.
               if (CardGame.getLiarStep() == 2) {
                  cursorIndex = 0;
                  firstVisibleCard = 0;
                  compactSlots(game.getCurrentPlayer().cards);
                  sortItems(game.getCurrentPlayer(), game.getCurrentPlayer().cards, 4, 0, game.getCurrentPlayer().countCards());
                  compactSlots(game.getCurrentPlayer().cards);
                  setMenuState(5);
               }

               if (CardGame.getLiarStep() == 1) {
                  // declaredKind of -1 means no slot was chosen; state 9 is kept until one is.
                  if (declaredKind == -1) {
                     setMenuState(9);
                  } else {
                     sortItems(game.getCurrentPlayer(), game.getCurrentPlayer().cards, 4, 0, game.getCurrentPlayer().countCards());
                     CardGame.liarStep = 2;
                  }
               }
            } else if (game.getPhase() == 3) {
               setMenuState(5);
            } else if (game.gameMode == 0) {
               setMenuState(0);
            } else {
               setMenuState(1);
            }
         }

         setSoftKeys(4, -1);
         resetBlink();
         screenDirty = true;
         gamePhase = state;
         break;
      case 10:
         if (game.getCurrentPlayer().isComputer()) {
            // Both branches set the same countdown; only a computer also clears animation 4.
            countdownTimer = 26;
            phaseReady = false;
            setSoftKeys(4, -1);
         } else {
            countdownTimer = 26;
            phaseReady = false;
         }

         if (game.gameMode != 3) {
            hintText = null;
         }

         setMenuState(-1);
         screenDirty = true;
         gamePhase = state;
         break;
      case 11:
         screenDirty = true;
         gamePhase = state;
         break;
      case 12:
         clearScoreMarks();
         if (game.gameMode == 0) {
            lastTeamScores[1] = -1;
            lastTeamScores[0] = -1;
            game.computeResults();
         }

         setMenuState(-1);
         gamePhase = state;
         timer = 0;
         break;
      case 13:
         setMenuState(-1);
         // cursorPile is reset for every player. Only a computer sets it to -1, and kitty[1] may
         // be empty.
         game.cursorPile = 0;
         timer = 0;
         gamePhase = state;
         if (game.getCurrentPlayer().isComputer()) {
            game.cursorPile = -1;
            if (game.kitty[1] != null) {
               game.kitty[1].lift = -16;
            }
         }
         break;
      case 14:
         setMenuState(-1);
         timer = 0;
         gamePhase = state;
         break;
      case 16:
         paused2 = false;
         screenDirty = true;
         setMenuState(-1);
         setSoftKeys(4, -1);
         gamePhase = state;
         break;
      case 17:
         timer = 0;
         screenDirty = true;
         setMenuState(-1);
         setSoftKeys(4, 3);
         gamePhase = state;
         break;
      case 18:
      case 19:
         // endMatch calls markWon before requesting state 18, so the flag is already set
         // when this branch picks the sound.
         if (humanPlayer.hasWon()) {
            SoundPlayer.play(1);
         } else {
            SoundPlayer.play(2);
         }

         screenDirty = true;
         gamePhase = state;
         // State 19 shows text 1728 and state 18 shows text 1729.
         if (state == 19) {
            messageText = readStringAt(1728);
         } else {
            messageText = readStringAt(1729);
         }
         setMenuState(-1);
         setSoftKeys(1, -1);
         break;
      default:
         break;
      }

   }


   private static void endMatch() {
      if (game.gameMode == 0) {
         if (game.getWinnerSeat() == humanPlayer.group) {
            humanPlayer.markWon((byte)16);
            setGamePhase((byte)18);
         } else {
            setGamePhase((byte)19);
         }
      } else if (game.gameMode == 1) {
         // Mode 1 checks the winner against seat 0, while modes 0 and 2 check against humanPlayer.group.
         if (game.getWinnerSeat() == 0) {
            humanPlayer.markWon((byte)16);
            setGamePhase((byte)18);
         } else {
            setGamePhase((byte)19);
         }
      } else if (game.gameMode == 3) {
         // Mode 3 is won only when humanPlayer has no cards left.
         if (humanPlayer.countCards() == 0) {
            humanPlayer.markWon((byte)16);
            setGamePhase((byte)18);
         } else {
            setGamePhase((byte)19);
         }
      } else if (game.gameMode == 2) {
         if (game.getWinnerSeat() == humanPlayer.group) {
            humanPlayer.markWon((byte)16);
            setGamePhase((byte)18);
         } else {
            setGamePhase((byte)19);
         }
      }

   }


   /**
    * Returns the first deck entry with this kind and colour, or null when none matches; null slots
    * are skipped.
    */
   private static Piece findPiece(int kind, int color) {
      for(int index = 0; index < game.deck.length; ++index) {
         if (game.deck[index] != null && game.deck[index].kind == kind && game.deck[index].color == color) {
            return game.deck[index];
         }
      }

      return null;
   }


   // Partitions pieces[low..high] around pieces[low] and recurses; mode selects the ordering key.
   public static final void sortItems(AiPlayer player, Piece[] pieces, int mode, int low, int high) {
      int left = low;
      int right = high;
      if (high - low >= 1) {
         Piece pivot;
         // A null first slot leaves the whole range unsorted; callers rely on pieces being packed
         // at the front.
         if ((pivot = pieces[low]) == null) {
            return;
         }

         while(right > left) {
            // Modes by key: 1 groups by colour, 2 sorts by getKindCode(), 3 by CardGame.cardRank
            // of the kind code, 4 by kind code. Any other mode groups pieces of the pivot's kind,
            // and kind 12 always goes with that group. Null slots are stepped over by both scans.
            while(left <= high && right > left && (pieces[left] == null || (mode != 1 ? (mode != 2 ? (mode != 3 ? (mode != 4 ? (pieces[left].kind != pivot.kind && pieces[left].kind != 12 ? false : true) : pieces[left].getKindCode() <= pivot.getKindCode()) : CardGame.cardRank(pieces[left].getKindCode()) <= CardGame.cardRank(pivot.getKindCode())) : pieces[left].getKindCode() <= pivot.getKindCode()) : pieces[left].color == pivot.color))) {
               ++left;
            }

            while(right >= low && right >= left && (pieces[right] == null || (mode != 1 ? (mode != 2 ? (mode != 3 ? (mode != 4 ? (pieces[right].kind == pivot.kind && pieces[right].kind != 12 ? false : true) : pieces[right].getKindCode() >= pivot.getKindCode()) : CardGame.cardRank(pieces[right].getKindCode()) >= CardGame.cardRank(pivot.getKindCode())) : pieces[right].getKindCode() >= pivot.getKindCode()) : pieces[right].color != pivot.color || pieces[right].kind == 12))) {
               --right;
            }

            // Stop partitioning when the scans meet or either side is a null slot; the pivot
            // placement below still runs on the current right.
            if (right <= left || pieces[right] == null || pieces[left] == null) {
               break;
            }

            if (mode == 1) {
               if (pieces[right].color != pieces[left].color) {
                  swapItems(pieces, left, right);
               }
            } else if (mode != 2 && mode != 3) {
               if (mode == 4) {
                  if (pieces[right].kind < pieces[left].kind) {
                     swapItems(pieces, left, right);
                  }
               } else if (pieces[right].kind != pieces[left].kind) {
                  swapItems(pieces, left, right);
               }
            } else {
               swapItems(pieces, left, right);
            }
         }

         if (pieces[right] != null && pieces[low] != null) {
            // In mode 4, a pivot is not swapped with a piece of the same kind, so equal kinds keep
            // their order at the boundary.
            if (mode != 4 || pieces[right].kind != pieces[low].kind) {
               swapItems(pieces, low, right);
            }

            sortItems(player, pieces, mode, low, right - 1);
            sortItems(player, pieces, mode, right + 1, high);
         }
      }

   }


   private static void swapItems(Piece[] pieces, int first, int second) {
      Piece held = pieces[first];
      pieces[first] = pieces[second];
      pieces[second] = held;
   }

	/**
     * Pushes the selected piece of the given slot onto the kitty, shifts the
     * following pieces one slot down and recomputes the player's melds.
     */
	public static final void discardCard(AiPlayer player, int slot)
    {
        Piece piece = player.cards[slot];
        if (piece != null && piece.selected) {
            // Update top cards
            game.kitty[0] = game.kitty[1];
            game.kitty[1] = piece;
            piece.lift = -18;
            for(int i = slot + 1; i < player.cards.length; i++)
            {
                Piece next;
                if((next = player.cards[i]) != null)
                {
                    // Pieces after the slot move down one place in order, and so does a null slot.
                    player.occupancy[next.getColor()] &= ~(1 << next.getKind());
                    player.placeCard(next, i - 1);
                }
                else
                    player.cards[i - 1] = null;
            }
            piece.lift = 0;
            player.occupancy[piece.color] &= ~(1 << piece.kind);
            // Nothing moves into the last slot, so it is emptied here.
            player.cards[player.cards.length - 1] = null;
        }
        // Melds are recomputed on every call, also when the slot held no selected piece.
        game.bestMeldCombo(player.occupancy, player.looseCards, player.melds);
    }


    /**
     * Takes the top kitty piece when forced, otherwise deals a new piece,
     * and shows it in the info panel.
     */
	public static final void takeCard(AiPlayer player, boolean fromDiscard)
    {
        Piece panelPiece = null;
        if(player.isComputer())
        {
            // Computer players draw with direction 1 unless they take from the kitty, which
            // sets -1.
            game.cursorPile = 1;
        }
        // Only the forced path with a piece in kitty[1] takes that piece. Every other case,
        // including forced with kitty[1] empty, deals a new card and leaves drawnFromDiscard false.
        if (fromDiscard && game.kitty[1] != null)
        {
            if (player.isComputer())
            {
                game.cursorPile = -1;
            }
            drawnFromDiscard = true;
            panelPiece = game.kitty[1];
            panelPiece.selected = false;
        }
        if (panelPiece == null || !fromDiscard)
        {
            drawnFromDiscard = false;
            panelPiece = game.dealCard();
        }
        drawnCard = panelPiece;
    }


    /**
     * Records the piece in the meld table of the current target player
     * if it can be played there.
     */
	private static boolean tryLayOff(Piece unit)
    {
        // Pieces of kind 12 are never placed.
        if (unit.kind == 12)
        {
            return false;
        }
        if (game.fitsMeld(game.players[layOffTarget].melds, unit, true))
        {
            // matchedMeld is read right after fitsMeld succeeds. The chosen row keeps kind bits
            // in column 1 and color bits in column 2.
            int idx = game.matchedMeld;
            game.players[layOffTarget].melds[idx][1] |= 1 << unit.kind;
            game.players[layOffTarget].melds[idx][2] |= 1 << unit.color;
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
                total += CardGame.countCards(game.players[i].looseCards);
            }
        }
        if (total == 0)
        {
            // With no counted cards left anywhere, all per-player step bits are cleared.
            layOffMask = 0;
            return false;
        }
        return true;
    }


    /**
     * Advances layOffSeat to the next active player that has a piece
     * playable against the current target player.
     */
	private static boolean advanceCursor()
    {
        int success = 1;
        while (true)
        {
            // Players with status bit 0x10 or 0x20 are passed over without leaving the loop, which
            // keeps turning until some player qualifies.
            layOffSeat = (layOffSeat + 1) % game.players.length;
            if ((game.players[layOffSeat].status & 0x10) == 0 && (game.players[layOffSeat].status & 0x20) == 0)
            {
                int looseCount = CardGame.countCards(game.players[layOffSeat].looseCards);
                int hasPlayable = 0;
                for (int slot = game.players[layOffSeat].cards.length - 1; slot > -1; slot--)
                {
                    if (game.players[layOffSeat].cards[slot] != null && game.players[layOffSeat].cards[slot].kind != 12 && (game.players[layOffSeat].looseCards[game.players[layOffSeat].cards[slot].color] & 1 << game.players[layOffSeat].cards[slot].kind) != 0 && game.fitsMeld(game.players[layOffTarget].melds, game.players[layOffSeat].cards[slot], true))
                    {
                        hasPlayable = 1;
                        break;
                    }
                }
                // On returning to the target player layOffTarget, a playable piece stops the scan on
                // it. With no playable piece and no step bits left, the scan gives up; with bits
                // left, its bit is cleared and the round goes on.
                if (layOffSeat == layOffTarget && hasPlayable != 0)
                {
                    success = 1;
                }
                else if (layOffSeat == layOffTarget && layOffMask == 0)
                {
                    success = 0;
                }
                else
                {
                    // Any other player with no counted cards has its step bit cleared and is
                    // passed over.
                    if (layOffSeat == layOffTarget || looseCount == 0)
                    {
                        layOffMask &= ~(1 << layOffSeat);
                        looseCount = 0;
                    }
                    if (looseCount == 0)
                    {
                        continue;
                    }
                }
                if (success != 0)
                {
                    layOffMask &= ~(1 << layOffSeat);
                    // The scan reads cards up to the first counted piece without a null check, so
                    // those slots must be filled. If no piece is counted, cursorIndex ends at
                    // cards.length.
                    cursorIndex = 0;
                    // move the cursor to the first piece still counted in the hand
                    while ((game.players[layOffSeat].looseCards[game.players[layOffSeat].cards[cursorIndex].color] & 1 << game.players[layOffSeat].cards[cursorIndex].kind) == 0 && ++cursorIndex < game.players[layOffSeat].cards.length)
                    {
                    }
                    return true;
                }
                return false;
            }
        }
    }


    /**
     * Advances to the next candidate player who has playable cards or combos.
     */
	private static boolean advanceToNextCandidate()
    {
        do
        {
            layOffTarget = (layOffTarget + 1) % game.players.length;
        } while (closerSeat != layOffTarget && ((game.players[layOffTarget].status & 0x10) != 0 || (game.players[layOffTarget].status & 0x20) != 0) || (closerSeat != layOffTarget && !CardGame.anyMeld(game.players[layOffTarget].melds)));
        if (closerSeat == layOffTarget)
        {
            return false;
        }
        // advanceCursor starts one past layOffSeat, so its next scan begins after the new
        // candidate.
        layOffSeat = layOffTarget;
        layOffMask = 0;
        return true;
    }


    /**
     * Puts every dealt player into state 18 and moves the game to phase 5.
     */
	private static void endLayOffs()
    {
        // Every dealt player ends in state 18.
        for (int i = 0; i < game.getSeatedCount(); i++)
        {
            AiPlayer player = game.getPlayer(i);
            player.setState((byte) 18);
        }
        finished2 = false;
        game.phase = 5;
        setMenuState(-1);
        setGamePhase((byte) 12);
    }


    /**
     * Tests whether the piece at the given index can be taken out of the
     * player's hand.
     * @return 1 if the hand has no open cards or the piece was recorded as playable,
     *         2 if removing it leaves no open cards but it cannot be played, 0 otherwise.
     */
	private static int evaluateClose(final AiPlayer player, int index) {
        // Works on four-entry copies, one per color, so the player's occupancy is untouched. Only
        // the playable branch below changes melds and looseCards.
        int[] occupancyCopy = new int[4];
        int[] looseCopy = new int[4];
        int[][] meldsCopy = new int[4][4];
        System.arraycopy(player.occupancy, 0, occupancyCopy, 0, 4);
        game.bestMeldCombo(occupancyCopy, looseCopy, meldsCopy);
        // When the best meld combo already leaves no counted cards, the piece needs no test and
        // the result is 1.
        if (CardGame.countCards(looseCopy) == 0) {
            return 1;
        }
        occupancyCopy[player.cards[index].color] &= ~(1 << player.cards[index].kind);
        game.bestMeldCombo(occupancyCopy, looseCopy, meldsCopy);
        if (CardGame.countCards(looseCopy) == 0) {
            if(game.fitsMeld(player.melds, player.cards[index], true))
            {
                player.melds[game.matchedMeld][1] |= 1 << player.cards[index].kind;
                // The color bit is added only when column 0 of the chosen row is 1.
                if(player.melds[game.matchedMeld][0] == 1)
                {
                    player.melds[game.matchedMeld][2] |= 1 << player.cards[index].color;
                }
                player.looseCards[player.cards[index].color] &= ~(1 << player.cards[index].kind);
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
	private static boolean updateMentirosoStep()
    {
        AiPlayer current = game.getCurrentPlayer();
        // The state is read once here, before the switch on CardGame.liarStep, so a state set
        // inside that switch is only acted on by the second switch on the next call.
        byte state = current.getState();
        switch (CardGame.liarStep)
        {
            case 0:
            {
                if (remarkPending && remarkPlayer != null && updateAnimation())
                {
                    return false;
                }
                // A computer player other than the one who made the pending play decides
                // whether to skip. A skip counts the turn, makes this player challenger and moves
                // to liarStep 4.
                if (game.getCurrentPlayer().isComputer() &&
                        (game.getCurrentPlayer() != claimant && declaredKind != -1 && pileTop > -1 && claimant != null) != false)
                {
                    game.getCurrentPlayer().decideChallenge();
                    if (game.getCurrentPlayer().willChallenge)
                    {
                        game.getCurrentPlayer().challengeStreak++;
                        // Player index 3 gets column 20, every other index 19.
                        switch ((challenger = game.getCurrentPlayer()).index)
                        {
                            default:
                            {
                                game.getCurrentPlayer().playAnimation(19);
                                break;
                            }
                            case 3:
                            {
                                game.getCurrentPlayer().playAnimation(20);
                            }
                        }
                        CardGame.liarStep = 4;
                        return false;
                    }
                    game.getCurrentPlayer().challengeStreak = 0;
                    CardGame.liarStep = 1;
                    break;
                }
                CardGame.liarStep = 1;
                break;
            }
            case 1:
            {
                game.getCurrentPlayer().cardsChosen = false;
                // With no play pending, computer players get state 14, and others reset the
                // list view and switch to state 9.
                if (declaredKind == -1)
                {
                    if (game.getCurrentPlayer().isComputer())
                    {
                        game.getCurrentPlayer().setState((byte) 14);
                        break;
                    }
                    compactSlots(game.getCurrentPlayer().cards);
                    cursorIndex = 0;
                    firstVisibleCard = 0;
                    setMenuState(9);
                    setGamePhase((byte) 9);
                }
                else
                {
                    compactSlots(game.getCurrentPlayer().cards);
                    sortItems(game.getCurrentPlayer(), game.getCurrentPlayer().cards, 4, 0, game.getCurrentPlayer().countCards());
                    CardGame.liarStep = 2;
                }
                break;
            }
            case 2:
            {
                if (game.getCurrentPlayer().isComputer())
                {
                    game.getCurrentPlayer().setState((byte) 15);
                    break;
                }
                cursorIndex = 0;
                firstVisibleCard = 0;
                compactSlots(game.getCurrentPlayer().cards);
                // A player other than humanPlayer who has emptied the hand leaves a pending result. Only
                // liarStep 7 credits it to winCounts; liarStep 6 clears the flag on entry
                // without crediting it.
                if(claimant != null && claimant != humanPlayer && claimant.countCards() == 0) {
                    CardGame.liarStep = 4;
                    challenger = humanPlayer;
                    CardGame.resultPending = true;
                    return false;
                }
                setMenuState(5);
                setGamePhase((byte) 9);
                break;
            }
            case 4:
            {
                // The setup runs once; state 19 marks it as done for this step.
                if (game.getCurrentPlayer().state != 19)
                {
                    if (game.getCurrentPlayer().isComputer())
                    {
                        loadBubbleText();
                    }
                    else
                    {
                        // Shift binds looser than addition, so this is (liarImageStopY + 131) << 8;
                        // with liarImageStopY 0 it is 33536.
                        liarImageY = liarImageStopY + 131 << 8;
                    }
                    revealStep = 0;
                    game.getCurrentPlayer().setState((byte) 19);
                }
                break;
            }
            case 6:
            {
                CardGame.resultPending = false;
                if (challenger.isComputer() &&
                        claimant.isComputer() && updateAnimation())
                {
                    return false;
                }
                if (challenger.isComputer() &&
                        claimant.isComputer())
                {
                    if (claimant.countCards() == 0)
                    {
                        claimant.playAnimation(17);
                    }
                    else
                    {
                        claimant.playAnimation(0);
                    }
                }
                cooldown = 25;

                // Difficulty 6 gives the kitty pieces to claimant, the player who made the
                // play; liarStep 7 gives them to challenger.
                if (claimant != null)
                {
                    compactSlots(claimant.cards);
                    compactSlots(game.kitty);
                    // Kitty pieces are appended from countCards() + 1, one slot further than in
                    // case 7, and the hand is compacted afterwards.
                    int firstSlot = claimant.countCards() + 1;
                    for (int i = 0; i < game.kitty.length; i++)
                    {
                        if (game.kitty[i] != null)
                        {
                            game.kitty[i].marked = false;
                            game.kitty[i].selected = false;
                            claimant.placeCard(game.kitty[i], firstSlot + i);
                            game.kitty[i] = null;
                        }
                    }
                    pileTop = -1;
                    compactSlots(claimant.cards);
                    sortItems(claimant, claimant.cards, 4, 0, claimant.countCards());
                    clearMatches(claimant);
                }
                game.setCurrentFrom(challenger);
                // When clearMatches has ended the round with liarStep 8, the turn reset is
                // skipped.
                if (CardGame.liarStep != 8)
                {
                    declaredKind = -1;
                    CardGame.liarStep = 1;
                    compactSlots(claimant.cards);
                    if (challenger.isComputer())
                    {
                        challenger.playAnimation(0);
                        break;
                    }
                    claimant.playAnimation(0);
                    cursorIndex = 0;
                    firstVisibleCard = 0;
                    setMenuState(9);
                    setGamePhase((byte) 9);
                }
                break;
            }
            case 7:
            {
                if (CardGame.resultPending) {
                    game.winCounts[claimant.index]++;
                    CardGame.liarStep = 8;
                    CardGame.resultPending = false;
                    return false;
                }
                CardGame.resultPending = false;
                if ((challenger.isComputer() &&
                        claimant.isComputer()) && updateAnimation())
                {
                    return false;
                }
                declaredKind = -1;
                compactSlots(challenger.cards);
                compactSlots(game.kitty);
                int firstSlot = challenger.countCards();
                for (int i = 0; i < game.kitty.length; i++)
                {
                    if (game.kitty[i] != null)
                    {
                        game.kitty[i].selected = false;
                        challenger.placeCard(game.kitty[i], firstSlot + i);
                        game.kitty[i] = null;
                    }
                }
                pileTop = -1;
                compactSlots(challenger.cards);
                sortItems(challenger, challenger.cards, 4, 0, challenger.countCards());
                clearMatches(challenger);
                game.setCurrentFrom(claimant);
                // When clearMatches has ended the round with liarStep 8, the turn reset is
                // skipped.
                if (CardGame.liarStep != 8)
                {
                    CardGame.liarStep = 1;
                    compactSlots(challenger.cards);
                    if (claimant.isComputer())
                    {
                        claimant.playAnimation(0);
                        break;
                    }
                    challenger.playAnimation(0);
                    cursorIndex = 0;
                    firstVisibleCard = 0;
                    setMenuState(9);
                    setGamePhase((byte) 9);
                }
                break;
            }
            case 8:
            {
                challenger = null;
                pileTop = -1;
                declaredKind = -1;
                firstVisibleCard = 0;
                cursorIndex = 0;
                setGamePhase((byte) 12);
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
            switch (state)
            {
                case 12:
                {
                    return false;
                }
                case 14:
                {
                    game.getCurrentPlayer().setState((byte) 12);
                    if (declaredKind == -1 && current.isComputer())
                    {
                        current.pickMostHeldKind();
                    }
                    return false;
                }
                case 15:
                {
                    // cardsChosen is cleared in liarStep 1, so cards are chosen once per turn.
                    if (!game.getCurrentPlayer().cardsChosen)
                    {
                        game.getCurrentPlayer().chooseCards();
                        compactSlots(game.getCurrentPlayer().cards);
                        loadBubbleText();
                        game.getCurrentPlayer().cardsChosen = true;
                    }
                    // The hint is shown for 25 frames, and errors while drawing it are ignored.
                    if (cooldown > 0)
                    {
                        try
                        {
                            showBubble();
                        }
                        catch (Exception ex)
                        {
                        }
                        cooldown--;
                        return false;
                    }
                    cooldown = 25;
                    CardGame.liarStep = 3;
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
                    if (game.getCurrentPlayer().countCards() == 0)
                    {
                        game.getCurrentPlayer().playAnimation(17);
                    }
                    else
                    {
                        game.getCurrentPlayer().playAnimation(0);
                    }
                    game.getCurrentPlayer().setState((byte) 12);
                    // A pending play is judged here: a mismatch leads to liarStep 6, otherwise
                    // 7. claimWasFalse keeps the result for updateAnimation.
                    if (declaredKind != -1)
                    {
                        if (challenger.isComputer() && claimant.isComputer())
                        {
                            if (claimWasFalse = hasMismatch())
                            {
                                CardGame.liarStep = 6;
                                revealStep = 0;
                                loadBubbleText();
                                if (challenger.isComputer())
                                {
                                    challenger.playAnimation(2);
                                }
                                if (claimant.isComputer() &&
                                        claimant.countCards() != 0)
                                {
                                    claimant.playAnimation(1);
                                }
                                return false;
                            }
                            else
                            {
                                CardGame.liarStep = 7;
                            }
                            loadBubbleText();
                            if (challenger.isComputer())
                            {
                                challenger.playAnimation(1);
                            }
                            if (claimant.isComputer())
                            {
                                if (claimant.countCards() == 0)
                                {
                                    claimant.playAnimation(17);
                                }
                                else
                                {
                                    claimant.playAnimation(2);
                                }
                            }
                            return false;

                        }
                        else if (claimWasFalse = hasMismatch())
                        {
                            CardGame.liarStep = 6;
                        }
                        else
                        {
                            CardGame.liarStep = 7;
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
            claimant = null;
            challenger = null;
            return true;
        }
        return true;
    }


    /**
     * Moves the selected card from the player's hand onto the kitty.
     */
	public static final void playToPile(final AiPlayer player, int index)
    {
        Piece piece = player.cards[index];
        if (piece != null && piece.selected)
        {
            player.occupancy[piece.getColor()] &= ~(1 << piece.kind);
            piece.lift = -18;
            // pileTop starts at -1, so the first piece played goes to kitty[0] and
            // pileTop ends as the index of the last one.
            game.kitty[ ++pileTop] = piece;
            // pilePositions keeps two entries per kitty row, clamped to index 76. Row 3 uses 6 and 7,
            // and every row from 38 on shares 76.
            pilePositions[Math.min(pileTop << 1, 76)] = randomRange(53, 74);
            pilePositions[Math.min((pileTop << 1) + 1, 76)] = randomRange(81, 93);
            player.cards[index] = null;
            // Records the player who made the play; liarStep 6 later hands the kitty pieces back
            // to this player.
            claimant = player;
        }
    }


    /**
     * Scrolls the view of cards up in a scrollable list, or wraps to the last entry.
     */
	private static void scrollUp()
    {
        AiPlayer player = game.getCurrentPlayer();
        // Moving above the first entry wraps to cursorIndex = countCards() and shows the last 8 rows;
        // for example, 11 cards give firstVisibleCard 3.
        if (cursorIndex < 0)
        {
            if (player.countCards() - 8 > 0)
            {
                firstVisibleCard = player.countCards() - 8;
            }
            else
            {
                firstVisibleCard = 0;
            }
            cursorIndex = player.countCards();
        }
        // The window moves at most one row per call.
        if (cursorIndex < firstVisibleCard && firstVisibleCard > 0)
        {
            firstVisibleCard--;
        }
    }


    /**
     * Scrolls the view of cards down in a scrollable list.
     */
	private static void scrollDown()
    {
        // cursorIndex may equal countCards(); only above that does it wrap to the top.
        if (cursorIndex > game.getCurrentPlayer().countCards())
        {
            cursorIndex = 0;
            firstVisibleCard = 0;
            return;
        }
        // The window shows 8 rows, firstVisibleCard to firstVisibleCard + 7; for example, 0 and cursorIndex 8
        // give firstVisibleCard 1.
        if (cursorIndex > 8 + firstVisibleCard - 1)
        {
            firstVisibleCard++;
        }
    }


    /**
     * Checks whether any of the last pieces put on the kitty differs in kind
     * from the selected one.
     */
	public static final boolean hasMismatch()
    {
        // For example, with pileTop 2 and playedCount 2 the loop compares kitty[2] and kitty[1].
        // playedCount must not exceed pileTop + 1, and with playedCount 0 the result is false.
        for (int i = 0; i < playedCount; i++)
        {
            if (declaredKind != game.kitty[pileTop - i].getKind())
            {
                return true;
            }
        }
        return false;
    }


	private static boolean canChallenge()
    {
        if (claimant != null && claimant.isComputer() && declaredKind != -1 && pileTop > -1 && selectionCount == 0)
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
            switch (CardGame.liarStep)
            {
                case 0:
                {
                    if (cooldown > 0)
                    {
                        showBubbleFor(remarkPlayer);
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
                        // revealStep steps: 0 sets up, 1 and 2 draw icons, and 3 ends the animation.
                        if (revealStep == 0)
                        {
                            if (cooldown > 0)
                            {
                                if (game.getCurrentPlayer().isComputer())
                                {
                                    try
                                    {
                                        showBubbleFor(challenger);
                                    }
                                    catch (Exception ex)
                                    {
                                    }
                                    cooldown--;
                                    return true;
                                }
                                int i;
                                // liarImageY falls by 1000 plus half of itself each frame. For
                                // example, 33536 becomes 15768, then 6884, then 2442. Once the
                                // shifted value no longer exceeds liarImageStopY, the cooldown
                                // frames draw with liarImageStopY and a jitter of blinkTick % 4, up
                                // or down at random.
                                if ((i = liarImageY >> 8) > liarImageStopY)
                                {
                                    liarImageY -= 1000 + (liarImageY >> 1);
                                    images[0].draw(graphics, 0, liarImageX, i, 0);
                                    return true;
                                }
                                cooldown--;
                                int j;
                                j = randomRange(0, 100) > 50 ? -1 : 1;
                                images[0].draw(graphics, 0, liarImageX + blinkTick % 4 * j, liarImageStopY, 0);
                                return true;
                            }
                            if (claimant == humanPlayer)
                            {
                                if (claimWasFalse = hasMismatch())
                                {
                                    // In the humanPlayer path, a mismatch moves straight to step 3 only
                                    // when counters[9] is 4 or 0.
                                    if (counters[9] == 4 || counters[9] == 0)
                                    {
                                        challenger.playAnimation(0);
                                        revealStep = 3;
                                    }
                                    timer = 0;
                                    return true;
                                }
                                challenger.playAnimation(0);
                                // One text id is used when the play put a single piece on the
                                // kitty (pileTop 0), another when it put several.
                                if (pileTop == 0)
                                {
                                    hintText = formatString(1677);
                                }
                                else
                                {
                                    hintText = formatString(1678);
                                }
                                revealStep = 2;
                                timer = 0;
                                return true;
                            }
                            if (challenger.isComputer() && claimant.isComputer())
                            {
                                revealStep = 3;
                                return true;
                            }
                            loadBubbleText();
                            if (claimWasFalse = hasMismatch())
                            {
                                hintText = formatString(1875);
                                challenger.playAnimation(2);
                                if (claimant.countCards() == 0)
                                {
                                    claimant.playAnimation(17);
                                }
                                else
                                {
                                    claimant.playAnimation(1);
                                }
                            }
                            else
                            {
                                hintText = formatString(1876);
                                challenger.playAnimation(1);
                                if (claimant.countCards() != 0)
                                {
                                    claimant.playAnimation(2);
                                }
                            }
                            timer = 0;
                            revealStep = 1;
                            return true;
                        }
                        if (revealStep == 1)
                        {
                            if (claimant.isComputer())
                            {
                                showBubbleFor(claimant);
                            }
                            else
                            {
                                revealStep = 2;
                            }
                            // Step 1 lasts until 2000 of frameDelta has accumulated; a
                            // non-standard current player moves on to step 2 after one frame.
                            if ((timer += frameDelta) >= 2000)
                            {
                                timer = 0;
                                if (challenger.isHuman() && !claimWasFalse)
                                {
                                    revealStep = 3;
                                }
                                else
                                {
                                    revealStep = 2;
                                }
                                if (pileTop == 0)
                                {
                                    hintText = formatString(1677);
                                }
                                else
                                {
                                    hintText = formatString(1678);
                                }
                                challenger.playAnimation(0);
                            }
                            return true;
                        }
                        if (revealStep == 2)
                        {
                            // The timer only advances while counters[9] is 4 or 0.
                            if (counters[9] == 4 || counters[9] == 0)
                            {
                                if (claimant.isComputer())
                                {
                                    showBubbleFor(claimant);
                                }
                                else if (!claimWasFalse)
                                {
                                    showBubbleFor(challenger);
                                }
                                timer += frameDelta;
                            }
                            if (timer >= 2000)
                            {
                                revealStep = 3;
                            }
                            break;
                        }
                    }
                    return false;
                }
                case 6:
                case 7:
                {
                    // Steps 0 and 3 draw claimant for cooldown frames. From step 1, an alt-mode
                    // claimant whose play matched also gets step 2, which draws challenger;
                    // otherwise the animation ends at step 3.
                    if (revealStep == 0 || revealStep == 3)
                    {
                        if (cooldown > 0)
                        {
                            try
                            {
                                showBubbleFor(claimant);
                            }
                            catch (Exception ex)
                            {
                            }
                            cooldown--;
                            return true;
                        }
                        revealStep = 1;
                        loadBubbleText();
                        cooldown = 25;
                        return true;
                    }
                    if (revealStep == 1)
                    {
                        if (cooldown > 0)
                        {
                            try
                            {
                                showBubbleFor(CardGame.liarStep == 6 ? claimant : challenger);
                            }
                            catch (Exception ex)
                            {
                            }
                            cooldown--;
                            return true;
                        }
                        cooldown = 25;
                        if (claimant.isHuman() && !claimWasFalse)
                        {
                            if (pileTop == 0)
                            {
                                hintText = formatString(1677);
                            }
                            else
                            {
                                hintText = formatString(1678);
                            }
                            challenger.playAnimation(0);
                            revealStep = 2;
                            return true;
                        }
                        revealStep = 3;
                        return false;
                    }
                    if (revealStep == 2)
                    {
                        if (cooldown > 0)
                        {
                            try
                            {
                                showBubbleFor(challenger);
                            }
                            catch (Exception ex)
                            {
                            }
                            cooldown--;
                            return true;
                        }
                        cooldown = 25;
                        revealStep = 3;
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
        // Only the break of the revealStep 2 step in case 4 reaches this line, so that step always
        // reports the animation as still running.
        return true;
    }


    /**
     * Resets the active state of all global round-based trackers.
     */
	public static final void resetLiarState()
    {
        // liarImageX, liarImageStopY and timer keep their values.
        CardGame.liarStep = 0;
        firstVisibleCard = 0;
        selectionCount = 0;
        declaredKind = -1;
        playedCount = 0;
        challenger = null;
        claimant = null;
        remarkPlayer = null;
        pileTop = -1;
        cooldown = 25;
        claimWasFalse = false;
        remarkPending = false;
        CardGame.resultPending = false;
        revealStep = 0;
        liarImageY = 0;
    }


    /**
     * Removes from the player's hand every kind reported by findFourOfAKind and
     * ends the round when the hand becomes empty.
     * @return true if anything was removed
     */
	private static boolean clearMatches(final AiPlayer player)
    {
        int removedKinds = 0;
        // The loop ends only when findFourOfAKind reports -1. Each key removes every piece of that
        // kind and clears its bit in all four occupancy words.
        for (int key = player.findFourOfAKind(); key != -1; key = player.findFourOfAKind())
        {
            removedKinds++;
            int i;
            for (i = 0; i < player.cards.length; i++)
            {
                if (player.cards[i] != null && player.cards[i].getKind() == key)
                {
                    player.cards[i].lift = -18;
                    player.cards[i] = null;
                }
            }
            for (i = 0; i < 4; i++)
            {
                player.occupancy[i] &= ~(1 << key);
            }
            // An emptied hand wins the round: winCounts is raised, liarStep becomes 8 and no
            // further keys are handled.
            if (player.countCards() == 0)
            {
                game.winCounts[ player.index]++;
                CardGame.liarStep = 8;
                break;
            }
        }
        compactSlots(player.cards);
        if (removedKinds != 0)
        {
            return true;
        }
        return false;
    }
}
