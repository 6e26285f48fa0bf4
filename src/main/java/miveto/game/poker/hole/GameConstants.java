/*
 * Shared numeric constants for the game, declared in an interface so that Hand and TopScores can
 * use them unqualified. A lay's kind code records both its combination and its card count. A run
 * of n cards maps to its first kind plus an offset, so straights fill 5 to 12, pair runs 13 to 27,
 * triple runs 28 to 49 and quad runs 50 to 78, as the FIRST and LAST pairs state.
 */
package miveto.game.poker.hole;

interface GameConstants {
    int
        BET_STEP = 50000,
        PLAYER_COUNT = 3,
        HIGH_RANK = 7,
        FIRST_BIG_CARD = 48,
        DECK_SIZE = 52,
        COMPUTER_MONEY = 4000000,
        HUMAN_MONEY = 100000,
        SUIT_COUNT = 4,
        NO_SUIT = 0,
        NO_LAY = 0,
        KIND_QUAD = 4,
        KIND_QUAD_STRAIGHT_LAST = 78,
        KIND_PAIR_STRAIGHT_LAST = 27,
        KIND_STRAIGHT_LAST = 12,
        KIND_TRIPLE_STRAIGHT_LAST = 49,
        KIND_QUAD_STRAIGHT_FIRST = 50,
        KIND_PAIR_STRAIGHT_FIRST = 13,
        KIND_STRAIGHT_FIRST = 5,
        KIND_TRIPLE_STRAIGHT_FIRST = 28,
        KIND_PAIR = 2,
        KIND_PASS = 0,
        KIND_SINGLE = 1,
        KIND_TRIPLE = 3,
        HUMAN_INDEX = 0,
        FIRST_CARD = 0,
        QUAD_SIZE = 4,
        MAX_HAND_SIZE = 20,
        TOP_STRAIGHT_RANK = 9,
        KIND_MAX = 78,
        PAIR_STRAIGHT_MAX_LENGTH = 20,
        STRAIGHT_MIN_LENGTH = 3,
        QUAD_STRAIGHT_MAX_LENGTH = 40,
        CARDS_PER_PLAYER = 20,
        STRAIGHT_MAX_LENGTH = 10,
        TRIPLE_STRAIGHT_MAX_LENGTH = 30,
        TRIPLE_STRAIGHT_MIN_LENGTH = 9,
        QUAD_STRAIGHT_MIN_LENGTH = 12;

    byte RANK_COUNT = 10;

    int
        LOWEST_STRAIGHT_RANK = 0,
        DEALER_INDEX = 0,
        HIGHEST_RANK = 12,
        PAIR_STRAIGHT_MIN_LENGTH = 6,
        TRIPLE_SIZE = 3,
        TOP_PAIR_STRAIGHT_RANK = 9,
        LOWEST_RANK = 0,
        INITIAL_ROUND = 0,
        SEARCHER_COUNT = 3,
        RANKS_PER_SUIT = 13,
        TOP_ENTRY_COUNT = 5;

    String TOP_STORE_NAME = "miveto-game-poker-hole-Top";

    /**
     * 28 bytes hold a length byte, up to 10 chars stored as 20 bytes, and a 4-byte score.
     */
    int TOP_RECORD_SIZE = 28;
}
