package barricade.core;

/**
 * A stone (barricade).
 */
public class StonePawn extends Pawn {
}
