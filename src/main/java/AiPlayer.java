/**
 * Decides plays for a computer-controlled seat of a CardGame (mode 0) and holds the hand, flags
 * and display for any seat. Cards sit in the cards slot array, while addCard and placeCard also
 * set per-colour kind bits in occupancy; updateResult turns those masks into result, pairKinds and
 * rank, which the decision code reads. planMove dispatches on board.getPhase() and board.gameMode,
 * either to takeTurn or to inline scoring; chooseCards, decideChallenge and pickMostHeldKind serve
 * the mode where cards go to a pile under Globals.declaredKind. Decisions land in state,
 * chosenMove, board bids, card selected flags or Globals calls; describe maps state to display
 * text, and other seats read it through findPartner. The constructor allocates the arrays reset
 * touches before calling it, and reset returns all per-deal fields to their starting values.
 */
final class AiPlayer
{
	public String	 name;		
	/**
	 * Animated portrait for the seat, created only by attachView; while it is null, playAnimation,
	 * loopAnimation and updateDisplay do nothing.
	 */
	public SoundPlayer  display;	

	/**
	 * Character id. For computer seats, character>>1 picks the aiProfiles row, so ids 2k and 2k+1
	 * share a profile. attachView uses it as the sprite slot, with 4 meaning the sprite of
	 * board.seating[0].
	 */
	public byte character;			
	/**
	 * Seat number, used to index board.bids, tricksWon and seatDistance and compared with
	 * dealerSeat. Once challengeStreak is above 1, decideChallenge declines outright.
	 */
	public int index,	
              challengeStreak = 0,	
              closeType;	
	/**
	 * 1 for seat 1, or for seat 2 when gameMode is 3, otherwise 0; attachView copies it to the
	 * display's drawFlags only for sprite view 2.
	 */
	private int mirrorFlag;
	/**
	 * willChallenge holds the answer computed by decideChallenge; canClose is cleared by reset.
	 */
	public boolean canClose = false,
		 willChallenge;
	/**
	 * partnerSignal is -1 after reset. takeTurn treats -1 and 12 as no signal, and phase 4
	 * compares it with opponentSignals to decide whether the partner covers an opposing claim.
	 */
	public int progress, partnerSignal;
	/**
	 * Skill level from Globals.stageSkills. Branches compare it with 25, 33, 50, 66 and 100, and
	 * lower values lead to more random choices.
	 */
	public int skill;
	/**
	 * Four candidate move codes written by buildMoves, with -1 marking an empty or pass entry;
	 * reset and buildMoves first set every slot to -1.
	 */
	public int[] moveList;	
	/**
	 * Two opposing signal codes, -1 when unset. The phase 4 betting logic clears strong and
	 * unbeaten when one of them is not matched by this seat or its partner.
	 */
	public int[] opponentSignals;	
	/**
	 * state is the decision code. Values such as 0, 1, 3 to 11, 15 to 17 and 20 to 22 are read by
	 * describe, reset sets 12, and the partner's state is read in takeTurn and phase 4. status
	 * starts at 64, and isOut tests its bit 16.
	 */
	public byte status, state;
	/**
	 * Slot of the card returned by CardGame.findCardIndexMin during the mode 1 discard decision.
	 */
	public byte selection;	
	/**
	 * Per-category weights for mode 0, indexed 0 to 3 and read back at board.lanceIndex(). They
	 * are allocated only for computer seats, so human seats hold null here.
	 */
	private int[] moveWeights;
	/**
	 * cardCount is the next slot addCard fills and keeps counting past capacity. Bit 16 of flags
	 * marks a win. mode is 0 for computer and 1 for human. result is the code returned by
	 * CardGame.chooseMelds.
	 */
	private byte cardCount,
		 flags,
		 mode,		
		 result;
	/**
	 * One bitmask per colour, with bit k set when a card of kind k in that colour was added;
	 * addCard and placeCard only OR bits in, and reset zeroes them.
	 */
	public int[] occupancy;	
	/**
	 * Kinds of the groups found by chooseMelds, -1 after reset; entries 0 and 2 are compared with
	 * kinds 0, 6 and 11 in takeTurn and buildMoves.
	 */
	public int[] pairKinds;	
	/**
	 * Move code drawn from moveList by takeTurn in mode 0; it can be -1 because buildMoves always
	 * puts -1 in slot 0.
	 */
	public int chosenMove;	
	public boolean cardsChosen;			
	private CardGame board;	
	/**
	 * Sum of the first four cards' getRank values, set by updateResult in gameMode 0 only;
	 * takeTurn and buildMoves test values 28 to 32.
	 */
	public int rank;
	/**
	 * melds is the 4 by 4 output buffer for board.bestMeldCombo. looseCards receives one bitmask
	 * per colour for cards left outside melds, which sumPoints and countCards measure.
	 */
	public int[][] melds;	
	public int[] looseCards;		
	/**
	 * priorityLow, priorityMid and priorityHigh come from aiProfiles columns 1 to 3 and pick the
	 * branch of the mode 1 and phase 4 tables. selectedCount is the number of cards marked in mode
	 * 0 phase 3 and is shown by describe. frameCounter accumulates elapsed time in updateDisplay.
	 */
	private int priorityLow,
	            priorityMid,
	            priorityHigh,
		 selectedCount,
		 frameCounter,
		 tickCount;
	/**
	 * Three kind slots that reset sets to 12, one past the highest kind index 11.
	 */
	private byte[] pendingKinds;	
	/**
	 * Hand slots sized by the board's hand size. null marks an empty slot; some loops skip nulls,
	 * while others read slots without a null check.
	 */
	public Piece[] cards;	
	/**
	 * Team number, 0 or 1; the other team is (group + 1) % 2, and findPartner matches on it.
	 */
	public byte group;			
	/**
	 * kindCounts is a 12-entry histogram of the kinds in cards, reallocated by countKinds.
	 * pairSuits is filled with pairKinds by chooseMelds and set to -1 by reset.
	 */
	private int[] kindCounts = new int[12],
	      pairSuits;

        /**
         * Number of cards to play this turn in gameMode 3; copied into Globals.playedCount after
         * the cards are played.
         */
        private int candidateCount = 0;	
	/**
	 * Whether the current player's hand holds any card of the declared kind; set at the start of
	 * chooseCards.
	 */
	private boolean hasCandidates;	


	/**
	 * Returns how many cards to play, from 1 to 3 unless the whole hand matches. flag true is the
	 * bluff path, which plays more cards only when the hand keeps one back; flag false scales with
	 * targetCount, the matching count. Example on the bluff path: rand 10, targetCount 3 and four
	 * cards held fails the first test and passes the second, giving 2.
	 */
	private int countPicks(int targetCount, boolean flag)
	{
		// With upToThreeCards off, exactly one card is picked.
		if(CardGame.upToThreeCards == false)
			return 1;
		
		// Counted from this seat's own cards, while the callers play from the current player's
		// hand.
		int matching = countMatching(cards);
		// Every held card is of the declared kind, so the whole hand is played, even above 3; an
		// empty hand gives 0 == 0 and returns 0.
		if(matching == countCards())
			return matching;
		
		else if(flag)
		{
			// Ties the size of a bluff to the hand: 3 needs more than three cards held and 2 needs
			// more than two, so at least one card stays behind.
			int rand = Globals.randomRange(0,30);
			if(rand < 5 && targetCount > 2 && countCards() > 3)
				return 3;
			else if(rand < 15 && targetCount > 1 && countCards() > 2)
				return 2;
			else
				return 1;
		}
		else
		{
			// Leans toward larger plays: the 3 test uses a higher cut than the flag path and has
			// no hand-size guard, since targetCount already counts real matching cards.
			int rand = Globals.randomRange(0,30);
			if(rand < 18 && targetCount > 2)
				return 3;
			else if(rand < 25 && targetCount > 1)
				return 2;
			else
				return 1;
		}
	}
		
	
	/**
	 * Plays candidateCount cards from the current player's hand. Each time it takes the first card
	 * whose kind this seat holds exactly nDesired times, starting at one and widening to two and
	 * three. nDesired is not reset between cards, so later picks never go back to rarer kinds.
	 */
	private void pickBluffCards(boolean highValues)
	{
		AiPlayer current = board.getCurrentPlayer();
		Piece[]    hand = current.cards;
		
		// Builds kindCounts once and does not update it as cards leave, so the counts describe the
		// hand as it was before this turn.
		countKinds();
		
		// Bluff path of countPicks, bounded by the hand size.
		candidateCount = countPicks(countCards(), true);
		
		// prefer kinds held the fewest times, widening the search step by step
		int nDesired = 1;
		boolean flag;
		for(int k=0;k < candidateCount;k++)
		{
			flag = false;
			boolean last = false;
			// Runs until a card is played or nDesired reaches 4, so a k iteration can end without
			// playing anything when no kind is held one to three times.
			while(flag == false && nDesired < 4)
			{
				for(int j=0;j < countCards();j++)
				{
					if(hand[j] == null)
						continue;
					// Cards of the declared kind are skipped while last is false, which keeps true
					// matches out of a bluff.
					if(Globals.declaredKind == hand[j].getKind() && last == false)
						continue;
					
					if(kindCounts[ hand[j].getKind() ] == nDesired)
					{
						hand[j].selected = true;
						// The card is marked, moved to the pile and the hand compacted; the break
						// restarts the scan because compaction shifts the slots.
						Globals.playToPile(current, j);
						flag = true;
						Globals.compactSlots(hand);
						break;
					}
				}
				// No card of this frequency remained, so the next pass looks for kinds held one
				// more time.
				if(flag == false)
				{
					if(nDesired > 4)
					{
						last=true;
						nDesired = 1;
					}
					else
					{
						nDesired++;
					}
				}
			}
		}
		
		// Reports the intended count to the challenge logic and to describe.
		Globals.playedCount = candidateCount;
	}

