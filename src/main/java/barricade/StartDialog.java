/*
 * Builds a modal Swing dialog where the user chooses which of the game's player slots take part,
 * whether each is a human or a robot, its name, who starts and optional teams, and records the
 * outcome in a StartParameters object. The constructor builds three stacked panels, attaches
 * listeners, applies default choices and then shows the dialog, so it returns only after the
 * dialog is disposed; the caller then reads getStartParameters. Item listeners keep each row
 * consistent: checking a row enables its controls, type changes toggle the name field, robot names
 * are renumbered and team combos are rebuilt from the chosen team count. Start copies the controls
 * into the parameters and closes only when checkDataConsistency accepts them, while Cancel, Escape
 * or the close box mark them not validated.
 */
package barricade;

import barricade.core.Game;
import barricade.init.Initializer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ListCellRenderer;
import javax.swing.border.TitledBorder;

import tools.gui.LimitedTextField;
import tools.gui.WindowPosition;

public class StartDialog extends JDialog {

  // option panel
  JPanel optionPanel = null ;
  /**
   * When checked, the starting player is left to chance, so the starter radio buttons are disabled
   * and their group selection is cleared; it is created checked.
   */
  private JCheckBox randomBox = null ;
  /**
   * Enabled only by the checkbox listener, once at least three rows are checked and
   * Barricade.isRegistered is true; it is unchecked again when the count drops below three.
   */
  private JCheckBox teamBox = null ;
  private JLabel teamNumberLabel = null ;
  /**
   * Holds the strings "2", "3", ... so its selected index plus 2 is the team count;
   * updateTeamNumberCombos and checkDataConsistency both rely on that offset.
   */
  private JComboBox teamNumber = null ;
  
  // main panel
  JPanel mainPanel = null ;
  private JLabel colorSamplesLabel = null ;
  /**
   * Each per-row array is sized to Barricade.game.getNPlayers() in createMainPanel, and index i in
   * every array is the same player slot i; the listeners find a row in one array and use that
   * index in all the others.
   */
  private JLabel[] colorsSamples = null ;
  private JLabel checkBoxesLabel = null ;
  /**
   * A row's checked state decides whether that player takes part; startPushed fills the row's
   * parameters only when it is checked.
   */
  private JCheckBox[] checkBoxes = null ;
  private JLabel playerTypesLabel = null ;
  private JComboBox[] playerTypes = null ;
  private JLabel playerNamesLabel = null ;
  private LimitedTextField[] playerNames = null ;
  private JLabel radioBoxesLabel = null ;
  /**
   * Grouped in radioButtonGroup so at most one starter is selected; startPushed reads them only
   * when randomBox is unchecked.
   */
  private JRadioButton[] radioBoxes = null ;
  private ButtonGroup radioButtonGroup ;
  private JLabel playerTeamsLabel = null ;
  /**
   * Items are "1" to "n", so the selected index is a 0-based team number, which startPushed stores
   * and checkDataConsistency compares with 0 to nTeams-1.
   */
  private JComboBox[] playerTeams = null ;

  // list to choose a player type
  private static final int HUMAN_TYPE = 0 ;
  /**
   * These two values are also the combo indexes and the case labels of PlayerTypeCellRenderer.
   */
  private static final int ROBOT_TYPE = 1 ;
  /**
   * The order must match the values. startPushed() stores the selected index as the player type,
   * and setSelectedIndex(ROBOT_TYPE) is used to mean a robot. So index 0 must hold HUMAN_TYPE and index 1
   * ROBOT_TYPE.
   */
  private Integer[] playerTypeIntegers = { HUMAN_TYPE,
                                           ROBOT_TYPE  };

  // validation panel
  private JPanel validatePanel = null;
  private JButton startButton = null ;
  private JButton cancelButton = null;

  // data produced by this dialog
  private StartParameters startParameters = null ;

  /** constructor */
  public StartDialog(Frame motherFrame, String dialogTitle, int nPlayers)
  {
    // The third argument makes the dialog modal, so setVisible(true) at the end of this
    // constructor blocks until startPushed or cancelPushed calls dispose.
    super(motherFrame, dialogTitle, true);
    // nPlayers only sizes startParameters; the rows come from Barricade.game.getNPlayers(), and
    // startPushed indexes the component arrays with the count startParameters reports, so that
    // count must not exceed the game's player count.
    startParameters = new StartParameters(nPlayers);
    setLayout(new GridBagLayout()) ;
    try {
      // setIconImage is looked up by reflection at run time, so this code compiles and runs even
      // where JDialog has no such method; Barricade.iconImage is passed as its only argument.
      JDialog.class.getMethod("setIconImage", new Class[] {java.awt.Image.class}).invoke(this, new Object[] { Barricade.iconImage });
    } catch(Exception e) {
      // Any failure is only logged at finest level and the dialog continues without an icon;
      // NoSuchMethodException gets its own message because it means the method is absent rather
      // than failing.
      if (e instanceof NoSuchMethodException) {
        Barricade.logger.finest("Could not set icon image of dialog (java 5 ?)");
      } else {
        Barricade.logger.finest("Could not set icon image of dialog: "+e.getClass().getName()+": "+e.getMessage());
      }
    }
    setResizable(false) ;

    //
    // create all panels
    //
    
    createMainPanel();
    // The dialog is a single-column grid: main panel in row 0, options in row 1, validation
    // buttons in row 2, each stretching both ways with equal weights and 5-pixel insets.
    GridBagConstraints mainPanelConstraints = new GridBagConstraints() ;
    
    mainPanelConstraints.gridx = 0 ;
    mainPanelConstraints.gridy = 0 ;
    mainPanelConstraints.gridwidth = 1 ;
    mainPanelConstraints.gridheight = 1 ;
    mainPanelConstraints.fill = GridBagConstraints.BOTH ;
    mainPanelConstraints.ipadx = 0 ;
    mainPanelConstraints.ipady = 0 ;
    mainPanelConstraints.insets = new Insets(5, 5, 5, 5) ;
    mainPanelConstraints.anchor = GridBagConstraints.CENTER ;
    mainPanelConstraints.weightx = 1.0 ;
    mainPanelConstraints.weighty = 1.0 ;

    add(mainPanel, mainPanelConstraints) ;

    createOptionPanel();
    GridBagConstraints optionPanelConstraints = new GridBagConstraints() ;
    
    optionPanelConstraints.gridx = 0 ;
    optionPanelConstraints.gridy = 1 ;
    optionPanelConstraints.gridwidth = 1 ;
    optionPanelConstraints.gridheight = 1 ;
    optionPanelConstraints.fill = GridBagConstraints.BOTH ;
    optionPanelConstraints.ipadx = 0 ;
    optionPanelConstraints.ipady = 0 ;
    optionPanelConstraints.insets = new Insets(5, 5, 5, 5) ;
    optionPanelConstraints.anchor = GridBagConstraints.CENTER ;
    optionPanelConstraints.weightx = 1.0 ;
    optionPanelConstraints.weighty = 1.0 ;

    add(optionPanel, optionPanelConstraints) ;

    createValidatePanel();
    GridBagConstraints validatePanelConstraints = new GridBagConstraints() ;
    
    validatePanelConstraints.gridx = 0 ;
    validatePanelConstraints.gridy = 2 ;
    validatePanelConstraints.gridwidth = 1 ;
    validatePanelConstraints.gridheight = 1 ;
    validatePanelConstraints.fill = GridBagConstraints.BOTH ;
    validatePanelConstraints.ipadx = 0 ;
    validatePanelConstraints.ipady = 0 ;
    validatePanelConstraints.insets = new Insets(5, 5, 5, 5) ;
    validatePanelConstraints.anchor = GridBagConstraints.CENTER ;
    validatePanelConstraints.weightx = 1.0 ;
    validatePanelConstraints.weighty = 1.0 ;

    add(validatePanel, validatePanelConstraints) ;

    // finalise and start listeners

    pack() ;
    // Listeners are attached before setDefaultChoices so the default selections fire them and
    // enable the matching controls and robot names exactly as a user click would.
    startListeners();

    // screen position

    addWindowListener(new WindowAdapter()
                      { public void windowClosing(WindowEvent e)
                        { cancelPushed() ; }
                      }
                      );

    // Must run before setVisible: the dialog being modal, nothing after setVisible runs until the
    // dialog has been closed.
    setDefaultChoices();
    WindowPosition.centerPositionOnMotherFrame(this, motherFrame);
    addKeyListenerToComponents() ;

    // Blocks here until dispose; when the constructor returns, startParameters already holds the
    // validated flag and the user's choices.
    setVisible(true) ;
    toFront() ;

  }

