/*
 * Searches the moves of a card-shedding game with alpha-beta, using one Searcher per seat linked
 * through leftPlayer, rival and partner. Each Searcher holds its seat's cards only as counts per
 * rank (0 to 12) plus cardsLeft. A move subtracts cards, records itself on the shared ComputerHand
 * state via play, recurses, and then restores both state and counts, so every level leaves them as
 * it found them. Calls must run in the order init, load, solve. At maxDepth a leaf is scored by
 * one of two heuristics, and at ply 1 the best move found is written back into state.
 */
package miveto.game.poker.hole;

final class Searcher implements GameConstants {

  /**
   * Counts card pairings: each own card gains 1 for every compared card of lower rank and loses 1
   * for every higher one, while equal ranks count zero. One own 5 against a 3 and an 8 scores 1 -
   * 1 = 0. When partner differs from this, the partner's cards are the reference; otherwise the
   * result is the worse of the comparisons with leftPlayer and rival.
   */
  private int scoreRanks() {
    if (partner != this) {
      int score = 0;
      for (int rank = 0; rank < 13; rank++) {
        if (rankCounts[rank] > 0) {
          for (int lower = 0; lower < rank; lower++) {
            score += rankCounts[rank] * partner.rankCounts[lower];
          }
          for (int higher = rank + 1; higher < 13; higher++) {
            score -= rankCounts[rank] * partner.rankCounts[higher];
          }
        }
      }
      return score;
    }
    int leftScore = 0;
    for (int rank = 0; rank < 13; rank++) {
      if (rankCounts[rank] > 0) {
        for (int lower = 0; lower < rank; lower++) {
          leftScore += rankCounts[rank] * leftPlayer.rankCounts[lower];
        }
        for (int higher = rank + 1; higher < 13; higher++) {
          leftScore -= rankCounts[rank] * leftPlayer.rankCounts[higher];
        }
      }
    }
    int rivalScore = 0;
    for (int rank = 0; rank < 13; rank++) {
      if (rankCounts[rank] > 0) {
        for (int lower = 0; lower < rank; lower++) {
          rivalScore += rankCounts[rank] * rival.rankCounts[lower];
        }
        for (int higher = rank + 1; higher < 13; higher++) {
          rivalScore -= rankCounts[rank] * rival.rankCounts[higher];
        }
      }
    }
    return Math.min(leftScore, rivalScore);
  }

  /**
   * Compares mean ranks scaled by 20 with integer division: own ranks 2 and 4 give 6 * 20 / 2 =
   * 60. The result is this mean minus the partner's when partner differs from this, or else minus
   * the higher of leftPlayer's and rival's means.
   */
  private int scoreAverage() {
    int rankSum = 0;
    for (int rank = 0; rank < 13; rank++) {
      rankSum += rankCounts[rank] * rank;
    }
    int average = rankSum * 20 / cardsLeft;
    if (partner != this) {
      int partnerSum = 0;
      for (int rank = 0; rank < 13; rank++) {
        partnerSum += partner.rankCounts[rank] * rank;
      }
      return average - (partnerSum * 20 / partner.cardsLeft);
    }
    int leftSum = 0;
    for (int rank = 0; rank < 13; rank++) {
      leftSum += leftPlayer.rankCounts[rank] * rank;
    }
    int rivalSum = 0;
    for (int rank = 0; rank < 13; rank++) {
      rivalSum += rival.rankCounts[rank] * rank;
    }
    return average - Math.max(leftSum * 20 / leftPlayer.cardsLeft, rivalSum * 20 / rival.cardsLeft);
  }

