import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Globals extends Canvas implements Runnable {

   private static boolean ready;
   private static MIDlet midlet;
   private static byte[] saveData;
   public static Image background;
   public static CardGame game;
   private static AiPlayer board;
   public static int cursor;

   public static byte[][] handData;
   public static int[] values;
   public static Sprite sprite;
   public static Sprite altSprite;
   private static boolean redrawPending;
   public static boolean active;
   private static boolean animations;

   private static byte lastSaveFlag;
   public static byte menuState;
   private static int animTick;
   private static int moveCounter;
   private static int counter;
   private static int pickedIndex;
   private static boolean hintsEnabled;
   private static boolean sfxOn;
   private static int cardYOffset;
   private static int modeSelection_lastDialogId;
   private static int cardCursor;
   private static int difficulty2;
   public static int[] cardSettings;

   /**
    * Maps key codes 614..617 to indexes 0..3; any other code gives -1.
    */
   private static int keyToIndex(int code) {
      switch(code) {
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
   private static byte[] loadCardData() {
      if (saveData == null) {
         saveData = loadRecord("GL_CARTAS4EN1");
         if (saveData == null) {
            saveData = new byte[308];
         }
      }

      saveData[0] = (byte)difficulty2;
      saveData[3] = (byte)(hintsEnabled ? 1 : 0);
      saveData[4] = (byte)(sfxOn ? 1 : 0);
      saveRecord("GL_CARTAS4EN1", saveData);
      return saveData;
   }

   // cardSettings[2] selects the save slot, cardSettings[3] the game type
   private static void saveCardSettings() {
      if (saveData == null) saveData = loadCardData();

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
         saveData[base + 3] = game.playerFlags[0];
         saveData[base + 3 + 1] = game.playerFlags[1];
         saveData[base + 3 + 2] = game.playerFlags[2];
         saveData[base + 3 + 3] = game.playerFlags[3];
         
         switch (gameType) {
         case 0:
            saveData[base + 8] = (byte)(CardGame.useExtended ? 1 : 0);
            saveData[base + 12] = (byte)CardGame.goalSetting;
            saveData[base + 16] = (byte)CardGame.limitSetting;
            saveData[base + 20] = (byte)CardGame.turnSetting;
            break;
         case 1:
            saveData[base + 8] = (byte)(CardGame.allowKitty ? 1 : 0);
            saveData[base + 12] = (byte)CardGame.levelSetting;
            saveData[base + 16] = (byte)CardGame.speed;
            break;
         case 2:
            saveData[base + 8] = (byte)CardGame.lengthSetting;
            break;
         case 3:
            saveData[base + 8] = (byte)(CardGame.soundOn ? 1 : 0);
            break;
         default:
            break;
         } 
      }
       
      saveData[base + 7] = (byte)game.currentRound;
      switch (gameType) {
      // Types 0 and 3 keep only the low byte of each score; types 1 and 2 keep full ints.
      case 0:
         saveData[base + 24] = (byte)game.tallies[0];
         saveData[base + 28] = (byte)game.tallies[1];
         saveData[base + 32] = (byte)game.tallies[2];
         saveData[base + 36] = (byte)game.tallies[3];
         saveData[base + 40] = (byte)game.tallies[4];
         saveData[base + 44] = (byte)game.tallies[5];
         break;
      case 1:
         writeInt(base + 24, game.totals[0]);
         writeInt(base + 28, game.totals[1]);
         writeInt(base + 32, game.totals[2]);
         writeInt(base + 36, game.totals[3]);
         break;
      case 2:
         writeInt(base + 24, game.points[0]);
         writeInt(base + 28, game.points[1]);
         writeInt(base + 32, game.points[2]);
         writeInt(base + 36, game.points[3]);
         break;
      case 3:
         saveData[base + 24] = (byte)game.marks[0];
         saveData[base + 28] = (byte)game.marks[1];
         saveData[base + 32] = (byte)game.marks[2];
         saveData[base + 36] = (byte)game.marks[3];
         break;
      default:
         break;
      }

      saveRecord("GL_CARTAS4EN1", saveData);
   }

   /**
    * True only when the in-use byte of slot 0 or 1 is nonzero; any other slot gives false.
    */
   private static boolean isFlagSet(int slot) {
      if (saveData == null) {
         saveData = loadCardData();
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

   private static void setState(int state) {
      // Reset before the switch so individual states can set their own starting tick.
      animTick = 0;
      switch(state) {
      case 0:
      case 6:
         moveCounter = 0;
         break;
      case 1:
         moveCounter = 0;
         active = true;
         break;
      case 2:
         redrawPending = false;
         active = true;
         animations = true;
         break;
      case 3:
         redrawPending = false;
         active = true;
         animations = true;
         break;
      case 5:
         modeSelection_lastDialogId = -1;
         animTick = 1;
         break;
      case 8:
         game.currentRound = 0;
         animTick = 5;
         pickedIndex = -1;
      case 4:
      case 7:
      }

      cardYOffset = 0;
      cardCursor = 0;
      // Keeps the previous state before the new one is stored.
      lastSaveFlag = menuState;
      menuState = (byte)state;
      cursor = 0;
      if (game.state == 3) {
         if (state == 9) {
            animTick = 3;
         }

         counter = 0;
      } else if (game.state == 1 && state == 5) {
         // Set after the cursor reset so it wins. It needs board to be set, and gives -1 when
         // board.units is empty.
         cursor = board.units.length - 1;
      }
   }
}
