/*
 * A Swing panel that shows one column per player of the current game and rebuilds its labels on
 * each state the state machine passes to updateWithNewState. In the loaded state it shows numbered
 * placeholders; in the dice, action and won states it shows names, optional team numbers and a
 * pulsing indicator under the current player. The indicator is either a small dice image prepared
 * once in the constructor or the current player's first pawn image. A background thread animates
 * it and hands each frame to the event thread; it is stopped and joined before every rebuild. The
 * panel's size is computed from the label arrays built by the latest rebuild.
 */
package barricade;

import barricade.core.Player;
import barricade.init.Initializer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import tools.gui.MyImageCreator;
import tools.gui.MyImageOverlayer;
import tools.gui.mvc.EventProvider;
import tools.gui.mvc.StateKeeper;

public class PlayerPanel extends JPanel implements EventProvider {
	/**
	 * Indexed by player number. In the dice, action and won states, entries stay null for players
	 * without a name, and teamLabels entries stay null unless the game is a team game.
	 */
	private JLabel[] playerLabels = null;
	private JLabel[] teamLabels = null;		
	
	/**
	 * The running animator, or null. Because updateWithNewState stops it before building a new
	 * one, at most one animator thread runs for this panel.
	 */
	private ActionIndicatorAnimator actionIndicatorAnimator = null;
	private JLabel curPlayerActionIndicator = null;

	private Image miniDiceImage = null;

	/**
	 * Pixel width and height of both indicator kinds. The animator uses it as its largest size and
	 * shrinks from it down to 21.
	 */
	private final static int ACTION_INDICATOR_SIZE = 27;
	