        /**
         * Acts for computer seats only. In gameMode 0 it scores the hand into moveWeights, sets
         * state and draws chosenMove. In mode 1 with state 15 it decides whether to take the
         * face-up card. In mode 2 it places a bid, and mode 3 does nothing here.
         */
        public final void takeTurn()
        {
                if(isComputer() == false)
                        return;
                switch (board.gameMode)
                {
                        case 0:
                        {
                        int moveCount = 0;
                        // state 0 is the default; only the strength tests below raise it to 1.
                        this.state = 0;

                        // collect which of the valued card bits the hand holds in any suit
                        int kingBits = occupancy[1] & 2048 | occupancy[0] & 2048 | occupancy[3] & 2048 | occupancy[2] & 2048;
                        // With eightKings, bit 2 (kind 2) counts alongside bit 11; the OR across
                        // the four colours only asks whether any colour holds it.
                        if (CardGame.eightKings) kingBits |= occupancy[1] & 0x4 | occupancy[0] & 0x4 | occupancy[3] & 0x4 | occupancy[2] & 0x4;
                        // Bits 512 and 1024 are kinds 9 and 10 in any colour.
                        int jackKnightBits = occupancy[1] & 512 | occupancy[0] & 512 | occupancy[3] & 512 | occupancy[2] & 512 | occupancy[1] & 1024 | occupancy[0] & 1024 | occupancy[3] & 1024 | occupancy[2] & 1024;
                        // Bit 0 is kind 0, joined by bit 1 under eightKings, just as kind 2 joins
                        // kind 11 above.
                        int aceBits = occupancy[1] & 1 | occupancy[0] & 1 | occupancy[3] & 1 | occupancy[2] & 1;
                        if (CardGame.eightKings) aceBits |= occupancy[1] & 2 | occupancy[0] & 2 | occupancy[3] & 2 | occupancy[2] & 2;
                        // Seat distance lowers every weight below, so later seats weigh each
                        // holding less; for example, distance 2 makes moveWeights[0] start at 75 -
                        // 30 = 45.
                        int distance = this.board.seatDistance(this.index);
                        // pairsRank codes the grouping found in result; the values 1, 2, 3, 4 and
                        // 8 are tested below, and 0 means none.
                        int pairsRank = CardGame.paresPoints(this.result);
                        int strength = 0;

                        // Zeroing keeps categories this hand lacks at weight 0 instead of last
                        // hand's values.
                        for (int i = 0;
                                     i < this.moveWeights.length;
                                     ++i)
                        {
                                this.moveWeights[i] = 0;
                        }

                        // Before the first round, moveCount stays 0 and partnerSignal is ignored.
                        if (this.board.roundIndex > 0)
                        {
                                moveCount = this.buildMoves();
                                if ((this.partnerSignal != -1) && (this.partnerSignal != 12))
                                {
                                        // A signal of 8, or of 13 while this seat is within
                                        // distance 1, adds 80; any other valid signal adds 10. For
                                        // example, signal 13 at distance 2 adds only 10.
                                        strength += 10 + (this.partnerSignal != 8 && (this.partnerSignal != 13 || distance < 2) ? 0 : 70);
                                }
                        }

                        // Kind 11 held in any colour gives a base weight of 75 less 15 per seat of
                        // distance. A further 100 less 10 per seat is added when the best group is
                        // of kind 11 with pairsRank 2, 4 or 8, or when the third group is with
                        // pairsRank 3.
                        if (kingBits != 0)
                        {
                                strength += 10;
                                this.moveWeights[0] = 75 - distance * 15;
                                if (((this.pairKinds[0] == 11)
                                        && ((pairsRank == 4) || (pairsRank == 8) || (pairsRank == 2)))
                                        || ((this.pairKinds[2] == 11) && (pairsRank == 3)))
                                {
                                        strength += 10;
                                        this.moveWeights[0] += 100 - distance * 10;
                                }
                        }

                        // Same pattern for kind 0, with distance costing 25 per seat; at distance
                        // 3 the base weight is 0.
                        if (aceBits != 0)
                        {
                                strength += 5;
                                this.moveWeights[1] = 75 - distance * 25;
                                if (((this.pairKinds[0] == 0)
                                        && ((pairsRank == 4) || (pairsRank == 8) || (pairsRank == 2)))
                                        || ((this.pairKinds[2] == 0) && (pairsRank == 3)))
                                {
                                        strength += 10;
                                        this.moveWeights[1] += 100 - distance * 25;
                                }
                        }

                        // Kinds 9 and 10 add to the same weight slot 0 as kind 11.
                        if (jackKnightBits != 0)
                        {
                                strength += 5;
                                this.moveWeights[0] += 40 - distance * 10;
                        }

                        // Groups found: kinds above 6 weigh more. Example for the else branch:
                        // pairKinds[0] 3, pairsRank 1 and distance 0 give moveWeights[2] = 15 + 20
                        // = 35 and strength +10.
                        if (pairsRank > 0)
                        {
                                if (this.pairKinds[0] > 6)
                                {
                                        // Example: pairKinds[0] = 10 and pairsRank = 2 add 30+25+25 = 80, so
                                        // strength alone reaches the 80 threshold.
                                        strength += 30 + (this.pairKinds[0] > 9 ? 25 : 0) + (pairsRank > 1 ? 25 : 0);
                                        // Example: pairKinds[0] 11, pairsRank 2 and distance 1
                                        // give 50 + 25 + 40 - 15 = 100.
                                        this.moveWeights[2] = 50 + (this.pairKinds[0] > 10 ? 25 : 0) + pairsRank * 20 - distance * 15;
                                }
                                else
                                {
                                        strength += 10 + (pairsRank > 1 ? 25 : 0);
                                        this.moveWeights[2] = 15 + pairsRank * 20 - distance * 15;
                                }
                        }

                        // rank 31 or 30 is the best band and 32, 29 or 28 a lesser one; any other
                        // sum leaves moveWeights[3] at 0.
                        if ((this.rank == 31) || (this.rank == 30))
                        {
                                strength += 45;
                                this.moveWeights[3] = 100 - distance * 15;
                        }
                        else if ((this.rank == 32) || (this.rank == 29) || (this.rank == 28))
                        {
                                strength += 25;
                                this.moveWeights[3] = 75 - distance * 15;
                        }

                        // The seat at distance 0 gets +15, and any other seat -10.
                        strength += distance > 0 ? -10 : 15;
                        // Compares this group's points with the other group's.
                        int scoreLead = this.board.teamScores[this.group] - this.board.teamScores[(this.group + 1) % 2];
                        if (scoreLead > 0)
                        {
                                strength += 10;
                        }
                        else if (scoreLead < 0)
                        {
                                strength -= 10;
                        }
                        else if (this.board.teamScores[0] >= (CardGame.winThreshold - 10))
                        {
                                // With the team scores tied, team 0's score being within 10 of
                                // winThreshold adds 40.
                                strength += 40;
                        }
                        else
                        {
                                strength += 10;
                        }

                        // Example: strength 85 in group 1 sets state 1. In group 0 it also needs
                        // strength of 100 or more, distance of at least 2 and a partner whose
                        // state is not 0.
                        if (strength >= 80)
                        {
                                if ((this.group != 0) || ((this.group == 0) && (distance >= 2)  && (this.findPartner().state != 0) && (strength >= 100)))
                                {
                                        this.state = 1;
                                }
                        }

                        // A discardRounds of 5 or more forces state 1 regardless of the score.
                        if (this.board.discardRounds >= 5)
                        {
                                this.state = 1;
                        }

                        // Picks among the first moveCount entries returned by buildMoves, so the
                        // -1 in slot 0 is one possible outcome.
                        this.chosenMove = this.moveList[Globals.randomRange(0, moveCount)];
                        return;
                        }
                        case 1:
                        {
                                // Only state 15 acts; other states leave mode 1 untouched here.
                                switch (this.state)
                                {
                                        case 15:
                                        {
                                                boolean takeDiscard = false;
                                                Piece discard = Globals.game.kitty[1];
                                                // Refreshes melds and looseCards for the current
                                                // hand before fitsMeld tests the face-up card.
                                                this.board.bestMeldCombo(this.occupancy, this.looseCards, this.melds);
                                                if (discard != null)
                                                {
                                                        // Takes the card when fitsMeld accepts it against
                                                        // the existing melds.
                                                        if (this.board.fitsMeld(this.melds, discard, false))
                                                        {
                                                                takeDiscard = true;
                                                        }
                                                        else
                                                        {
                                                                // check whether adding the card would leave it unmelded
                                                                int[] masks = new int[4];
                                                                int[] loose = new int[4];
                                                                int[][] trialMelds = new int[4][3];
                                                                // Works on a copy so occupancy is untouched. The
                                                                // trial adds the card's bit and reruns
                                                                // bestMeldCombo, and the card is taken if that bit
                                                                // does not end up in loose, meaning the best
                                                                // combination uses it.
                                                                System.arraycopy(this.occupancy, 0, masks, 0, 4);
                                                                masks[discard.color] |= 1 << discard.kind;
                                                                this.board.bestMeldCombo(masks, loose, trialMelds);
                                                                if ((loose[discard.color] & 1 << discard.kind) == 0)
                                                                {
                                                                        takeDiscard = true;
                                                                }
                                                        }
                                                }
                                                // takeDiscard false takes from the other source;
                                                // then the phase moves to 14, and any exception from
                                                // setGamePhase is dropped.
                                                Globals.takeCard(this, takeDiscard);
                                                try
                                                {
                                                        Globals.setGamePhase((byte) 14);
                                                }
                                                catch (Exception exception)
                                                {
                                                }
                                                break;
                                        }
                                        default:
                                                break;
                                }
                                return;
                        }
                        case 2:
                        {
                                // handSize counts the filled slots and enters the off-colour
                                // score, so larger hands rate each card higher.
                                int handSize = this.countCards();
                                int[] cardScores = new int[this.cards.length];
                                // kitty[4] supplies the colour compared against every card, and
                                // trumpCount is the hand's cards of that colour.
                                Piece trump = this.board.kitty[4];
                                int trumpCount = this.countColor(trump.getColor());
                                int bid = 0;
                                int strongCount = 0;
                                for (int i = 0; i < this.cards.length; ++i)
                                {
                                        if (this.cards[i] == null)
                                        {
                                                continue;
                                        }
                                        if (this.cards[i].getColor() == trump.getColor())
                                        {
                                                // Cards in the lead colour score 39 minus their
                                                // rank. Others score 25 minus rank plus the hand
                                                // size. Only scores above 30 count toward strongCount. For
                                                // example, a lead-colour card of rank 5 scores 34
                                                // and counts.
                                                cardScores[i] = 39 - CardGame.cardRank(this.cards[i].getKind());
                                        }
                                        else
                                        {
                                                // Example: with eight cards, an off-colour card of
                                                // rank 2 scores 31 and counts as strong; with five
                                                // cards it scores 28 and does not.
                                                cardScores[i] = 25 - CardGame.cardRank(this.cards[i].getKind()) + handSize;
                                        }
                                        if (cardScores[i] <= 30)
                                        {
                                                continue;
                                        }
                                        ++strongCount;
                                }

                                int minBid = 0;
                                int maxBid = 0;
                                // The bid range depends on skill: up to 25 bids 0..trumpCount, up
                                // to 50 bids strongCount..strongCount, and up to 100 bids
                                // trumpCount..strongCount. Above 100, both bounds stay 0.
                                if (this.skill <= 25)
                                {
                                        minBid = 0;
                                        maxBid = trumpCount;
                                }
                                else if (this.skill <= 50)
                                {
                                        minBid = strongCount;
                                        maxBid = strongCount;
                                }
                                else if (this.skill <= 100)
                                {
                                        minBid = trumpCount;
                                        maxBid = strongCount;
                                }

                                // 2053 is 2048|4|1, the same bits tested for kingBits and aceBits
                                // above. A hand holding any of them in the lead colour bids at
                                // least 1.
                                if (minBid == 0 && (this.occupancy[trump.getColor()] & 2053) != 0)
                                {
                                        minBid++;
                                }

                                // Only the dealer seat with more than one card runs the redraw
                                // loop; other seats take minBid when the range is a single value
                                // and a random draw otherwise.
                                if ((this.index == this.board.dealerSeat) && (handSize > 1))
                                {
                                        // the leading seat may not bid so that all bids add up to the hand size
                                        int draws = 0;
                                        int bidTotal = this.board.bids[0] + this.board.bids[1] + this.board.bids[2] + this.board.bids[3];
                                        do
                                        {
                                                int lastBid = bid;
                                                // min and max keep the range ordered even when
                                                // minBid is above maxBid + 1.
                                                bid = Globals.randomRange(Math.min(minBid, maxBid + 1), Math.max(minBid, maxBid + 1));
                                                // After more than five draws, repeating the previous
                                                // value widens the range by one on each side,
                                                // clamped to 0 and handSize. Example: with bidTotal
                                                // 4, handSize 5 and minBid = maxBid = 1, draws stuck
                                                // on the forbidden 1 eventually widen the range so
                                                // that 0 or 2 can come up.
                                                if ((draws > 5) && (lastBid == bid))
                                                {
                                                        minBid = Math.max(0, minBid - 1);
                                                        maxBid = Math.min(maxBid + 1, handSize);
                                                }
                                                draws++;
                                        }
                                        while (bidTotal + bid == handSize);
                                }
                                else if (minBid == maxBid)
                                {
                                        bid = minBid;
                                }
                                else
                                {
                                        bid = Globals.randomRange(Math.min(minBid, maxBid + 1), Math.max(minBid, maxBid + 1));
                                }

                                // Records the bid in the board's table; state 20 makes describe
                                // announce it.
                                this.board.bids[this.index] = bid;
                                this.state = 20;
                                break;
                        }
                        case 3:
                                return;
                        default:
                                break;
                }
        }

