/*
 * Runs one table of four seats for several card games chosen by gameMode: mode 0 is a team game
 * scored over four lance slots with raises and accepts, mode 1 a meld game with jokers and penalty
 * points, mode 2 a trick game with bids and a trump, and mode 3 a game tallied in winCounts. The
 * constructor sizes the deck and kitty and builds the cards, then seatPlayers attaches the
 * players. onPhaseStart reshuffles, deals through runPhase and arms the deal animation, which
 * animate steps until endDealAnimation moves the phase on. Hand analysis works on four column bit
 * masks where bit v means value v is held and bit 0x1000 marks a joker. Scores, flags and screen
 * state are shared with Globals, and paint and paintStatus draw the table from the same fields.
 */
import javax.microedition.lcdui.Graphics;

final class CardGame {
	/**
	 * Value of the three of a kind found by the last chooseMelds call that reached that case; each
	 * call clears it to 0 first.
	 */
	private static int tripleValue;
	public byte stageIndex;
	private byte variant;
	public byte gameMode;
	private int playerCount;
	private int seatedCount;
	private int joinedCount;
	private int activeCount;
	private int turnCounter;
	public AiPlayer[] players;
	public Piece[] kitty;
	public Piece[] deck;
	/**
	 * Cursor into deck shared by dealCard and reshuffle; both set it back to 0 before searching.
	 */
	private byte deckIndex;
	public byte[] seating;
	private int referenceOffset;
	public byte phase;
	/**
	 * Selects the hand slot through lanceIndex; -1, also set by nextHand, maps to no slot.
	 */
	public byte stage = -1;
	public byte discardsReplaced;
	public int pointValue;
	private int acceptCount;
	public int currentIndex;
	public int dealerSeat;
	public int firstSeat;
	private int nextIndex;
	private boolean initDone;
	public int roundIndex;
	/**
	 * animSeat is the seat whose card is in flight and animOwner the dealer whose dealAnimations
	 * row is used. animTimer gathers time toward the next step and animFrame is the frame paint
	 * draws; -1 in animSeat restarts the walk from animOwner.
	 */
	private int animSeat, animTimer, animFrame, animOwner;
	/**
	 * Cards already landed per seat during the deal animation; paint draws a pile for each seat
	 * with a nonzero count.
	 */
	public byte[] cardsDealt;
	private int[] claimSeats;
	public static Piece trumpCard;
	public int cursorPile = 0;
	public int animPile = 0;
	/**
	 * handScores holds the accepted points for each of the four lance slots. teamScores holds six
	 * counters: entries 0 and 1 are the teams' points in the current game, 2 and 3 their games
	 * won, and 4 and 5 their matches won.
	 */
	public int[] handScores, teamScores;
	/**
	 * pairsDeclared and juegoDeclared have one byte per team whose bits are player indexes;
	 * winnerSeats records the winning seat for each lance slot.
	 */
	public byte[] pairsDeclared, juegoDeclared, winnerSeats;
	/**
	 * One bit mask of hand slots per lance slot, filled by teamWinner and computeResults.
	 */
	public int[] winMasks;
	public String message;
	public int phaseCounter;
	/**
	 * Group of the player who made the last raise; -1 before any raise.
	 */
	public byte lastBetTeam = -1;
	public boolean betOpen = false;
	public boolean allIn = false;
	public byte discardRounds = 0;

	public static boolean eightKings = false;

	/**
	 * Points that win a game in mode 0. It is also the stake of the all-in action in betStake and
	 * the cap applied when a bet is accepted.
	 */
	public static int winThreshold = 30;

	public static int gamesPerVaca = 3, vacasToWin = 1;
	/**
	 * Cards dealt per round in mode 2, read through currentDealCount: the count climbs from 1 to
	 * 10, holds at 10 for four rounds, then falls back to 1, 22 rounds in all.
	 */
	public static final int[] cycleCards;
	public static int cycleLength;

