/*
 * Rule checks on a fresh GameScreen built before each test, after the shared MIDlet has reached
 * its cover. Code that must run as the game thread is started through asGameThread, which stores
 * the thread in the game's private field so that waiting() and the game's prompts treat it as the
 * game thread. The tests cover how lays are classified and allowed, the computer's trick
 * bookkeeping and search, scoring, the top-score board, the worker's input queue and the choice
 * menu.
 */
package miveto.game.poker.hole;

import static miveto.game.poker.hole.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/** The rules that the game rests on, each group through the game's own classes. */
public class RulesTest {
    private GameScreen game;

    @Before
    public void newGame() {
        cover();
        // Each test gets its own game and table, with no selection and freshly set up hands.
        game = new GameScreen(main());
        game.view = new TableCanvas(game);
        game.view.clearSelection();
        for (Hand h : new Hand[] {game.humanSeat, game.leftAi, game.rightAi}) h.setup();
    }

    /** Starts work on a thread that the game takes as its own, as WorkerThread.start does. */
    private Thread asGameThread(Runnable work) {
        // Stored before start, so the game already takes the thread as its own on the first step.
        Thread t = new Thread(work);
        set(game, "thread", t);
        t.start();
        return t;
    }

    private static void deal(Hand hand, int... ranks) {
        // Suits cycle through i % 4, so equal ranks get different suits.
        hand.clearForRound();
        for (int i = 0; i < ranks.length; i++) hand.addCard(i % 4, ranks[i]);
    }

    /** Raises every card of a hand holding ranks and plays them on a table of tableKind; a refusal is answered by a pass. */
    private int lay(int tableKind, int... ranks) throws InterruptedException {
        // The table is set to tableKind with rank -1, so any rank is high enough. The first prompt
        // gets every card raised and OK. If that is refused, the same thread asks again, and OK
        // with nothing raised passes, kind 0.
        HumanHand human = game.humanSeat;
        deal(human, ranks);
        game.currentKind = tableKind;
        game.currentRank = -1;
        Thread t = asGameThread(human::chooseLay);
        for (boolean raise = true; t.isAlive(); raise = false) {
            // A prompt is up when the cursor is 0 or more and the thread is waiting.
            await("the prompt", () -> !t.isAlive() || waiting(game) && (Integer) get(game.view, "cursor") >= 0);
            if (!t.isAlive()) break;
            for (int i = 0; raise && i < human.cardCount; i++) human.select(i);
            game.view.keyPressed(OK);
            // Answered once the selection is cleared and the thread waits again, or once it has
            // finished.
            await("the answer", () -> !t.isAlive() || !human.selected[0] && waiting(game));
        }
        return human.kind;
    }

    @Test
    public void humanSelectionsAreClassifiedAndOddOnesRefused() throws InterruptedException {
        // Runs grow in kind with length: three cards give 5 and ten give 12. Runs of three pairs,
        // three triples and three fours give 13, 28 and 50.
        assertEquals(1, lay(1, 7));
        assertEquals(2, lay(2, 7, 7));
        assertEquals(3, lay(3, 7, 7, 7));
        assertEquals(4, lay(4, 7, 7, 7, 7));
        assertEquals(5, lay(5, 5, 4, 3));
        assertEquals(12, lay(12, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0));
        assertEquals(13, lay(13, 5, 5, 4, 4, 3, 3));
        assertEquals(28, lay(28, 5, 5, 5, 4, 4, 4, 3, 3, 3));
        assertEquals(50, lay(50, 5, 5, 5, 5, 4, 4, 4, 4, 3, 3, 3, 3));
        // Each refused lay reads 0 because the second prompt passes.
        assertEquals("mismatched ranks", 0, lay(2, 7, 6));
        assertEquals("a run over rank 9", 0, lay(5, 10, 9, 8));
        assertEquals("an odd pair run", 0, lay(13, 5, 5, 4, 4, 3, 3, 2));
        assertEquals("a single on a pair", 0, lay(2, 7));
    }