	/**
	 * Builds the list of move codes for mode 0 and returns how many are valid. Slot 0 is always
	 * -1, followed by an optional code from rank and an optional code from the grouping, with 12
	 * added when neither gave one, so the result is always 2 or 3.
	 */
	public final int buildMoves()
	{
		int slot = moveList.length, count=0;
		while(--slot >= 0)
			moveList[slot] = -1;
		int suit = CardGame.paresPoints(result),
                    i=0;
		
                moveList[i++] = -1;

		// Rank bands: 31 gives code 7, while 30, 29 and 28 give 9, 10 and 11 through 9 + (30 -
		// rank); other ranks add nothing.
		if(rank == 31)
			moveList[i++] = 7;
		else if(rank <= 30 && rank >= 28)
			moveList[i++] = 9 + (30 - rank);
		// Codes from paresPoints(result). Grouping 1 maps the best group's kind 11, 0 or any other
		// kind to 0, 2 or 4. Grouping 2 gives 8 or 1 for kind 11 depending on rank 31, 3 for kind
		// 0, 13 for kind 6 with rank 31, and 5 otherwise. Grouping 3 always gives 6.
		switch (suit)
		{
			case 1:
                                if (this.pairKinds[0] == 11)
                                    this.moveList[i++] = 0;
                                else if (this.pairKinds[0] == 0)
                                    this.moveList[i++] = 2;
                                else
                                    this.moveList[i++] = 4;
                                break;
			case 2:
				count = pairKinds[0];
				if(count == 11)
				{
					 if(rank == 31)
						 moveList[i++] = 8;
					 else
						 moveList[i++] = 1;
				}
				else if(count == 0)
					 moveList[i++] = 3;
				else if(count == 6 && rank == 31)
					 moveList[i++] = 13;
				else
					 moveList[i++] = 5;
				break;
			case 3:
				 moveList[i++] = 6;
				 break;
			default:
				 break;
		}
		// Guarantees at least one code besides the leading -1.
		if(i < 2)
                        moveList[i++] = 12;
		return i;
	}


	/**
	 * Sets willChallenge for the current claim by Globals.claimant. It is forced on when the
	 * claimant has no cards or the claim cannot fit with this seat's matching cards, and forced
	 * off after a streak. Otherwise a random score with modifiers is compared with 90.
	 */
	public final void decideChallenge()
	{
		// A claimant with no cards left is always challenged, and resultPending is raised for the
		// board.
		if(Globals.claimant.countCards() == 0)
		{
			CardGame.resultPending = true;
			willChallenge = true;
			return;
		}
		if(challengeStreak > 1)
		{
			willChallenge = false;
			return;
		}
		
		
		int keyCount = countMatching(cards);
		
		// Example: a claim of 3 while holding 2 of the declared kind totals 5, more than the four
		// colours allow, so the challenge is certain.
		if(Globals.playedCount + keyCount > 4)
		{
			willChallenge = true;
			return;
		}
		// Holding fewer than three cards and none of the declared kind also forces a challenge.
		if(countCards() < 3 && keyCount == 0)
		{
			willChallenge = true;
			return;
		}

		// Example: roll 70, one matching card (+5), a claimant holding 8 (no change), skill 20 (no
		// swing), upToThreeCards with playedCount 2 (+19) and the keyCount term (+4) reach 98,
		// above 90, so it challenges.
		int chance = Globals.randomRange(0,100);
		if(keyCount < 2)
			chance+=5;
		if(Globals.claimant.countCards() > 12)
			chance -=10;
		else if(Globals.claimant.countCards() < 5)
			chance+=5;
		// Above 33 a coin flip swings the score by 10, and above 66 by 20, which adds spread
		// rather than bias.
		if(skill > 33)
		{
			
			if(skill <= 66)
			{
				if(Globals.coinFlip())
					chance+=10;
				else
					chance-=10;
			}
			else
			{
				if(Globals.coinFlip())
					chance+=20;
				else
					chance-=20;
			}
		}
		// Each claimed card adds 10, minus 1 once; with single-card play a flat 10 is added.
		if(CardGame.upToThreeCards)
			chance += 10 * Globals.playedCount - 1;
		else
			chance += 10;
		chance += (keyCount * 5) -1;

		// Only totals strictly above 90 challenge.
		if(chance > 90)
			willChallenge = true;
		else
			willChallenge = false;
	}

	
	
