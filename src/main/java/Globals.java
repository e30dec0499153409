import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * A single full-screen Canvas that drives the game from its own thread. All state is static, so
 * only one live instance makes sense. Lifecycle: the constructor sets up, initGame starts the
 * loop, hideNotify and showNotify pause and resume it, and dispose ends it.
 */
public final class Globals extends Canvas implements Runnable {
    public static Graphics graphics = null;
    private static Graphics defaultGraphics = null;
    private static boolean paused;
    private static int gameMode;
    private static long frameTimeNow;
    private static boolean exiting;
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static Display display;
    private static boolean starting;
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
    private static byte[] slotCounts;
    private static byte[] slotFlags;
    private static Hashtable imageCache;
    private static Hashtable imageCache2;
    private static int bufferSize = 256;
    private static Random random;
    private static int boardFlags;
    private static int boardMask;
    private static int[] cellStateA;
    private static int[] cellStateB;
    private static int boardWidth = 256;
    private static int boardHeight = 804;
    private static String statusText;
    private static InputStream resourceStream;
    private static int bytesRead;
    private static short selectedItemId;
    private static int[] itemCounts;
    private static short selectedSlot2;
    private static short[] slotStates;
    private static int pendingActions;
    static int bgScrollOffset;
    private static byte[] fileBuffer;
    private static byte[][] chunkTable;
    private static int dialogIndex = 0;
    private static int dialogPhase;
    private static String textEncoding = "UTF-8";
    private static byte[] dataBytes;
    private static int[] heroStats;
    private static String[] textLines;
    private static RecordStore recordStore;
    private static int cheatCode;
    private static int cheatScale;
    private static int recordOffset;
    private static int hoverIndex;
    private static int cursorX = 0;
    private static int cursorY = 0;
    public static int[][] spriteFrames;
    private static byte[][] frameData;
    public static byte[][] cardBytes;
    public static byte[] dataBuffer;
    /**
     * Each row is a key followed by an inclusive range, first value not above the second. Keys run
     * 546 to 575 with no gaps, so row i holds key 546 + i.
     */
    private static int[][] itemDropTable = {{546, 1024, 1025}, {547, 1026, 1026}, {548, 1027, 1027}, {549, 1028, 1031},
            {550, 1032, 1042}, {551, 1043, 1052}, {552, 1053, 1064}, {553, 1065, 1066}, {554, 1067, 1068},
            {555, 1069, 1070}, {556, 1071, 1073}, {557, 1074, 1075}, {558, 1076, 1081}, {559, 1082, 1083},
            {560, 1084, 1084}, {561, 1085, 1086}, {562, 1087, 1087}, {563, 1088, 1089}, {564, 1090, 1090},
            {565, 1091, 1096}, {566, 1097, 1097}, {567, 1099, 1099}, {568, 1100, 1101}, {569, 1102, 1104},
            {570, 1105, 1107}, {571, 1108, 1111}, {572, 1112, 1116}, {573, 1117, 1118}, {574, 1119, 1121},
            {575, 1122, 1122}};
    private static int[][] enemyStats;
    private static int[][] playerStats;
    public static int[] palette;
    private static boolean bottomPanelDirty;
    private static String hintText;
    private static int cornerRadius;
    private static int[][] markerPositions;
    private static String messageText;
    private static int markerY;
    private static int statusLevel;
    private static int[] moveLog;
    private static int[] counters;
    private static boolean shopOpen;
    private static GloftB4E1 gameApp;
    private static Animation[] overlays;
    public static Animation[] images;
    private static Animation[] textFonts;
    private static Animation[] fonts;
    public static Animation[] itemSprites;
    private static String[] dialogLines;
    public static boolean soundOn;
    private static boolean fadeActive;
    private static int bestScoreA;
    private static int bestScoreB;
    private static boolean musicEnabled;
    private static int musicTrack;
    private static boolean dirty;
    public static int[] cardSettings;
    private static int pendingEvent;
    private static int currentScreen;
    public static byte gamePhase;
    public static byte menuState;
    private static byte lastSaveFlag;
    public static CardGame game;
    private static AiPlayer board;
    private static boolean paused2;
    private static String pageLabel;
    public static boolean active;
    private static boolean redrawPending;
    private static int idleCounter;
    private static int exitCode;
    public static boolean paused3;
    public static boolean flagQ;
    private static int blinkCounter;
    private static boolean blinkOn;
    private static boolean finished;
    private static boolean fireHeld;
    private static boolean finished2;
    private static int timer;
    private static int countdownTimer;
    private static int countdown;
    private static int dragStartY;
    private static boolean cursorVisible;
    private static int dragDelta;
    public static boolean flagR;
    public static Globals instance;
    private static byte[] saveData;
    private static boolean compressedLoaded;
    private static SoundPlayer commandMenu;
    private static SoundPlayer optionMenu;
    public static SoundPlayer sound;
    public static SoundPlayer cursor;
    private static SoundPlayer currentMenu;
    public static Image background;
    private static int dialogId;
    private static int[] animFrames;
    private static int[] animDelays;
    private static int[] animIds;
    private static int animTimer;
    private static int animStep;
    private static int animCount;
    private static int effectX;
    private static int difficulty;
    private static short[][] enemyDefs;
    private static short[][] itemDefs;
    private static int goldAmount;
    private static int heroLevel;
    private static int heroExp;
    private static int footerId;
    private static int heroMp;
    private static int helpId;
    private static int heroDefense;
    private static int heroSpeed;
    private static int heroLuck;
    private static int mapX;
    private static int mapY;
    private static int restoreY;
    private static int blinkTimer;
    private static int moveTargetY;
    private static int currentTile;
    private static boolean hintsEnabled;
    private static boolean sfxOn;
    public static int levelOffset;
    private static int baseOffset;
    private static int comboCount;
    private static int itemCount;
    private static int lifeCount;
    private static int bulletCount;
    private static int bonusCount;
    private static boolean bossDefeated;
    private static int lastDialogId;
    private static int fadeAlpha;
    private static int moveCounter;
    private static int pickedIndex;
    private static int[] colors;
    private static int outlineCount;
    private static boolean pendingSave;
    private static Animation leftSprite;
    private static Animation rightSprite;
    private static short[] pageData;
    private static int frameCounter;
    private static String message;
    private static String subtitle;
    private static String helpText;
    private static String hintText2;
    private static int difficulty2;
    private static boolean confirmPending;
    private static String currentPack;
    private static String[] buttonLabels;
    private static int[] buttonIds;
    private static String[] menuLabels;
    public static int[] scores;
    private static int[][] buttonRects;
    private static int[] arrowRect;
    public static int animFrame;
    public static int animSide;
    private static int[] barColorsLeft;
    private static int[] barColorsRight;
    private static int[][] panelRects;
    private static int[][] itemPositions;
    private static int hintTimer;
    private static int alertTimer;
    public static boolean quitRequested;
    private static int cursorStep;
    private static int boardIndex;
    private static int cursorB;
    public static int highScore;
    private static boolean infoPanelOpen;
    private static Piece infoPanel;
    public static int bestScore;
    private static int counter;
    public static int selectedSlot;
    public static int energy;
    public static AiPlayer leftScreen;
    public static AiPlayer currentUnit;
    private static AiPlayer otherUnit;
    public static int countA;
    private static int cooldown;
    private static boolean lastMoveFailed;
    private static boolean aiAttackChosen;
    public static int candidateUnit;
    private static int lastHitX;
    private static int lastHitY;
    private static int lastHitDelay;

