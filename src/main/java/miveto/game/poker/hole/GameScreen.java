/*
 * Runs a three-player card game on a worker thread. onRun seats the players and then repeats
 * rounds of betting, shuffling and dealing, choosing the hand that takes the four bottom cards,
 * playing tricks and scoring, until some player's chips reach zero. The view and the three hands
 * are built with a reference to this object, and these fields carry the round's shared state:
 * phase, pot, and the kind and rank to beat. Each step sets phase and calls refresh or awaitInput
 * so the view and user can catch up, and it throws invalidRequestException when input does not fit
 * the step. onStart builds the view and sets up the hands, and dispose stops the thread and drops
 * the references.
 */
package miveto.game.poker.hole;

import java.util.Random;

/**
 * 游戏流程。在游戏线程内进行下注、洗牌、发牌、出牌及计分过程
 */
final class GameScreen extends WorkerThread implements GameConstants
{
	//
	// 画面
	//
	TableCanvas view;
	Main main;

	//
	// 游戏属性实体
	//
	Hand leader;
	ComputerHand leftAi, rightAi;
	HumanHand humanSeat;

	// 洗牌、发牌、状态暂存
	int[] suits, ranks;
	int cardIndex; // 发牌index	
	Hand dealTarget; // 发牌目的
	Hand digger; // 拿到底牌的一家
	int currentKind; // 要压的牌型, 0表示自由出牌
	int currentRank; // 要压的点数
	int pot; // 注码
	boolean passed; // 上一家已过牌

	private static final Random random = new Random(System.currentTimeMillis());

	// 游戏阶段及输入结果代码
	static final int PHASE_BET = 2000;
	static final int PHASE_SEAT = 500;
	static final int PHASE_EXCHANGE = 4000;
	static final int PHASE_EXCHANGE_DONE = 4010;
	static final int PHASE_LAY = 5000;
	static final int INPUT_OK = 1;
	static final int INPUT_BET = 2000;
	static final int NONE = 0;
	static final int PHASE_DEAL = 3000;
	static final int PHASE_GAME_OVER = 10000;
	static final int PHASE_START = 500;
	static final int PHASE_SWAP = 4000;
	static final int PHASE_LAY_FIRST = 5000;
	static final int PHASE_LAY_FOLLOW = 5100;
	static final int PHASE_LAY_NEW_TRICK = 5000;
	static final int PHASE_ROUND = 1000;
	static final int PHASE_SCORE = 6000;
	static final int PHASE_RECORD = 11000;

	int phase; // 当前游戏阶段