	/**
	 * Plays cards from the current player's hand in mode 3. With no card of the declared kind it
	 * bluffs through pickBluffCards; with matches it usually plays countPicks(matching, false) of
	 * them, and sometimes bluffs anyway.
	 */
	public final void chooseCards()
	{
		AiPlayer current = board.getCurrentPlayer();
		Piece[] hand = current.cards;
		
		candidateCount=0;
		boolean flag=false;
		
		// Computed on the current player's hand but bounded by this seat's countCards.
		int matching = countMatching(hand);
                if (matching > 0)
                    hasCandidates = true;
		else
                    hasCandidates = false;
			
		if(hasCandidates ==false)
			pickBluffCards(true);
		else
		{
			flag = false;
			int ownMatching = this.countMatching(this.cards),
                            handSize = this.countCards();
			
			// Bluffing while holding matches is ruled out when every card matches, when fewer than
			// five cards are held, or under single-card play.
			if(ownMatching == handSize)
				flag =false;
			else if(handSize < 5)
				flag = false;
			else
			{
				if(CardGame.upToThreeCards == false)
					flag = false;
				else
				{
					// occasionally ignore the matching cards and pick others instead
					int chance = 6;
					// Example: priorityHigh 90 lowers chance to 4, so the bluff fires when
					// randomRange(0, 4) returns 1; with priorityHigh 40 the draw is randomRange(0,
					// 6).
					if(this.priorityHigh > 80)
						chance -=2;
					else if(this.priorityHigh > 50)
						chance--;
					if(Globals.randomRange(0,chance) == 1)
						flag = true;
				}
			}
			
			if(flag == true)
				pickBluffCards(false);
			else
			{
				candidateCount = countPicks(matching, false);
				
				for(int k=0;k < candidateCount;k++)
				{
				 	// Each outer pass plays the first declared-kind card found, compacts the hand
				 	// and breaks, so at most one card leaves per pass.
				 	for(int j=0;j < countCards();j++)
				 	{
						if(hand[j] == null)
						    continue;
					 	if(Globals.declaredKind == hand[j].getKind())
						{
							hand[j].selected = true;
							Globals.playToPile(current, j);
							Globals.compactSlots(hand);
							break;
						}
				 	}
					
				}
				// Reports the requested count, as the bluff path does.
				Globals.playedCount = candidateCount;
			}
		}
	}

	
	/**
	 * Counts the cards of Globals.declaredKind in the given hand, skipping null slots.
	 */
	private int countMatching(Piece[] hand)
	{
		int n = 0;
		// Scans only the first countCards() slots, so a card stored past that index is not counted
		// when the array has gaps.
		for(int i=0;i < countCards();i++)
		{
			if(hand[i] == null)
					continue;
			if(hand[i].getKind() == Globals.declaredKind)
					n++;
		}
		return n;
	}

	
	
	/**
	 * Sets Globals.declaredKind to the kind this seat holds most often. The strict > keeps the
	 * lowest kind on ties, and an empty hand leaves kind 0.
	 */
	public final void pickMostHeldKind()
	{
		countKinds();
		int max =0, maxIndex=0;
		for(int k=0;k < kindCounts.length;k++)
		{
			if(kindCounts[k] > max)
			{
				max = kindCounts[k];
				maxIndex = k;
			}
		}
		
		Globals.declaredKind = maxIndex;
	}

	
	/**
	 * Returns the lowest kind whose bit is set in all four colour masks, or -1 if none is. The
	 * answer comes only from occupancy; the countKinds call only refreshes kindCounts.
	 */
	public final int findFourOfAKind()
	{
		countKinds();
		for(int i = 0;i <= 11;i++)
			if((occupancy[1] & occupancy[2] & occupancy[3] & occupancy[0] & (1 << i)) != 0)
				return i;
		return -1;
	}

	
	/**
	 * A fresh array each time, so stale counts never carry over; getKind must lie in 0 to 11.
	 */
	private void countKinds()
	{
		kindCounts = new int[12];	
		for(int k=0;k < cards.length;k++)
		{
			if(cards[k] == null)
					continue;
			kindCounts[ cards[k].getKind() ]++;
		}
	}

	
	/**
	 * Scores one seat's bid. An exact bid earns 10 plus 5 per trick, so bidding 3 and taking 3
	 * gives 25. A miss loses 5 per trick of difference, so bidding 2 and taking 5 gives -15.
	 */
	public final int bidScore(int[] bids, int[] tricks)
	{
		int score;
		if (bids[this.index] == tricks[this.index])
		{
			score = 10 + tricks[this.index] * 5;
		}
		else
		{
			score = -Math.abs(bids[this.index] - tricks[this.index]) * 5;
		}

		return score;
	}

