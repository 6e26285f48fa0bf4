/*
 * Abstract FullCanvas subtype that adds no members; concrete subclasses must implement paint.
 */
package miveto.game.poker.hole;

import com.nokia.mid.ui.FullCanvas;

abstract class BaseCanvas extends FullCanvas {
}