	GameScreen(Main main)
	{
		this.main = main;

		humanSeat = new HumanHand(this);
		leftAi = new ComputerHand(this);
		rightAi = new ComputerHand(this);
		// 设定相邻的两家
		humanSeat.setNeighbours(rightAi, leftAi);
		leftAi.setNeighbours(humanSeat, rightAi);
		rightAi.setNeighbours(leftAi, humanSeat);

		// The deck is held as parallel suit and rank arrays indexed by card position.
		suits = new int[52];
		ranks = new int[52];

		System.out.println(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
	}

	//
	// 程序框架操作
	//

	private void createView()
	{
		if (view == null)
		{
			view = new TableCanvas(this);
			System.out.println(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
		}
	}

	protected void onStart()
	{
		createView();

		System.out.println(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
		view.clearSelection();
		humanSeat.setup();
		leftAi.setup();
		rightAi.setup();
		main.showScreen(view);
	}

	/** 游戏线程结束后回到启动画面 */
	protected void onFinish()
	{
		phase = NONE;
		disposeView();
		main.showSplash();
	}

	/** 关闭游戏时释放资源 */
	void dispose()
	{
		// The thread is stopped before the references it reads are cleared.
		stop(true);
		main = null;
		disposeView();
		humanSeat.release();
		leftAi.release();
		rightAi.release();
		suits = ranks = null;
		dealTarget = digger = leader = null;
	}

	private void disposeView()
	{
		if (view != null)
		{
			view.release();
			System.out.println(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
		}
		view = null;
	}

	//
	// 游戏算法
	//

	protected void onRun()
	{
		chooseStartingSeats();

		try
		{
			// 有一家输光为止
			while (humanSeat.chips > 0 && leftAi.chips > 0 && rightAi.chips > 0)
			{
				playOneGame();
			}

			showGameOver();
			recordScore();
		}
		catch (RuntimeException e) // 游戏被中断
		{
			// Only closeException is treated as a normal close. Even then, the score is still
			// recorded unless stopAfterExit is set.
			if (e != closeException) // 不是主动关闭则继续抛出
			{
				throw e;
			}
			if (!stopAfterExit)
			{
				recordScore();
			}
		}
	}

	/** 随机安排两个电脑玩家的座位, 人坐0号位 */
	private void chooseStartingSeats()
	{
		phase = PHASE_SEAT;
		humanSeat.seat = 0;
		do
		{
			// The >>> 1 clears the sign bit, so the modulo gives 0 to 3. The loops redraw until
			// the two AI seats differ from each other and from seat 0.
			leftAi.seat = (random.nextInt() >>> 1) % 4;
		}
		while (leftAi.seat == humanSeat.seat);
		do
		{
			rightAi.seat = (random.nextInt() >>> 1) % 4;
		}
		while (rightAi.seat == humanSeat.seat || rightAi.seat == leftAi.seat);
	}

	/** 进行一局: 下注、洗牌发牌、叫底牌、出牌、计分 */
	private void playOneGame()
	{
		phase = PHASE_ROUND;
		humanSeat.clearForRound();
		leftAi.clearForRound();
		rightAi.clearForRound();
		cardIndex = 0;
		dealTarget = digger = leader = null;
		pot = 0;
		currentKind = 0;
		// A rank of -1 lets any real rank beat it.
		currentRank = -1;
		passed = false;

		// 下注
		askBet();

		// 洗牌、发牌
		shuffleAndDeal();

		// 决定拿底牌的一家
		chooseClaimer();

		playMainRounds();

		// 计分
		scoreRound();
	}

	/** 请用户下注, 等待结果作为本局注码 */
	private void askBet()
	{
		phase = PHASE_BET;
		view.askBet(humanSeat.chips);
		awaitInput(NONE);
		if (lastCode == INPUT_BET)
		{
			pot = lastArg;
		}
		else
		{
			throw invalidRequestException;
		}
	}

	/** 洗牌, 然后轮流给三家发48张牌, 留4张底牌 */
	private void shuffleAndDeal()
	{
		int i;

		for (i = 0; i < 52; i++)
		{
			// Card i gets suit i % 4 and rank i / 4, so each of ranks 0 to 12 appears in four
			// suits; card 5 is suit 1, rank 1.
			suits[i] = i % 4;
			ranks[i] = i / 4;
		}

		// 洗牌
		for (i = 52 - 1; i > 0; i--)
		{
			// Each pass swaps position i with a random j from 0 to i, which is a Fisher–Yates
			// shuffle.
			int j = (random.nextInt() >>> 1) % (i + 1);
			// The check is needed because the add-and-subtract swap zeroes a card when i == j: a
			// suit of 3 becomes 6, then 0, then 0.
			if (i != j)
			{
				// 不用临时变量交换
				suits[i] += suits[j];
				suits[j] = suits[i] - suits[j];
				suits[i] -= suits[j];
				ranks[i] += ranks[j];
				ranks[j] = ranks[i] - ranks[j];
				ranks[i] -= ranks[j];
			}

		} // for each shuffling

		// 从第48张倒着发牌, 从人开始轮流每次一张
		cardIndex = 48;
		// Cards 47 down to 0 go around the ring one at a time, so each hand gets 16. Cards 48 to
		// 51 stay as the bottom.
		dealTarget = humanSeat;
		phase = PHASE_DEAL;
		while (cardIndex > 0)
		{
			cardIndex--;
			dealTarget.addCard(suits[cardIndex], ranks[cardIndex]);
			dealTarget = dealTarget.next;
			refresh();
			// Each card is painted and followed by awaitInput(10), and a true result aborts the
			// round.
			if (awaitInput(10))
			{
				throw invalidRequestException;
			}
		}
	}

	/** 该家是否有指定的牌 */
	private boolean hasCard(Hand hand, int suit, int rank)
	{

		for (int i = hand.cardCount - 1; i >= 0; i--)
		{
			// Compares against the hand's scores array, and the first match in any position
			// returns true.
			if (hand.suits[i] == suit && hand.scores[i] == rank)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 决定拿底牌的一家。
	 * 从有0花色最小点数牌的一家开始轮流询问, 每轮过三家注码减半, 第8次起必须接受
	 */
	private void chooseClaimer()
	{
		int i;
		// At most four suit 0 cards are in the bottom, so one of ranks 0 to 11 is always in a hand
		// and digger is set.
		for (i = 0; i < 12 && digger == null; i++)
		{
			if (hasCard(humanSeat, 0, i))
			{
				digger = humanSeat;
			}
			else if (hasCard(leftAi, 0, i))
			{
				digger = leftAi;
			}
			else if (hasCard(rightAi, 0, i))
			{
				digger = rightAi;
			}
		}

		// From here i counts refusals. After every three refusals, one full circle, the pot
		// halves, so 100 becomes 50 after three refusals and 25 after six. From i = 8 on, decide
		// is called with true.
		i = 0;
		phase = PHASE_EXCHANGE;
		while (!digger.decide(i >= 8))
		{
			digger = digger.next;
			i++;
			if (i % 3 == 0)
			{
				pot >>= 1;
			}
		}

		// 底牌给拿底牌的一家
		for (i = 48; i < 52; i++)
		{
			// The claimer receives cards 48 to 51 and holds 20.
			digger.addCard(suits[i], ranks[i]);
		}
	}

	/** 出牌, 从有0花色0点牌的一家开始, 直到有一家出完牌 */
	private void playMainRounds()
	{
		// After the bottom is handed out, all 52 cards are held, so the holder of suit 0, rank 0
		// leads. If neither checked hand has it, rightAi leads.
		if (hasCard(humanSeat, 0, 0))
		{
			leader = humanSeat;
		}
		else if (hasCard(leftAi, 0, 0))
		{
			leader = leftAi;
		}
		else
		{
			leader = rightAi;
		}
		currentKind = 0;
		currentRank = -1;
		passed = false;
		phase = PHASE_LAY;

		humanSeat.prepareLay();
		leftAi.prepareLay();
		rightAi.prepareLay();
		refresh();

		while (true)
		{
			leader.chooseLay();
			// A move that breaks the rules throws rather than being asked for again.
			if (!isLayAllowed(leader.kind, leader.topRank))
			{
				throw new IllegalArgumentException("lay not allowed");
			}

			// 除去打出的牌
			leader.removeSelected();
			refresh();
			if (awaitInput(200))
			{
				throw invalidRequestException;
			}

			if (leader.kind != 0) // 出了牌
			{
				// A played set becomes the one to beat and clears the pass flag, so the next
				// player must follow it or pass.
				currentKind = leader.kind;
				currentRank = leader.topRank;
				passed = false;
				phase = PHASE_LAY_FOLLOW;
			}
			else if (!passed) // 第一家过牌
			{
				passed = true;
			}
			else // 两家都过牌, 重新开始一轮
			{
				// Two passes in a row start a new trick with a free lead. kind -1 marks that no
				// move has been made yet.
				humanSeat.kind = leftAi.kind = rightAi.kind = -1;
				currentKind = 0;
				currentRank = -1;
				passed = false;
				phase = PHASE_LAY_NEW_TRICK;
			}

			// The hand that just emptied stays as leader, and scoreRound compares it with
			// digger.
			if (leader.cardCount <= 0)
			{
				break;
			}
			// leader advances on every move, so it always names the hand that moves next.
			leader = leader.next;
		} // while each move
	}

	/** 是否允许出该牌型及点数。自由出牌时不能过牌, 否则须同牌型且点数更大, 或过牌 */
	boolean isLayAllowed(int kind, int rank)
	{
		// Kind and rank must be in range first. On an opening lay, any kind except a pass is
		// allowed; otherwise the move must be the same kind with a higher rank, or a pass.
		// Following kind 2 rank 5, kind 2 rank 6 is allowed and kind 2 rank 5 is not.
		return 0 <= kind && kind <= KIND_MAX && 0 <= rank && rank <= HIGHEST_RANK
			&& (isOpeningLay() ? kind != KIND_PASS : (kind == currentKind && rank > currentRank || kind == KIND_PASS));
	}

	/** 是否可自由出牌 */
	boolean isOpeningLay()
	{
		return currentKind == 0;
	}

	//
	// 画面操作
	//

	void refresh()
	{
		// The repaint is requested first, the thread then blocks while paused, and serviceRepaints
		// forces the paint to finish before the game goes on.
		view.repaint();
		waitWhilePaused();
		view.serviceRepaints();
	}

	/** 计分。拿底牌的一家先出完则赢另两家各一份注码, 否则输给两家各一份 */
	private void scoreRound()
	{
		refresh();
		if (awaitInput(200))
		{
			throw invalidRequestException;
		}
		phase = PHASE_SCORE;

		// With a pot of 10, a winning claimer gains 20 and each other hand loses 10; a losing
		// claimer loses 20 and each other hand gains 10. Losses stop at 0, so the total number of
		// chips can grow.
		if (digger == leader)
		{
			digger.chips += pot + pot;
			digger.next.chips = Math.max(digger.next.chips - pot, 0);
			digger.previous.chips = Math.max(digger.previous.chips - pot, 0);
		}
		else
		{
			digger.chips = Math.max(digger.chips - pot - pot, 0);
			digger.next.chips += pot;
			digger.previous.chips += pot;
		}

		// bestChips keeps the human's highest chip count, which recordScore submits.
		humanSeat.bestChips = Math.max(humanSeat.bestChips, humanSeat.chips);
		view.refreshStatus();
		awaitInput(6000);
		// Only INPUT_OK or NONE lets play continue, and any other code aborts.
		if (lastCode != INPUT_OK && lastCode != NONE)
		{
			throw invalidRequestException;
		}
	}

	private void showGameOver()
	{
		phase = PHASE_GAME_OVER;

		view.refreshBoard();
		awaitInput(6000);
		if (lastCode != INPUT_OK && lastCode != NONE)
		{
			throw invalidRequestException;
		}
	}

	/** 成绩上榜时请用户输入名字并记录 */
	private void recordScore()
	{
		// The name prompt blocks this thread until the user confirms.
		if (TopScores.qualifies(humanSeat.bestChips))
		{
			TopScores.insert(NameInput.getName(), humanSeat.bestChips);
			phase = PHASE_RECORD;
			view.refreshSeats();
			awaitInput(6000);
			if (lastCode != INPUT_OK && lastCode != NONE)
			{
				throw invalidRequestException;
			}
		}
		phase = NONE;
	}
} // class GameScreen
