import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Globals extends Canvas implements Runnable {

	public static Graphics graphics = null;
	private static int gameState;
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static boolean drawFlag2;
	private static boolean flagZ;
	private static int hintIndex2;
	private static int loadFrame;
	public static byte[] dataBuffer;
	public static int[] palette;
	private static boolean needsUpdate;
	private static String hintText;
	private static int cornerRadius;
	private static int[][] markerPositions;
	private static GloftB4E1 midlet2;
	private static Animation[] spriteLoaders;
	public static Animation[] images;
	private static Animation[] textFonts;
	private static Animation[] fonts;
	public static Animation[] itemSprites;
	private static String[] dialogLines;
	public static boolean soundOn;
	private static int bestScoreA;
	public static int[] cardSettings;
	public static byte gamePhase;
	public static byte menuState;
	public static CardGame game;
	private static AiPlayer board;
	public static boolean active;
	private static boolean redrawPending;
	private static int networkIntent;
	private static int exitCode;
	private static boolean cursorVisible;
	public static boolean flagR;
	public static Globals instance;
	private static byte[] saveData;
	private static boolean compressedLoaded;
	private static SoundPlayer commandMenu;
	private static SoundPlayer optionMenu;
	public static SoundPlayer cursor;
	public static Image background;
	private static int[] animFrames;
	private static int goldAmount;
	private static boolean hintsEnabled;
	public static int cursor2;
	private static int lifeCount;
	private static int[] colors;
	private static int outlineCount;
	private static Animation leftSprite;
	private static Animation rightSprite;
	private static short[] pageData;
	private static int difficulty2;
	private static String currentPack;
	public static int[] scores;
	public static int animFrame;
	public static int animSide;
	public static boolean quitRequested;
	public static int highScore;
	public static int bestScore;
	public static AiPlayer currentUnit;

	private static void drawLineup() {
		Animation anim = images[2];
		Piece[] set2 = board.units;

		// Clamped to 0..units.length so the loop below never reads past the roster, even when
		// passedFlags[0] is negative or too large.
		int selectedIndex = Math.max(Math.min(game.passedFlags[0], set2.length), 0);
		int cnt = Math.min(board.countUnits(), 10);
		int frameHeight = anim.getFrameWidth(0);
		int spacing = frameHeight + 2;

		// When the row is wider than 118 pixels, the spacing shrinks so the row fits. For example,
		// a frame width of 14 with 10 units gives spacing 16 and width 158; the spacing drops by
		// 54/10 = 5 to 11, and the width becomes 113.
		int width = (cnt - 1) * spacing + frameHeight;
		if (width > 118) {
			spacing -= (width - 118 + frameHeight) / cnt;
			width = (cnt - 1) * spacing + frameHeight;
		}

		int xTemp = (screenWidth - width) >> 1;
		for (int i = 0; i < selectedIndex; i++) {
			if (set2[i] != null) {
				// palette holds each unit's y position here. It moves up 10 pixels per frame and
				// stops at 141, the resting row.
				palette[i] = Math.max(palette[i] - 10, 141);
				int ver = set2[i].kind;
				images[2].selectFrame(set2[i].color - 1);
				images[2].drawFrame(graphics, ver, xTemp, palette[i], 0, 0, 0);
				xTemp += spacing;

				// Clears any lift offset so the roster starts level after this lineup animation.
				set2[i].score = 0;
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
	 * score acts as a vertical lift: a unit is drawn at y = 141 - score. Selected units rise by 3
	 * per frame up to 6, and unselected ones settle back toward 0 in steps of 3.
	 */
	private static void drawRoster() {
		Animation anim = images[2];
		Piece[] roster = board.units;

		int numUnits = 0;
		int spacing = 0;
		int width = 0;
		int frameWidth = 0;

		// Mode 3 shows a scrolling window of at most 8 units, so the layout width is based on that
		// count.
		if (game.gameMode == 3) {
			numUnits = board.countUnits() > 8 ? 8 : board.countUnits();
		} else {
			numUnits = board.countUnits();
		}

		frameWidth = anim.getFrameWidth(0);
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
		if (menuState != 7 && game.nudgeLeft == 0) {
			cursor.seek(0, -1);
		}

		if (game.gameMode == 3) {
			int k = 0;
			int rosterLen = roster.length;
			// bestScore serves as the index of the first unit in the visible window. Null slots
			// are skipped and do not count toward the 8 shown.
			for (int i = bestScore; i < rosterLen; i++) {
				if (roster[i] != null) {
					if (roster[i].selected || roster[i].locked) {
						needsUpdate = true;
					}

					if ((menuState == 5 || menuState == 9) && (roster[i].selected || roster[i].locked) && (lifeCount == 1 || lifeCount == 3)) {
						if (roster[i].score < 6) {
							roster[i].score += 3;
						} else {
							roster[i].score = 6;
						}
					}

					if (!roster[i].selected && !roster[i].locked) {
						if (roster[i].score > 3) {
							roster[i].score -= 3;
							needsUpdate = true;
						} else if (roster[i].score < -3) {
							roster[i].score += 3;
							needsUpdate = true;
						} else {
							roster[i].score = 0;
						}
					}

					// at most 8 units are shown at once
					if (k < 8) {
						int ver = 141 - roster[i].score;
						int ver2 = roster[i].kind;
						images[2].selectFrame(roster[i].color - 1);
						images[2].drawFrame(graphics, ver2, startX, ver, 0, 0, 0);

						if (i == cursor2 && (menuState == 5 || menuState == 9)) {
							cursor.setOrigin(startX - 1, ver + 1);
							// The cursor is shown only while the unit is not lowered.
							if (roster[i].score > -1 && lifeCount != 4) {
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
					int ver = roster[i].kind;
					images[2].selectFrame(roster[i].color - 1);
					if (roster[i].selected || roster[i].locked) {
						needsUpdate = true;
					}

					if (menuState == 5) {
						if (roster[i].selected && lifeCount == 1) {
							if (roster[i].score < 6) {
								roster[i].score += 3;
							} else {
								roster[i].score = 6;
							}
						}
					} else if (menuState == 2) {
						if (board.selection == i && lifeCount == 1) {
							if (roster[i].score < 6) {
								roster[i].score += 3;
								needsUpdate = true;
							} else {
								roster[i].score = 6;
							}
						}
					}

					if (!roster[i].selected) {
						if (roster[i].score > 3) {
							roster[i].score -= 3;
							needsUpdate = true;
						} else if (roster[i].score < -3) {
							roster[i].score += 3;
							needsUpdate = true;
						} else {
							roster[i].score = 0;
						}
					}

					int ver2 = 141 - roster[i].score;
					// Units lowered to -18 or below are hidden, but xPos still advances, so the
					// other units keep their places.
					if (roster[i].score > -18) {
						images[2].drawFrame(graphics, ver, xPos, ver2, 0, 0, 0);
						if (i == cursor2 && menuState == 5) {
							cursor.setOrigin(xPos - 1, ver2 + 1);
							if (roster[i].score > -1) {
								cursor.draw();
								cursor.update();
							}
						}
					}
					xPos += spacing;
				}
			}
		}

		// In mode 3 the scroll arrows show only when there is more to scroll: right while units
		// remain past the window, left once the window has moved. Other modes show both arrows
		// whenever more than 8 units exist.
		if (game.gameMode == 3) {
			if (board.countUnits() > 8) {
				int startX2 = (screenWidth - width) >> 1;
				if (board.countUnits() > 8 + bestScore) {
					optionMenu.setOrigin(startX2 + width - 1, 141);
					optionMenu.draw();
					optionMenu.update();
				}
				if (bestScore > 0) {
					commandMenu.setOrigin(startX2 - 1, 141);
					commandMenu.draw();
					commandMenu.update();
				}
			}
		} else if (board.countUnits() > 8) {
			int startX2 = (screenWidth - width) >> 1;
			optionMenu.setOrigin(startX2 + width - 1, 141);
			commandMenu.setOrigin(startX2 - 1, 141);
			optionMenu.draw();
			optionMenu.update();
			commandMenu.draw();
			commandMenu.update();
		}
	}

	private static void loadHintText() {
		hintText = game.getCurrentPlayer().describe();
	}

	private static void showHint() {
		if (hintText == null) {
			return;
		}

		// Seat 0 never gets a bubble, but cursorVisible is set either way.
		if (game.getCurrentPlayer().index > 0) {
			String text = hintText;
			int x = markerPositions[game.getCurrentPlayer().index][0];
			int y = markerPositions[game.getCurrentPlayer().index][1];
			drawBubble(text, x, y, true, game.getCurrentPlayer().index);
		}
		cursorVisible = true;
	}

	private static void showHintFor(AiPlayer lf) {
		if (hintText == null) {
			return;
		}

		if (lf.index > 0) {
			drawBubble(hintText, markerPositions[lf.index][0], markerPositions[lf.index][1], true, lf.index);
		}
		cursorVisible = true;
	}

	/**
	 * The bubble is 25 to 128 pixels wide and at least 14 pixels tall. When it would cross a
	 * screen edge, it is shifted back inside and the tail anchor x moves with it.
	 */
	private static void drawBubble(String text, int x, int y, boolean withTail, int side) {
		Animation anim = fonts[0];

		int tailSide = side;
		int tailX = 0;

		// Text is clipped to the space right of x only for bubbles without a tail.
		if (!withTail) {
			text = anim.clipText(text, screenWidth - x);
		}

		anim.setText(text);
		anim.setAlign(6);

		int w = Math.max(Animation.textWidth() + 10, 25);
		if (w > 128) {
			w = 128;
		}

		int h = Math.max(Animation.textHeight() + 5, 14);
		int ver = x - (w >> 1);
		// For example, x = 10 and w = 40 give ver = -10, so x becomes 21 and the box starts at 1.
		if (ver < 0) {
			x += Math.abs(ver) + 1;
			ver = 1;
		} else if (ver + w > screenWidth) {
			x = screenWidth - (w >> 1) - 1;
			ver = screenWidth - w - 1;
		}

		graphics.setColor(16777215);
		graphics.fillRoundRect(ver, y, w, h, cornerRadius, cornerRadius);

		graphics.setColor(0);
		graphics.drawRoundRect(ver, y, w, h, cornerRadius, cornerRadius);

		if (withTail) {
			graphics.setColor(0);
			// Side 1 tips the tail 4 pixels right, side 3 tips it 4 left, and side 2 points it
			// straight down.
			switch (tailSide) {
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

		anim.drawText(graphics, text, x, y + (h >> 1), 3);
	}

	private static void drawDialog(String topText, String leftClickText, String rightClickText, boolean leftClickActive) {
		Animation anim = fonts[0];
		int ascent = anim.getAscent();
		int descent = anim.getDescent();
		pageData = anim.wrapText(topText, screenWidth - 5);

		// The panel height allows the wrapped lines plus 3 more: one for spacing and two for the
		// prompt lines. The first entry of pageData is used as the line count.
		int heightFor = (pageData[0] + 3) * (ascent + descent);
		int yTemp = (screenHeight - heightFor) >> 1;
		fillBackdrop(0, yTemp, screenWidth, heightFor);

		if (gameState == 9) {
			clearBackground();
		} else if (gameState == 5) {
			graphics.setColor(16777215);
			fillRect(0, 0, screenWidth, screenHeight);
		}

		if (gameState != 5) {
			graphics.setColor(312551);
			fillRect(0, yTemp, screenWidth, heightFor + 1);
			graphics.setColor(16777215);
			drawRect(0, yTemp, screenWidth - 1, heightFor - 1);
		}

		yTemp += (ascent + descent) >> 1;

		if (gameState == 4 || gameState == 5) {
			drawTextAligned(fonts[0], 3, topText, screenWidth >> 1, yTemp, screenWidth - 10, (ascent + descent) * 3, 0, 17);
		} else {
			drawTextAligned(fonts[0], 0, topText, screenWidth >> 1, yTemp, screenWidth - 5, (ascent + descent) * 3, 0, 17);
		}

		int height3 = yTemp + (((ascent + descent) * pageData[0]) + (descent << 1));

		// Only the active choice gets the prompt marker. The left choice sits on the first prompt
		// line and the right one on the line below.
		if (leftClickActive) {
			anim.setText(leftClickText);
			drawPromptLine(height3);
		} else {
			anim.setText(rightClickText);
			drawPromptLine(height3 + (ascent + descent));
		}

		if (gameState == 4 || gameState == 5) {
			anim.setAlign(leftClickActive ? 1 : 3);
		} else {
			anim.setAlign(!leftClickActive ? 0 : 1);
		}

		anim.drawText(graphics, leftClickText, screenWidth >> 1, height3, 17);

		if (gameState == 4 || gameState == 5) {
			anim.setAlign(leftClickActive ? 3 : 1);
		} else {
			anim.setAlign(leftClickActive ? 0 : 1);
		}

		anim.drawText(graphics, rightClickText, screenWidth >> 1, height3 + (ascent + descent), 17);

		redrawPending = false;
		fillBackdrop(0, 0, screenWidth, screenHeight);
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
			int halfSize = size >> 1;
			x -= halfSize;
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
			// Index 4 is an alias for seat 0's value. That value draws the background image
			// instead of a sprite.
			if (index == 4) {
				index = game.seatValues[0];
			}

			if (index == game.seatValues[0]) {
				graphics.drawImage(background, x, y, 0);
				return;
			}

			if (index == 0) {
				drawFlag = true;
			}

			itemSprites[index].drawSprite(graphics, 0, x, y, drawFlag ? 1 : 0);
			return;
		} catch (Exception e) {
			return;
		}
	}

	private void init(Object obj) {
		instance = this;
		midlet2 = (GloftB4E1) obj;

		spriteLoaders = new Animation[2];
		images = new Animation[10];
		textFonts = new Animation[3];
		itemSprites = new Animation[4];
		fonts = new Animation[2];
		dialogLines = new String[9];

		cardSettings = new int[6];
		exitCode = 0;
		soundOn = false;
		active = true;
		redrawPending = true;
		Animation.shortTable = new short[200];

		// loadAssets runs before the loadSprite calls that follow.
		loadAssets();
		loadSprite(true, 1, 1);
		loadSprite(true, 2, 2);
		loadSprite(true, 3, 3);
		loadSprite(true, 4, 4);
		loadSprite(true, 5, 5);
		loadSprite(false, 6, 18);
		loadSprite(false, 7, 19);

		for (int i = 0; i < 10; i++) {
			loadSprite(false, i + 48, i + 6);
		}

		loadSprite(false, 42, 16);
		loadSprite(false, 35, 17);

		animFrames = new int[4];
		// -1 marks these values as not yet set.
		hintIndex2 = -1;
		loadFrame = -1;
		goldAmount = -1;
		networkIntent = -1;
	}

	private static void resetGame() {
		int level = 0;
		// Values 0 to 6 map to themselves; anything else gives level 0.
		switch (difficulty2) {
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

		loadPackPart(currentPack, 4);

		Menu.setLevel(getString(2049), level);
		System.gc();
		resetScreen();
		hintsEnabled = false;
		loadCompressed();

		// The key is handled while active is still true; active is cleared after that.
		handleKey(19);
		active = false;
	}

	private static void loadState(int state) {
		// states from 14 on prepare the player of seat (state - 14)
		int state2 = state;
		// Every state above 14 runs the seat branch, which uses state - 14 as the player index.
		if (state2 > 14) {
			state2 = 14;
		}

		AiPlayer lf;
		switch (state2) {
		case 0:
			loadPackPart(currentPack, 2);
			break;
		case 1:
			resetScreen();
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

			// The game must exist before the board is built from it, and saved values are applied
			// before dealToPlayers runs.
			game = new CardGame(cardSettings);

			board = new AiPlayer((byte) 4, game, 0);

			game.printSeating();

			if (compressedLoaded && isFlagSet(type)) {
				// The save is read once and kept for later loads.
				if (saveData == null) {
					saveData = loadCompressed();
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
					game.seatValues[0] = saveData[offset + 3];
					game.seatValues[1] = saveData[offset + 3 + 1];
					game.seatValues[2] = saveData[offset + 3 + 2];
					game.seatValues[3] = saveData[offset + 3 + 3];
					switch (cardSettings[3]) {
					case 0:
						// Single-byte reads are signed, so stored values beyond 127 come back
						// negative.
						CardGame.useExtended = saveData[offset + 8] == 1;
						CardGame.winThreshold = saveData[offset + 12];
						CardGame.callLimit = saveData[offset + 16];
						CardGame.minCount = saveData[offset + 20];
						break;
					case 1:
						CardGame.allowKitty = saveData[offset + 8] == 1;
						CardGame.strengthLimit = saveData[offset + 12];
						CardGame.speed = saveData[offset + 16];
						break;
					case 2:
						CardGame.cycleLength = saveData[offset + 8];
						break;
					case 3:
						CardGame.soundOn = saveData[offset + 8] == 1;
						break;
					}
				}

				if (cardSettings[3] != 1) {
					game.roundIndex = saveData[offset + 7];
				}

				switch (cardSettings[3]) {
				case 0:
					game.handScores[0] = saveData[offset + 24];
					game.handScores[1] = saveData[offset + 28];
					game.handScores[2] = saveData[offset + 32];
					game.handScores[3] = saveData[offset + 36];
					game.handScores[4] = saveData[offset + 40];
					game.handScores[5] = saveData[offset + 44];
					break;
				case 1:
					game.handStrength[0] = readInt(offset + 24);
					game.handStrength[1] = readInt(offset + 28);
					game.handStrength[2] = readInt(offset + 32);
					game.handStrength[3] = readInt(offset + 36);
					break;
				case 2:
					game.scoreTotals[0] = readInt(offset + 24);
					game.scoreTotals[1] = readInt(offset + 28);
					game.scoreTotals[2] = readInt(offset + 32);
					game.scoreTotals[3] = readInt(offset + 36);
					break;
				case 3:
					game.kittyCounts[0] = saveData[offset + 24];
					game.kittyCounts[1] = saveData[offset + 28];
					game.kittyCounts[2] = saveData[offset + 32];
					game.kittyCounts[3] = saveData[offset + 36];
					break;
				}
			}

			game.dealToPlayers(board);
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

			loadEntry("/8");
			leftSprite.load(loadBytes(0), 0);
			rightSprite.load(loadBytes(8), 0);
			nextStep();
			break;
		case 8:
			flagZ = true;
			break;
		case 9:
			break;
		case 10:
			byte[] c = game.getPassedFlags();
			loadEntry("/7");
			for (int i = 0; i < c.length; i++) {
				int b = c[i];
				// Flags of -1 are skipped. Each sprite loads only once, and a flag must be a valid
				// index into itemSprites, which has 4 entries.
				if (b != -1 && itemSprites[b + 0] == null) {
					itemSprites[b + 0] = new Animation();
					itemSprites[b + 0].load(loadBytes(b + 0), 0);
				}
			}

			nextStep();
			break;
		case 11:
			loadEntry("/6");
			images[2] = new Animation();
			images[2].load(loadBytes(2), 0);
			images[3] = new Animation();
			images[3].load(loadBytes(3), 0);
			images[4] = new Animation();
			images[4].load(loadBytes(4), 0);
			images[5] = new Animation();
			images[5].load(loadBytes(5), 0);
			images[9] = new Animation();
			images[9].load(loadBytes(9), 0);

			byte[] buf = loadBytes(6);
			byte[] buf2 = loadBytes(7);
			byte buf3[] = loadBytes(8);
			// Entries 6 to 8 become frames 0 to 2 of images[2], the unit sprite used by the roster
			// drawing.
			images[2].setFrameData(0, buf);
			images[2].setFrameData(1, buf2);
			images[2].setFrameData(2, buf3);
			if (game.gameMode == 0) {
				images[1] = new Animation();
				images[1].load(loadBytes(1), 0);
			}

			if (game.gameMode == 3) {
				images[0] = new Animation();
				images[0].load(loadBytes(0), 0);
			}

			nextStep();
			break;
		case 12:
			// These use images[5] and images[9], so state 11 must have run first.
			commandMenu = new SoundPlayer(images[5], 0, 141);
			commandMenu.seek(0, -1);
			optionMenu = new SoundPlayer(images[5], 0, 141);
			optionMenu.seek(1, -1);
			cursor = new SoundPlayer(images[9], 0, 0);
			break;
		case 13:
			bestScoreA = game.getSeat();
			SoundPlayer.loadSound("/3", 1);
			SoundPlayer.loadSound("/3", 2);
			nextStep();
			break;
		case 14:
			AiPlayer[] players = game.players;
			int index2 = state - 14;
			players[index2].attachView();
			lf = players[index2];
			lf.setStatus((byte) 1);
			needsUpdate = true;
			break;
		}
	}
}
