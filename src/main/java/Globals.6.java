import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * All state is static, so every part of the program shares a single copy of the screen size, key
 * states, menu data and settings.
 */
public final class Globals extends Canvas implements Runnable {
   public static Graphics graphics = null;
   private static boolean paused;
   private static int gameState;
   private static long frameTimeNow;
   private static boolean exiting;
   private static int screenWidth = 0;
   private static int screenHeight = 0;
   private static Display display;
   private static byte[] keyStates;
   public static byte[] dataBuffer;
   public static int[] palette;
   private static Animation[] fonts;
   public static boolean soundOn;
   private static boolean fadeActive;
   private static int bestScoreA;
   private static int bestScoreB;
   private static boolean musicEnabled;
   private static int musicTrack;
   private static boolean dirty;
   public static int[] cardSettings;
   private static int currentScreen;
   public static byte menuState;
   private static String pageLabel;
   public static boolean active;
   private static boolean redrawPending;
   private static int idleCounter;
   public static boolean gamePaused;
   public static boolean optionFlag;
   public static Globals instance;
   public static SoundPlayer sound;
   private static SoundPlayer currentMenu;
   private static int[] animIds;
   private static int animTimer;
   private static int animStep;
   private static int animCount;
   private static int difficulty;
   private static short[][] enemyDefs;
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
   private static int blinkTimer;
   private static int moveTargetY;
   private static int currentTile;
   private static short[] pageData;
   private static int savedSelection;
   private static boolean confirmPending;
   private static String currentPack;
   public static int[] scores;
   public static int bestScore;
   public static int energy;
   public static AiPlayer leftScreen;
   public static AiPlayer currentUnit;
   public static int count;

