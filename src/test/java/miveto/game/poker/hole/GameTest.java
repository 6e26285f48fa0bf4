/*
 * Tests that play whole games from the cover through key presses on the shared MIDlet, in name
 * order. Most tests end through the pause menu's second entry, which brings back the cover. The
 * game-over test ends through the name box and score board instead, and the pause test through the
 * name box. play answers every prompt with a fixed policy until a condition holds. Keys are sent
 * only while waiting() reports the game thread blocked, so no press lands while the thread is
 * between prompts. Phases from 6000 up are taken as result screens.
 */
package miveto.game.poker.hole;

import static miveto.game.poker.hole.Phone.*;
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A game played from the cover through the table's keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    /**
     * OK on the cover's first entry starts a game. This returns only once the stake menu is open
     * and the game thread waits on it.
     */
    private static GameScreen startGame() {
        cover();
        press(OK);
        GameScreen game = game();
        await("the stake menu", () -> ChoiceMenu.isOpen() && waiting(game));
        return game;
    }

    /**
     * The table's cursor is negative except during the human's own lay, so a cursor of 0 or more
     * marks that turn.
     */
    private static boolean humanTurn(GameScreen game) {
        return shown() instanceof TableCanvas && (Integer) get(shown(), "cursor") >= 0 && waiting(game);
    }

    /**
     * Plays the human seat until done holds: the first stake, no claim, the middle card when
     * leading, a pass when following, OK on each result.
     */
    private static void play(GameScreen game, BooleanSupplier done) {
        while (true) {
            // What to answer is read before done, so a state that done waits for is never answered.
            boolean menu = ChoiceMenu.isOpen() && waiting(game);
            boolean turn = humanTurn(game);
            boolean result = game.phase >= 6000 && waiting(game) && shown() instanceof TableCanvas;
            if (done.getAsBoolean()) return;
            if (menu) {
                // A menu with resultBase 4000 gets DOWN first, which picks its second choice: the
                // "no claim" of the doc comment. Other menus take their first choice.
                if (ChoiceMenu.resultBase == 4000) press(DOWN);
                press(OK);
            } else if (turn) {
                // When leading, UP raises the card under the cursor, which starts at the middle.
                // When following, OK with nothing raised is a pass.
                if (game.isOpeningLay()) press(UP);
                press(OK);
            } else if (result) {
                press(OK);
            } else {
                // Nothing to answer: this yields while the game thread works.
                sleep(5);
            }
        }
    }

    private static void endByPause(GameScreen game) {
        // These are the two states in which the soft key opens the pause menu. DOWN then picks its
        // second entry and OK confirms it.
        play(game, () -> humanTurn(game) || game.phase == GameScreen.PHASE_DEAL);
        press(SOFT_RIGHT);
        press(DOWN);
        press(OK);
        cover();
    }

    /** Types a name into the name box and confirms it with its command. */
    private static void enterName(String name) {
        await("the name box", () -> shown() instanceof NameInput);
        NameInput box = (NameInput) shown();
        box.setString(name);
        box.commandAction(null, box);
    }

    private static int idle(GameScreen game) {
        // cardIndex counts down as cards go out, so two equal readings 300 ms apart show that the
        // deal has stopped.
        sleep(300);
        return game.cardIndex;
    }

    @Test
    public void test05StakeMenuThenDeal() {
        GameScreen game = startGame();
        // Only two of the six stake rows are offered here.
        assertEquals(2, ChoiceMenu.choiceCount);
        assertSame(Strings.betChoices, ChoiceMenu.choices);
        press(DOWN);
        press(OK);
        // The second row stakes 100000, two steps of 50000.
        assertEquals(100000, game.pot);
        await("the deal", () -> game.phase == GameScreen.PHASE_EXCHANGE);
        // 3 x 16 = 48 cards are dealt, which leaves four of the 52 for the bottom.
        assertEquals(16, game.humanSeat.cardCount);
        assertEquals(16, game.leftAi.cardCount);
        assertEquals(16, game.rightAi.cardCount);
        // cardIndex reaches 0 when the deal is done.
        assertEquals(0, game.cardIndex);
        endByPause(game);
    }

    @Test
    public void test06ClaimingHalvesTheStakeAndGivesTheBottom() {
        GameScreen game = startGame();
        press(DOWN);
        press(OK);
        // digger becomes non-null when the first seat is asked.
        await("the first ask", () -> game.phase == GameScreen.PHASE_EXCHANGE && game.digger != null);
        Hand first = null;
        // Rank by rank upward, finds which hand holds the lowest card of suit 0.
        for (int rank = 0; first == null; rank++) {
            for (Hand h : new Hand[] {game.humanSeat, game.leftAi, game.rightAi}) {
                for (int i = 0; i < h.cardCount; i++) if (h.suits[i] == 0 && h.scores[i] == rank) first = h;
            }
        }
        assertSame("asking starts at the lowest card of suit 0", first, game.digger);
        int asks = 1;
        Hand asked = game.digger;
        // Each new seat asked must be the previous one's next. asks counts how many seats have
        // been asked.
        while (game.phase == GameScreen.PHASE_EXCHANGE) {
            if (game.digger != asked) {
                assertSame(asked.next, game.digger);
                asked = game.digger;
                asks++;
            }
            if (ChoiceMenu.isOpen() && waiting(game)) {
                assertTrue(ChoiceMenu.title.endsWith(" " + game.pot));
                assertSame(Strings.callChoices, ChoiceMenu.choices);
                // The human always declines: DOWN selects the second call choice.
                press(DOWN);
                press(OK);
            }
            sleep(5);
        }
        assertTrue("the ninth ask accepts", asks <= 9);
        // The pot halves after every three asks. Asks 1-3 leave 100000; asks 7-9 give (7-1)/3 = 2,
        // so 100000 >> 2 = 25000.
        assertEquals(100000 >> (asks - 1) / 3, game.pot);
        // The final claimer takes the four bottom cards, 16 + 4 = 20, and the three hands still
        // total 52.
        assertEquals(20, game.digger.cardCount);
        assertEquals(52, game.humanSeat.cardCount + game.leftAi.cardCount + game.rightAi.cardCount);
        endByPause(game);
    }

    @Test
    public void test07CursorRaisesAndPlaysOnlyAcceptedSets() {
        GameScreen game = startGame();
        play(game, () -> humanTurn(game));
        HumanHand human = game.humanSeat;
        int count = human.cardCount;
        // The cursor starts at the middle, count >> 1. LEFT, LEFT, RIGHT leaves it one card to the
        // left.
        assertEquals(count >> 1, get(shown(), "cursor"));
        press(LEFT);
        press(LEFT);
        press(RIGHT);
        assertEquals((count >> 1) - 1, get(shown(), "cursor"));
        // UP raises the card under the cursor and DOWN lowers it again.
        press(UP);
        assertTrue(human.selected[(count >> 1) - 1]);
        press(DOWN);
        assertTrue(human.noneSelected());
        // Two cards of different ranks make no set: refused, the same turn asks again.
        human.select(0);
        human.select(count - 1);
        press(OK);
        await("the turn again", () -> humanTurn(game));
        assertEquals(count, human.cardCount);
        // When leading, OK with nothing raised is refused because a pass is not allowed on a free
        // lead. UP then OK plays a single, kind 1. When following, the same OK is a pass, kind 0.
        if (game.isOpeningLay()) {
            press(OK);
            await("the lead again", () -> humanTurn(game));
            assertEquals(count, human.cardCount);
            press(UP);
            press(OK);
            await("the single played", () -> human.cardCount == count - 1);
            assertEquals(1, human.kind);
        } else {
            press(OK);
            await("the pass", () -> human.kind == 0 && human.selectedCount == 0 && !humanTurn(game));
        }
        // Two passes in a row clear the table.
        play(game, () -> game.phase == GameScreen.PHASE_LAY_FOLLOW);
        play(game, () -> game.phase == GameScreen.PHASE_LAY_NEW_TRICK || game.phase >= 6000);
        // The round may end before a new trick starts, and then this check is skipped.
        if (game.phase == GameScreen.PHASE_LAY_NEW_TRICK) {
            assertTrue(game.isOpeningLay());
            assertEquals(-1, game.currentRank);
        }
        endByPause(game);
    }

    @Test
    public void test08ScoringMovesTheStake() {
        GameScreen game = startGame();
        play(game, () -> game.phase == GameScreen.PHASE_LAY);
        // Chips are read before any card is laid, after the stake and claims.
        int[] before = {game.humanSeat.chips, game.leftAi.chips, game.rightAi.chips};
        play(game, () -> game.phase == GameScreen.PHASE_SCORE && waiting(game));
        Hand claimer = game.digger;
        // The claimer wins when it was the leader, the seat that emptied its hand; otherwise it
        // loses. With a pot of 100000 and a winning claimer, the claimer gains 200000 and each
        // other seat loses 100000, with no balance going below 0.
        int sign = claimer == game.leader ? 1 : -1;
        Hand[] seats = {game.humanSeat, game.leftAi, game.rightAi};
        for (int i = 0; i < 3; i++) {
            int won = seats[i] == claimer ? 2 * sign * game.pot : -sign * game.pot;
            assertEquals(Math.max(before[i] + won, 0), seats[i].chips);
        }
        assertEquals(0, game.leader.cardCount);
        press(OK);
        // resultBase 2000 marks the stake menu of the next round.
        await("the next stake menu", () -> ChoiceMenu.isOpen() && ChoiceMenu.resultBase == 2000);
        endByPause(game);
    }

    @Test
    public void test09GameOverRecordsABestScore() throws Exception {
        GameScreen game = startGame();
        // With one chip each, any loss floors a computer seat at 0, which ends the game.
        game.humanSeat.chips = 1000000;
        game.leftAi.chips = 1;
        game.rightAi.chips = 1;
        play(game, () -> game.phase == GameScreen.PHASE_GAME_OVER && waiting(game));
        assertTrue(game.leftAi.chips == 0 || game.rightAi.chips == 0);
        // Read before OK, so it is the value the record must hold.
        int best = game.humanSeat.bestChips;
        press(OK);
        enterName("Tester");
        await("the board on the table",
            () -> game.phase == GameScreen.PHASE_RECORD && waiting(game) && shown() instanceof TableCanvas);
        press(OK);
        cover();
        assertEquals("Tester", ((String[]) get(TopScores.class, "names"))[0]);
        // The raw record is expected to start with the byte 6, with the best score at indexes 13
        // to 16 as a big-endian int. The three low bytes are masked with 0xff so sign extension
        // cannot spill into the higher bits.
        byte[] record = ((RecordStore) get(TopScores.class, "store")).getRecord(1);
        assertEquals(6, record[0]);
        assertEquals(best, (record[13] << 24) | (record[14] & 0xff) << 16 | (record[15] & 0xff) << 8 | record[16] & 0xff);
    }

    @Test
    public void test10PauseResumesOrEndsTheGame() {
        GameScreen game = startGame();
        // OK takes the first stake row.
        press(OK);
        // Below 40, cards are already going out, so the pause lands mid-deal.
        await("the deal", () -> game.phase == GameScreen.PHASE_DEAL && game.cardIndex < 40);
        press(SOFT_RIGHT);
        assertTrue(ChoiceMenu.isOpen());
        assertSame(Strings.pauseChoices, ChoiceMenu.choices);
        // A card already under way may still land; after that the deal stands still.
        int dealt = idle(game);
        assertEquals("paused", dealt, idle(game));
        // OK picks the first pause entry, "continue".
        press(OK);
        await("the deal goes on", () -> game.cardIndex < dealt);
        // 700000 is above the board's default top of 600000, so ending the game is expected to ask
        // for a name.
        game.humanSeat.bestChips = 700000;
        await("the deal", () -> game.phase != GameScreen.PHASE_DEAL || game.cardIndex < 30);
        NameInput box = (NameInput) get(NameInput.class, "instance"); // made by the game-over test's name box
        boolean confirmed;
        // Holding the box's lock stops the game thread where the box shows before it waits.
        synchronized (box) {
            press(SOFT_RIGHT);
            press(DOWN);
            press(OK);
            // Polls for about one second, 200 x 5 ms.
            for (int i = 0; i < 200 && shown() != box; i++) sleep(5);
            // Confirmed as soon as it shows: the game must still go on to the cover.
            confirmed = shown() == box;
            if (confirmed) {
                box.setString("Pauser");
                box.commandAction(null, box);
            }
        }
        // The box did not show while the lock was held, so the name is entered once it does.
        if (!confirmed) enterName("Pauser");
        cover();
        // Found by name, because its place depends on the entries that earlier tests stored.
        int place = java.util.Arrays.asList((String[]) get(TopScores.class, "names")).indexOf("Pauser");
        assertEquals(700000, ((int[]) get(TopScores.class, "scores"))[place]);
    }

    @Test
    public void test11ResumeShowsTheLastScreenAndDestroyStopsTheGame() {
        Main main = main();
        GameScreen game = startGame();
        TableCanvas table = (TableCanvas) shown();
        // Another screen takes the display, as a host would. Calling startApp again must restore
        // the table the game left.
        Display.getDisplay(main).setCurrent(new Form("host"));
        await("the host's screen", () -> shown() instanceof Form);
        main.startApp();
        await("the table again", () -> shown() == table);
        // Destroying must stop the game thread and drop its images, view and card arrays.
        main.destroyApp(true);
        assertNull(get(game, "thread"));
        assertNull(get(table, "backgroundImage"));
        assertNull(game.view);
        assertNull(game.humanSeat.suits);
        assertNull(get(main, "splash"));
    }
}
