/*
 * Holds one seat's cards in parallel suit and score arrays, along with a separate selection buffer
 * for the cards of the lay being played and links to the neighbouring hands. addCard keeps the
 * sort order by insertion. removeSelected deletes each selected card by matching its suit and
 * score and shifts later cards left, so the order survives removal. Subclasses override decide,
 * chooseLay, setup and prepareLay, where the base versions decline or do nothing.
 */
package miveto.game.poker.hole;

/**
 * Cards are kept sorted by score descending, and equal scores by suit descending. The selection
 * code relies on this order.
 */
class Hand implements GameConstants {
    GameScreen game;
    int cardCount, seat;
    int[] suits, scores;
    int kind;
    int selectedCount;
    int[] selectedSuits, selectedScores;
    int topRank;
    Hand previous, next;

    int chips;

    Hand(GameScreen game) {
        this.game = game;

        suits = new int[MAX_HAND_SIZE];
        scores = new int[MAX_HAND_SIZE];

        selectedSuits = new int[MAX_HAND_SIZE];
        selectedScores = new int[MAX_HAND_SIZE];
    }

    boolean addCard(int suit, int score) {
        // A full hand of 20 cards refuses the card and returns false without changing anything.
        if (cardCount >= MAX_HAND_SIZE) return false;

        int i;
        // Walks back from the end, shifting each lower entry right; scores 9,5,2 plus a 5 with a
        // higher suit lands at index 1.
        for (i = cardCount - 1; i >= 0 && (score > scores[i] || score == scores[i] && suit > suits[i]); --i) {
            suits[i + 1] = suits[i];
            scores[i + 1] = scores[i];
        }
        suits[i + 1] = suit;
        scores[i + 1] = score;

        ++cardCount;

        return true;
    }

    void release() {
        game = null;
        previous = null;
        next = null;
        suits = null;
        scores = null;
        selectedSuits = null;
        selectedScores = null;
    }

    boolean decide(boolean follow) {
        return false;
    }

    void chooseLay() {
        kind = -1;
        selectedCount = 0;
    }

    void removeSelected() {
        int i, j;
        for (i = selectedCount - 1; i >= 0; --i) {
            // cardCount drops before the shift, so the shift reads at most up to the old last
            // card.
            --cardCount;
            // linear search
            for (j = 0; j < cardCount; ++j) {
                if (suits[j] == selectedSuits[i] && scores[j] == selectedScores[i]) break;
            }

            for (; j < cardCount; ++j) {
                suits[j] = suits[j + 1];
                scores[j] = scores[j + 1];
            }
        }
    }

    void clearForRound() {
        cardCount = 0;
        selectedCount = 0;
        kind = -1;
    }

    void setNeighbours(Hand left, Hand right) {
        this.previous = left;
        this.next = right;
    }

    void setup() {
    }

    void prepareLay() {
    }
}
