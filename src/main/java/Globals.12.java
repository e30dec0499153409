import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is static and shared. game, board, graphics and the layout arrays must be set before
 * any draw or state change.
 */
public final class Globals extends Canvas implements Runnable {
   public static Graphics graphics = null;
   private static Graphics backBuffer = null;
   private static int screenWidth = 0;
   private static int screenHeight = 0;
   private static int blinkTick;
   private static Hashtable imageCache;
   private static Hashtable imageCache2;
   private static int bufferSize = 256;
   private static Random random;
   public static byte[] dataBuffer;
   public static int[] palette;
   private static String hintText;
   private static String messageText;
   public static Animation[] images;
   private static Animation[] fonts;
   public static Animation[] textSprites;
   public static int[] cardSettings;
   public static byte gamePhase;
   public static byte menuState;
   public static CardGame game;
   private static AiPlayer board;
   private static boolean paused2;
   public static boolean active;
   public static boolean paused3;
   private static boolean finished;
   private static boolean fireHeld;
   private static boolean finished2;
   private static int timer;
   private static int countdownTimer;
   private static int countdown;
   private static int dragStartY;
   private static boolean cursorVisible;
   private static int dragDelta;
   public static Image background;
   private static int dialogId;
   private static int[] animFrames;
   public static int choiceIndex;
   private static int[][] buttonRects;
   public static int animFrame;
   public static int animSide;
   private static int[] barColorsLeft;
   private static int[] barColorsRight;
   private static int[][] panelRects;
   private static int[][] itemPositions;
   public static int bestScore;
   public static int selectedSlot;

