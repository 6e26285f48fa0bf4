package miveto.game.poker.hole;

/**
 * Menu and result texts. betChoices holds one row per 50000 of stake.
 */
interface Strings {
    String[]
        playerNames = {"\u4f60", "\u53f3\u7535\u8111", "\u5de6\u7535\u8111"},
        betChoices = {"5\u4e07", "10\u4e07", "15\u4e07", "20\u4e07", "25\u4e07", "30\u4e07"},
        callChoices = {"\u6316\u5751", "\u4e0d\u6316"},
        pauseChoices = {"\u7ee7\u7eed\u6e38\u620f", "\u7ed3\u675f\u6e38\u620f"};
}