	/**
	 * Phase 2 runs takeTurn, phase 3 chooses cards to mark or play for each gameMode, and phase 4
	 * picks a betting state for gameMode 0. Other phases do nothing.
	 */
	public final void planMove()
	{
               switch (board.getPhase())
               {
                       case 2:
                               takeTurn();
                               return;
                       case 3:
                               switch (board.gameMode)
                               {
                                       case 0:
                                       {
                                               // score each card; the lowest scored ones get selected
                                               int[] cardScores = new int[this.cards.length];
                                               // Scoring for rank of 31 or more: a card of rank 10
                                               // gets +2. Otherwise n = 10 - rank names a kind bit,
                                               // giving +3 if any colour holds it and -2 if none
                                               // does. For example, rank 7 checks bit 3.
                                               if (this.rank >= 31)
                                               {
                                                       for (int i = 0;
                                                                    i < this.cards.length;
                                                                    ++i)
                                                       {
                                                               if (this.cards[i].getRank() == 10)
                                                               {
                                                                       cardScores[i] += 2;
                                                               }
                                                               else
                                                               {
                                                                       int n = 10 - this.cards[i].getRank();
                                                                       if ((this.occupancy[1] & 1 << n | this.occupancy[3] & 1 << n | this.occupancy[0] & 1 << n | this.occupancy[2] & 1 << n) != 0)
                                                                       {
                                                                               cardScores[i] += 3;
                                                                       }
                                                                       else
                                                                       {
                                                                               cardScores[i] -= 2;
                                                                       }
                                                               }
                                                       }
                                               }
                                               else
                                               {
                                                       // Below 31 the same bit test applies, but a rank-10
                                                       // card gets -2 instead of +2.
                                                       for (int i = 0;
                                                                    i < this.cards.length;
                                                                    ++i)
                                                       {
                                                               if (this.cards[i].getRank() != 10)
                                                               {
                                                                       int n = 10 - this.cards[i].getRank();
                                                                       if ((this.occupancy[1] & 1 << n | this.occupancy[3] & 1 << n | this.occupancy[0] & 1 << n | this.occupancy[2] & 1 << n) != 0)
                                                                       {
                                                                               cardScores[i] += 3;
                                                                               continue;
                                                                       }
                                                               }
                                                               cardScores[i] -= 2;
                                                       }
                                               }

                                               // Grouping code 1 or 2 favours cards outside the
                                               // best group's kind (+3) and penalises its members
                                               // (-3). Code 3 gives +1 to nonzero kinds below
                                               // pairKinds[0] and -3 to the rest, or only -2 for
                                               // kind 11.
                                               switch (CardGame.paresPoints(this.result))
                                               {
                                                       case 1:
                                                       case 2:
                                                       {
                                                               int n = this.pairKinds[0];
                                                               for (int i = 0;
                                                                            i < this.cards.length;
                                                                            ++i)
                                                               {
                                                                       if (this.cards[i].getKindCode() != n)
                                                                       {
                                                                               cardScores[i] += 3;
                                                                       }
                                                                       else
                                                                       {
                                                                               cardScores[i] -= 3;
                                                                       }
                                                               }
                                                               break;
                                                       }
                                                       case 3:
                                                       {
                                                               int n = this.pairKinds[0];
                                                               for (int i = 0;
                                                                            i < this.cards.length;
                                                                            ++i)
                                                               {
                                                                       if ((this.cards[i].getKindCode() < n) && (this.cards[i].getKindCode() != 0))
                                                                       {
                                                                               cardScores[i] += 1;
                                                                       }
                                                                       else
                                                                       {
                                                                               cardScores[i] -= 3 - (this.cards[i].getKindCode() == 11 ? 1 : 0);
                                                                       }
                                                               }
                                                               break;
                                                       }
                                                       default:
                                                               break;
                                               }

                                               // A final pass takes 2 from kind 11, takes 1 from
                                               // kind 0 and adds 1 to every other kind.
                                               for (int i = 0;
                                                            i < this.cards.length;
                                                            ++i)
                                               {
                                                       if (this.cards[i].getKindCode() == 11)
                                                       {
                                                               cardScores[i] -= 2;
                                                       }
                                                       else if (this.cards[i].getKindCode() == 0)
                                                       {
                                                               cardScores[i] -= 1;
                                                       }
                                                       else
                                                       {
                                                               cardScores[i] += 1;
                                                       }
                                               }

                                               int[] order = Globals.sortedIndices(cardScores);
                                               this.selectedCount = 0;
                                               int i = order.length;
                                               // Walks order from its end while the score equals
                                               // the one at order[3] and either nothing is selected
                                               // yet or the score is at most 0. One card is marked
                                               // when the last entry ties order[3], and further
                                               // ties are marked only when non-positive. order[3]
                                               // is read, so at least four slots are needed.
                                               while (--i >= 0 && (cardScores[order[i]] == cardScores[order[3]]) && ((this.selectedCount <= 0) || (cardScores[order[i]] <= 0)))
                                               {
                                                       this.cards[order[i]].selected = true;
                                                       ++this.selectedCount;
                                               }

                                               // state 15 makes describe announce selectedCount.
                                               this.state = 15;
                                               break;
                                       }
                                       case 1:
                                       {
                                               switch (this.state)
                                               {
                                                       case 16:
                                                       {
                                                               Piece piece = null;
                                                               int n;
                                                               // looseCards is refreshed here and feeds sumPoints
                                                               // below.
                                                               this.board.bestMeldCombo(this.occupancy, this.looseCards, this.melds);
                                                               // If no card qualifies, the assignment leaves n at
                                                               // -1, which passes the n < 5 tests below.
                                                               if ((n = CardGame.findCardIndexMin(this)) != -1)
                                                               {
                                                                       this.selection = (byte) n;
                                                                       piece = this.cards[n];
                                                                       n = Piece.pointValue(piece.kind);
                                                               }
                                                               int loosePoints = this.board.sumPoints(this.looseCards);
                                                               boolean shouldClose = false;
                                                               // More than two loose cards set n to 999, which
                                                               // rules out closing in both branches.
                                                               if ((piece != null) && (CardGame.countCards(this.looseCards) > 2))
                                                               {
                                                                       n = 999;
                                                               }
                                                               int priority;
                                                               // A low skill can yield -1 here, which usually
                                                               // matches neither priority and falls through to the
                                                               // fixed-slot play below.
                                                               if ((this.skill <= 25) && (Globals.randomRange(0, 100) >= this.skill))
                                                               {
                                                                       priority = -1;
                                                               }
                                                               else
                                                               {
                                                                       priority = Math.max(this.priorityLow, this.priorityMid);
                                                               }
                                                               // When priorityLow equals priorityMid, this first
                                                               // branch wins. Closing here needs loose points below
                                                               // 5, while the priorityMid branch needs them below
                                                               // 1.
                                                               if (priority == this.priorityLow)
                                                               {
                                                                       if ((loosePoints < 5) && (n < 5))
                                                                       {
                                                                               shouldClose = true;
                                                                       }
                                                               }
                                                               else
                                                               {
                                                                       if (priority != this.priorityMid)
                                                                       {
                                                                               // no preference: play the first card below 99, else a random slot
                                                                               int slot = -1;
                                                                               for (int i = 0; i < this.cards.length; ++i)
                                                                               {
                                                                                       if ((this.cards[i] != null) && (this.cards[i].kind < 99))
                                                                                       {
                                                                                               slot = i;
                                                                                               break;
                                                                                       }
                                                                               }
                                                                               // Falls back to a slot from randomRange(0, 6) when
                                                                               // no card has a kind below 99.
                                                                               if (slot == -1)
                                                                               {
                                                                                       slot = Globals.randomRange(0, 6);
                                                                               }
                                                                               // The chosen card is marked and discarded, and the
                                                                               // phase moves to 13; exceptions from setGamePhase
                                                                               // are dropped.
                                                                               this.cards[slot].selected = true;
                                                                               Globals.discardCard(this, slot);
                                                                               try
                                                                               {
                                                                                       Globals.setGamePhase((byte) 13);
                                                                               }
                                                                               catch (Exception exception)
                                                                               {
                                                                               }
                                                                               return;
                                                                       }
                                                                       if ((loosePoints < 1) && (n < 5))
                                                                       {
                                                                               shouldClose = true;
                                                                       }
                                                               }
                                                               // Closing is allowed only after the first round.
                                                               // state 17 is what describe announces, and no
                                                               // discard follows.
                                                               if (shouldClose && (Globals.game.roundIndex > 0))
                                                               {
                                                                       this.state = 17;
                                                                       return;
                                                               }
                                                               // Otherwise discards the card picked by
                                                               // findCardIndexMax; if that returns -1, nothing is
                                                               // discarded and the phase is left unchanged.
                                                               if ((n = CardGame.findCardIndexMax(this)) != -1)
                                                               {
                                                                       this.cards[n].selected = true;
                                                                       Globals.discardCard(this, n);
                                                                       try
                                                                       {
                                                                               Globals.setGamePhase((byte) 13);
                                                                       }
                                                                       catch (Exception exception)
                                                                       {
                                                                       }
                                                               }
                                                               break;
                                                       }
                                                       default:
                                                               break;
                                               }
                                               break;
                                       }
                                       case 2:
                                       {
                                               // state 12 is the default for a trick play; only the
                                               // closing roll below can change it.
                                               this.state = 12;
                                               byte trumpColor = this.board.kitty[4].getColor();
                                               byte leadColor = -1;
                                               // When bestCard returns null, leadColor stays -1 and
                                               // a random slot is selected.
                                               Piece piece = this.board.bestCard();
                                               int handSize = this.countCards();
                                               if (piece != null)
                                               {
                                                       // The lead colour is taken from the card at
                                                       // kitty[firstSeat].
                                                       leadColor = this.board.kitty[this.board.firstSeat].getColor();
                                               }
                                               if (leadColor == -1)
                                               {
                                                       this.cards[Globals.randomRange(0, handSize)].selected = true;
                                               }
                                               else
                                               {
                                                       // trumpCount is counted only when the hand is void
                                                       // in the lead colour.
                                                       int leadCount = this.countColor(leadColor);
                                                       int trumpCount = 0;
                                                       if (leadCount == 0)
                                                       {
                                                               trumpCount = this.countColor(trumpColor);
                                                       }
                                                       // Holding neither colour: low skill selects a random
                                                       // slot, and higher skill selects the highest or
                                                       // lowest ranked card.
                                                       if (leadCount + trumpCount == 0)
                                                       {
                                                               if (this.skill <= 25)
                                                               {
                                                                       this.cards[Globals.randomRange(0, handSize)].selected = true;
                                                               }
                                                               else
                                                               {
                                                                       Piece highest = this.cards[0];
                                                                       Piece lowest = this.cards[0];
                                                                       for (int i = 0;
                                                                                    i < this.cards.length;
                                                                                    ++i)
                                                                       {
                                                                               if (this.cards[i] == null)
                                                                               {
                                                                                       continue;
                                                                               }
                                                                               // Tracks the highest-ranked card in highest and the
                                                                               // lowest-ranked in lowest in a single pass. Both start at
                                                                               // slot 0, so slot 0 must be filled.
                                                                               if (CardGame.cardRank(this.cards[i].getKind()) >= CardGame.cardRank(highest.getKind()))
                                                                               {
                                                                                       highest = this.cards[i];
                                                                               }
                                                                               else if (CardGame.cardRank(this.cards[i].getKind()) <= CardGame.cardRank(lowest.getKind()))
                                                                               {
                                                                                       lowest = this.cards[i];
                                                                               }
                                                                       }
                                                                       // A high skill with bids not yet above rounds
                                                                       // plays high; otherwise it plays low.
                                                                       if ((this.skill > 50) && (this.board.bids[this.index] <= this.board.tricksWon[this.index]))
                                                                       {
                                                                               highest.selected = true;
                                                                       }
                                                                       else
                                                                       {
                                                                               lowest.selected = true;
                                                                       }
                                                               }
                                                       }
                                                       else if (leadCount == 0)
                                                       {
                                                               // Void in the lead colour but holding trumps: if the
                                                               // best card is a trump, the first trump that
                                                               // outranks it is selected.
                                                               boolean played = false;
                                                               if (piece.getColor() == trumpColor)
                                                               {
                                                                       for (int i = 0;
                                                                                    i < this.cards.length;
                                                                                    ++i)
                                                                       {
                                                                               if ((this.cards[i] == null) || (this.cards[i].getColor() != trumpColor) || (CardGame.cardRank(this.cards[i].getKind()) <= CardGame.cardRank(piece.getKind())))
                                                                               {
                                                                                       continue;
                                                                               }
                                                                               this.cards[i].selected = true;
                                                                               played = true;
                                                                               break;
                                                                       }
                                                               }
                                                               if (!played)
                                                               {
                                                                       // With no overtrump found, low skill plays the first
                                                                       // trump; higher skill picks the highest or lowest
                                                                       // trump using the same bid test as above.
                                                                       if (this.skill <= 25)
                                                                       {
                                                                               for (int i = 0;
                                                                                            i < this.cards.length;
                                                                                            ++i)
                                                                               {
                                                                                       if ((this.cards[i] == null) || (this.cards[i].getColor() != trumpColor))
                                                                                       {
                                                                                               continue;
                                                                                       }
                                                                                       this.cards[i].selected = true;
                                                                                       break;
                                                                               }
                                                                       }
                                                                       else
                                                                       {
                                                                               Piece highest = null;
                                                                               Piece lowest = null;
                                                                               for (int i = 0;
                                                                                            i < this.cards.length;
                                                                                            ++i)
                                                                               {
                                                                                       if ((this.cards[i] == null) || (this.cards[i].getColor() != trumpColor))
                                                                                       {
                                                                                               continue;
                                                                                       }
                                                                                       // The first trump seen seeds both highest and
                                                                                       // lowest, and later trumps are compared against
                                                                                       // them.
                                                                                       if ((highest != null) && (lowest != null))
                                                                                       {
                                                                                               if (CardGame.cardRank(this.cards[i].getKind()) >= CardGame.cardRank(highest.getKind()))
                                                                                               {
                                                                                                       highest = this.cards[i];
                                                                                               }
                                                                                               else if (CardGame.cardRank(this.cards[i].getKind()) <= CardGame.cardRank(lowest.getKind()))
                                                                                               {
                                                                                                       lowest = this.cards[i];
                                                                                               }
                                                                                       }
                                                                                       else
                                                                                       {
                                                                                               highest = this.cards[i];
                                                                                               lowest = this.cards[i];
                                                                                       }
                                                                               }
                                                                               if ((this.skill > 50) && (this.board.bids[this.index] <= this.board.tricksWon[this.index]))
                                                                               {
                                                                                       highest.selected = true;
                                                                               }
                                                                               else
                                                                               {
                                                                                       lowest.selected = true;
                                                                               }
                                                                       }
                                                               }
                                                       }
                                                       else
                                                       {
                                                               // Following colour: beatingSlot ends as the last
                                                               // lead-colour card outranking the best card.
                                                               // fallbackSlot ends as the last lower one, or as any
                                                               // lead-colour card when the best card is of another
                                                               // colour. A beating card is preferred.
                                                               int beatingSlot = -1;
                                                               int fallbackSlot = -1;
                                                               for (int i = 0;
                                                                            i < this.cards.length;
                                                                            ++i)
                                                               {
                                                                       if ((this.cards[i] == null) || (this.cards[i].getColor() != leadColor))
                                                                       {
                                                                               continue;
                                                                       }
                                                                       if (CardGame.cardRank(this.cards[i].getKind()) > CardGame.cardRank(piece.getKind()))
                                                                       {
                                                                               beatingSlot = i;
                                                                       }
                                                                       else if ((CardGame.cardRank(this.cards[i].getKind()) < CardGame.cardRank(piece.getKind())) || (leadColor != piece.getColor()))
                                                                       {
                                                                               fallbackSlot = i;
                                                                       }
                                                               }
                                                               if (beatingSlot != -1)
                                                               {
                                                                       this.cards[beatingSlot].selected = true;
                                                               }
                                                               else if (fallbackSlot != -1)
                                                               {
                                                                       this.cards[fallbackSlot].selected = true;
                                                               }
                                                       }
                                               }
                                               // When the roll exceeds 50 and tricksWon is one or
                                               // three above the bid, state becomes 21 or 22, which
                                               // describe turns into remarks.
                                               if (Globals.randomRange(0, 100) > 50)
                                               {
                                                       if (this.board.tricksWon[this.index] - this.board.bids[this.index] == 1)
                                                       {
                                                               this.state = 21;
                                                       }
                                                       else if (this.board.tricksWon[this.index] - this.board.bids[this.index] == 3)
                                                       {
                                                               this.state = 22;
                                                       }
                                               }
                                               break;
                                       }
                                       case 3:
                                               break;
                                       default:
                                               break;
                               }
                               break;
                       case 4:
                               switch (board.gameMode)
                               {
                                       case 0:
                                       {
                                               // pick which priority drives this decision
                                               int priority;
                                               // Low skill always takes the largest of the three
                                               // priorities.
                                               if (this.skill <= 25)
                                               {
                                                       priority = Math.max(this.priorityLow, Math.max(this.priorityMid, this.priorityHigh));
                                               }
                                               else
                                               {
                                                       int roll = Globals.randomRange(0, 100);
                                                       int[] priorities = new int[]{this.priorityLow, this.priorityMid, this.priorityHigh};
                                                       int[] order = Globals.sortedIndices(priorities);
                                                       // Higher skill compares a roll with the priorities
                                                       // in the order sortedIndices gives, taking the first
                                                       // one the roll is below, else the third. Example:
                                                       // with the first two in that order at 20 and 50 and
                                                       // a roll of 35, the priority is 50.
                                                       priority = roll < priorities[order[0]] ? priorities[order[0]] : roll < priorities[order[1]] ? priorities[order[1]] : priorities[order[2]];
                                               }
                                               int distance = this.board.seatDistance(this.index);
                                               int partnerDistance = this.board.seatDistance(this.findPartner().index);
                                               // stake is the score at board.lanceIndex() plus
                                               // pointValue. ownNeeded and otherNeeded are what
                                               // each team would still lack of winThreshold after
                                               // adding the stake. Example: threshold 40, stake 6
                                               // and own teamValue 30 give ownNeeded 4.
                                               int stake = this.board.handScores[this.board.lanceIndex()] + this.board.pointValue;
                                               int ownNeeded = CardGame.winThreshold - (stake + this.board.teamValue(this.group));
                                               int otherNeeded = CardGame.winThreshold - (stake + this.board.teamValue(this.group + 1));
                                               // strong reads the weight takeTurn stored for the
                                               // category at lanceIndex, with 50 as the cut.
                                               boolean strong = this.moveWeights[this.board.lanceIndex()] >= 50;
                                               boolean unbeaten = true;
                                               boolean canFollow = this.board.partnerCanAnswer(this);
                                               // Each opposing signal in the current stage's
                                               // category clears strong and unbeaten, unless the
                                               // partner at distance 0 or this seat at distance 0
                                               // holds a same-category signal or move at least as
                                               // high. The categories are 0, 1 and 8 at stages 0, 3
                                               // and 5; 2 and 3 at stage 1; 4 and 5 at stage 3; 7
                                               // and 13 at stage 5.
                                               for (int i = this.opponentSignals.length - 1;
                                                            i >= 0;
                                                            --i)
                                               {
                                                       switch (this.opponentSignals[i])
                                                       {
                                                               case 0:
                                                               case 1:
                                                               case 8:
                                                                       if ((this.board.stage == 0) || (this.board.stage == 3))
                                                                       {
                                                                               if (((this.partnerSignal < this.opponentSignals[i]) || (partnerDistance != 0) || ((this.partnerSignal != 0) && (this.partnerSignal != 1) && (this.partnerSignal != 8))) && ((distance != 0) || (this.chosenMove < this.opponentSignals[i]) || ((this.chosenMove != 0) && (this.chosenMove != 1) && (this.chosenMove != 8))))
                                                                               {
                                                                                       strong = false;
                                                                                       unbeaten = false;
                                                                               }
                                                                       }
                                                                       else if (this.board.stage == 5)
                                                                       {
                                                                               if (((this.partnerSignal < this.opponentSignals[i]) || (partnerDistance != 0) || ((this.partnerSignal != 0) && (this.partnerSignal != 1) && (this.partnerSignal != 8))) && ((distance != 0) || (this.chosenMove < this.opponentSignals[i]) || ((this.chosenMove != 0) && (this.chosenMove != 1) && (this.chosenMove != 8))))
                                                                               {
                                                                                       strong = false;
                                                                                       unbeaten = false;
                                                                               }
                                                                       }
                                                                       break;
                                                               case 2:
                                                               case 3:
                                                                       if ((this.board.stage == 1) && (((this.partnerSignal < this.opponentSignals[i]) || (partnerDistance != 0) || ((this.partnerSignal != 2) && (this.partnerSignal != 3))) && ((distance != 0) || (this.chosenMove < this.opponentSignals[i]) || ((this.chosenMove != 2) && (this.chosenMove != 3)))))
                                                                       {
                                                                               strong = false;
                                                                               unbeaten = false;
                                                                       }
                                                                       break;
                                                               case 4:
                                                               case 5:
                                                                       if ((this.board.stage == 3) && (((this.partnerSignal < this.opponentSignals[i]) || (partnerDistance != 0) || ((this.partnerSignal != 4) && (this.partnerSignal != 5))) && ((distance != 0) || (this.chosenMove < this.opponentSignals[i]) || ((this.chosenMove != 4) && (this.chosenMove != 5)))))
                                                                       {
                                                                               strong = false;
                                                                               unbeaten = false;
                                                                       }
                                                                       break;
                                                               case 7:
                                                               case 13:
                                                                       if ((this.board.stage == 5) && (((this.partnerSignal < this.opponentSignals[i]) || (partnerDistance != 0) || ((this.partnerSignal != 7) && (this.partnerSignal != 13))) && ((distance != 0) || (this.chosenMove < this.opponentSignals[i]) || ((this.chosenMove != 7) && (this.chosenMove != 13)))))
                                                                       {
                                                                               strong = false;
                                                                               unbeaten = false;
                                                                       }
                                                                       break;
                                                               default:
                                                                       break;
                                                       }
                                               }
                                               // Each branch answers when the other team made the
                                               // last bet and betting is open, and otherwise opens
                                               // or passes. Example for this branch: strong, stake
                                               // 8, ownNeeded 12 and otherNeeded 20 give 12 - 20 <
                                               // 0, and 20 is not below 10, so state 5.
                                               if (priority == this.priorityLow)
                                               {

                                                       if ((this.board.lastBetTeam != this.group) && (this.board.betOpen))
                                                       {

                                                               if (strong)
                                                               {
                                                                       if (stake <= 10)
                                                                       {
                                                                               if (ownNeeded - otherNeeded >= 0)
                                                                               {
                                                                                       this.state = 6;
                                                                               }
                                                                               else if (otherNeeded < 10)
                                                                               {
                                                                                       this.state = 9;
                                                                               }
                                                                               else
                                                                               {
                                                                                       this.state = 5;
                                                                               }
                                                                       }
                                                                       else if (ownNeeded - otherNeeded >= 0)
                                                                       {
                                                                               this.state = 9;
                                                                       }
                                                                       else if ((otherNeeded < 10) && (!this.board.allIn))
                                                                       {
                                                                               this.state = 11;
                                                                       }
                                                                       else
                                                                       {
                                                                               this.state = 9;
                                                                       }
                                                               }
                                                               else if ((stake <= 10) && (unbeaten))
                                                               {
                                                                       this.state = 5;
                                                               }
                                                               else
                                                               {
                                                                       this.state = 10;
                                                               }
                                                       }
                                                       else if ((distance < 2) && canFollow && (this.group == 0))
                                                       {
                                                               // With nothing to answer, a group 0 seat within
                                                               // distance 1 whose partner can answer takes state 3.
                                                               this.state = 3;
                                                       }
                                                       else if (strong)
                                                       {
                                                               this.state = 5;
                                                       }
                                                       else
                                                       {
                                                               this.state = 3;
                                                       }
                                               }
                                               else if (priority == this.priorityMid)
                                               {

                                                       // Strong answers give 9, except that when this team
                                                       // needs fewer points and otherNeeded is under 5
                                                       // without allIn they give 11. With nothing to
                                                       // answer, a strong seat takes 4 only when this team
                                                       // needs at least as many points as the other.
                                                       if ((this.board.lastBetTeam != this.group) && (this.board.betOpen))
                                                       {

                                                               if (strong)
                                                               {
                                                                       if (ownNeeded - otherNeeded >= 0)
                                                                       {
                                                                               this.state = 9;
                                                                       }
                                                                       else if ((otherNeeded < 5) && (!this.board.allIn))
                                                                       {
                                                                               this.state = 11;
                                                                       }
                                                                       else
                                                                       {
                                                                               this.state = 9;
                                                                       }
                                                               }
                                                               else
                                                               {
                                                                       this.state = 10;
                                                               }
                                                       }
                                                       else if ((distance < 2) && canFollow && (this.group == 0))
                                                       {
                                                               this.state = 3;
                                                       }
                                                       else if (strong)
                                                       {

                                                               if (ownNeeded - otherNeeded >= 0)
                                                               {
                                                                       this.state = 4;
                                                               }
                                                               else
                                                               {
                                                                       this.state = 3;
                                                               }
                                                       }
                                                       else
                                                       {
                                                               this.state = 3;
                                                       }
                                               }
                                               else if (priority == this.priorityHigh)
                                               {

                                                       // Strong with stake at most 10 gives 5, 11 or 9 by
                                                       // the needed points, and strong with a larger stake
                                                       // gives 9. Not strong but unbeaten with stake at
                                                       // most 10 gives 7 only when this team needs at least
                                                       // as many points; every other answer is 10.
                                                       if ((this.board.lastBetTeam != this.group) && (this.board.betOpen))
                                                       {

                                                               if (strong)
                                                               {
                                                                       if (stake <= 10)
                                                                       {
                                                                               if (ownNeeded - otherNeeded >= 0)
                                                                               {
                                                                                       this.state = 5;
                                                                               }
                                                                               else if ((otherNeeded < 5) && (!this.board.allIn))
                                                                               {
                                                                                       this.state = 11;
                                                                               }
                                                                               else
                                                                               {
                                                                                       this.state = 9;
                                                                               }
                                                                       }
                                                                       else
                                                                       {
                                                                               this.state = 9;
                                                                       }
                                                               }
                                                               else if ((stake <= 10) && (unbeaten))
                                                               {

                                                                       if (ownNeeded - otherNeeded >= 0)
                                                                       {
                                                                               this.state = 7;
                                                                       }
                                                                       else
                                                                       {
                                                                               this.state = 10;
                                                                       }
                                                               }
                                                               else
                                                               {
                                                                       this.state = 10;
                                                               }
                                                       }
                                                       else if ((distance < 2) && canFollow && (this.group == 0))
                                                       {
                                                               this.state = 3;
                                                       }
                                                       else if (!strong && !unbeaten)
                                                       {

                                                               // Reached when neither strong nor unbeaten. It gives
                                                               // 4 if this team needs at least as many points as
                                                               // the other. Otherwise otherNeeded above 20 gives 6
                                                               // and above 15 gives 5; below that it gives 11, or
                                                               // 10 under allIn.
                                                               if (ownNeeded - otherNeeded >= 0)
                                                               {
                                                                       this.state = 4;
                                                               }
                                                               else if (otherNeeded > 15)
                                                               {
                                                                       if (otherNeeded > 20)
                                                                       {
                                                                               this.state = 6;
                                                                       }
                                                                       else
                                                                       {
                                                                               this.state = 5;
                                                                       }
                                                               }
                                                               else if (!this.board.allIn)
                                                               {
                                                                       this.state = 11;
                                                               }
                                                               else
                                                               {
                                                                       this.state = 10;
                                                               }
                                                       }
                                                       else if (distance < 2)
                                                       {
                                                               this.state = 3;
                                                       }
                                                       else
                                                       {
                                                               this.state = 4;
                                                       }
                                               }
                                               // Keeps the pair in step: a state 10 becomes 9 when
                                               // the partner already holds 9.
                                               if ((this.state == 10) && (this.findPartner().state == 9))
                                               {
                                                       this.state = 9;
                                               }
                                               break;
                                       }
                                       default:
                                               break;
                               }
                               break;
                       default:
                               break;
               }
       }

	
	
