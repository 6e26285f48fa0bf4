package miveto.game.poker.hole;

import java.util.Random;

final class ComputerHand extends Hand {
    static final Random random = new Random(System.currentTimeMillis());

    int chosenCount;

    Searcher[] searchers;

    int evalCount;
    int tieCount;

    int lastRank;
    int lastType;
    boolean passed;

    ComputerHand(GameScreen game) {
        super(game);
        searchers = new Searcher[3];
        for (int i = 0; i < 3; ++i) {
            searchers[i] = new Searcher();
        }
    }

    /**
     * With no lay, only a real kind is accepted. With a lay, only the same kind with a higher
     * rank, or kind 0 for a pass, is accepted. The first pass sets passed; a second pass clears
     * the lay to kind 0, rank -1. Anything else throws.
     */
    void play(int newKind, int newRank) {
        if (hasNoLay() && newKind != 0 || !hasNoLay() && (newKind == lastType && newRank > lastRank || newKind == 0)) {
            if (newKind != 0) {
                lastType = newKind;
                lastRank = newRank;
                passed = false;
            } else if (!passed) {
                passed = true;
            } else {
                lastType = 0;
                lastRank = -1;
                passed = false;
            }
        } else {
            throw new IllegalArgumentException("deciding lay not allowed");
        }
    }

    boolean hasNoLay() {
        return lastType == 0;
    }

    void release() {
        super.release();

        for (int i = 0; i < 3; ++i) {
            searchers[i].release();
        }
        searchers = null;
    }

    /**
     * Any key pressed during the 1 s wait aborts. Following is always accepted. Otherwise the bet
     * chance is 1 in (6 - bombN), where bombN counts indices 48 to 51 whose rank exceeds 7: 1/6
     * with none, 1/2 with all four.
     */
    boolean decide(boolean follow) {
        game.refresh();
        if (game.awaitInput(1000)) throw game.invalidRequestException;

        if (follow) return true;

        int bombN = 0;
        for (int i = 48; i < 52; ++i) {
            if (game.ranks[i] > 7) ++bombN;
        }
        System.out.print("Hole BigN ");
        System.out.println(bombN);
        // The unsigned shift keeps the operand non-negative, so the remainder is too.
        return (random.nextInt() >>> 1) % (4 - bombN + 2) == 0;
    }

    void chooseLay() {
        selectedCount = 0;
        kind = -1;

        lastType = game.currentKind;
        lastRank = game.currentRank;
        passed = game.passed;

        chosenCount = 0;
        evalCount = 0;
        tieCount = 0;

        game.refresh();

        // Searchers are loaded in the order this hand, right, left.
        searchers[0].load(this);
        searchers[1].load(next);
        searchers[2].load(previous);

        int solved = searchers[0].solve();
        System.out.print(solved);
        System.out.println(" V " + tieCount + " N " + evalCount);

        // Any key code during the 200 ms pause aborts the move.
        game.awaitInput(200);
        if (game.lastCode != 0) throw game.invalidRequestException;

        // translate scores into cards
        for (int k = 0, i = 0; k < chosenCount; ++k) {
            while (scores[i] != selectedScores[k]) ++i;
            selectedSuits[k] = suits[i];
            ++i;
        }
        selectedCount = chosenCount;
    }

    void restore(int newKind, int newRank, boolean newPassed) {
        lastType = newKind;
        lastRank = newRank;
        passed = newPassed;
    }

    void setup() {
        super.setup();
        chips = COMPUTER_MONEY;
    }

    void prepareLay() {
        // adjacent is 0, 1 or 2 when the digger is this, right or left. All three searchers
        // get that same searcher, and each gets the next two in rotation.
        int adjacent = game.digger == this ? 0 : (game.digger == next ? 1 : 2);
        searchers[0].init(this, searchers[1], searchers[2], adjacent == 0 ? searchers[0] : (adjacent == 1 ? searchers[1] : searchers[2]), 7);
        searchers[1].init(this, searchers[2], searchers[0], adjacent == 0 ? searchers[0] : (adjacent == 1 ? searchers[1] : searchers[2]), 7);
        searchers[2].init(this, searchers[0], searchers[1], adjacent == 0 ? searchers[0] : (adjacent == 1 ? searchers[1] : searchers[2]), 7);
    }
}