	static {
		cycleCards = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 10, 10, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1 };
		cycleLength = cycleCards.length;
	}

	/**
	 * Maps a betting action code, the same code applyBet reads from the player state, to its
	 * stake. Codes 4..8 give 2, 3, 5, 10 and 15, code 11 gives the whole winThreshold and any
	 * other code gives 0; for example action 7 leaves a pending stake of 10.
	 */
	public static int betStake(int cardValue) {
		switch (cardValue) {
		case 4:
			return 2;
		case 5:
			return 3;
		case 6:
			return 5;
		case 7:
			return 10;
		case 8:
			return 15;

		case 11:
			return winThreshold;
		}

		return 0;
	}

	/**
	 * Two entries per seat, x then y, indexed by seat << 1; paint places each player display
	 * there.
	 */
	private static int[] seatPositions;
	/**
	 * Per-seat x,y offsets added to seatPositions for the face-up card row drawn in cheatMode.
	 */
	private static int[] cardRowOffsets;
	private static int[] posShiftY;
	private static int[] posOffY;
	public int scoreRounds = 0;

	/**
	 * Mode 2 counters indexed by seat: the bid, the tricks taken this round and the running total,
	 * which scoreRound keeps at 0 or above.
	 */
	public int[] bids, tricksWon, scoreTotals;

	/**
	 * Dealer of the previous mode 2 deal; runPhase rotates the lead until it matches and then one
	 * seat further, so the deal passes round the table.
	 */
	private int lastDealer;
	public boolean tiedForFirst = false;
	public boolean roundDone = false;
	static boolean resultPending = false;

	public static byte liarStep = 0;
	public static boolean upToThreeCards = true;

	/**
	 * Mode 3 tally per seat; isRoundFinished ends the game when any entry reaches 3.
	 */
	public int[] winCounts;
	/**
	 * Mode 1 running points per seat. A hand with a type 3 meld forces -100, and reaching
	 * pointLimit puts the seat out.
	 */
	public int[] penaltyPoints;
	public static int pointLimit = 100;
	public static boolean raisedCloseLimit = true;
	public static boolean useJokers = true;
	public static int chinchonPlayers = 4;
	/**
	 * Makes scoreChinchonRound alternate between a scoring call and a plain return.
	 */
	private boolean toggleState = true;
	/**
	 * Index of the meld entry that the last successful fitsMeld call matched.
	 */
	public int matchedMeld;

	static {
		seatPositions = new int[] { 64, 130, 105, 105, 64, 63, 28, 105 };

		cardRowOffsets = new int[] { 6, 6, 12, 0, 12, 0, 5, 0 };

		posShiftY = new int[] { 0, -10, -20, -20, 0, 10, 20, -20 };

		posOffY = new int[] { -4, -19, 5, 13, 5, -19, -2, -20 };
	}

	/**
	 * Steps the deal animation. One card is shown per 40 time units for the local seat, and every
	 * call for other seats, where the frame follows the player's own display. When the lead
	 * player's count reaches the last non-null card slot, the phase moves on.
	 */
	public void animate(int elapsed) {
		// A -1 seat starts the walk at the dealer's own seat.
		if (animSeat == -1)
			animSeat = animOwner;
		animTimer += elapsed;
		// The local seat waits for 40 units. For any other dealer the frame comes from that
		// player's display, so every call checks it.
		if (animTimer >= 40 || animOwner != 0) {
			int x;
			// A -1 entry in dealAnimations has no animation, so that seat is skipped at once.
			if ((x = dealAnimations[animOwner][animSeat]) != -1) {
				// The last two frames of each animation are not stepped through here; reaching
				// them counts as the card having landed.
				if (animFrame < Globals.images[3].frameCount(x) - 2) {
					if (animOwner != 0)
						animFrame = players[animOwner].display.getFrame();
					else
						animFrame++;
				} else {
					if (animOwner != 0) {
						animFrame = 0;
						players[animOwner].display.startAnimation(18, 1);
					}

					cardsDealt[animSeat]++;
					// maxX is the index of the dealer's last filled slot, never below 1. With
					// slots 0..3 filled in a five-slot array, maxX is 3, so the deal ends once the
					// dealer has been credited three cards.
					int maxX = Globals.game.players[dealerSeat].cards.length - 1;

					while (Globals.game.players[dealerSeat].cards[maxX] == null && maxX > 1)
						maxX--;

					if (cardsDealt[dealerSeat] >= maxX) {
						endDealAnimation();
						return;
					}

					animFrame = 0;
					// At least one seat must be live, or this search would never end.
					animSeat = (animSeat + 1) % playerCount;
					while (!isSeatLive(animSeat)) {
						animSeat = (animSeat + 1) % playerCount;
					}

				}
			} else {
				animFrame = 0;
				animSeat = (animSeat + 1) % playerCount;
				while (!isSeatLive(animSeat)) {
					animSeat = (animSeat + 1) % playerCount;
				}
			}
			animTimer = 0;
		}
	}

	/**
	 * Sorts both hands in place, then compares kind codes from the top card down (high bidding) or
	 * from the bottom up. A full tie goes to the seat closer to firstSeat. Both hands must be
	 * the same length.
	 */
	private AiPlayer pickBetterPlayer(AiPlayer a, AiPlayer b, boolean isHighBidding) {
		Piece aCards[];
		Piece bCards[];
		aCards = a.cards;
		// Both calls reorder the players' own cards arrays, so callers see the sorted hands
		// afterwards.
		Globals.sortItems(a, a.cards, 2, 0, a.cards.length - 1);
		bCards = b.cards;
		Globals.sortItems(b, b.cards, 2, 0, b.cards.length - 1);
		if (isHighBidding) {
			// High bidding compares from the last slot down, so the last slot decides first. For
			// example, codes 4,6,7,9 against 4,6,8,8 are settled at the last slot, where 9 beats
			// 8.
			for (int i = aCards.length; --i >= 0;) {
				if (bCards[i].getKindCode() > aCards[i].getKindCode()) {
					return b;
				} else if (aCards[i].getKindCode() != bCards[i].getKindCode()) {
					return a;
				} else if (i == 0) {
					if (seatDistance(b.index) < seatDistance(a.index)) {
						return b;
					}
					return a;
				}
			}
		} else {
			// Low bidding compares from slot 0 up and prefers the smaller code at the first
			// difference.
			for (int i = 0; i < aCards.length; i++) {
				if (bCards[i].getKindCode() < aCards[i].getKindCode()) {
					return b;
				} else if (aCards[i].getKindCode() != bCards[i].getKindCode()) {
					return a;
				} else if (i == aCards.length - 1) {
					if (seatDistance(b.index) < seatDistance(a.index)) {
						return b;
					}
					return a;
				}
			}
		}
		// Reached only when the hands hold no slots.
		return null;
	}

	/**
	 * Compares the better hand of seats 0 and 2 with the better hand of seats 1 and 3 and returns
	 * the winning seat index. Every slot compared, including the deciding one, is set in
	 * winMasks[0] for high bidding or winMasks[1] for low. For example, with four cards, equal
	 * codes in slot 3 and a difference in slot 2 leave the high mask at 0xC. Needs four attached
	 * players whose hands are the same length.
	 */
	private int teamWinner(boolean isHighBidding) {
		AiPlayer evenBest = pickBetterPlayer(players[0], players[2], isHighBidding);
		AiPlayer oddBest = pickBetterPlayer(players[1], players[3], isHighBidding);
		Piece evenCards[] = evenBest.cards;
		Piece oddCards[] = oddBest.cards;
		winMasks[isHighBidding ? 0 : 1] = 0;

		if (isHighBidding) {
			for (int i = evenCards.length; --i >= 0;) {

				if (oddCards[i].getKindCode() > evenCards[i].getKindCode()) {
					winMasks[0] |= 1 << i;
					return oddBest.index;
				} else if (evenCards[i].getKindCode() != oddCards[i].getKindCode()) {
					winMasks[0] |= 1 << i;
					return evenBest.index;
				} else {
					winMasks[0] |= 1 << i;
					if (i == 0) {
						if (seatDistance(oddBest.index) < seatDistance(evenBest.index)) {
							return oddBest.index;
						}
						return evenBest.index;
					}
				}
			}
			return -1;
		}
		for (int i = 0; i < evenCards.length; i++) {
			if (oddCards[i].getKindCode() < evenCards[i].getKindCode()) {
				winMasks[1] |= 1 << i;
				return oddBest.index;
			} else if (evenCards[i].getKindCode() != oddCards[i].getKindCode()) {
				winMasks[1] |= 1 << i;
				return evenBest.index;
			} else {
				winMasks[1] |= 1 << i;
				if (i == evenCards.length - 1) {
					if (seatDistance(oddBest.index) < seatDistance(evenBest.index)) {
						return oddBest.index;
					}
					return evenBest.index;
				}
			}
		}
		return -1;
	}

	/**
	 * Points for a result code from AiPlayer.getResult: codes 8 and 3 give 3, code 4 gives 2, code
	 * 2 gives 1 and any other code 0. computeResults uses it to rank results and countHandPoints
	 * to score them.
	 */
	public static final int paresPoints(int suit) {
		switch (suit) {
		case 8:
		case 3:
			return 3;
		case 4:
			return 2;
		case 2:
			return 1;
		}

		return 0;
	}

	private static int compareInts(int a, int b) {
		if (a < b)
			return -1;
		if (a > b)
			return 1;
		return 0;
	}

	/**
	 * Looks for the best combination across the four value masks: four of a
	 * kind, then two pairs, then three of a kind, then a pair.
	 */
	public static final byte chooseMelds(int[] board, int[] values, int[] picks) {
		// board holds four bit masks, one per column, where bit v means value v is present. values
		// receives the four values of the combination and picks the column each one comes from.
		// The return is the case that matched (8, 3, 4 or 2), or 0.
		int choice = 0;
		int idx = 8;
		int valueMask;
		tripleValue = 0;
		// idx moves to the next case only when a case fails. After a success it stays put, so
		// later passes repeat that case on the same input and get the same result.
		for (int pass = 0; pass < 4; pass++) {
			switch (idx) {
			case 8: {
				valueMask = board[2] & board[3] & board[1] & board[0];

				// With eightKings, values 11 and 2 are pooled and counted at bit 11, and values 0
				// and 1 at bit 0. A column holding both members (0x804, or 3 for the low pair)
				// supplies two cards of the pooled value.
				if (eightKings) {
					int kingBits[] = { board[1] & 0x800 | board[1] & 0x4,
							board[3] & 0x800 | board[3] & 0x4,
							board[0] & 0x800 | board[0] & 0x4,
							board[2] & 0x800 | board[2] & 0x4,
					};
					int aceBits[] = {
							board[1] & 0x1 | board[1] & 0x2,
							board[3] & 0x1 | board[3] & 0x2,
							board[0] & 0x1 | board[0] & 0x2,
							board[2] & 0x1 | board[2] & 0x2,
					};

					// Four of the pooled value means one of three layouts: every column has one,
					// one column has both and two others have one, or two columns have both.
					valueMask |= ((kingBits[1] != 0 && kingBits[0] != 0 && kingBits[2] != 0 && kingBits[3] != 0
							|| kingBits[0] == 0x804 && kingBits[1] != 0 && kingBits[2] != 0
							|| kingBits[0] == 0x804 && kingBits[1] != 0 && kingBits[3] != 0
							|| kingBits[0] == 0x804 && kingBits[2] != 0 && kingBits[3] != 0
							|| kingBits[1] == 0x804 && kingBits[0] != 0 && kingBits[2] != 0
							|| kingBits[1] == 0x804 && kingBits[0] != 0 && kingBits[3] != 0
							|| kingBits[1] == 0x804 && kingBits[2] != 0 && kingBits[3] != 0
							|| kingBits[2] == 0x804 && kingBits[0] != 0 && kingBits[1] != 0
							|| kingBits[2] == 0x804 && kingBits[0] != 0 && kingBits[3] != 0
							|| kingBits[2] == 0x804 && kingBits[1] != 0 && kingBits[3] != 0
							|| kingBits[3] == 0x804 && kingBits[0] != 0 && kingBits[1] != 0
							|| kingBits[3] == 0x804 && kingBits[0] != 0 && kingBits[2] != 0
							|| kingBits[3] == 0x804 && kingBits[1] != 0 && kingBits[2] != 0
							|| kingBits[0] == 0x804 && kingBits[1] == 0x804
							|| kingBits[0] == 0x804 && kingBits[2] == 0x804
							|| kingBits[0] == 0x804 && kingBits[3] == 0x804
							|| kingBits[1] == 0x804 && kingBits[2] == 0x804
							|| kingBits[1] == 0x804 && kingBits[3] == 0x804
							|| kingBits[2] == 0x804 && kingBits[3] == 0x804) ? 0x800 : 0)
							| ((aceBits[1] != 0 && aceBits[0] != 0 && aceBits[2] != 0 && aceBits[3] != 0
							|| aceBits[0] == 3 && aceBits[1] != 0 && aceBits[2] != 0
							|| aceBits[0] == 3 && aceBits[1] != 0 && aceBits[3] != 0
							|| aceBits[0] == 3 && aceBits[2] != 0 && aceBits[3] != 0
							|| aceBits[1] == 3 && aceBits[0] != 0 && aceBits[2] != 0
							|| aceBits[1] == 3 && aceBits[0] != 0 && aceBits[3] != 0
							|| aceBits[1] == 3 && aceBits[2] != 0 && aceBits[3] != 0
							|| aceBits[2] == 3 && aceBits[0] != 0 && aceBits[1] != 0
							|| aceBits[2] == 3 && aceBits[0] != 0 && aceBits[3] != 0
							|| aceBits[2] == 3 && aceBits[1] != 0 && aceBits[3] != 0
							|| aceBits[3] == 3 && aceBits[0] != 0 && aceBits[1] != 0
							|| aceBits[3] == 3 && aceBits[0] != 0 && aceBits[2] != 0
							|| aceBits[3] == 3 && aceBits[1] != 0 && aceBits[2] != 0
							|| aceBits[0] == 3 && aceBits[1] == 3
							|| aceBits[0] == 3 && aceBits[2] == 3
							|| aceBits[0] == 3 && aceBits[3] == 3
							|| aceBits[1] == 3 && aceBits[2] == 3
							|| aceBits[1] == 3 && aceBits[3] == 3
							|| aceBits[2] == 3 && aceBits[3] == 3) ? 1 : 0);
				}

				if (valueMask != 0) {
					// picks 0..3 are simply the four columns, since every column holds the value.
					int quadValue = highestBit(valueMask);
					for (int i = 0; i < 4; i++) {
						values[i] = quadValue;
						picks[i] = i;
					}
					choice = 8;
				} else {
					choice = 0;
				}

				if (choice == 0)
					idx = 3;
				break;
			}

			case 3: {
				// A value present in any two columns can form a pair.
				valueMask = (board[1] & board[2]) | (board[1] & board[3])
						| (board[1] & board[0]) | (board[2] & board[3])
						| (board[2] & board[0]) | (board[3] & board[0]);

				if (eightKings) {
					int kingBits[] = { board[1] & 0x800 | board[1] & 0x4,
							board[3] & 0x800 | board[3] & 0x4,
							board[0] & 0x800 | board[0] & 0x4,
							board[2] & 0x800 | board[2] & 0x4,
					};
					int aceBits[] = {
							board[1] & 0x1 | board[1] & 0x2,
							board[3] & 0x1 | board[3] & 0x2,
							board[0] & 0x1 | board[0] & 0x2,
							board[2] & 0x1 | board[2] & 0x2,
					};

					valueMask |= ((kingBits[0] != 0 && kingBits[1] != 0
							|| kingBits[0] != 0 && kingBits[2] != 0
							|| kingBits[0] != 0 && kingBits[3] != 0
							|| kingBits[1] != 0 && kingBits[2] != 0
							|| kingBits[1] != 0 && kingBits[3] != 0
							|| kingBits[2] != 0 && kingBits[3] != 0) ? 0x800 : 0);

					valueMask |= (kingBits[0] == 0x804 ? 0x800 : 0)
							| (kingBits[1] == 0x804 ? 0x800 : 0)
							| (kingBits[2] == 0x804 ? 0x800 : 0)
							| (kingBits[3] == 0x804 ? 0x800 : 0);

					valueMask |= ((aceBits[0] != 0 && aceBits[1] != 0
							|| aceBits[0] != 0 && aceBits[2] != 0
							|| aceBits[0] != 0 && aceBits[3] != 0
							|| aceBits[1] != 0 && aceBits[2] != 0
							|| aceBits[1] != 0 && aceBits[3] != 0
							|| aceBits[2] != 0 && aceBits[3] != 0) ? 1 : 0);

					valueMask |= (aceBits[0] == 3 ? 1 : 0)
							| (aceBits[1] == 3 ? 1 : 0)
							| (aceBits[2] == 3 ? 1 : 0)
							| (aceBits[3] == 3 ? 1 : 0);

					// Only one of the folded bits is removed: bit 2 if it is set, otherwise bit 1.
					if ((valueMask & 4) != 0)
						valueMask &= ~4;
					else if ((valueMask & 2) != 0)
						valueMask &= ~2;
				}

				int kk;
				int rest;
				// Two distinct values are needed. kk is the higher one and lowPair is the highest
				// value left once kk is removed.
				if ((kk = highestBit(valueMask)) != -1 && (rest = valueMask & ~(1 << kk)) != 0) {
					int lowPair = highestBit(rest);

					values[0] = kk;
					values[1] = kk;
					values[2] = lowPair;
					values[3] = lowPair;

					// With exactly two columns holding kk, these tests name them by trying fixed
					// pairs of missing columns in turn, and fall back to columns 1 and 2. For
					// example, kk only in columns 2 and 0 fails the first test (column 2 has it)
					// and passes the second, giving picks 2 and 0.
					if (((board[1]) & (1 << kk)) == 0
							&& ((board[2]) & (1 << kk)) == 0) {
						picks[0] = 3;
						picks[1] = 0;
					} else if (((board[1]) & (1 << kk)) == 0
							&& ((board[3]) & (1 << kk)) == 0) {
						picks[0] = 2;
						picks[1] = 0;
					} else if (((board[1]) & (1 << kk)) == 0
							&& ((board[0]) & (1 << kk)) == 0) {
						picks[0] = 2;
						picks[1] = 3;
					} else if (((board[2]) & (1 << kk)) == 0
							&& ((board[3]) & (1 << kk)) == 0) {
						picks[0] = 1;
						picks[1] = 0;
					} else if (((board[2]) & (1 << kk)) == 0
							&& ((board[0]) & (1 << kk)) == 0) {
						picks[0] = 1;
						picks[1] = 3;
					} else {
						picks[0] = 1;
						picks[1] = 2;
					}

					// The same search for lowPair fills picks 2 and 3.
					if (((board[1]) & (1 << lowPair)) == 0
							&& ((board[2]) & (1 << lowPair)) == 0) {
						picks[2] = 3;
						picks[3] = 0;
					} else if (((board[1]) & (1 << lowPair)) == 0
							&& ((board[3]) & (1 << lowPair)) == 0) {
						picks[2] = 2;
						picks[3] = 0;
					} else if (((board[1]) & (1 << lowPair)) == 0
							&& ((board[0]) & (1 << lowPair)) == 0) {
						picks[2] = 2;
						picks[3] = 3;
					} else if (((board[2]) & (1 << lowPair)) == 0
							&& ((board[3]) & (1 << lowPair)) == 0) {
						picks[2] = 1;
						picks[3] = 0;
					} else if (((board[2]) & (1 << lowPair)) == 0
							&& ((board[0]) & (1 << lowPair)) == 0) {
						picks[2] = 1;
						picks[3] = 3;
					} else {
						picks[2] = 1;
						picks[3] = 2;
					}
					choice = 3;
				} else {
					choice = 0;
				}

				if (choice == 0)
					idx = 4;
				break;
			}

			case 4: {
				// Each triple mask holds the values present in a given three of the four columns:
				// A leaves out column 0, B column 2, C column 3 and D column 1.
				int tripleA = board[1] & board[2] & board[3];
				int tripleB = board[1] & board[3] & board[0];
				int tripleC = board[1] & board[2] & board[0];
				int tripleD = board[2] & board[3] & board[0];

				if (eightKings) {
					int kingBits[] = { board[1] & 0x800 | board[1] & 0x4,
							board[3] & 0x800 | board[3] & 0x4,
							board[0] & 0x800 | board[0] & 0x4,
							board[2] & 0x800 | board[2] & 0x4,
					};
					int aceBits[] = {
							board[1] & 0x1 | board[1] & 0x2,
							board[3] & 0x1 | board[3] & 0x2,
							board[0] & 0x1 | board[0] & 0x2,
							board[2] & 0x1 | board[2] & 0x2,
					};

					tripleA |= (kingBits[0] != 0 && kingBits[3] != 0 && kingBits[1] != 0 ? 0x800 : 0)
							| (aceBits[0] != 0 && aceBits[3] != 0 && aceBits[1] != 0 ? 1 : 0)
							| (kingBits[0] == 0x804 && kingBits[1] != 0 ? 0x800 : 0)
							| (kingBits[0] == 0x804 && kingBits[2] != 0 ? 0x800 : 0)
							| (kingBits[0] == 0x804 && kingBits[3] != 0 ? 0x800 : 0)
							| (kingBits[1] == 0x804 && kingBits[0] != 0 ? 0x800 : 0)
							| (kingBits[2] == 0x804 && kingBits[1] != 0 ? 0x800 : 0)
							| (kingBits[2] == 0x804 && kingBits[0] != 0 ? 0x800 : 0);
					tripleB |= (kingBits[0] != 0 && kingBits[1] != 0 && kingBits[2] != 0 ? 0x800 : 0)
							| (aceBits[0] != 0 && aceBits[1] != 0 && aceBits[2] != 0 ? 1 : 0)
							| (kingBits[1] == 0x804 && kingBits[2] != 0 ? 0x800 : 0)
							| (kingBits[1] == 0x804 && kingBits[3] != 0 ? 0x800 : 0)
							| (kingBits[2] == 0x804 && kingBits[3] != 0 ? 0x800 : 0);
					tripleC |= (kingBits[0] != 0 && kingBits[3] != 0 && kingBits[2] != 0 ? 0x800 : 0)
							| (aceBits[0] != 0 && aceBits[3] != 0 && aceBits[2] != 0 ? 1 : 0)
							| (aceBits[0] == 3 && aceBits[1] != 0 ? 1 : 0)
							| (aceBits[0] == 3 && aceBits[2] != 0 ? 1 : 0)
							| (aceBits[0] == 3 && aceBits[3] != 0 ? 1 : 0)
							| (aceBits[1] == 3 && aceBits[3] != 0 ? 1 : 0)
							| (aceBits[2] == 3 && aceBits[1] != 0 ? 1 : 0)
							| (aceBits[2] == 3 && aceBits[0] != 0 ? 1 : 0);
					tripleD |= (kingBits[3] != 0 && kingBits[1] != 0 && kingBits[2] != 0 ? 0x800 : 0)
							| (aceBits[3] != 0 && aceBits[1] != 0 && aceBits[2] != 0 ? 1 : 0)
							| (aceBits[1] == 3 && aceBits[2] != 0 ? 1 : 0)
							| (aceBits[1] == 3 && aceBits[3] != 0 ? 1 : 0)
							| (aceBits[2] == 3 && aceBits[3] != 0 ? 1 : 0);
				}

				if ((valueMask = tripleA | tripleB | tripleC | tripleD) != 0) {
					tripleValue = highestBit(valueMask);
					values[0] = tripleValue;
					values[1] = tripleValue;
					values[2] = tripleValue;

					// picks name three columns holding tripleValue, leaving out the first of
					// columns 1, 2 and 3 that lacks it.
					if (((board[1]) & (1 << tripleValue)) == 0) {
						picks[0] = 2;
						picks[1] = 3;
						picks[2] = 0;
					} else if (((board[2]) & (1 << tripleValue)) == 0) {
						picks[0] = 1;
						picks[1] = 3;
						picks[2] = 0;
					} else if (((board[3]) & (1 << tripleValue)) == 0) {
						picks[0] = 2;
						picks[1] = 1;
						picks[2] = 0;
					} else {
						picks[0] = 2;
						picks[1] = 3;
						picks[2] = 1;
					}

					// The fourth card is the highest other value in any column. With eightKings,
					// the partner of a pooled trio value is removed too, so it cannot be chosen as
					// the extra card.
					int maskC = (board[0] | board[1] | board[2] | board[3])
							& ~(1 << tripleValue);

					if (eightKings) {
						if (tripleValue == 11)
							maskC &= ~4;
						else if (tripleValue == 0)
							maskC &= ~2;
					}
					values[3] = highestBit(maskC);
					// findSuitIndex tries columns 2, 3, 1 and 0 in that order.
					picks[3] = findSuitIndex(board, values[3]);

					// In mode 0 the extra card's value is zeroed, while its column stays in picks.
					if (Globals.game.gameMode == 0) {
						values[3] = 0;
					}
					choice = 4;
				} else {
					choice = 0;
				}

				if (choice == 0)
					idx = 2;

				break;
			}

			case 2: {
				valueMask = (board[1] & board[2]) | (board[1] & board[3])
						| (board[1] & board[0]) | (board[2] & board[3])
						| (board[2] & board[0]) | (board[3] & board[0]);

				if (eightKings) {
					int kingBits[] = { board[1] & 0x800 | board[1] & 0x4,
							board[3] & 0x800 | board[3] & 0x4,
							board[0] & 0x800 | board[0] & 0x4,
							board[2] & 0x800 | board[2] & 0x4,
					};
					int aceBits[] = {
							board[1] & 0x1 | board[1] & 0x2,
							board[3] & 0x1 | board[3] & 0x2,
							board[0] & 0x1 | board[0] & 0x2,
							board[2] & 0x1 | board[2] & 0x2,
					};

					valueMask |= ((kingBits[0] != 0 && kingBits[1] != 0
							|| kingBits[0] != 0 && kingBits[2] != 0
							|| kingBits[0] != 0 && kingBits[3] != 0
							|| kingBits[1] != 0 && kingBits[2] != 0
							|| kingBits[1] != 0 && kingBits[3] != 0
							|| kingBits[2] != 0 && kingBits[3] != 0) ? 0x800 : 0);

					valueMask |= (kingBits[0] == 0x804 ? 0x800 : 0)
							| (kingBits[1] == 0x804 ? 0x800 : 0)
							| (kingBits[2] == 0x804 ? 0x800 : 0)
							| (kingBits[3] == 0x804 ? 0x800 : 0);

					valueMask |= ((aceBits[0] != 0 && aceBits[1] != 0
							|| aceBits[0] != 0 && aceBits[2] != 0
							|| aceBits[0] != 0 && aceBits[3] != 0
							|| aceBits[1] != 0 && aceBits[2] != 0
							|| aceBits[1] != 0 && aceBits[3] != 0
							|| aceBits[2] != 0 && aceBits[3] != 0) ? 1 : 0);

					valueMask |= (aceBits[0] == 3 ? 1 : 0)
							| (aceBits[1] == 3 ? 1 : 0)
							| (aceBits[2] == 3 ? 1 : 0)
							| (aceBits[3] == 3 ? 1 : 0);

					// Both folded bits are cleared here, unlike in the two-pair case.
					valueMask &= ~(2);
					valueMask &= ~(4);
				}

				// valueMask is reused to hold the pair's value, or -1 when there is none.
				if ((valueMask = highestBit(valueMask)) != -1) {

					int maskC = (board[1] | board[2] | board[3] | board[0])
							& ~(1 << valueMask);
					if (eightKings) {
						if (valueMask == 11)
							maskC &= ~4;
						else if (valueMask == 0)
							maskC &= ~2;
					}

					int kicker = highestBit(maskC);
					// The second kicker is the highest value left after the first is removed.
					int secondKicker = highestBit(maskC &= ~(1 << kicker));

					values[0] = valueMask;
					values[1] = valueMask;
					values[2] = kicker;
					values[3] = secondKicker;
					int kk = valueMask;

					if (((board[1]) & (1 << kk)) == 0
							&& ((board[2]) & (1 << kk)) == 0) {

						picks[0] = 3;
						picks[1] = 0;
					} else if (((board[1]) & (1 << kk)) == 0
							&& ((board[3]) & (1 << kk)) == 0) {

						picks[0] = 2;
						picks[1] = 0;
					} else if (((board[1]) & (1 << kk)) == 0
							&& ((board[0]) & (1 << kk)) == 0) {

						picks[0] = 2;
						picks[1] = 3;
					} else if (((board[2]) & (1 << kk)) == 0
							&& ((board[3]) & (1 << kk)) == 0) {

						picks[0] = 1;
						picks[1] = 0;
					} else if (((board[2]) & (1 << kk)) == 0
							&& ((board[0]) & (1 << kk)) == 0) {

						picks[0] = 1;
						picks[1] = 3;
					} else {

						picks[0] = 1;
						picks[1] = 2;
					}

					picks[2] = findSuitIndex(board, kicker);
					picks[3] = findSuitIndex(board, secondKicker);
					// As in the trio case, mode 0 zeroes both kicker values but keeps their
					// columns.
					if (Globals.game.gameMode == 0) {
						values[2] = 0;
						values[3] = 0;
					}
					choice = 2;
				} else {
					choice = 0;
				}
				break;
			}
			}
		}

		return (byte) choice;

	}

	public final boolean bothTeamsHavePares() {
		if (pairsDeclared[0] != 0 && pairsDeclared[1] != 0)
			return true;

		return false;
	}

	public final boolean bothTeamsHaveJuego() {
		if (juegoDeclared[0] != 0 && juegoDeclared[1] != 0)
			return true;

		return false;
	}

	public final boolean nobodyHasJuego() {
		if ((juegoDeclared[0] | juegoDeclared[1]) == 0)
			return true;

		return false;
	}

	public final boolean currentHasJuego() {
		if (getCurrentPlayer().rank > 30)
			return true;

		return false;
	}

	/**
	 * Fills winnerSeats and winMasks for all four lance slots. Slots 0 and 1 come from teamWinner,
	 * slot 2 from the players' pair results and slot 3 from their ranks. All four players must be
	 * attached.
	 */
	public final void computeResults() {
		int[] handTotals = new int[4];
		int[] resultRanks = new int[4];
		int[] callRanks = new int[4];
		for (int i = 0; i < activeCount; i++) {
			handTotals[i] = getPlayer(i).packedKindCounts();
			resultRanks[i] = paresPoints(getPlayer(i).getResult());
			int rank = getPlayer(i).rank;
			// When both teams hold juego, ranks map to a call order: 31 gives 10, 32 gives 9,
			// 33..40 give 0..7 and anything else gives -1. Otherwise the raw rank is used. For
			// example, rank 35 becomes 2 and loses to rank 32.
			callRanks[i] = bothTeamsHaveJuego() ? rank == 31 ? 10 : rank == 32 ? 9 : rank > 32 && rank < 41 ? rank - 33 : -1 : rank;
		}
		winnerSeats[0] = (byte) teamWinner(true);
		winnerSeats[1] = (byte) teamWinner(false);

		// best result; ties are broken by the tiebreak values, then by seat order
		int[] order = Globals.sortedIndices(resultRanks);
		// The last entry of the sorted indices is taken as the top result.
		int best = order[order.length - 1];
		winMasks[2] = 0;
		int length = order.length;
		// The loop walks down from the top result through every player tied with it. In mode 0 the
		// tiebreak arrays decide, and an equal tiebreak goes to the seat closest after
		// firstSeat.
		while (--length >= 0 && resultRanks[order[length]] == resultRanks[best]) {
			int[] bestTies = getPlayer(best).getPairKinds();
			int[] otherTies = getPlayer(order[length]).getPairKinds();
			byte result = getPlayer(best).getResult();
			int cmp;
			// In mode 0 a result code 0 leaves nothing to compare. Otherwise the first tiebreak
			// entry decides, then the entries chosen by the result code.
			switch (gameMode) {
			case 0:
				if (result == 0) {
					cmp = 0;
					break;
				}
				cmp = compareInts(bestTies[0], otherTies[0]);
				if (cmp != 0)
					break;
				switch (result) {
				case 1:
				case 2:
					for (int t = result; t < 4 && cmp == 0; t++)
						cmp = compareInts(bestTies[t], otherTies[t]);
					break;
				case 3:
				case 8:
					cmp = compareInts(bestTies[2], otherTies[2]);
					break;
				case 4:
					cmp = compareInts(bestTies[3], otherTies[3]);
					break;
				}
				break;
			case 1:
			case 2:
			case 3:
				// Modes 1..3 give -1, so each tied seat walked replaces best in turn; the default
				// case never replaces it.
				cmp = -1;
				break;
			default:
				cmp = -2;
				break;
			}
			// cmp -1 means best's tiebreak is lower, so the other seat takes over.
			if (cmp == 0 && seatDistance(order[length]) < seatDistance(best) || cmp == -1) {
				best = order[length];
			}
		}

		int kindRank = paresPoints(players[best].getResult());
		int resultKind = players[best].pairKinds[0];
		// For kindRank 1 or 2 the mask marks only the slots whose kind code equals pairKinds[0];
		// for example, that kind in slots 1 and 3 gives 0b1010. Rank 3 marks every slot.
		if (kindRank == 1 || kindRank == 2) {
			for (int i = 0; i < players[best].cards.length; i++) {
				if (players[best].cards[i].getKindCode() == resultKind)
					winMasks[2] |= 1 << i;
			}
		} else if (kindRank == 3) {
			for (int i = 0; i < players[best].cards.length; i++)
				winMasks[2] |= 1 << i;
		}
		winnerSeats[2] = (byte) best;

		int[] callOrder = Globals.sortedIndices(callRanks);
		int caller = callOrder[callOrder.length - 1];
		winMasks[3] = 0;
		// The caller search stops as soon as the caller is firstSeat, so that seat keeps any
		// tie. Otherwise the seat closer to firstSeat wins.
		for (int i = 0; i < callOrder.length && caller != firstSeat; i++) {
			if (callRanks[callOrder[i]] == callRanks[caller] && seatDistance(callOrder[i]) < seatDistance(caller))
				caller = callOrder[i];
		}
		// The caller's whole hand is highlighted.
		for (int i = 0; i < players[caller].cards.length; i++)
			winMasks[3] |= 1 << i;
		winnerSeats[3] = (byte) caller;
	}

	/**
	 * Scores one lance per call, using phaseCounter as the slot, and returns true while more calls
	 * are due. The fifth call wraps phaseCounter back to 0 and returns false.
	 */
	public final boolean scoreNextLance() {

		int seatIndex;
		AiPlayer playerC = null;
		byte team = -1;
		boolean bonusCounted = false;

		if (phaseCounter < 4) {
			// A non-negative hand score is the accepted total. The winner's team takes it, plus
			// countHandPoints for slots 2 and 3.
			if (handScores[phaseCounter] >= 0) {
				playerC = getPlayer(winnerSeats[phaseCounter]);
				team = playerC.group;
				if (handScores[phaseCounter] != 0) {
					teamScores[team] += handScores[phaseCounter];
					if (phaseCounter >= 2) {
						teamScores[team] += countHandPoints(playerC);
					}

					Globals.scoreMarks[team] = team;
					bonusCounted = true;
				}
			} else if (phaseCounter >= 2) {
				// A negative score encodes the team as -(1 + team), as applyBet case 10 stores it.
				// For example, -2 selects team 1, which then collects only countHandPoints.
				team = (byte) (Math.abs(handScores[phaseCounter]) - 1);
				for (seatIndex = players.length; --seatIndex >= 0;) {
					if (players[seatIndex].group == (team)) {
						playerC = players[seatIndex];
						break;
					}

				}

			} else {
				// a pushed trick in the first two phases scores nothing
				bonusCounted = true;
			}
			// Reached for a zero hand score in any slot, or for a negative one in slots 2 and 3.
			if (!bonusCounted) {
				teamScores[team] += countHandPoints(playerC);
				Globals.scoreMarks[team] = team;
			}

			if (team != -1) {
				// Reaching winThreshold clears both teams' points and counts a game for the
				// winner. It also sets phaseCounter to 3 so the increment below lands on 4,
				// skipping the remaining slots; the next call then ends the sequence.
				if (teamScores[team] >= winThreshold) {
					teamScores[0] = 0;
					teamScores[1] = 0;
					roundIndex = 0;
					Globals.scoreMarks[0] = 0;
					Globals.scoreMarks[1] = 1;
					teamScores[team + 2]++;
					if (teamScores[team + 2] >= gamesPerVaca) {
						Globals.animFrame = 0;
						Globals.animSide = team;
					}
					phaseCounter = 3;
				}
			}
		}
		phaseCounter++;


		if (phaseCounter < 5)
			return true;

		phaseCounter = 0;
		return false;
	}

	/**
	 * Same threshold rule as in scoreNextLance, with phaseCounter set to 4. The caller ends the
	 * phase sequence on its next step.
	 */
	public final boolean checkGameWon(byte i) {
		if (teamScores[ i] >= winThreshold) {
			teamScores[0] = 0;
			teamScores[1] = 0;
			roundIndex = 0;
			Globals.scoreMarks[0] = 0;
			Globals.scoreMarks[1] = 1;
			teamScores[i + 2]++;
			if (teamScores[i + 2] >= gamesPerVaca) {
				Globals.animFrame = 0;
				Globals.animSide = i;
			}
			phaseCounter = 4;
			return true;
		}
		return false;
	}

	/**
	 * Once a team's game count reaches gamesPerVaca, both game counts restart and the team's match
	 * count (teamScores[4 + team]) goes up by one.
	 */
	public final void checkVacaWon(byte i) {
		if (teamScores[ i + 2] >= gamesPerVaca) {
			teamScores[2] = 0;
			teamScores[3] = 0;
			teamScores[i + 4]++;
		}
	}

	/**
	 * Builds the score line in message as it adds points. Phases 0 and 1 give 1 point when the
	 * hand score is 0. Phase 2 gives the paresPoints of each side's result. Phase 3 gives 3 for rank
	 * 31 and 2 for ranks 32..40, or 1 if nobody called.
	 */
	public final int countHandPoints(AiPlayer player) {
		int scoreActive = 0;
		// message is rebuilt on each call from Globals.readStringAt entries.
		message = "\n";
		switch (phaseCounter) {
		// Slot 0 falls through to slot 1.
		case 0:

		case 1:
			if (handScores[phaseCounter] == 0) {
				message += "1"+Globals.readStringAt(1719)+Globals.readStringAt(1603+phaseCounter);
				scoreActive = 1;
			}
			break;

		case 2:
			int p1,
			p2;
			{
				// The player and the partner are both scored, so one call covers the whole team;
				// for example, results worth 3 and 1 give 4.
				p1 = paresPoints(player.getResult());
				p2 = paresPoints(player.findPartner().getResult());
				if (p1 > 0)
				message+=p1+Globals.readStringAt(1719) + Globals.readStringAt(1612+(p1-1));
				if (p2 > 0){
					if (p1 > 0)
						message+=Globals.readStringAt(1721);
					message+=p2+Globals.readStringAt(1719)+Globals.readStringAt(1612+(p2-1));
				}
				scoreActive = p1 + p2;
			}
			break;

		case 3:
			p1 = 0;
			p2 = 0;
			if (nobodyHasJuego()) {
				message+="1"+Globals.readStringAt(1719)+Globals.readStringAt(1607);
				scoreActive = 1;
			} else {
				// For example, the player at rank 31 and the partner at rank 33 give 3 + 2 = 5.
				if (player.rank == 31) {
					p1 += 3;
				} else if (player.rank >= 32 && player.rank <= 40) {
					p1 += 2;
				}

				if (player.findPartner().rank == 31) {
					p2 += 3;
				} else if (player.findPartner().rank >= 32
						&& player.findPartner().rank <= 40) {
					p2 += 2;
				}
				if (p1 > 0)
					message+=p1+Globals.readStringAt(1719)+Globals.readStringAt(1606);
					
				if (p2 > 0) {
					if (p1 > 0)
						message+=Globals.readStringAt(1721);
					
					message+=p2+Globals.readStringAt(1719)+Globals.readStringAt(1606);
				}
				scoreActive = p1 + p2;
			}
			break;
		}

		return scoreActive;
	}

	/**
	 * Stages 2-3 and 4-5 share hand slots 2 and 3. -1 means no stage is cardsChosen.
	 */
	public final int lanceIndex() {
		switch (stage) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 2:
		case 3:
			return 2;
		case 4:
		case 5:
			return 3;
		}

		return -1;
	}

	/**
	 * Seats 0 and 2 read teamScores[0] and seats 1 and 3 read teamScores[1], matching the i % 2
	 * groups that seatPlayers sets in mode 0.
	 */
	public final int teamValue(int i) {
		return teamScores[i & 1];
	}

	/**
	 * Moves to the next hand: phase and roundIndex go up, stage and discardRounds restart and the
	 * per-slot results are cleared.
	 */
	public final void nextHand() {
		phase++;
		roundIndex++;
		stage = -1;
		discardRounds = 0;
		for (int i = 0; i < handScores.length; i++) {
			handScores[i] = 0;
			winnerSeats[i] = 0;
			// With four slots, i & 1 clears each team's declaration flags twice.
			pairsDeclared[i & 1] = 0;
			juegoDeclared[i & 1] = 0;
		}
		// Only the first activeCount seats are reset.
		int n = activeCount;
		while (--n >= 0) {
			players[n].reset();
		}
	}

	private void resetGame() {
		nextHand();
		// nextHand has just incremented phase and roundIndex, so both are put back to 0.
		phase = 0;
		roundIndex = 0;
		for (int i = 0; i < teamScores.length; i++) {
			teamScores[i] = 0;
		}
	}

	/**
	 * Trick order used by bestCard and legalCardMask: kinds 1 and 3..11 rank as themselves, kind 2
	 * ranks 12 and kind 0 ranks 13, the highest; other kinds give -1. So kind 0 beats kind 11.
	 */
	public static int cardRank(int card) {
		if (card >= 3 && card <= 11 || card == 1)
			return card;

		if (card == 2)
			return 12;

		if (card == 0)
			return 13;
		return -1;
	}

	/**
	 * roundIndex 0..21 reads cycleCards, so round 9 deals 10 cards and round 21 deals 1; every
	 * later round deals 1.
	 */
	public final int currentDealCount() {
		if (roundIndex < cycleLength)
			return cycleCards[roundIndex];
		else
			return 1;
	}

	/**
	 * kitty[firstSeat] is the led card and kitty[4] sets the trump colour, so kitty needs at
	 * least five slots (mode 2). Trump beats the led suit, which beats anything else. Within a
	 * class, the higher cardRank wins.
	 */
	public final Piece bestCard() {

		if (kitty[firstSeat] == null)
			return null;

		Piece highCard = kitty[firstSeat];
		Piece card;
		for (int i = 0; i < 4; i++) {

			card = kitty[i];
			// Trump and the led colour are read on each pass, so kitty[4] must be set.
			byte trump = kitty[4].getColor();
			byte leadSuit = kitty[firstSeat].getColor();

			if (card == null)
				continue;

			else {

				// When the leader ranks at least as high, a card can take over only by being trump
				// against a non-trump leader, or by being led colour or trump when the leader is
				// neither. For example, with colour 1 led and colour 3 trump, a kind 2 of colour 3
				// takes the lead from a kind 5 of colour 1.
				if (cardRank(highCard.getKind()) >= cardRank(card.getKind())) {
					if (highCard.getColor() == leadSuit
							|| highCard.getColor() == trump) {

						if (card.getColor() != trump)
							continue;

						if (highCard.getColor() == trump)
							continue;


						highCard = card;
						continue;

					}

					if (card.getColor() == trump
							|| card.getColor() == leadSuit) {

						highCard = card;
					}

					continue;
				}


				// A higher card of led colour or trump wins unless the leader is trump and it is
				// not. A higher card of any other colour wins only when the leader is also off
				// colour.
				if (card.getColor() == leadSuit
						|| card.getColor() == trump) {

					if (highCard.getColor() == trump
							&& card.getColor() != trump)
						continue;

				} else {

					if (highCard.getColor() == trump
							|| highCard.getColor() == leadSuit)
						continue;
				}

			
				highCard = card;
			}
		}

		return highCard;
	}

	/**
	 * Returns a bit mask of playable slots among the first currentDealCount() cards. -1 means no
	 * restriction applies: nothing was led, or the player holds neither the led suit nor trump.
	 */
	public final int legalCardMask(AiPlayer p) {
		byte trump = kitty[4].getColor();

		int rmask = 0;
		int trumpCount = 0;
		int suitCount = 0;
		Piece topCard = bestCard();

		int dealCount = currentDealCount();

		if (topCard != null) {
			byte suit = kitty[firstSeat].getColor();

			// Trump cards are counted only when the player has none of the led colour.
			if ((suitCount = p.countColor(suit)) == 0) {

				trumpCount = p.countColor(trump);
			}

			if (suitCount + trumpCount == 0) {
				return -1;
			}

			else if (suitCount == 0) {
				// Out of the led colour: if the top card is trump, only higher trumps are allowed;
				// otherwise any trump is. When no card qualifies, the player is left free (-1).
				if (topCard.getColor() == trump) {
					for (int j = 0; j < dealCount; j++)
						if (p.cards[j] != null)
							if (p.cards[j].getColor() == trump
									&& cardRank(p.cards[j].getKind()) > cardRank(topCard.getKind()))
								rmask |= 1 << j;
				} else
					for (int j = 0; j < dealCount; j++)
						if (p.cards[j] != null)
							if (p.cards[j].getColor() == trump)
								rmask |= 1 << j;

				if (rmask == 0) {
					return -1;
				}


				return rmask;
			}

			// Holding the led colour: cards of that colour that beat the top card are allowed, or
			// any card of that colour when the top card is a trump.
			for (int j = 0; j < dealCount; j++)
				if (p.cards[j] != null) {
					if (p.cards[j].getColor() == suit)
						if (cardRank(p.cards[j].getKind()) > cardRank(topCard.getKind())
								|| topCard.getColor() != suit) {
							rmask |= 1 << j;
						}
				}

			// If none can beat it, every lower card of the led colour is allowed instead; for
			// example, a led kind 0 (rank 13) on top allows all the player's cards of that colour.
			if (rmask == 0) {
				for (int j = 0; j < dealCount; j++)
					if (p.cards[j] != null)
						if (p.cards[j].getColor() == suit)
							if (cardRank(p.cards[j].getKind()) < cardRank(topCard.getKind()))
								rmask |= 1 << j;
			}

		} else
			return -1;


		return rmask;
	}

	/**
	 * Gives the trick winner one pass and rotates the leader until firstSeat is that seat.
	 * kitty[0..3] must be non-null here.
	 */
	public final int awardTrick() {
		Piece winningCard = bestCard();
		for (int i = 0; i < 4; i++) {
			if (kitty[i].equals(winningCard)) {
				tricksWon[i]++;
				// advanceLeader moves dealerSeat and firstSeat together, so it is called until
				// firstSeat lands on the winner.
				while (i != firstSeat) {
					advanceLeader();
				}
				return i;
			}
		}
		return -1;

	}

	/**
	 * Works in two calls. The first adds each seat's bidScore to its total, keeps totals at 0 or
	 * above and returns true. Once scoreRounds is nonzero, a call only advances roundIndex and
	 * returns false.
	 */
	public final boolean scoreRound() {
		if (scoreRounds == 0) {
			for (int i = 0; i < players.length; i++) {
				scoreTotals[i] += players[i].bidScore(bids, tricksWon);
				scoreTotals[i] = Math.max(0, scoreTotals[i]);
				Globals.scoreMarks[i] = i;
			}

			scoreRounds++;

			return true;
		}

		else
			roundIndex++;

		return false;
	}

	/**
	 * Clears the table, bids and tricks, then returns every card to the stock through a full
	 * reshuffle.
	 */
	public final void resetRound() {
		clearKitty();

		roundDone = false;

		for (int i = 0; i < bids.length; i++) {
			bids[i] = 0;
			tricksWon[i] = 0;
		}

		reshuffle(false);
	}

	public static int getLiarStep() {
		return liarStep;
	}

	/**
	 * Empties the kitty, resets every player and clears Globals.challenger and Globals.claimant.
	 */
	public final void clearAll() {
		for (int i = 0; i < kitty.length; i++) {
			kitty[i] = null;
		}

		for (int i = 0; i < players.length; i++) {
			players[i].reset();
		}

		Globals.challenger = null;
		Globals.claimant = null;
	}

	public static boolean isCardMatched(int[][] melds, Piece card) {
		// A null card never matches.
		if (card == null)
			return false;
		return isCardMatched(melds, card.color, card.kind);
	}

	/**
	 * Tests whether a card can extend one of the four meld entries, each laid out as type, values,
	 * suit mask and extra. Types 0 and 4 are skipped, and type 1 matches on value alone. Types 2
	 * and 3 need the run's suit and a value just outside the run. On success, matchedMeld holds
	 * the entry index.
	 */
	public final boolean fitsMeld(int[][] mask, Piece card, boolean strict) {
		for (int i = 0; i < 4; i++) {
			int type = mask[i][0];
			int values = mask[i][1];
			int suitsMask = mask[i][2];
			int extra = mask[i][3];

			if (type == 0 || type == 4)
				continue;

			if (type == 1) {
				if ((values & 1 << card.kind) != 0) {
					// Strict mode refuses kind 12 on a set, and refuses a joker set (bit 0x1000)
					// that already spans more than two suits.
					if (strict) {
						if (card.kind == 12)
							continue;
						if ((values & 0x1000) != 0) {
							int suitCount = 0;
							for (int s = 0; s < 4; s++) {
								if ((suitsMask & 1 << s) != 0)
									suitCount++;
							}
							if (suitCount > 2)
								continue;
						}
					}
					matchedMeld = i;
					return true;
				}
			} else {
				// In strict mode the joker bit is swapped for the value it fills (extra), so the
				// run's ends come from real values.
				if (strict && (values & 0x1000) != 0)
					values = (values & ~0x1000) | extra;

				if ((mask[i][2] & 1 << card.color) != 0) {
					// the values just below and just above the run
					int low;
					// For example, values with bits 4, 5 and 6 give low 3 and high 7. A run
					// starting at value 0 gives low -1, which no card matches.
					for (low = 0; low < 12; low++) {
						if ((values & 1 << low) != 0) {
							low--;
							break;
						}
					}
					int high;
					for (high = 11; high > -1; high--) {
						if ((values & 1 << high) != 0) {
							high++;
							break;
						}
					}
					// Strict mode also refuses the value the joker already stands for.
					if ((card.kind == low || card.kind == high) && (!strict || (extra & 1 << card.kind) == 0)) {
						matchedMeld = i;
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Tries several orders of meld extraction and keeps the one leaving the
	 * fewest points; the cards left over are written to {@code remaining}.
	 */
	public final void bestMeldCombo(int[] board, int[] remaining, int[][] melds) {
		boolean jokerHeld;
		int work[] = new int[4];
		for (int i = 0; i < 4; i++) {
			melds[i][0] = 0;
		}
		System.arraycopy(board, 0, work, 0, 4);

		// Orders 2..7 run only when column 2 or 3 carries the joker bit. Without one, their point
		// sums stay 0 but their meld tables stay empty, so the selection below skips them.
		jokerHeld = hasJoker(board);

		int point[] = { 0, 0, 0, 0, 0, 0, 0, 0 };
		int p_2[] = new int[4];
		int p_3[] = new int[4];
		int p_4[] = new int[4];
		int p_5[] = new int[4];
		int p_6[] = new int[4];
		int p_7[] = new int[4];
		int p_8[] = new int[4];
		int p_9[] = new int[4];

		int localtemp[][] = new int[4][4];
		int localtemp2[][] = new int[4][4];
		int localtemp3[][] = new int[4][4];
		int localtemp4[][] = new int[4][4];
		int localtemp5[][] = new int[4][4];
		int localtemp6[][] = new int[4][4];
		int localtemp7[][] = new int[4][4];
		int localtemp8[][] = new int[4][4];

		// Order 0 takes sets before runs and order 1 takes runs before sets. Each order starts
		// from a fresh copy of board in work and keeps its leftover in the matching p_ array.
		extractSets(work, localtemp);
		extractSuitRuns(work, localtemp);
		point[0] = sumPoints(work);
		System.arraycopy(work, 0, p_2, 0, 4);

		System.arraycopy(board, 0, work, 0, 4);
		extractSuitRuns(work, localtemp2);
		extractSets(work, localtemp2);
		point[1] = sumPoints(work);
		System.arraycopy(work, 0, p_3, 0, 4);
		System.arraycopy(board, 0, work, 0, 4);

		if (jokerHeld)
		{
			extractSets(work, localtemp3);
			extractJokerSets(work, localtemp3);
			extractSuitRuns(work, localtemp3);

			extractJokerRuns(work, localtemp3);


			point[2] = sumPoints(work);
			System.arraycopy(work, 0, p_4, 0, 4);
			System.arraycopy(board, 0, work, 0, 4);

			extractSuitRuns(work, localtemp4);
			extractJokerRuns(work, localtemp4);
			extractSets(work, localtemp4);
			extractJokerSets(work, localtemp4);

			point[3] = sumPoints(work);
			System.arraycopy(work, 0, p_5, 0, 4);
			System.arraycopy(board, 0, work, 0, 4);

			extractJokerRuns(work, localtemp5);
			extractSuitRuns(work, localtemp5);
			extractSets(work, localtemp5);
			extractJokerSets(work, localtemp5);
			point[4] = sumPoints(work);
			System.arraycopy(work, 0, p_6, 0, 4);
			System.arraycopy(board, 0, work, 0, 4);

			extractJokerSets(work, localtemp6);
			extractSets(work, localtemp6);
			extractSuitRuns(work, localtemp6);
			extractJokerRuns(work, localtemp6);
			point[5] = sumPoints(work);
			System.arraycopy(work, 0, p_7, 0, 4);
			System.arraycopy(board, 0, work, 0, 4);

			extractJokerSets(work, localtemp7);
			extractSets(work, localtemp7);
			extractJokerRuns(work, localtemp7);
			extractSuitRuns(work, localtemp7);
			point[6] = sumPoints(work);
			System.arraycopy(work, 0, p_8, 0, 4);
			System.arraycopy(board, 0, work, 0, 4);

			// runs with a joker, shortest first
			cards: for (int span = 3; span < 8; span++) {
				for (int i = span; i > -1; i--) {
					int runMask = 0;
					for (int k = 0; k < span + 1; k++)
						runMask |= 1 << k;

					for (int shift = (12 - span - 1); shift > -1; shift--) {
						int gapBit = 1 << i << shift;
						for (int j = 0; j < 4; j++) {
							if (hasJoker(work)) {
								if ((work[j] & gapBit) == 0) {
									int runBits = runMask & ~(1 << i);

									{
										if (!containsMask(work[j],
												runBits << shift)) {
											continue;
										}
									}



									work[j] &= ~(runBits << shift);
									takeJoker(work);
									addMeld(localtemp8, 2, runBits
											<< shift | 0x1000, 1 << j, gapBit);
								}
							} else
								break cards;

						}

					}
				}
			}
			point[7] = sumPoints(work);
			System.arraycopy(work, 0, p_9, 0, 4);
			System.arraycopy(board, 0, work, 0, 4);
		}

		int[][][] masks = new int[][][] { localtemp, localtemp2,
				localtemp3, localtemp4, localtemp5, localtemp6,
				localtemp7, localtemp8 };

		int[][] caps = new int[][] { p_2, p_3, p_4, p_5, p_6, p_7, p_8, p_9 };

		int top = 999;

		int p = -1;

		// The lowest leftover sum among orders with at least one meld wins; the strict comparison
		// keeps the earliest order on a tie.
		for (int h = 0; h < 8; h++) {

			if (point[h] < top) {
				if (anyMeld(masks[h])) {
					top = point[h];
					p = h;
				}
			}
		}

		if (p != -1) {
			// arraycopy on the outer array copies row references, so melds then shares the chosen
			// order's rows.
			System.arraycopy(masks[p], 0, melds, 0, 4);
			System.arraycopy(caps[p], 0, work, 0, 4);

		} else {
			// If no order formed a meld, remaining is the untouched board and melds keeps the
			// cleared (type 0) slots.
			System.arraycopy(board, 0, work, 0, 4);
		}

		System.arraycopy(work, 0, remaining, 0, 4);

	}


	private static boolean containsMask(int mask, int bits) {
		if ((mask & bits) == bits) {
			return true;
		}
		return false;
	}

	/**
	 * Scans bits 11 down to 0 only, so the joker bit 0x1000 is ignored; returns -1 when no bit is
	 * set.
	 */
	private static int highestBit(int v2) {
		for (int i = 11; i >= 0; i--) {
			if (((v2 >> i) & 1) == 1) {
				return i;
			}
		}

		return -1;
	}
	/**
	 * Jokers are looked for only in columns 2 and 3, column 2 first. Returns the column cleared,
	 * or -1.
	 */
	private static int takeJoker(int[] board) {
		if ((board[2] & 0x1000) != 0) {
			board[2] &= ~0x1000;
			return 2;
		} else if ((board[3] & 0x1000) != 0) {
			board[3] &= ~0x1000;
			return 3;
		}

		return -1;
	}


	/**
	 * Seven consecutive low bits, shifted by addMeld across the value range.
	 */
	private static int sevenRunMask = 0x7F;


	/**
	 * Stores the meld in the first entry whose type is 0; when all four entries are in use, the
	 * meld is dropped.
	 */
	private void addMeld(int[][] melds, int type, int values, int suits, int extra) {
		for (int i = 0; i < 4; i++) {
			if (melds[i][0] == 0) {
				if (type == 2)

				{
					// Shifts 5 down to 0 cover every 7-bit window in bits 0..11, so a run of seven
					// or more is recorded as type 3.
					for (int j = 5; j > -1; j--) {
						if (containsMask(values, sevenRunMask << j)) {
							type = 3;
							break;
						}
					}
				}
				melds[i][0] = type;
				melds[i][1] = values;
				melds[i][2] = suits;
				melds[i][3] = extra;
				break;
			}
		}

	}

	/**
	 * Merges slots into the existing type 4 entry if there is one, otherwise adds a new type 4
	 * entry.
	 */
	public final void addLaidOffSlots(int melds[][], int slots, int c, int d) {
		for (int i = 0; i < 4; i++) {
			if (melds[i][0] == 4) {
				melds[i][1] |= slots;

				return;
			}
		}

		addMeld(melds, 4, slots, 0, 0);
	}

	/**
	 * Asks whether the card is already part of a meld: a set needs the card's value and suit, and
	 * a run needs its value and either its suit or the joker value 12.
	 */
	private static boolean isCardMatched(int[][] mask, int suit,
			int value) {

		for (int i = 0; i < 4; i++) {
			int z, p;
			z = mask[i][0];
			p = mask[i][1];

			if (z == 0 || z == 4)
				continue;

			if (z == 1) {
				if ((p & (1 << value)) != 0) {

					if ((mask[i][2] & (1 << suit)) != (0)) {

						return true;
					}
				}
			} else if (z == 2 || z == 3) {
				if (((mask[i][2] & (1 << suit)) != (0)) || value == 12) {

					if ((p & (1 << value)) != (0)) {

						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * True when bit c is set in a type 4 entry's slot mask.
	 */
	public static boolean isSlotLaidOff(int mask[][], int c) {
		for (int i = 0; i < 4; i++) {
			int x, c2;
			x = mask[i][0];
			c2 = mask[i][1];

			if (x == 0)
				continue;

			if (x == 4 && (c2 & (1 << c)) != 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Counts only real melds, types 1..3.
	 */
	public static boolean anyMeld(int mask[][]) {
		for (int i = 0; i < 4; i++) {
			if (mask[i][0] == 0 || mask[i][0] == 4)
				continue;

			return true;
		}

		return false;
	}

	/**
	 * A type 3 entry is a run of seven or more, as addMeld records it.
	 */
	private static boolean hasChinchon(int mask[][]) {
		for (int i = 0; i < 4; i++) {
			if (mask[i][0] == 3)
				return true;
		}

		return false;
	}

	private static boolean hasJoker(int[] mask) {
		if (((mask[2] & 0x1000) != 0 || (mask[3] & 0x1000) != 0)) {
			return true;
		}

		return false;
	}



	/**
	 * Every value found in three or four columns is removed from all of them and recorded as a
	 * type 1 meld with its suit mask; for example, value 5 in columns 0, 1 and 3 gives suits
	 * 0b1011.
	 */
	private void extractSets(int[] masks, int[][] melds) {
		for (int i = 0; i < 12; i++) {
			int suits = 0;
			int suitCount = 0;

			for (int j = 0; j < 4; j++) {
				if ((masks[j] & 1 << i) != 0) {
					suitCount++;
					suits |= (1) << j;
				}
			}

			if (suitCount == 3 || suitCount == 4) {

				for (int e = 0; e < 4; e++) {
					if ((masks[e] & 1 << i) != 0) {
						masks[e] &= ~((1 << i));
					}
				}

				addMeld(melds, 1, (1 << i), suits, 0);
			}
		}
	}

	/**
	 * Removes runs within one suit, longest first (8 values down to 3).
	 * Each run's shift range keeps the run inside bits 0..11, so a length-8 run starts at bit 4 at
	 * most.
	 */
	private void extractSuitRuns(int[] masks, int[][] melds) {

		for (int i = 0; i < 4; i++) {
			// j counts down from 7 to 2, so runs are j + 1 cards long. For example, a column
			// holding values 2..6 (0x7C) is taken at j = 4, shift 2.
			for (int j = 7; j != 1; j--) {
				int runMask = 0;
				for (int k = 0; k < j + 1; k++)
					runMask |= (1) << k;

				for (int shift = (12 - j - 1); shift > -1; shift--) {

					if (containsMask(masks[i], runMask << shift)) {
						masks[i] &= ~(runMask << shift);

						addMeld(melds, 2, runMask << shift, 1
								<< i, 0);
					}

				}

			}

		}
	}

	/**
	 * Uses a joker to complete a value held in three columns first, then one held in two, and
	 * stores the joker's source column as a bit in extra. For example, value 9 in columns 0 and 1
	 * with a joker in column 2 gives values 0x1200, suits 3 and extra 4.
	 */
	private void extractJokerSets(int[] masks, int[][] melds) {
		for (int g = 3; g > 1; g--) {
			for (int i = 11; i > -1; i--) {
				int suits = 0;
				int suitCount = 0;
				// Stops as soon as no joker remains.
				if (!hasJoker(masks)) {
					return;
				}
				for (int j = 0; j < 4; j++) {
					if ((masks[j] & 1 << i) != 0) {
						suitCount++;
						suits = (suits | (1) << j);
					}
				}

				if (suitCount == g) {
					for (int e = 0; e < 4; e++) {
						if ((masks[e] & 1 << i) != 0) {
							masks[e] &= ~((1 << i));
						}
					}

					addMeld(melds, 1, (1 << i) | 0x1000, suits, 1 << takeJoker(masks));
				}
			}
		}

	}

	/**
	 * Completes runs of 3 to 8 values in one suit where a single gap (gapBit) is filled by a joker.
	 * It returns as soon as no joker is left.
	 */
	private void extractJokerRuns(int[] masks, int[][] melds) {
		for (int i = 7; i != 1; i--) {
			for (int j = i; j > -1; j--) {
				int runMask = 0;
				for (int k = 0; k < i + 1; k++)
					runMask |= (1) << k;

				for (int shift = (12 - i - 1); shift > -1; shift--) {
					// j marks the gap inside the window; the suit must lack the gap value and hold
					// all the others. For example, i = 2, j = 1, shift 3 asks for values 3 and 5
					// without 4, and records bits 3 and 5 plus the joker bit, with extra 0x10.
					int gapBit = (1 << j) << shift;

					for (int suit = 0; suit < 4; suit++) {
						if (!hasJoker(masks)) {
							return;
						}
						if ((masks[suit] & gapBit) == 0) {
							int runBits = runMask & ~(1 << j);
							{
								if (!containsMask(masks[suit],
										runBits << shift)) {
									continue;
								}
							}



							masks[suit] &= ~(runBits << shift);
							takeJoker(masks);
							addMeld(melds, 2, (runBits << shift) | 0x1000,
									1 << suit, gapBit);
						}

					}

				}
			}
		}
	}


	/**
	 * Sums Piece.pointValue over every value bit in all four suits. An unused joker adds the
	 * value for index 12.
	 */
	public final int sumPoints(int[] masks) {
		int points = 0;

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 12; j++) {
				if ((masks[i] & 1 << j) != 0) {
					points += Piece.pointValue(j);
				}
			}
		}

		if ((masks[2] & 0x1000) != 0) {
			points += Piece.pointValue(12);
		}

		if ((masks[3] & 0x1000) != 0) {
			points += Piece.pointValue(12);
		}

		return points;
	}

	/**
	 * Counts value bits 0..11 in every column, plus each joker bit in columns 2 and 3.
	 */
	public static int countCards(int[] masks) {
		int total = 0;

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 12; j++) {
				if ((masks[i] & 1 << j) != 0) {
					total++;
				}
			}
		}

		if ((masks[2] & 0x1000) != 0) {
			total++;
		}

		if ((masks[3] & 0x1000) != 0) {
			total++;
		}

		return total;
	}


	/**
	 * Scans suits 0..3 and values from high to low in looseCards, then returns the slot in cards
	 * holding the first card found. Returns -1 if none.
	 */
	public static int findCardIndexMax(AiPlayer player) {
		for (int i = 0; i < 4; i++) {
			for (int j = 12; j > -1; j--) {
				if ((player.looseCards[i] & (1 << j)) != 0) {
					for (int k = player.cards.length - 1; k > -1; k--) {
						if (player.cards[k] == null)
							continue;

						if (player.cards[k].kind != j
								|| player.cards[k].color != i)
							continue;

						return k;
					}
				}
			}
		}
		return -1;

	}

		


	/**
	 * Like findCardIndexMax, but scans values 0..11 upward, so bit 12 is never examined.
	 */
	public static int findCardIndexMin(AiPlayer player) {

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 12; j++) {
				if (((player.looseCards[i]) & (1 << j)) != 0) {
					for (int k = player.cards.length - 1; k > -1; k--) {
						if (player.cards[k] == null)
							continue;

						if (player.cards[k].kind != j
								|| player.cards[k].color != i)
							continue;

						return k;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Checks columns in the order 2, 3, 1, 0; returns -1 when no column holds the value.
	 */
	private static int findSuitIndex(int[] hand, int value) {
		if ((hand[2] & (1 << value)) != 0) {
			return 2;
		}

		else if ((hand[3] & (1 << value)) != 0) {
			return 3;
		}

		else if ((hand[1] & (1 << value)) != 0) {
			return 1;
		}

		else if ((hand[0] & (1 << value)) != 0) {
			return 0;
		}
		return -1;
	}

	/**
	 * Alternates between two kinds of call. One scores the round and returns true; the next only
	 * flips toggleState and returns false. Players with status bit 0x20 or 0x10 are skipped, and
	 * Globals.scoreMarks lists the scored players in order.
	 */
	public final boolean scoreChinchonRound() {
		int row = 0;

		AiPlayer o;
		if (toggleState) {
			for (int i = 0; i < playerCount; i++) {
				if (((o = getPlayer(i)).status & 0x20) == 0
						&& (o.status & 0x10) == 0) {
					penaltyPoints[i] += evaluateHand(o.looseCards,
							o.melds, i);
					Globals.scoreMarks[row++] = o.index;
					// A type 3 meld overrides the total with -100.
					if (hasChinchon(o.melds))
						penaltyPoints[i] = -100;
					// Reaching pointLimit sets status 16, the same 0x10 bit that
					// countActivePlayers and isRoundFinished test.
					if (penaltyPoints[i] >= pointLimit) {
						o.setStatus((byte) 16);
					} else {
						// At or below -pointLimit, every other player who is still in is marked
						// with status bit 0x10.
						if (penaltyPoints[i] <= -pointLimit) {
							for (int p = 0; p < playerCount; p++) {
								if (p != i)
									if (((players[p].status & 0x20) == 0)
											&& ((players[p].status & 0x10) == 0)) {
										players[p].status |= 0x10;
									}
							}
						}
						o.setState((byte) 13);
					}

				}
			}

			Globals.screenDirty = true;
			toggleState = false;
			return true;
		} else {
			toggleState = true;

			return false;
		}
	}

	/**
	 * Only the calling seat gets special values: -100 for a long run, or -20 and -10 for close type
	 * (count) 1 and 2. Every other case returns the leftover point sum.
	 */
	public final int evaluateHand(int[] leftover, int[][] melds, int seatIndex) {
		int score = sumPoints(leftover);


		if (Globals.closerSeat == seatIndex) {


			if (hasChinchon(melds))
				return -100;


			if (players[seatIndex].closeType == 0)
				return score;

			if (players[seatIndex].closeType == 1) {
				return -20;
			}

			if (players[seatIndex].closeType == 2) {
				return -10;
			}
		}




		return score;
	}

	/**
	 * Acts only while phase is 1: it stops every player's loop animation and moves the phase on.
	 */
	public final void endDealAnimation() {

		if (phase == 1) {
			for (int i = 0; i < players.length; i++)
				players[i].loopAnimation(0);

			advanceGameState();

		}
	}

	/**
	 * Screen x,y for trick slots; in mode 2, paintStatus draws kitty[0..3] from rows 0..3.
	 */
	public static final int[][] cardPositions = { 
			{ 64, 114 }, { 79, 103 },
			{ 64, 94 }, { 48, 103 }, { 58, 12 }, };

	private void clearClaims() {
		for (int i = 0; i < playerCount; i++) {
			claimSeats[i] = -1;
		}
	}

	/**
	 * The row is the dealing seat (animOwner or dealerSeat) and the column the receiving seat;
	 * each entry is an animation index in Globals.images[3].
	 */
	private static int dealAnimations[][] = {
			{ 16, 14, 15, 13 },
			{ 7, 8, 6, 5 },
			{ 11, 9, 12, 10 },
			{ 3, 1, 2, 4 }, };

	/**
	 * data[0] is the stage index, data[2] the variant and data[3] the mode. data is then reused to hold
	 * Globals.stageRules[stageIndex].
	 */
	public CardGame(int[] data) {
		this.gameMode = (byte) data[3];
		this.variant = (byte) data[2];
		this.stageIndex = (byte) data[0];

		Globals.scoreTableOpen = false;
		initDone = false;

		playerCount = 4;
		seatedCount = 0;
		joinedCount = 0;
		activeCount = 0;
		referenceOffset = 0;

		players = new AiPlayer[playerCount];

		tiedForFirst = roundDone = false;

		// kitty stays null in mode 0. Mode 1 holds two pile cards, mode 2 four trick cards plus
		// the trump colour card at index 4, and mode 3 has 38 slots.
		switch (gameMode) {
		case 0:
			deck = new Piece[40];
			break;
		case 1:
			// useJokers is static, so a value set here carries into later mode 1 games that are
			// not variant 2.
			if (variant == 2)
				useJokers = (Globals.stageRules[stageIndex][4] == 1);
			deck = new Piece[useJokers ? 50 : 48];
			kitty = new Piece[2];
			break;
		case 2:
			trumpCard = null;
			Globals.effectAnim.stopAnimation();
			deck = new Piece[40];
			kitty = new Piece[5];
			break;
		case 3:
			Globals.resetLiarState();
			deck = new Piece[40];
			kitty = new Piece[11 * 4 - 6];
			break;
		}

		cardsDealt = new byte[playerCount];

		seating = new byte[4];
		for (int i = 0; i < seating.length; i++) {

			seating[i] = -1;
		}

		dealerSeat = -1;
		firstSeat = 0;
		nextIndex = 0;

		claimSeats = new int[playerCount];
		clearClaims();
		buildDeck();

		turnCounter = 0;
		roundIndex = 0;

		phase = 0;
		discardsReplaced = 0;

		currentIndex = 0;

		data = Globals.stageRules[stageIndex];

		// Mode 2 returns before the mode 0 and mode 1 arrays are made.
		if (gameMode == 2) {
			eightKings = false;

			bids = new int[4];
			tricksWon = new int[4];
			scoreTotals = new int[4];

			return;
		}

		if (gameMode == 0) {
			handScores = new int[4];
			teamScores = new int[6];

			pairsDeclared = new byte[2];
			juegoDeclared = new byte[2];

			winnerSeats = new byte[4];
			winMasks = new int[4];

			// activeCount is still 0 here, so resetGame resets no players; it only clears scores,
			// slots and phase.
			resetGame();
			return;
		} else if (gameMode == 1) {
			eightKings = false;
			penaltyPoints = new int[4];

			if (variant == 2) {
				pointLimit = data[3];
			}

		} else if (gameMode == 3) {
			eightKings = false;

			Globals.claimant = null;
			Globals.pileTop = -1;
			Globals.declaredKind = -1;
			Globals.cursorIndex = 0;
			Globals.firstVisibleCard = 0;

			winCounts = new int[4];
		}

	}

	/**
	 * Puts the human in seat 0 on group 0 and builds an AiPlayer for seats 1..3. In mode 0, groups
	 * follow i % 2, pairing seat 0 with 2 and seat 1 with 3; other modes give each seat its own
	 * group. assignSeating must fill seating first, since each name is read from seating[i] >> 1.
	 */
	public final void seatPlayers(AiPlayer human) {

		attachPlayer((human), 0, (byte) 0);

		for (int i = 1; i < 4; i++) {
			String header = Globals.readStringAt(1710 + (seating[i] >> 1));

			AiPlayer o = new AiPlayer(header, seating[i], (byte) 0, this,
					i);
			attachPlayer((o), i, (byte) (gameMode == 0 ? i % 2 : i));
			
			// When cardSettings[2] is 1, each computer player's progress becomes 20 + 20 ×
			// cardSettings[1].
			if(Globals.cardSettings[2] == 1) {
				o.progress=(20+ Globals.cardSettings[1]*20);
				
			}

		}

	}

	/**
	 * Fixed seating codes for the four seats, echoed to standard output.
	 */
	public final void assignSeating() {
		seating[0] = 3;
		seating[2] = 2;
		seating[1] = 0;
		seating[3] = 1;

		System.out.println("Player: " + seating[0] + " TeamMate: " + seating[2]
				+ " Opp1: " + seating[1] + " Opp2: " + seating[3]);
	}

	/**
	 * Ten kinds times four colours give 40 cards. Mode 1 also keeps kinds 7 and 8 (48 cards), plus
	 * two kind-12 cards in the last two slots when useJokers is set.
	 */
	private void buildDeck() {
		deckIndex = 0;

		byte n = 0;

		for (byte k = 0; k < 12; k++) {

			// Outside mode 1, kinds 7 and 8 are skipped, leaving ten kinds for a 40-card deck;
			// mode 1 keeps all twelve kinds, 48 cards.
			if (k == 7 || k == 8)
				if (gameMode != 1)
					continue;

			for (byte a = 0; a < 4; a++) {
				deck[n++] = new Piece(k, a);
			}

		}

		// Jokers take colours 2 and 3; the meld code looks for the joker bit only in columns 2 and
		// 3.
		if (gameMode == 1 && useJokers) {
			deck[deck.length - 2] = new Piece((byte) 12, (byte) 2);
			deck[deck.length - 1] = new Piece((byte) 12, (byte) 3);
		}

		clearKitty();


	}

	private void clearKitty() {
		if (kitty != null) {
			for (int i = 0, x = kitty.length; i < x; i++) {
				kitty[i] = null;
			}
		}
	}

	/**
	 * Deals the first card still marked inStock. When none is left, it recycles discarded cards
	 * through reshuffle(true) and skips the kitty[1] card. deckIndex is a byte, which is enough
	 * for at most 50 cards.
	 */
	public final Piece dealCard() {
		boolean flag = false;

		for (deckIndex = 0; deckIndex < deck.length; deckIndex++) {
			if (deck[deckIndex].inStock) {
				flag = true;
				break;
			}
		}

		if (!flag)
		{
			reshuffle(true);
			if (gameMode == 1) {
				if (kitty != null) {
					kitty[0] = null;

					if (kitty[1] != null) {
					kitty[1].selected = true;
					kitty[1].inStock = false;
					}
				}
				Globals.stockRebuilt = true;
			}
			deckIndex = 0;
			// After a rebuild, the search skips cards still marked selected and the card showing
			// in kitty[1], so the visible discard stays out of the stock.
			while (!deck[deckIndex].inStock || deck[deckIndex].selected
					|| (kitty != null && deck[deckIndex] == kitty[1])) {
				deckIndex++;
			}
		}

		deck[deckIndex].selected = false;
		deck[deckIndex].inStock = false;
		// A dealt card starts lifted by 18; clearCardOffsets sets it back to 0.
		deck[deckIndex].lift = -18;

		return deck[deckIndex++];

	}


	public final void clearCardOffsets() {

		for (int i = 0; i < deck.length; i++) {
			if (deck[i] != null)
				deck[i].lift = 0;
		}
	}


	/**
	 * A full reshuffle returns every card to the stock. With discardsOnly, only cards that are out
	 * of stock and marked selected return, and in mode 0 cards held in any hand are left alone.
	 */
	private void reshuffle(boolean discardsOnly) {
		Piece temp = null;
		int newLocation = 0;
		boolean found = false;

		for (int i = 0; i < deck.length; i++) {
			if ((discardsOnly)) {
				if (gameMode == 0) {
					temp = deck[i];
					found = false;
					for (int k = players.length; --k >= 0;) {
						for (int l = players[k].cards.length; --l >= 0;) {
							if (players[k].cards[l] == temp) {
								found = true;
								break;
							}
						}
						if (found)
							break;
					}
					if (found) {
						continue;
					}
				}

				if (deck[i].inStock || !deck[i].selected) {
					continue;
				}
			}

			deck[i].selected = false;
			deck[i].inStock = true;
		}

		// Each position swaps with one drawn by Globals.randomRange.
		for (int j = 0; j < deck.length; j++) {
			newLocation = Globals.randomRange(0, deck.length);

			temp = deck[j];
			deck[j] = deck[newLocation];
			deck[newLocation] = temp;
		}

		deckIndex = 0;
		// Only the full reshuffle points deckIndex at the first stocked card.
		if (!discardsOnly)
			while (!deck[deckIndex].inStock) {
				deckIndex = (byte) ((deckIndex + 1) % deck.length);
			}

	}


	/**
	 * Step 0 deals a hand to every active seat, one card per seat per pass, starting at
	 * currentIndex. Step 1 takes out each selected card and either moves it to the table (mode 2)
	 * or replaces it from the stock.
	 */
	public final void runPhase(byte step) {
		int slot, k;
		Piece card;


		switch (step) {
		case 0:
			int cardCount;

			if (gameMode == 2) {
				cardCount = currentDealCount();

			} else if (gameMode == 3) {
				cardCount = 10;

			} else
				cardCount = players[currentIndex].cards.length
						- (gameMode == 1 ? 1 : 0);

			// The first deal picks a random dealer.
			if (dealerSeat == -1) {
				dealerSeat = Globals.randomRange(0, playerCount);
				if (gameMode == 2)
					lastDealer = dealerSeat;

			}

			if (gameMode == 2) {

				// Mode 2 rotates the lead back to the previous dealer and then one seat on, so
				// each deal moves the dealer by one active seat.
				while (dealerSeat != lastDealer) {
					advanceLeader();
				}

				advanceLeader();
				lastDealer = dealerSeat;

			} else {
				advanceLeader();
			}

			for (slot = 0; slot < cardCount; slot++) {
				k = currentIndex;

				do {
					if (isSeatActive((k))) {
						card = dealCard();

						players[(k)].addCard(card);

					}

					k = ((k + 1) % playerCount);

				} while (k != currentIndex);
			}

			if (gameMode == 2) {
				// When the last dealer holds more than nine cards, the trump is the last of them;
				// otherwise a fresh card is drawn from the stock.
				if (players[lastDealer].countCards() > 9) {
					trumpCard = players[lastDealer].cards[players[lastDealer]
							.countCards() - 1];
					return;
				}
				trumpCard = dealCard();
				return;
			}


			break;

		case 1:

			// Slots are walked from last to first for every active seat.
			for (slot = players[currentIndex].cards.length - 1; slot > -1; slot--) {
				k = currentIndex;
				do {
					if (isSeatActive((k))) {
						if ((card = players[(k)].getCard((slot))) != null) {
							if (card.selected) {
								players[k].occupancy[card
										.getColor()] &= ~(1 << card
												.getKind());

								if (gameMode == 2) {
									kitty[k] = card;
									players[k].cards[(slot)] = null;

								} else {
									players[k].cards[(slot)] = null;
									card = dealCard();
									players[k].placeCard(card,(slot));
								}
							}
						}
					}
				} while ((k = (k + 1) % playerCount) != currentIndex);

				// The do-while exits with k back at currentIndex, so after each slot only that
				// seat's hand is compacted.
				Globals.compactSlots(players[k].cards);
			}


			break;

		}
	}

	/**
	 * Counts seats clockwise from firstSeat (0 for firstSeat itself). Inactive seats get
	 * playerCount + 1, so they rank last in every tie-break.
	 */
	public final int seatDistance(int i) {
		if (!isSeatActive(i))
			return playerCount + 1;

		for (int j = 0; j < playerCount; j++) {
			if (i == (firstSeat + j) % playerCount)
				return j;
		}
		return playerCount + 1;
	}

	/**
	 * Moves the lead to the next active seat. firstSeat moves one seat further only once more
	 * than two players were attached. nextIndex is the active seat after that, or the leader
	 * itself in mode 3.
	 */
	private void advanceLeader() {
		do {
			dealerSeat = (dealerSeat + 1) % playerCount;
		} while (!isSeatActive(dealerSeat));

		firstSeat = dealerSeat;
		if (seatedCount > 2) {
			do {
				firstSeat = (firstSeat + 1) % playerCount;
			} while (!isSeatActive(firstSeat));
		}

		nextIndex = firstSeat;
		if (gameMode == 3) {
			nextIndex = dealerSeat;
			return;
		}

		do {
			nextIndex = (nextIndex + 1) % playerCount;
		} while (!isSeatActive(nextIndex));
	}

	/**
	 * Moves to the next active seat and returns false once it reaches the seat after the dealer,
	 * which marks a full round of turns. With no joined players it does nothing and returns false.
	 */
	public final boolean nextPlayer() {
		if (joinedCount > 0) {
			currentIndex = (currentIndex + 1) % playerCount;
			while (!isSeatActive(currentIndex)) {
				currentIndex = (currentIndex + 1) % playerCount;
			}
			if (currentIndex != (dealerSeat + 1) % playerCount)
				return true;
			return false;
		}
		return false;
	}

	/**
	 * Starting from the dealer, the step lands on the first active seat after it.
	 */
	public final boolean resetCurrentToLead() {
		currentIndex = dealerSeat;
		return nextPlayer();
	}

	/**
	 * Skips players from the last bidding team, and in stages 3 and 5 players whose bit is unset
	 * in their team's flags. The loop runs until the current player's group differs from
	 * lastBetTeam.
	 */
	public final void selectNextCaller() {
		resetCurrentToLead();
		do {
			if (getCurrentPlayer().group == lastBetTeam)
				nextPlayer();

			if (stage == 3) {
				if ((pairsDeclared[getCurrentPlayer().group] & 1 << getCurrentPlayer().index) == 0)
					nextPlayer();
			} else if (stage == 5 && (juegoDeclared[getCurrentPlayer().group] & 1 << getCurrentPlayer().index) == 0
					&& !nobodyHasJuego()) {
				nextPlayer();
			}
		} while (getCurrentPlayer().group == lastBetTeam);
	}

	/**
	 * Raises phase up to 5; at 5 it stops sound 0 if that was the last sound played.
	 */
	private void advanceGameState() {

		if (phase < 5) {
			phase++;
			if (phase == 0)
				discardsReplaced = 0;
		}

		if (phase == 5 && SoundPlayer.getLastPlayed() == 0)
			SoundPlayer.stop(0);

	}

	/**
	 * Phase 0 sets up a hand: reshuffle, player reset, the deal and the deal animation, leaving
	 * phase at 1. Phases 2 and 4 replace selected cards once per hand, guarded by
	 * discardsReplaced.
	 */
	public final void onPhaseStart() {

		switch (phase) {
		case 0:

			reshuffle(false);

			if (gameMode == 1) {

				// Mode 1 opens the discard pile with one card turned up in kitty[1].
				kitty[0] = null;
				kitty[1] = dealCard();
				kitty[1].selected = true;
				kitty[1].inStock = false;
			}

			int i = activeCount;

			while (--i >= 0) {
				players[i].reset();
			}

			runPhase((byte) 0);

			resetCurrentToLead();
			advanceGameState();
			if (Globals.lineupY == null)
				Globals.lineupY = new int[10];

			// The animation starts at the first live seat after the dealer; animTimer at 40 makes
			// the first animate call act at once.
			animSeat = ((dealerSeat + 1) % playerCount);
			while (!isSeatLive(animSeat)) {
				animSeat = ((animSeat + 1) % playerCount);
			}
			animOwner = dealerSeat;
			animFrame = 0;
			animTimer = 40;

			// In mode 0, after a discard round, the landed counts and lineup are kept as they are.
			if (gameMode == 0 && discardRounds > 0) {
				return;
			}
			for (int o = 0; o < playerCount; o++) {
				cardsDealt[o] = 0;

				players[o].loopAnimation(17);
			}

			for (int i2 = 0; i2 < Globals.lineupY.length; i2++) {
				Globals.lineupY[i2] = 211;
			}

			if (animOwner != 0)
				players[animOwner].display.startAnimation(18, 1);

			return;

		case 1:
			return;

		case 2:
		case 4:

			if (discardsReplaced == 0) {

				runPhase((byte) 1);
				discardsReplaced = 1;

			}

			break;

		}
	}

	/**
	 * In stage 3 or 5, the partner must have a flag in the team's declaration bits; stage 5 also
	 * passes when nobody has juego. Every other stage returns true.
	 */
	public final boolean partnerCanAnswer(AiPlayer source) {
		boolean hasFlag = false;
		if (stage == 3) {
			if ((pairsDeclared[source.group]
					& (1 << source.findPartner().index)) != 0) {
				hasFlag = true;
			}
		} else if (stage == 5) {

			if ((juegoDeclared[source.group]
					& (1 << source.findPartner().index)) != 0)
				hasFlag = true;
			else if (nobodyHasJuego()) {
				hasFlag = true;
			}
		} else {
			hasFlag = true;
		}

		return hasFlag;
	}

	/**
	 * Applies the current player's betting action in mode 0; other modes do nothing. pointValue is
	 * the pending stake, which is added to handScores only when the next raise or an accept comes.
	 */
	public final void applyBet() {

		switch (gameMode) {

		case 0:

			AiPlayer player = (getCurrentPlayer());
			boolean partnerAnswers = partnerCanAnswer(player);

			byte action = player.getState();

			switch (action) {

			case 3:

				betOpen = false;
				handScores[lanceIndex()] = 0;

				break;

			case 4:
			case 5:
			case 6:
			case 7:
			case 8:

				// For example, with 2 pending, action 6 adds 2 to the slot and leaves 5 pending.
				betOpen = true;

				handScores[lanceIndex()] += pointValue;

				pointValue = betStake(action);

				lastBetTeam = player.group;

				acceptCount = 0;

				break;

			case 9:

				// Within two seats of firstSeat, a player who can still respond may pass without
				// ending the bid.
				if (seatDistance(player.index) < 2 && partnerAnswers) {
					break;
				}

				// Accepting adds the pending stake and caps the slot at winThreshold. After an
				// all-in, phaseCounter jumps to this slot.
				handScores[lanceIndex()] += pointValue;
				handScores[lanceIndex()] = Math.min(
						handScores[lanceIndex()], winThreshold);

				acceptCount++;

				pointValue = 0;

				if (allIn) {
					phaseCounter = lanceIndex();
				}

				break;

			case 10:

				if (seatDistance(player.index) < 2 && partnerAnswers) {
					break;
				}

				// The calling team scores at least 1, and the hand is stored as -(1 + team) for
				// scoreNextLance to decode.
				teamScores[lastBetTeam] += Math
						.max(handScores[lanceIndex()], 1);

				handScores[lanceIndex()] = -(1 + lastBetTeam);
				pointValue = 0;

				break;

			case 11:

				// The all-in stake is the whole winThreshold, through betStake(11).
				allIn = true;

				betOpen = true;

				handScores[lanceIndex()] += pointValue;

				pointValue = betStake(action);

				lastBetTeam = player.group;

				break;

			}

			// Every action lowers turnCounter, including a pass that changes nothing else.
			turnCounter--;

			break;

		}
	}

	/**
	 * Counts the seats without status bit 0x10.
	 */
	public final int countActivePlayers() {
		int count = 0;
		for (int i = 0; i < players.length; i++) {
			if ((players[i].status & 0x10) == 0)
				count++;
		}
		return count;
	}

	public final boolean isRoundFinished() {

		if (gameMode == 0) {

			// Mode 0 ends when either team's match count equals vacasToWin exactly.
			return (teamScores[4] == vacasToWin
					|| teamScores[5] == vacasToWin);

		} else if (gameMode == 1) {
			int liveSeats = 0;
			boolean chinchonMade = false;

			// Mode 1 ends with fewer than two live seats, with seat 0 out, or once any live
			// penalty total drops below -99, as the -100 for a type 3 meld does.
			for (byte i = 0; i < playerCount; i++) {
				if (isSeatLive((i))) {
					if (penaltyPoints[(i)] < -99) {
						chinchonMade = true;

					}

					liveSeats++;
				}
			}


			if (liveSeats < 2 || (players[0].status & 0x10) != 0 || chinchonMade) {

				return true;

			}

			return false;
		} else if (gameMode == 3) {
			for (byte i = 0; i < players.length; i++) {
				if (winCounts[i] >= 3) {
					return true;
				}
			}

			return false;
		}

		else if (gameMode == 2) {

			int[] heights = Globals.sortedIndices(scoreTotals);

			// Mode 2 ends after the full deal cycle only if the top two totals differ. A tie sets
			// tiedForFirst and play continues.
			tiedForFirst = (roundIndex > cycleLength - 1
					&& scoreTotals[heights[3]] == scoreTotals[heights[2]]);

			if (roundIndex > cycleLength - 1
					&& scoreTotals[heights[3]] != scoreTotals[heights[2]])
				return true;

			return false;

		}

		return false;
	}

	/**
	 * An out-of-range index gives null.
	 */
	public final AiPlayer getPlayer(int i) {

		if (i >= 0 && i < playerCount)
			return players[i];
		return null;
	}

	/**
	 * firstSeat and the active seat after it form side 0.
	 */
	public final int getPlayerSide(int i) {
		return (seatDistance(i) <= 1) ? 0 : 1;
	}

	/**
	 * The counters rise only when the seat was empty or out, so replacing a live player keeps them
	 * unchanged.
	 */
	private boolean attachPlayer(AiPlayer o, int index, byte side) {
		if (index >= 0 && index < playerCount) {

			if (!isSeatLive(index)) {
				joinedCount++;
				activeCount++;
				seatedCount++;
			}

			o.group = (side);

			players[index] = o;

			return true;
		}
		return false;
	}

	public final boolean isSeatActive(int i) {
		if ((players[i] != null) && !players[i].isOut()) {
			return true;
		}
		return false;
	}

	private boolean isSeatLive(int i) {
		if ((players[i] != null) && !players[i].isOut())
			return true;
		return false;

	}

	public final Piece[] getKitty() {
		return kitty;
	}

	public final int countKittyCards() {
		int m = 0;
		for (int i = kitty.length; --i >= 0;) {
			if (kitty[i] != null)
				m++;
		}

		return m;
	}

	public final int getSeatedCount() {
		return seatedCount;
	}

	public final int getPlayerCount() {
		return playerCount;
	}


	public final int getJoinedCount() {
		return joinedCount;
	}

	public final int getActiveCount() {
		return activeCount;
	}

	public final AiPlayer getCurrentPlayer() {
		return players[currentIndex];
	}

	public final byte getPhase() {
		return phase;
	}

	public final byte getStageIndex() {
		return stageIndex;
	}

	public final byte[] getSeating() {
		return seating;
	}

	public final boolean anyPlayerHasDisplay() {
		for (int i = 0; i < playerCount; i++) {
			if (players[i] != null)
				if (players[i].hasDisplay())
					return true;
		}

		return false;
	}


	/**
	 * Mode 0 gives the team that reached vacasToWin, mode 1 gives 1 when seat 0 is out and 0
	 * otherwise, and mode 2 gives the seat with the top total. Every other case gives -1.
	 */
	public final int getWinnerSeat() {
		switch (gameMode) {
		case 0:
			if (teamScores[4] >= vacasToWin)
				return 0;
			if (teamScores[5] >= vacasToWin)
				return 1;
			break;
		case 1:

			return ((players[0].status & 0x10) != 0 ? 1 : 0);

		case 2:
			return Globals.sortedIndices(scoreTotals)[3];


		}
		return -1;

	}

	public final int getHandSize() {
		switch (gameMode) {
		case 0:
			return 4;
		case 1:
			return 8;
		case 2:
			return 10;

		case 3:
			return 9 + 4 + 24;
		}

		return -1;
	}


	/**
	 * Matches on the player's index field; if several seats match, the last one wins.
	 */
	public final void setCurrentFrom(AiPlayer player) {

		for (int i = 0; i < players.length; i++) {
			if (players[i].index == player.index) {
				currentIndex = i;
			}
		}
	}



	/**
	 * During the deal (phase 1) it draws each seat's landed pile and the card in flight, then
	 * every live player's display. In cheatMode every hand is also drawn face up.
	 */
	public final void paint(Graphics g) {
		Globals.setCurrentGraphics(g);

		Piece card;
		Animation anim;
		int x, y;

		anim = (Globals.images[3]);

		if (phase == 1) {
			int current = dealAnimations[dealerSeat][animSeat];

			for (int i = 0; i < playerCount; i++) {
				if (cardsDealt[(i)] > 0) {
					x = (dealAnimations[dealerSeat][(i)]);
					// A seat with one landed card shows the second-last frame; a seat with more
					// shows the last frame.
					int y_offset = (cardsDealt[i] > 1 ? 1 : 2);

					anim.drawFrame(g, (x),
							(Globals.images[3].frameCount(x)) - y_offset,
							64,
							(Globals.getScreenHeight() >> 1) - 12,
							0, 0, 0);
				}
			}

			if (current != -1) {
				anim.drawFrame(g, current, animFrame, 64,
						(Globals.getScreenHeight() >> 1) - 12, 0, 0, 0);
			}
		}

		// Seats are drawn in the order 0, 2, 1, 3. seatPositions holds an x,y pair per seat, and cardRowOffsets
		// holds the matching offsets.
		for (int j = 0, side, k; j < playerCount; j++) {

			if (j == 0)
				side = 0;
			else if (j == 1)
				side = 2;
			else if (j == 2)
				side = 1;
			else {

				side = 3;
			}

			if (isSeatLive((side))) {

				x = seatPositions[(side) << 1];
				y = seatPositions[((side) << 1) + 1];

				getPlayer((side)).updateDisplay(x, y, Globals.frameDelta, false);

				if (Globals.cheatMode) {
					Piece[] hand = getPlayer((side)).getCards();

					int cardX = seatPositions[(side) << 1]
							+ cardRowOffsets[((side) << 1)] - 27;

					int cardY = seatPositions[((side) << 1) + 1]
							+ cardRowOffsets[((side) << 1) + 1] - 17;

					for (k = 0; k < getPlayer((side)).cards.length; k++) {

						// The fifth card (k == 4) starts a second row 12 pixels lower, back at the
						// row's start x; cards are 9 pixels apart, and empty slots still take
						// their 9 pixels.
						cardY = k != 4 ? cardY : cardY + 12;

						cardX = k != 4 ? cardX
								: (seatPositions[((side) << 1)]
										+ cardRowOffsets[(((side) << 1))]);

						card = hand[k];
						if (card == null) {
							cardX += 9;
							continue;
						}

						Animation cards = Globals.images[2];
						// The palette is colour - 1 and the frame is kind + 13.
						cards.setPalette(card.getColor() - 1);
						cards.draw(g, card.getKind() + 13, cardX, cardY - 3 + 1, 0,
								0, 0);

						cardX += 9;
					}
				}
			}
		}

		Globals.setCurrentGraphics(null);
	}
	
	
	/**
	 * Draws the mode 1 piles with their cursor and effect, or the mode 2 trick cards. start
	 * centres the kitty on x 72; for example, two slots give 57.
	 */
	public final void paintStatus(Graphics graphics) {

		if (kitty == null)
			return;

		int x;
		int start = x = 72 - ((kitty.length) >> 1) * 15;
		int lift;

		switch (gameMode) {

		case 1:
			int spacing = 15;

			// Both mode 1 kitty cards are drawn at the same x, with kitty[1] over kitty[0], and
			// the stock back is drawn 15 to the right.
			for (int i = 0; i < 2; i++) {
				if (kitty[i] == null)
					continue;

				lift = kitty[i].lift;

				// A card keeps its lift only in gamePhase 13 with menuState other than 5.
				if (Globals.gamePhase == 13
						|| Globals.menuState == 5) {
					if (Globals.menuState == 5)
						lift = 0;
				} else {
					lift = 0;
				}

				// kitty[0] lies flat when kitty[1] covers it.
				if (i == 0 && kitty[i + 1] != null) {
					lift = 0;
				}

				Globals.drawPiece(graphics, kitty[i].kind,
					kitty[i].color, 0, x,
						100 + lift);

			}
			x = x + spacing;
			Globals.drawPiece(graphics, -1, -1, 2, x, 100);

			// cursorPile 1 points at the stock and -1 at the discard pile.
			if (cursorPile != 0) {
				Globals.cursor.startAnimation(6, -1);
				
				if (cursorPile == 1) {
					Globals.cursor.setOrigin(start+15, 100);
					
				} else if (cursorPile == -1) {
					Globals.cursor.setOrigin(start, 100);
					 
				}
				
				Globals.cursor.draw();
			}

			// While animPile is set, the effect animation is drawn and stepped here, and the
			// method returns.
			if (animPile != 0) {
				

				if (animPile == 1) {
					Globals.effectAnim.setOrigin(start+15, 100);
				} else if (animPile == -1) {
					Globals.effectAnim.setOrigin(start, 100);
				}

				Globals.effectAnim.draw();
				Globals.effectAnim.advance();
				return;
			}

			break;
			 
		case 2:

			// Trick cards are drawn from slot 3 down to 0 at cardPositions, and the effect
			// animation runs until it finishes.
			for (int o = 4; --o >= 0;) {
				if (kitty[o] == null)
					continue;

				Globals.drawPiece(graphics, kitty[o].kind,
					kitty[o].color, 0,
						(cardPositions[(o)][0]),
						(cardPositions[(o)][1]));
			}

			if (!Globals.effectAnim.isFinished()) {
				Globals.effectAnim.draw();
				Globals.effectAnim.advance();

			}

			break;

		}

	}

}
