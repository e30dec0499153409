final class AiPlayer
{
	public String	 name;		
	public SoundPlayer  display;	

	public byte owner;			
	public int index,	
              turns = 0,	
              count;	
	private int turnOffset;
	public boolean done = false,
		 skipTurn;
	public int progress, kind;
	public int baseValue;
	public int[] moveList;	
	public int[] targetTypes;	
	public byte status, state;
	public byte selection;	
	private int[] moveWeights;
	private byte unitCount,
		 flags,
		 mode,		
		 result;
	public int[] occupancy;	
	public int[] counts;	
	public int chosenMove;	
	public boolean active;			
	private CardGame board;	
	public int rank;
	public int[][] probabilities;	
	public int[] counters;		
	private int priorityLow,
	            priorityMid,
	            priorityHigh,
		 selectedCount,
		 frameCounter,
		 tickCount;
	private byte[] pendingKinds;	
	public Piece[] units;	
	public byte group;			
	private int[] columnCounts = new int[12],
	      history;

        private int candidateCount = 0;	
	private boolean hasCandidates;	


	private int countPicks(int targetCount, boolean flag)
	{
		// With upToThreeCards off, exactly one card is picked.
		if(CardGame.upToThreeCards == false)
			return 1;
		
		int intersect = countMatching(units);
		if(intersect == countUnits())
			return intersect;
		
		else if(flag)
		{
			// Rolls 0..30: below 5 picks three, below 15 picks two, otherwise one. Each is limited
			// by the target count and the number of cards held.
			int rand = Globals.randomRange(0,30);
			if(rand < 5 && targetCount > 2 && countUnits() > 3)
				return 3;
			else if(rand < 15 && targetCount > 1 && countUnits() > 2)
				return 2;
			else
				return 1;
		}
		else
		{
			int rand = Globals.randomRange(0,30);
			// This path favours larger picks: below 18 picks three and below 25 picks two.
			if(rand < 18 && targetCount > 2)
				return 3;
			else if(rand < 25 && targetCount > 1)
				return 2;
			else
				return 1;
		}
	}
		
	
	private void pickUnits(boolean highValues)
	{
		AiPlayer current = board.getCurrentPlayer();
		Piece[]    kk = current.units;
		
		countColumns();
		
		// countPicks returns the number of cards to pick, between 1 and 3, or the matching count.
		candidateCount = countPicks(countUnits(), true);
		
		// prefer kinds held the fewest times, widening the search step by step
		int nDesired = 1;
		boolean flag;
		for(int k=0;k < candidateCount;k++)
		{
			flag = false;
			boolean last = false;
			// nDesired rises from 1 to 3. Once it reaches 4, the search for this pick ends without
			// selecting a card.
			while(flag == false && nDesired < 4)
			{
				for(int j=0;j < countUnits();j++)
				{
					if(kk[j] == null)
						continue;
					// Cards of the target kind are skipped while last is false.
					if(Globals.declaredKind == kk[j].getKind() && last == false)
						continue;
					
					if(columnCounts[ kk[j].getKind() ] == nDesired)
					{
						kk[j].selected = true;
						Globals.playToPile(current, j);
						flag = true;
						Globals.compactSlots(kk);
						break;
					}
				}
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
		
		Globals.playedCount = candidateCount;
	}

        public final void takeTurn()
        {
                if(isStandardMode() == false)
                        return;
                switch (board.gameMode)
                {
                        case 0:
                        {
                        int moveCount = 0;
                        this.state = 0;

                        // collect which of the valued card bits the hand holds in any suit
                        int n2 = occupancy[1] & 2048 | occupancy[0] & 2048 | occupancy[3] & 2048 | occupancy[2] & 2048;
                        if (CardGame.eightKings) n2 |= occupancy[1] & 0x4 | occupancy[0] & 0x4 | occupancy[3] & 0x4 | occupancy[2] & 0x4;
                        int n3 = occupancy[1] & 512 | occupancy[0] & 512 | occupancy[3] & 512 | occupancy[2] & 512 | occupancy[1] & 1024 | occupancy[0] & 1024 | occupancy[3] & 1024 | occupancy[2] & 1024;
                        int n4 = occupancy[1] & 1 | occupancy[0] & 1 | occupancy[3] & 1 | occupancy[2] & 1;
                        if (CardGame.eightKings) n4 |= occupancy[1] & 2 | occupancy[0] & 2 | occupancy[3] & 2 | occupancy[2] & 2;
                        int n5 = this.board.seatDistance(this.index);
                        int n6 = CardGame.paresPoints(this.result);
                        int n7 = 0;

                        for (int i = 0;
                                     i < this.moveWeights.length;
                                     ++i)
                        {
                                this.moveWeights[i] = 0;
                        }

                        if (this.board.roundIndex > 0)
                        {
                                moveCount = this.buildMoves();
                                if ((this.kind != -1) && (this.kind != 12))
                                {
                                        // A known kind adds 10, or 80 when the kind is 8, or 13
                                        // with a seat distance of 2 or more. Kinds -1 and 12 add
                                        // nothing.
                                        n7 += 10 + (this.kind != 8 && (this.kind != 13 || n5 < 2) ? 0 : 70);
                                }
                        }

                        if (n2 != 0)
                        {
                                n7 += 10;
                                // The weight drops 15 per seat of distance. For example, distance
                                // 1 gives 60.
                                this.moveWeights[0] = 75 - n5 * 15;
                                if (((this.counts[0] == 11)
                                        && ((n6 == 4) || (n6 == 8) || (n6 == 2)))
                                        || ((this.counts[2] == 11) && (n6 == 3)))
                                {
                                        n7 += 10;
                                        this.moveWeights[0] += 100 - n5 * 10;
                                }
                        }

                        if (n4 != 0)
                        {
                                n7 += 5;
                                this.moveWeights[1] = 75 - n5 * 25;
                                if (((this.counts[0] == 0)
                                        && ((n6 == 4) || (n6 == 8) || (n6 == 2)))
                                        || ((this.counts[2] == 0) && (n6 == 3)))
                                {
                                        n7 += 10;
                                        this.moveWeights[1] += 100 - n5 * 25;
                                }
                        }

                        if (n3 != 0)
                        {
                                n7 += 5;
                                this.moveWeights[0] += 40 - n5 * 10;
                        }

                        if (n6 > 0)
                        {
                                if (this.counts[0] > 6)
                                {
                                        // Example: counts[0] = 10 and n6 = 2 add 30+25+25 = 80, so
                                        // n7 alone reaches the 80 threshold.
                                        n7 += 30 + (this.counts[0] > 9 ? 25 : 0) + (n6 > 1 ? 25 : 0);
                                        this.moveWeights[2] = 50 + (this.counts[0] > 10 ? 25 : 0) + n6 * 20 - n5 * 15;
                                }
                                else
                                {
                                        n7 += 10 + (n6 > 1 ? 25 : 0);
                                        this.moveWeights[2] = 15 + n6 * 20 - n5 * 15;
                                }
                        }

                        if ((this.rank == 31) || (this.rank == 30))
                        {
                                n7 += 45;
                                this.moveWeights[3] = 100 - n5 * 15;
                        }
                        else if ((this.rank == 32) || (this.rank == 29) || (this.rank == 28))
                        {
                                n7 += 25;
                                this.moveWeights[3] = 75 - n5 * 15;
                        }

                        n7 += n5 > 0 ? -10 : 15;
                        // Compares this group's points with the other group's.
                        int n = this.board.teamScores[this.group] - this.board.teamScores[(this.group + 1) % 2];
                        if (n > 0)
                        {
                                n7 += 10;
                        }
                        else if (n < 0)
                        {
                                n7 -= 10;
                        }
                        else if (this.board.teamScores[0] >= (CardGame.winThreshold - 10))
                        {
                                n7 += 40;
                        }
                        else
                        {
                                n7 += 10;
                        }

                        if (n7 >= 80)
                        {
                                // Group 0 needs a distance of at least 2, an opponent state other
                                // than 0, and a total of at least 100. Any other group needs only
                                // the threshold of 80.
                                if ((this.group != 0) || ((this.group == 0) && (n5 >= 2)  && (this.findOpponent().state != 0) && (n7 >= 100)))
                                {
                                        this.state = 1;
                                }
                        }

                        // A discardRounds of 5 or more forces state 1 regardless of the score.
                        if (this.board.discardRounds >= 5)
                        {
                                this.state = 1;
                        }

                        // moveCount stays 0 when the board holds no units, since buildMoves is
                        // then never called.
                        this.chosenMove = this.moveList[Globals.randomRange(0, moveCount)];
                        return;
                        }
                        case 1:
                        {
                                AiPlayer aiPlayer = this;
                                switch (aiPlayer.state)
                                {
                                        case 15:
                                        {
                                                boolean bl = false;
                                                Piece piece = Globals.game.kitty[1];
                                                aiPlayer.board.bestMeldCombo(aiPlayer.occupancy, aiPlayer.counters, aiPlayer.probabilities);
                                                if (piece != null)
                                                {
                                                        if (aiPlayer.board.fitsMeld(aiPlayer.probabilities, piece, false))
                                                        {
                                                                bl = true;
                                                        }
                                                        else
                                                        {
                                                                // check whether adding the card would leave it unmelded
                                                                int[] nArray = new int[4];
                                                                int[] nArray2 = new int[4];
                                                                int[][] nArray3 = new int[4][3];
                                                                System.arraycopy(aiPlayer.occupancy, 0, nArray, 0, 4);
                                                                // Works on a copy of the first four suit masks with
                                                                // the offered card added, so the real occupancy is
                                                                // left unchanged.
                                                                nArray[piece.color] |= 1 << piece.kind;
                                                                aiPlayer.board.bestMeldCombo(nArray, nArray2, nArray3);
                                                                // If the card's bit does not appear in the
                                                                // recomputed meld result, taking it would leave it
                                                                // unmelded, so the flag is set.
                                                                if ((nArray2[piece.color] & 1 << piece.kind) == 0)
                                                                {
                                                                        bl = true;
                                                                }
                                                        }
                                                }
                                                Globals.takeCard(aiPlayer, bl);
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
                                int countUnits = this.countUnits();
                                int[] nArray = new int[this.units.length];
                                Piece piece = this.board.kitty[4];
                                int n = this.countKind(piece.getColor());
                                int bid = 0;
                                int n10 = 0;
                                for (int i = 0; i < this.units.length; ++i)
                                {
                                        if (this.units[i] == null)
                                        {
                                                continue;
                                        }
                                        if (this.units[i].getColor() == piece.getColor())
                                        {
                                                // Cards in the lead colour score 39 minus their
                                                // rank. Others score 25 minus rank plus the hand
                                                // size. Only scores above 30 count toward n10. For
                                                // example, a lead-colour card of rank 5 scores 34
                                                // and counts.
                                                nArray[i] = 39 - CardGame.cardRank(this.units[i].getKind());
                                        }
                                        else
                                        {
                                                nArray[i] = 25 - CardGame.cardRank(this.units[i].getKind()) + countUnits;
                                        }
                                        if (nArray[i] <= 30)
                                        {
                                                continue;
                                        }
                                        ++n10;
                                }

                                int n8 = 0;
                                int n9 = 0;
                                // The bid range depends on baseValue: up to 25 bids 0..n, up to 50
                                // bids n10..n10, and up to 100 bids n..n10. Above 100, both bounds
                                // stay 0.
                                if (this.baseValue <= 25)
                                {
                                        n8 = 0;
                                        n9 = n;
                                }
                                else if (this.baseValue <= 50)
                                {
                                        n8 = n10;
                                        n9 = n10;
                                }
                                else if (this.baseValue <= 100)
                                {
                                        n8 = n;
                                        n9 = n10;
                                }

                                // 2053 is 2048|4|1, the same bits tested for n2 and n4 above. A
                                // hand holding any of them in the lead colour bids at least 1.
                                if (n8 == 0 && (this.occupancy[piece.getColor()] & 2053) != 0)
                                {
                                        n8++;
                                }

                                if ((this.index == this.board.dealerSeat) && (countUnits > 1))
                                {
                                        // the leading seat may not bid so that all bids add up to the hand size
                                        int n11 = 0;
                                        int n12 = this.board.bids[0] + this.board.bids[1] + this.board.bids[2] + this.board.bids[3];
                                        // Redraws the bid until the bids already placed plus this
                                        // one differ from the hand size. For example, with a bid
                                        // total of 3 and 5 cards, a bid of 2 is rejected.
                                        do
                                        {
                                                int n13 = bid;
                                                bid = Globals.randomRange(Math.min(n8, n9 + 1), Math.max(n8, n9 + 1));
                                                // After six draws, drawing the same value twice
                                                // widens the range by one on each side, with a floor
                                                // of 0 and a ceiling of the hand size. This keeps
                                                // the loop from cycling on one forbidden value.
                                                if ((n11 > 5) && (n13 == bid))
                                                {
                                                        n8 = Math.max(0, n8 - 1);
                                                        n9 = Math.min(n9 + 1, countUnits);
                                                }
                                                n11++;
                                        }
                                        while (n12 + bid == countUnits);
                                }
                                else if (n8 == n9)
                                {
                                        bid = n8;
                                }
                                else
                                {
                                        bid = Globals.randomRange(Math.min(n8, n9 + 1), Math.max(n8, n9 + 1));
                                }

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

	public final int buildMoves()
	{
		int iz = moveList.length, count=0;
		while(--iz >= 0)
			moveList[iz] = -1;
		int suit = CardGame.paresPoints(result),
                    i=0;
		
                // Slot 0 is always -1. If nothing else is added, 12 is appended, so the result is
                // always 2 or 3.
                moveList[i++] = -1;

		if(rank == 31)
			moveList[i++] = 7;
		else if(rank <= 30 && rank >= 28)
			moveList[i++] = 9 + (30 - rank);
		switch (suit)
		{
			case 1:
                                if (this.counts[0] == 11)
                                    this.moveList[i++] = 0;
                                else if (this.counts[0] == 0)
                                    this.moveList[i++] = 2;
                                else
                                    this.moveList[i++] = 4;
                                break;
			case 2:
				count = counts[0];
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
		if(i < 2)
                        moveList[i++] = 12;
		return i;
	}


	public final void decideSkip()
	{
		if(Globals.claimant.countUnits() == 0)
		{
			CardGame.resultPending = true;
			skipTurn = true;
			return;
		}
		if(turns > 1)
		{
			skipTurn = false;
			return;
		}
		
		
		int keyCount = countMatching(units);
		
		// More than four cards between those already picked and those held of the target kind
		// always skips.
		if(Globals.playedCount + keyCount > 4)
		{
			skipTurn = true;
			return;
		}
		if(countUnits() < 3 && keyCount == 0)
		{
			skipTurn = true;
			return;
		}

		int chance = Globals.randomRange(0,100);
		if(keyCount < 2)
			chance+=5;
		if(Globals.claimant.countUnits() > 12)
			chance -=10;
		else if(Globals.claimant.countUnits() < 5)
			chance+=5;
		if(baseValue > 33)
		{
			
			if(baseValue <= 66)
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
		if(CardGame.upToThreeCards)
			chance += 10 * Globals.playedCount - 1;
		else
			chance += 10;
		chance += (keyCount * 5) -1;

		// Only a total above 90 skips, so the random roll plus the modifiers above must clear it.
		if(chance > 90)
			skipTurn = true;
		else
			skipTurn = false;
	}

	
	
	public final void chooseUnits()
	{
		AiPlayer man = this;
		AiPlayer current = board.getCurrentPlayer();
		Piece[] kk = current.units;
		
		candidateCount=0;
		boolean flag=false;
		
		int matching = countMatching(kk);
                if (matching > 0)
                    hasCandidates = true;
		else
                    hasCandidates = false;
			
		if(hasCandidates ==false)
			pickUnits(true);
		else
		{
			flag = false;
			int intersect = man.countMatching(man.units),
                            kount = man.countUnits();
			
			if(intersect == kount)
				flag =false;
			else if(kount < 5)
				flag = false;
			else
			{
				if(CardGame.upToThreeCards == false)
					flag = false;
				else
				{
					// occasionally ignore the matching cards and pick others instead
					int chance = 6,
                                            rand=0;
					// A lower bound makes a roll of 1 more likely, so a high priorityHigh diverts
					// more often.
					if(man.priorityHigh > 80)
						chance -=2;
					else if(man.priorityHigh > 50)
						chance--;
					rand = Globals.randomRange(0,chance);
					if(rand == 1)
						flag = true;
				}
			}
			
			if(flag == true)
				pickUnits(false);
			else
			{
				candidateCount = countPicks(matching, false);
				
				for(int k=0;k < candidateCount;k++)
				{
				 	for(int j=0;j < countUnits();j++)
				 	{
						if(kk[j] == null)
						    continue;
					 	if(Globals.declaredKind == kk[j].getKind())
						{
							kk[j].selected = true;
							Globals.playToPile(current, j);
							Globals.compactSlots(kk);
							break;
						}
				 	}
					
				}
				Globals.playedCount = candidateCount;
			}
		}
	}

	
	private int countMatching(Piece[] kk)
	{
		int n = 0;
		// Scans only the first countUnits() slots, so a card stored past that index is not counted
		// when the array has gaps.
		for(int i=0;i < countUnits();i++)
		{
			if(kk[i] == null)
					continue;
			if(kk[i].getKind() == Globals.declaredKind)
					n++;
		}
		return n;
	}

	
	
	public final void pickBestColumn()
	{
		countColumns();
		int max =0, maxIndex=0;
		for(int k=0;k < columnCounts.length;k++)
		{
			if(columnCounts[k] > max)
			{
				max = columnCounts[k];
				maxIndex = k;
			}
		}
		
		Globals.declaredKind = maxIndex;
	}

	
	public final int firstCommonBit()
	{
		countColumns();
		// Returns the lowest bit, 0..11, set in all four suit masks, or -1 if there is none.
		for(int i = 0;i <= 11;i++)
			if((occupancy[1] & occupancy[2] & occupancy[3] & occupancy[0] & (1 << i)) != 0)
				return i;
		return -1;
	}

	
	private void countColumns()
	{
		// Reallocated on each call. Every card kind must lie in 0..11.
		columnCounts = new int[12];	
		for(int k=0;k < units.length;k++)
		{
			if(units[k] == null)
					continue;
			columnCounts[ units[k].getKind() ]++;
		}
	}

	
	public final int scoreDiff(int[] anArray1, int[] anArray2)
	{
		int n3;
		if (anArray1[this.index] == anArray2[this.index])
		{
			// Equal values give 10 plus 5 per unit (2 gives 20). Otherwise the result is -5 per
			// unit of difference (3 versus 1 gives -10).
			n3 = 10 + anArray2[this.index] * 5;
		}
		else
		{
			n3 = 0 - Math.abs(anArray1[this.index] - anArray2[this.index]) * 5;
		}

		return n3;
	}

	public final void planMove()
	{
               AiPlayer aiPlayer;
               switch (board.getPhase())
               {
                       case 2:
                               takeTurn();
                               return;
                       case 3:
                               aiPlayer = this;
                               switch (board.gameMode)
                               {
                                       case 0:
                                       {
                                               // score each card; the lowest scored ones get selected
                                               int[] fArray = new int[aiPlayer.units.length];
                                               if (aiPlayer.rank >= 31)
                                               {
                                                       for (int i = 0;
                                                                    i < aiPlayer.units.length;
                                                                    ++i)
                                                       {
                                                               if (aiPlayer.units[i].getRank() == 10)
                                                               {
                                                                       fArray[i] += 2;
                                                               }
                                                               else
                                                               {
                                                                       int n = 10 - aiPlayer.units[i].getRank();
                                                                       boolean bl = (aiPlayer.occupancy[1] & 1 << n | aiPlayer.occupancy[3] & 1 << n | aiPlayer.occupancy[0] & 1 << n | aiPlayer.occupancy[2] & 1 << n) == 0;
                                                                       if (bl == false)
                                                                       {
                                                                               fArray[i] += 3;
                                                                       }
                                                                       else
                                                                       {
                                                                               fArray[i] -= 2;
                                                                       }
                                                               }
                                                       }
                                               }
                                               else
                                               {
                                                       for (int i = 0;
                                                                    i < aiPlayer.units.length;
                                                                    ++i)
                                                       {
                                                               if (aiPlayer.units[i].getRank() != 10)
                                                               {
                                                                       int n = 10 - aiPlayer.units[i].getRank();
                                                                       boolean bl = (aiPlayer.occupancy[1] & 1 << n | aiPlayer.occupancy[3] & 1 << n | aiPlayer.occupancy[0] & 1 << n | aiPlayer.occupancy[2] & 1 << n) == 0;
                                                                       if (bl == false)
                                                                       {
                                                                               fArray[i] += 3;
                                                                               continue;
                                                                       }
                                                               }
                                                               fArray[i] -= 2;
                                                       }
                                               }

                                               switch (CardGame.paresPoints(aiPlayer.result))
                                               {
                                                       case 1:
                                                       case 2:
                                                       {
                                                               int n = aiPlayer.counts[0];
                                                               for (int i = 0;
                                                                            i < aiPlayer.units.length;
                                                                            ++i)
                                                               {
                                                                       if (aiPlayer.units[i].getKindCode() != n)
                                                                       {
                                                                               fArray[i] += 3;
                                                                       }
                                                                       else
                                                                       {
                                                                               fArray[i] -= 3;
                                                                       }
                                                               }
                                                               break;
                                                       }
                                                       case 3:
                                                       {
                                                               int n = aiPlayer.counts[0];
                                                               for (int i = 0;
                                                                            i < aiPlayer.units.length;
                                                                            ++i)
                                                               {
                                                                       if ((aiPlayer.units[i].getKindCode() < n) && (aiPlayer.units[i].getKindCode() != 0))
                                                                       {
                                                                               fArray[i] += 1;
                                                                       }
                                                                       else
                                                                       {
                                                                               fArray[i] -= 3 - (aiPlayer.units[i].getKindCode() == 11 ? 1 : 0);
                                                                       }
                                                               }
                                                               break;
                                                       }
                                                       default:
                                                               break;
                                               }

                                               for (int i = 0;
                                                            i < aiPlayer.units.length;
                                                            ++i)
                                               {
                                                       if (aiPlayer.units[i].getKindCode() == 11)
                                                       {
                                                               fArray[i] -= 2;
                                                       }
                                                       else if (aiPlayer.units[i].getKindCode() == 0)
                                                       {
                                                               fArray[i] -= 1;
                                                       }
                                                       else
                                                       {
                                                               fArray[i] += 1;
                                                       }
                                               }

                                               int[] nArray = Globals.sortedIndices(fArray);
                                               aiPlayer.selectedCount = 0;
                                               int i = nArray.length;
                                               // Walks the ranked indices from the last one back
                                               // and stops at the first whose score differs from
                                               // the score ranked at position 3. After the first
                                               // pick, only scores of 0 or less are taken. At least
                                               // one card is always selected, and the hand needs
                                               // four or more cards for position 3 to exist.
                                               while (--i >= 0 && (fArray[nArray[i]] == fArray[nArray[3]]) && ((aiPlayer.selectedCount <= 0) || (fArray[nArray[i]] <= 0)))
                                               {
                                                       aiPlayer.units[nArray[i]].selected = true;
                                                       ++aiPlayer.selectedCount;
                                               }

                                               aiPlayer.state = 15;
                                               break;
                                       }
                                       case 1:
                                       {
                                               switch (aiPlayer.state)
                                               {
                                                       case 16:
                                                       {
                                                               Piece piece = null;
                                                               int n;
                                                               aiPlayer.board.bestMeldCombo(aiPlayer.occupancy, aiPlayer.counters, aiPlayer.probabilities);
                                                               if ((n = CardGame.findCardIndexMin(aiPlayer)) != -1)
                                                               {
                                                                       aiPlayer.selection = (byte) n;
                                                                       piece = aiPlayer.units[n];
                                                                       n = Piece.kindFromIndex(piece.kind);
                                                               }
                                                               int n3 = aiPlayer.board.sumPoints(aiPlayer.counters);
                                                               boolean bl2 = false;
                                                               // With more than two cards counted, n is set to 999,
                                                               // so the n < 5 tests below fail.
                                                               if ((piece != null) && (CardGame.countCards(aiPlayer.counters) > 2))
                                                               {
                                                                       n = 999;
                                                               }
                                                               int n4;
                                                               // A low baseValue can yield -1 here, which usually
                                                               // matches neither priority and falls through to the
                                                               // fixed-slot play below.
                                                               if ((aiPlayer.baseValue <= 25) && (Globals.randomRange(0, 100) >= aiPlayer.baseValue))
                                                               {
                                                                       n4 = -1;
                                                               }
                                                               else
                                                               {
                                                                       n4 = Math.max(aiPlayer.priorityLow, aiPlayer.priorityMid);
                                                               }
                                                               if (n4 == aiPlayer.priorityLow)
                                                               {
                                                                       if ((n3 < 5) && (n < 5))
                                                                       {
                                                                               bl2 = true;
                                                                       }
                                                               }
                                                               else
                                                               {
                                                                       if (n4 != aiPlayer.priorityMid)
                                                                       {
                                                                               // no preference: play the first card below 99, else a random slot
                                                                               int n5 = -1;
                                                                               for (int i = 0; i < aiPlayer.units.length; ++i)
                                                                               {
                                                                                       if ((aiPlayer.units[i] != null) && (aiPlayer.units[i].kind < 99))
                                                                                       {
                                                                                               n5 = i;
                                                                                               break;
                                                                                       }
                                                                               }
                                                                               if (n5 == -1)
                                                                               {
                                                                                       n5 = Globals.randomRange(0, 6);
                                                                               }
                                                                               aiPlayer.units[n5].selected = true;
                                                                               Globals.discardCard(aiPlayer, n5);
                                                                               try
                                                                               {
                                                                                       Globals.setGamePhase((byte) 13);
                                                                               }
                                                                               catch (Exception exception)
                                                                               {
                                                                               }
                                                                               return;
                                                                       }
                                                                       if ((n3 < 1) && (n < 5))
                                                                       {
                                                                               bl2 = true;
                                                                       }
                                                               }
                                                               // Waiting in state 17 is allowed only while the
                                                               // other player still holds cards.
                                                               if (bl2 && (Globals.game.roundIndex > 0))
                                                               {
                                                                       aiPlayer.state = 17;
                                                                       return;
                                                               }
                                                               if ((n = CardGame.findCardIndexMax(aiPlayer)) != -1)
                                                               {
                                                                       aiPlayer.units[n].selected = true;
                                                                       Globals.discardCard(aiPlayer, n);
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
                                               aiPlayer.state = 12;
                                               byte n6 = aiPlayer.board.kitty[4].getColor();
                                               byte n7 = -1;
                                               Piece piece = aiPlayer.board.bestCard();
                                               int n8 = 0;
                                               n8 = aiPlayer.countUnits();
                                               if (piece != null)
                                               {
                                                       n7 = aiPlayer.board.kitty[aiPlayer.board.firstSeat].getColor();
                                               }
                                               if (n7 == -1)
                                               {
                                                       aiPlayer.units[Globals.randomRange(0, n8)].selected = true;
                                               }
                                               else
                                               {
                                                       int n9 = aiPlayer.countKind(n7);
                                                       int n10 = 0;
                                                       if (n9 == 0)
                                                       {
                                                               n10 = aiPlayer.countKind(n6);
                                                       }
                                                       int n11 = n9 + n10;
                                                       if (n11 == 0)
                                                       {
                                                               if (aiPlayer.baseValue <= 25)
                                                               {
                                                                       aiPlayer.units[Globals.randomRange(0, n8)].selected = true;
                                                               }
                                                               else
                                                               {
                                                                       Piece obj = aiPlayer.units[0];
                                                                       Piece obj2 = aiPlayer.units[0];
                                                                       for (int i = 0;
                                                                                    i < aiPlayer.units.length;
                                                                                    ++i)
                                                                       {
                                                                               if (aiPlayer.units[i] == null)
                                                                               {
                                                                                       continue;
                                                                               }
                                                                               // Tracks the highest-ranked card in obj and the
                                                                               // lowest in obj2 in a single pass. Both start at
                                                                               // slot 0, so slot 0 must be filled.
                                                                               if (CardGame.cardRank(aiPlayer.units[i].getKind()) >= CardGame.cardRank(obj.getKind()))
                                                                               {
                                                                                       obj = aiPlayer.units[i];
                                                                               }
                                                                               else if (CardGame.cardRank(aiPlayer.units[i].getKind()) <= CardGame.cardRank(obj2.getKind()))
                                                                               {
                                                                                       obj2 = aiPlayer.units[i];
                                                                               }
                                                                       }
                                                                       // A high baseValue with bids not yet above rounds
                                                                       // plays high; otherwise it plays low.
                                                                       if ((aiPlayer.baseValue > 50) && (aiPlayer.board.bids[aiPlayer.index] <= aiPlayer.board.tricksWon[aiPlayer.index]))
                                                                       {
                                                                               obj.selected = true;
                                                                       }
                                                                       else
                                                                       {
                                                                               obj2.selected = true;
                                                                       }
                                                               }
                                                       }
                                                       else if (n9 == 0)
                                                       {
                                                               boolean n12 = false;
                                                               if (piece.getColor() == n6)
                                                               {
                                                                       for (int i = 0;
                                                                                    i < aiPlayer.units.length;
                                                                                    ++i)
                                                                       {
                                                                               if ((aiPlayer.units[i] == null) || (aiPlayer.units[i].getColor() != n6) || (CardGame.cardRank(aiPlayer.units[i].getKind()) <= CardGame.cardRank(piece.getKind())))
                                                                               {
                                                                                       continue;
                                                                               }
                                                                               aiPlayer.units[i].selected = true;
                                                                               n12 = true;
                                                                               break;
                                                                       }
                                                               }
                                                               if (!n12)
                                                               {
                                                                       if (aiPlayer.baseValue <= 25)
                                                                       {
                                                                               for (int i = 0;
                                                                                            i < aiPlayer.units.length;
                                                                                            ++i)
                                                                               {
                                                                                       if ((aiPlayer.units[i] == null) || (aiPlayer.units[i].getColor() != n6))
                                                                                       {
                                                                                               continue;
                                                                                       }
                                                                                       aiPlayer.units[i].selected = true;
                                                                                       break;
                                                                               }
                                                                       }
                                                                       else
                                                                       {
                                                                               Piece obj = null;
                                                                               Piece obj2 = null;
                                                                               for (int i = 0;
                                                                                            i < aiPlayer.units.length;
                                                                                            ++i)
                                                                               {
                                                                                       if ((aiPlayer.units[i] == null) || (aiPlayer.units[i].getColor() != n6))
                                                                                       {
                                                                                               continue;
                                                                                       }
                                                                                       if ((obj != null) && (obj2 != null))
                                                                                       {
                                                                                               if (CardGame.cardRank(aiPlayer.units[i].getKind()) >= CardGame.cardRank(obj.getKind()))
                                                                                               {
                                                                                                       obj = aiPlayer.units[i];
                                                                                               }
                                                                                               else if (CardGame.cardRank(aiPlayer.units[i].getKind()) <= CardGame.cardRank(obj2.getKind()))
                                                                                               {
                                                                                                       obj2 = aiPlayer.units[i];
                                                                                               }
                                                                                       }
                                                                                       else
                                                                                       {
                                                                                               obj = aiPlayer.units[i];
                                                                                               obj2 = aiPlayer.units[i];
                                                                                       }
                                                                               }
                                                                               if ((aiPlayer.baseValue > 50) && (aiPlayer.board.bids[aiPlayer.index] <= aiPlayer.board.tricksWon[aiPlayer.index]))
                                                                               {
                                                                                       obj.selected = true;
                                                                               }
                                                                               else
                                                                               {
                                                                                       obj2.selected = true;
                                                                               }
                                                                       }
                                                               }
                                                       }
                                                       else
                                                       {
                                                               int n14 = -1;
                                                               int n15 = -1;
                                                               for (int i = 0;
                                                                            i < aiPlayer.units.length;
                                                                            ++i)
                                                               {
                                                                       if ((aiPlayer.units[i] == null) || (aiPlayer.units[i].getColor() != n7))
                                                                       {
                                                                               continue;
                                                                       }
                                                                       if (CardGame.cardRank(aiPlayer.units[i].getKind()) > CardGame.cardRank(piece.getKind()))
                                                                       {
                                                                               // Keeps the last higher card that beats the lead. A
                                                                               // lower card, or any card when the lead is of
                                                                               // another colour, is kept as a fallback.
                                                                               n14 = i;
                                                                       }
                                                                       else if ((CardGame.cardRank(aiPlayer.units[i].getKind()) < CardGame.cardRank(piece.getKind())) || (n7 != piece.getColor()))
                                                                       {
                                                                               n15 = i;
                                                                       }
                                                               }
                                                               if (n14 != -1)
                                                               {
                                                                       aiPlayer.units[n14].selected = true;
                                                               }
                                                               else if (n15 != -1)
                                                               {
                                                                       aiPlayer.units[n15].selected = true;
                                                               }
                                                       }
                                               }
                                               int n16 = Globals.randomRange(0, 100);
                                               if (n16 > 50)
                                               {
                                                       // Announcements follow a coin flip and trigger only
                                                       // when the gap between rounds and bids is exactly 1
                                                       // or 3.
                                                       if (aiPlayer.board.tricksWon[aiPlayer.index] - aiPlayer.board.bids[aiPlayer.index] == 1)
                                                       {
                                                               aiPlayer.state = 21;
                                                       }
                                                       else if (aiPlayer.board.tricksWon[aiPlayer.index] - aiPlayer.board.bids[aiPlayer.index] == 3)
                                                       {
                                                               aiPlayer.state = 22;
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
                               aiPlayer = this;
                               switch (board.gameMode)
                               {
                                       case 0:
                                       {
                                               // pick which priority drives this decision
                                               int n;
                                               if (aiPlayer.baseValue <= 25)
                                               {
                                                       n = Math.max(aiPlayer.priorityLow, Math.max(aiPlayer.priorityMid, aiPlayer.priorityHigh));
                                               }
                                               else
                                               {
                                                       int n17 = Globals.randomRange(0, 100);
                                                       int[] nArray = new int[]{aiPlayer.priorityLow, aiPlayer.priorityMid, aiPlayer.priorityHigh};
                                                       int[] nArray5 = Globals.sortedIndices(nArray);
                                                       // Weighted pick: a roll of 0..100 is compared with
                                                       // the priority ranked first, then second, and
                                                       // otherwise the third is used. So a higher priority
                                                       // value catches more rolls.
                                                       n = n17 < nArray[nArray5[0]] ? nArray[nArray5[0]] : n17 < nArray[nArray5[1]] ? nArray[nArray5[1]] : nArray[nArray5[2]];
                                               }
                                               int n18 = n;
                                               int n19 = aiPlayer.board.seatDistance(aiPlayer.index);
                                               int n20 = aiPlayer.board.seatDistance(aiPlayer.findOpponent().index);
                                               int n21 = aiPlayer.board.handScores[aiPlayer.board.lanceIndex()] + aiPlayer.board.pointValue;
                                               int n22 = CardGame.winThreshold - (n21 + aiPlayer.board.teamValue(aiPlayer.group));
                                               int n23 = CardGame.winThreshold - (n21 + aiPlayer.board.teamValue(aiPlayer.group + 1));
                                               // The side weight must reach 50 to count as strong.
                                               // Any target that beats this player in the current
                                               // stage clears both flags.
                                               boolean bl2 = aiPlayer.moveWeights[aiPlayer.board.lanceIndex()] >= 50;
                                               boolean bl3 = true;
                                               boolean bl4 = aiPlayer.board.partnerCanAnswer(aiPlayer);
                                               for (int i = aiPlayer.targetTypes.length - 1;
                                                            i >= 0;
                                                            --i)
                                               {
                                                       switch (aiPlayer.targetTypes[i])
                                                       {
                                                               case 0:
                                                               case 1:
                                                               case 8:
                                                                       if ((aiPlayer.board.stage == 0) || (aiPlayer.board.stage == 3))
                                                                       {
                                                                               if (((aiPlayer.kind < aiPlayer.targetTypes[i]) || (n20 != 0) || ((aiPlayer.kind != 0) && (aiPlayer.kind != 1) && (aiPlayer.kind != 8))) && ((n19 != 0) || (aiPlayer.chosenMove < aiPlayer.targetTypes[i]) || ((aiPlayer.chosenMove != 0) && (aiPlayer.chosenMove != 1) && (aiPlayer.chosenMove != 8))))
                                                                               {
                                                                                       bl2 = false;
                                                                                       bl3 = false;
                                                                               }
                                                                       }
                                                                       else if (aiPlayer.board.stage == 5)
                                                                       {
                                                                               if (((aiPlayer.kind < aiPlayer.targetTypes[i]) || (n20 != 0) || ((aiPlayer.kind != 0) && (aiPlayer.kind != 1) && (aiPlayer.kind != 8))) && ((n19 != 0) || (aiPlayer.chosenMove < aiPlayer.targetTypes[i]) || ((aiPlayer.chosenMove != 0) && (aiPlayer.chosenMove != 1) && (aiPlayer.chosenMove != 8))))
                                                                               {
                                                                                       bl2 = false;
                                                                                       bl3 = false;
                                                                               }
                                                                       }
                                                                       break;
                                                               case 2:
                                                               case 3:
                                                                       if ((aiPlayer.board.stage == 1) && (((aiPlayer.kind < aiPlayer.targetTypes[i]) || (n20 != 0) || ((aiPlayer.kind != 2) && (aiPlayer.kind != 3))) && ((n19 != 0) || (aiPlayer.chosenMove < aiPlayer.targetTypes[i]) || ((aiPlayer.chosenMove != 2) && (aiPlayer.chosenMove != 3)))))
                                                                       {
                                                                               bl2 = false;
                                                                               bl3 = false;
                                                                       }
                                                                       break;
                                                               case 4:
                                                               case 5:
                                                                       if ((aiPlayer.board.stage == 3) && (((aiPlayer.kind < aiPlayer.targetTypes[i]) || (n20 != 0) || ((aiPlayer.kind != 4) && (aiPlayer.kind != 5))) && ((n19 != 0) || (aiPlayer.chosenMove < aiPlayer.targetTypes[i]) || ((aiPlayer.chosenMove != 4) && (aiPlayer.chosenMove != 5)))))
                                                                       {
                                                                               bl2 = false;
                                                                               bl3 = false;
                                                                       }
                                                                       break;
                                                               case 7:
                                                               case 13:
                                                                       if ((aiPlayer.board.stage == 5) && (((aiPlayer.kind < aiPlayer.targetTypes[i]) || (n20 != 0) || ((aiPlayer.kind != 7) && (aiPlayer.kind != 13))) && ((n19 != 0) || (aiPlayer.chosenMove < aiPlayer.targetTypes[i]) || ((aiPlayer.chosenMove != 7) && (aiPlayer.chosenMove != 13)))))
                                                                       {
                                                                               bl2 = false;
                                                                               bl3 = false;
                                                                       }
                                                                       break;
                                                               default:
                                                                       break;
                                                       }
                                               }
                                               if (n18 == aiPlayer.priorityLow)
                                               {

                                                       if ((aiPlayer.board.lastBetTeam != aiPlayer.group) && (aiPlayer.board.betOpen))
                                                       {

                                                               if (bl2)
                                                               {
                                                                       if (n21 <= 10)
                                                                       {
                                                                               if (n22 - n23 >= 0)
                                                                               {
                                                                                       aiPlayer.state = 6;
                                                                               }
                                                                               else if (n23 < 10)
                                                                               {
                                                                                       aiPlayer.state = 9;
                                                                               }
                                                                               else
                                                                               {
                                                                                       aiPlayer.state = 5;
                                                                               }
                                                                       }
                                                                       else if (n22 - n23 >= 0)
                                                                       {
                                                                               aiPlayer.state = 9;
                                                                       }
                                                                       else if ((n23 < 10) && (!aiPlayer.board.allIn))
                                                                       {
                                                                               aiPlayer.state = 11;
                                                                       }
                                                                       else
                                                                       {
                                                                               aiPlayer.state = 9;
                                                                       }
                                                               }
                                                               else if ((n21 <= 10) && (bl3))
                                                               {
                                                                       aiPlayer.state = 5;
                                                               }
                                                               else
                                                               {
                                                                       aiPlayer.state = 10;
                                                               }
                                                       }
                                                       else if ((n19 < 2) && bl4 && (aiPlayer.group == 0))
                                                       {
                                                               aiPlayer.state = 3;
                                                       }
                                                       else if (bl2)
                                                       {
                                                               aiPlayer.state = 5;
                                                       }
                                                       else
                                                       {
                                                               aiPlayer.state = 3;
                                                       }
                                               }
                                               else if (n18 == aiPlayer.priorityMid)
                                               {

                                                       if ((aiPlayer.board.lastBetTeam != aiPlayer.group) && (aiPlayer.board.betOpen))
                                                       {

                                                               if (bl2)
                                                               {
                                                                       if (n22 - n23 >= 0)
                                                                       {
                                                                               aiPlayer.state = 9;
                                                                       }
                                                                       else if ((n23 < 5) && (!aiPlayer.board.allIn))
                                                                       {
                                                                               aiPlayer.state = 11;
                                                                       }
                                                                       else
                                                                       {
                                                                               aiPlayer.state = 9;
                                                                       }
                                                               }
                                                               else
                                                               {
                                                                       aiPlayer.state = 10;
                                                               }
                                                       }
                                                       else if ((n19 < 2) && bl4 && (aiPlayer.group == 0))
                                                       {
                                                               aiPlayer.state = 3;
                                                       }
                                                       else if (bl2)
                                                       {

                                                               if (n22 - n23 >= 0)
                                                               {
                                                                       aiPlayer.state = 4;
                                                               }
                                                               else
                                                               {
                                                                       aiPlayer.state = 3;
                                                               }
                                                       }
                                                       else
                                                       {
                                                               aiPlayer.state = 3;
                                                       }
                                               }
                                               else if (n18 == aiPlayer.priorityHigh)
                                               {

                                                       if ((aiPlayer.board.lastBetTeam != aiPlayer.group) && (aiPlayer.board.betOpen))
                                                       {

                                                               if (bl2)
                                                               {
                                                                       if (n21 <= 10)
                                                                       {
                                                                               if (n22 - n23 >= 0)
                                                                               {
                                                                                       aiPlayer.state = 5;
                                                                               }
                                                                               else if ((n23 < 5) && (!aiPlayer.board.allIn))
                                                                               {
                                                                                       aiPlayer.state = 11;
                                                                               }
                                                                               else
                                                                               {
                                                                                       aiPlayer.state = 9;
                                                                               }
                                                                       }
                                                                       else
                                                                       {
                                                                               aiPlayer.state = 9;
                                                                       }
                                                               }
                                                               else if ((n21 <= 10) && (bl3))
                                                               {

                                                                       if (n22 - n23 >= 0)
                                                                       {
                                                                               aiPlayer.state = 7;
                                                                       }
                                                                       else
                                                                       {
                                                                               aiPlayer.state = 10;
                                                                       }
                                                               }
                                                               else
                                                               {
                                                                       aiPlayer.state = 10;
                                                               }
                                                       }
                                                       else if ((n19 < 2) && bl4 && (aiPlayer.group == 0))
                                                       {
                                                               aiPlayer.state = 3;
                                                       }
                                                       else if (!bl2 && !bl3)
                                                       {

                                                               if (n22 - n23 >= 0)
                                                               {
                                                                       aiPlayer.state = 4;
                                                               }
                                                               else if (n23 > 15)
                                                               {
                                                                       if (n23 > 20)
                                                                       {
                                                                               aiPlayer.state = 6;
                                                                       }
                                                                       else
                                                                       {
                                                                               aiPlayer.state = 5;
                                                                       }
                                                               }
                                                               else if (!aiPlayer.board.allIn)
                                                               {
                                                                       aiPlayer.state = 11;
                                                               }
                                                               else
                                                               {
                                                                       aiPlayer.state = 10;
                                                               }
                                                       }
                                                       else if (n19 < 2)
                                                       {
                                                               aiPlayer.state = 3;
                                                       }
                                                       else
                                                       {
                                                               aiPlayer.state = 4;
                                                       }
                                               }
                                               // Copies the partner's state 9 rather than leaving
                                               // this player in 10.
                                               if ((aiPlayer.state == 10) && (aiPlayer.findOpponent().state == 9))
                                               {
                                                       aiPlayer.state = 9;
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
	 * Packs one 2-bit counter per kind code by adding 1 << (2*code) for each of the first four
	 * cards. For example, codes 1,1,3,0 give 4+4+64+1 = 73. Four equal codes carry into the next
	 * field. All four slots must be filled.
	 */
	final int occupancyMask() { return (1<<(units[0].getKindCode()<<1)) + (1<<(units[1].getKindCode()<<1)) + (1<<(units[2].getKindCode()<<1)) + (1<<(units[3].getKindCode()<<1)); }
	
	
	public final void updateResult()
	{
		result = CardGame.chooseMelds(occupancy,counts,history);
		if(board.gameMode == 0)
			rank = units[0].getRank() + units[1].getRank() + units[2].getRank() + units[3].getRank();
	}

	
	
	public AiPlayer(byte playerId, CardGame parent, int seatIndex)
	{
		this(Globals.readStringAt(1717),(byte) 4, (byte) 1, parent, 0);
	}
	
	public AiPlayer(String name, byte playerId, byte mode, CardGame parent, int seatIndex)
	{
		this.owner = playerId;
		this.name = name;
		this.mode = mode;
		this.board = parent;
		if(this.mode == 0)
		{
			this.baseValue = Globals.stageSkills[board.stageIndex];
			
			this.progress = Globals.aiProfiles[this.owner>>1][0];
			this.priorityLow = Globals.aiProfiles[this.owner>>1][1];
			this.priorityMid = Globals.aiProfiles[this.owner>>1][2];
			this.priorityHigh = Globals.aiProfiles[this.owner>>1][3];
			
			moveWeights = new int[4];
			tickCount = 0;
			// Seat 1, or seat 2 in game mode 3, gets offset 1. It is used only for view 2 below.
			this.turnOffset = (seatIndex == 1 || (board.gameMode == 3 && seatIndex == 2))? 1 : 0;
		}
		units = new Piece[parent.getHandSize()];
		occupancy = new int[4];
		counts = new int[4];
		history = new int[4];
		count = 0;
		probabilities = new int[4][4];
		counters= new int[4];
		pendingKinds = new byte[3];
		moveList = new int[4];
		targetTypes = new int[2];
		this.index = seatIndex;
		reset();
		
		this.status = 1;
		this.status= 64;
	}
		
	
	public final void attachView()
	{
		byte view = this.owner == 4 ? this.board.seating[0] : this.owner;
		
		Animation anim = Globals.characterSprites[view + 0];
		AiPlayer man = this;
		
		view = man.owner == 4 ? man.board.seating[0] : man.owner;

		Animation anim2 = Globals.characterSprites[view + 0];
		// For owner 4, the animation slot is cleared after its first cell is recorded, so the null
		// check below fails and no display is created.
		if(man.owner == 4)
		{
			anim2.setCell(0,0,0,-1);
			Globals.humanPortrait = anim2.cells[0][0];
			Globals.characterSprites[view + 0] = null;
		}
		
		if(Globals.characterSprites[view + 0] != null)
		{
			this.display = new SoundPlayer();
			this.display.setData(anim);
			
			this.clearHighlight(17);
			
			this.display.mode = (view == 2)? this.turnOffset : 0;
		}
	}
	
	
	public final void reset()
	{
		for(int i=0;i < this.units.length;i++)
			this.units[i] = null;
		if(this.moveList != null)
		{
			for(int k=0;k < this.moveList.length;k++)
				this.moveList[k] = -1;
		}
		this.kind = -1;
		for(int i=0;i < this.targetTypes.length;i++)
			this.targetTypes[i] = -1;
		for(int k=0;k < this.occupancy.length;k++)
			this.occupancy[k] = 0;
		for(int i=0;i < 4;i++)
		{
			this.counts[i] = -1;
			this.history[i] = -1;
		}
		this.unitCount = 0;
		this.result = 0;
		this.done = false;
		this.flags = 1;
		this.state = 12;
		for(int i=0;i < this.pendingKinds.length;i++)
				this.pendingKinds[i] = 12;
	}
	
	public final int countUnits()
	{
		int count=0, j = this.units.length;
		while(--j >= 0)
		{
			if(this.units[j] != null)
				count++;
		}
		return count;
	}
	public final int countKind(byte kind)
	{
		int count=0, j = this.units.length;
		while(--j >= 0)
		{
			if(this.units[j] != null && this.units[j].getColor() == kind)
				count++;
		}
		return count;
	}

	public final AiPlayer findOpponent()
	{
		int i = board.players.length;
		while(--i >= 0)
		{
			// Returns the other player of the same group, or null if there is none.
			if(board.players[i].group == this.group && board.players[i].index != this.index)
				return board.players[i];
		}
		return null;
	}
	
	

	public final String describe()
	{
		int level=0;
		String txt = "";
		
		if(board.gameMode == 0)
		{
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
					// Chooses the singular or plural text by whether exactly one card was
					// selected.
					return (Globals.readStringAt(1631)+ " \\1"+ this.selectedCount+ " \\3"   +       Globals.readStringAt(1632 + (this.selectedCount == 1?0:1)));
			}
		}
		else if(board.gameMode == 1)
		{
			if(Globals.game.phase == 4 && this.state != 17)
				return null;
			if(this.state == 13)
				return Globals.readStringAt(1732);
			else if(this.state == 16)
			{
				if(board.sumPoints(this.counters) < 3)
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
				int intersect = board.bids[this.index];
				txt = Globals.readStringAt(1627) + " \\1"+intersect+" \\3"+ (Globals.readStringAt(1628 +(intersect==1?0:1)))+".";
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
			if(board.getCurrentPlayer().isStandardMode() == false)
				return null;
			
			if(this.state == 15)
			{
				level = Globals.playedCount == 1 ? 1642 : 1655;

				txt = (Globals.readStringAt(1606) + " \\1" + Globals.playedCount+"\\3 "+ Globals.readStringAt(level + Globals.declaredKind));
			
			}
			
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
	public final boolean isStandardMode() { return this.mode == 0? true : false; }
	public final boolean isAltMode() { return this.mode == 1? true : false; }
	
	public final boolean isFlagged() { return((this.flags & 16)!=0) ? true:false; }
	public final void setFlagged(byte flagVal) { this.flags |= 16; }
	
	
	public final boolean hasStatusFlag()	{	return((this.status & 16)!=0) ? true:false;		}
	public final void setStatus(byte status) { this.status = status; }
	
	public final Piece[]	getUnits() { return this.units; }
	
	public final Piece getUnit(int index) { return this.units[index]; }
	public final void addUnit(Piece item)
	{
		// occupancy holds one bitmask per colour, with bit k set for each kind k held.
		this.occupancy[item.getColor()] |= 1 << item.getKind();
		
		// Cards past capacity are not stored, but they still set occupancy bits and increase
		// unitCount.
		if(this.unitCount < this.units.length)
			this.units[this.unitCount] = item;
		this.unitCount++;
	}
	public final void placeUnit(Piece item, int index)
	{
            this.occupancy[item.getColor()] |= 1 << item.getKind();

            this.units[index] = item;
	}
	
	public final byte getResult() { return this.result; }
	
	public final int[] getCounts() { return this.counts; }
	
	
	public final void highlightColumn(int stage){ if(this.display!=null && isStandardMode()){			this.display.seek(-1,-1);		this.display.seek(stage +0,1); } }
	public final void clearHighlight(int stage){ if(this.display!=null && isStandardMode()){			this.display.seek(-1,-1);		this.display.seek(stage +0,-1);  } }
	public final boolean hasDisplay() { if(this.display != null) return true;													else return false; }
	
	public final void updateDisplay(int x, int y, int delta, boolean visible)
	{
		if(this.display == null)
			return;
		this.display.getData().setFrame(0);
		this.display.setOrigin(x,y);
		if(hasDisplay() && Globals.gamePaused == false)
		{
			frameCounter += delta;
                        // Accumulates frame deltas and advances the display once they reach 80
                        // times its duration, then restarts the count from 0.
                        if (frameCounter >= (this.display.getDuration() * 80))
                        {
                            frameCounter = 0;
                            this.display.update();
                        }
		}
		this.display.draw();
		
		// In mode 3 an empty hand clears the highlight and skips the gamePhase check.
		if(board.gameMode == 3 && countUnits() < 1){clearHighlight(17); return;}
		
		if(Globals.gamePhase > 7 && display.isFinished())
			clearHighlight(0);
	}
}