   private static void drawStatusPanel() {
      int animX = buttonRects[4][0];
      int animY = buttonRects[4][1];
      Animation panelAnim = images[4];
      Animation font = fonts[0];
      if (gamePhase == 12) {
         resetLayout();
      } else {
         setStage(312551);
      }

      // The text is skipped in mode 0 and whenever menuState is 8.
      if (menuState != 8 && game.gameMode != 0) {
         showText(lookupText(1608));
      }

      if (game.gameMode == 0) {
         Graphics gfx = graphics;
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
            gfx.setColor(barColorsRight[row]);
            gfx.fillRect(rightX, rowY, 60, rowHeight);
            rowY += rowHeight;
         }

         gfx.setColor(15231022);
         gfx.drawRect(rightX, top, 60, 42);
         gfx.setColor(16552262);
         gfx.drawRect(rightX + 1, top + 1, 58, 40);

         int leftRowY = top;
         for(int row = 0; row < barColorsRight.length; ++row) {
            gfx.setColor(barColorsLeft[row]);
            gfx.fillRect(leftX, leftRowY, 60, rowHeight);
            leftRowY += rowHeight;
         }

         gfx.setColor(15231022);
         gfx.drawRect(leftX, top, 60, 42);
         gfx.setColor(16552262);
         gfx.drawRect(leftX + 1, top + 1, 58, 40);
         int headerY = top - 15;
         gfx.setColor(barColorsLeft[0]);
         gfx.fillRect(leftX, headerY, 60, 15);
         gfx.setColor(barColorsRight[0]);
         gfx.fillRect(rightX, headerY, 60, 15);
         gfx.setColor(15231022);
         gfx.drawRect(leftX, headerY, 60, 15);
         gfx.drawRect(rightX, headerY, 60, 15);
         gfx.setColor(16552262);
         gfx.drawRect(leftX + 1, headerY + 1, 58, 13);
         gfx.drawRect(rightX + 1, headerY + 1, 58, 13);
         panelAnim.draw(graphics, 15, animX, animY, 0);
         panelAnim.draw(graphics, 16, animX, animY, 0);
         if (animFrame == -1) {
            if (game.handScores[2] > 0) {
               // Frame groups start at 3, 6, 9 and 12, three frames apart, so score n draws base +
               // n - 1. For example, handScores[2] = 2 draws frame 4. A score above 3 would reach
               // the next group's frames.
               panelAnim.draw(graphics, 3 + (game.handScores[2] - 1), animX, animY, 0);
            }

            if (game.handScores[4] > 0) {
               panelAnim.draw(graphics, 6 + (game.handScores[4] - 1), animX, animY, 0);
            }

            if (game.handScores[3] > 0) {
               panelAnim.draw(graphics, 9 + (game.handScores[3] - 1), animX, animY, 0);
            }

            if (game.handScores[5] > 0) {
               panelAnim.draw(graphics, 12 + (game.handScores[5] - 1), animX, animY, 0);
            }
         } else if (++animFrame < 16) {
            // animSide must be 0 or 1 here. Side 0 uses handScores[2] and [4], side 1 uses [3] and
            // [5].
            int otherSide = (animSide + 1) % 2;
            int flashBase = animSide == 0 ? 3 : 9;
            int holdBase = animSide == 0 ? 6 : 12;
            int otherFlashBase = otherSide == 0 ? 3 : 9;
            int otherHoldBase = otherSide == 0 ? 6 : 12;
            // Blinks on even frames. Frames below 8 flash the side's current score; from 8 on they
            // preview the raised hold value.
            boolean blinkOn = (animFrame & 1) == 0;
            if (game.handScores[animSide + 4] > 0) {
               panelAnim.draw(graphics, holdBase + (game.handScores[animSide + 4] - 1), animX, animY, 0);
            }

            if (blinkOn) {
               if (animFrame < 8) {
                  if (game.handScores[animSide + 2] > 0) {
                     panelAnim.draw(graphics, flashBase + (game.handScores[animSide + 2] - 1), animX, animY, 0);
                  }
               } else if (game.handScores[animSide + 4] > 0) {
                  // Unlike the other draws, there is no "- 1" here, so the frame shown is the one
                  // for score + 1. For example, a hold score of 1 on side 0 blinks frame 7, the
                  // frame for a score of 2, during frames 8..15.
                  panelAnim.draw(graphics, holdBase + game.handScores[animSide + 4], animX, animY, 0);
               }
            }

            if (game.handScores[otherSide + 2] > 0) {
               panelAnim.draw(graphics, otherFlashBase + (game.handScores[otherSide + 2] - 1), animX, animY, 0);
            }

            if (game.handScores[otherSide + 4] > 0) {
               panelAnim.draw(graphics, otherHoldBase + (game.handScores[otherSide + 4] - 1), animX, animY, 0);
            }
         } else {
            game.checkBonus((byte)animSide);
            if (game.handScores[2] > 0) {
               panelAnim.draw(graphics, 3 + (game.handScores[2] - 1), animX, animY, 0);
            }

            if (game.handScores[4] > 0) {
               panelAnim.draw(graphics, 6 + (game.handScores[4] - 1), animX, animY, 0);
            }

            if (game.handScores[3] > 0) {
               panelAnim.draw(graphics, 9 + (game.handScores[3] - 1), animX, animY, 0);
            }

            if (game.handScores[5] > 0) {
               panelAnim.draw(graphics, 12 + (game.handScores[5] - 1), animX, animY, 0);
            }

            animSide = -1;
            animFrame = -1;
         }

         drawText(font, 0, (new StringBuffer()).append(lookupText(1615)).append(" :  ").append(game.handScores[0]).toString(), buttonRects[2][0], buttonRects[2][1], 40);
         drawText(font, 0, (new StringBuffer()).append(lookupText(1616)).append(" :  ").append(game.handScores[1]).toString(), buttonRects[3][0], buttonRects[3][1], 36);
      }

   }

   private static void drawMenuPanel() {
      if (game.gameMode == 1 || game.gameMode == 3) {
         // In this branch gameMode is 1 or 3. After each row, cellX goes back to the first column.
         int col = 0;
         int divider = 0;
         int row = 0;
         int rowCount = 0;
         int tableWidth = 114;
         int tableX = 0;
         if (game.gameMode == 3) {
            tableX = 20;
            tableWidth = 76;
         }

         graphics.setColor(16777215);
         drawText(fonts[0], 2, lookupText(1617), tableX + 26, 33, 3);
         drawText(fonts[0], 2, lookupText(1618), tableX + 64, 33, 3);
         if (game.gameMode != 3) {
            drawText(fonts[0], 2, lookupText(1619), tableX + 102, 33, 3);
         }

         int cellX = tableX + 7;
         int rowY = 41;

         for(int seat = 0; seat < game.players.length; ++seat) {
            // Status bit 32 hides the seat's row entirely. Bit 16 keeps the row but covers its
            // icon cells with a cross. A status of 48 sets both, so such a seat is not listed.
            if ((game.players[seat].status & 32) == 0) {
               drawIcon(game.players[seat].owner, cellX, rowY);
               if ((game.players[seat].status & 16) != 0) {
                  graphics.setColor(0);
                  fillBox(cellX, rowY, 19, 16);
                  fillBox(cellX + 19, rowY, 19, 16);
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
                  drawText(fonts[0], 0, (new StringBuffer()).append("").append(game.players[seat].scoreDiff(game.trickCounts, game.passCounts)).toString(), cellX + 19, rowY + 8, 3);
                  cellX += 38;
                  drawText(fonts[0], 0, (new StringBuffer()).append("").append(game.scoreTotals[seat]).toString(), cellX + 19, rowY + 8, 3);
                  cellX = 7;
               } else if (game.gameMode == 3) {
                  drawText(fonts[0], 0, (new StringBuffer()).append("").append(game.kittyCounts[seat]).toString(), cellX + 19, rowY + 8, 3);
                  cellX = tableX + 7;
               } else {
                  drawText(fonts[0], 0, (new StringBuffer()).append("").append(game.calcScore(game.players[seat].counters, game.players[seat].probabilities, seat)).toString(), cellX + 19, rowY + 8, 3);
                  cellX += 38;
                  drawText(fonts[0], 0, (new StringBuffer()).append("").append(game.handStrength[seat]).toString(), cellX + 19, rowY + 8, 3);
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
            int slot = 0;

            int width;
            int height;
            byte owner;
            // Owner 4 is drawn as whoever holds seatValues[0]. That owner gets the background
            // image instead of a text sprite.
            if (game.players[seat].owner == 4) {
               owner = game.seatValues[0];
            } else {
               owner = game.players[seat].owner;
            }

            drawPortrait(game.players[seat].units, 4, panelRects[seat][0], panelRects[seat][1]);
            if (owner == game.seatValues[0]) {
               width = 0;
               height = 0;
               graphics.drawImage(background, itemPositions[seat][0], itemPositions[seat][1] - 7, 0);
               graphics.setColor(16777215);
               graphics.drawRect(itemPositions[seat][0] - 1, itemPositions[seat][1] - 1 - 7, 23, 15);
            } else {
               textSprites[owner].measure(bounds, 0, itemPositions[seat][0], itemPositions[seat][1], 0);
               height = bounds[3] - bounds[1];
               width = bounds[2] - bounds[0];
               if (owner == 0) {
                  textSprites[owner].drawAt(graphics, 0, itemPositions[seat][0], itemPositions[seat][1] - (height >> 1), 0);
               } else {
                  // Odd seats draw non-zero owners' sprites with transform 1, while owner 0 is
                  // never transformed.
                  textSprites[owner].drawAt(graphics, 0, itemPositions[seat][0], itemPositions[seat][1] - (height >> 1), (seat & 1) == 0 ? 0 : 1);
               }

               graphics.setColor(16777215);
               graphics.drawRect(bounds[0] - 1, bounds[1] - (height >> 1) - 1, width + 2, height);
            }
         }
      } else if (game.gameMode == 2) {
         graphics.setColor(-1);
         drawText(fonts[0], 2, lookupText(1617), 22, 34, 3);
         drawText(fonts[0], 2, lookupText(1878), 55, 34, 3);
         drawText(fonts[0], 2, lookupText(1618), 85, 34, 3);
         drawText(fonts[0], 2, lookupText(1619), 112, 34, 3);

         // This table has exactly four rows, 16 px apart, so game.players needs at least four
         // entries. The grid lines below are fixed to that spacing.
         for(int row = 0; row < 4; ++row) {
            drawIcon(game.players[row].owner, 5, 41 + (row << 4));
            drawText(fonts[0], 0, (new StringBuffer()).append("").append(game.passCounts[row]).append(" / ").append(game.trickCounts[row]).toString(), 55, 49 + (row << 4), 3);
            drawText(fonts[0], 0, (new StringBuffer()).append("").append(game.players[row].scoreDiff(game.trickCounts, game.passCounts)).toString(), 85, 49 + (row << 4), 3);
            drawText(fonts[0], 0, (new StringBuffer()).append("").append(game.scoreTotals[row]).toString(), 112, 49 + (row << 4), 3);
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

   private static void drawSelectionHighlight() {
      // leadOrder and winMasks are indexed by phaseCounter, so nothing is highlighted from phase 4
      // on. Bit n of the mask marks unit n, which is drawn 13 px apart.
      if (game.phaseCounter < 4) {
         AiPlayer player = game.getPlayer(game.leadOrder[game.phaseCounter]);

         for(int unit = 0; unit < player.units.length; ++unit) {
            if ((game.winMasks[game.phaseCounter] & 1 << unit) != 0) {
               graphics.setColor(16777136);
               fillBox(panelRects[player.index][0] + unit * 13 - 6, panelRects[player.index][1] - 8, 12, 16);
            }
         }
      }

   }

   public static final void changeState(byte state) {
      switch(state) {
      case 1:
      case 2:
         timer = 0;
         paused3 = false;
         active = true;
         finished = false;
         finished2 = false;
         setState(-1);
         if (game.gameMode == 1) {
            // Setting 1 in mode 1 retires seats 1 and 3 depending on the current speed, pushing
            // their strength past the limit. Speed is then forced to 4, so the loop below covers
            // all four seats.
            if (cardSettings[2] == 1) {
               if (CardGame.speed <= 2) {
                  game.players[1].status = 48;
                  game.handStrength[1] = CardGame.strengthLimit + 1;
               }

               if (CardGame.speed < 4) {
                  game.players[3].status = 48;
                  game.handStrength[3] = CardGame.strengthLimit + 1;
               }

               CardGame.speed = 4;
            }

            if (cardSettings[2] == 2 || cardSettings[2] == 1) {
               for(int seat = 0; seat < CardGame.speed; ++seat) {
                  // Any seat at or past strengthLimit gets bits 48, which hides it from the score
                  // table.
                  if (game.handStrength[seat] >= CardGame.strengthLimit) {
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
            sortItems(board, board.units, 2, 0, board.countUnits());
         }

         fireHeld = true;
         timer = 0;
         active = true;
         gamePhase = state;
         break;
      case 4: {
         dragStartY = screenWidth;
         boolean heldFire = fireHeld;
         cursorVisible = true;
         countdown = 0;
         paused2 = false;
         timer = 0;
         active = true;
         gamePhase = state;
         break;
      }
      case 5:
         active = true;
         if (game.getPassCount() <= 1) {
            setState(-1);
            setAnimation(4, -1);
         }

         gamePhase = state;
         break;
      case 6:
         if (game.getPhase() == 1) {
            if (game.getPassCount() <= 1) {
               setState(-1);
               setAnimation(4, -1);
            } else if (game.gameMode != 3) {
               setState(4);
               setAnimation(4, 2);
            }
         }

         active = true;
         dialogId = 0;
         if (game.gameMode == 0 && game.sweepFlag > 0) {
            dialogId = 4001;
         }

         gamePhase = state;
         break;
      case 7: {
         timer = 0;
         boolean heldFire = fireHeld;
         cursorVisible = true;
         if (game.gameMode == 2 && CardGame.playedCard != null) {
            // In mode 2 the card just played is kept in kitty slot 4.
            game.kitty[4] = CardGame.playedCard;
         }

         paused2 = false;
         active = true;
         gamePhase = state;
         break;
      }
      case 8:
         if (game.getCurrentPlayer().isStandardMode()) {
            countdownTimer = 0;
            cursorVisible = false;
            setAnimation(4, -1);
            dragDelta = pickRange(0, 3);
         } else {
            countdownTimer = 0;
            cursorVisible = false;
         }

         active = true;
         gamePhase = state;
         timer = 0;
         break;
      case 9:
         timer = 0;
         if (!game.getCurrentPlayer().isStandardMode() && game.gameMode != 1) {
            if (game.gameMode == 3) {
               loadBytes(game.getCurrentPlayer().units);
               // The difficulty 2 block runs before the difficulty 1 block. When difficulty 1 is
               // raised to 2 below, the extra handling starts on a later entry into state 9, not
               // this one.
               if (CardGame.getDifficulty() == 2) {
                  choiceIndex = 0;
                  bestScore = 0;
                  loadBytes(game.getCurrentPlayer().units);
                  sortItems(game.getCurrentPlayer(), game.getCurrentPlayer().units, 4, 0, game.getCurrentPlayer().countUnits());
                  loadBytes(game.getCurrentPlayer().units);
                  setState(5);
               }

               if (CardGame.getDifficulty() == 1) {
                  // selectedSlot of -1 means no slot was chosen; state 9 is kept until one is.
                  if (selectedSlot == -1) {
                     setState(9);
                  } else {
                     sortItems(game.getCurrentPlayer(), game.getCurrentPlayer().units, 4, 0, game.getCurrentPlayer().countUnits());
                     CardGame.difficulty = 2;
                  }
               }
            } else if (game.getPhase() == 3) {
               setState(5);
            } else if (game.gameMode == 0) {
               setState(0);
            } else {
               setState(1);
            }
         }

         setAnimation(4, -1);
         resetScene();
         active = true;
         gamePhase = state;
         break;
      case 10:
         if (game.getCurrentPlayer().isStandardMode()) {
            // Both branches set the same countdown; only standard mode also clears animation 4.
            countdownTimer = 26;
            cursorVisible = false;
            setAnimation(4, -1);
         } else {
            countdownTimer = 26;
            cursorVisible = false;
         }

         if (game.gameMode != 3) {
            hintText = null;
         }

         setState(-1);
         active = true;
         gamePhase = state;
         break;
      case 11:
         active = true;
         gamePhase = state;
         break;
      case 12:
         clearSelections();
         if (game.gameMode == 0) {
            int[] frames = animFrames;
            // frames aliases animFrames, so both entries become -1 before ranks are computed.
            animFrames[1] = -1;
            frames[0] = -1;
            game.computeRanks();
         }

         setState(-1);
         gamePhase = state;
         timer = 0;
         break;
      case 13:
         setState(-1);
         // nudgeLeft is reset for every player. Only standard mode sets it to -1, and kitty[1] may
         // be empty.
         game.nudgeLeft = 0;
         timer = 0;
         gamePhase = state;
         if (game.getCurrentPlayer().isStandardMode()) {
            game.nudgeLeft = -1;
            if (game.kitty[1] != null) {
               game.kitty[1].offset = -16;
            }
         }
         break;
      case 14:
         setState(-1);
         timer = 0;
         gamePhase = state;
         break;
      case 16:
         paused2 = false;
         active = true;
         setState(-1);
         setAnimation(4, -1);
         gamePhase = state;
         break;
      case 17:
         timer = 0;
         active = true;
         setState(-1);
         setAnimation(4, 3);
         gamePhase = state;
         break;
      case 18:
      case 19:
         // handleSelection calls setFlagged before requesting state 18, so the flag is already set
         // when this branch picks the sound.
         if (board.isFlagged()) {
            SoundPlayer.play(1);
         } else {
            SoundPlayer.play(2);
         }

         active = true;
         gamePhase = state;
         String text = null;
         // State 19 shows text 1728 and state 18 shows text 1729.
         if (state == 19) {
            text = lookupText(1728);
         } else {
            text = lookupText(1729);
         }

         messageText = text;
         setState(-1);
         setAnimation(1, -1);
         break;
      default:
         break;
      }

   }

   private static void handleSelection() {
      boolean won = false;
      if (game.gameMode == 0) {
         if (game.getWinnerSeat() == board.group) {
            board.setFlagged((byte)16);
            changeState((byte)18);
         } else {
            changeState((byte)19);
         }
      } else if (game.gameMode == 1) {
         // Mode 1 checks the winner against seat 0, while modes 0 and 2 check against board.group.
         if (game.getWinnerSeat() == 0) {
            board.setFlagged((byte)16);
            changeState((byte)18);
         } else {
            changeState((byte)19);
         }
      } else if (game.gameMode == 3) {
         // Mode 3 is won only when the board has no units left.
         won = board.countUnits() == 0;
         if (won) {
            board.setFlagged((byte)16);
            changeState((byte)18);
         } else {
            changeState((byte)19);
         }
      } else if (game.gameMode == 2) {
         if (game.getWinnerSeat() == board.group) {
            board.setFlagged((byte)16);
            changeState((byte)18);
         } else {
            changeState((byte)19);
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
}