    @Test
    public void layIsAllowedOnlyOnTheSameKindAndAHigherRank() {
        // Kind 0 with rank -1 is a free lead.
        game.currentKind = 0;
        game.currentRank = -1;
        assertTrue(game.isLayAllowed(1, 0));
        assertFalse("no pass when leading", game.isLayAllowed(0, 0));
        game.currentKind = 2;
        game.currentRank = 5;
        assertTrue(game.isLayAllowed(2, 6));
        assertTrue(game.isLayAllowed(0, 0));
        assertFalse(game.isLayAllowed(2, 5));
        assertFalse(game.isLayAllowed(3, 6));
        // An unknown kind and rank 13 are refused even though the rank is higher.
        assertFalse(game.isLayAllowed(79, 6));
        assertFalse(game.isLayAllowed(2, 13));
    }

    @Test
    public void computerLayBookkeepingClearsTheTableAfterTwoPasses() {
        ComputerHand c = game.leftAi;
        // A free table for this seat, with no pass recorded.
        c.restore(0, -1, false);
        try {
            c.play(0, 0);
            fail("a pass on a free lead");
        } catch (IllegalArgumentException expected) {
        }
        c.play(1, 5);
        // The first pass after a single keeps the table's kind and records the pass.
        c.play(0, 0);
        assertTrue(c.passed);
        assertEquals(1, c.lastType);
        try {
            c.play(1, 5);
            fail("a single that does not beat the table");
        } catch (IllegalArgumentException expected) {
        }
        // A second pass in a row clears the table: no lay, rank -1 and the pass flag reset.
        c.play(0, 0);
        assertTrue(c.hasNoLay());
        assertEquals(-1, c.lastRank);
        assertFalse(c.passed);
    }

    @Test
    public void searcherPlaysOutAFinishingRunAndPassesWhenBeaten() {
        set(game, "thread", Thread.currentThread());
        game.digger = game.rightAi;
        deal(game.rightAi, 5, 4, 3);
        deal(game.leftAi, 10, 2);
        deal(game.humanSeat, 8, 1);
        // A run 5-4-3 that empties the hand is played whole: kind 5, top rank 5, three cards.
        game.rightAi.prepareLay();
        game.rightAi.chooseLay();
        assertEquals(5, game.rightAi.kind);
        assertEquals(5, game.rightAi.topRank);
        assertEquals(3, game.rightAi.selectedCount);
        game.rightAi.removeSelected();
        assertEquals(0, game.rightAi.cardCount);

        deal(game.rightAi, 11, 4, 3);
        game.currentKind = 1;
        // Only 11, 4 and 3 are held against a single of rank 12, so the search passes.
        game.currentRank = 12;
        game.rightAi.chooseLay();
        assertEquals(0, game.rightAi.kind);
        assertEquals(0, game.rightAi.selectedCount);
    }

