package barricade.core;

/**
 * A pawn of a player.
 */
public class PlayerPawn extends Pawn {
}