  /**
   * Row 0 becomes a checked human named from the "start_dialog_human" message plus " 1", with its
   * text selected and focus requested so typing replaces it; row 1 becomes a checked robot and the
   * remaining rows unchecked robots. Indexes 0 and 1 are used directly, so at least two rows must
   * exist.
   */
  private void setDefaultChoices()
  {
    // the first player is a human
    checkBoxes[0].setSelected(true);
    playerNames[0].setText(Barricade.messages.getString("start_dialog_human")+" 1");
    playerNames[0].selectAll() ;
    playerNames[0].requestFocusInWindow();
    // the second player is a robot
    checkBoxes[1].setSelected(true);
    // Selecting ROBOT_TYPE fires the type listener: updatePlayerNamesFields disables the name
    // field and updateBotNames writes the robot message plus " 1", row 1 being the first checked
    // robot.
    playerTypes[1].setSelectedIndex(ROBOT_TYPE);
    // the others player are robots
    for (int i = 2 ; i < checkBoxes.length ; i++)
      {
        // The type listener also runs for these unchecked rows, but updateBotNames skips unchecked
        // rows, so their names stay empty until a row is checked.
        playerTypes[i].setSelectedIndex(ROBOT_TYPE);
        playerNames[i].setEnabled(false);
      }
  }

  /**
   * One KeyAdapter is shared by every option and main panel component, so Enter anywhere in those
   * panels goes through the same start validation and Escape through the same cancel. The start
   * and cancel buttons are left out because each gets its own key listener in createValidatePanel.
   */
  private void addKeyListenerToComponents()
  {
    // key adapter shared by all components: enter starts, escape cancels
    KeyAdapter keyListener = new KeyAdapter()
                             { public void keyPressed(KeyEvent e)
                               {
                                 if(e.getKeyCode() == KeyEvent.VK_ENTER)
                                   startPushed() ;
                                 if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
                                   cancelPushed() ;
                               }
                             } ;
    // add listeners to all components
		// # option panel #
		randomBox.addKeyListener(keyListener) ;
		teamBox.addKeyListener(keyListener) ;
		teamNumberLabel.addKeyListener(keyListener) ;
		teamNumber.addKeyListener(keyListener) ;
		// # main panel #
		colorSamplesLabel.addKeyListener(keyListener) ;
		for (int i = 0 ; i < colorsSamples.length ; i++)
		    colorsSamples[i].addKeyListener(keyListener) ;
		checkBoxesLabel.addKeyListener(keyListener) ;
		for (int i = 0 ; i < checkBoxes.length ; i++)
		    checkBoxes[i].addKeyListener(keyListener) ;
		playerTypesLabel.addKeyListener(keyListener) ;
		for (int i = 0 ; i < playerTypes.length ; i++)
		    playerTypes[i].addKeyListener(keyListener) ;
		playerNamesLabel.addKeyListener(keyListener) ;
		for (int i = 0 ; i < playerNames.length ; i++)
		    playerNames[i].addKeyListener(keyListener) ;
		radioBoxesLabel.addKeyListener(keyListener) ;
		for (int i = 0 ; i < radioBoxes.length ; i++)
		    radioBoxes[i].addKeyListener(keyListener) ;
		playerTeamsLabel.addKeyListener(keyListener) ;
		for (int i = 0 ; i < playerTeams.length ; i++)
		    playerTeams[i].addKeyListener(keyListener) ;
  }