    private void score(Hand claimer, Hand first, int pot) throws Exception {
        // scoreRound is private and is called by reflection on a game thread.
        Method scoreRound = GameScreen.class.getDeclaredMethod("scoreRound");
        scoreRound.setAccessible(true);
        game.digger = claimer;
        game.leader = first;
        game.pot = pot;
        game.phase = GameScreen.PHASE_LAY;
        Thread t = asGameThread(() -> {
            try {
                scoreRound.invoke(game);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        // The round's result waits on OK, and join returns once scoring is done.
        await("the result box", () -> game.phase == GameScreen.PHASE_SCORE && waiting(game));
        game.view.keyPressed(OK);
        t.join();
    }

    @Test
    public void scoringPaysTheClaimerOrTheOthersAndFloorsLossesAtZero() throws Exception {
        // The left seat claims and leads with a pot of 1000, so it gains 2000 to reach 7000. The
        // human drops to 2000, and the right seat's 500 - 1000 is floored at 0. bestChips takes
        // the 2000.
        game.humanSeat.chips = 3000;
        game.leftAi.chips = 5000;
        game.rightAi.chips = 500;
        score(game.leftAi, game.leftAi, 1000);
        assertEquals(2000, game.humanSeat.chips);
        assertEquals(7000, game.leftAi.chips);
        assertEquals(0, game.rightAi.chips);
        assertEquals(2000, game.humanSeat.bestChips);

        // The human claims but the right seat leads, so the human loses 3000 and is floored at 0
        // while the others gain 1500 each. bestChips keeps its 2000.
        score(game.humanSeat, game.rightAi, 1500);
        assertEquals(0, game.humanSeat.chips);
        assertEquals(8500, game.leftAi.chips);
        assertEquals(1500, game.rightAi.chips);
        assertEquals(2000, game.humanSeat.bestChips);
    }

    @Test
    public void topScoresKeepOrderTiesAndTheFifthPlaceThroughAReopen() throws Exception {
        // The defaults 600000 down to 200000 become 600000, 500000, 450000, 450000, 400000. The
        // later B goes above the earlier A at the same score. A score equal to the fifth still
        // qualifies and one below it does not, so C is left out. close and open check that the
        // order comes back from the store.
        TopScores.insert("A", 450000);
        TopScores.insert("B", 450000);
        assertTrue(TopScores.qualifies(400000));
        assertFalse(TopScores.qualifies(399999));
        TopScores.insert("C", 399999);
        String[] expected = {"\u7535\u8111", "\u7535\u8111", "B", "A", "\u7535\u8111"};
        int[] scores = {600000, 500000, 450000, 450000, 400000};
        TopScores.close();
        TopScores.open();
        assertArrayEquals(expected, (String[]) get(TopScores.class, "names"));
        assertArrayEquals(scores, (int[]) get(TopScores.class, "scores"));
    }

    @Test(timeout = 20000)
    public void aRequestTheGameThreadNeverTakesNeitherBlocksNorReachesTheNextRun() {
        final boolean[] took = {false};
        WorkerThread worker = new WorkerThread() {
            private int runs;
            protected void onStart() {}
            protected void onFinish() {}
            protected void onRun() {
                // The first run ends once a request is queued, as when OK meets the last time-out.
                if (runs++ == 0) await("the request", () -> (Integer) get(this, "pendingCode") != 0);
                else took[0] = awaitInput(10);
            }
        };
        worker.start();
        // Submitted while the first run is still going.
        worker.submit(GameScreen.INPUT_OK, 0);
        worker.start();
        await("the second run", () -> get(worker, "thread") == null);
        assertFalse(took[0]);
    }

    @Test
    public void choiceMenuCutsItsCountRefusesEmptyAndReturnsBasePlusChoice() {
        // A count of 5 is cut to the three entries. The cursor stops at 0 and at 2, so the last UP
        // leaves it on 1 and OK returns 100 + 1. Keys other than OK, and any key once the menu has
        // closed, return -1.
        ChoiceMenu.openWithCount("t", new String[] {"a", "b", "c"}, 5, 100, game.view);
        assertEquals(3, ChoiceMenu.choiceCount);
        assertEquals(-1, ChoiceMenu.handleKey(UP, game.view));
        for (int i = 0; i < 4; i++) assertEquals(-1, ChoiceMenu.handleKey(DOWN, game.view));
        assertEquals(-1, ChoiceMenu.handleKey(UP, game.view));
        assertEquals(101, ChoiceMenu.handleKey(OK, game.view));
        assertFalse(ChoiceMenu.isOpen());
        assertEquals(-1, ChoiceMenu.handleKey(OK, game.view));
        try {
            // A count of 0 throws and leaves the menu closed.
            ChoiceMenu.openWithCount("t", new String[] {"a"}, 0, 100, game.view);
            fail("an empty menu");
        } catch (IllegalArgumentException expected) {
        }
        assertFalse(ChoiceMenu.isOpen());
    }
}
