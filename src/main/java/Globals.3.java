import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Globals extends Canvas implements Runnable {

	public static Graphics graphics = null;
	private static Graphics backBuffer = null;
	private static int gameState;
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static Image bufferImage;

	private static Graphics bufferGraphics;
	private static boolean flagZ;
	private static byte[] keyStates;
	private static byte[] cursorFlags;

	private static Hashtable imageCache;

	private static Hashtable imageCache2;
	private static Random random;
	private static int boardFlags;
	private static int boardMask;
	private static int[] cellStateA;
	private static int[] cellStateB;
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
	public static byte[][] cardBytes;
	public static byte[] dataBuffer;



	public static int[] palette;
	private static boolean bottomPanelDirty;
	private static int[] moveLog;
	private static Animation[] spriteLoaders;
	public static Animation[] images;

	private static Animation[] fonts;

	public static Animation[] itemSprites;
	private static String[] dialogLines;
	
	

	public static boolean soundOn;
	public static int[] cardSettings;
	public static byte gamePhase;
	public static byte menuState;
	
	public static CardGame game;
	
	
	public static boolean active;
	public static boolean paused3;
	public static boolean flagQ;
	private static int countdown;
	private static int dragStartY;
	private static boolean cursorVisible;
	public static boolean flagR;
	
	public static Globals instance;
	
	
	public static SoundPlayer sound;

	public static SoundPlayer cursor;

	public static Image background;
	private static Animation leftSprite;
	private static Animation rightSprite;
	private static boolean confirmPending;
	
	public static int energy;

	public static int countA;
	
	
	private static void processInput() {
		imageCache2 = new Hashtable();
		Globals.imageCache = new Hashtable();
	}

	private static void putEntry(boolean useSecond, int key, int value) {
		Object placeholder = null;
		Integer integer = new Integer(key);
		Hashtable table;
		if (useSecond) {
			table = imageCache2;
		} else {
			table = imageCache;
		}
		Integer existing;
		// An existing value for the key is replaced.
		if ((existing = (Integer) table.get(integer)) != null) {
			((Hashtable) table).remove(integer);
		}
		((Hashtable) table).put(integer, new Integer(value));
	}

	private static byte getEntry(int key) {
		if (key < 0) {
			key = -key;
		}
		Integer integer = new Integer(key);
		Integer found;
		// Entries in imageCache win over imageCache2. A negative key uses its absolute value,
		// values are cut to a byte (300 reads as 44), and a missing key gives 0.
		if ((found = (Integer) imageCache.get(integer)) != null) {
			return found.byteValue();
		}
		Integer found2;
		if ((found2 = (Integer) imageCache2.get(integer)) != null) {
			return found2.byteValue();
		}
		return 0;
	}

	private static void clearScreen() {
		// Both arrays must hold at least 20 slots. Nothing is cleared while either is null.
		if (keyStates != null && cursorFlags != null) {
			for (int i = 0; i < 20; i++) {
				keyStates[i] = 0;
				cursorFlags[i] = 0;
			}
		}
	}

	private static void clearSlot(int slot) {
		keyStates[slot] = 0;
		cursorFlags[slot] = 0;
	}

	private static boolean isSlotPositive(int slot) {
		if (keyStates[slot] > 0) {
			return true;
		}
		return false;
	}

	private static int findPositiveSlot() {
		for (int i = 0; i < 20; i++) {
			if (keyStates[i] > 0) {
				return i;
			}
		}
		return -1;
	}

	private static int findNegativeSlot() {
		for (int i = 0; i < 20; i++) {
			if (keyStates[i] < 0) {
				return i;
			}
		}
		return -1;
	}

	private static boolean isSlotOne(int slot) {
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



	/**
	 * Returns entry indices ordered by ascending value. The index array is reused between calls
	 * and can be longer than values, so entries past values.length are left over from earlier
	 * calls.
	 */
	static final int[] sortedIndices(int[] values) {
		int unusedStart = 0;
		int unusedStep = 1;
		int[] source = values;
		boardFlags = 1;
		boardMask = 0;
		cellStateB = source;
		int count = source.length / boardFlags;
		if (cellStateA != null && cellStateA.length < count) {
			cellStateA = null;
			System.gc();
		}
		if (cellStateA == null) {
			cellStateA = new int[count];
		}
		for (int i = 0; i < count; ++i) {
			cellStateA[i] = i;
		}
		quickSortRange(0, count - 1);
		return cellStateA;
	}

	private static void quickSortRange(int low, int high) {
		int originalLow = low;
		int originalHigh = high;
		// The first index of the range is the pivot. Its slot is the first hole, and the partition
		// fills holes from alternate ends. Equal keys may swap order.
		int pivotIndex = cellStateA[low];
		int pivotKey = cellStateB[pivotIndex * boardFlags + boardMask];
		while (low < high) {
			while (cellStateB[cellStateA[high] * boardFlags + boardMask] >= pivotKey && low < high) {
				--high;
			}
			if (low != high) {
				cellStateA[low] = cellStateA[high];
				++low;
			}
			while (cellStateB[cellStateA[low] * boardFlags + boardMask] <= pivotKey && low < high) {
				++low;
			}
			if (low != high) {
				cellStateA[high] = cellStateA[low];
				--high;
			}
		}
		cellStateA[low] = pivotIndex;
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

	static final void openResource(String text) {
		// Asking again for the open resource keeps the current stream and position. Only a new
		// name reloads the header.
		if (statusText != null && text.compareTo(statusText) == 0) {
			return;
		}
		nextStep();
		statusText = text;
		resourceStream = openStream(text);
		// Header, little-endian: short total entry count, short segment count, then one short per
		// segment giving its first entry index.
		selectedItemId = (short) readShort();
		slotStates = new short[selectedSlot2 = (short) readShort()];
		for (int i = 0; i < selectedSlot2; ++i) {
			slotStates[i] = (short) readShort();
		}
		pendingActions = 0;
		readBlockTable();
	}

	private static InputStream openStream(String name) {
		InputStream stream;
		return stream = name.getClass().getResourceAsStream(name);
	}

	private static void readBlockTable() {
		int length;
		// Segment length is the gap to the next segment's start, or to the total for the last one.
		// With starts 0 and 40 and total 100, segment 1 holds 60 entries and 61 offsets, so entry
		// i spans itemCounts[i] to itemCounts[i+1].
		if (pendingActions == selectedSlot2 - 1) {
			length = selectedItemId - slotStates[pendingActions];
		} else {
			length = slotStates[pendingActions + 1] - slotStates[pendingActions];
		}
		itemCounts = new int[length + 1];
		for (int i = 0; i < length + 1; ++i) {
			itemCounts[i] = readInt32();
		}
	}

	private static void nextStep() {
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
		int entry;
		for (entry = selectedSlot2 - 1; entry >= 0 && slotStates[entry] > position; --entry) {
		}
		if (pendingActions != entry) {
			pendingActions = entry;
			nextStep();
			if (pendingActions == 0) {
				// statusText is cleared so openResource does not return early on a matching name.
				// Reopening segment 0 rereads its header and offset table.
				String name = statusText;
				statusText = null;
				openResource(name);
			} else {
				resourceStream = openStream(new StringBuffer().append(statusText).append(".").append(pendingActions).toString());
				readBlockTable();
			}
		} else if (resourceStream == null) {
			if (pendingActions == 0) {
				String name = statusText;
				statusText = null;
				openResource(name);
			} else {
				resourceStream = openStream(new StringBuffer().append(statusText).append(".").append(pendingActions).toString());
			}
		}
		int offset = position - slotStates[pendingActions];
		int start = itemCounts[offset];
		int count = itemCounts[offset + 1] - itemCounts[offset];
		int target = start;
		// Entry offsets count from the start of the segment file, as bytesRead does. A stream
		// cannot move backwards, so an earlier offset means reopening and skipping from zero.
		if (bytesRead != target) {
			if (bytesRead > target) {
				nextStep();
				if (pendingActions == 0) {
					resourceStream = openStream(statusText);
				} else {
					resourceStream = openStream(new StringBuffer().append(statusText).append(".").append(pendingActions).toString());
				}
			} else {
				target -= bytesRead;
			}
			skipBytes(target);
		}
		// The first byte of a non-empty entry goes to bgScrollOffset and is left out of the
		// returned length, so readEntry returns one byte fewer than the stored span.
		if (count > 0) {
			bgScrollOffset = readByte();
			--count;
		}
		return count;
	}

	static final byte[] readEntry(int position) {
		int length;
		byte[] data;
		readBytes(data = new byte[length = seekEntry(position)], 0, data.length);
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
		int unused = 0;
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
			Globals.graphics = backBuffer;
			return;
		}
		Globals.graphics = newGraphics;
	}

	static final int randomInt() {
		return screenHeight;
	}

	static final void saveGame() {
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
			Globals.graphics.drawImage(image, 0, 0, 20);
			return;
		} catch (Exception e1) {
			return;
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
						InputStream stream1 = stream;
						ints[i] = (readStreamByte(stream) & 255 | (readStreamByte(stream1) & 255) << 8)
								| ((readStreamByte(stream1) & 255) << 16 | (readStreamByte(stream1) & 255) << 24);
					}
				}
				result = ints;
				break;
			}
			default: {
				int dimension;
				Object[] objects;
				switch (dimension = layout & 3) {
				case 0: {
					byte[][] rows;
					if (elementKind == 2) {
						objects = rows = new byte[count][];
					}
					else {
						byte[][][] planes;
						objects = planes = new byte[count][][];
					}
					break;
				}
				case 1: {
					short[][] rows;
					if (elementKind == 2) {
						objects = rows = new short[count][];
					}
					else {
						short[][][] planes;
						objects = planes = new short[count][][];
					}
					break;
				}
				default: {
					int[][] rows;
					if (elementKind == 2) {
						objects = rows = new int[count][];
					}
					else {
						int[][][] planes;
						objects = planes = new int[count][][];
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
			++dialogIndex;
		}
		return value;
	}

	private static int readStreamShort(InputStream stream) throws IOException {
		return readStreamByte(stream) & 255 | (readStreamByte(stream) & 255) << 8;
	}

	private static void loadArchive(String name, int index) {
		openResource(name);
		seekEntry(index);
		if (textLines != null) {
			for (int i = 0; i < dialogPhase; ++i) {
				textLines[i] = null;
			}
			textLines = null;
		}
		heroStats = null;
		dataBytes = null;
		dialogPhase = 0;
		// Entry layout: int32 string count n, n int32 end offsets, then the text bytes.
		// heroStats[0] stays 0, so with ends 5 and 9, string 0 is bytes 0-5 and string 1 is bytes
		// 5-9.
		heroStats = new int[(dialogPhase = readInt32()) + 1];
		for (int i = 1; i < dialogPhase + 1; ++i) {
			heroStats[i] = readInt32();
		}
		readBytes(dataBytes = new byte[heroStats[dialogPhase]], 0, dataBytes.length);
		// The stream is closed after loading, so the next seek reopens the file.
		nextStep();
	}

	static final String readStringAt(int index) {
		try {
			// Only the low 9 bits select the string, so 512 reads string 0. A zero length gives
			// "", and a bad index or decoding failure gives null.
			int key = index & 511;
			int length;
			if ((length = heroStats[key + 1] - heroStats[key]) == 0) {
				return "";
			}
			return new String(dataBytes, heroStats[key], length, textEncoding);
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
		cheatCode = (cheatCode %= cheatScale) * 10 + digit;
	}

	private static void setCursor(int newCursorX, int newCursorY) {
		if (cursorX != newCursorX || cursorY != newCursorY) {
			cursorX = newCursorX;
			cursorY = newCursorY;
			// Redraw is requested only when the position changes, and never in phase 12.
			bottomPanelDirty = gamePhase != 12;
		}
		// A pending confirmation hides the right label. A right value of -2 keeps the current one.
		if (confirmPending) {
			newCursorY = -1;
		}
		recordOffset = newCursorX;
		if (newCursorY != -2) {
			hoverIndex = newCursorY;
		}
	}

	private static void drawFrame() {
		if (recordOffset > -1) {
			// Index 4 draws a sprite rather than a text label. Anchors 36 and 40 are bottom-left
			// at x=2 and bottom-right at screenWidth-2.
			if (recordOffset == 4) {
				spriteLoaders[1].drawAt(graphics, 1, 0, screenHeight, 0, 0, 0);
			} else if (5 == gameState) {
				drawText(fonts[0], 3, dialogLines[recordOffset], 2, screenHeight + 1, 36);
			} else {
				drawText(fonts[0], 0, dialogLines[recordOffset], 2, screenHeight + 1, 36);
			}
		}
		if (hoverIndex > -1) {
			if (hoverIndex == 4) {
				spriteLoaders[1].drawAt(graphics, 1, screenWidth - spriteLoaders[1].frameWidth(1), screenHeight, 0, 0,
						0);
				return;
			}
			if (5 == gameState) {
				drawText(fonts[0], 3, dialogLines[hoverIndex], screenWidth - 2, screenHeight + 1, 40);
				return;
			}
			drawText(fonts[0], 0, dialogLines[hoverIndex], screenWidth - 2, screenHeight + 1, 40);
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

	private static void drawPanels() {
		if (paused3 || flagR || gamePhase == 12) {
			return;
		}
		graphics.setClip(0, 0, 128, 122);
		// The first pass draws both sprites into the offscreen image and then releases them. Later
		// passes copy that image and blank the 38-pixel strip below row 122.
		if (flagZ) {
			bufferGraphics.setColor(0);
			bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
			leftSprite.draw(bufferGraphics, 0, 0, 0, 0);
			rightSprite.draw(bufferGraphics, 0, 0, 0, 0);
			Animation.release(rightSprite);
			Animation.release(leftSprite);
			flagZ = false;
		} else {
			try {
				drawImageSafe(bufferImage, 0, 0, 20);
				graphics.setColor(0);
				graphics.fillRect(0, 122, 128, 38);
			} catch (Exception e1) {
			}
		}
		if (game.gameMode == 3) {
			Graphics panelGraphics = graphics;
			if (countA != -1) {
				int rowMode = CardGame.difficulty == 4 || CardGame.difficulty == 6 || CardGame.difficulty == 7 ? 1 : 0;
				Piece[] kitty = game.kitty;
				int index = 0;
				int filled = 0;
				int scan = 0;
				// Counts entries up to the first null. With rowMode set, only the last energy
				// entries show their face; the rest use frame 40.
				for (int length = game.kitty.length; scan < length && game.kitty[scan] != null; ++scan) {
					++filled;
				}
				int limit = filled;
				for (; index < limit; ++index) {
					int frame;
					if (index >= limit - energy && rowMode != 0) {
						images[2].setFrame(kitty[index].getColor() - 1);
						frame = 13 + kitty[index].getKind();
					} else {
						frame = 40;
					}
					// moveLog holds an x,y pair per entry.
					images[2].draw(panelGraphics, frame, moveLog[index << 1], moveLog[(index << 1) + 1], 0);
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
		if (paused3) {
			return;
		}
		Piece[] list = game.getKitty();
		// Pieces step 15 pixels along x from a start centred on 72; eight pieces start at 12. The
		// variable named y holds that x position, and row 100 is fixed.
		int y = 72 - (list.length >> 1) * 15;
		for (int i = 0; i < countdown; ++i) {
			drawSpriteFrame(graphics, list[i].kind, list[i].color, 0, y, 100);
			y += 15;
		}
		if (countdown < list.length && list[countdown] != null) {
			// The next piece waits while dragStartY falls 20 per frame. From 128 to 12 that is six
			// frames before it appears.
			if (dragStartY > y) {
				dragStartY -= 20;
				return;
			}
			drawSpriteFrame(graphics, list[countdown].kind, list[countdown].color, 0, y, 100);
			dragStartY = screenWidth;
			++countdown;
			return;
		} else {
			cursorVisible = true;
		}
	}

	public static final void drawSpriteFrame(Graphics graphics, int frameIndex, int colorValue, int mode, int x, int y) {
		// -1 marks an empty slot; only mode 2 draws its placeholder frame 41. Colours start at 1.
		if (frameIndex == -1) {
			if (mode == 2) {
				images[2].setFrame(0);
				images[2].draw(graphics, 41, x, y, 0);
			}
			return;
		}
		if (mode == 0 || mode == 1) {
			int frame = frameIndex + 13;
			images[2].setFrame(colorValue - 1);
			images[2].draw(graphics, frame, x, y, 0);
		}
	}

	private static void drawSlotRow(Piece[] pieces, int unused, int startX, int rowY) {
		// pieces must hold at least four entries; null slots leave a 13-pixel gap.
		for (int i = 0; i < 4; ++i) {
			if (pieces[i] != null) {
				int unusedCounter = 0;
				int frame = 13 + pieces[i].getKind();
				images[2].setFrame(pieces[i].getColor() - 1);
				images[2].draw(graphics, frame, startX + i * 13, rowY, 0);
			}
		}
	}
	
	
	



}