  /* Create and add options panel */
  private void createOptionPanel()
  {
    //
    // panel
    //
    optionPanel = new JPanel() ;
    // Layout: randomBox in column 0 anchored west, teamBox in column 1 anchored east, teamNumber
    // in column 2 with double horizontal weight, and its label in column 3. Only randomBox starts
    // enabled; the team controls wait for the checkbox listener.
    optionPanel.setLayout(new GridBagLayout()) ;
    TitledBorder optionBorder = new TitledBorder(Barricade.messages.getString("start_dialog_options")) ;
    optionPanel.setBorder(optionBorder) ;
    //
    // random choice
    //
    GridBagConstraints randomBoxConstraints = new GridBagConstraints() ;
    randomBoxConstraints.gridx = 0 ;
    randomBoxConstraints.gridy = 0 ;
    randomBoxConstraints.gridwidth = 1 ;
    randomBoxConstraints.gridheight = 1 ;
    randomBoxConstraints.fill = GridBagConstraints.NONE ;
    randomBoxConstraints.ipadx = 0 ;
    randomBoxConstraints.ipady = 0 ;
    randomBoxConstraints.insets = new Insets(0, 0, 0, 0) ;
    randomBoxConstraints.anchor = GridBagConstraints.WEST ;
    randomBoxConstraints.weightx = 1.0 ;
    randomBoxConstraints.weighty = 1.0 ;

    randomBox = new JCheckBox();
    randomBox.setText(Barricade.messages.getString("start_dialog_random_player"));
    // Starting checked matches the starter radio buttons and their header label being created
    // disabled in createMainPanel.
    randomBox.setSelected(true) ;
    optionPanel.add(randomBox, randomBoxConstraints);
    //
    // team choice
    //
    GridBagConstraints teamBoxConstraints = new GridBagConstraints() ;
    teamBoxConstraints.gridx = 1 ;
    teamBoxConstraints.gridy = 0 ;
    teamBoxConstraints.gridwidth = 1 ;
    teamBoxConstraints.gridheight = 1 ;
    teamBoxConstraints.fill = GridBagConstraints.NONE ;
    teamBoxConstraints.ipadx = 0 ;
    teamBoxConstraints.ipady = 0 ;
    teamBoxConstraints.insets = new Insets(0, 0, 0, 0) ;
    teamBoxConstraints.anchor = GridBagConstraints.EAST ;
    teamBoxConstraints.weightx = 1.0 ;
    teamBoxConstraints.weighty = 1.0 ;

    teamBox = new JCheckBox();
    teamBox.setText(Barricade.messages.getString("start_dialog_team_game"));
    // Stays disabled until three rows are checked; see the checkbox listener in startListeners.
    teamBox.setEnabled(false) ;
    optionPanel.add(teamBox, teamBoxConstraints);
    //
    // team number selection
    //
    GridBagConstraints teamNumberConstraints = new GridBagConstraints() ;
    teamNumberConstraints.gridx = 2 ;
    teamNumberConstraints.gridy = 0 ;
    teamNumberConstraints.gridwidth = 1 ;
    teamNumberConstraints.gridheight = 1 ;
    teamNumberConstraints.fill = GridBagConstraints.NONE ;
    teamNumberConstraints.ipadx = 0 ;
    teamNumberConstraints.ipady = 0 ;
    teamNumberConstraints.insets = new Insets(0, 0, 0, 0) ;
    teamNumberConstraints.anchor = GridBagConstraints.CENTER ;
    teamNumberConstraints.weightx = 2.0 ;
    teamNumberConstraints.weighty = 1.0 ;

    teamNumber = new JComboBox();
    // A single "2" while team mode is off; updateTeamNumberCombo puts back this same state
    // whenever teamBox is unchecked.
    teamNumber.addItem(String.valueOf(2));
    teamNumber.setEnabled(false) ;
    optionPanel.add(teamNumber, teamNumberConstraints);

    GridBagConstraints teamNumberLabelConstraints = new GridBagConstraints() ;
    teamNumberLabelConstraints.gridx = 3 ;
    teamNumberLabelConstraints.gridy = 0 ;
    teamNumberLabelConstraints.gridwidth = 1 ;
    teamNumberLabelConstraints.gridheight = 1 ;
    teamNumberLabelConstraints.fill = GridBagConstraints.VERTICAL ;
    teamNumberLabelConstraints.ipadx = 0 ;
    teamNumberLabelConstraints.ipady = 0 ;
    teamNumberLabelConstraints.insets = new Insets(0, 0, 0, 0) ;
    teamNumberLabelConstraints.anchor = GridBagConstraints.WEST ;
    teamNumberLabelConstraints.weightx = 1.0 ;
    teamNumberLabelConstraints.weighty = 1.0 ;

    teamNumberLabel = new JLabel(Barricade.messages.getString("start_dialog_teams")) ;
    teamNumberLabel.setEnabled(false) ;
    optionPanel.add(teamNumberLabel, teamNumberLabelConstraints);
  }

  /* Create and add validation panel */
  private void createValidatePanel()
  {
    //
    // panel
    //
    validatePanel = new JPanel() ;
    // Holds Start in column 0 and Cancel in column 1, both centered with 5-pixel insets.
    validatePanel.setLayout(new GridBagLayout()) ;
    TitledBorder validateBorder = new TitledBorder(Barricade.messages.getString("start_dialog_validation")) ;
    validatePanel.setBorder(validateBorder) ;
    //
    // start area
    //
    GridBagConstraints startButtonConstraints = new GridBagConstraints() ;
    startButtonConstraints.gridx = 0 ;
    startButtonConstraints.gridy = 0 ;
    startButtonConstraints.gridwidth = 1 ;
    startButtonConstraints.gridheight = 1 ;
    startButtonConstraints.fill = GridBagConstraints.NONE ;
    startButtonConstraints.ipadx = 0 ;
    startButtonConstraints.ipady = 0 ;
    startButtonConstraints.insets = new Insets(5, 5, 5, 5) ;
    startButtonConstraints.anchor = GridBagConstraints.CENTER ;
    startButtonConstraints.weightx = 1.0 ;
    startButtonConstraints.weighty = 1.0 ;

    startButton = new JButton(Barricade.messages.getString("start_dialog_start")) ;
    startButton.addActionListener(new ActionListener()
                                  { public void actionPerformed(ActionEvent e)
                                    { startPushed() ; }
                                  }
                                  );
    // Enter on the focused start button starts and Escape cancels; other activations of the button
    // go through the action listener above.
    startButton.addKeyListener(new KeyAdapter()
                               { public void keyPressed(KeyEvent e)
                                 {
                                   switch (e.getKeyCode()) {
                                     case KeyEvent.VK_ENTER : startPushed() ;
                                                             break ;
                                     case KeyEvent.VK_ESCAPE :cancelPushed() ;
                                                             break ;
                                   }
                                 }
                               }
                               );
		validatePanel.add(startButton,startButtonConstraints) ;
    //
    // cancel area
    //
    GridBagConstraints cancelButtonConstraints = new GridBagConstraints() ;
    cancelButtonConstraints.gridx = 1 ;
    cancelButtonConstraints.gridy = 0 ;
    cancelButtonConstraints.gridwidth = 1 ;
    cancelButtonConstraints.gridheight = 1 ;
    cancelButtonConstraints.fill = GridBagConstraints.NONE ;
    cancelButtonConstraints.ipadx = 0 ;
    cancelButtonConstraints.ipady = 0 ;
    cancelButtonConstraints.insets = new Insets(5, 5, 5, 5) ;
    cancelButtonConstraints.anchor = GridBagConstraints.CENTER ;
    cancelButtonConstraints.weightx = 1.0 ;
    cancelButtonConstraints.weighty = 1.0 ;

    cancelButton = new JButton(Barricade.messages.getString("start_dialog_cancel")) ;
    cancelButton.addActionListener(new ActionListener()
                                   { public void actionPerformed(ActionEvent e)
                                     { cancelPushed() ; }
                                   }
                                   );
    // On the cancel button Enter falls through to the Escape case, so both keys cancel instead of
    // starting.
    cancelButton.addKeyListener(new KeyAdapter()
                                { public void keyPressed(KeyEvent e)
                                  {
                                    switch (e.getKeyCode()) {
                                      case KeyEvent.VK_ENTER :
                                      case KeyEvent.VK_ESCAPE : cancelPushed() ;
                                                                break ;
                                    }
                                  }
                                }
                                );
		validatePanel.add(cancelButton,cancelButtonConstraints) ;
  }

