/*
 * Keeps a five-place high-score table in memory and mirrors it to a record store, with one
 * fixed-size record per place and record id equal to place + 1. open must run before draw, insert
 * or qualifies. It reads the existing records, then fills any missing places with default entries
 * and writes those as well. insert moves lower entries down and rewrites each record it changes,
 * while close closes the store and drops the arrays. draw lays out the table as three columns
 * inside a titled panel.
 */
package miveto.game.poker.hole;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class TopScores implements GameConstants, Assets {
    private static String[] ranks;
    private static String[] names;
    private static int[] scores;
    private static String[] scoreTexts;

    private static RecordStore store;

    private static byte[] recordBuffer;

    private static int spare;

    private static char[] charBuffer;

    private static TextBox nameBox;

    static void draw(Graphics graphics, int centerX, int centerY) {
        // Each column is as wide as its widest entry, and a 6-pixel gap separates the columns.
        int maxRankW = 0;
        for (int i = 0; i < 5; ++i) {
            maxRankW = Math.max(maxRankW, ChoiceMenu.font.stringWidth(ranks[i]));
        }

        int maxNameW = 0;
        for (int i = 0; i < 5; ++i) {
            maxNameW = Math.max(maxNameW, ChoiceMenu.font.stringWidth(names[i]));
        }

        int maxScoreW = 0;
        for (int i = 0; i < 5; ++i) {
            maxScoreW = Math.max(maxScoreW, ChoiceMenu.font.stringWidth(scoreTexts[i]));
        }

        int width = maxRankW + 6 + maxNameW + 6 + maxScoreW;
        int height = 5 * ChoiceMenu.font.getHeight() + 8;

        long contentCenter = ChoiceMenu.paintTitledPanel(width, height, "\u6392\u884c\u699c", graphics, centerX, centerY);
        // The panel call packs the content centre into a long, with x in the high 32 bits and y in
        // the low bits; subtracting half the size gives the top-left corner.
        int x = (int) (contentCenter >> 32) - (width >> 1);
        int y = (int) contentCenter - (height >> 1);

        graphics.setFont(ChoiceMenu.font);

        graphics.setColor(TEXT_COLOR);

        for (int i = 0; i < 5; ++i) {
            // Ranks are right-aligned to their column edge, names left-aligned after the gap, and
            // scores right-aligned at the panel's right edge.
            graphics.drawString(ranks[i], x + maxRankW, y, Graphics.TOP | Graphics.RIGHT);
            graphics.drawString(names[i], x + maxRankW + 6, y, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(scoreTexts[i], x + width, y, Graphics.TOP | Graphics.RIGHT);
            y += ChoiceMenu.font.getHeight() + 2;
        }
    }

    static void close() {
        try {
            store.closeRecordStore();
        } catch (Throwable t) {
            // ignore
        }
        store = null;

        names = null;
        scores = null;
        scoreTexts = null;
    }

    static void open() throws RecordStoreException {
        store = RecordStore.openRecordStore(TOP_STORE_NAME, true);

        ranks = new String[5];
        names = new String[5];
        scores = new int[5];
        scoreTexts = new String[5];

        recordBuffer = new byte[28];

        charBuffer = new char[10];

        for (int i = 0; i < 5; ++i) {
            ranks[i] = String.valueOf(i + 1);
        }

        int recordN = store.getNumRecords();
        // Five places cannot hold more than five records, so opening fails instead.
        if (recordN > 5) throw new RecordStoreException("invalid recordN for top data");

        for (int i = 0; i < recordN; ++i) {
            // Each record must fill the 28-byte buffer exactly.
            if (store.getRecord(i + 1, recordBuffer, 0) != recordBuffer.length) throw new RecordStoreException("invalid record byteN for top data");

            // Byte 0 is the char count n, followed by n big-endian chars, then the score as 4
            // big-endian bytes starting at offset 2n+1.
            int charN = recordBuffer[0];
            for (int k = 0; k < charN; ++k) {
                charBuffer[k] = (char) ((recordBuffer[1 + k + k] << 8) | (recordBuffer[2 + k + k] & 0xff));
            }
            names[i] = new String(charBuffer, 0, charN);
            // The top byte is left unmasked, so its sign bit becomes the score's sign.
            scores[i] = (recordBuffer[charN + charN + 1] << 24) | ((recordBuffer[charN + charN + 2] & 0xff) << 16) | ((recordBuffer[charN + charN + 3] & 0xff) << 8) | ((recordBuffer[charN + charN + 4] & 0xff));
            scoreTexts[i] = String.valueOf(scores[i]);
        }

        // Missing places get a default name and a score of 100000*(6-i), from 600000 at place 1
        // down to 200000 at place 5.
        for (int i = recordN; i < 5; ++i) {
            names[i] = "\u7535\u8111";
            scores[i] = 100000 * (5 - i + 1);
            scoreTexts[i] = String.valueOf(scores[i]);
            encode(i);
            // addRecord must return id i+1 so that record ids stay aligned with places.
            if (store.addRecord(recordBuffer, 0, recordBuffer.length) != i + 1) throw new RecordStoreException("invalid record id for top data");
        }
    }

    private static void encode(int i) {
        // Names are cut to 10 chars, which matches charBuffer's size on read-back.
        recordBuffer[0] = (byte) Math.min(names[i].length(), 10);
        for (int k = 0; k < recordBuffer[0]; ++k) {
            recordBuffer[k + k + 1] = (byte) (names[i].charAt(k) >>> 8);
            recordBuffer[k + k + 2] = (byte) names[i].charAt(k);
        }
        recordBuffer[recordBuffer[0] + recordBuffer[0] + 1] = (byte) (scores[i] >>> 24);
        recordBuffer[recordBuffer[0] + recordBuffer[0] + 2] = (byte) (scores[i] >>> 16);
        recordBuffer[recordBuffer[0] + recordBuffer[0] + 3] = (byte) (scores[i] >>> 8);
        recordBuffer[recordBuffer[0] + recordBuffer[0] + 4] = (byte) scores[i];
    }

    static void insert(String name, int score) {
        int i = 4;
        // A score below fifth place is ignored, but a tie with fifth place still enters the table.
        if (score < scores[i]) return;

        try {
            // Every entry the score ties or beats moves down one place, overwriting the old fifth;
            // for scores 600000,500000,400000,300000,200000, a new 500000 lands at index 1, above
            // the existing one.
            for (; i > 0 && score >= scores[i - 1]; --i) {
                names[i] = names[i - 1];
                scores[i] = scores[i - 1];
                scoreTexts[i] = scoreTexts[i - 1];
                encode(i);
                store.setRecord(i + 1, recordBuffer, 0, recordBuffer.length);
            }
            names[i] = name;
            scores[i] = score;
            scoreTexts[i] = String.valueOf(score);
            encode(i);
            store.setRecord(i + 1, recordBuffer, 0, recordBuffer.length);
        } catch (Throwable t) {
            throw new RuntimeException(t.toString());
        }
    }

    static boolean qualifies(int score) {
        // Uses the same cut-off as insert, so a score that qualifies is one insert will place.
        return score >= scores[4];
    }
}
