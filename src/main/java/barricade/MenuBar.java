/*
 * Builds and rebuilds the main window's menu bar and runs the game actions its items trigger: new,
 * stopped, saved and loaded games, network play, board, skin, music and language changes, and the
 * option toggles that are written back to the property file. The constructor only caches board,
 * skin, locale and music lists. updateWithNewState then throws away and recreates every menu, so
 * each item's enabled and selected state matches the state it is given. Actions that change the
 * game take the StateKeeper's event-generation section first and end by either releasing it or
 * notifying a StateMachine event. Most shared data lives in static fields of Barricade, such as
 * the game, the current skin, options and the board and skin maps keyed by checksum.
 */
package barricade;

import barricade.core.Board;
import barricade.core.GameFactory;
import barricade.core.Pawn;
import barricade.core.PlayerPawn;
import barricade.core.Skin;
import barricade.core.SkinFactory;
import barricade.init.BoardFile;
import barricade.init.Initializer;
import barricade.init.ResourceFile;
import barricade.init.SavedGameFile;
import barricade.init.SkinFile;
import barricade.network.gui.CreateServerDialog;
import barricade.network.gui.GameServerConnectDialog;

import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tools.gui.MouseWheelAdapter;
import tools.gui.mvc.EventProvider;
import tools.gui.mvc.StateKeeper;

public class MenuBar extends JMenuBar implements EventProvider
{
    /**
     * Owner window passed to the start, confirmation, connection and server dialogs this class
     * opens.
     */
    private JFrame mainFrame = null;
    /**
     * Must be set through setPlayBoard before updatePDBlinkerStatus runs in the action state,
     * because that method calls the play board's blinker and repaint methods without a null check.
     */
    private PlayBoard playBoard = null;
    /**
     * Must be set before any menu action runs: almost every action method calls
     * takeEventGenerationSection on it first.
     */
    private StateKeeper stateKeeper = null;

    private JMenu gameMenu;
    private JMenuItem newGameMenuItem;
    private JMenuItem stopGameMenuItem;
    private JMenuItem loadGameMenuItem;
    private JMenuItem saveGameMenuItem;
    private JMenu networkGameMenu;
    private JMenuItem connectToServerMenuItem;
    private JMenuItem createServerAndConnectMenuItem;
    private JMenuItem quitMenuItem;

    private JMenu boardMenu;
    /**
     * Localized board names sorted alphabetically; index i here and in boardChecksums always
     * describes the same board file, and the board menu and findStringIndex rely on that
     * alignment.
     */
    private String[] boardStrings = null;
    /**
     * Checksums that key Barricade.boardFiles, aligned index by index with boardStrings; each one
     * becomes the action command of its radio item.
     */
    private long[] boardChecksums = null;
    private ButtonGroup boardButtonGroup;
    private JRadioButtonMenuItem[] boardMenuItems;
    
    private JMenu optionsMenu;
    private JCheckBoxMenuItem autoDiceCheckBoxMenuItem;
    private JCheckBoxMenuItem moveHelpCheckBoxMenuItem;
    private JCheckBoxMenuItem coloredHandCheckBoxMenuItem;
    private JCheckBoxMenuItem stateBarCheckBoxMenuItem;
    private JMenu botMovesSpeedMenu;
    private JSlider botMovesSpeedSlider;

    private JMenu soundMenu;
    private JCheckBoxMenuItem soundEffectsCheckBoxMenuItem;
    private JCheckBoxMenuItem musicCheckBoxMenuItem;
    private JMenu musicMenu;
    /**
     * Display names of the musics, aligned with musicKeys; a radio item's action command is its
     * key, not its name.
     */
    private String[] musicStrings = null;
    private String[] musicKeys = null;
    private ButtonGroup musicButtonGroup;
    private JRadioButtonMenuItem[] musicMenuItems;

    private JMenu appearanceMenu;
    private JMenuItem boardSizeMenuItem;
    private JMenu skinMenu;
    /**
     * Sorted localized skin names, kept aligned with skinChecksums the same way boards are.
     */
    private String[] skinStrings = null;
    private long[] skinChecksums = null;
    private ButtonGroup skinButtonGroup;
    private JRadioButtonMenuItem[] skinMenuItems;
    private JMenu languageMenu;
    /**
     * Display names of the languages, aligned with locales; loadLocale maps a clicked name back to
     * its Locale by its index here.
     */
    private String[] localeStrings = null;
    private Locale[] locales = null;
    private ButtonGroup localeButtonGroup;
    private JRadioButtonMenuItem[] languageMenuItems;

    private JMenu aboutMenu;
    private JMenuItem welcomeMenuItem;
    private JMenuItem helpMenuItem;
    private JMenuItem versionMenuItem;
    private JMenuItem checkUpdateMenuItem;
    private JMenuItem featuresMenuItem;

    /**
     * Checksum of the board currently loaded; -1 until loadBoard first runs, so no board radio
     * item is selected before then.
     */
    private long lastSelectedBoardChecksum = -1;
    /**
     * Checksum of the skin currently loaded; -1 until the first loadBoard, matching no skin radio
     * item.
     */
    private long lastSelectedSkinChecksum = -1;

    private JMenu testMenu;
    private JMenuItem startAiTestSessionMenuItem;
    private JMenuItem startRandomAiTestSessionMenuItem;
    private JMenuItem stopAiTestSessionMenuItem;

    /**
     * Only fills the cached name and checksum arrays; no menu exists until updateWithNewState is
     * called, so the bar is empty right after construction.
     */
    public MenuBar(JFrame mainFrame)
    {
        this.mainFrame = mainFrame;

        updateBoardsInfo();
        updateSkinsInfo();

        localeStrings = Barricade.localesInfo.getLocaleStrings();
        locales = Barricade.localesInfo.getLocales();
        musicStrings = Barricade.musicsInfo.getMusicStrings();
        musicKeys = Barricade.musicsInfo.getMusicKeys();
    }

    /**
     * Rebuilds boardStrings and boardChecksums from Barricade.boardFiles in alphabetical order,
     * filling both arrays at the same index so they stay aligned. Public so that board lists can
     * be refreshed from outside; the menu itself changes only on the next updateWithNewState.
     */
    public void updateBoardsInfo()
    {
        List<ResourceFile> sorted = ResourceFile.alphabeticalSort(Barricade.boardFiles);
        
        boardStrings = new String[sorted.size()];
        boardChecksums = new long[sorted.size()];
        int index = 0;
        for(ResourceFile rf : sorted)
        {
            boardStrings[index] = rf.getLocalizedName();
            boardChecksums[index] = rf.getChecksum();
            index++;
        }
    }

    /**
     * Same as updateBoardsInfo but for Barricade.skinFiles; loadLocale calls it after reloading
     * the skin files, since their localized names and so their sort order can change.
     */
    private void updateSkinsInfo()
    {
        List<ResourceFile> sorted = ResourceFile.alphabeticalSort(Barricade.skinFiles);

        skinStrings = new String[sorted.size()];
        skinChecksums = new long[sorted.size()];
        int index = 0;
        for(ResourceFile rf : sorted)
        {
            skinStrings[index] = rf.getLocalizedName();
            skinChecksums[index] = rf.getChecksum();
            index++;
        }
    }

    public void setPlayBoard(PlayBoard playBoard)
    {
        this.playBoard = playBoard;
    }

    public StateKeeper getStateKeeper()
    {
        return stateKeeper;
    }

    public void setStateKeeper(StateKeeper stateKeeper)
    {
        this.stateKeeper = stateKeeper;
    }

    /**
     * Notification d'un changement d'état du jeu.
     *
     */
    public void  updateWithNewState(int newState)
    {
        // Makes Swing popups heavyweight so menus are drawn above heavyweight AWT components
        // instead of behind them.
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);

        if(gameMenu != null)
            remove(gameMenu);