	private StateKeeper stateKeeper = null;

	
	/**
	 * getScaledInstance produces its pixels asynchronously, so the MediaTracker waits for the
	 * scaled image before drawing it. Without the wait, drawImage could copy nothing into the
	 * 27x27 buffer.
	 */
	public PlayerPanel() {

		super(new GridBagLayout());
		setBackground(Color.BLACK);
		
		// Load a dice image and create a small version of it (used to indicate that the player has to roll the dice):
		Image dImage = Initializer.loadDiceFacesImages()[4];
		BufferedImage smallDImage = new BufferedImage(ACTION_INDICATOR_SIZE, ACTION_INDICATOR_SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = smallDImage.createGraphics();
		Image smallMobileImage = dImage.getScaledInstance(ACTION_INDICATOR_SIZE, ACTION_INDICATOR_SIZE, Image.SCALE_SMOOTH);
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(smallMobileImage, 0);
		try {
			tracker.waitForID(0);
		} catch (Exception ex) {
			// A failed wait aborts construction, so a panel never exists without its dice
			// indicator.
			throw new IllegalStateException("Error: could not prefetch mini dice image!");
		}
		g.drawImage(smallMobileImage, 0, 0, null);
		g.dispose();
		
		miniDiceImage = smallDImage;		
	}
	

	public StateKeeper getStateKeeper() {
		return stateKeeper;
	}
	
	
	public void setStateKeeper(StateKeeper stateKeeper) {
		this.stateKeeper = stateKeeper;
	}

	
	/**
	 * Relies on updateWithNewState having built playerLabels for the current game. Height is fixed
	 * at 80. Width adds, per player, the wider of the name label and (in team games) the team
	 * label, plus 20. For example, three players with name widths 50, 60 and 40 in a non-team game
	 * give 70+80+60 = 210.
	 */
	@Override
	public Dimension getPreferredSize() {
		// Width: for each player the widest of its labels plus a margin
		
		if (Barricade.game != null) {
			Dimension ret = new Dimension(0, 80);
			
			for (int i=0; i<Barricade.game.getNPlayers(); i++) {
				int nameWidth = 0;
				// A null entry for an unnamed player adds only the 20-pixel margin.
				if (playerLabels[i] != null) {
					nameWidth = playerLabels[i].getPreferredSize().width;
					if (Barricade.game.isTeamGame() && (teamLabels[i] != null)) {
						int teamWidth = teamLabels[i].getPreferredSize().width;
						if (teamWidth > nameWidth) {
							nameWidth = teamWidth;
						}
					}
				}
				
				ret = new Dimension(ret.width + nameWidth + 20, ret.height);
			}
			
			return ret;
		} else {
			return new Dimension(0, 0);
		}
	}	

	
	/**
	 * Minimum and maximum both equal the preferred size, so a layout can neither stretch nor
	 * squeeze the panel.
	 */
	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}	

	
	@Override
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}	
	
	
	/**
	 * STATE_INIT leaves the panel untouched, including any running animator. Every other state
	 * stops the animator, which blocks until its thread ends, and clears all components before
	 * rebuilding.
	 */
	public void updateWithNewState(int state) {
		if (state == StateMachine.STATE_INIT) {
			return;
		}
		
		stopActionIndicatorAnimator();
		
		removeAll();

		switch (state) {
			case StateMachine.STATE_LOADED:   // Displays players names only
				playerLabels = new JLabel[Barricade.game.getNPlayers()];
				// no team labels yet, even once the players of a team game are set before its state comes
				teamLabels = new JLabel[Barricade.game.getNPlayers()];
				for (int i=0; i<Barricade.game.getNPlayers(); i++) {
					// Placeholders are numbered from 1, so player index 0 shows as number 1.
					playerLabels[i] = new JLabel(Barricade.messages.getString("player_panel_player") + " " + (i + 1));
					playerLabels[i].setForeground(Barricade.game.getPlayer(i).getColor());
					GridBagConstraints constraints = new GridBagConstraints();
	 				constraints.gridx = i;
					constraints.gridy = 0;
					constraints.gridwidth = 1;
					constraints.gridheight = 1;
					constraints.fill = GridBagConstraints.NONE;
					constraints.ipadx = 0;
					constraints.ipady = 0;
					constraints.insets = new Insets(0, 0, 0, 0);		 				
					constraints.anchor = GridBagConstraints.CENTER;
					constraints.weightx = 1;
					constraints.weighty = 0;
					add(playerLabels[i], constraints);				
				}
				break;
				
			case StateMachine.STATE_DICE: // Displays players names + team + turn indicator (dice)
			case StateMachine.STATE_ACTION: // Displays players names + team + turn indicator (pawn)
			case StateMachine.STATE_WON: // Displays players names + team + turn indicator (pawn)
				
				boolean showTeam = Barricade.game.isTeamGame();
				playerLabels = new JLabel[Barricade.game.getNPlayers()];
				// also without teams: the players of a next, team game may be set before its state comes
				teamLabels = new JLabel[Barricade.game.getNPlayers()];
				// Index of the player whose turn it is. The indicator is placed in that player's
				// column only.
				int curPlayerTurn =  Barricade.game.getPlayerTurn();
				Player curPlayer = Barricade.game.getPlayer(curPlayerTurn);
				Image actionIndicationImage = null;
				String actionIndicationTooltip = null;

				if (state == StateMachine.STATE_DICE) {
					actionIndicationImage = miniDiceImage;
					actionIndicationTooltip = Barricade.messages.getString("player_panel_dice_indicator_tooltip");
				} else {
					// Outside the dice state, the indicator is the current player's first pawn
					// image scaled to 27 pixels. Unlike the dice image, it is not prefetched.
					actionIndicationImage = curPlayer.getPlayerPawn(0).getImage().getScaledInstance(ACTION_INDICATOR_SIZE, ACTION_INDICATOR_SIZE, Image.SCALE_SMOOTH);
					actionIndicationTooltip = Barricade.messages.getString("player_panel_pawn_indicator_tooltip");
				}
				curPlayerActionIndicator = new JLabel(new ImageIcon(actionIndicationImage));
				curPlayerActionIndicator.setToolTipText(actionIndicationTooltip);
				
				for (int i=0; i<Barricade.game.getNPlayers(); i++) {	
					// An unnamed player gets no column at all. If it is that player's turn, no
					// indicator is shown and no animator is started.
					if (Barricade.game.getPlayer(i).getName() != null) {
						playerLabels[i] = new JLabel(Barricade.game.getPlayer(i).getName());
						playerLabels[i].setForeground(Barricade.game.getPlayer(i).getColor());					
						GridBagConstraints constraints = new GridBagConstraints();
						constraints.gridx = i;
						constraints.gridy = 0;
						constraints.gridwidth = 1;
						constraints.gridheight = 1;
						constraints.fill = GridBagConstraints.NONE;
						constraints.ipadx = 0;
						constraints.ipady = 0;
						constraints.insets = new Insets(2, 10, 2, 10);		 				
						constraints.anchor = GridBagConstraints.CENTER;
						constraints.weightx = 1;
						constraints.weighty = 0;
						add(playerLabels[i], constraints);
						
						// Puts the indicator in row 1, or in row 2 when a team row sits above it.
						int nextYPos = 1;
						if (showTeam) {
							// Team numbers are shown from 1, so team 0 appears as "[ 1 ]".
							teamLabels[i] = new JLabel("[ " + (Barricade.game.getPlayer(i).getTeamNumber() + 1) + " ]");
							teamLabels[i].setForeground(Barricade.game.getPlayer(i).getColor());
							GridBagConstraints constraints2 = new GridBagConstraints();
			 				constraints2.gridx = i;
							constraints2.gridy = 1;
							constraints2.gridwidth = 1;
							constraints2.gridheight = 1;
							constraints2.fill = GridBagConstraints.NONE;
							constraints2.ipadx = 0;
							constraints2.ipady = 0;
							constraints2.insets = new Insets(2, 10, 2, 10);		 				
							constraints2.anchor = GridBagConstraints.CENTER;
							constraints2.weightx = 1;
							constraints2.weighty = 0;
							add(teamLabels[i], constraints2);
							nextYPos++;
						}
						
						if (i == curPlayerTurn) {
							GridBagConstraints constraints2 = new GridBagConstraints();
							constraints2.gridx = i;
							constraints2.gridy = nextYPos;
							constraints2.gridwidth = 1;
							constraints2.gridheight = 1;
							constraints2.fill = GridBagConstraints.NONE;
							constraints2.ipadx = 0;
							constraints2.ipady = 0;
							constraints2.insets = new Insets(2, 10, 2, 10);		 				
							constraints2.anchor = GridBagConstraints.CENTER;
							constraints2.weightx = 1;
							constraints2.weighty = 0;
							add(curPlayerActionIndicator, constraints2);
							
							startActionIndicatorAnimator(actionIndicationImage);
						}
					}					
				}

				break;

			// Other states leave the panel empty. The label arrays keep their previous contents,
			// which getPreferredSize still uses.
			default:
				break;
		}	
		
		// The component set has changed, so the layout must be recomputed before repainting.
		validate();
		repaint();		
	}
	
	
	private void startActionIndicatorAnimator(Image image) {
		actionIndicatorAnimator = new ActionIndicatorAnimator(image);
		actionIndicatorAnimator.setName("Action indicator animator");
		actionIndicatorAnimator.start();
	}
	
	
	private void stopActionIndicatorAnimator() {
		if (actionIndicatorAnimator != null) {
			actionIndicatorAnimator.shutdown();
			actionIndicatorAnimator = null;
		}		
	}
	
	
	// Animates the current player's action indicator by shrinking and growing its image
	private class ActionIndicatorAnimator extends Thread {
		/**
		 * Volatile, so the flag set by shutdown on the caller's thread is seen by the animation
		 * loop.
		 */
		private volatile boolean done = false;
		private Image initialImage = null;
		
		public ActionIndicatorAnimator(Image image) {
			initialImage = image;
		}
		
		@Override
		public void run() {
			// The size goes from maxSize down to 21 and back up in 1-pixel steps, 80 ms per frame.
			// With a 27-pixel image that is 6 frames down (26..21) and 6 up (22..27), about 960 ms
			// per cycle.
			int min = 21;
			int step = 1;
			int frameDelay = 80;
			
			int maxSize = initialImage.getWidth(null);
			Color bgColor = Color.BLACK;			
			// Each frame is centered on a black square of the full size, so the label's icon keeps
			// the same dimensions while the image inside shrinks.
			Image bg = MyImageCreator.createUniColorImage(maxSize, maxSize, bgColor);	
			// The indicator of this animation; its icon is set on the event thread
			final JLabel indicator = PlayerPanel.this.curPlayerActionIndicator;

			while (!done) {
				int curSize = maxSize;
				while ((curSize - step) >= min) { 
					// The flag is checked before every frame, so the join in shutdown waits at
					// most about one frame plus one 80 ms sleep.
					if (done) {
						return;
					}
					curSize -= step;
					
					BufferedImage smallImage = new BufferedImage(maxSize, maxSize, BufferedImage.TYPE_INT_ARGB);
					Graphics2D g = smallImage.createGraphics(); 
					g.drawImage(initialImage, 0, 0, null);
					g.dispose();
					Image smallMobileImage = smallImage.getScaledInstance(curSize, curSize, Image.SCALE_SMOOTH);				
					Image overlayed = MyImageOverlayer.createOverlayedImage(bg, smallMobileImage, MyImageOverlayer.CENTERED, MyImageOverlayer.CENTERED);					
					// The icon is changed on the event thread, as Swing components require. Each
					// frame's image is a new local, so the lambda captures that frame only.
					SwingUtilities.invokeLater(() -> indicator.setIcon(new ImageIcon(overlayed)));
					
					try {
						// Interruption is ignored; only the done flag ends the loop.
						Thread.sleep(frameDelay);
					} catch (InterruptedException ex) {
						// Do nothing
					}
				}
				while ((curSize + step) <= maxSize) { 
					if (done) {
						return;
					}
					curSize += step;
					
					BufferedImage smallImage = new BufferedImage(maxSize, maxSize, BufferedImage.TYPE_INT_ARGB);
					Graphics2D g = smallImage.createGraphics(); 
					g.drawImage(initialImage, 0, 0, null);
					g.dispose();
					Image smallMobileImage = smallImage.getScaledInstance(curSize, curSize, Image.SCALE_SMOOTH);				
					Image overlayed = MyImageOverlayer.createOverlayedImage(bg, smallMobileImage, MyImageOverlayer.CENTERED, MyImageOverlayer.CENTERED);					
					SwingUtilities.invokeLater(() -> indicator.setIcon(new ImageIcon(overlayed)));
					
					try {
						Thread.sleep(frameDelay);
					} catch (InterruptedException ex) {
						// Do nothing
					}					
				}			
			}
		}
		
		
		/**
		 * Called from updateWithNewState, so the caller blocks until the thread has returned from
		 * run.
		 */
		public void shutdown() {
			done = true;
			try {
				join();
			} catch (InterruptedException ex) {
				// Do nothing
			}
		}		
	}	
}