  // Evaluates passing instead of playing.
  private int tryAction(int player, int alpha, int beta) {
    int lastType = state.lastType;
    int lastRank = state.lastRank;
    boolean partnerLast = state.passed;
    state.play(0, 0);
    int value;
    // At the root, while kind is still negative, passing scores just above alpha so it becomes
    // the recorded fallback.
    if (player == 1 && state.kind < 0) {
      value = alpha + 1;
    } else {
      // Below the root, a pass is scored by normal search. At the root it is charged cardsLeft, so
      // a play with an equal search value ranks above passing.
      value = search(player, alpha, beta) - (player == 1 ? cardsLeft : 0);
    }
    state.restore(lastType, lastRank, partnerLast);
    // At the root, passing while state.passed was already set, with rival being the same object as
    // partner, gets twice cardsLeft back.
    if (player == 1 && partnerLast && rival == partner) {
      value += cardsLeft + cardsLeft;
    }
    // Equal values only increment tieCount and do not replace the current choice, so the first
    // move reaching a value keeps it.
    if (value == alpha) {
      state.tieCount++;
    }
    if (value > alpha) {
      if (value >= beta) {
        return beta;
      }
      alpha = value;
      // chosenCount, kind and topRank all 0 record a pass.
      if (player == 1) {
        System.out.print("p ");
        System.out.println(alpha);
        state.chosenCount = 0;
        state.kind = 0;
        state.topRank = 0;
      }
    }
    return alpha;
  }

  /**
   * Hands the turn to leftPlayer at the next ply. When partner is rival, leftPlayer's value is
   * returned unnegated; otherwise the negamax sign flip applies.
   */
  private int search(int player, int alpha, int beta) {
    // With maxDepth 3, moves are made at plies 1, 2 and 3, and then the seat that made the third
    // move scores its own cards using the variant chosen in init.
    if (player >= maxDepth) {
      state.evalCount++;
      return variant == SCORE_RANKS ? scoreRanks() : scoreAverage();
    }
    if (partner == rival) {
      return leftPlayer.searchDepth(player + 1, alpha, beta);
    }
    // Null-window probe, re-searched with the full window when it falls inside.
    int value = -leftPlayer.searchDepth(player + 1, -alpha - 1, -alpha);
    if (value > alpha && beta > value) {
      value = -leftPlayer.searchDepth(player + 1, -beta, -alpha);
    }
    return value;
  }

  /**
   * When hasNoLay holds, every form is open: runs of size 4, 3, 2 and 1, then multiples of 4 down
   * to single cards, each call taking the best so far as alpha and cutting off at beta. Otherwise
   * only the kind encoded in lastType may follow, and passing is tried last.
   */
  private int searchDepth(int player, int alpha, int beta) {
    if (state.hasNoLay()) {
      // The minStart values 11, 8, 5 and 2 each sit one below the minimum run length, so a run of
      // any legal length is accepted while leading.
      int best = Math.max(searchRuns(4, 11, player, alpha, beta), alpha);
      if (best >= beta) {
        return beta;
      }
      best = Math.max(searchRuns(3, 8, player, best, beta), best);
      if (best >= beta) {
        return beta;
      }
      best = Math.max(searchRuns(2, 5, player, best, beta), best);
      if (best >= beta) {
        return beta;
      }
      best = Math.max(searchRuns(1, 2, player, best, beta), best);
      if (best >= beta) {
        return beta;
      }
      best = Math.max(searchMultiples(4, player, best, beta), best);
      if (best >= beta) {
        return beta;
      }
      best = Math.max(searchMultiples(3, player, best, beta), best);
      if (best >= beta) {
        return beta;
      }
      best = Math.max(searchMultiples(2, player, best, beta), best);
      if (best >= beta) {
        return beta;
      }
      return Math.max(searchMultiples(1, player, best, beta), best);
    }
    if (state.lastType == 1) {
      int best = Math.max(searchMultiples(1, player, alpha, beta), alpha);
      if (best >= beta) {
        return beta;
      }
      return Math.max(tryAction(player, best, beta), best);
    }
    if (state.lastType == 2) {
      int best = Math.max(searchMultiples(2, player, alpha, beta), alpha);
      if (best >= beta) {
        return beta;
      }
      return Math.max(tryAction(player, best, beta), best);
    }
    if (state.lastType == 3) {
      int best = Math.max(searchMultiples(3, player, alpha, beta), alpha);
      if (best >= beta) {
        return beta;
      }
      return Math.max(tryAction(player, best, beta), best);
    }
    if (state.lastType == 4) {
      int best = Math.max(searchMultiples(4, player, alpha, beta), alpha);
      if (best >= beta) {
        return beta;
      }
      return Math.max(tryAction(player, best, beta), best);
    }
    if (5 <= state.lastType && state.lastType <= 12) {
      // Type 5 is a 3-card single run, so minStart here becomes the exact card count to match;
      // type 7 gives 5.
      int best = Math.max(searchRuns(1, state.lastType - 5 + 3, player, alpha, beta), alpha);
      if (best >= beta) {
        return beta;
      }
      return Math.max(tryAction(player, best, beta), best);
    }
    if (13 <= state.lastType && state.lastType <= 27) {
      // Pair runs start at type 13 for 6 cards, and type 15 gives 8.
      int best = Math.max(searchRuns(2, state.lastType - 13 + 6, player, alpha, beta), alpha);
      if (best >= beta) {
        return beta;
      }
      return Math.max(tryAction(player, best, beta), best);
    }
    if (28 <= state.lastType && state.lastType <= 49) {
      int best = Math.max(searchRuns(3, state.lastType - 28 + 9, player, alpha, beta), alpha);
      if (best >= beta) {
        return beta;
      }
      return Math.max(tryAction(player, best, beta), best);
    }
    int best = Math.max(searchRuns(4, state.lastType - 50 + 12, player, alpha, beta), alpha);
    if (best >= beta) {
      return beta;
    }
    return Math.max(tryAction(player, best, beta), best);
  }

