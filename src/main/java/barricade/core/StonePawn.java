/*
 * Stone pawn whose image is the skin's stone image, or null without a skin.
 */
package barricade.core;

/**
 * A stone (barricade).
 */
public class StonePawn extends Pawn {

	StonePawn(Skin skin) {
		super(skin == null ? null : skin.getStonePawnImage());
	}
}