	/**
	 * Packs the first four cards into 2-bit fields, each card adding 1 << (2 * kind code); slots 0
	 * to 3 must be filled. Example: codes 3, 3, 5 and 0 give 128 + 1024 + 1 = 1153. Four equal
	 * codes carry into the next field, because 4 << 2k equals 1 << (2k + 2).
	 */
	final int packedKindCounts() { return (1<<(cards[0].getKindCode()<<1)) + (1<<(cards[1].getKindCode()<<1)) + (1<<(cards[2].getKindCode()<<1)) + (1<<(cards[3].getKindCode()<<1)); }
	
	
	public final void updateResult()
	{
		// chooseMelds fills pairKinds and pairSuits from occupancy and returns the grouping code
		// stored in result.
		result = CardGame.chooseMelds(occupancy,pairKinds,pairSuits);
		// In gameMode 0, rank sums the first four cards' ranks; for example, 7, 7, 7 and 10 give
		// 31, the top band in takeTurn.
		if(board.gameMode == 0)
			rank = cards[0].getRank() + cards[1].getRank() + cards[2].getRank() + cards[3].getRank();
	}

	
	
	/**
	 * Delegates with the name from readStringAt(1717), character 4, mode 1 and seat 0, so the new
	 * seat is human and the playerId and seatIndex arguments do not reach it.
	 */
	public AiPlayer(byte playerId, CardGame parent, int seatIndex)
	{
		this(Globals.readStringAt(1717),(byte) 4, (byte) 1, parent, 0);
	}
	
