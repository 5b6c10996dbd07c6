package barricade.core;

/**
 * A position of the board grid. A plain Cell holds nothing; HoleCell can hold a pawn.
 */
public class Cell {
}