   /**
    * Handles keys and drawing for the current menu screen. active marks that the screen must be
    * redrawn and is cleared once it is drawn. goldAmount holds the code read for this pass.
    */
   private static void processMenu() {
      // While exiting, every pass forces a full redraw.
      if (exiting) {
         dirty = false;
         active = true;
         redrawPending = true;
      }

      goldAmount = computeGold();

      switch (currentScreen) {
         case -1:
         case 17:
         case 20:
         case 28:
         case 31:
         case 32:
            prepareCanvas();
            beginPass();
            drawDialog(formatString(heroLevel), lookupText(heroExp), lookupText(footerId), dirty);
            drawFrame();
            endBuffer();
            // Returning here skips the blink and move steps at the end of the method.
            if (active && animIds[animTimer] == 33) {
               return;
            }
            break;
         case 2: {
            // up/down scrolls the text, left/right changes the page
            if (keyStates[1] >= 0 && keyStates[8] >= 0) {
               if (keyStates[2] < 0 || keyStates[14] < 0) {
                  if (musicTrack < heroMp) {
                     musicTrack++;
                  }
                  active = true;
               }
            } else {
               if (musicTrack > 0) {
                  musicTrack--;
               }
               active = true;
            }

            if (keyStates[3] >= 0 && keyStates[10] >= 0) {
               if (keyStates[4] < 0 || keyStates[12] < 0) {
                  // Page number is clamped to heroLuck..mapX and does not wrap, unlike the
                  // difficulty selector.
                  if (++heroDefense > mapX) {
                     heroDefense = mapX;
                  }
                  active = true;
               }
            } else {
               if (--heroDefense < heroLuck) {
                  heroDefense = heroLuck;
               }
               active = true;
            }

            if (heroSpeed != heroDefense) {
               // The page text is fetched and wrapped while the pack is in mode 3, and mode 1 is
               // set again afterwards. heroSpeed records which page is wrapped, so this runs only
               // when the page number changes. It also resets scrolling to the top.
               setPackMode(currentPack, 3);
               pageLabel = lookupText(heroDefense);
               pageData = fonts[0].wrap(pageLabel, 108);
               musicTrack = 0;
               // Index of the last 10-line block of the wrapped page, since firstRow below is line
               // * 10. pageData[0] is the line count: 25 lines give 2 (blocks 0, 1, 2), 20 lines
               // give 1, and 0 lines give -1, so no down arrow is drawn.
               heroMp = pageData[0] / 10 - (pageData[0] % 10 == 0 ? 1 : 0);
               setPackMode(currentPack, 1);
               heroSpeed = heroDefense;
            }

            if (active) {
               beginBuffer();
               drawFrame();
            }

            String title = lookupText(helpId);
            String page = pageLabel;
            int line = musicTrack;
            int lastLine = heroMp;
            if (active) {
               if (line > 0) {
                  drawSlantedFill(2, 59, 20, 7, 16777215);
                  drawSlantedFill(2, 61, 21, 3, 0);
               }

               if (line < lastLine) {
                  drawSlantedFill(3, 59, 140, 7, 16777215);
                  drawSlantedFill(3, 61, 141, 3, 0);
               }

               int firstRow = line * 10;
               setTitle(title);
               if (currentScreen == 2) {
                  drawTextFormatted(fonts[0], 0, page, screenWidth >> 1, screenHeight >> 1, 108, 140, firstRow, 10, 3);
               } else {
                  drawTextFormatted(fonts[0], 0, page, 10, 20, 108, 140, firstRow, 10, 20);
               }
            }

            if (active && mapX - heroLuck > 0) {
               // For example, heroLuck 5, mapX 8 and heroDefense 6 show "2 / 4". The indicator
               // appears only when there is more than one page.
               int pageNumber = heroDefense - heroLuck + 1;
               int pageTotal = mapX - heroLuck + 1;
               drawTextFormatted(fonts[0], 0, new StringBuffer().append(pageNumber).append(" / ").append(pageTotal).toString(), screenWidth >> 1, screenHeight - 2, 108, 140, 0, 10, 33);
               if (currentScreen == 2) {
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

            // The page is drawn only on passes where active was set. Clearing it makes the next
            // redraw wait for a key or page change.
            active = false;
            flushFrame();
            break;
         }
         case 3: {
            flushFrame();
            Animation font = fonts[0];
            // Resets the clip to the whole screen so an earlier, narrower clip cannot crop the
            // centered text.
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (active) {
               beginBuffer();
               drawTextAligned(font, 0, formatString(currentTile), screenWidth >> 1, screenHeight >> 1, screenWidth, screenHeight, 0, 3);
               drawFrame();
               active = false;
            }
            break;
         }
         case 24:
            updateCursor();
            updateTimers();
            // && binds tighter than ||, so animTimer >= 10 alone skips the confirm path whatever
            // goldAmount holds.
            if (goldAmount != 18 && goldAmount != 5 && goldAmount != 11 || animTimer >= 10) {
               // On goldAmount 19, steps back one level of animIds unless already at index 0 or
               // the current entry has -1 in field 5.
               if (goldAmount == 19 && animTimer > 0 && enemyDefs[animIds[animTimer]][5] != -1) {
                  animTimer--;
                  loadEntry(animIds[animTimer]);
                  active = true;
               }
               break;
            }

            // The selection is kept before the confirm step, so it can be restored after leaving
            // this screen.
            savedSelection = animStep;
            prepareConfirm();
            if (confirmPending) {
               cancelConfirm();
               setScreen(0);
               active = true;
               setSubState(4);
               confirmPending = false;
               break;
            }

            // Sets entry 19 to a negative value, which the input checks read as held.
            keyStates[19] = -1;
            flushFrame();
            clearScreen();
            break;
         case 25:
            if (active) {
               int textIndex = cardSettings[0];
               beginBuffer();
               drawText(fonts[0], 0, lookupText(textIndex + 639), screenWidth >> 1, screenHeight >> 4, 17);
               drawFrame();
               active = false;
            }

            updateTimers();
            flushFrame();
            break;
         case 30:
            if (active) {
               prepareCanvas();
               beginPass();
               endItems();
               drawFrame();
               drawTextAligned(fonts[0], 0, lookupText(583 + difficulty - 1), screenWidth >> 1, screenHeight >> 1, screenWidth, screenHeight >> 1, 0, 3);
               drawTextFormatted(fonts[0], 0, new StringBuffer().append(difficulty).append(" / ").append(4).toString(), screenWidth >> 1, screenHeight - 2, 108, 140, 0, 10, 33);
               drawSlantedFill(1, (screenWidth >> 1) + 12, screenHeight - 8, 4, 16777215);
               drawSlantedFill(0, (screenWidth >> 1) - 12, screenHeight - 8, 4, 16777215);
               active = false;
            }

            if (keyStates[3] >= 0 && keyStates[10] >= 0) {
               if (keyStates[4] < 0 || keyStates[12] < 0) {
                  // Difficulty cycles 1..4 in both directions, so text ids 583..586 are shown with
                  // "n / 4".
                  if (difficulty < 4) {
                     difficulty++;
                  } else {
                     difficulty = 1;
                  }
                  active = true;
               }
            } else {
               if (difficulty > 1) {
                  difficulty--;
               } else {
                  difficulty = 4;
               }
               active = true;
            }

            flushFrame();
            break;
         default:
            // option entries of the selected menu item react to the pressed key
            input: {
               if (animCount != 0 && animStep < animCount) {
                  short item = enemyDefs[animIds[animTimer]][6 + animStep];
                  // Only entries of kind 1 or 7 react to keys. A negative goldAmount is accepted
                  // only for entries with text id -2.
                  if ((enemyDefs[item][3] == 1 || enemyDefs[item][3] == 7) && (goldAmount >= 0 || enemyDefs[item][1] == -2)) {
                     changed: {
                        switch (enemyDefs[item][1]) {
                           case -2:
                              break;
                           case 539:
                           case 1699:
                              if (goldAmount != 4 && goldAmount != 3 && goldAmount != 10 && goldAmount != 12 && goldAmount != 11 && goldAmount != 5
                                    && goldAmount != 18) {
                                 break input;
                              }
                              // Turning sound off stops sound 0. Turning it on through id 539 also
                              // plays sound 3.
                              soundOn = !soundOn;
                              active = true;
                              if (!soundOn) {
                                 SoundPlayer.stopSound(0);
                                 break input;
                              }
                              if (enemyDefs[item][1] == 539) {
                                 idleCounter = 1;
                                 SoundPlayer.playSound(3);
                              }
                              break input;
                           case 540:
                              if (goldAmount != 4 && goldAmount != 3 && goldAmount != 10 && goldAmount != 12 && goldAmount != 11 && goldAmount != 5
                                    && goldAmount != 18) {
                                 break input;
                              }
                              // Turning this on sets idleCounter to 50.
                              fadeActive = !fadeActive;
                              active = true;
                              if (fadeActive && enemyDefs[item][1] == 540) {
                                 idleCounter = 50;
                              }
                              break input;
                           case 543:
                           case 618:
                           case 619:
                              if (goldAmount != 3 && goldAmount != 10) {
                                 if (goldAmount != 4 && goldAmount != 12) {
                                    break input;
                                 }
                                 // Steps forward through 0..4 and wraps 4 to 0. Keys 4/12 step
                                 // forward here and 3/10 step back below.
                                 cardSettings[1] = (cardSettings[1] + 5 + 1) % 5;
                                 active = true;
                                 break input;
                              }
                              // Adding 5 before % keeps the operand non-negative, because Java's %
                              // keeps the sign of the dividend: 0 steps back to 4 instead of -1.
                              cardSettings[1] = (cardSettings[1] + 5 - 1) % 5;
                              active = true;
                              break input;
                           case 626:
                              // Any of the four left/right entries being held flips the setting;
                              // with none held, nothing changes.
                              if (keyStates[3] >= 0 && keyStates[10] >= 0 && keyStates[4] >= 0 && keyStates[12] >= 0) {
                                 break input;
                              }
                              CardGame.useExtended = !CardGame.useExtended;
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
                              active = true;
                              break input;
                           case 628:
                              if (keyStates[3] >= 0 && keyStates[10] >= 0 && keyStates[4] >= 0 && keyStates[12] >= 0) {
                                 break input;
                              }
                              // Any value other than 1 becomes 1, so only 1 and 3 alternate.
                              if (CardGame.minCount == 1) {
                                 CardGame.minCount = 3;
                              } else {
                                 CardGame.minCount = 1;
                              }
                              active = true;
                              break input;
                           case 629:
                              if (keyStates[3] >= 0 && keyStates[10] >= 0) {
                                 if (keyStates[4] < 0 || keyStates[12] < 0) {
                                    CardGame.strengthLimit += 25;
                                    active = true;
                                 }
                              } else {
                                 CardGame.strengthLimit -= 25;
                                 active = true;
                              }
                              // Steps of 25 wrap within 50..100: 100 + 25 becomes 50 and 50 - 25
                              // becomes 100. These checks run even with no key held, so an
                              // out-of-range value is reset here.
                              if (CardGame.strengthLimit > 100) {
                                 CardGame.strengthLimit = 50;
                              }
                              if (CardGame.strengthLimit < 50) {
                                 CardGame.strengthLimit = 100;
                              }
                              break input;
                           case 630:
                              if (keyStates[3] >= 0 && keyStates[10] >= 0 && keyStates[4] >= 0 && keyStates[12] >= 0) {
                                 break input;
                              }
                              CardGame.hasTrump = !CardGame.hasTrump;
                              break changed;
                           case 632:
                              if (keyStates[3] >= 0 && keyStates[10] >= 0 && keyStates[4] >= 0 && keyStates[12] >= 0) {
                                 break input;
                              }
                              CardGame.allowKitty = !CardGame.allowKitty;
                              break changed;
                           case 633:
                              if (keyStates[3] >= 0 && keyStates[10] >= 0) {
                                 if (keyStates[4] < 0 || keyStates[12] < 0) {
                                    CardGame.speed++;
                                    active = true;
                                 }
                              } else {
                                 CardGame.speed--;
                                 active = true;
                              }
                              // Wraps within 2..4 in both directions, also applied when no key is
                              // held.
                              if (CardGame.speed < 2) {
                                 CardGame.speed = 4;
                              }
                              if (CardGame.speed > 4) {
                                 CardGame.speed = 2;
                              }
                              break input;
                           case 634:
                              if (keyStates[3] >= 0 && keyStates[10] >= 0 && keyStates[4] >= 0 && keyStates[12] >= 0) {
                                 break input;
                              }
                              // Alternates between the full deck length and 10.
                              if (CardGame.deckSize == CardGame.deck.length) {
                                 CardGame.deckSize = 10;
                              } else {
                                 CardGame.deckSize = CardGame.deck.length;
                              }
                              active = true;
                              break input;
                           case 635:
                              if (goldAmount != 4 && goldAmount != 3 && goldAmount != 10 && goldAmount != 12) {
                                 break;
                              }
                              CardGame.tripleMode = !CardGame.tripleMode;
                              active = true;
                              break;
                           default:
                              break input;
                        }

                        // Reached only when the first switch ends with a plain break: ids -2 and
                        // 635. For kind 32 a plain break leaves this switch and falls to the
                        // redraw flag after the changed block; every other path leaves through
                        // "break input".
                        switch (enemyDefs[item][0]) {
                           case 31:
                              if (goldAmount != 3 && goldAmount != 10) {
                                 if (goldAmount != 4 && goldAmount != 12) {
                                    break input;
                                 }
                                 active = true;
                                 break input;
                              }
                              active = true;
                              break input;
                           case 32:
                              if (goldAmount != 3 && goldAmount != 10) {
                                 if (goldAmount != 4 && goldAmount != 12) {
                                    break input;
                                 }
                                 break;
                              }
                              active = true;
                              break input;
                           default:
                              break input;
                        }
                     }
                     active = true;
                  }
               }
            }

            updateTimers();
            flushFrame();
            // && binds tighter than ||, so screens 4 and 25 always return here, while screen 18
            // and game state 14 return only when not paused. Returning also skips the blinkTimer
            // and moveTargetY steps at the end.
            if (!gamePaused && currentScreen == 18 || !gamePaused && gameState == 14 || currentScreen == 4 || currentScreen == 25) {
               return;
            }

            if (currentScreen != 2 && currentScreen != 24) {
               if (gameState != 19) {
                  prepareCanvas();
                  beginPass();
                  int header = 0;
                  if (currentScreen == 0) {
                     header = 60;
                  }

                  // entries are centered vertically below the header
                  int y = screenHeight - header - animCount * 10 >> 1;
                  if (currentScreen == 0) {
                     y += 60;
                  }

                  for (int i = 0; i < animCount; i++) {
                     short item = enemyDefs[animIds[animTimer]][i + 6];
                     int style = 1;
                     // The selected entry uses style 0 on even blinkTimer values, which makes it
                     // blink. -1 keeps it steady.
                     if (animStep == i && ((blinkTimer & 1) == 0 || blinkTimer == -1)) {
                        style = 0;
                     }

                     // Kind 2 entries are spacers and only add 5 pixels.
                     if (enemyDefs[item][3] == 2) {
                        y += 5;
                     } else {
                        switch (enemyDefs[item][3]) {
                           case 1: {
                              if (enemyDefs[item][1] != -1) {
                                 boolean arrows = false;
                                 String label;
                                 if (enemyDefs[item][1] == -2) {
                                    label = labelFor(item);
                                 } else {
                                    label = lookupText(enemyDefs[item][1]);
                                 }

                                 fonts[0].measure(label);
                                 String value;
                                 switch (enemyDefs[item][1]) {
                                    case -2:
                                       value = "";
                                       switch (enemyDefs[item][0]) {
                                          case 8:
                                             break;
                                          default:
                                             value = " <(TBD)>";
                                             break;
                                       }
                                       break;
                                    case 539:
                                       value = soundOn ? lookupText(544) : lookupText(545);
                                       arrows = true;
                                       break;
                                    case 540:
                                       value = fadeActive ? lookupText(544) : lookupText(545);
                                       arrows = true;
                                       break;
                                    case 541:
                                       // -1 means no value and shows text 545; otherwise the
                                       // stored index is shown 1-based.
                                       value = bestScoreA > -1
                                             ? new StringBuffer().append("").append(bestScoreA + 1).toString() : lookupText(545);
                                       arrows = true;
                                       break;
                                    case 542:
                                       value = bestScoreB > -1
                                             ? new StringBuffer().append("").append(bestScoreB + 1).toString() : lookupText(545);
                                       arrows = true;
                                       break;
                                    case 543:
                                       value = musicEnabled ? lookupText(544) : lookupText(545);
                                       arrows = true;
                                       break;
                                    case 618:
                                    case 619:
                                       value = lookupText(620 + cardSettings[1]);
                                       arrows = true;
                                       break;
                                    case 626:
                                       value = CardGame.useExtended ? lookupText(603) : lookupText(604);
                                       arrows = true;
                                       break;
                                    case 627:
                                       value = new StringBuffer().append("").append(CardGame.winThreshold).toString();
                                       arrows = true;
                                       break;
                                    case 628:
                                       value = new StringBuffer().append("").append(CardGame.minCount).toString();
                                       arrows = true;
                                       break;
                                    case 629:
                                       value = new StringBuffer().append("").append(CardGame.strengthLimit).toString();
                                       arrows = true;
                                       break;
                                    case 630:
                                       value = CardGame.hasTrump ? lookupText(603) : lookupText(604);
                                       arrows = true;
                                       break;
                                    case 632:
                                       value = CardGame.allowKitty ? lookupText(603) : lookupText(604);
                                       arrows = true;
                                       break;
                                    case 633:
                                       value = new StringBuffer().append("").append(CardGame.speed).toString();
                                       arrows = true;
                                       break;
                                    case 634:
                                       value = new StringBuffer().append("").append(CardGame.deckSize).toString();
                                       arrows = true;
                                       break;
                                    case 635:
                                       // The flag is shown as the count 3 or 1.
                                       value = new StringBuffer().append("").append(CardGame.tripleMode ? 3 : 1).toString();
                                       arrows = true;
                                       break;
                                    case 1699:
                                       value = soundOn ? lookupText(1704) : lookupText(1705);
                                       arrows = true;
                                       break;
                                    default:
                                       value = "";
                                       break;
                                 }

                                 if (label != "") {
                                    drawText(fonts[0], style, label, 2, y, 20);
                                    drawText(fonts[0], style, value, screenWidth - 5, y, 24);
                                    // Arrows sit on either side of the right-aligned value, and
                                    // the left one is offset by Animation.lastWidth.
                                    if (arrows) {
                                       int width = Animation.lastWidth;
                                       drawSlantedFill(0, screenWidth - 5 - width - 1, y - 1, 6, 16777215);
                                       drawSlantedFill(1, screenWidth - 5 + 1, y - 1, 6, 16777215);
                                    }
                                    break;
                                 }
                                 drawText(fonts[0], style, value, screenWidth >> 1, y, 17);
                              }
                              break;
                           }
                           case 5: {
                              int height = fonts[0].getFontHeight();
                              int spacing = fonts[0].getLineSpacing();
                              int extra = 0;
                              String text;
                              if (enemyDefs[item][1] == -2) {
                                 text = labelFor(item);
                              } else {
                                 text = lookupText(enemyDefs[item][1]);
                              }

                              drawTextAligned(fonts[0], 0, text, screenWidth >> 1, y, screenWidth, screenHeight - y, 0, 17);
                              if (pageData != null) {
                                 // Multi-line text pushes later entries down by one line height
                                 // plus spacing for each extra wrapped line. Screens 10 and 29
                                 // then pin y to 122.
                                 extra = (height + spacing) * (pageData[0] - 1);
                              }
                              y += extra;
                              if (currentScreen != 10 && currentScreen != 29) {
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
                              fillBox(screenWidth - 80 >> 1, y, 80, height + spacing + 1);
                              graphics.setColor(16777215);
                              strokeBox(screenWidth - 80 >> 1, y - 1, 80, height + spacing + 1);
                              drawText(fonts[0], 0, ((StringBuffer) null).toString(), screenWidth >> 1, y + (spacing >> 1), 17);
                              fonts[0].measure(((StringBuffer) null).toString());
                              break;
                           }
                           case 9: {
                              if (enemyDefs[item][1] != -1) {
                                 int height = fonts[0].getFontHeight();
                                 String text;
                                 if (enemyDefs[item][1] == -2) {
                                    text = labelFor(item);
                                 } else {
                                    text = lookupText(enemyDefs[item][1]);
                                 }

                                 setTextY(y + height);
                                 drawTextAligned(fonts[0], 2, text, screenWidth - (screenWidth >> 5), y, screenWidth, screenHeight, 0, 24);
                              }
                              break;
                           }
                           case 10: {
                              if (enemyDefs[item][1] != -1) {
                                 int textStyle = style;
                                 int height = fonts[0].getFontHeight();
                                 String text;
                                 if (enemyDefs[item][1] == -2) {
                                    text = labelFor(item);
                                 } else {
                                    text = lookupText(enemyDefs[item][1]);
                                 }

                                 setTextY(y + height);
                                 // In this kind, unselected entries use style 2 instead of 1.
                                 if (textStyle == 1) {
                                    textStyle = 2;
                                 }
                                 drawText(fonts[0], textStyle, text, screenWidth >> 1, y, 17);
                              }
                              break;
                           }
                           default: {
                              if (!Menu.isAvailable() && enemyDefs[item][0] == 5 || enemyDefs[item][0] == 6) {
                                 // Cancels the +10 at the end of the loop so a hidden entry leaves
                                 // no gap. The || makes kind 6 hidden always, and kind 5 only when
                                 // Menu reports it unavailable.
                                 y -= 10;
                                 break;
                              }

                              if (enemyDefs[item][1] != -1) {
                                 String text;
                                 if (enemyDefs[item][1] == -2) {
                                    text = labelFor(item);
                                 } else {
                                    short textId = enemyDefs[item][1];
                                    text = lookupText(textId);
                                    // On screen 18, text 1703 is appended to ids 1701 and 1702.
                                    if (currentScreen == 18 && (textId == 1701 || textId == 1702)) {
                                       text = new StringBuffer().append(text).append(lookupText(1703)).toString();
                                    }
                                 }

                                 boolean emphasized = false;
                                 if (enemyDefs[item][1] == 518 || enemyDefs[item][1] == 520 || enemyDefs[item][1] == 521) {
                                    emphasized = true;
                                 }

                                 boolean marked = false;
                                 if (enemyDefs[item][1] == 519) {
                                    marked = true;
                                 }

                                 drawMenuItem(text, y, style, emphasized, marked);
                              }
                              break;
                           }
                        }

                        // The cursor sprite follows the selected entry except for kind 7. It is
                        // centered left of the text when isCellAligned holds, otherwise placed at
                        // x 22. It is drawn and animated only off screen 1 and for kinds other
                        // than 1.
                        if (animStep == i && enemyDefs[item][3] != 7) {
                           if (isCellAligned()) {
                              currentMenu.setOrigin(screenWidth / 2 - Animation.lastWidth / 2 - 8, y + 3);
                           } else {
                              currentMenu.setOrigin(22, y + 3);
                           }

                           if (currentScreen != 1 && enemyDefs[item][3] != 1) {
                              currentMenu.draw();
                              currentMenu.update();
                           }
                        }

                        y += 10;
                     }
                  }

                  endItems();
                  drawFrame();
               }

               active = false;
            }
            break;
      }

      // Only a value of exactly 0 steps to 1, and that step triggers a single flushFrame. -1 keeps
      // the timer off, and 1 or more is left as it is.
      if (blinkTimer > -1 && blinkTimer < 1 && ++blinkTimer == 1) {
         flushFrame();
      }

      // Same one-shot step as blinkTimer, but ending the buffer instead.
      if (moveTargetY > -1 && moveTargetY < 1 && ++moveTargetY == 1) {
         endBuffer();
      }
   }
}