        gameMenu = new JMenu();
        gameMenu.setText(Barricade.messages.getString("menu_game"));
        // Locale.equals is an exact match, so only plain French or English get a mnemonic; a
        // locale with a country part, or any other language, leaves the menu without one.
        if(Barricade.locale.equals(Locale.FRENCH))
            gameMenu.setMnemonic('J');
        if(Barricade.locale.equals(Locale.ENGLISH))
            gameMenu.setMnemonic('G');

        newGameMenuItem = new JMenuItem();
        newGameMenuItem.setText(Barricade.messages.getString("menu_new_game"));
        newGameMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));
        newGameMenuItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        newGame();
                    }
                });

        // New game is blocked during an AI test session and while connected to a server; these two
        // flags gate most game actions below.
        newGameMenuItem.setEnabled(!TestWindow.testSessionInProgress && ! Barricade.connectedToServer);

        gameMenu.add(newGameMenuItem);

        stopGameMenuItem = new JMenuItem();
        stopGameMenuItem.setText(Barricade.messages.getString("menu_stop_game"));
        stopGameMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK));
        stopGameMenuItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        // Stopping a game reloads the same board and skin; loadBoard asks for
                        // confirmation while a game is in progress and resets the board to its
                        // loaded state.
                        loadBoard(lastSelectedBoardChecksum, lastSelectedSkinChecksum);
                    }
                });

        // Nothing is running in the loaded or won states, so stopping is disabled there whatever
        // the other flags say.
        if(newState == StateMachine.STATE_LOADED || newState == StateMachine.STATE_WON)
            stopGameMenuItem.setEnabled(false);
        else
            stopGameMenuItem.setEnabled(!TestWindow.testSessionInProgress && ! Barricade.connectedToServer);

        gameMenu.add(stopGameMenuItem);

        networkGameMenu = new JMenu();
        networkGameMenu.setText(Barricade.messages.getString("network_game"));
        
        // The network submenu can only open in the loaded or won states when not connected and not
        // running under JNLP; its two items are still built and gated on the test session alone.
        if(!Barricade.jnlp)
        {
            if(newState == StateMachine.STATE_LOADED || newState == StateMachine.STATE_WON)
                networkGameMenu.setEnabled(! Barricade.connectedToServer);
            else
                networkGameMenu.setEnabled(false);
        }
        else
        {
            networkGameMenu.setEnabled(false);
        }

        connectToServerMenuItem = new JMenuItem();
        connectToServerMenuItem.setText(Barricade.messages.getString("network_game_connect_to_server"));
        connectToServerMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK));
        connectToServerMenuItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        connectToServer();
                    }
                });

        connectToServerMenuItem.setEnabled(! TestWindow.testSessionInProgress);
        
        networkGameMenu.add(connectToServerMenuItem);

        createServerAndConnectMenuItem = new JMenuItem();
        createServerAndConnectMenuItem.setText(Barricade.messages.getString("network_game_create_server_and_connect"));
        createServerAndConnectMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
        createServerAndConnectMenuItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        createServerAndConnect();
                    }
                });

        createServerAndConnectMenuItem.setEnabled(! TestWindow.testSessionInProgress);
       
        networkGameMenu.add(createServerAndConnectMenuItem);

        gameMenu.add(new JSeparator());
        gameMenu.add(networkGameMenu);

        loadGameMenuItem = new JMenuItem();
        loadGameMenuItem.setText(Barricade.messages.getString("menu_load_game"));
        loadGameMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK));
        loadGameMenuItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        loadSavedGame();
                    }
                });

        // Loading needs a registered copy, no test session and no server connection; saving adds
        // game-state conditions below.
        loadGameMenuItem.setEnabled(Barricade.isRegistered && ! TestWindow.testSessionInProgress && ! Barricade.connectedToServer);

        gameMenu.add(new JSeparator());
        gameMenu.add(loadGameMenuItem);
        
        saveGameMenuItem = new JMenuItem();
        saveGameMenuItem.setText(Barricade.messages.getString("menu_save_game"));
        saveGameMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
        saveGameMenuItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        saveGame();
                    }
                });

        // Saving starts disabled and is only enabled when every condition below holds; saveGame
        // itself throws for any state other than dice or action.
        saveGameMenuItem.setEnabled(false);
        
        // Saving is allowed before the roll only when dice are rolled by hand, or after the roll
        // in the action state, and only when the current player's type is 0. Example: state dice
        // with automatic dice on stays disabled.
        if(
            Barricade.isRegistered &&
            !TestWindow.testSessionInProgress && ! Barricade.connectedToServer &&
            (
                (newState == StateMachine.STATE_DICE && !Barricade.automaticDiceOption) || 
                newState == StateMachine.STATE_ACTION
            ) &&
            Barricade.game.getCurrentPlayer().getType() == 0
        )
        {
            saveGameMenuItem.setEnabled(true);
        }
        gameMenu.add(saveGameMenuItem);

        quitMenuItem = new JMenuItem();
        quitMenuItem.setText(Barricade.messages.getString("menu_quit"));
        quitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK));
        quitMenuItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        endProgram(event);
                    }
                });

        gameMenu.add(new JSeparator());
        gameMenu.add(quitMenuItem);
        add(gameMenu);

        if(boardMenu != null)
            remove(boardMenu);

        boardMenu = new JMenu();
        // The board list is rebuilt from boardStrings, so after updateBoardsInfo changes the names
        // they appear here only on the next call to this method.
        boardMenu.setEnabled(! TestWindow.testSessionInProgress && ! Barricade.networkGame);  // Must not change board at runtime when test session is active or when playing network game !
        boardMenu.setText(Barricade.messages.getString("menu_board"));
        if(Barricade.locale.equals(Locale.FRENCH))
            boardMenu.setMnemonic('P');
        if(Barricade.locale.equals(Locale.ENGLISH))
            boardMenu.setMnemonic('B');

        boardMenuItems = new JRadioButtonMenuItem[boardStrings.length];
        boardButtonGroup = new ButtonGroup();

        for(int index=0; index<boardStrings.length; index++)
        {
            boardMenuItems[index] = new JRadioButtonMenuItem();
            // For an unregistered copy a board is greyed out unless Initializer authorizes its
            // checksum; the flag passed is true when not connected, the same value used as true
            // for local games elsewhere.
            if(!Barricade.isRegistered && ! Initializer.isAuthorizedBoardChecksum(! Barricade.connectedToServer, boardChecksums[index]))
                boardMenuItems[index].setEnabled(false);
            boardMenuItems[index].setText(boardStrings[index]);
            // The checksum travels as the item's decimal action command and is parsed back into a
            // long in the listener.
            boardMenuItems[index].setActionCommand(Long.toString(boardChecksums[index]));
            boardMenuItems[index].addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        String cmd = event.getActionCommand();
                        long boardChecksum = new Long(cmd).longValue();
                        // Keeps the current skin; loadBoard may refuse if the player declines to
                        // stop a running game, and it then puts the old selection back.
                        loadBoard(boardChecksum, lastSelectedSkinChecksum);
                    }
                });
            // Marks the loaded board; with lastSelectedBoardChecksum still -1 no item matches and
            // none is selected.
            if(boardChecksums[index] == lastSelectedBoardChecksum)
                boardMenuItems[index].setSelected(true);
            boardButtonGroup.add(boardMenuItems[index]);
            boardMenu.add(boardMenuItems[index]);
        }
        add(boardMenu);

        if(optionsMenu != null)
            remove(optionsMenu);

        optionsMenu = new JMenu();
        optionsMenu.setText(Barricade.messages.getString("menu_options"));
        if(Barricade.locale.equals(Locale.FRENCH))
            optionsMenu.setMnemonic('O');
        if(Barricade.locale.equals(Locale.ENGLISH))
            optionsMenu.setMnemonic('O');

        autoDiceCheckBoxMenuItem = new JCheckBoxMenuItem();
        // Automatic dice cannot be toggled while connected to a server.
        autoDiceCheckBoxMenuItem.setEnabled(!Barricade.connectedToServer);  // Here to disable during network game
        autoDiceCheckBoxMenuItem.setSelected(Barricade.automaticDiceOption);
        autoDiceCheckBoxMenuItem.setText(Barricade.messages.getString("menu_automatic_dice"));
        autoDiceCheckBoxMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK));
        autoDiceCheckBoxMenuItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        // Each option listener copies the check box state into its Barricade field
                        // and then rewrites the property file so the choice is kept across runs.
                        Barricade.automaticDiceOption = ((JCheckBoxMenuItem)event.getSource()).getState();
                        Initializer.updatePropertyFile();
                    }
                });
        optionsMenu.add(autoDiceCheckBoxMenuItem);
        
        moveHelpCheckBoxMenuItem = new JCheckBoxMenuItem();
        // Move help stays available offline; when connected, it is disabled only if a network game
        // is running whose settings do not allow move help.
        if(!Barricade.connectedToServer)
            moveHelpCheckBoxMenuItem.setEnabled(true);
        else
        {
            if(Barricade.networkGame && ! Barricade.networkGameMoveHelpAllowed)
                moveHelpCheckBoxMenuItem.setEnabled(false);
            else
                moveHelpCheckBoxMenuItem.setEnabled(true);
        }
        moveHelpCheckBoxMenuItem.setSelected(Barricade.moveHelpOption);
        moveHelpCheckBoxMenuItem.setText(Barricade.messages.getString("menu_move_help"));
        moveHelpCheckBoxMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK));
        moveHelpCheckBoxMenuItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        Barricade.moveHelpOption = ((JCheckBoxMenuItem)event.getSource()).getState();
                        // Applies the new setting at once to the possible-destination blinking
                        // before persisting it.
                        updatePDBlinkerStatus();
                        Initializer.updatePropertyFile();
                    }
                });
        optionsMenu.add(moveHelpCheckBoxMenuItem);

        coloredHandCheckBoxMenuItem = new JCheckBoxMenuItem();
        coloredHandCheckBoxMenuItem.setSelected(Barricade.coloredHandOption);
        coloredHandCheckBoxMenuItem.setText(Barricade.messages.getString("menu_colored_hand"));
        coloredHandCheckBoxMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
        coloredHandCheckBoxMenuItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        Barricade.coloredHandOption = ((JCheckBoxMenuItem)event.getSource()).getState();
                        // Hand images and cursors depend on this option, so they are rebuilt
                        // immediately.
                        Barricade.barricade.updateHandImagesAndCursors();
                        Initializer.updatePropertyFile();
                    }
                });
        optionsMenu.add(coloredHandCheckBoxMenuItem);

        stateBarCheckBoxMenuItem = new JCheckBoxMenuItem();
        stateBarCheckBoxMenuItem.setSelected(Barricade.displayStateBarOption);
        stateBarCheckBoxMenuItem.setText(Barricade.messages.getString("menu_display_state_bar"));
        stateBarCheckBoxMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK));
        stateBarCheckBoxMenuItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        Barricade.displayStateBarOption = ((JCheckBoxMenuItem)event.getSource()).getState();
                        Initializer.updatePropertyFile();
                    }
                });
        optionsMenu.add(stateBarCheckBoxMenuItem);

        botMovesSpeedMenu = new JMenu(Barricade.messages.getString("menu_bot_moves_speed_menu"));
        JPanel sliderBox = new JPanel();
        sliderBox.setLayout(new FlowLayout());
        // Range 100 to 1500 with snapping to ticks every 50, so values land on multiples of 50;
        // the start value comes from Barricade.botMovesSpeed.
        botMovesSpeedSlider = new JSlider(100, 1500, Barricade.botMovesSpeed);
        botMovesSpeedSlider.setMajorTickSpacing(100);
        botMovesSpeedSlider.setMinorTickSpacing(50);
        botMovesSpeedSlider.setPaintTicks(true);
        botMovesSpeedSlider.setSnapToTicks(true);
        botMovesSpeedSlider.addChangeListener(new ChangeListener()
                {
                    public void stateChanged(ChangeEvent event)
                    {
                        int newBotMovesSpeedValue = ((JSlider)event.getSource()).getValue();
                        // Only changes that differ from the stored speed are saved, so a change
                        // event that repeats the current value does not rewrite the property file.
                        if(newBotMovesSpeedValue != Barricade.botMovesSpeed)
                        {
                            updateBotMovesSpeed(newBotMovesSpeedValue);
                        }
                    }
                });
        sliderBox.add(botMovesSpeedSlider);
        // Lets the mouse wheel over the slider panel move the slider, with a step of 10.
        sliderBox.addMouseWheelListener(new MouseWheelAdapter(botMovesSpeedSlider, 10, Barricade.logger));
        // Final copies of the freshly built menus and slider for the button listeners, so a button
        // closes and resets the components it was built with, even though the fields are replaced
        // on each rebuild.
        final JMenu builtOptionsMenu = optionsMenu, builtBotMovesSpeedMenu = botMovesSpeedMenu;
        final JSlider builtBotMovesSpeedSlider = botMovesSpeedSlider;
        JButton okButton = new JButton();
        okButton.setText(Barricade.messages.getString("menu_bot_moves_speed_ok_button"));
        okButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        // The slider sits in a panel inside a submenu, so closing both popups and
                        // deselecting the options menu is what dismisses the whole menu.
                        builtBotMovesSpeedMenu.getPopupMenu().setVisible(false);
                        builtOptionsMenu.getPopupMenu().setVisible(false);
                        builtOptionsMenu.setSelected(false);
                    }
                });
        sliderBox.add(okButton);
        JButton resetButton = new JButton();
        resetButton.setText(Barricade.messages.getString("menu_bot_moves_speed_reset_button"));
        resetButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        // Setting the value fires the slider's change listener, which saves 600 if
                        // it differs from the current speed.
                        builtBotMovesSpeedSlider.setValue(600);  // Default bot moves speed
                    }
                });
        sliderBox.add(resetButton);
        botMovesSpeedMenu.add(sliderBox);
        optionsMenu.add(new JSeparator());
        optionsMenu.add(botMovesSpeedMenu);

        add(optionsMenu);

        if(soundMenu != null)
            remove(soundMenu);

        soundMenu = new JMenu();
        soundMenu.setText(Barricade.messages.getString("menu_sound"));
        if(Barricade.locale.equals(Locale.FRENCH))
            soundMenu.setMnemonic('S');
        if(Barricade.locale.equals(Locale.ENGLISH))
            soundMenu.setMnemonic('S');

        soundEffectsCheckBoxMenuItem = new JCheckBoxMenuItem();
        soundEffectsCheckBoxMenuItem.setSelected(Barricade.soundEffectsOption);
        soundEffectsCheckBoxMenuItem.setText(Barricade.messages.getString("menu_sound_effects"));
        soundEffectsCheckBoxMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK));
        soundEffectsCheckBoxMenuItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        Barricade.soundEffectsOption = ((JCheckBoxMenuItem)event.getSource()).getState();
                        Initializer.updatePropertyFile();
                    }
                });
        soundMenu.add(soundEffectsCheckBoxMenuItem);

        musicCheckBoxMenuItem = new JCheckBoxMenuItem();
        musicCheckBoxMenuItem.setSelected(Barricade.musicOption);
        musicCheckBoxMenuItem.setText(Barricade.messages.getString("menu_music"));
        musicCheckBoxMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK));
        musicCheckBoxMenuItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        Barricade.musicOption = ((JCheckBoxMenuItem)event.getSource()).getState();
                        updateMusicStatus();
                        Initializer.updatePropertyFile();
                    }
                });
        soundMenu.add(musicCheckBoxMenuItem);

        musicMenu = new JMenu(Barricade.messages.getString("menu_music_menu"));
        musicMenuItems = new JRadioButtonMenuItem[musicStrings.length];
        musicButtonGroup = new ButtonGroup();
        for(int index=0; index<musicStrings.length; index++)
        {
            musicMenuItems[index] = new JRadioButtonMenuItem();
            // An unregistered copy can only pick the music whose key is hip_hop_musicId; every
            // other music item is greyed out.
            if(!Barricade.isRegistered && ! musicKeys[index].equals("hip_hop_musicId"))
                musicMenuItems[index].setEnabled(false);
            musicMenuItems[index].setText(musicStrings[index]);
            // The item whose key matches the saved music option starts selected;
            // getSelectedMusicKey later reads the choice from these items.
            if(Barricade.musicIdOption.compareTo(musicKeys[index]) == 0)
                musicMenuItems[index].setSelected(true);
            musicMenuItems[index].setActionCommand(musicKeys[index]);
            musicMenuItems[index].addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent event)
                        {
                            String newMusicKey = event.getActionCommand();
                            // Reselecting the music already in use does nothing; otherwise the
                            // music playing in a running game is refreshed and the new key saved.
                            if(! Barricade.musicIdOption.equals(newMusicKey))
                            {
                                updateMusicStatus();
                                Barricade.musicIdOption = newMusicKey;
                                Initializer.updatePropertyFile();
                            }
                        }
                    });
            musicButtonGroup.add(musicMenuItems[index]);
            musicMenu.add(musicMenuItems[index]);
        }
        soundMenu.add(new JSeparator());
        soundMenu.add(musicMenu);

        add(soundMenu);

        if(appearanceMenu != null)
            remove(appearanceMenu);

        appearanceMenu = new JMenu();
        appearanceMenu.setText(Barricade.messages.getString("menu_appearance"));
        if(Barricade.locale.equals(Locale.FRENCH))
            appearanceMenu.setMnemonic('A');
        if(Barricade.locale.equals(Locale.ENGLISH))
            appearanceMenu.setMnemonic('A');
        // Skin changes go through loadBoard, so the skin submenu is also locked during network
        // games so the board is not rebuilt mid-game.
        appearanceMenu.setEnabled(! TestWindow.testSessionInProgress);  // Must not change board size at runtime when test session is active !

        boardSizeMenuItem = new JMenuItem();
        boardSizeMenuItem.setText(Barricade.messages.getString("menu_window_size"));
        boardSizeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK));
        boardSizeMenuItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        // Opens the dialog that changes the board size; reloadBoardForResizing is
                        // the entry point used when that size changes.
                        Barricade.barricade.displayGraphicsDialog();
                    }
                });
        appearanceMenu.add(boardSizeMenuItem);

        skinMenu = new JMenu();
        skinMenu.setText(Barricade.messages.getString("menu_skin_menu"));
        skinMenu.setEnabled(! Barricade.networkGame);

        skinMenuItems = new JRadioButtonMenuItem[skinStrings.length];
        skinButtonGroup = new ButtonGroup();
        for(int index=0; index<skinStrings.length; index++)
        {
            skinMenuItems[index] = new JRadioButtonMenuItem();
            // Unregistered copies may only choose skins whose checksum Initializer authorizes.
            if(!Barricade.isRegistered && ! Initializer.isAuthorizedSkinChecksum(skinChecksums[index]))
                skinMenuItems[index].setEnabled(false);
            skinMenuItems[index].setText(skinStrings[index]);
            skinMenuItems[index].setActionCommand(Long.toString(skinChecksums[index]));
            skinMenuItems[index].addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        String cmd = event.getActionCommand();
                        long skinChecksum = new Long(cmd).longValue();
                        // A skin change reloads the current board with the new skin, with the same
                        // confirmation as a board change.
                        loadBoard(lastSelectedBoardChecksum, skinChecksum);
                    }
                });
            if(skinChecksums[index] == lastSelectedSkinChecksum)
                skinMenuItems[index].setSelected(true);
            skinButtonGroup.add(skinMenuItems[index]);
            skinMenu.add(skinMenuItems[index]);
        }
        appearanceMenu.add(new JSeparator());
        appearanceMenu.add(skinMenu);

        languageMenu = new JMenu(Barricade.messages.getString("menu_language_menu"));
        languageMenuItems = new JRadioButtonMenuItem[localeStrings.length];
        localeButtonGroup = new ButtonGroup();
        for(int index=0; index<localeStrings.length; index++)
        {
            languageMenuItems[index] = new JRadioButtonMenuItem();
            languageMenuItems[index].setText(localeStrings[index]);
            // The active language is marked by comparing Locale objects, while the action command
            // carries the display name that loadLocale looks up again.
            if(Barricade.locale.equals(locales[index]))
                languageMenuItems[index].setSelected(true);
            languageMenuItems[index].setActionCommand(localeStrings[index]);
            languageMenuItems[index].addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        loadLocale(event);
                    }
                });
            localeButtonGroup.add(languageMenuItems[index]);
            languageMenu.add(languageMenuItems[index]);
        }
        appearanceMenu.add(new JSeparator());
        appearanceMenu.add(languageMenu);

        add(appearanceMenu);

        if(aboutMenu != null)
            remove(aboutMenu);

        aboutMenu = new JMenu();
        aboutMenu.setText(Barricade.messages.getString("menu_about"));
        if(Barricade.locale.equals(Locale.FRENCH))
            aboutMenu.setMnemonic('r');
        if(Barricade.locale.equals(Locale.ENGLISH))
            aboutMenu.setMnemonic('b');

        welcomeMenuItem = new JMenuItem();
        welcomeMenuItem.setText(Barricade.messages.getString("menu_welcome"));
        welcomeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK));
        welcomeMenuItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        Barricade.displayFirstTimeWindow();
                    }
                });
        aboutMenu.add(welcomeMenuItem);

        helpMenuItem = new JMenuItem();
        helpMenuItem.setText(Barricade.messages.getString("menu_help"));
        // Help is bound to F1 with no modifier, unlike the Ctrl shortcuts on the other items.
        helpMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        helpMenuItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        Barricade.displayHelpWindow();
                    }
                });
        aboutMenu.add(helpMenuItem);

        featuresMenuItem = new JMenuItem();
        featuresMenuItem.setText(Barricade.messages.getString("menu_features"));
        featuresMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK));
        featuresMenuItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        UpdateSystem.visitBlockedFeaturesURL();
                    }
                });
        aboutMenu.add(new JSeparator());
        aboutMenu.add(featuresMenuItem);

        checkUpdateMenuItem = new JMenuItem();
        checkUpdateMenuItem.setText(Barricade.messages.getString("menu_check_update"));
        checkUpdateMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK));
        checkUpdateMenuItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        // The true argument is passed to the update check that runs in the
                        // background; the menu returns at once.
                        UpdateSystem.checkForProgramNewVersionAvailabilityBackground(true);
                    }
                });
        aboutMenu.add(checkUpdateMenuItem);

        versionMenuItem = new JMenuItem();
        versionMenuItem.setText(Barricade.messages.getString("menu_version"));
        versionMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
        versionMenuItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        Barricade.displayVersionDialog();
                    }
                });
        aboutMenu.add(versionMenuItem);

        add(aboutMenu);

        // The test menu only exists when Barricade.enableTestMenu is set; otherwise no test items
        // are built.
        if(Barricade.enableTestMenu)
        {
            if(testMenu != null)
                remove(testMenu);
            testMenu = new JMenu();
            testMenu.setText("Test");
            if(Barricade.locale.equals(Locale.FRENCH))
                testMenu.setMnemonic('T');
            if(Barricade.locale.equals(Locale.ENGLISH))
                testMenu.setMnemonic('T');

            startAiTestSessionMenuItem = new JMenuItem();
            startAiTestSessionMenuItem.setText("Tester l'IA (sans hasard)");
            // Listeners are only attached when the action is allowed, so a disabled item has no
            // listener at all; starting needs the loaded state and no session, stopping needs a
            // running session.
            if(TestWindow.testSessionInProgress)
                startAiTestSessionMenuItem.setEnabled(false);
            else
                if(newState == StateMachine.STATE_LOADED)
                    startAiTestSessionMenuItem.addActionListener(new ActionListener()
                        {
                            public void actionPerformed(ActionEvent event)
                            {
                                // false starts the session without randomness, true in the next
                                // item with it, matching the item labels.
                                TestWindow.startAiTestSession(false);
                            }
                        });
                else
                    startAiTestSessionMenuItem.setEnabled(false);
            testMenu.add(startAiTestSessionMenuItem);

            startRandomAiTestSessionMenuItem = new JMenuItem();
            startRandomAiTestSessionMenuItem.setText("Tester l'IA (avec hasard)");
            if(TestWindow.testSessionInProgress)
                startRandomAiTestSessionMenuItem.setEnabled(false);
            else
                if(newState == StateMachine.STATE_LOADED)
                    startRandomAiTestSessionMenuItem.addActionListener(new ActionListener()
                        {
                            public void actionPerformed(ActionEvent event)
                            {
                                TestWindow.startAiTestSession(true);
                            }
                        });
                else
                    startRandomAiTestSessionMenuItem.setEnabled(false);
            testMenu.add(startRandomAiTestSessionMenuItem);

            stopAiTestSessionMenuItem = new JMenuItem();
            stopAiTestSessionMenuItem.setText("Arrêter le test");
            if(TestWindow.testSessionInProgress)
                stopAiTestSessionMenuItem.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent event)
                        {
                            TestWindow.stopAiTestSession();
                        }
                    });
            else
                stopAiTestSessionMenuItem.setEnabled(false);
            testMenu.add(stopAiTestSessionMenuItem);

            add(testMenu);
        }
    }

    /**
     * Stores the new speed in pixels per second and persists it; the slider listener only calls
     * this when the value really changed.
     */
    private void updateBotMovesSpeed(int newBotMovesSpeedValue)
    {
        Barricade.logger.finest("New bot moves speed value (pixels per seconds): " + newBotMovesSpeedValue);
        Barricade.botMovesSpeed = newBotMovesSpeedValue;
        Initializer.updatePropertyFile();
    }

    private void endProgram(ActionEvent event)
    {
        // Quitting goes through the main window's terminateProgram, whatever the current game
        // state.
        Barricade.barricade.terminateProgram();
    }

    public void connectToServer()
    {
        // The second argument true is passed to the dialog's constructor; any connection is made
        // by the dialog, not here.
        GameServerConnectDialog d = new GameServerConnectDialog(mainFrame, true);
        d.setVisible(true);
    }

    public void createServerAndConnect()
    {
    	// Precondition: no local game server may exist yet; the network menu holding this item can
    	// only be used when not connected.
    	if(Barricade.localServer)
    		throw new IllegalStateException("There should not be any Game Server at this point !");
    	
        CreateServerDialog d = new CreateServerDialog(mainFrame, true);
        d.setVisible(true);
        
        // Barricade.localServer is read again after the dialog; if the dialog created a server,
        // the player joins it on localhost with the server's own port, access password and admin
        // password.
        if(Barricade.localServer)  // Let's play with myself !
        {
        	NetworkGame.connectToServer(null, Barricade.networkPlayerName, "localhost", Barricade.gameServer.getPort(), Barricade.gameServer.getAccessPassword(), Barricade.gameServer.getAdminPassword());
        }
    }

    /**
     * Flow: list saved slots, let the player pick one, check its board and skin, load that board,
     * restore the saved state, then start through newGame(false). Any failed step beeps, explains
     * in a dialog where needed, and returns without starting a game.
     */
    public void loadSavedGame()
    {
        Barricade.logger.finest("Loading a saved game");
        SavedGameFile savedGameFiles[] = Initializer.loadSavedGameFiles();

        // loadSavedGameFiles returns one entry per slot, with null for empty slots; the dialog
        // only opens if at least one slot holds a save.
        boolean allNullSavedGameFiles = true;
        for(int i=0; i<savedGameFiles.length; i++)
        {
            if(savedGameFiles[i] != null)
            {
                allNullSavedGameFiles = false;
                break;
            }
        }

        if(allNullSavedGameFiles)
        {
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog(
                    Barricade.barricade, 
                    Barricade.messages.getString("save_and_load_dialog_no_saved_game_msg"), 
                    Barricade.messages.getString("info_dialog_title"), 
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        SaveAndLoadGameDialog d = new SaveAndLoadGameDialog(Barricade.barricade, false, savedGameFiles);
        SavedGameFile selectedSavedGameFile = d.getSelectedSavedGameFile();
        // A null selection means the player closed the dialog without choosing, so nothing
        // happens.
        if(selectedSavedGameFile == null)
        {
            return;
        }

        long boardChecksum = selectedSavedGameFile.getBoardChecksum();
        long skinChecksum = selectedSavedGameFile.getSkinChecksum();
        // The save stores checksums; both must still exist in the loaded board and skin maps,
        // otherwise the game cannot be rebuilt.
        if(! (Barricade.boardFiles.containsKey(boardChecksum) && Barricade.skinFiles.containsKey(skinChecksum)))
        {
            Barricade.logger.finest("Saved game to load uses a board or skin which does not exist : board :" + boardChecksum + " skin : " + skinChecksum);
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog(
                        Barricade.barricade,
                        Barricade.messages.getString("save_and_load_dialog_load_error_msg"),
                        Barricade.messages.getString("error_dialog_title"),
                        JOptionPane.ERROR_MESSAGE);
            return;
        }

        // An unregistered copy refuses a save on an unauthorized board, but only replaces an
        // unauthorized skin with a fixed default checksum and keeps loading.
        if(!Barricade.isRegistered)
        {
            if(! Initializer.isAuthorizedBoardChecksum(true, boardChecksum))
            {
                Barricade.logger.finest("Saved game to load uses a blocked board in this unregistered version: " + boardChecksum);
                Toolkit.getDefaultToolkit().beep();
                JOptionPane.showMessageDialog(
                            Barricade.barricade,
                            Barricade.messages.getString("save_and_load_dialog_load_not_authorized_error_msg"),
                            Barricade.messages.getString("error_dialog_title"),
                            JOptionPane.ERROR_MESSAGE);
                return;
            }
            if(! Initializer.isAuthorizedSkinChecksum(skinChecksum))
            {
                Barricade.logger.finest("Saved game to load uses a blocked skin in this unregistered version: " + skinChecksum + " -> using default one instead.");
                skinChecksum = 48389939326L;  // Default skin
            }
        }

        // loadBoard replaces Barricade.game, so it must run before the saved state is read; it
        // returns false when the player declines to stop a running game.
        if(!loadBoard(boardChecksum, skinChecksum))
        {
            Barricade.logger.finest("User finally does not want to interrupt current game for loading a saved game");
            return;
        }

        // Uses the player count of the newly loaded board; a null result means the saved state
        // could not be restored.
        StartParameters startParams = Initializer.loadSavedGameState(selectedSavedGameFile, Barricade.game.getNPlayers());
        if(startParams == null)
        {
            Barricade.logger.finest("Error loading game state from saved game file : " + selectedSavedGameFile);
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog(
                        Barricade.barricade,
                        Barricade.messages.getString("save_and_load_dialog_load_error_msg"),
                        Barricade.messages.getString("error_dialog_title"),
                        JOptionPane.ERROR_MESSAGE);
            return;
        }
        else
        {
            Barricade.startParameters = startParams;
            // false skips the register invitation; newGame(boolean) then lays out the saved pawn
            // positions and resumes before or after the dice roll.
            newGame(false);  // Will trigger appropriate start
        }
    }

    /**
     * Saves the current game into a slot the player chooses; the dice or action state is stored as
     * whether the dice were already rolled, so loading can resume at the right step.
     */
    public void saveGame()
    {
        Barricade.logger.finest("Saving current game");
        // The slot list is read before taking the event section, so an error here leaves the
        // section untouched.
        SavedGameFile savedGameFiles[] = Initializer.loadSavedGameFiles();
        
        // The finally block releases the section on every exit: cancel, save error, success, or
        // the exception for an unexpected state.
        stateKeeper.takeEventGenerationSection();
        try
        {
            int state = stateKeeper.getCurrentState();
            boolean diceRolled;
            switch(state)
            {
                case StateMachine.STATE_DICE:  // Here: Saving game BEFORE rolling dice
                    diceRolled = false;
                    break;
                case StateMachine.STATE_ACTION:  // Here: Saving game AFTER rolling dice
                    diceRolled = true;
                    break;
                default:
                    // Only the dice and action states can be saved, the same states in which the
                    // save item can be enabled.
                    throw new IllegalStateException("It should not be possible to save a game in this state: " + state);
            }

            SaveAndLoadGameDialog d = new SaveAndLoadGameDialog(Barricade.barricade, true, savedGameFiles);
            SavedGameFile selectedSavedGameFile = d.getSelectedSavedGameFile();
            if(selectedSavedGameFile == null)
                return;

            try
            {
                // The game is stored with the current board and skin checksums so loadSavedGame
                // can find both files again.
                Initializer.saveGame(selectedSavedGameFile, Barricade.game, Barricade.boardIdOption, Barricade.skinIdOption, diceRolled);
            }
            catch(Exception e)
            {
                Barricade.logger.finest("ERRROR saving the current game : " + e.getClass().getName() + " : " + e.getMessage());
                Toolkit.getDefaultToolkit().beep();
                JOptionPane.showMessageDialog(
                            Barricade.barricade, 
                            Barricade.messages.getString("save_and_load_dialog_save_error_msg"), 
                            Barricade.messages.getString("error_dialog_title"), 
                            JOptionPane.ERROR_MESSAGE);
                return;
            }
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog(
                        Barricade.barricade, 
                        Barricade.messages.getString("save_and_load_dialog_save_confirmation_msg"), 
                        Barricade.messages.getString("info_dialog_title"), 
                        JOptionPane.INFORMATION_MESSAGE);
        }
        finally
        {
            stateKeeper.releaseEventGenerationSection();
        }
    }

    /**
     * Starts a game from the start dialog, or from the test window during an AI test session.
     * Preconditions: a game must be loaded and, for an unregistered copy, the selected board must
     * be authorized for local play; both failures throw IllegalStateException. The event section
     * taken here is either released on cancel or followed by the game-started event.
     */
    public void newGame()
    {
        if(Barricade.game == null)
        {
            throw new IllegalStateException("Game is not initialized");
        }

        if(!Barricade.isRegistered && ! Initializer.isAuthorizedBoardChecksum(true, Barricade.boardIdOption))  // For local game
        {
            throw new IllegalStateException("Should not have an unauthorized board for local game selected at this moment");
        }

        stateKeeper.takeEventGenerationSection();

        if(! TestWindow.testSessionInProgress)
        {
            StartParameters startParams = new StartDialog(mainFrame, Barricade.messages.getString("start_dialog_title"), Barricade.game.getNPlayers()).getStartParameters();
            // Cancelling the start dialog releases the section and leaves the loaded board as it
            // was.
            if(startParams.isValidated())
            {
                Barricade.startParameters = startParams;
                // If the register invitation returns false the start is abandoned, but
                // Barricade.startParameters already holds the new settings.
                if(! RegisterInvitationDialog.displayRegisterInvitationIfNeeded(true))
                {
                    stateKeeper.releaseEventGenerationSection();
                    return;
                }

                int startingPlayer = Barricade.startParameters.getStartingPlayer();
                // -1 means no starting player was chosen; seats are drawn at random until one with
                // a player name comes up. Example: with four seats and names only in seats 0 and
                // 2, draws of 1 or 3 are retried.
                if(startingPlayer == -1)  // If none selected
                {
                    startingPlayer = 0;
                    Random random = new Random();
                    // Be sure a player is present from slot chosen
                    do
                    {
                        startingPlayer = random.nextInt(Barricade.game.getNPlayers());
                    }
                    while(Barricade.startParameters.getPlayerName(startingPlayer) == null);
                }
                Barricade.game.initialize(Barricade.startParameters.getPlayerNames(), 
                                          Barricade.startParameters.getPlayerTypes(), 
                                          Barricade.startParameters.getPlayerTeams(), 
                                          startingPlayer,
                                          Barricade.startParameters.getDiceValue());
                // Pawns are laid out after initialize so they match the players just set up.
                Barricade.game.layoutPawns(false);
                String musicKey = getSelectedMusicKey();
                // Every music is stopped before the selected one is looped, so two tracks never
                // play at once.
                stopMusics();
                if(Barricade.musicOption)
                    Barricade.soundManager.loopSound(musicKey, 0);

                stateKeeper.notifyNewEvent(StateMachine.EVENT_GAME_STARTED);
            }
            else
                stateKeeper.releaseEventGenerationSection();
        }
        else
        {
            // During a test session the test window sets up the players instead of the start
            // dialog.
            Barricade.testWindow.initTestGame(Barricade.game);
            Barricade.game.layoutPawns(false);
            String musicKey = getSelectedMusicKey();
            stopMusics();
            if(Barricade.musicOption)
                Barricade.soundManager.loopSound(musicKey, 0);

            stateKeeper.notifyNewEvent(StateMachine.EVENT_GAME_STARTED);
        }
    }

    /**
     * Lance une partie à partir de Barricade.startParameters (éventuellement restaurée d'une sauvegarde).
     */
    public void newGame(boolean registerInvitationShouldBeDisplayed)
    {
        if(Barricade.game == null)
        {
            throw new IllegalStateException("Game is not initialized");
        }

        if(!Barricade.isRegistered && ! Initializer.isAuthorizedBoardChecksum(true, Barricade.boardIdOption))  // For local game
        {
            throw new IllegalStateException("Should not have an unauthorized board for local game selected at this moment");
        }

        if(registerInvitationShouldBeDisplayed &&
           !RegisterInvitationDialog.displayRegisterInvitationIfNeeded(true))
                return;

        stateKeeper.takeEventGenerationSection();
        
        // Same random choice of a starting seat as newGame(): draws are repeated until a seat with
        // a name is found.
        int startingPlayer = Barricade.startParameters.getStartingPlayer();
        if(startingPlayer == -1)  // If none selected
        {
            startingPlayer = 0;
            Random random = new Random();
            // Be sure a player is present from slot chosen
            do
            {
                startingPlayer = random.nextInt(Barricade.game.getNPlayers());
            }
            while(Barricade.startParameters.getPlayerName(startingPlayer) == null);
        }
        Barricade.game.initialize(Barricade.startParameters.getPlayerNames(), 
                                  Barricade.startParameters.getPlayerTypes(), 
                                  Barricade.startParameters.getPlayerTeams(), 
                                  startingPlayer,
                                  Barricade.startParameters.getDiceValue());
        
        String musicKey = getSelectedMusicKey();
        stopMusics();
        if(Barricade.musicOption)
            Barricade.soundManager.loopSound(musicKey, 0);

        // For a saved game the stored stone and player pawn positions replace the default layout;
        // layoutPawns returns the pawn that was in hand at save time, if any, and it is kept in
        // the start parameters.
        if(Barricade.startParameters.isFromSavedGame())
        {
            Pawn handyPawn = Barricade.game.layoutPawns(Barricade.startParameters.getStonePawnsCoords(), Barricade.startParameters.getPlayerPawnsCoords());
            if(handyPawn != null)
            {
                Barricade.logger.finest("Restoring a game with a handy pawn ");
                Barricade.startParameters.setHandyPawn(handyPawn);
            }
            else
                Barricade.logger.finest("Restoring a game with no handy pawn");

            // A dice value of 0 means the save was made before rolling, so play resumes at the
            // roll; any other value resumes after the roll with that value.
            if(Barricade.startParameters.getDiceValue() == 0)
            {
                Barricade.logger.finest("Restoring a game with dice to be rolled");
                stateKeeper.notifyNewEvent(StateMachine.EVENT_GAME_STARTED);  // Will trigger appropriate start
            }
            else
            {
                Barricade.logger.finest("Restoring a game with dice already rolled (with " + Barricade.startParameters.getDiceValue() + " value)");
                stateKeeper.notifyNewEvent(StateMachine.EVENT_DICE_ROLLED);  // Will trigger appropriate start
            }
        }
        else
        {
            Barricade.game.layoutPawns(false);
            stateKeeper.notifyNewEvent(StateMachine.EVENT_GAME_STARTED);
        }
    }

    /**
     * Reads the selection straight from the radio items; returns -1 when no music item is
     * selected.
     */
    private int getSelectedMusicIndex()  // Updated directly with GUI
    {
        for(int index=0; index<musicMenuItems.length; index++)
        {
            if(musicMenuItems[index].isSelected())
                return index;
        }
        return -1;
    }

    public String[] getBoardNames()
    {
        return boardStrings;
    }

    /**
     * Returns the name of the selected board radio item, or null when none is selected, for
     * example before any board is loaded.
     */
    public String getSelectedBoardName()  // Updated directly with GUI
    {
        for(int index=0; index<boardMenuItems.length; index++)
        {
            if(boardMenuItems[index].isSelected())
                return boardStrings[index];
        }
        return null;
    }

    /**
     * Maps the selected radio item back to its key through the shared index of musicMenuItems and
     * musicKeys.
     */
    public String getSelectedMusicKey()  // Updated directly with GUI
    {
        return musicKeys[getSelectedMusicIndex()];
    }

    /**
     * Switches language: finds the Locale by the clicked display name, loads its message bundle,
     * reloads board and skin files so their localized names and order follow, saves the choice,
     * then asks open windows and the title to refresh.
     */
    public void loadLocale(ActionEvent event)
    {
        stateKeeper.takeEventGenerationSection();
        
        String localeName = event.getActionCommand();
        int localeIndex = findStringIndex(localeStrings, localeName);
        Barricade.messages = ResourceBundle.getBundle("barricade.locale.strings", locales[localeIndex]);
        Barricade.locale = locales[localeIndex];
        
        // Board and skin files are reloaded before their name arrays are rebuilt, so sorting uses
        // the new language's names.
        Barricade.boardFiles = Initializer.loadResourceFiles(Initializer.BOARDS);
        updateBoardsInfo();
        Barricade.skinFiles = Initializer.loadResourceFiles(Initializer.SKINS);
        updateSkinsInfo();

        Initializer.updatePropertyFile();
        // The refresh event is notified only after messages and name arrays are updated, so
        // anything rebuilt from it already sees the new language.
        stateKeeper.notifyNewEvent(StateMachine.EVENT_REFRESH);

        /*
         * "Redémarrage" des fenêtres "volantes" actives.
         */
        if(Barricade.firstTimeDialog != null)
            Barricade.firstTimeDialog.updateLocale();
        if(Barricade.helpFrame != null)
            Barricade.helpFrame.updateLocale(Barricade.messages.getString("help_dialog_title"), Initializer.getMainHelpUrl(Barricade.locale));
        if(Barricade.versionDialog != null)
            Barricade.versionDialog.updateLocale();
        // The game server window is only refreshed while connected, even if it exists otherwise.
        if(Barricade.connectedToServer && Barricade.gameServerFrame != null)
            Barricade.gameServerFrame.updateLocale();
        
        /*
         * Rafraichissement du composant contenant le titre et la barre des menus
         * (i.e: la Barricade elle-même).
         */
        Barricade.barricade.updateTitle();
    }

    /**
     * Sert quand la taille du plateau de jeu a varié.
     */
    public void reloadBoardForResizing()
    {
        stateKeeper.takeEventGenerationSection();

        Barricade.game = GameFactory.createGameFromBoardFile(Barricade.boardFiles.get(lastSelectedBoardChecksum).getPath(), Barricade.currentSkin);
        Barricade.game.layoutPawns(true);
        stateKeeper.notifyNewEvent(StateMachine.EVENT_BOARD_LOADED);
    }


    /**
     * Rechargement du plateau en cours de partie.
     *
     * Occasion de demander une confirmation (et de restaurer les composants graphiques même si user dit "Non").
     */
    public boolean loadBoard(long boardChecksum, long skinChecksum)
    {
        stateKeeper.takeEventGenerationSection();

        switch(stateKeeper.getCurrentState())
        {
            case StateMachine.STATE_DICE:
            case StateMachine.STATE_ACTION:
            {
                // Only the dice and action states count as a running game; in any other state the
                // board changes without asking.
                int choice = JOptionPane.showConfirmDialog(
                                mainFrame,
                                Barricade.messages.getString("confirm_dialog_stop_game"),
                                Barricade.messages.getString("confirm_dialog_title"), 
                                JOptionPane.YES_NO_OPTION, 
                                JOptionPane.QUESTION_MESSAGE);
                // Swing has already moved the radio selection to the clicked item, so on No the
                // board and skin items of the still loaded files are selected again before
                // returning. Closing the dialog without answering does not count as No.
                if(choice == JOptionPane.NO_OPTION)
                {
                    int boardIndex = findStringIndex(boardStrings, Barricade.boardFiles.get(lastSelectedBoardChecksum).getLocalizedName());
                    int skinIndex = findStringIndex(skinStrings, Barricade.skinFiles.get(lastSelectedSkinChecksum).getLocalizedName());

                    boardMenuItems[boardIndex].setSelected(true);
                    skinMenuItems[skinIndex].setSelected(true);
                    stateKeeper.releaseEventGenerationSection();
                    return false;
                }
                break;
            }
            default:
                break;
        }

        // From here on the choice is committed: the fields and the saved board and skin options
        // all point to the new checksums.
        lastSelectedBoardChecksum = boardChecksum;
        lastSelectedSkinChecksum = skinChecksum;

        BoardFile boardFile = (BoardFile) Barricade.boardFiles.get(lastSelectedBoardChecksum);
        SkinFile skinFile = (SkinFile) Barricade.skinFiles.get(lastSelectedSkinChecksum);

        Barricade.boardIdOption = lastSelectedBoardChecksum;
        Barricade.skinIdOption = lastSelectedSkinChecksum;
        if(!Barricade.isRegistered)
        {
            // For an unregistered copy the chosen files themselves are checked; an unauthorized
            // file ends the program inside that call.
            checkForAuthorizedResourceFiles(boardFile.getPath(), skinFile.getPath());
        }

        Barricade.logger.finest("Loading " + skinFile.getLocalizedName() + " skin...");
        Skin newSkin = SkinFactory.createSkinFromSkinFile(skinFile.getChecksum(), skinFile.getPath());
        // When a skin is already in use, the new skin is scaled so its cells keep the current
        // on-screen width. Example: current cells 40 pixels wide and new skin originally 50 gives
        // 100 * 40 / 50 = 80, so the new skin is shown at 80 percent and that factor becomes the
        // saved zoom.
        if(Barricade.currentSkin != null)  /* Can be null on first load */
        {
            /*
             * Preventing size difference between board and pawns (e.g: pawns too big for a normally sized board).
             *
             * Déterminer le facteur de zoom des skins et l'appliquer au nouveau skin.
             */
            int current_cell_x_size = Barricade.currentSkin.getXCellSize();
            Barricade.logger.finest("loadBoard: old skin current X cell size: " + current_cell_x_size + " which is factor " + Barricade.zoomFactorOption);
            double new_zoom_factor = 100 * current_cell_x_size/(double)newSkin.getOriginalXCellSize();
            Barricade.logger.finest("loadBoard: new skin orig X cell size: " + newSkin.getOriginalXCellSize() + ", will use new factor " + new_zoom_factor);
            newSkin.resizeAllImages(new_zoom_factor);
            Barricade.logger.finest("loadBoard: new skin current X cell size is now " + newSkin.getXCellSize());
            Barricade.zoomFactorOption = new_zoom_factor;
        }
        Barricade.currentSkin = newSkin;
        Barricade.barricade.updateHandImagesAndCursors();

        Barricade.logger.finest("Loading " + boardFile.getLocalizedName() + " board...");
        // The game is built once here so the board size is known; it is built again below after
        // the final resize so it uses the resized skin.
        Barricade.game = GameFactory.createGameFromBoardFile(boardFile.getPath(), Barricade.currentSkin);
        // A saved zoom of -1 means no zoom was ever chosen: the best zoom for the screen is
        // computed from the board's cell counts and capped at 100 percent, so the skin is never
        // enlarged beyond its original size.
        if(Barricade.zoomFactorOption == -1)  // Keyword "first time" => optimize display !
        {
            Barricade.logger.finest("First time the game is launched: trying to optimize display...");
            Board board = Barricade.game.getBoard();
            double bestZoom = ResizingDialog.computeBestSkinZoomForScreen(Barricade.currentSkin.getOriginalXCellSize(), board.getXSize(), board.getYSize());
            
            if(bestZoom > 100)
            {
                Barricade.logger.finest("Optimized zoom higher than 100 -> using 100");
                bestZoom = 100;
            }

            Barricade.currentSkin.resizeAllImages(bestZoom);
            Barricade.zoomFactorOption = bestZoom;
            
            Barricade.game = GameFactory.createGameFromBoardFile(boardFile.getPath(), Barricade.currentSkin);
        }
        else
        {
            Barricade.currentSkin.resizeAllImages(Barricade.zoomFactorOption);  // Note: must always be done (even at start)
            Barricade.game = GameFactory.createGameFromBoardFile(boardFile.getPath(), Barricade.currentSkin);
        }

        // The property file is written after the zoom factor is final, so the next start reuses it
        // instead of computing again.
        Initializer.updatePropertyFile();

        Barricade.game.layoutPawns(true);
        // Loading a board stops any music; music starts again only when a game starts.
        stopMusics();
        stateKeeper.notifyNewEvent(StateMachine.EVENT_BOARD_LOADED);
        return true;
    }

    /**
     * Checks the board and skin files of an unregistered copy; an unauthorized file shows an error
     * naming its absolute path and ends the program with status 1, and any exception during a
     * check also ends it with status 1 without a dialog.
     */
    private void checkForAuthorizedResourceFiles(File boardFile, File skinFile)
    {
        Barricade.logger.finest("Checking for authorized board file: " + boardFile.getName());
        try
        {
            // The board check gets true when not connected, as for local play; the skin check
            // takes no such flag.
            if(! Initializer.isAuthorizedBoardFile(! Barricade.connectedToServer, boardFile))
            {
                Toolkit.getDefaultToolkit().beep();
                JOptionPane.showMessageDialog(
                    mainFrame,
                    MessageFormat.format(Barricade.messages.getString("error_dialog_unauthorized_resource_file"), boardFile.getAbsolutePath()),
                    Barricade.messages.getString("error_dialog_title"),
                    JOptionPane.ERROR_MESSAGE);
                System.exit(1);
            }
        }
        catch(Exception e)
        {
            Barricade.logger.finest("Error checking for authorized board file: " + boardFile);
            System.exit(1);
        }

        Barricade.logger.finest("Checking for authorized skin file: " + skinFile.getName());
        try
        {
            if(! Initializer.isAuthorizedSkinFile(skinFile))
            {
                Toolkit.getDefaultToolkit().beep();
                JOptionPane.showMessageDialog(
                    mainFrame,
                    MessageFormat.format(Barricade.messages.getString("error_dialog_unauthorized_resource_file"), skinFile.getAbsolutePath()),
                    Barricade.messages.getString("error_dialog_title"),
                    JOptionPane.ERROR_MESSAGE);
                System.exit(1);
            }
        }
        catch(Exception e)
        {
            Barricade.logger.finest("Error checking for authorized skin file: " + skinFile);
            System.exit(1);
        }
    }

    /**
     * Loads the board picked by the test window, keeping the last selected skin and the saved zoom
     * factor; the chosen name is mapped to its checksum through the shared index of boardStrings
     * and boardChecksums.
     */
    public void loadBoardForTestSession()
    {
        String testBoardName = Barricade.testWindow.initTestBoard(boardStrings);
        int testBoardIndex = findStringIndex(boardStrings, testBoardName);
        lastSelectedBoardChecksum = boardChecksums[testBoardIndex];

        stateKeeper.takeEventGenerationSection();

        SkinFile skinFile = (SkinFile) Barricade.skinFiles.get(lastSelectedSkinChecksum);
        Barricade.currentSkin = SkinFactory.createSkinFromSkinFile(skinFile.getChecksum(), skinFile.getPath());
        Barricade.currentSkin.resizeAllImages(Barricade.zoomFactorOption);  // Note: must always be done (even at start)
        Barricade.barricade.updateHandImagesAndCursors();
        Barricade.game = GameFactory.createGameFromBoardFile(Barricade.boardFiles.get(lastSelectedBoardChecksum).getPath(), Barricade.currentSkin);
        Barricade.game.layoutPawns(true);
        stopMusics();
        stateKeeper.notifyNewEvent(StateMachine.EVENT_BOARD_LOADED);
    }

    /**
     * Linear search by exact string equality; returns the first matching index, or -1 when the
     * string is absent.
     */
    private int findStringIndex(String[] stringTable, String searchedString)
    {
        for(int index=0; index<stringTable.length; index++)
        {
            if(stringTable[index].compareTo(searchedString) == 0)
            {
                return index;
            }
        }
        return -1;
    }

    /**
     * Loads the board and skin stored in the saved options, with the same confirmation rules as
     * any board change.
     */
    public void loadDefaultBoard()
    {
        loadBoard(Barricade.boardIdOption, Barricade.skinIdOption);
    }

    /**
     * Chargement au besoin du premier plateau autorisé en local (version non enregistrée).
     */
    public void loadFirstAuthorizedBoardForLocalIfNeeded()
    {
        // Only acts for an unregistered copy whose saved board is not authorized for local play;
        // it then loads the first checksum of the local authorized list with the current skin.
        if(!Barricade.isRegistered && ! Initializer.isAuthorizedBoardChecksum(true, Barricade.boardIdOption))
        {
            loadBoard(Initializer.AUTHORIZED_BOARDS_CHECKSUMS_LOCAL[0], Barricade.skinIdOption);
        }
    }

    /**
     * Stops every known music by key, whether or not it is playing.
     */
    public void stopMusics()
    {
        for(int i=0; i<musicKeys.length; i++)
        {
            Barricade.soundManager.stopSound(musicKeys[i]);
        }
    }

    /**
     * Mise à jour de la musique après un changement d'option, si une partie est en cours.
     *
     */
    void updateMusicStatus()
    {
        stateKeeper.takeEventGenerationSection();
        switch(stateKeeper.getCurrentState())
        {
            case StateMachine.STATE_DICE:
            case StateMachine.STATE_ACTION:
                stopMusics();
                try
                {
                    // An interrupt only shortens the pause; the music is restarted either way.
                    Thread.sleep(1000);  /* Waiting a bit for Clip stop() to be ... visible */
                }
                catch(InterruptedException e)
                {
                }
                if(Barricade.musicOption)
                    Barricade.soundManager.loopSound(getSelectedMusicKey(), 0);
                break;
            default:
                break;
        }

        stateKeeper.releaseEventGenerationSection();
    }

    /**
     * Mise à jour du "clignotement" des possibilités de déplacement.
     *
     * Allumer ou éteindre le clignotement selon l'option, quand on attend un coup.
     */
    void updatePDBlinkerStatus()
    {
        stateKeeper.takeEventGenerationSection();
        switch(stateKeeper.getCurrentState())
        {
            case StateMachine.STATE_ACTION:
                if(Barricade.moveHelpOption)
                {
                    Pawn pawn = Barricade.game.getHandyPawn();
                    if(pawn != null && pawn instanceof PlayerPawn)
                        playBoard.startPossibleDestinationsBlinker();
                }
                else
                    playBoard.stopPossibleDestinationsBlinker();
                // The repaint happens whether blinking was started, stopped or left as it was.
                playBoard.repaint();  /* Status of possible destinations might have changed since last painting */
                break;
            default:
                break;
        }

        stateKeeper.releaseEventGenerationSection();
    }
}