	public AiPlayer(String name, byte characterId, byte mode, CardGame parent, int seatIndex)
	{
		this.character = characterId;
		this.name = name;
		this.mode = mode;
		this.board = parent;
		// Profile data and moveWeights exist only for computer seats.
		if(this.mode == 0)
		{
			// stageSkills is indexed by board.stageIndex, so board must already be set, which the
			// line above does.
			this.skill = Globals.stageSkills[board.stageIndex];
			
			// Reads profile row character>>1, columns 0 to 3: progress, then the three priorities.
			this.progress = Globals.aiProfiles[this.character>>1][0];
			this.priorityLow = Globals.aiProfiles[this.character>>1][1];
			this.priorityMid = Globals.aiProfiles[this.character>>1][2];
			this.priorityHigh = Globals.aiProfiles[this.character>>1][3];
			
			moveWeights = new int[4];
			tickCount = 0;
			this.mirrorFlag = (seatIndex == 1 || (board.gameMode == 3 && seatIndex == 2))? 1 : 0;
		}
		// These arrays are allocated before reset because reset walks them; moveList must exist by
		// then for its slots to be cleared.
		cards = new Piece[parent.getHandSize()];
		occupancy = new int[4];
		pairKinds = new int[4];
		pairSuits = new int[4];
		closeType = 0;
		melds = new int[4][4];
		looseCards= new int[4];
		pendingKinds = new byte[3];
		moveList = new int[4];
		opponentSignals = new int[2];
		this.index = seatIndex;
		reset();
		
		// Set after reset, giving the starting status 64; bit 16 is clear in it, so isOut starts
		// false.
		this.status= 64;
	}
		
	
	/**
	 * Gives the seat an animated display from Globals.characterSprites, with character 4 standing
	 * for the sprite of board.seating[0].
	 */
	public final void attachView()
	{
		byte view = this.character == 4 ? this.board.seating[0] : this.character;
		
		Animation anim = Globals.characterSprites[view];
		
		// For character 4, the animation slot is cleared after its first cell is recorded, so the null
		// check below fails and no display is created.
		if(this.character == 4)
		{
			// Captures the first frame image as humanPortrait before the slot is cleared.
			anim.buildFrameImages(0,0,0,-1);
			Globals.humanPortrait = anim.frameImages[0][0];
			Globals.characterSprites[view] = null;
		}
		
		if(Globals.characterSprites[view] != null)
		{
			this.display = new SoundPlayer();
			this.display.setAnimation(anim);
			
			// Starts loop 17 before drawFlags is set; loopAnimation only runs for computer seats.
			this.loopAnimation(17);
			
			// Mirrored drawing applies only to sprite view 2.
			this.display.drawFlags = (view == 2)? this.mirrorFlag : 0;
		}
	}
	
	
	/**
	 * Clears per-deal state: slots are emptied and masks zeroed, and signals and pair data go to
	 * -1. cardCount returns to 0 so addCard fills from slot 0, flags goes to 1, which clears the
	 * win bit, and state goes to 12.
	 */
	public final void reset()
	{
		for(int i=0;i < this.cards.length;i++)
			this.cards[i] = null;
		if(this.moveList != null)
		{
			for(int k=0;k < this.moveList.length;k++)
				this.moveList[k] = -1;
		}
		this.partnerSignal = -1;
		for(int i=0;i < this.opponentSignals.length;i++)
			this.opponentSignals[i] = -1;
		for(int k=0;k < this.occupancy.length;k++)
			this.occupancy[k] = 0;
		for(int i=0;i < 4;i++)
		{
			this.pairKinds[i] = -1;
			this.pairSuits[i] = -1;
		}
		this.cardCount = 0;
		this.result = 0;
		this.canClose = false;
		this.flags = 1;
		this.state = 12;
		for(int i=0;i < this.pendingKinds.length;i++)
				this.pendingKinds[i] = 12;
	}
	
