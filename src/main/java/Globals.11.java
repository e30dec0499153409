import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Globals extends Canvas implements Runnable {
	public static Graphics graphics = null;
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static long lastFrameMs;
	static int frameDelta;
	private static long lastFrameTime;
	private static int elapsedTime;
	private static int blinkTick;
	private static byte[] keyStates;
	private static byte[] cursorFlags;
	private static Hashtable imageCache;
	private static Hashtable imageCache2;
	private static int bufferSize = 256;
	private static InputStream resourceStream;
	public static byte[] dataBuffer;
	public static int[] palette;
	private static boolean bottomPanelDirty;
	private static int[][] markerPositions;
	private static String messageText;
	private static int markerY;
	public static Animation[] images;
	private static Animation[] fonts;
	public static int[] cardSettings;
	public static byte gamePhase;
	public static byte menuState;
	public static CardGame game;
	public static boolean active;
	private static boolean redrawPending;
	public static boolean paused3;
	private static boolean fireHeld;
	private static int timer;
	private static int countdownTimer;
	private static boolean cursorVisible;
	public static boolean flagR;
	public static SoundPlayer sound;
	public static SoundPlayer cursor;
	public static Image background;
	private static int dialogId;
	public static int cursor2;
	private static int lifeCount;
	private static boolean bossDefeated;
	private static int frameCounter;
	public static int[] scores;
	private static int[][] buttonRects;
	private static int[] arrowRect;
	public static int animFrame;
	public static int animSide;
	private static int[] barColorsLeft;
	private static int[] barColorsRight;
	private static int hintTimer;
	private static int alertTimer;
	public static int selectedSlot;

	private static void drawGameState() {
		if (gamePhase >= 8 && gamePhase <= 10 && game.getCurrentPlayer().isStandardMode()) {
			active = true;
			redrawPending = true;
		}
		if (game.anyPlayerDone() && !flagR) {
			active = true;
			redrawPending = true;
		}
		if (active) {
			redrawPending = true;
		}
		if (active) {
			redrawPanel();
			// Returning here leaves active set, because it is cleared only at the end of this
			// method, so the panel is redrawn again next frame.
			if (paused3) {
				return;
			}
			if (bottomPanelDirty) {
				graphics.setColor(0);
				graphics.fillRect(0, 122, 128, 38);
			}
			if (gamePhase > 3) {
				if (!paused3) {
					if (gamePhase <= 7) {
						bossDefeated = false;
					}
					if (flagR) {
						bossDefeated = false;
					}
					// The notice stays only for seat 0 outside phase 11.
					if (bossDefeated && (game.currentSeat != 0 || gamePhase == 11)) {
						bossDefeated = false;
					}
					if (bossDefeated) {
						if (game.gameMode == 0) {
							drawText(fonts[0], -1, getText(1842), 97, 20, 3);
						} else {
							drawText(fonts[0], -1, getText(1842), 97, 11, 3);
						}
					}
					if (game.gameMode == 0) {
						int lastIndex = game.phaseIndex();
						for (int index = 0; index <= lastIndex; index++) {
							// Icons are frameWidth+2 apart: with a 10-pixel frame, index 2 sits at
							// x 31.
							images[1].draw(graphics, index, 7 + index * (images[1].frameWidth(0) + 2), 10, 0);
							if (index < lastIndex) {
								images[2].draw(graphics, 42, 7 + index * (images[1].frameWidth(0) + 2), 10, 0, 0, 0);
								// Negative team scores are shown as 0.
								drawText(fonts[0], 0, new StringBuffer().append("").append(Math.max(game.teamScores[index], 0)).toString(),
										7 + index * (images[1].frameWidth(0) + 2), 12, 3);
							}
						}
					} else if (game.gameMode == 1) {
						int count = 0;
						Animation font = fonts[0];
						boolean hasDone;
						if (menuState == 5 && (hasDone = game.players[0].done)) {
							try {
								int found = 0;
								for (int index = 0; index < game.players[0].units.length; index++) {
									if (game.players[0].units[index] != null && game.players[0].units[index].selected) {
										found = 1;
										break;
									}
								}
								if (found != 0) {
									drawText(font, 0, getText(1625), 4, 11, 6);
								}
							} catch (Exception e) {}
						}
					} else if (game.gameMode == 3) {
						if (gamePhase >= 4 && gamePhase <= 16 && game.getPhase() > 1) {
							Graphics gfx = graphics;
							int x;
							if (selectedSlot == -1) {
								x = 38;
							} else {
								// -1 means no slot is selected and uses the fixed x of 38.
								x = 26 + selectedSlot;
							}
							images[2].setFrame(0);
							images[2].draw(gfx, x, markerY, 0, 0);
							// The box is on for 3 of every 6 ticks.
							if (selectedSlot != -1 && lifeCount == 4 && blinkTick % 6 < 3) {
								graphics.setColor(16777136);
								drawFrameBox(markerY, 1, 14, 20);
							}
							if (menuState == 5 && canInteract()) {
								Animation font;
								drawText(font = fonts[0], 0, getText(1624), 4, 11, 6);
							}
						}
					} else if (game.gameMode == 2) {
						drawText(fonts[0], 1, getText(1626), 26, 12, 3);
						if (game.kitty[4] != null) {
							drawIcon(graphics, game.kitty[4].suit, game.kitty[4].rank, 0, CardGame.cardPositions[4][0], CardGame.cardPositions[4][1]);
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
						drawText(fonts[0], 0, new StringBuffer().append("").append(game.handScores[0]).toString(), 86, 6, 17);
						drawText(fonts[0], 0, new StringBuffer().append("").append(game.handScores[1]).toString(), 109, 6, 17);
					}
				}
				if (game.getPhase() > 1) {
					// The roster strip is redrawn when marked dirty or for any menu state other
					// than -1, 0, 1, 3, 6 and 7.
					if (bottomPanelDirty || menuState != -1 && menuState != 0 && menuState != 3 && menuState != 6 && menuState != 7 && menuState != 1) {
						bottomPanelDirty = false;
						graphics.setColor(0);
						graphics.fillRect(0, 122, 128, 38);
						drawRoster();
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
		// Cases that exit with "break dispatch" skip the drawCounters check below; cases 6 and 7
		// use a plain break, so only they (and a phase with no case) reach it.
		dispatch: {switch (gamePhase) {
			case 4:
				if (game.getPhase() > 2 && game.getPhase() < 5 && fireHeld && active) {
					
				}
				break dispatch;
			case 6:
				if (dialogId < 4000) {
					if (game.partnerSeat == 0) {
						AiPlayer target = game.getPlayer(game.leadSeat);
						drawBubble(new StringBuffer().append(getText(1837)).append("\n").append(getText(1838)).toString(),
								markerPositions[target.index][0], markerPositions[target.index][1], true, target.index);
					} else if (game.leadSeat == 0) {
						AiPlayer target = game.getPlayer(game.partnerSeat);
						drawBubble(new StringBuffer().append(getText(1839)).append("\n").append(getText(1840)).toString(),
								markerPositions[target.index][0], markerPositions[target.index][1], true, target.index);
					} else {
						AiPlayer target = game.getPlayer(game.leadSeat);
						drawBubble(getText(1837),
								markerPositions[target.index][0], markerPositions[target.index][1], true, target.index);
						AiPlayer second = game.getPlayer(game.partnerSeat);
						drawBubble(getText(1839),
								markerPositions[second.index][0], markerPositions[second.index][1], true, second.index);
					}
				}
				break;
			case 7:
				break;
			case 8:
				cursorVisible = true;
				break dispatch;
			case 9:
				if (game.gameMode != 3 && active) {
					if (current.isStandardMode()) {
						showHint();
					} else if (game.stage < 0 && game.gameMode == 0 && !current.isStandardMode()) {
						if (hintTimer < 3000) {
							int targetIndex;
							AiPlayer other;
							int found = 0;
							// Player 0 is skipped, and found limits this to one bubble, for the
							// first listed target of the first opposing player.
							for (int index = 1; index < game.players.length; index++) {
								if ((other = game.players[index]).group != current.group) {
									for (int slot = 0; slot < other.targetTypes.length; slot++) {
										if (other.targetTypes[slot] != -1 && found == 0) {
											found = 1;
											frameCounter = (targetIndex = other.targetTypes[slot]) + 1;
											drawBubble(formatString(1835), markerPositions[other.index][0], markerPositions[other.index][1], true, other.index);
										}
									}
								}
							}
						}
						AiPlayer opponent;
						// findOpponent is called only while alertTimer is below 3000.
						if (alertTimer < 3000 && (opponent = current.findOpponent()).kind != -1) {
							drawBubble(getText(1836), markerPositions[opponent.index][0], markerPositions[opponent.index][1], true, opponent.index);
						}
					}
				}
				break dispatch;
			case 10:
				if (game.gameMode != 3 && game.gameMode != 2) {
					if (active && current.isStandardMode() && !cursorVisible) {
						showHint();
					}
				} else {
					cursorVisible = true;
				}
				if (current.isStandardMode()) {
					if (countdownTimer >= 0) {
						// This counts down by a fixed 10 per frame, not by frameDelta, so the
						// delay depends on frame count; the cursor shows once it drops below zero.
						countdownTimer -= 10;
						break dispatch;
					}
					cursorVisible = true;
					break dispatch;
				}
				cursorVisible = true;
				break dispatch;
			case 12:
				if (active) {
					setLayer(4, 3);
					drawStatusPanel();
					drawMenuPanel();
					// The highlight shows on ticks 7 to 11 of every 12.
					if (game.gameMode == 0 && blinkTick % 12 > 6) {
						drawSelectionHighlight();
					}
					if (timer > 2000 || game.gameMode != 0) {
						Object placeholder = null;
						// phaseCounter is capped at 3 before it indexes leadOrder and teamScores.
						if (game.gameMode == 0 && game.phaseCounter <= 3) {
							AiPlayer leader = game.getPlayer(game.leadOrder[game.phaseCounter]);
							String label;
							if (game.teamScores[game.phaseCounter] > 0) {
								label = new StringBuffer().append(getText(1718)).append(Math.abs(game.teamScores[game.phaseCounter]))
										.append(getText(1719)).append(getText(1603 + game.phaseCounter)).toString();
							} else if (game.teamScores[game.phaseCounter] == 0) {
								label = new StringBuffer().append(getText(1603 + game.phaseCounter)).append(getText(1720)).toString();
							} else {
								label = new StringBuffer().append(getText(1603 + game.phaseCounter)).append(": ")
										.append(getText(1722)).toString();
							}
							game.countBidPoints(leader);
							if (!game.message.equals("\n")) {
								new StringBuffer().append(label).append(game.message).toString();
							}
						}
					}
					if ((game.gameMode != 0 || game.phaseCounter >= 4) && sound.isFinished()) {
						drawHint();
					}
					drawSelectionMarkers();
				}
				// In mode 2 a double only sets roundDone, and the layer is set from roundDone on a
				// later frame; other modes have the layer overwritten by the isRoundOver check
				// below.
				if (game.gameMode == 2 && game.lastWasDouble) {
					game.roundDone = true;
				} else if (game.roundDone) {
					setLayer(-1, 3);
				}
				if (game.gameMode != 2) {
					if (game.isRoundOver()) {
						setLayer(-1, 3);
					} else {
						setLayer(4, 3);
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
				drawText(fonts[0], 1, messageText, screenWidth >> 1, screenHeight >> 1, 3);
				break dispatch;
		default:
			break dispatch;
		}
			if (game.getPhase() > 2 && game.getPhase() < 5) {
				drawCounters();
			}
		}
		if ((active || redrawPending) && gamePhase > 2 && (game.gameMode != 0 || current.isAltMode() && gamePhase < 10 && game.stage != 2 && game.stage != 4)) {
			drawMenu();
		}
		if (active) {
			drawResultPanel();
		}
		if (active) {
			drawFrame();
			// Clearing active here makes the next frame draw only if one of the checks at the top
			// sets it again.
			active = false;
		}
	}

	/**
	 * Draws the end-of-round table only when flagR is set; mode 0 gets a status panel and a line
	 * of text instead.
	 */
	private static void drawResultPanel() {
		if (game.gameMode == 1 && menuState == 8) {
			return;
		}
		if (!flagR) {
			return;
		}
		if (game.gameMode == 0) {
			drawStatusPanel();
			drawText(fonts[0], -1, getText(1843), screenWidth >> 1, screenHeight - 20, 3);
			return;
		}
		// These defaults are for mode 2 (which also moves the top up to 15); other modes use a
		// narrower panel at x 16 with shorter rows.
		int panelLeft = -6;
		int panelTop = 20;
		int panelWidth = 140;
		int lineY = 108;
		int rowHeight = 35;
		int spare1 = 0;
		int spare2 = 0;
		int spare3 = 0;
		if (game.gameMode != 2) {
			panelLeft = 16;
			panelWidth = 96;
			rowHeight = 18;
		} else {
			panelTop -= 5;
		}
		applyColor(312551);
		graphics.setColor(16743936);
		// Header labels are centred 44 apart, at panelLeft+26, +70 and +114.
		int labelX = panelLeft + 4 + 22;
		int labelY = panelTop + 5 + 8;
		if (game.gameMode == 2) {
			drawText(fonts[0], 1, getText(1617), labelX, labelY, 3);
		} else {
			drawText(fonts[0], 1, getText(1617), labelX, labelY, 3);
		}
		labelX += 44;
		if (game.gameMode == 2) {
			drawText(fonts[0], 1, getText(1688), labelX, labelY, 3);
		} else {
			drawText(fonts[0], 1, getText(1619), labelX, labelY, 3);
		}
		labelX += 44;
		if (game.gameMode == 2) {
			drawText(fonts[0], 1, getText(1689), labelX, labelY, 3);
		}
		int cellX = panelLeft + 4;
		int cellY = panelTop + 4 + 16;
		int rowCount = 0;
		for (int slot = 0; slot < game.players.length; slot++) {
			// Players with bit 0x20 in status get no row.
			if ((game.players[slot].status & 0x20) == 0) {
				if (game.gameMode == 2) {
					drawIcon(game.players[slot].owner, cellX, cellY);
				} else {
					drawIcon(game.players[slot].owner, cellX, cellY);
				}
				// The +66 and then +44 steps centre each value under its header label.
				cellX += 66;
				if (game.gameMode == 2) {
					drawText(fonts[0], 0, new StringBuffer().append("").append(game.trickCounts[slot]).toString(), cellX, cellY + 8, 3);
				} else if (game.gameMode == 1) {
					drawText(fonts[0], 0, new StringBuffer().append("").append(game.handStrength[slot]).toString(), cellX, cellY + 8, 3);
				} else if (game.gameMode == 3) {
					setLayer(4, -1);
					drawText(fonts[0], 0, new StringBuffer().append("").append(game.players[slot].countUnits()).toString(), cellX, cellY + 8, 3);
				}
				cellX += 44;
				int flag = 0;
				if (game.gameMode == 2) {
					// Colour index 1 marks a pass count equal to the trick count, 6 one above it,
					// and 0 one below.
					if (game.passCounts[slot] == game.trickCounts[slot]) {
						flag = 1;
					} else if (game.passCounts[slot] > game.trickCounts[slot]) {
						flag = 6;
					}
					drawText(fonts[0], flag, new StringBuffer().append("").append(game.passCounts[slot]).toString(), cellX, cellY + 8, 3);
				}
				cellX = panelLeft + 4;
				if (game.gameMode == 2) {
					graphics.drawLine(panelLeft + 4, cellY, panelLeft + panelWidth - 5, cellY);
				} else {
					graphics.drawLine(panelLeft + 4, cellY, panelLeft + panelWidth - 5, cellY);
				}
				cellY += 16;
				rowCount++;
			}
		}
		if (game.gameMode == 3) {
			drawText(fonts[0], 0, getText(1623), panelLeft + 4 + 22, cellY + 8, 3);
			drawText(fonts[0], 0, new StringBuffer().append("").append(game.countKittyCards()).toString(), panelLeft + 4 + 22 + 44, cellY + 8, 3);
			graphics.drawLine(panelLeft + 4, cellY, panelLeft + panelWidth - 5, cellY);
		}
		// One 16-pixel row per shown player plus the header: four players give 80, and mode 3 adds
		// 16 for the kitty row.
		int height = 16 * (rowCount + 1);
		if (game.gameMode == 3) {
			height += 16;
		}
		if (game.gameMode == 2) {
			graphics.drawLine(panelLeft + 44 + 4, panelTop + 4, panelLeft + 44 + 4, panelTop + 4 + height);
			graphics.drawLine(panelLeft + 88 + 4, panelTop + 4, panelLeft + 88 + 4, panelTop + 4 + height);
			drawRoundFrame(panelLeft, panelTop + 4, panelWidth, height + 4, false);
		} else {
			graphics.drawLine(panelLeft + 44 + 4, panelTop + 4, panelLeft + 44 + 4, panelTop + 4 + height);
			graphics.drawLine(panelLeft + 88 + 4, panelTop + 4, panelLeft + 88 + 4, panelTop + 4 + height);
			drawRoundFrame(panelLeft, panelTop + 4, panelWidth, height + 4, false);
		}
		drawText(fonts[0], -1, getText(1843), 97, 14, 3);
		if (game.gameMode == 3) {
			return;
		}
		if (game.gameMode == 2) {
			lineY -= 10;
		}
		if (game.gameMode == 2) {
			// Mode 2 shows the round 1-based; with lineY 98 and rowHeight 35 the two lines sit at
			// y 111 and 123.
			drawText(fonts[0], 1, new StringBuffer().append(getText(1690)).append(game.roundIndex + 1).append(" / ").append(CardGame.cycleLength).toString(),
					screenWidth >> 1, lineY + (rowHeight >> 2) + 5, 3);
			drawText(fonts[0], 1, new StringBuffer().append(getText(1691)).append(game.currentDealCount()).toString(),
					screenWidth >> 1, lineY + (rowHeight >> 1) + (rowHeight >> 2), 3);
		} else if (game.gameMode == 1) {
			// Mode 1 shows roundIndex as stored, at y 108+9-1 = 116.
			drawText(fonts[0], 1, new StringBuffer().append(getText(1690)).append(game.roundIndex).toString(),
					screenWidth >> 1, lineY + (rowHeight >> 1) - 1, 3);
		}
		setLayer(4, -1);
	}

	/**
	 * -1 marks a slot as empty; drawSelectionMarkers skips negative entries.
	 */
	private static void clearSelections() {
		for (int index = scores.length - 1; index > -1; index--) {
			scores[index] = -1;
		}
	}

	private static void drawSelectionMarkers() {
		switch (game.gameMode) {
			case 0:
				for (int slot = 0; slot < 2; slot++) {
					if (scores[slot] >= 0) {
						// In mode 0 each score is an index into buttonRects.
						sound.setOrigin(buttonRects[scores[slot]][0], buttonRects[scores[slot]][1]);
						sound.draw();
					}
				}
				break;
			case 1:
				for (int slot = 0; slot < 4; slot++) {
					if (scores[slot] >= 0) {
						// Rows are 16 pixels apart (slot << 4).
						sound.setOrigin(arrowRect[0], arrowRect[1] + (slot << 4));
						sound.draw();
					}
				}
				break;
			case 2:
				for (int slot = 0; slot < 4; slot++) {
					if (scores[slot] >= 0) {
						// Slot 0 sits at y 57, slot 3 at y 105.
						sound.setOrigin(118, 49 + (slot << 4) + 8);
						sound.draw();
					}
				}
				break;
			default:
				break;
		}
		// The animation is only advanced while unfinished.
		if (!sound.isFinished()) {
			sound.update();
		}
	}

	private static void drawHint() {
		fonts[0].setMode(1);
		if (tickBlink(500)) {
			fonts[0].drawString(graphics, getText(1537), screenWidth >> 1, 152, 33);
		}
	}
}