	/* Create and add main panel */
	private void createMainPanel()
	{
		//
		// panel
		//
		mainPanel = new JPanel() ;
		// Row 0 holds column headers and row i+1 holds player i; columns 0 to 5 are participation
		// checkbox, color swatch, type combo, name field, starter radio and team combo.
		mainPanel.setLayout(new GridBagLayout()) ;
    TitledBorder mainBorder = new TitledBorder(Barricade.messages.getString("start_dialog_players")) ;
    mainPanel.setBorder(mainBorder) ;
		//
		// dialog columns
		//
    checkBoxesLabel = new JLabel(Barricade.messages.getString("start_dialog_choice"));
    colorSamplesLabel = new JLabel(Barricade.messages.getString("start_dialog_color"));
    playerTypesLabel = new JLabel(Barricade.messages.getString("start_dialog_type"));
    playerNamesLabel = new JLabel(Barricade.messages.getString("start_dialog_name"));
    radioBoxesLabel = new JLabel(Barricade.messages.getString("start_dialog_starts"));
    playerTeamsLabel = new JLabel(Barricade.messages.getString("start_dialog_team"));
		//
		// dialog components
		//
		Game game = Barricade.game ;
		// The arrays are sized from the game rather than from the constructor's nPlayers; the
		// listeners and checks below read the same game count.
		int nPlayers = game.getNPlayers() ;
		checkBoxes = new JCheckBox[nPlayers] ;
		colorsSamples = new JLabel[nPlayers] ;
		playerTypes = new JComboBox[nPlayers] ;
		playerNames = new LimitedTextField[nPlayers] ;
		radioBoxes = new JRadioButton[nPlayers] ;
    playerTeams = new JComboBox[nPlayers] ;

		for (int i = 0 ; i < nPlayers ; i++)
		{
			//
			// check boxes
			//
			checkBoxes[i] = new JCheckBox();
			//
			// colors samplers
			//
			colorsSamples[i] = new JLabel("AA");
			// Foreground and background both take the player's color and the label is opaque, so
			// the "AA" text is invisible and only gives the solid swatch its size; the same color
			// is reused for the name text.
			Color color = game.getPlayer(i).getColor();
			colorsSamples[i].setForeground(color) ;
			colorsSamples[i].setOpaque(true) ;
			colorsSamples[i].setBackground(color) ;
			//
			// player type choices
			//
			playerTypes[i] = new JComboBox < Integer > (
					playerTypeIntegers
			);
			// Each combo gets its own renderer instance bound to it, so the renderer can test that
			// combo's enabled state and draw grey icons while it is disabled.
			playerTypes[i].setRenderer(new PlayerTypeCellRenderer(playerTypes[i]));
			// Every row control starts disabled; the checkbox listener enables the relevant ones
			// when the row is checked.
			playerTypes[i].setEnabled(false);
			//
			// player name texts
			//
			playerNames[i] = new LimitedTextField(10,Initializer.PLAYER_NAME_MAX_SIZE);
			playerNames[i].setEnabled(false);
			playerNames[i].setForeground(color) ;
			//
			// starting player choice
			//
			radioBoxes[i] = new JRadioButton() ;
			radioBoxes[i].setEnabled(false) ;
      //
      // team choices
      //
      playerTeams[i] = new JComboBox() ;
      // A single "1" while team mode is off; updateTeamNumberCombos replaces the items when team
      // mode is on.
      playerTeams[i].addItem(String.valueOf(1)) ;
      playerTeams[i].setEnabled(false) ;

    }
		
    // Created empty; the radio buttons join it in the layout loop below, which makes the starter
    // choice exclusive.
    radioButtonGroup = new ButtonGroup() ;
    
    // add columns labels
    GridBagConstraints checkBoxesLabelConstraints = new GridBagConstraints() ;
    
    checkBoxesLabelConstraints.gridx = 0 ;
    checkBoxesLabelConstraints.gridy = 0 ;
    checkBoxesLabelConstraints.gridwidth = 1 ;
    checkBoxesLabelConstraints.gridheight = 1 ;
    checkBoxesLabelConstraints.fill = GridBagConstraints.NONE ;
    checkBoxesLabelConstraints.ipadx = 0 ;
    checkBoxesLabelConstraints.ipady = 0 ;
    checkBoxesLabelConstraints.insets = new Insets(5, 5, 5, 5) ;
    checkBoxesLabelConstraints.anchor = GridBagConstraints.CENTER ;
    checkBoxesLabelConstraints.weightx = 1.0 ;
    checkBoxesLabelConstraints.weighty = 1.0 ;

    mainPanel.add(checkBoxesLabel, checkBoxesLabelConstraints);
    
    GridBagConstraints colorSamplesLabelConstraints = new GridBagConstraints() ;
    
    colorSamplesLabelConstraints.gridx = 1 ;
    colorSamplesLabelConstraints.gridy = 0 ;
    colorSamplesLabelConstraints.gridwidth = 1 ;
    colorSamplesLabelConstraints.gridheight = 1 ;
    colorSamplesLabelConstraints.fill = GridBagConstraints.NONE ;
    colorSamplesLabelConstraints.ipadx = 0 ;
    colorSamplesLabelConstraints.ipady = 0 ;
    colorSamplesLabelConstraints.insets = new Insets(5, 5, 5, 5) ;
    colorSamplesLabelConstraints.anchor = GridBagConstraints.CENTER ;
    colorSamplesLabelConstraints.weightx = 1.0 ;
    colorSamplesLabelConstraints.weighty = 1.0 ;

    mainPanel.add(colorSamplesLabel, colorSamplesLabelConstraints);
    
    GridBagConstraints playerTypesLabelConstraints = new GridBagConstraints() ;
    
    playerTypesLabelConstraints.gridx = 2 ;
    playerTypesLabelConstraints.gridy = 0 ;
    playerTypesLabelConstraints.gridwidth = 1 ;
    playerTypesLabelConstraints.gridheight = 1 ;
    playerTypesLabelConstraints.fill = GridBagConstraints.NONE ;
    playerTypesLabelConstraints.ipadx = 0 ;
    playerTypesLabelConstraints.ipady = 0 ;
    playerTypesLabelConstraints.insets = new Insets(5, 5, 5, 5) ;
    playerTypesLabelConstraints.anchor = GridBagConstraints.CENTER ;
    playerTypesLabelConstraints.weightx = 1.0 ;
    playerTypesLabelConstraints.weighty = 1.0 ;

    mainPanel.add(playerTypesLabel, playerTypesLabelConstraints);
    
    GridBagConstraints playerNamesLabelConstraints = new GridBagConstraints() ;
    
    playerNamesLabelConstraints.gridx = 3 ;
    playerNamesLabelConstraints.gridy = 0 ;
    playerNamesLabelConstraints.gridwidth = 1 ;
    playerNamesLabelConstraints.gridheight = 1 ;
    playerNamesLabelConstraints.fill = GridBagConstraints.NONE ;
    playerNamesLabelConstraints.ipadx = 0 ;
    playerNamesLabelConstraints.ipady = 0 ;
    playerNamesLabelConstraints.insets = new Insets(5, 5, 5, 5) ;
    playerNamesLabelConstraints.anchor = GridBagConstraints.CENTER ;
    playerNamesLabelConstraints.weightx = 1.0 ;
    playerNamesLabelConstraints.weighty = 1.0 ;

    mainPanel.add(playerNamesLabel, playerNamesLabelConstraints);
    
    GridBagConstraints radioBoxesLabelConstraints = new GridBagConstraints() ;
    
    radioBoxesLabelConstraints.gridx = 4 ;
    radioBoxesLabelConstraints.gridy = 0 ;
    radioBoxesLabelConstraints.gridwidth = 1 ;
    radioBoxesLabelConstraints.gridheight = 1 ;
    radioBoxesLabelConstraints.fill = GridBagConstraints.NONE ;
    radioBoxesLabelConstraints.ipadx = 0 ;
    radioBoxesLabelConstraints.ipady = 0 ;
    radioBoxesLabelConstraints.insets = new Insets(5, 5, 5, 5) ;
    radioBoxesLabelConstraints.anchor = GridBagConstraints.CENTER ;
    radioBoxesLabelConstraints.weightx = 1.0 ;
    radioBoxesLabelConstraints.weighty = 1.0 ;

    // Disabled to match randomBox starting checked; the randomBox listener toggles it.
    radioBoxesLabel.setEnabled(false);
    mainPanel.add(radioBoxesLabel, radioBoxesLabelConstraints);
    
    GridBagConstraints playerTeamsLabelConstraints = new GridBagConstraints() ;
    
    playerTeamsLabelConstraints.gridx = 5 ;
    playerTeamsLabelConstraints.gridy = 0 ;
    playerTeamsLabelConstraints.gridwidth = 1 ;
    playerTeamsLabelConstraints.gridheight = 1 ;
    playerTeamsLabelConstraints.fill = GridBagConstraints.NONE ;
    playerTeamsLabelConstraints.ipadx = 0 ;
    playerTeamsLabelConstraints.ipady = 0 ;
    playerTeamsLabelConstraints.insets = new Insets(5, 5, 5, 5) ;
    playerTeamsLabelConstraints.anchor = GridBagConstraints.CENTER ;
    playerTeamsLabelConstraints.weightx = 1.0 ;
    playerTeamsLabelConstraints.weighty = 1.0 ;

    // Only updateTeamNumberCombos enables this header, and only while teamBox is checked.
    playerTeamsLabel.setEnabled(false);
    mainPanel.add(playerTeamsLabel, playerTeamsLabelConstraints);

    // add all components
    for (int i = 0 ; i < nPlayers ; i++)
    {
      GridBagConstraints checkBoxConstraints = new GridBagConstraints() ;
      
      checkBoxConstraints.gridx = 0 ;
      checkBoxConstraints.gridy = i + 1 ;
      checkBoxConstraints.gridwidth = 1 ;
      checkBoxConstraints.gridheight = 1 ;
      checkBoxConstraints.fill = GridBagConstraints.NONE ;
      checkBoxConstraints.ipadx = 0 ;
      checkBoxConstraints.ipady = 0 ;
      checkBoxConstraints.insets = new Insets(5, 5, 5, 5) ;
      checkBoxConstraints.anchor = GridBagConstraints.CENTER ;
      checkBoxConstraints.weightx = 1.0 ;
      checkBoxConstraints.weighty = 1.0 ;

      mainPanel.add(checkBoxes[i], checkBoxConstraints);

      GridBagConstraints colorSampleConstraints = new GridBagConstraints() ;
      
      colorSampleConstraints.gridx = 1 ;
      colorSampleConstraints.gridy = i + 1 ;
      colorSampleConstraints.gridwidth = 1 ;
      colorSampleConstraints.gridheight = 1 ;
      colorSampleConstraints.fill = GridBagConstraints.NONE ;
      colorSampleConstraints.ipadx = 0 ;
      colorSampleConstraints.ipady = 0 ;
      colorSampleConstraints.insets = new Insets(5, 5, 5, 5) ;
      colorSampleConstraints.anchor = GridBagConstraints.CENTER ;
      colorSampleConstraints.weightx = 1.0 ;
      colorSampleConstraints.weighty = 1.0 ;

      mainPanel.add(colorsSamples[i], colorSampleConstraints);

      GridBagConstraints playerTypeConstraints = new GridBagConstraints() ;
      
      playerTypeConstraints.gridx = 2 ;
      playerTypeConstraints.gridy = i + 1 ;
      playerTypeConstraints.gridwidth = 1 ;
      playerTypeConstraints.gridheight = 1 ;
      playerTypeConstraints.fill = GridBagConstraints.NONE ;
      playerTypeConstraints.ipadx = 0 ;
      playerTypeConstraints.ipady = 0 ;
      playerTypeConstraints.insets = new Insets(5, 5, 5, 5) ;
      playerTypeConstraints.anchor = GridBagConstraints.CENTER ;
      playerTypeConstraints.weightx = 1.0 ;
      playerTypeConstraints.weighty = 1.0 ;

      mainPanel.add(playerTypes[i], playerTypeConstraints);

      GridBagConstraints playerNameConstraints = new GridBagConstraints() ;
      
      playerNameConstraints.gridx = 3 ;
      playerNameConstraints.gridy = i + 1 ;
      playerNameConstraints.gridwidth = 1 ;
      playerNameConstraints.gridheight = 1 ;
      playerNameConstraints.fill = GridBagConstraints.NONE ;
      playerNameConstraints.ipadx = 0 ;
      playerNameConstraints.ipady = 0 ;
      playerNameConstraints.insets = new Insets(5, 5, 5, 5) ;
      playerNameConstraints.anchor = GridBagConstraints.CENTER ;
      playerNameConstraints.weightx = 1.0 ;
      playerNameConstraints.weighty = 1.0 ;

      mainPanel.add(playerNames[i], playerNameConstraints);

      GridBagConstraints radioBoxConstraints = new GridBagConstraints() ;
      
      radioBoxConstraints.gridx = 4 ;
      radioBoxConstraints.gridy = i + 1 ;
      radioBoxConstraints.gridwidth = 1 ;
      radioBoxConstraints.gridheight = 1 ;
      radioBoxConstraints.fill = GridBagConstraints.NONE ;
      radioBoxConstraints.ipadx = 0 ;
      radioBoxConstraints.ipady = 0 ;
      radioBoxConstraints.insets = new Insets(5, 5, 5, 5) ;
      radioBoxConstraints.anchor = GridBagConstraints.CENTER ;
      radioBoxConstraints.weightx = 1.0 ;
      radioBoxConstraints.weighty = 1.0 ;

      mainPanel.add(radioBoxes[i], radioBoxConstraints);
      // Joining the group here means selecting one starter deselects the previous one.
      radioButtonGroup.add(radioBoxes[i]);

      GridBagConstraints playerTeamConstraints = new GridBagConstraints() ;
      
      playerTeamConstraints.gridx = 5 ;
      playerTeamConstraints.gridy = i + 1 ;
      playerTeamConstraints.gridwidth = 1 ;
      playerTeamConstraints.gridheight = 1 ;
      playerTeamConstraints.fill = GridBagConstraints.NONE ;
      playerTeamConstraints.ipadx = 0 ;
      playerTeamConstraints.ipady = 0 ;
      playerTeamConstraints.insets = new Insets(5, 5, 5, 5) ;
      playerTeamConstraints.anchor = GridBagConstraints.CENTER ;
      playerTeamConstraints.weightx = 1.0 ;
      playerTeamConstraints.weighty = 1.0 ;

      mainPanel.add(playerTeams[i] , playerTeamConstraints);
    }
	}

