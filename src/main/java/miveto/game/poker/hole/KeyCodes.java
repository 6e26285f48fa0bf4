/*
 * Named key codes; some names alias one value, such as KEY_SELECT and KEY_FIRE at -5.
 */
package miveto.game.poker.hole;

interface KeyCodes {
    int
        KEY_SELECT = -5,
        KEY_DOWN = -2,
        KEY_LEFT = -3,
        KEY_SOFT_RIGHT = -7,
        KEY_SOFT_LEFT = -6,
        KEY_FIRE = -5,
        KEY_RIGHT = -4,
        KEY_MENU = -6,
        KEY_BACK = -7,
        KEY_UP = -1;
}