	/**
	 * Counts filled slots regardless of position, so in a hand with gaps some filled slots can sit
	 * at or beyond this count.
	 */
	public final int countCards()
	{
		int count=0, j = this.cards.length;
		while(--j >= 0)
		{
			if(this.cards[j] != null)
				count++;
		}
		return count;
	}
	/**
	 * Same count, limited to cards of one colour.
	 */
	public final int countColor(byte color)
	{
		int count=0, j = this.cards.length;
		while(--j >= 0)
		{
			if(this.cards[j] != null && this.cards[j].getColor() == color)
				count++;
		}
		return count;
	}

	/**
	 * Scans seats from the last and returns the first other seat with the same group, or null when
	 * there is none.
	 */
	public final AiPlayer findPartner()
	{
		int i = board.players.length;
		while(--i >= 0)
		{
			if(board.players[i].group == this.group && board.players[i].index != this.index)
				return board.players[i];
		}
		return null;
	}
	
	

	/**
	 * Builds the line shown for this seat from board.gameMode and state using string-table
	 * entries; in several mode 1, 2 and 3 cases it returns null or an empty string.
	 */
	public final String describe()
	{
		int kindText=0;
		String txt = "";
		
		if(board.gameMode == 0)
		{
			// Stages 2 and 4 report on the current player, not this seat, choosing one of two
			// suffixes from its grouping or from a rank of 31 and up.
			if(board.stage == 2)
			{
				
				txt = Globals.readStringAt(1605);
				txt = CardGame.paresPoints(board.getCurrentPlayer().result) > 0? (txt + " " + Globals.readStringAt(1708)) : (txt +" " + Globals.readStringAt(1709));
				
				return txt;
			}
			if(board.stage == 4)
			{
				
				txt = Globals.readStringAt(1606);
				txt = board.getCurrentPlayer().rank >= 31 ? (txt + " " + Globals.readStringAt(1708)) : (txt +" " + Globals.readStringAt(1709));
				
				return txt;
			}
			// This prefix is used only by the state 9 and 10 texts for seats within distance 1.
			if(board.seatDistance(this.index) < 2)
				txt = Globals.readStringAt(1630);
			
			switch(this.state)
			{
				case 0:
					return Globals.readStringAt(1538);
				case 1:return Globals.readStringAt(1545);
				case 3:return Globals.readStringAt(1577);
				case 4:return Globals.readStringAt(1578);
				case 5:
				case 6:
				case 7:
				case 8:
					return Globals.formatString(1552);
				case 9:
					if(board.seatDistance(this.index) < 2)
						return(txt + Globals.readStringAt(1584));
					else
						return Globals.readStringAt(1564);
				case 10:
					if(board.seatDistance(this.index) < 2)
						return(txt + Globals.readStringAt(1585));
					else
						return Globals.readStringAt(1569);
				case 11:
                                        return Globals.readStringAt(1558);
				case 15:
					// Embeds selectedCount between the markers \1 and \3 and picks entry 1632 for
					// one card and 1633 otherwise.
					return (Globals.readStringAt(1631)+ " \\1"+ this.selectedCount+ " \\3"   +       Globals.readStringAt(1632 + (this.selectedCount == 1?0:1)));
			}
		}
		else if(board.gameMode == 1)
		{
			// In phase 4, only state 17 yields text.
			if(Globals.game.phase == 4 && this.state != 17)
				return null;
			if(this.state == 13)
				return Globals.readStringAt(1732);
			else if(this.state == 16)
			{
				if(board.sumPoints(this.looseCards) < 3)
					return Globals.readStringAt(1737);
				else
					return Globals.readStringAt(1745);
			
			}
			else if(this.state == 17)
				return Globals.readStringAt(1753);
			else
				return null;
		}
		else if(board.gameMode == 2)
		{
			if(this.state == 20)
			{
				int bid = board.bids[this.index];
				// Same singular or plural choice as above: entry 1628 for a bid of 1 and 1629
				// otherwise.
				txt = Globals.readStringAt(1627) + " \\1"+bid+" \\3"+ (Globals.readStringAt(1628 +(bid==1?0:1)))+".";
				return txt;
			}
			else if(this.state == 21)
				return Globals.readStringAt(1745);
			else if(this.state == 22)
				return Globals.readStringAt(1797);
			else
				return null;
		}
		else if(board.gameMode == 3)
		{
			// Only a computer current player gets a line in this mode.
			if(board.getCurrentPlayer().isComputer() == false)
				return null;
			
			if(this.state == 15)
			{
				// The kind text is entry kindText + declaredKind, with separate bases for one card
				// and for several.
				kindText = Globals.playedCount == 1 ? 1642 : 1655;

				txt = (Globals.readStringAt(1606) + " \\1" + Globals.playedCount+"\\3 "+ Globals.readStringAt(kindText + Globals.declaredKind));
			
			}
			
			// Each matching liarStep replaces txt, including the state 15 text built above; for a
			// pileTop of 0 the formatted entry is 1677, otherwise 1678.
			if(CardGame.liarStep == 6)
			{
				if(Globals.revealStep == 1)
				{
					try{
					if(Globals.pileTop == 0)
						txt = Globals.formatString(1677);
					else
						txt = Globals.formatString(1678);
                                        } catch (Exception e) {}
				}
				else
					txt = Globals.readStringAt(1781);
			}

			if(CardGame.liarStep	== 7)	{if(Globals.revealStep == 1)
					{
						if(Globals.pileTop == 0)
								txt = Globals.formatString(1677);
						else
								txt = Globals.formatString(1678);
					}
					else
							txt = Globals.readStringAt( 1789 );	}
			if(CardGame.liarStep == 4)
			{
                                if(Globals.revealStep == 2)
                                {
                                        if(Globals.pileTop == 0)
                                                txt = Globals.formatString(1677);
                                        else
                                                txt = Globals.formatString(1678);
                                }
                                else
                                        txt = Globals.readStringAt(1622);

                        }
			if(CardGame.liarStep == 0)
				txt = Globals.readStringAt(1761);
			
		}
		
		return txt;
	}

        public final byte getState() { return this.state; }
	public final void setState(byte state) { this.state = state; }
	public final int getIndex() { return this.index; }
	/**
	 * mode 0 is computer and 1 is human; any other value is neither.
	 */
	public final boolean isComputer() { return this.mode == 0? true : false; }
	public final boolean isHuman() { return this.mode == 1? true : false; }
	
	/**
	 * The win flag is bit 16 of flags; markWon sets it and ignores its argument.
	 */
	public final boolean hasWon() { return((this.flags & 16)!=0) ? true:false; }
	public final void markWon(byte flagVal) { this.flags |= 16; }
	
	
	/**
	 * Out is bit 16 of status, which is clear in the starting value 64.
	 */
	public final boolean isOut()	{	return((this.status & 16)!=0) ? true:false;		}
	public final void setStatus(byte status) { this.status = status; }
	
	public final Piece[]	getCards() { return this.cards; }
	
	public final Piece getCard(int index) { return this.cards[index]; }
	public final void addCard(Piece item)
	{
		this.occupancy[item.getColor()] |= 1 << item.getKind();
		
		// Cards past capacity are not stored, but they still set occupancy bits and increase
		// cardCount.
		if(this.cardCount < this.cards.length)
			this.cards[this.cardCount] = item;
		this.cardCount++;
	}
	/**
	 * Writes a given slot without touching cardCount; a replaced card's occupancy bit stays set.
	 */
	public final void placeCard(Piece item, int index)
	{
            this.occupancy[item.getColor()] |= 1 << item.getKind();

            this.cards[index] = item;
	}
	
	public final byte getResult() { return this.result; }
	
	public final int[] getPairKinds() { return this.pairKinds; }
	
	
	/**
	 * Both stop the current animation with (-1, -1) first, then play passes 1 and loop passes -1
	 * as the second argument. Only computer seats with a display animate.
	 */
	public final void playAnimation(int anim){ if(this.display!=null && isComputer()){			this.display.startAnimation(-1,-1);		this.display.startAnimation(anim,1); } }
	public final void loopAnimation(int anim){ if(this.display!=null && isComputer()){			this.display.startAnimation(-1,-1);		this.display.startAnimation(anim,-1);  } }
	public final boolean hasDisplay() { if(this.display != null) return true;													else return false; }
	
	/**
	 * Draws the display at (x, y) on every call and advances its animation by the elapsed time.
	 */
	public final void updateDisplay(int x, int y, int delta, boolean visible)
	{
		if(this.display == null)
			return;
		this.display.getAnimation().setPalette(0);
		this.display.setOrigin(x,y);
		// While paused, no time is accumulated, so the frame holds but is still drawn.
		if(Globals.gamePaused == false)
		{
			// Example: with a duration of 3 the frame advances once frameCounter reaches 240, and
			// the counter then restarts at 0, dropping any excess.
			frameCounter += delta;
                        if (frameCounter >= (this.display.getDuration() * 80))
                        {
                            frameCounter = 0;
                            this.display.update();
                        }
		}
		this.display.draw();
		
		// In mode 3 an empty hand clears the highlight and skips the gamePhase check.
		if(board.gameMode == 3 && countCards() < 1){loopAnimation(17); return;}
		
		// After gamePhase 7, a finished animation falls back to looping animation 0.
		if(Globals.gamePhase > 7 && display.isFinished())
			loopAnimation(0);
	}
}