	/** start listeners */
	private void startListeners()
	{
    // random player choice
    randomBox.addItemListener(new ItemListener() {
                // Checking randomBox disables every starter radio and clears the group's
                // selection; unchecking it re-enables radios only for rows that are checked, so an
                // unchecked player can never be picked to start.
                public void itemStateChanged(ItemEvent e) {
    		  					int nPlayers = Barricade.game.getNPlayers() ;
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                      radioBoxesLabel.setEnabled(false);
                      for (int i = 0 ; i < nPlayers ; i++)
                        radioBoxes[i].setEnabled(false);
                      // Deselecting a group member does not empty a ButtonGroup, so a temporary
                      // button is added and selected, which deselects the current starter, then
                      // removed; removing the selected button leaves the group with no selection.
                      JRadioButton tempRadioButton = new JRadioButton();
                      radioButtonGroup.add(tempRadioButton);
                      tempRadioButton.setSelected(true);
                      radioButtonGroup.remove(tempRadioButton);
                    } else {
                      radioBoxesLabel.setEnabled(true);
                      for (int i = 0 ; i < nPlayers ; i++)
                        if (checkBoxes[i].isSelected())
                          radioBoxes[i].setEnabled(true);
                    }
                }
            });
    // add all components
    int nPlayers = Barricade.game.getNPlayers() ;
    for (int i = 0 ; i < nPlayers ; i++)
       checkBoxes[i].addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                	int index ;
                	// Finds the row by scanning for the event source; the loop needs no bound
                	// check because this listener is attached only to members of checkBoxes.
                	for (index = 0 ; !checkBoxes[index].equals(e.getSource()); index++);
    		  					if (e.getStateChange() == ItemEvent.SELECTED) {
    		  						playerTypes[index].setEnabled(true) ;
    		  						// The name field is enabled only for a human row; robot rows
    		  						// keep a disabled, auto-filled name.
    		  						if (((Integer) playerTypes[index].getSelectedItem()).intValue() == HUMAN_TYPE)
                      playerNames[index].setEnabled(true) ;
    		  						if (!randomBox.isSelected())
                      radioBoxes[index].setEnabled(true) ;
                      if (teamBox.isSelected())
                        playerTeams[index].setEnabled(true) ;
                      // Team mode needs at least three checked rows and Barricade.isRegistered;
                      // e.g. checking the third row with isRegistered true enables teamBox, while
                      // two checked rows leave it disabled.
                      if (getSelectedCBNumber() >= 3 && Barricade.isRegistered) {
                        teamBox.setEnabled(true) ;
                      }
        		  			} else {
    		  						playerTypes[index].setEnabled(false) ;
    		  						playerNames[index].setEnabled(false) ;
    		  						// Cleared so that a row checked again as a human starts with
    		  						// an empty name; a robot row gets its name back from
    		  						// updateBotNames.
    		  						playerNames[index].setText("") ;
    		  						radioBoxes[index].setEnabled(false) ;
                      // If the unchecked row was the chosen starter, the temporary-button trick
                      // clears the group so an absent player cannot stay selected as starter.
                      if (radioBoxes[index].isSelected()) {
                        JRadioButton tempRadioButton = new JRadioButton();
                        radioButtonGroup.add(tempRadioButton);
                        tempRadioButton.setSelected(true);
                        radioButtonGroup.remove(tempRadioButton);
                      }
                      playerTeams[index].setEnabled(false) ;
                      // Dropping below three checked rows disables and unchecks teamBox; the
                      // uncheck fires the teamBox listener, which rebuilds the team combos before
                      // the calls below rebuild them again.
                      if (getSelectedCBNumber() < 3) {
                        teamBox.setEnabled(false) ;
                        teamBox.setSelected(false) ;
                      }
        		  				}
                 			// Run after every check change, because the range of team counts and
                 			// each row's team items depend on how many rows are checked, and robot
                 			// numbering depends on which robot rows are checked.
                 			updateTeamNumberCombo() ;
                 			updateTeamNumberCombos() ;
    				      updateBotNames() ;

               }
            });
    for (int i = 0 ; i < nPlayers ; i++)
       playerTypes[i].addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
    		  					// Only SELECTED events are handled; a combo change also fires
    		  					// DESELECTED for the previous item, which would otherwise run the
    		  					// update a second time.
    		  					if (e.getStateChange() == ItemEvent.SELECTED) {
                    updatePlayerNamesFields(e) ;
        		  			}
    				    }
            });
		// Reacts to both check and uncheck, rebuilding the team count combo first because
		// updateTeamNumberCombos reads its selected index.
		teamBox.addItemListener(new ItemListener() {
						public void itemStateChanged(ItemEvent e) {
              updateTeamNumberCombo() ;
              updateTeamNumberCombos() ;
						}
					} ) ;
    teamNumber.addItemListener(new ItemListener() {
						public void itemStateChanged(ItemEvent e) {
                // Reacts only when an item becomes selected; the new team count then resizes every
                // checked row's team combo.
                if (e.getStateChange() == ItemEvent.SELECTED)
                  updateTeamNumberCombos() ;
            }
        } ) ;
	}

  /** Update player names fields. The field corresponding to the given event is re-emptied if the new item selected
    * indicates it refers to a human type player, or is deactivated if the new item indicates it refers to
    * a robot type player.
    * Other fields relative to robot players are also updated.
    */
  private void updatePlayerNamesFields(ItemEvent e)
  {
    // Finds the row whose type combo sent the event; the event's item is the newly selected
    // Integer, HUMAN_TYPE or ROBOT_TYPE.
    int nPlayers = Barricade.game.getNPlayers() ;
    int index = -1 ;
    for (index = 0 ; index < nPlayers ; index++)
      if (playerTypes[index] == e.getSource())
        break ;

    // Switching to human clears the old robot name and enables typing; switching to robot disables
    // the field and leaves its text for updateBotNames to overwrite.
    if (((Integer) e.getItem()).intValue() == HUMAN_TYPE) {
      playerNames[index].setText("") ;
      playerNames[index].setEnabled(true) ;
    } else
      playerNames[index].setEnabled(false) ;

    // Renumbering covers all rows because one row changing type shifts the numbers of the robots
    // after it.
    updateBotNames() ;
  }

  /* Update the name fields of the selected robot players, based on their rank among robot players. */
  private void updateBotNames()
  {
    // Robots are numbered from 1 in row order among checked robot rows. Example: row 0 human, row
    // 1 robot, row 2 unchecked robot, row 3 robot gives row 1 the robot message plus " 1" and row
    // 3 plus " 2"; human and unchecked rows are left untouched.
    int nPlayers = Barricade.game.getNPlayers() ;
    String playerName = Barricade.messages.getString("start_dialog_robot");
    int counter = 0 ;

    for (int index = 0 ; index < nPlayers ; index++)
      if (checkBoxes[index].isSelected() && ((Integer) playerTypes[index].getSelectedItem()).intValue() == ROBOT_TYPE) {
        counter++ ;
        playerNames[index].setText(playerName + " " + counter) ;
      }
  }

  /** Return the number of selected players' checkboxes */
  private int getSelectedCBNumber()
  {
    // Counts checked rows; the result drives the three-player team threshold and the range of team
    // counts.
    int nPlayers = Barricade.game.getNPlayers() ;
    int nSelected = 0 ;
    for (int i = 0 ; i < nPlayers ; i++)
      if (checkBoxes[i].isSelected())
        nSelected++ ;
    return nSelected ;
  }

	/** Update the number of possible teams, based on the number of checked player checkboxes. */
	private void updateTeamNumberCombo()
	{

		// With teamBox checked and n checked rows, offers team counts 2 to n-1, e.g. 4 rows give
		// "2" and "3", and preselects 2; that order is what makes index + 2 the team count.
		int nSelected = getSelectedCBNumber() ;

		// Emptied first so the list never keeps entries computed for an earlier player count.
		teamNumber.removeAllItems() ;

		if (teamBox.isSelected())
		{
			if (nSelected > 2)
			{
				for (int i = 2 ; i < nSelected ; i++)
					teamNumber.addItem(String.valueOf(i));

				teamNumber.setSelectedIndex(0) ;
				teamNumber.setEnabled(true) ;
				teamNumberLabel.setEnabled(true) ;
			}
		}
		else
		{
			// With teams off the combo goes back to the single disabled "2".
			teamNumber.addItem(String.valueOf(2)) ;
			teamNumber.setEnabled(false) ;
			teamNumberLabel.setEnabled(false) ;
		}
	}

	/** Update the team combos of all players. Only selected players get team choices. */
  private void  updateTeamNumberCombos()
  {
    int nPlayers = Barricade.game.getNPlayers() ;

    if (teamBox.isSelected())
    {
			// Index 0 holds "2", so index + 2 is the team count; e.g. choosing "3" gives index 1
			// and 3 teams. Each checked row then gets "1" to nTeams with the first team
			// preselected, while unchecked rows get an empty, disabled combo.
			int nTeams = teamNumber.getSelectedIndex() + 2 ;
			for (int i = 0 ; i < nPlayers ; i++)
      {
				if (checkBoxes[i].isSelected())
        {
					playerTeams[i].removeAllItems();
					for (int j = 1 ; j <= nTeams ; j++)
						playerTeams[i].addItem(String.valueOf(j));
					playerTeams[i].setSelectedIndex(0);
					playerTeams[i].setEnabled(true);
				}
        else
        {
					playerTeams[i].removeAllItems();
					playerTeams[i].setEnabled(false);
				}
			}

			playerTeamsLabel.setEnabled(true);
		}
    else
    {
			// With teams off, every row returns to a single disabled "1".
			for (int i = 0 ; i < nPlayers ; i++)
      {
				playerTeams[i].removeAllItems() ;
				playerTeams[i].addItem(String.valueOf(1)) ;
				playerTeams[i].setEnabled(false) ;
				playerTeamsLabel.setEnabled(false) ;
			}
    }
  }




  /** Get start parameters */
  public StartParameters getStartParameters()
  { return startParameters ; }


  /** The start button has been pushed */
  private void startPushed()
  {
    // fill start parameters; a starter picked in an earlier, refused attempt is forgotten
    startParameters.setStartingPlayer(-1) ;
    // Every row is rewritten on each press. Checked rows copy their name, the type combo index,
    // which equals HUMAN_TYPE or ROBOT_TYPE by the array order, and the team index; unchecked rows
    // get a null name and -1 type and team.
    for (int index = 0 ; index < startParameters.getNPlayers() ; index++)
      if (checkBoxes[index].isSelected()) {
        startParameters.setPlayerName(index,playerNames[index].getText()) ;
        startParameters.setPlayerType(index,playerTypes[index].getSelectedIndex()) ;
        // The team index is 0-based, since item "1" sits at index 0; without team mode every row's
        // team is -1.
        if (teamBox.isSelected())
          startParameters.setPlayerTeam(index,playerTeams[index].getSelectedIndex()) ;
        else
          startParameters.setPlayerTeam(index,-1) ;
        if (!randomBox.isSelected())
          if (radioBoxes[index].isSelected()) {
            // The starting player is written only in manual mode and only for the row whose radio
            // button is selected; otherwise it stays -1.
            startParameters.setStartingPlayer(index) ;
          }
      } else {
        // A null name is the marker checkDataConsistency uses to skip a row that does not take
        // part.
        startParameters.setPlayerName(index,null) ;
        startParameters.setPlayerType(index,-1) ;
        startParameters.setPlayerTeam(index,-1) ;
      }

    // check consistency of start fields

    if (checkDataConsistency())
    {
      // The flag is set before dispose so the caller, resuming after the modal setVisible, sees
      // true; on failure the dialog stays open with the error already shown.
      startParameters.setValidated(true) ;
      dispose() ;
    }
  }

  /** Checks the data given by the user. If false is returned, the error condition is displayed.*/
  private boolean checkDataConsistency()
  {
    // Checks run in a fixed order and the first failure beeps, shows one error box and returns
    // false: per-row name checks (empty, prohibited characters, duplicate), then fewer than two
    // players, then a missing manual starter, then empty teams.
    int nPlayers = Barricade.game.getNPlayers() ;

    //
    // check that there are at least two selected players
    //
    int nSelected = 0 ;

    // used to check for duplicate names
    Hashtable names = new Hashtable() ;

    // The Hashtable serves as the set of names already seen; keys are compared with String
    // equality, so two rows both named "Ann" fail on the second, while "Ann" and "ann" pass.
    for (int index = 0 ; index < nPlayers ; index++)
      if (startParameters.getPlayerName(index) != null)
      {
        nSelected++ ;

        //
        // check that names are not empty
        //
        if (startParameters.getPlayerName(index).length() == 0)
        {
          Toolkit.getDefaultToolkit().beep();
          JOptionPane.showMessageDialog(this,
          Barricade.messages.getString("error_dialog_empty_name"),
          Barricade.messages.getString("error_dialog_title"),
          JOptionPane.ERROR_MESSAGE);
          return false ;
        }

        // The message is formatted with the offending name and the whole prohibited character set
        // taken from Initializer.
        if (!Initializer.isProhibitedCharactersFree(startParameters.getPlayerName(index),Initializer.PROHIBITED_PLAYER_NAME_CHARACTERS))
        {
          Toolkit.getDefaultToolkit().beep();
          JOptionPane.showMessageDialog(this,
          MessageFormat.format(Barricade.messages.getString("error_dialog_prohibited_player_name_characters"),
                  startParameters.getPlayerName(index),
                  new String(Initializer.PROHIBITED_PLAYER_NAME_CHARACTERS)),
          Barricade.messages.getString("error_dialog_title"),
          JOptionPane.ERROR_MESSAGE);
          return false ;
        }


        //
        // check that names are different
        //
        if (names.containsKey(startParameters.getPlayerName(index)))
        {
          Toolkit.getDefaultToolkit().beep();
          JOptionPane.showMessageDialog(this,
          Barricade.messages.getString("error_dialog_identical_names"),
          Barricade.messages.getString("error_dialog_title"),
          JOptionPane.ERROR_MESSAGE);
          return false ;
        }

        names.put(startParameters.getPlayerName(index),new Object()) ;
      }

    // Counted only after the name loop, so a name error is reported before a too-few-players
    // error.
    if (nSelected < 2)
    {
      Toolkit.getDefaultToolkit().beep();
      JOptionPane.showMessageDialog(this,
      Barricade.messages.getString("error_dialog_need_2_players"),
      Barricade.messages.getString("error_dialog_title"),
      JOptionPane.ERROR_MESSAGE);
      return false;
    }

    //
    // check that a starting player has been selected
    //
    if (!randomBox.isSelected() && startParameters.getStartingPlayer() == -1)
    {
      // Reached only in manual mode when no checked row had its radio selected, since startPushed
      // left the starter at -1.
      Toolkit.getDefaultToolkit().beep();
      JOptionPane.showMessageDialog(this,
      Barricade.messages.getString("error_dialog_choose_who_starts"),
      Barricade.messages.getString("error_dialog_title"),
      JOptionPane.ERROR_MESSAGE);
      return false ;
    }

    //
    // check that if there is team mode, all team numbers have at least one player
    //

    if (teamBox.isSelected())
    {
      // Same index + 2 rule as updateTeamNumberCombos; each team 0 to nTeams-1 needs at least one
      // checked player. Example: 4 players, 2 teams, all set to "1" (index 0): team 1 is never
      // found and the error is shown.
      int nTeams = teamNumber.getSelectedIndex()+2 ;

      for (int team = 0 ; team < nTeams ; team++)
      {
        boolean isTeamFound = false ;
        for (int i = 0 ; i < nPlayers ; i++)
        {
          // skip unchosen player
          if (startParameters.getPlayerTeam(i) == -1) continue ;

          // do we find the corresponding team ?
          if (startParameters.getPlayerTeam(i) == team)
          {
            isTeamFound = true ;
            break ;
          }
        }
        if (!isTeamFound)
        {
          Toolkit.getDefaultToolkit().beep();
          JOptionPane.showMessageDialog(this,
          Barricade.messages.getString("error_dialog_bad_team_numbers"),
          Barricade.messages.getString("error_dialog_title"),
          JOptionPane.ERROR_MESSAGE);
          return false ;
        }
      }
    }

    return true ;
  }

  /** The cancel button has been pushed */
  private void cancelPushed()
  { startParameters.setValidated(false) ;
    // Reached from the cancel button, Escape and the close box; the false flag alone tells the
    // caller to ignore whatever the parameters hold.
    dispose() ;
  }


	/** Custom renderer class used to display nice icons */
  private class PlayerTypeCellRenderer extends JLabel implements ListCellRenderer
  {
		/**
		 * The combo this renderer draws for; its enabled state picks coloured or grey icons.
		 */
		private JComboBox containerCombo = null ;

		/**
		 * Opaque so the backgrounds set in getListCellRendererComponent are painted; icons are
		 * centred and no text is ever set.
		 */
		public PlayerTypeCellRenderer(JComboBox containerCombo)
    {
      setOpaque(true) ;
      setHorizontalAlignment(CENTER) ;
      this.containerCombo = containerCombo ;
    }

    /** get renderer component */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
    	// The value is an Integer from playerTypeIntegers, unboxed for the switch; the icon is set
    	// on every call because this one label instance draws every cell of its combo.
    	switch ( (Integer) value )
      {
        case HUMAN_TYPE : if (containerCombo.isEnabled())
        									setIcon(new ImageIcon(Barricade.humanImage));
                   	    else
                          setIcon(new ImageIcon(Barricade.humanGreyImage));
                   	    break ;
        case ROBOT_TYPE   :if (containerCombo.isEnabled())
        									setIcon(new ImageIcon(Barricade.computerImage));
                      	else
                          setIcon(new ImageIcon(Barricade.computerGreyImage));
                        break ;
      }

      // Colours come from the list so highlighted popup entries follow the list's own selection
      // colours.
      if (isSelected)
      {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      }
      else
      {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }

      return this ;
    }
  }

}
