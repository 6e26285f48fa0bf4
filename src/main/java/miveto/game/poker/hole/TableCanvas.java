/*
 * Draws a three-seat card table on a 128 by 128 screen and turns key presses into calls on
 * GameScreen. paint decides what to show from game.phase, the seats' hands and two local
 * selections: cursor, an index into the human's hand, and selectedBet, a choice from 0 to 3, each
 * -1 when inactive. While ChoiceMenu is open, it takes the keys and its answer numbers are mapped
 * to game.submit codes. Otherwise keys act on whichever selection is active, and cursor is tested
 * first.
 */
package miveto.game.poker.hole;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TableCanvas extends BaseCanvas implements Assets, KeyCodes {

  /**
   * Loads all images up front; any failure is rethrown as a RuntimeException carrying only the
   * failure's toString text.
   */
  TableCanvas(GameScreen game) {
    this.game = game;
    try {
      backgroundImage = Image.createImage(BACKGROUND_IMAGE);
      cardImage = Image.createImage(CARD_IMAGE);
      cardBackImage = Image.createImage(CARD_BACK_IMAGE);
      computerCardBackImage = Image.createImage(COMPUTER_CARD_BACK_IMAGE);
      gameOverImage = Image.createImage(GAME_OVER_IMAGE);
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    } catch (Throwable t) {
      throw new RuntimeException(t.toString());
    }
  }

  // Draws one 16x29 cell of the card sheet by clipping to it.
  private void drawCard(int suit, int rank, Graphics g, int x, int y) {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    int left = Math.max(x, clipX);
    int top = Math.max(y, clipY);
    g.setClip(left, top, Math.min(clipX + clipWidth, x + 16) - left, Math.min(clipY + clipHeight, y + 29) - top);
    // The sheet is shifted so that the cell at column rank, row suit lands at x, y. Anchor 20 is
    // TOP | LEFT, and the caller's clip is restored afterwards.
    g.drawImage(cardImage, x - rank * 16, y - suit * 29, 20);
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  private void drawGameOver(Graphics g) {
    // Anchor 3 is HCENTER | VCENTER, which centres the image on the screen.
    g.drawImage(gameOverImage, 64, 64, 3);
  }

  private void drawLabels(Hand player, Hand leftPlayer, Hand rightPlayer, Graphics g) {
    g.setFont(font);
    g.setColor(HIGHLIGHT_COLOR);
    // Anchor 17 is TOP | HCENTER. The second hand's count sits at the right edge and the third's
    // at the left, so the argument order in paint decides which seat each label names.
    g.drawString(String.valueOf(player.cardCount), 22, 84, 17);
    g.drawString(String.valueOf(leftPlayer.cardCount), 117, 1, 17);
    g.drawString(String.valueOf(rightPlayer.cardCount), 12, 2, 17);
  }

  private void drawComputerHand(ComputerHand computer, Graphics g, int x, int y) {
    int left = x - 11;
    // Backs step 4 px and are 14 px tall, so the stack is centred on y: 5 cards span 4 * 4 + 14 =
    // 30 px and start at y - 15. Shift binds more loosely than addition, so the whole span is
    // halved.
    int top = y - (4 * (computer.cardCount - 1) + 14 >> 1);
    for (int i = 0; i < computer.cardCount; top += 4) {
      g.drawImage(computerCardBackImage, left, top, 20);
      i++;
    }
  }

  private void drawHumanHand(HumanHand player, Graphics g) {
    // Cards step 6 px and are 16 px wide, centred on x 64: 10 cards span 70 px, so the first
    // starts at 29. Selected cards rise by 5 px.
    int x = 64 - (6 * (player.cardCount - 1) + 16 >> 1);
    for (int i = 0; i < player.cardCount; i++) {
      drawCard(player.suits[i], player.scores[i], g, x, player.selected[i] ? 94 : 99);
      x += 6;
    }
    if (cursor >= 0 && !ChoiceMenu.isOpen()) {
      // This places the pointer 2 px left of the cursor card. With 10 cards, cursor 0 gives 27
      // against a card at 29.
      x = 62 - (6 * (player.cardCount - 1 - cursor - cursor) + 16 >> 1);
      g.drawImage(ChoiceMenu.pointerUp, x, 117, 20);
    }
  }

  private void drawCommunity(Graphics g, int x) {
    int left = x - 17;
    // The four cards at deck indices 48 to 51 are drawn 6 px apart, starting 17 px left of x.
    for (int i = 48; i < 52; left += 6) {
      drawCard(game.suits[i], game.ranks[i], g, left, 0);
      i++;
    }
  }

  private void drawPlayer(Hand hand, Graphics g) {
    // The seat's identity picks its play spot; any hand other than the two computer seats uses the
    // bottom spot.
    int x = (hand == game.rightAi) ? 89 : (hand == game.leftAi) ? 39 : 64;
    int y = (hand == game.rightAi) ? 36 : (hand == game.leftAi) ? 38 : 66;
    // An empty selection with kind 0 shows a text label instead of cards, centred on the middle of
    // the 29 px card height.
    if (hand.selectedCount == 0 && hand.kind == 0) {
      g.setFont(font);
      g.setColor(HIGHLIGHT_COLOR);
      g.drawString("\u653e\u5f03", x, y + 14 - (font.getHeight() >> 1), 17);
    }
    int left = x - (6 * (hand.selectedCount - 1) + 16 >> 1);
    for (int i = 0; i < hand.selectedCount; i++) {
      drawCard(hand.selectedSuits[i], hand.selectedScores[i], g, left, y);
      left += 6;
    }
  }

  private void drawPot(Hand player, Hand leftPlayer, Hand rightPlayer, Graphics g) {}

  private void drawResultBox(Hand player, Hand leftPlayer, Hand rightPlayer, Graphics g, int x, int y) {
    // Three columns are sized to their widest entry (names, chip counts and results) and separated
    // by 6 px gaps.
    int labelWidth = 0;
    for (int i = 0; i < 3; i++) {
      labelWidth = Math.max(labelWidth, ChoiceMenu.font.stringWidth(Strings.playerNames[i]));
    }
    String playerChips = String.valueOf(player.chips);
    String leftChips = String.valueOf(leftPlayer.chips);
    String rightChips = String.valueOf(rightPlayer.chips);
    int chipsWidth = Math.max(ChoiceMenu.font.stringWidth(playerChips), Math.max(ChoiceMenu.font.stringWidth(leftChips), ChoiceMenu
      .font.stringWidth(rightChips)));
    // A seat gets the first label when the leader is the digger or the seat is the digger, unless
    // that seat itself leads. The panel title below applies the same test to the human seat.
    String playerResult = ((game.leader == game.digger || game.digger == player) && game.leader != player) ? "\u8f93"
      : "\u8d62";
    String leftResult = ((game.leader == game.digger || game.digger == leftPlayer) && game.leader != leftPlayer) ? "\u8f93"
      : "\u8d62";
    String rightResult = ((game.leader == game.digger || game.digger == rightPlayer) && game.leader != rightPlayer) ? "\u8f93"
      : "\u8d62";
    int resultWidth = Math.max(ChoiceMenu.font.stringWidth(playerResult), Math.max(ChoiceMenu.font.stringWidth(leftResult), ChoiceMenu
      .font.stringWidth(rightResult)));
    int boxWidth = labelWidth + 6 + chipsWidth + 6 + resultWidth;
    // Rows advance by the font height h plus 2, so three rows end at 3 * h + 4, exactly the box
    // height.
    int boxHeight = 3 * ChoiceMenu.font.getHeight() + 4;
    long center = ChoiceMenu.paintTitledPanel(boxWidth, boxHeight, ((game.leader == game.digger || game.digger == player) && game.leader != player) ? "\u4f60\u8f93\u4e86\uff01"
      : "\u4f60\u8d62\u4e86\uff01", g, x, y);
    // The panel's centre comes back packed as x in the high and y in the low word.
    int centerX = (int) (center >> 32);
    int centerY = (int) center;
    int left = centerX - (boxWidth >> 1);
    int top = centerY - (boxHeight >> 1);
    g.setFont(ChoiceMenu.font);
    g.setColor(TEXT_COLOR);
    for (int i = 0; i < 3; i++) {
      g.drawString(Strings.playerNames[i], left + (labelWidth >> 1), top, 17);
      // Anchor 24 is TOP | RIGHT, which right-aligns the chips at the end of their column; names
      // and results are centred in their columns.
      g.drawString((i == 0) ? playerChips : (i == 1) ? leftChips : rightChips, left + labelWidth + 6 + chipsWidth, top, 24);
      g.drawString((i == 0) ? playerResult : (i == 1) ? leftResult : rightResult, left + boxWidth - (resultWidth >> 1), top, 17);
      top += ChoiceMenu.font.getHeight() + 2;
    }
  }

  private void drawBottomBacks(Graphics g) {
    // Four backs plus cardIndex, each 14 px wide, centred.
    int count = 4 + game.cardIndex;
    // With cardIndex 0, four backs span 32 px and start at x 48.
    int x = 64 - (6 * (count - 1) + 14 >> 1);
    for (int i = 0; i < count; x += 6) {
      g.drawImage(cardBackImage, x, 0, 20);
      i++;
    }
  }

  void release() {
    game = null;
    backgroundImage = null;
    bannerImage = null;
    winImage = null;
    cardImage = null;
    cardBackImage = null;
    computerCardBackImage = null;
    iconImage = null;
    loseImage = null;
    gameOverImage = null;
    font = null;
  }

  void askBet(int maxBet) {
    // The menu gets max(1, maxBet / 50000) entries, answered as 2000 plus the index, and
    // keyPressed turns index i into a bet of (i + 1) * 50000. A maxBet of 120000 offers 50000 and
    // 100000, and anything below 50000 still offers one entry.
    ChoiceMenu.openWithCount("\u5934\u6316\u8d4c\u6ce8", Strings.betChoices, Math.max(1, maxBet / 50000),
      2000, this);
  }

  void refreshBoard() {
    repaint();
  }

  void resetBet() {
    selectedBet = 0;
    repaint();
  }

  void showBet() {
    // Answers come back as 4000 or 4001, which keyPressed submits as 4000 and 4010.
    ChoiceMenu.open("\u8d4c\u6ce8 " + game.pot, Strings.callChoices,
      4000, this);
  }

  void startSelection() {
    // Starts the cursor on the middle card, for example card 8 of 17.
    cursor = game.humanSeat.cardCount >> 1;
    repaint();
  }

  void refreshStatus() {
    repaint();
  }

  void refreshSeats() {
    repaint();
  }

  void clearSelection() {
    // Deactivates both selections without repainting.
    cursor = selectedBet = -1;
  }

  protected void keyPressed(int keyCode) {
    // While the menu is open it consumes every key; answers 0 and 1 come from the pause menu as
    // resume and stop.
    if (ChoiceMenu.isOpen()) {
      int choice = ChoiceMenu.handleKey(keyCode, this);
      if (choice == 0) {
        game.resume();
      } else if (choice == 1) {
        game.stop(false);
      } else if (2000 <= choice && choice < 2000 + ChoiceMenu.choiceCount) {
        game.submit(2000, (choice - 2000 + 1) * 50000);
      } else if (choice == 4000) {
        game.submit(4000, 0);
      } else if (choice == 4001) {
        game.submit(4010, 0);
      }
    } else {
      // Pausing is refused once the score phase is reached.
      if (keyCode == KEY_SOFT_RIGHT && game.phase < GameScreen.PHASE_SCORE) {
        game.pause();
        ChoiceMenu.open("\u4f60\u60f3\uff1f", Strings.pauseChoices, 0, this);
      } else if (keyCode == KEY_LEFT && cursor >= 0) {
        // Adding cardCount first keeps the remainder non-negative, so card 0 wraps to the last
        // card.
        cursor = (cursor - 1 + game.humanSeat.cardCount) % game.humanSeat.cardCount;
        repaint();
      } else if (keyCode == KEY_RIGHT && cursor >= 0) {
        cursor = (cursor + 1) % game.humanSeat.cardCount;
        repaint();
      } else if (keyCode == KEY_UP && cursor >= 0) {
        game.humanSeat.select(cursor);
        repaint();
      } else if (keyCode == KEY_DOWN && cursor >= 0) {
        game.humanSeat.deselect(cursor);
        repaint();
      } else if ((keyCode == KEY_SOFT_LEFT || keyCode == KEY_SELECT) && cursor >= 0) {
        // Confirming hides the cursor before submitting, so later keys fall through to the bet or
        // score branches.
        cursor = -1;
        game.submit(5000, 0);
      } else if (keyCode == KEY_LEFT && selectedBet >= 0) {
        selectedBet = (selectedBet - 1 + 4) % 4;
        repaint();
      } else if (keyCode == KEY_RIGHT && selectedBet >= 0) {
        selectedBet = (selectedBet + 1) % 4;
        repaint();
      } else if ((keyCode == KEY_SOFT_LEFT || keyCode == KEY_SELECT) && selectedBet >= 0) {
        game.submit(500, selectedBet);
        selectedBet = -1;
      } else if ((keyCode == KEY_SOFT_LEFT || keyCode == KEY_SELECT) && game.phase >= GameScreen.PHASE_SCORE) {
        game.submit(1, 0);
      }
    }
  }

  protected void paint(Graphics g) {
    // After release the images are gone, so painting stops here.
    if (backgroundImage == null) {
      return;
    }
    g.setClip(0, 0, 128, 128);
    g.drawImage(backgroundImage, 0, 0, 20);
    // Hands and card counts are shown in phases 3000 to 5999, with the computer stacks placed at
    // the left and right edges.
    if (game.phase >= 3000 && game.phase < 6000) {
      drawComputerHand(game.rightAi, g, 128, 53);
      drawComputerHand(game.leftAi, g, 0, 53);
      drawHumanHand(game.humanSeat, g);
    }
    if (game.phase >= 3000 && game.phase < 6000) {
      drawLabels(game.humanSeat, game.rightAi, game.leftAi, g);
    }
    // Phase 4000 adds the backs at the top and, when a computer seat digs, the pot beside it.
    if (game.phase == 4000) {
      drawBottomBacks(g);
    }
    if (game.phase == 4000) {
      g.setFont(font);
      g.setColor(HIGHLIGHT_COLOR);
      if (game.digger == game.rightAi) {
        g.drawString(String.valueOf(game.pot), 114, 40, 24);
      } else if (game.digger == game.leftAi) {
        g.drawString(String.valueOf(game.pot), 14, 42, 20);
      }
    }
    if (game.phase >= 5000 && game.phase < 6000) {
      if (game.digger == game.rightAi) {
        drawCommunity(g, 85);
      } else if (game.digger == game.leftAi) {
        drawCommunity(g, 43);
      }
    }
    if (game.phase >= 5000 && game.phase < 6000) {
      drawPlayer(game.leader.next, g);
      drawPlayer(game.leader.previous, g);
      // The leader is drawn last, so its cards cover anything they overlap.
      drawPlayer(game.leader, g);
    }
    if (game.phase >= 2000) {
      drawPot(game.humanSeat, game.rightAi, game.leftAi, g);
    }
    // Phase 6000 shows the result box alone; in phase 10000 the game-over image is also drawn over
    // it.
    if (game.phase == 6000) {
      drawResultBox(game.humanSeat, game.rightAi, game.leftAi, g, 128, 128);
    } else if (game.phase == 10000) {
      drawResultBox(game.humanSeat, game.rightAi, game.leftAi, g, 128, 128);
    }
    if (game.phase == 10000) {
      drawGameOver(g);
    }
    if (game.phase == 11000) {
      TopScores.draw(g, 128, 128);
    }
    // The menu is painted last so that it covers the table.
    ChoiceMenu.paintMenu(g, 128, 128);
  }

    private Font font;
    private Image iconImage;
    private Image loseImage;
    private Image winImage;
    private Image bannerImage;
    private Image computerCardBackImage;
    private Image cardBackImage;
    private Image cardImage;
    private Image backgroundImage;
    private Image gameOverImage;
    /**
     * Index of the card under the pointer in the human hand, or -1 when cards are not being
     * chosen.
     */
    private int cursor;
    /**
     * Bet choice from 0 to 3, or -1 when no bet is being picked.
     */
    private int selectedBet;
    private GameScreen game;
}
