/*
 * Human seat, with per-card selection flags, a best-chips figure and an interactive chooseLay.
 * chooseLay loops until game.isLayAllowed accepts its result. Each pass either forces a pass or
 * prompts the player, copies the flagged cards into the selection buffer, and classifies them into
 * a kind code, with topRank set to the highest selected score. Both decide and chooseLay block on
 * game.awaitInput and throw game.invalidRequestException when the reply code is not one they
 * expect.
 */
package miveto.game.poker.hole;

/**
 * selected[i] flags the card at i. Indices shift whenever cards are removed.
 */
final class HumanHand extends Hand {
    boolean[] selected;

    int bestChips;

    HumanHand(GameScreen game) {
        super(game);
        selected = new boolean[MAX_HAND_SIZE];
    }

    void clearSelected() {
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
    }

    void release() {
        super.release();
        selected = null;
    }

    boolean decide(boolean follow) {
        if (follow) return true;

        // Code 4000 accepts the bet and 4010 declines it; any other code aborts by throwing.
        game.view.showBet();
        game.awaitInput(0);
        if (game.lastCode == 4000) return true;
        if (game.lastCode == 4010) return false;
        throw game.invalidRequestException;
    }

    /**
     * Every do-while pass resets the selection and the flags, so a rejected choice makes the
     * player start over.
     */
    void chooseLay() {
        do {
            selectedCount = 0;
            kind = -1;

            clearSelected();

            // scores[0] is the hand's highest score, so a current rank at or above it forces a
            // pass without prompting. So does kind 5 or more at rank 9.
            if (game.currentRank >= scores[0] || game.currentKind >= KIND_STRAIGHT_FIRST && game.currentRank == TOP_STRAIGHT_RANK) {
                kind = 0;
                topRank = 0;
                continue;
            }

            game.view.startSelection();
            game.awaitInput(0);
            // Any reply other than 5000 ends the choice by throwing.
            if (game.lastCode != 5000) throw game.invalidRequestException;

            // collect the selected cards
            for (int i = 0; i < cardCount; ++i) {
                // Copying in hand order keeps selectedScores descending, which every pattern check
                // below depends on.
                if (selected[i]) {
                    selectedSuits[selectedCount] = suits[i];
                    selectedScores[selectedCount] = scores[i];
                    ++selectedCount;
                }
            }

            // Confirming with nothing selected counts as a pass, kind 0.
            if (selectedCount == 0) {
                kind = 0;
                topRank = 0;
                continue;
            }

            // Because the scores are descending, index 0 holds the highest selected score.
            topRank = selectedScores[0];

            if (selectedCount == 1) {
                kind = 1;
                continue;
            }

            if (selectedCount == 2
                && selectedScores[0] == selectedScores[1]) {
                kind = 2;
                continue;
            }

            if (selectedCount == 3
                && selectedScores[0] == selectedScores[1]
                && selectedScores[1] == selectedScores[2]) {
                kind = 3;
                continue;
            }

            if (selectedCount == 4
                && selectedScores[0] == selectedScores[1]
                && selectedScores[1] == selectedScores[2]
                && selectedScores[2] == selectedScores[3]) {
                kind = 4;
                continue;
            }

            // A straight needs 3 to 10 cards within scores 0 to 9, each one below the card before
            // it; scores 9,8,7 give kind 5 + 3 - 3 = 5, and ten cards give 12.
            if (3 <= selectedCount && selectedCount <= 10
                && selectedScores[0] <= 9
                && selectedScores[selectedCount - 1] >= 0) {
                // try shun zi
                int i;
                for (i = 1; i < selectedCount; i++) {
                    if (selectedScores[i - 1] != selectedScores[i] + 1) break;
                }
                if (i >= selectedCount) {
                    kind = 5 + selectedCount - 3;
                    continue;
                }
            }

            if (6 <= selectedCount && selectedCount <= 20
                && (selectedCount & 1) == 0
                && selectedScores[0] == selectedScores[1]
                && selectedScores[0] <= 9
                && selectedScores[selectedCount - 1] >= 0) {
                // try lian dui
                int i;
                // i steps onto the first card of each pair, which must be one below the previous
                // card and equal to its partner; 5,5,4,4,3,3 ends with i = 6 and gives kind 13 + 6
                // - 6 = 13.
                for (i = 2; i < selectedCount; i++) {
                    if (selectedScores[i - 1] != selectedScores[i] + 1 || selectedScores[i] != selectedScores[i + 1]) break;
                    ++i;
                }
                if (i >= selectedCount) {
                    kind = 13 + selectedCount - 6;
                    continue;
                }
            }

            if (9 <= selectedCount && selectedCount <= 30
                && selectedCount % 3 == 0
                && selectedScores[0] == selectedScores[1]
                && selectedScores[1] == selectedScores[2]
                && selectedScores[0] <= 9
                && selectedScores[selectedCount - 1] >= 0) {
                // try consecutive triples
                int i;
                // Works like the pair run but checks three at a time; 7,7,7,6,6,6,5,5,5 gives kind
                // 28.
                for (i = 3; i < selectedCount; i++) {
                    if (selectedScores[i - 1] != selectedScores[i] + 1 || selectedScores[i] != selectedScores[i + 1] || selectedScores[i + 1] != selectedScores[i + 2]) break;
                    i += 2;
                }
                if (i >= selectedCount) {
                    kind = 28 + selectedCount - 9;
                    continue;
                }
            }

            if (12 <= selectedCount && selectedCount <= 40
                && (selectedCount & 3) == 0
                && selectedScores[0] == selectedScores[1]
                && selectedScores[1] == selectedScores[2]
                && selectedScores[2] == selectedScores[3]
                && selectedScores[0] <= 9
                && selectedScores[selectedCount - 1] >= 0) {
                // try consecutive quads
                int i;
                // Checks four at a time; twelve cards give kind 50.
                for (i = 4; i < selectedCount; i++) {
                    if (selectedScores[i - 1] != selectedScores[i] + 1 || selectedScores[i] != selectedScores[i + 1] || selectedScores[i + 1] != selectedScores[i + 2] || selectedScores[i + 2] != selectedScores[i + 3]) break;
                    i += 3;
                }
                if (i >= selectedCount) {
                    // When no pattern matches, kind stays -1 and that value goes to isLayAllowed.
                    kind = 50 + selectedCount - 12;
                }
            }
        } while (!game.isLayAllowed(kind, topRank));
    }

    /**
     * Only the first cardCount flags are checked, so any flags past the hand's end are ignored.
     */
    boolean noneSelected() {
        for (int i = 0; i < cardCount; ++i) {
            if (selected[i]) return false;
        }
        return true;
    }

    void removeSelected() {
        // The base removal compacts the cards but not the flags, so all flags are cleared rather
        // than left on shifted indices.
        super.removeSelected();
        clearSelected();
    }

    void select(int index) {
        selected[index] = true;
    }

    void deselect(int index) {
        selected[index] = false;
    }

    void setup() {
        super.setup();
        chips = HUMAN_MONEY;
        bestChips = 0;
        clearSelected();
    }
}
