import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Globals extends Canvas implements Runnable
{
	public static Graphics graphics = null;
	private static Graphics defaultGraphics = null;

	private static boolean paused;
	private static int gameState; // current game state
	private static long frameTimeNow;
	private static boolean exiting;
	// current screen size
	private static int SC_WIDTH = 0;
	private static int SC_HEIGHT = 0;
	private static Display display;
	private static boolean painting; // a frame is being processed
	private static MIDlet midlet;
	private static int FP250M = 62;
	private static Graphics cachedGraphics = null;
	private static Graphics bufferGraphics;
	private static boolean flagZ;
	static int dt; // time between frames, in milliseconds
	private static long lastFrameTime; // last frame time
	private static int timeA; // elapsed milliseconds
	private static int timeB; // elapsed frames
	private static byte[] cursorFlags; // key states seen by the current frame
	private static byte[] keyStates; // key states updated by key events
	private static InputStream resourceStream;
	private static int pageSize;
	static int globalValue;
	private static int tad = 0;
	private static String textEncoding = "UTF-8";
	private static int cheatState;
	private static int correctFlags;
	public static int[][] animationTable;
	private static byte[][] headerBlocks;
	public static byte[][] offsetBlocks;
	public static byte[] tempArray;
	public static int[] currentColours;
	private static Animation[] loaders;
	public static Animation[] as;
	private static Animation[] extraAnimations;
	private static Animation[] bitmaps;
	public static Animation[] elementAnimations;
	private static String[] strings;
	public static boolean soundEnabled;
	private static boolean soundChoice;
	private static boolean cws;
	public static int[] options;
	private static int loadStep;
	private static int idleCounter;
	public static byte currentSection;
	public static byte menuState;
	public static CardGame cardGame;
	private static Actor activeActor;
	public static boolean redraw;
	private static boolean dirty;
	private static int soundDelay;
	private static int reloadMode;
	public static boolean paused2;
	public static boolean cheatMode;
	private static int logoTime;
	public static Globals enterMotive;
	private static byte[] savedData;
	private static boolean hasSavedData;
	private static SoundPlayer sound2;
	private static SoundPlayer sound3;
	public static SoundPlayer sound;
	public static SoundPlayer cursorSound;
	private static SoundPlayer currentSound;
	public static Image mainTexture;
	private static short[][] PR_LAND;
	private static int tsw;
	private static boolean tsh;
	private static boolean flag;
	private static boolean exitPending;
	private static String message;
	private static String subtitle;
	private static String info;
	private static String prompt;
	private static int languageIndex;
	private static boolean firstRun;
	private static String curPack; // current language package
	private static String[] gameOptions;
	private static int[] keyMap;
	private static String[] packs;
	public static int[] values;
	public static int selectionStart;
	public static int selectionEnd;
	public static int xOffset;
	public static int yOffset;
	public static Actor firstActor;
	public static Actor secondActor;
	public static int bgScrollOffset;
	public static int bgScrollStep;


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
				cursorFlags[i] = keyStates[i];

				if(keyStates[i] != 0)
				{
					if(keyStates[i] < 0)
						keyStates[i] = 0;
					else if(keyStates[i] < 126)
					{
						keyStates[i]++;
						// these keys count as released after one frame
						if(i >= 18)
							keyStates[i] = (byte) -keyStates[i];
					}
				}
			}

			// elapsed time since last frame, capped to one second
			if((dt = (int) ((frameTimeNow = System.currentTimeMillis()) - lastFrameTime)) > 1000)
				dt = 1000;

			lastFrameTime = frameTimeNow;

			timeA += dt;
			timeB++;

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

						if((gameState != 14 || !paused2) && idleCounter != 3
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
							curPack = "/ES";

							loadBundle("/0");

							// The bundle is read while the encoding is still UTF-8; the texts are
							// read as ISO-8859-1.
							textEncoding = "ISO-8859-1";

							loadTexts(curPack, 0);

							for(int i = 0; i < 9; i++)
								strings[i] = getText(i);

							/* logo */
							loadSection("/4");
							loaders[0] = new Animation();
							loaders[0].load(readEntry(0), 0);

							nextStep();

							loadStep = 0;

							handleKey(1);

							break;
						}

						case 1:
						{
							logoTime = 0;
							loadStep = 0;
							redraw = true;

							setViewport(-1, -1);

							loadSection("/1");

							byte[] entry;
							// Header words: byte 0 is the offset of the 6-byte temp array, 4 the
							// offset of seven 4-byte blocks, 8 the offset of the table. Six 4-byte
							// header blocks follow from byte 12.
							int tempOffset = readWord(entry = readEntry(0), 0);
							int blocksOffset = readWord(entry, 4);
							int tableOffset = readWord(entry, 8);

							headerBlocks = new byte[6][];

							for(int i = 0; i < headerBlocks.length; i++)
							{
								headerBlocks[i] = new byte[4];

								System.arraycopy(entry, 12 + i * headerBlocks[i].length, headerBlocks[i], 0, headerBlocks[i].length);
							}

							tempArray = new byte[6];

							System.arraycopy(entry, tempOffset, tempArray, 0, tempArray.length);

							offsetBlocks = new byte[7][];

							for(int i = 0; i < offsetBlocks.length; i++)
							{
								offsetBlocks[i] = new byte[4];

								System.arraycopy(entry, blocksOffset + i * offsetBlocks[i].length, offsetBlocks[i], 0, offsetBlocks[i].length);
							}

							animationTable = new int[6][];

							for(int i = 0; i < animationTable.length; i++)
							{
								animationTable[i] = new int[7];

								for(int j = 0; j < animationTable[i].length; j++)
									animationTable[i][j] = readWord(entry, tableOffset + (i * 7 << 2) + (j << 2));
							}

							nextStep();

							handleKey(2);

							break;
						}

						// game logo
						case 2:

							if((logoTime += dt) >= 0)
								handleKey(3);

							clearScreen(16777215);

							loaders[0].drawFrame(graphics, 0, SC_WIDTH >> 1, SC_HEIGHT >> 1, 0, 0, 0);

							break;

						// loads the remaining startup resources, one step per frame
						case 3:
						{
							if(redraw)
							{
								clearScreen(16777215);

								loaders[0].drawFrame(graphics, 0, SC_WIDTH >> 1, SC_HEIGHT >> 1, 0, 0, 0);
							}

							// Steps run one per frame so the logo stays drawn. Only steps 0, 2 and
							// 4 do work, and step 8 ends loading.
							switch(loadStep++)
							{
								case 0:

									loadSection("/4");

									loaders[1] = new Animation();
									loaders[1].load(readEntry(1), 0);

									nextStep();

									break;

								case 2:

									loadSection("/2");

									bitmaps[0] = new Animation();
									bitmaps[0].load(readEntry(0), 0);

									nextStep();

									break;

								case 4:
								{
									loadSection("/2");

									loadCount(1);

									// tad is zeroed before the read; what it holds afterwards is
									// added to pageSize.
									tad = 0;

									byte[] data = (byte[]) readStream(resourceStream);

									pageSize += tad;

									bitmaps[0].setData(data);
									bitmaps[0].setFrame(2);

									nextStep();

									break;
								}

								default:
									break;
							}

							if(loadStep == 8)
							{
								reloadMode = 0;

								handleKey(8);
							}

							break;
						}

						case 4:

							firstRun = false;
							redraw = true;
							dirty = true;

							setViewport(0, -1);

							handleKey(5);

							break;

						// sound selection
						case 5:
						{
							if(exiting)
							{
								clearScreen();

								cws = false;
								redraw = true;
								dirty = true;
								soundEnabled = false;
							}

							if(redraw)
							{
								clearScreen(16777215);

								drawTitle();

								redraw = false;
								dirty = true;
							}

							drawDialog(getText(512), getText(603), getText(604), soundEnabled);

							// While tsw is 0 the frame is skipped and tsw becomes 1. A confirm
							// release is accepted only when tsw is at least 1, and tsw is then set
							// to -1, which turns the skip off.
							if(tsw > -1 && tsw < 1)
							{
								tsw++;
								break frame;
							}

							// The code acts on a released key, shown as negative. Any released
							// direction key toggles sound; keys 18, 5 or 11 confirm.
							if(cursorFlags[1] >= 0 && cursorFlags[8] >= 0 && cursorFlags[2] >= 0 && cursorFlags[14] >= 0)
							{
								if(cursorFlags[18] >= 0 && cursorFlags[5] >= 0 && cursorFlags[11] >= 0)
								{
									if(tsw >= 1)
									{
										tsw = -1;

										redraw = true;

										cheatMode = false;

										cheatState = 0;
										correctFlags = 1;

										// correctFlags becomes 10000. Any nonzero value turns on
										// the cheat digit handling below.
										for(int i = 1; i < 5; i++)
											correctFlags *= 10;

										soundChoice = soundEnabled;

										loaders[0] = null;

										handleKey(6);
									}

									break;
								}

								tsw = 0;

								break;
							}

							// any direction key toggles the sound option
							soundEnabled = !soundEnabled;

							dirty = true;

							break;
						}

						case 6:

							startLevel();

							redraw = true;

							setViewport(0, -1);

							handleKey(7);

							SoundPlayer.play(0);

							break;

						// title screen
						case 7:
						{
							if(redraw)
							{
								drawTitleScreen();
								redraw = false;
							}

							drawTitleScreen();

							bitmaps[0].setColor(0);
							bitmaps[0].drawString(graphics, getText(655), SC_WIDTH >> 1, 160, 33);

							if(tickBlink(500))
								bitmaps[0].setColor(4);
							else
								bitmaps[0].setColor(5);

							bitmaps[0].drawString(graphics, getText(656), SC_WIDTH >> 1, 120, 33);

							// Waits for key 5 or 11 to be released.
							if(cursorFlags[5] >= 0 && cursorFlags[11] >= 0)
								break;

							clearScreen();

							reloadMode = 0;
							redraw = true;

							handleKey(9);

							break;
						}

						// loads menu resources, one step per frame
						case 8:
						{
							// This reduces to reloadMode > 2, so the hint text shows only on
							// reloads such as reloadMode 5 from state 22.
							boolean showMessage = !(reloadMode <= 2 && reloadMode <= 3 && reloadMode <= 4);

							ExtraMenu.init(midlet, enterMotive, SC_WIDTH, SC_HEIGHT);

							keyMap = new int[20];
							keyMap[0] = 0;
							keyMap[1] = 21;
							keyMap[2] = 32;
							keyMap[3] = 23;
							keyMap[4] = 24;
							keyMap[5] = 25;
							keyMap[8] = 21;
							keyMap[10] = 23;
							keyMap[11] = 25;
							keyMap[12] = 24;
							keyMap[14] = 32;
							keyMap[18] = 25;
							keyMap[19] = 26;
							keyMap[6] = 0;
							keyMap[7] = 0;
							keyMap[9] = 0;
							keyMap[13] = 0;
							keyMap[15] = 0;
							keyMap[16] = 0;
							keyMap[17] = 0;

							if(ExtraMenu.isEnabled())
							{
								if(ExtraMenu.getType() == 0)
									PR_LAND[5][1] = 520;
								else if(ExtraMenu.getType() == 1)
									PR_LAND[5][1] = 521;
							}

							if(redraw)
							{
								clearScreen(16777215);

								if(loaders[0] != null)
									loaders[0].drawFrame(graphics, 0, SC_WIDTH >> 1, SC_HEIGHT >> 1, 0, 0, 0);
							}

							drawProgress(loadStep, 10);

							if(showMessage)
							{
								if(message == null)
								{
									loadTexts(curPack, 4);

									int pick = random(0, 6);

									// Seven hint texts per options[3] value. For options[3] = 2
									// the index is 2065 + pick. The first frame only picks the
									// text; later frames draw it.
									message = getText(2051 + options[3] * 7 + pick);
								}
								else
									drawTextFormatted(bitmaps[0], 6, message, SC_WIDTH >> 1, SC_HEIGHT >> 1, 100, SC_HEIGHT, 0, 3);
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

										mainTexture = null;

										as[2] = null;
										as[3] = null;
										as[9] = null;
										as[5] = null;
										as[4] = null;

										sound2 = null;
										sound3 = null;
										cursorSound = null;

										if(cardGame != null)
										{
											cardGame.data = null;

											for(int i = 0; i < cardGame.parts.length; i++)
												cardGame.parts[i] = null;

											activeActor = null;

											for(int i = 0; i < 4; i++)
												elementAnimations[i] = null;

											cardGame = null;
										}

										SoundPlayer.stopAll();
										SoundPlayer.unload(1);
										SoundPlayer.unload(2);

										System.gc();
									}

									loadTexts(curPack, 1);

									break;

								case 4:

									loadSection("/5");

									extraAnimations[0] = new Animation();
									extraAnimations[0].load(readEntry(0), 0);

									extraAnimations[1] = new Animation();
									extraAnimations[1].load(readEntry(1), 0);

									extraAnimations[2] = new Animation();
									extraAnimations[2].load(readEntry(2), 0);

									nextStep();

									break;

								case 7:

									// Steps 7 and later use animations that are only loaded at
									// step 4.
									if(sound == null)
										sound = new SoundPlayer(extraAnimations[2], 0, 0);

									(currentSound = new SoundPlayer(extraAnimations[1], 0, 0)).startLoop(0, -1);

									break;

								case 8:

									SoundPlayer.load("/3", 0);
									SoundPlayer.load("/3", 3);

									nextStep();

									break;

								case 9:

									if(reloadMode > 0 && !SoundPlayer.isPlaying(0))
										SoundPlayer.play(0);

									initMenu();
									selectMenu(0);

									startLevel();

									paused2 = false;
									redraw = true;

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
									handleKey(9);
									break;
								}

								handleKey(17);
							}

							break;
						}

						case 9:

							updateMenu();

							break;

						// restores the saved choices and builds the game description
						case 10:

							SoundPlayer.stopAll();

							resetState();

							loadStep = 0;

							if(hasSavedData && hasSave(options[2]))
							{
								if(savedData == null)
									savedData = loadSaveData();

								int base = 0;

								// Save slots start at byte 6 for options[2] = 0 and at 55 for 1;
								// any other slot uses 0. For slot 1 and game 0 the flag is at 63
								// and the values are at 67, 71 and 75.
								switch(options[2])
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

								options[3] = savedData[base];
								options[0] = savedData[base + 2];

								// Slot 2 keeps only the game type and options[0].
								if(options[2] != 2)
								{
									options[1] = savedData[base + 1];

									switch(options[3])
									{
										case 0:
											CardGame.game0Flag = savedData[base + 8] == 1;
											CardGame.game0ValueA = savedData[base + 12];
											CardGame.game0ValueB = savedData[base + 16];
											CardGame.game0ValueC = savedData[base + 20];
											break;

										case 1:
											CardGame.game1Flag = savedData[base + 8] == 1;
											CardGame.game1ValueA = savedData[base + 12];
											CardGame.game1ValueB = savedData[base + 16];
											break;

										case 2:
											CardGame.game2Value = savedData[base + 8];
											break;

										case 3:
											CardGame.game3Flag = savedData[base + 8] == 1;
											break;

										default:
											break;
									}
								}
							}

							if(message == null)
							{
								if(options[2] == 0)
								{
									message = "\\0\n\n";
									message = new StringBuffer().append(message).append(getText(625)).append("\n").toString();

									if(options[3] == 0)
									{
										message = new StringBuffer().append(message).append(getText(626)).append(": ")
											.append(CardGame.game0Flag ? getText(603) : getText(604)).append("\n").toString();
										message = new StringBuffer().append(message).append(getText(627)).append(": ").append(CardGame.game0ValueA)
											.append("\n").toString();
										message = new StringBuffer().append(message).append(getText(628)).append(": ").append(CardGame.game0ValueC)
											.append("\n").toString();
									}
									else if(options[3] == 1)
									{
										message = new StringBuffer().append(message).append(getText(629)).append(": ").append(CardGame.game1ValueA)
											.append("\n").toString();
										message = new StringBuffer().append(message).append(getText(633)).append(": ").append(CardGame.game1ValueB)
											.append("\n").toString();
										message = new StringBuffer().append(message).append(getText(632)).append(": ")
											.append(CardGame.game1Flag ? getText(603) : getText(604)).append("\n").toString();
									}
									else if(options[3] == 2)
									{
										message = new StringBuffer().append(message).append(getText(634)).append(": ").append(CardGame.game2Value)
											.append("\n").toString();
									}
									else if(options[3] == 3)
									{
										// The flag shows as 3 when set and 1 when not.
										message = new StringBuffer().append(message).append(getText(635)).append(": ").append(CardGame.game3Flag ? 3 : 1)
											.append("\n").toString();
									}

									message = new StringBuffer().append(message).append(getText(618)).append(": ").append(getText(620 + options[1]))
										.toString();
								}
								else
									message = null;
							}

							// subtitle is fetched before text set 4 is loaded; info and prompt
							// come after it.
							if(subtitle == null)
								subtitle = getText(614 + options[3]);

							loadTexts(curPack, 4);

							info = getText(2048);
							prompt = getText(2050);

							redraw = true;

							setViewport(-1, -1);

							handleKey(11);

							break;

						// shows the game description until a key is pressed
						case 11:
						{
							if(redraw)
							{
								clearScreen(0);

								if(message != null)
									drawTextFormatted(bitmaps[0], 0, message, SC_WIDTH >> 1, (SC_HEIGHT >> 1) - (SC_HEIGHT >> 3), 100, SC_HEIGHT, 0, 3);

								if(subtitle != null)
									drawText(bitmaps[0], 1, subtitle, SC_WIDTH >> 1, 8, 17);

								redraw = false;
							}

							drawProgress(loadStep, 18);

							// Eighteen loading frames, one step each, before the prompt may be
							// answered.
							if(loadStep < 18)
							{
								if(info != null)
								{
									bitmaps[0].setColor(0);
									bitmaps[0].drawString(graphics, info, SC_WIDTH >> 1, 132, 17);
								}

								drawLoading(loadStep++);

								// loading finished: erase the loading text
								if(loadStep == 18 && info != null)
								{
									int height = bitmaps[0].getHeight();
									int spacing = bitmaps[0].getLineSpacing();

									graphics.setColor(0);

									// Clears the band at y 132 where the loading text was drawn,
									// since the prompt blinks in the same place.
									fillRect(0, 132, SC_WIDTH, height + spacing);
								}

								break;
							}

							if(tickBlink(500))
								bitmaps[0].setColor(0);
							else
								bitmaps[0].setColor(1);

							bitmaps[0].drawString(graphics, prompt, SC_WIDTH >> 1, 132, 17);

							int key;
							boolean pressed;

							// Both -1 and 0 mean no key.
							if((key = getPressedKey()) != -1 && key != 0)
								pressed = true;
							else
							{
								clearScreen();
								pressed = false;
							}

							if(pressed)
							{
								clearScreen();

								message = null;
								info = null;
								subtitle = null;

								// In slot 2 the prompt text is kept.
								if(options[2] != 2)
									prompt = null;

								handleKey(13);
							}

							break;
						}

						case 13:

							selectionEnd = -1;
							selectionStart = -1;

							paused2 = false;
							redraw = true;

							setViewport(4, -1);

							openScreen((byte) 1);

							handleKey(14);

							break;

						case 14:

							updateGame();
							drawGame();

							break;

						// reads the language packs and the saved settings
						case 17:
						{
							// Two entries per pack, at i * 2 and i * 2 + 1, so the array fits one
							// pack.
							gameOptions = new String[2];

							for(int i = 0; i < packs.length; i++)
							{
								loadTexts(curPack = packs[i], 1);

								gameOptions[i << 1] = getText(638);
								gameOptions[(i << 1) + 1] = getText(637);
							}

							byte[] record;

							// Record layout: byte 0 is the language index, bytes 3 and 4 are
							// flags.
							if((record = readRecord("GL_CARTAS4EN1")) != null)
							{
								languageIndex = record[0];
								tsh = record[3] == 1;
								flag = record[4] == 1;
							}

							// -1 means no saved language, so the default pack is used.
							if(languageIndex != -1)
							{
								applyLanguage();

								handleKey(4);

								// break frame skips the cheat digit handling for this frame.
								break frame;
							}

							curPack = "/ES";

							handleKey(4);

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
							for(int i = 0; i != keyMap.length; i++)
							{
								if(wasPressed(i))
								{
									keyCode = keyMap[i];
									releaseKey(i);
								}
							}

							if(wasPressed(18))
							{
								keyCode = 25;
								// Slot 5 is released too, since it maps to the same code 25.
								releaseKey(5);
								releaseKey(18);
							}
							else if(wasPressed(19))
							{
								keyCode = 26;
								releaseKey(19);
							}

							ExtraMenu.paint(graphics);

							if(ExtraMenu.processKey(keyCode))
							{
								loadStep = 0;
								reloadMode = 1;

								handleKey(8);

								redraw = true;
							}

							break;
						}

						case 21:

							exitPending = false;

							handleKey(22);

							break;

						case 22:

							// Reload mode 5 frees the old game and shows a hint while loading.
							reloadMode = 5;

							setViewport(-1, -1);

							handleKey(8);

							break frame;

						default:
							break;
					}

					/* cheat codes typed on the number keys */
					if(correctFlags != 0)
					{
						if(keyHit(6))
							enterCheatDigit(0);

						if(keyHit(7))
							enterCheatDigit(1);

						// Direction keys double as the digits 2, 4, 6 and 8.
						if(keyHit(8) || keyHit(1))
							enterCheatDigit(2);

						if(keyHit(9))
							enterCheatDigit(3);

						if(keyHit(10) || keyHit(3))
							enterCheatDigit(4);

						if(keyHit(11))
							enterCheatDigit(5);

						if(keyHit(12) || keyHit(4))
							enterCheatDigit(6);

						if(keyHit(13))
							enterCheatDigit(7);

						if(keyHit(14) || keyHit(2))
							enterCheatDigit(8);

						if(keyHit(15))
							enterCheatDigit(9);

						// Key 16 submits the code. The first two codes only act during play (state
						// 14); the third works anywhere.
						if(keyHit(16))
						{
							switch(cheatState)
							{
								case 13137:

									if(gameState == 14)
										openScreen((byte) 19);

									break;

								case 14321:

									if(gameState == 14)
									{
										if(activeActor != null)
											activeActor.sendEvent((byte) 16);

										openScreen((byte) 18);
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

			// exiting only holds for the frame in which it was set.
			exiting = false;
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
		if(keyStates[index] > 0)
			return;

		if(keyStates[index] < 0)
			keyStates[index] = 0;

		if(keyStates[index] < 126)
			keyStates[index]++;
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
		if(keyStates[index] > 0)
			keyStates[index] = (byte) -keyStates[index];
	}
// </editor-fold>
}