  /**
   * Tries count cards of one rank for each rank above lastRank, lowest first. If those cards would
   * be the last ones, the fixed win value 536870911 is used without searching; it lies inside the
   * window that solve opens.
   */
  private int searchMultiples(int count, int player, int alpha, int beta) {
    int lastType = state.lastType;
    int lastRank = state.lastRank;
    boolean partnerLast = state.passed;
    for (int rank = lastRank + 1; rank < 13; rank++) {
      if (rankCounts[rank] >= count) {
        int value;
        if (cardsLeft <= count) {
          // Playing out the last cards wins outright.
          value = 536870911;
        } else {
          cardsLeft -= count;
          rankCounts[rank] -= count;
          state.play((count == 1) ? 1 : (count == 2) ? 2 : (count == 3) ? 3 : 4, rank);
          value = search(player, alpha, beta);
          state.restore(lastType, lastRank, partnerLast);
          cardsLeft += count;
          rankCounts[rank] += count;
          // At the root, when lastType was 0, playing rank 11 or 12 with more than 3 cards left
          // afterwards costs twice cardsLeft.
          if (player == 1 && lastType == 0 && rank >= 11 && cardsLeft > 3) {
            value -= cardsLeft + cardsLeft;
          }
        }
        if (value == alpha) {
          state.tieCount++;
        }
        if (value > alpha) {
          if (value >= beta) {
            return beta;
          }
          alpha = value;
          if (player == 1) {
            System.out.print("n");
            System.out.print(count);
            System.out.print(" ");
            System.out.println(alpha);
            state.chosenCount = count;
            state.kind = (count == 1) ? 1 : (count == 2) ? 2 : (count == 3) ? 3 : 4;
            state.topRank = rank;
            for (int i = 0; i < count; i++) {
              state.selectedScores[i] = rank;
            }
          }
        }
      }
    }
    return alpha;
  }

