/*
 * Builds the main menu: a background, a header, an animated logo, two corner slots and several
 * scroll panels (main, level selection, settings, controls, options, help page, reset and
 * confirm). Only one panel is on the canvas at a time. Navigation items fire a code-53 event whose
 * data is {this, inner event}, and the inner codes are the cases handleEvent switches on. Each
 * case swaps panels on Assets.canvas by removing the possible previous ones and adding the target.
 * Saved games from Assets.savedGames() are kept in entries as Object[] {Player, Level}. They
 * decide whether the continue item and level panel exist, and deleting one rebuilds the level
 * list.
 */
package de.dordalix.game;

import java.util.Vector;

/**
 * The main menu screen with its panels for saved levels, settings,
 * controls, help and options.
 */
public final class MainMenu
extends Widget {

    private ValueField background;
    private ValueField header;
    private ValueField logo;

    // The root panel holding all the items in the main menu
    private ScrollPanel mainPanel;

    // The Panel used for the level selection
    private ScrollPanel levelPanel;
    // The Item used to display the continue-item
    private LabeledWidget continueItem;
    // The help page
    private PagedList helpPage;
    // The optionsPanel
    private ScrollPanel optionsPanel;
    // The Line Containing the Volume Slider in the settings tab
    private ProgressBar volumeSlider;

    /**
     * The settings panel opens the controls panel through code 44, and the controls panel's list
     * action goes back to settings through code 42.
     */
    private ScrollPanel settingsPanel;
    private ScrollPanel controlsPanel;

    // The panel offering the choices for a saved level
    private ScrollPanel resetPanel;
    /**
     * Both are created with a null action. Case 59 assigns their actions for whichever saved entry
     * was chosen.
     */
    private LabeledWidget yesItem;
    private LabeledWidget noItem;

    // The panel confirming the deletion of a saved level
    private ScrollPanel confirmPanel;

    // The slots in the bottom corners
    private Slot leftSlot;
    /**
     * The left slot uses index argument 0 and the right uses 2; their press events are codes 7 and
     * 8.
     */
    private Slot rightSlot;

    public MainMenu() {
        // Construct our background
        background = new ValueField( Assets.loadSprite( Assets.backgroundImage ), 0, 0, Assets.screenWidth, Assets.screenHeight );
        header = new ValueField( Assets.loadSprite( Assets.HEADER ) );
        logo = new ValueField( Assets.loadSprite( Assets.LOGO ) );
        // Frame list for the logo animation. It is applied only when the logo's sprite has an
        // animation.
        int logoFrames[] = {
        		0, 0, 0, 0, 0, 0, 1, 1, 1,
        		2, 2, 2, 3, 3, 3, 2, 2, 2,
        		3, 3, 3, 2, 2, 2, 1, 1, 1,
        		0, 0, 0, 1, 1, 1, 0, 0, 0,
        		1, 1, 1};
        if ( logo.animation != null ) {
            logo.animation.setFrames( logoFrames );
        }
        logo.flipped = true;

        Sprite icons = Assets.loadSprite(Assets.ICONS);
        Sprite buttons = Assets.loadSprite( Assets.BUTTONS );
        // entries must be loaded before the continue item and the level panel, because both are
        // created only when it is non-empty.
        entries = Assets.savedGames();

        // Construct the main panel
        mainPanel = new ScrollPanel();
        mainPanel.setTitle( Strings.get(21) );

        // Add an Extras entry if extras are enabled
        if (Assets.extrasEnabled) {
            // Only present when extras are enabled, so the position of the later items in
            // mainPanel depends on this flag.
            mainPanel.addItem( new LabeledWidget(icons, 7, buttons, Strings.get(2), new Event( ( short ) 38 ), 20) );
        }

        // Add a new item to the main menu
        mainPanel.addItem( new LabeledWidget( icons, 8, buttons, Strings.get( 4 ), new Event( ( short ) 46, "default" ), 20 ) );

        // Add a continue item to the screen
        // IMPORTANT We need to remember the item so we can remove it when the users track has nothing to
        // continue off
        if ( entries.size() != 0 ) {
            // Created only when saves exist; otherwise continueItem stays null. It is kept in a
            // field so case 56 can remove it from mainPanel once the last save is deleted.
            continueItem = new LabeledWidget( icons, 10, buttons, Strings.get( 3 ), new Event( ( short ) 53, new Object[] { this, new Event( ( short ) 52 ) } ), 20 );
            mainPanel.addItem( continueItem );
        }
        // Add the item pointing at the settings panel
        mainPanel.addItem( new LabeledWidget( icons, 9, buttons, Strings.get( 5 ), new Event( ( short ) 53, new Object[] { this, new Event( ( short ) 42 ) } ), 20 ) );

        mainPanel.addItem( new LabeledWidget( icons, 5, buttons, Strings.get( 6 ), new Event( ( short ) 53, new Object[] { this, new Event( ( short ) 47 ) } ), 20 ) );

        // Construct the Helpscreen
        helpPage = new PagedList( Strings.get( 27 ).concat( "\n" ).concat( Strings.get(28) ).concat( "\n\n" ).concat( Strings.get(25) ).concat( "\n" ).concat( Strings.get(26) ), Strings.get(6), new DPad(), 1 );
        helpPage.setAction( new Event( ( short ) 53, new Object[] { this, new Event( ( short ) 32 ) } ) );

        // Add an option entry
        mainPanel.addItem( new LabeledWidget( icons, 4, buttons, Strings.get( 7 ), new Event( ( short ) 53, new Object[] { this, new Event( ( short ) 45 ) } ), 20 ) );

        // Construct the options pane
        optionsPanel = new ScrollPanel();
        optionsPanel.setTitle( Strings.get( 7 ) );
        optionsPanel.addItem( new Label( Strings.get( 20 ) ) );
        // Both the action and the list action return to the main panel through code 32.
        optionsPanel.action = new Event( ( short ) 53, new Object[] { this, new Event( ( short ) 32 ) } );
        optionsPanel.listAction = new Event( ( short ) 53, new Object[] { this, new Event( ( short ) 32 ) } );

        // Unlike the navigation items, this item and mainPanel's list action post code 33
        // directly, without the {this, event} wrapper, so handleEvent here has no case for it.
        mainPanel.addItem( new LabeledWidget( icons, 2, buttons, Strings.get( 8 ), new Event( ( short ) 33 ), 20 ) );
        mainPanel.listAction = new Event( ( short ) 33 );

        // Construct the level Selection Panel
        if ( entries.size() != 0 ) {
            // Created only when entries is non-empty; otherwise levelPanel stays null, and layout
            // skips its hints.
            levelPanel = new ScrollPanel();
            levelPanel.setTitle( Strings.get( 3 ) );

            // We need to populate the level selection list manally
            for ( int index = 0; index < entries.size(); ++index ) {
                Object[] entry = ( Object[] ) entries.elementAt( index );

                Level level = ( Level ) entry[1];

                // Each item carries its own Object[] entry inside a code-59 event, so handleEvent
                // receives that save's Player and Level.
                LabeledWidget levelItem = new LabeledWidget( icons, 0, buttons, level.getName(), new Event( ( short ) 53, new Object[] { this, new Event( ( short ) 59, entry ) } ), 20 );

                levelPanel.addItem( levelItem );
            }

            levelPanel.listAction = new Event( ( short ) 53, new Object[] { this, new Event( ( short ) 32 ) } );
        }

        // Construct the settings Panel
        settingsPanel = new ScrollPanel();
        settingsPanel.setTitle( Strings.get( 5 ) );

        // Posts code 36 with Boolean false or true. Its starting state comes from
        // Assets.options.soundEnabled.
        ToggleItem sound = new ToggleItem( icons, 2, 1, buttons, Strings.get( 9 ), new Event( ( short ) 36, new Boolean( false ) ), new Event( ( short ) 36, new Boolean( true ) ), Assets.options.soundEnabled, 20 );
        settingsPanel.addItem( sound );

        // Construct the Volume Slider
        volumeSlider = new ProgressBar( Assets.loadSprite( Assets.SLIDER ), 1, 0, Assets.loadSprite( Assets.BUTTONS ), 0, 100, Assets.options.volume.get(), Strings.get(10), null );
        // Changes come back as code 50, which case 50 forwards with the slider's current value.
        // With step 5, for example, one step moves 50 to 55.
        volumeSlider.setAction( new Event( ( short ) 53, new Object[] { this, new Event( ( short ) 50 ) } ) );
        volumeSlider.step = 5;
        settingsPanel.addItem( volumeSlider );

        settingsPanel.addItem( new LabeledWidget( icons, 6, buttons, Strings.get( 11 ), new Event( ( short ) 53, new Object[] { this, new Event( ( short ) 44 ) } ), 20 ) );

        // Leaving settings fires code 29 with two events in order: a plain code-51 event, then the
        // wrapped code 32 back to the main panel.
        settingsPanel.listAction = new Event( ( short ) 29, new Event[] { new Event( ( short ) 51 ), new Event( ( short ) 53, new Object[] { this, new Event( ( short ) 32 ) } ) } );

        // Construct the controlsPanel
        controlsPanel = new ScrollPanel();
        controlsPanel.setTitle( Strings.get( 11 ) );

        // Construct the control Items
        controlsPanel.addItem( new LabeledWidget( icons, 0, buttons, Strings.get( 12 ), new Event( ( short ) 29, new Event[] { new Event( ( short ) 31, new Byte( (byte) 0 ) ), new Event( ( short ) 32 ) } ), 20 ) );
        controlsPanel.addItem( new LabeledWidget( icons, 0, buttons, Strings.get( 14 ), new Event( ( short ) 29, new Event[] { new Event( ( short ) 31, new Byte( (byte) 2 ) ), new Event( ( short ) 32 ) } ), 20 ) );
        controlsPanel.addItem( new LabeledWidget( icons, 0, buttons, Strings.get( 16 ), new Event( ( short ) 29, new Event[] { new Event( ( short ) 31, new Byte( (byte) 4 ) ), new Event( ( short ) 32 ) } ), 20 ) );
        controlsPanel.addItem( new LabeledWidget( icons, 0, buttons, Strings.get( 17 ), new Event( ( short ) 29, new Event[] { new Event( ( short ) 31, new Byte( (byte) 5 ) ), new Event( ( short ) 32 ) } ), 20 ) );
        controlsPanel.addItem( new LabeledWidget( icons, 0, buttons, Strings.get( 18 ), new Event( ( short ) 29, new Event[] { new Event( ( short ) 31, new Byte( (byte) 6 ) ), new Event( ( short ) 32 ) } ), 20 ) );

        controlsPanel.listAction = new Event( ( short ) 53, new Object[] { this, new Event( ( short ) 42 ) } );
        // Construct the resetPanel
        resetPanel = new ScrollPanel();
        // The title stays empty until case 59 sets it to the chosen level's name.
        resetPanel.setTitle( "" );

        yesItem = new LabeledWidget( icons, 0, buttons, Strings.get( 148 ), null, 20 );
        noItem = new LabeledWidget( icons, 2, buttons, Strings.get( 149 ), null, 20 );

        resetPanel.addItem( yesItem );
        resetPanel.addItem( noItem );

        // Leaving the reset panel goes back to level selection through code 52.
        resetPanel.listAction = new Event( ( short ) 53, new Object[] { this, new Event( ( short ) 52 ) } );


        // Its action and list action are assigned in case 54, where the entry being deleted is
        // known.
        confirmPanel = new ScrollPanel();
        confirmPanel.setTitle( Strings.get( 150 ) );
        confirmPanel.addItem( new Label( Strings.get( 151 ) ) );

        // Create the slots
        leftSlot = new Slot( Assets.loadSprite( Assets.buttonImage ), 0 );
        rightSlot = new Slot( Assets.loadSprite( Assets.buttonImage ), 2 );

        leftSlot.setPressAction( new Event( ( short ) 7 ) );
        rightSlot.setPressAction( new Event( ( short ) 8 ) );
    }

    /**
     * Each case takes off the canvas every panel from which that code can be reached, then adds
     * the target panel. Codes not listed fall through to default and do nothing.
     */
    @Override
    final void handleEvent( Event event ) {

        switch ( event.code ) {

        // Removes every secondary panel whose back action posts 32, then shows the main panel.
        case 32:
            // Back to the main panel
            Assets.canvas.remove( levelPanel );
            Assets.canvas.remove( helpPage );
            Assets.canvas.remove( optionsPanel );
            Assets.canvas.remove( settingsPanel );
            Assets.canvas.remove( controlsPanel );
            Assets.canvas.add( mainPanel );

            break;

        // Code 42 comes from the main panel's settings item and from the controls panel's list
        // action, so both are removed.
        case 42:
            // Open the settings panel
            Assets.canvas.remove( mainPanel );
            Assets.canvas.remove( controlsPanel );
            Assets.canvas.add( settingsPanel );

            break;

        case 44:
            // Open the controls panel
            Assets.canvas.remove( settingsPanel );
            Assets.canvas.add( controlsPanel );

            break;

        case 45:
            // Open the options panel
            Assets.canvas.remove( mainPanel );
            Assets.canvas.add( optionsPanel );

            break;

        // The help page is laid out only after it is added to the canvas.
        case 47:
            // Open the help page
            Assets.canvas.remove( mainPanel );
            Assets.canvas.add( helpPage );
            helpPage.layout();

            break;

        case 50:
            // Forwards the same code to Assets.post with the slider's value boxed. For example,
            // value 35 gives Event(50, Integer 35).
            Assets.post( new Event( ( short ) 50, new Integer( volumeSlider.value ) ) );
            break;

        // Reached from the continue item and from the reset panel's list action, so both are
        // removed before level selection is shown.
        case 52:
            // Open the level selection
            Assets.canvas.remove( mainPanel );
            Assets.canvas.remove( resetPanel );
            Assets.canvas.add( levelPanel );

            break;

        // Reached from noItem, with the chosen entry as data. Confirming (action) deletes it
        // through code 56; backing out (listAction) returns to the reset panel for the same entry
        // through code 59.
        case 54:
            // Ask for confirmation before deleting the level
            Assets.canvas.remove( resetPanel );

            confirmPanel.action = new Event( ( short ) 53, new Object[] { this, new Event( ( short ) 56, event.data ) } );
            confirmPanel.listAction = new Event( ( short ) 53, new Object[] { this, new Event( ( short ) 59, event.data ) } );

            Assets.canvas.add( confirmPanel );
            break;

        case 56:
            {

                // The entry: the Player at 0, the Level at 1
                Object[] entry = (Object[]) event.data;
                Player player = (Player) entry[0];
                Level level = (Level) entry[1];

                // Builds the save key from the player id and level number. For example, player id
                // 3 and level 7 give "s_3_7".
                Assets.delete( "s_" + String.valueOf( player.id ) + "_" + String.valueOf( level.number ) );

                // Vector.removeElement compares with equals, which for Object[] means the same
                // array instance. This works because every level item carries the exact entry
                // taken from this Vector.
                entries.removeElement( entry );

                // Check whether we even have items left in our library
                if ( entries.isEmpty() ) {

                    // Default to main panel
                    mainPanel.items.removeElement( continueItem );
                    Assets.canvas.remove(confirmPanel);
                    Assets.canvas.add( mainPanel );
                    break;
                }

                // Empty the level list
                levelPanel.items.removeAllElements();

                Sprite icons = Assets.loadSprite(Assets.ICONS);
                Sprite buttons = Assets.loadSprite( Assets.BUTTONS );

                // Fill the level list again
                for ( int index = 0; index < entries.size(); ++index ) {

                    Object[] kept = ( Object[] ) entries.elementAt( index );

                    Level keptLevel = ( Level ) kept[1];

                    LabeledWidget levelItem = new LabeledWidget( icons, 0, buttons, keptLevel.getName(), new Event( ( short ) 53, new Object[] { this, new Event( ( short ) 59, kept ) } ), 20 );

                    levelPanel.addItem( levelItem );
                }

                Assets.canvas.remove(confirmPanel);
                Assets.canvas.add(levelPanel);

                break;
            }

        // Reached from a level item and from the confirm panel's list action, so both of those
        // panels are removed.
        case 59:
            {
                Assets.canvas.remove(levelPanel);
                Assets.canvas.remove(confirmPanel);

                // The entry: the Player at 0, the Level at 1
                Object[] entry = (Object[]) event.data;
                Level level = (Level) entry[1];

                // assign our predefined Item the current level
                resetPanel.setTitle( level.getName() );

                // Yes posts code 48 with the entry, unwrapped, so this class does not handle it.
                // No goes through the wrapped code 54 to the confirmation step.
                yesItem.action = new Event( ( short ) 48, entry );
                noItem.action = new Event( ( short ) 53, new Object[] { this, new Event( ( short ) 54, entry ) } );

                Assets.canvas.add(resetPanel);

                break;
            }

        default:
            break;
        } // switch
    } // handlevent

    /**
     * The main panel is the first panel shown; the others appear only through handleEvent.
     */
    @Override
    final void attach() {

        Assets.canvas.add( background );
        Assets.canvas.add( header );
        Assets.canvas.add( logo );

        Assets.canvas.add( mainPanel );

        Assets.canvas.add( leftSlot );
        Assets.canvas.add( rightSlot );
    }

    /**
     * Slots go to the bottom corners. With screen 240x320 and 40x30 slots, the left slot is at
     * (0,290) and the right at (200,290).
     */
    @Override
    final void layout() {

        // Make our background fill the needed space
        background.setWidth( Assets.screenWidth );
        background.setHeight( Assets.screenHeight );

        // Position the slots
        leftSlot.setPosition( 0, Assets.screenHeight - leftSlot.getHeight() );
        rightSlot.setPosition( Assets.screenWidth - rightSlot.getWidth(), Assets.screenHeight - rightSlot.getHeight() );

        // Mode 0 places the header top-left and centers the logo in the space to its right, at the
        // header's mid-height. Example: header 100x60, screen width 240 and logo 40x20 give x =
        // 100 + 140/2 - 20 = 150 and y = 30 - 10 = 20.
        if (Assets.layoutMode == 0) {

            // Position and Layout our header
            header.setPosition( 0, 0 );

            // Position and Layout
            logo.setPosition(
                    header.getWidth() + ( ( Assets.screenWidth - header.getWidth() ) / 2 ) - ( logo.getWidth() / 2 ),
                    ( header.getHeight() / 2 ) - ( logo.getHeight() / 2 ) );

            // Panels span vertically from the header's bottom to the slots' top. The left and
            // right hints are passed as -1.
            int topHint = header.getHeight();
            int bottomHint = Assets.screenHeight - leftSlot.getHeight();

            mainPanel.setHints( -1, -1, topHint, bottomHint );
            if ( levelPanel != null ) {
                levelPanel.setHints( -1, -1, topHint, bottomHint );
            }
            settingsPanel.setHints( -1, -1, topHint, bottomHint );
            controlsPanel.setHints( -1, -1, topHint, bottomHint );
            resetPanel.setHints( -1, -1, topHint, bottomHint );
            confirmPanel.setHints( -1, -1, topHint, bottomHint );
            optionsPanel.setHints( -1, -1, topHint, bottomHint );
        } else {

            // Position the header
            header.setPosition( Assets.screenWidth - header.getWidth(), 0 );

            logo.setPosition(
                    header.getLeft() + ( header.getWidth() / 2 ) - ( logo.getWidth() / 2 ),
                    header.getHeight() + ( ( Assets.screenHeight - header.getHeight() - rightSlot.getHeight() ) / 2 ) - ( logo.getHeight() / 2 ) );

            // Panels span horizontally from half a slot width to the header's left edge, and
            // vertically between the slot heights.
            int leftHint = ( leftSlot.getWidth() / 2 );
            int rightHint = header.getLeft();
            int topHint = leftSlot.getHeight();
            int bottomHint = Assets.screenHeight - leftSlot.getHeight();

            mainPanel.setHints( leftHint, rightHint, topHint, bottomHint );
            if ( levelPanel != null ) {
                levelPanel.setHints( leftHint, rightHint, topHint, bottomHint );
            }
            settingsPanel.setHints( leftHint, rightHint, topHint, bottomHint );
            controlsPanel.setHints( leftHint, rightHint, topHint, bottomHint );
            resetPanel.setHints( leftHint, rightHint, topHint, bottomHint );
            confirmPanel.setHints( leftHint, rightHint, topHint, bottomHint );
            optionsPanel.setHints( leftHint, rightHint, topHint, bottomHint );
        }
    }

    /**
     * Nulls the panels, items, slots and entries.
     */
    @Override
    final void clearReferences() {
        background = null;
        header = null;

        mainPanel = null;
        levelPanel = null;
        settingsPanel = null;
        controlsPanel = null;
        resetPanel = null;
        confirmPanel = null;

        leftSlot = null;
        rightSlot = null;

        helpPage = null;

        optionsPanel = null;
        volumeSlider = null;

        continueItem = null;
        yesItem = null;
        noItem = null;
        entries = null;
    }

    /**
     * Holds one Object[] {Player, Level} per save. It is read at construction and shrunk by case
     * 56.
     */
    private Vector entries;
}