    static {
        int[][] offsets = {{128, 26}, {128, 52}};
        int[][] origins = {{0, 25}, {0, 80}};
        enemyStats = new int[][]{{64, 80}, {8, 85}, {40, 92}, {16, 112}};
        playerStats = new int[][]{{8, 25}, {40, 37}, {16, 51}, {64, 21}};
        cornerRadius = 20;
        markerPositions = new int[][]{{0, 0}, {90, 42}, {64, 12}, {27, 26}};
        markerY = 43;
        statusLevel = 0;
        moveLog = new int[76];
        counters = new int[12];
        shopOpen = false;
        bestScoreB = 2;
        musicEnabled = true;
        difficulty = 1;
        // Every row has at least six entries. Rows with more carry a variable number of extra
        // values, so readers must check each row's length.
        enemyDefs = new short[][]{{0, -1, -1, 0, 0, -1, 83, 1, 5, 125, 4, 6, 7}, {8, 515, 515, 0, 0, 5, 67, 68, 69, 70},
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
        // As with enemyDefs, rows have at least six entries followed by a variable-length tail.
        itemDefs = new short[][]{{0, -1, -1, 0, -1, -1, 1, 2}, {0, 1574, 0, 5, -1, -1}, {0, 1575, 1, 5, -1, -1},
                {0, 1576, -1, 5, -1, 5}, {4, -1, -1, 0, -1, -1, 7, 8, 9, 10}, {4, -1, -1, 0, -1, -1, 11, 12, 9, 10},
                {4, -1, -1, 0, -1, -1, 11, 12}, {4, 1577, 3, 5, 0, -1}, {4, 1578, 4, 5, 0, -1},
                {4, 1579, 5, 1, 0, -1, 1579, 1580, 1581, 1582}, {4, 1583, 11, 5, 0, -1}, {4, 1584, 9, 5, 0, -1},
                {4, 1585, 10, 5, 0, -1}, {13, -1, -1, 0, -1, -1, 14, 15}, {13, 1609, 17, 5, -1, -1},
                {13, 1610, 14, 5, -1, -1}, {16, 1629, -1, 5, 0, -1, 16, 17}, {16, -1, -1, 1, 0, -1},
                {0, -1, -1, 0, -1, -1, 1, 2, 3}, {19, -1, -1, 0, -1, -1, 20, 21, 22, 23}};
        blinkTimer = -1;
        moveTargetY = -1;
        hintsEnabled = true;
        sfxOn = true;
        bossDefeated = false;
        lastDialogId = -1;
        moveCounter = 0;
        colors = new int[]{13034493, 16777215, 13034493, 2442853};
        outlineCount = 4;
        pendingSave = false;
        buttonIds = null;
        menuLabels = new String[]{"/ES"};
        scores = new int[]{-1, -1, -1, -1};
        buttonRects = new int[][]{{60, 65}, {115, 65}, {59, 65}, {69, 65}, {64, 85}};
        arrowRect = new int[]{108, 58};
        animFrame = -1;
        animSide = -1;
        barColorsLeft = new int[]{16685464, 15698056, 14447475, 13854825, 12999516, 12473174};
        barColorsRight = new int[]{10327807, 7894241, 7894241, 7498969, 5525952, 5525952};
        panelRects = new int[][]{{55, 20}, {26, 120}, {55, 35}, {26, 136}};
        itemPositions = new int[][]{{15, 18}, {90, 120}, {15, 35}, {90, 137}};
        hintTimer = 0;
        alertTimer = 0;
        quitRequested = false;
        infoPanelOpen = false;
        infoPanel = null;
        bestScore = 0;
        counter = 0;
        selectedSlot = -1;
        energy = 0;
        countA = -1;
        cooldown = 25;
        candidateUnit = 0;
        lastHitX = 0;
        lastHitY = -1;
        lastHitDelay = 130;
    }

    /**
     * Both arguments are cast without a check. Anything other than a MIDlet and a Display throws
     * ClassCastException here.
     */
    public Globals(Object midletObject, Object displayObject) {
        gameMode = -1;
        starting = true;
        midlet = (MIDlet) midletObject;
        display = (Display) displayObject;
        enableFullScreen();
        initData();
        // key codes ('0'-'9', '#', '*' and soft keys) to game keys
        imageCache.put(new Integer(48), new Integer(6));
        imageCache.put(new Integer(49), new Integer(7));
        imageCache.put(new Integer(50), new Integer(1));
        imageCache.put(new Integer(51), new Integer(9));
        imageCache.put(new Integer(52), new Integer(3));
        imageCache.put(new Integer(53), new Integer(5));
        imageCache.put(new Integer(54), new Integer(4));
        imageCache.put(new Integer(55), new Integer(13));
        imageCache.put(new Integer(56), new Integer(2));
        imageCache.put(new Integer(57), new Integer(15));
        imageCache.put(new Integer(35), new Integer(17));
        imageCache.put(new Integer(42), new Integer(16));
        imageCache.put(new Integer(6), new Integer(18));
        imageCache.put(new Integer(7), new Integer(19));
        // Codes 1 to 5 map to themselves in this second table.
        imageCache2.put(new Integer(5), new Integer(5));
        imageCache2.put(new Integer(1), new Integer(1));
        imageCache2.put(new Integer(2), new Integer(2));
        imageCache2.put(new Integer(3), new Integer(3));
        imageCache2.put(new Integer(4), new Integer(4));
        // Both clocks start at the current time so the first frame waits a normal delay instead of
        // timing from zero.
        lastFrameMs = lastFrameTime = System.currentTimeMillis();
        init(midletObject);
    }

    protected void initGame() {
        // Guards against starting a second frame thread. Only a mode below 0 (not running) lets
        // setup proceed.
        if (gameMode >= 0) {
            return;
        }

        // Fixed start size. sizeChanged may later overwrite these with the real canvas size.
        screenWidth = 128;
        screenHeight = 160;

        slotCounts = new byte[20];
        slotFlags = new byte[20];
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
        // gameMode must be set to 0 before the thread starts, because run loops only while it is
        // non-negative; started at -1, the loop would end at once and the MIDlet would be
        // destroyed.
        gameMode = 0;
        (new Thread(this)).start();
    }

    protected static void loadResources() {
        try {
            SoundPlayer.stopAll();
        } catch (Exception e) {
        }

        // While paused is set, run keeps timing frames but skips repaint. resetState clears it
        // when the canvas is shown again.
        paused = true;
        SoundPlayer.stopAll();
    }

    protected void resetState() {
        // The display and full-screen mode are taken again only when coming back from a pause,
        // since they may have been lost while hidden.
        if (paused) {
            paused = false;
            enableFullScreen();
            exiting = true;
            repaint();
            clearScreen();
        }

        // These flags and the idle counter are reset on every call, paused or not, so the whole
        // screen is redrawn after any show.
        active = true;
        redrawPending = true;
        bottomPanelDirty = true;
        idleCounter = 50;
    }

    /**
     * Called by the platform when the canvas leaves the screen; sound stops and painting pauses.
     */
    public void hideNotify() {
        loadResources();
    }

    /**
     * Called by the platform when the canvas returns; this resumes painting.
     */
    public void showNotify() {
        resetState();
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
     * Ends the frame loop at its next gameMode check. run then frees the buffers and destroys the
     * MIDlet, so this stops the whole application, not just the loop.
     */
    protected static void dispose() {
        gameMode = -1;
    }

    public void run() {
        try {
            enableFullScreen();
            // starting stays true from construction until the frame thread has actually begun.
            starting = false;

            while(gameMode >= 0) {
                if (!paused) {
                    repaint();
                }

                // wait out the rest of the frame
                try {
                    // The sleep is clamped to at least 1 ms so it never gets a negative argument
                    // and the loop always yields. With frameDelayMs 62 and 20 ms since lastFrameMs
                    // it sleeps 42 ms; after 80 ms it sleeps only 1 ms.
                    Thread.sleep(Math.max(1L, (long)frameDelayMs - (System.currentTimeMillis() - lastFrameMs)));
                } catch (Exception e) {
                }

                // The timestamp is taken after the sleep, so the next frame's budget counts from
                // here. repaint only queues a paint, so the painting time is not part of this
                // measure.
                lastFrameMs = System.currentTimeMillis();
            }
        } catch (Exception e) {
            // An exception ends the loop the same way dispose does, so the cleanup below still
            // runs.
            gameMode = -1;
        }

        // This cleanup runs on both a normal exit (gameMode set below 0, as by dispose) and an
        // exception in the loop. notifyDestroyed then ends the MIDlet, so nothing may use these
        // buffers afterwards.
        slotCounts = null;
        slotFlags = null;
        bufferImage = null;
        bufferGraphics = null;
        chunkTable = null;
        System.gc();
        midlet.notifyDestroyed();
    }

}