  /**
   * Tries runs of consecutive ranks holding size cards each, with the top rank rising from a floor
   * to 9 and each run growing downward while bottom still holds size cards. When following
   * (minStart at least minLength), only the exact length fits: shorter runs keep growing and
   * longer ones stop. The played type is baseType plus the cards over minLength.
   */
  private int searchRuns(int size, int minStart, int player, int alpha, int beta) {
    int lastType = state.lastType;
    int lastRank = state.lastRank;
    boolean partnerLast = state.passed;
    int minLength = (size == 1) ? 3 : (size == 2) ? 6 : (size == 3) ? 9 : 12;
    // The floor keeps top above lastRank and high enough for a minimum run. For single runs while
    // leading it is max(2, 3) / 1 - 1 = 2, the run of ranks 0 to 2.
    for (int top = Math.max(lastRank + 1, Math.max(minStart, minLength) / size - 1); top <= 9; top++) {
      for (int bottom = top; bottom >= 0 && rankCounts[bottom] >= size; bottom--) {
        if ((top - bottom + 1) * size >= minLength) {
          int cards = (top - bottom + 1) * size;
          if (minStart >= minLength) {
            if (cards < minStart) {
              continue;
            }
            if (cards > minStart) {
              break;
            }
          }
          int baseType = (size == 1) ? 5 : (size == 2) ? 13 : (size == 3) ? 28 : 50;
          int value;
          if (cardsLeft > cards) {
            cardsLeft -= cards;
            for (int rank = bottom; rank <= top; rank++) {
              rankCounts[rank] -= size;
            }
            state.play(baseType + cards - minLength, top);
            value = search(player, alpha, beta);
            state.restore(lastType, lastRank, partnerLast);
            cardsLeft += cards;
            for (int rank = bottom; rank <= top; rank++) {
              rankCounts[rank] += size;
            }
          } else {
            value = 536870911;
          }
          if (value == alpha) {
            state.tieCount++;
          }
          if (value > alpha) {
            if (value >= beta) {
              return beta;
            }
            alpha = value;
            if (player == 1) {
              System.out.print("s");
              System.out.print(size);
              System.out.print(".");
              System.out.print(cards);
              System.out.print(" ");
              System.out.println(alpha);
              state.chosenCount = cards;
              state.kind = baseType + cards - minLength;
              state.topRank = top;
              // The chosen ranks are listed from top down, size copies each.
              for (int step = 0; step <= top - bottom; step++) {
                for (int k = 0; k < size; k++) {
                  state.selectedScores[step * size + k] = top - step;
                }
              }
            }
          }
        }
      }
    }
    return alpha;
  }

  /**
   * After this, load cannot be used, because it writes into rankCounts.
   */
  void release() {
    leftPlayer = null;
    rival = null;
    rankCounts = null;
  }

  /**
   * When partner is this, both heuristics score against leftPlayer and rival. The heuristic is
   * picked by the sign of one random int, so each variant comes up about half the time.
   */
  void init(ComputerHand state, Searcher leftPlayer, Searcher rival, Searcher partner, int maxDepth) {
    this.state = state;
    this.leftPlayer = leftPlayer;
    this.rival = rival;
    this.partner = partner;
    this.maxDepth = maxDepth;
    variant = ComputerHand.random.nextInt() >= 0 ? SCORE_AVERAGE : SCORE_RANKS;
    System.out.println((variant == SCORE_RANKS) ? "AR" : "AT");
  }

  /**
   * Hand scores must lie in 0 to 12. After this call, cardsLeft equals the sum of the counts,
   * which every move keeps true by adjusting both together.
   */
  void load(Hand hand) {
    cardsLeft = hand.cardCount;
    for (int rank = 0; rank < 13; rank++) {
      rankCounts[rank] = 0;
    }
    for (int i = 0; i < hand.cardCount; i++) {
      rankCounts[hand.scores[i]]++;
    }
  }

  int solve() {
    // The win value 536870911 and its negation both fall inside this full window.
    return searchDepth(1, -1073741824, 1073741823);
  }

  private static final int SCORE_RANKS = 2;
  private static final int SCORE_AVERAGE = 1;
    int variant;
    Searcher partner;
    Searcher rival;
    int cardsLeft;
    ComputerHand state;
    int maxDepth;
    Searcher leftPlayer;
    int[] rankCounts = new int[13];
}
