/*
 * Runs a modal Swing dialog in which the user edits a Preferences object across five tabs and gets
 * back either the object it was opened with or an edited copy. initialize builds every widget,
 * lays them out into tab panels, registers the dialog as listener of each button and of the
 * preview checkbox, and then fills the widgets through initializeFields. actionPerformed
 * dispatches on the event source: OK parses the inputs into the copy and hides the dialog, Cancel
 * only hides it, Reset refills the widgets from fresh defaults, and the chooser buttons write
 * directories straight into the copy. Because the dialog is modal, a caller shows it, is blocked
 * until it hides, and then reads getCancelled and getPreferences. A static tab index carries the
 * last-used tab over to the next dialog instance.
 */
package de.pelmelia.digitalLith;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Every button and the preview checkbox share one actionPerformed and are told apart by comparing
 * the event source, so a new control needs both an addActionListener call in initialize and its
 * own branch there.
 */
public class PreferencesDialog extends JDialog implements ActionListener
{
	/**
	 * Static, so it is shared by all instances: actionPerformed stores the current tab index on
	 * any action, including OK and Cancel, and initialize selects it again, so a dialog last left
	 * on the Compute tab (index 3) reopens there. Closing the window by its frame fires no action
	 * and records nothing.
	 */
	private static int selectedPreferencesTab = 0;
	/**
	 * Passed unchanged as the last argument to each TwoColumnPanel built in initialize.
	 */
	private static final int MIN_SIZE = 14;
	
	// GUI Elements
	private JTabbedPane tabbedPane;
	
	/**
	 * preferences is what the widgets are filled from, and result is the copy that edits are
	 * written into. original is the object the dialog was opened with. The caller gets original
	 * or result from getPreferences.
	 */
	private Preferences preferences;
	private Preferences result;
	private Preferences original;
	/**
	 * Starts as true, so closing the dialog any way other than OK reads as cancelled.
	 */
	private boolean cancelled = true;
	
	private final JButton okButton = new JButton( Util.getMessage( "OK_BUTTON" ) );
	private final JButton cancelButton = new JButton( Util.getMessage( "CANCEL_BUTTON" ) );
	private final JButton resetButton = new JButton( Util.getMessage( "RESET_BUTTON" ) );
	/**
	 * These show only getName of a directory, its last path element, so a directory a/b/patterns
	 * appears as patterns. They stay null until initialize creates them.
	 */
	private JLabel patternDirLabel = null;
	private JLabel sessionDirLabel = null;
	private JLabel lookupDirLabel = null;

	/**
	 * Integer fields share one NumberFormat; on OK their text, not a committed value, is read with
	 * Integer.parseInt.
	 */
	private JFormattedTextField historyInput, recentImageInput;
	private JFormattedTextField parallelInput;
	private JFormattedTextField testParallelInput;
	private JFormattedTextField firstPreviewImageHeightInput, firstPreviewImageWidthInput;
	private JFormattedTextField secondPreviewImageHeightInput, secondPreviewImageWidthInput;
	/**
	 * Read with Double.parseDouble on OK, and only on platforms other than Mac, where they are
	 * laid out in place of the retina checkboxes.
	 */
	private JFormattedTextField firstScaleInput, secondScaleInput;
	private JFormattedTextField colorBalanceSizeInput;

	private final JButton choosePatternButton = new JButton( Util.getMessage( "PREF_CHOOSE_DIR_BUTTON" ) );
	private final JButton chooseSessionButton = new JButton( Util.getMessage( "PREF_SESSION_DIR_BUTTON" ) );
	private final JButton chooseLookupButton = new JButton( Util.getMessage( "PREF_LOOKUP_DIR_BUTTON" ) );
	private final JCheckBox hideDLPFilesInput = new JCheckBox( Util.getMessage( "PREF_HIDE_DLP_FILES" ) );
	private final JCheckBox tooltipsInput = new JCheckBox( Util.getMessage( "PREF_SHOW_TOOL_TIPS" ) );
	private final JCheckBox autoCheckInput = new JCheckBox( Util.getMessage( "PREF_AUTO_CHECK" ) );
	private final JCheckBox autoRunOnSelectInput = new JCheckBox( Util.getMessage( "PREF_AUTO_RUN_ON_PRESET_SELECTION" ) );
	private final JCheckBox showDescriptionsInput = new JCheckBox( Util.getMessage( "PREF_SHOW_DESCRIPTIONS" ) );
	private final JCheckBox jpgOutputInput = new JCheckBox( Util.getMessage( "PREF_DEFAULT_JPG_OUTPUT" ) );
	private final JCheckBox useWideColorSelectorInput = new JCheckBox( Util.getMessage( "PREF_USE_WIDE_COLOR_SELECTOR" ) );
	private final JCheckBox showUnitsInput = new JCheckBox( Util.getMessage( "PREF_SHOW_UNITS" ) );
	private final JCheckBox enrichFileNameInput = new JCheckBox( Util.getMessage( "PREF_ENRICH_FILE_NAME" ) );
	private final JCheckBox useHighQualityScaleInput = new JCheckBox( Util.getMessage( "PREF_USE_HIGH_QUALITY_SCALE" ) );
	private final JCheckBox presetsIgnoreCaseInput = new JCheckBox( Util.getMessage("PREF_SORT_IGNORE_CASE" ) );
	private final JCheckBox firstUseRetinaInput = new JCheckBox( Util.getMessage("PREF_USE_NATIVE_RETINA" ) );
	/**
	 * Both retina checkboxes carry the same message; only their row in the Mac preview panel tells
	 * them apart, and they are read only on Mac.
	 */
	private final JCheckBox secondUseRetinaInput = new JCheckBox( Util.getMessage("PREF_USE_NATIVE_RETINA" ) );
	private final JCheckBox enableNoUpdateSwitchInput = new JCheckBox( Util.getMessage("PREF_ENABLE_NO_UPDATE_SWITCH" ) );
	private final JCheckBox useSoloModeInput = new JCheckBox( Util.getMessage("PREF_USE_SOLO_MODE" ) );
	private final JCheckBox useTimeTravelInput = new JCheckBox( Util.getMessage("PREF_USE_TIME_TRAVEL" ) );
	private final JCheckBox timeTravelAutoInput = new JCheckBox( Util.getMessage("PREF_TIME_TRAVEL_AUTO" ) );
	private JFormattedTextField timeTravelStepsInput;
	private final JCheckBox embedThumbnailInput = new JCheckBox( Util.getMessage("PREF_EMBED_THUMBNAIL" ) );
	private final JCheckBox autoUseUniqueFilenamesInput = new JCheckBox( Util.getMessage("PREF_AUTO_USE_UNIQUE_FILENAMES") );
	private final JCheckBox autoRunDevelopmentInput = new JCheckBox( Util.getMessage("PREF_AUTO_RUN_ON_INPUT" ) );
	private final JCheckBox autoRunDevelopmentCropInput = new JCheckBox( Util.getMessage("PREF_AUTO_RUN_ON_CROP" ) );
	private final JCheckBox showPreviewImageInput = new JCheckBox( Util.getMessage("PREF_SHOW_IMAGE_PREVIEW_ON_LOAD" ) );
	private final JCheckBox showThumbOnlyInput = new JCheckBox( Util.getMessage("PREF_SHOW_THUMB_ONLY_ON_LOAD" ) );
	private final JCheckBox useDarkThemeInput = new JCheckBox( Util.getMessage("PREF_USE_DARK_THEME" ) );
	private final JCheckBox reuseProcessMemoryInput = new JCheckBox( Util.getMessage("PREF_REUSE_PROCESS_MEMORY" ) );
	private final JCheckBox showPatternSelectorInput = new JCheckBox( Util.getMessage("PREF_SHOW_PATTERN" ) );
	private final JCheckBox showPepperFoggingInput = new JCheckBox( Util.getMessage("PREF_SHOW_PEPPER" ) );
	/**
	 * Filled and shown only on Mac; elsewhere it stays unselected, and that unselected state is
	 * still written on OK.
	 */
	private final JCheckBox macUseSystemMenuBarInput = new JCheckBox( Util.getMessage("PREF_MAC_USE_SYSTEM_MENU_BAR") );
	private final JCheckBox storeTestDevRecentInput = new JCheckBox( Util.getMessage("PREF_STORE_TEST_DEV_IN_RECENT_IMAGES") );
	private final JCheckBox autoIncludeLookupInput = new JCheckBox( Util.getMessage("PREF_PRESET_AUTO_INCLUDE_LOOKUP") );
	private final JCheckBox showHistogramInput = new JCheckBox( Util.getMessage("PREF_SHOW_HISTOGRAM") );
	private final JCheckBox clipHistogramInput = new JCheckBox( Util.getMessage("PREF_CLIP_HISTOGRAM") );
	private final JCheckBox showHeaderPanelInput = new JCheckBox( Util.getMessage("PREF_SHOW_HEADER_PANEL") );

	/**
	 * Built in the field initializer, which runs before the constructor body; that works because
	 * makeAutoSelect only attaches a focus listener and touches no other field.
	 */
	private final JTextField enrichPatternInput = makeAutoSelect( new JTextField() );
	/**
	 * Restores only the file name pattern text, leaving every other widget as it is.
	 */
	private final JButton enrichResetButton = new JButton( Util.getMessage( "RESET_BUTTON" ) );
	private JFormattedTextField jpgQualityInput;
	/**
	 * Its index becomes a cumulative bit mask on OK and is recovered from the highest set bit when
	 * the widgets are filled.
	 */
	private JComboBox<String> logLevelBox;
	/**
	 * Items come from PREF_LANGUAGES and are matched to locale IDs by position in
	 * PREF_LANGUAGES_ID, so both colon-separated messages must list languages in the same order.
	 */
	private JComboBox<String> localeBox;
	/**
	 * Its selected index is stored as the finish action number as it stands.
	 */
	private JComboBox<String> finishActionBox;

	/**
	 * Parent for positioning and for the parse error message; null is allowed, and then no
	 * relative positioning is done.
	 */
	private Frame frame;

	public PreferencesDialog( Frame frame, Preferences preferences )
	{
		// Passing true makes the dialog modal, so setVisible(true) in the caller returns only once
		// OK or Cancel calls setVisible(false).
		super( frame, Util.getMessage( "PREF_DIALOG_TITLE" ), true );
		initialize( frame, preferences );
	}
	
	/**
	 * This reads from preferences, so after a reset it shows defaults, except for the directory
	 * labels, which read from result. It needs every
	 * widget built in initialize first, because the directory labels and formatted fields are
	 * still null before that.
	 */
	private void initializeFields()
	{
		// Directory choices are written into result at once and Reset does not replace result, so
		// reading it here keeps the labels matching what OK will return.
		this.patternDirLabel.setText( this.result.getPatternDirectory().getName() );
		this.sessionDirLabel.setText( this.result.getSessionDirectory().getName() );
		this.lookupDirLabel.setText( this.result.getLookupDirectory().getName() );
		this.hideDLPFilesInput.setSelected( this.preferences.isHideDLPFiles() );
		// setText writes the text directly, and OK reads getText, so the value shown here is the
		// one parsed unless the user edits it.
		this.historyInput.setText( String.valueOf( this.preferences.getHistorySize() ) );
		this.historyInput.setFocusable( true );
		this.recentImageInput.setText( String.valueOf( this.preferences.getMaxRecentImagesEntries() ) );
		this.recentImageInput.setFocusable( true );
		this.parallelInput.setText( String.valueOf( this.preferences.getParallelLevel() ) );
		this.parallelInput.setFocusable( true );
		this.testParallelInput.setText( String.valueOf( this.preferences.getTestParallelLevel() ) );
		this.testParallelInput.setFocusable( true );
		this.tooltipsInput.setSelected( this.preferences.showToolTips() );
		this.tooltipsInput.setFocusable( true );
		this.showUnitsInput.setSelected( this.preferences.showUnits() );
		this.showUnitsInput.setFocusable( true );
		this.showDescriptionsInput.setSelected( this.preferences.showPresetDescriptions() );
		this.showDescriptionsInput.setFocusable( true );
		this.autoCheckInput.setSelected( this.preferences.autoCheckNewVersion() );
		this.autoCheckInput.setFocusable( true );
		this.autoRunOnSelectInput.setSelected( this.preferences.autoRunOnPresetSelection() );
		this.autoRunOnSelectInput.setFocusable( true );
		this.autoRunDevelopmentInput.setSelected( this.preferences.autoRunDevelopmentOnInput() );
		this.autoRunDevelopmentInput.setFocusable( true );
		this.autoRunDevelopmentCropInput.setSelected( this.preferences.isAutoRunDevelopmentOnCrop() );
		this.autoRunDevelopmentCropInput.setFocusable( true );
		this.firstPreviewImageHeightInput.setText( String.valueOf( this.preferences.getFirstPreviewImageHeight() ) );
		this.firstPreviewImageHeightInput.setFocusable( true );
		this.firstPreviewImageWidthInput.setText( String.valueOf( this.preferences.getFirstPreviewImageWidth() ) );
		this.firstPreviewImageWidthInput.setFocusable( true );
		this.secondPreviewImageHeightInput.setText( String.valueOf( this.preferences.getSecondPreviewImageHeight() ) );
		this.secondPreviewImageHeightInput.setFocusable(true);
		this.secondPreviewImageWidthInput.setText( String.valueOf( this.preferences.getSecondPreviewImageWidth() ) );
		this.secondPreviewImageWidthInput.setFocusable(true);
		this.colorBalanceSizeInput.setText( String.valueOf(this.preferences.getColorBalanceSize() ) );
		this.colorBalanceSizeInput.setFocusable(true);
		this.jpgQualityInput.setText( String.valueOf( this.preferences.getJpgQuality() ) );
		this.jpgQualityInput.setFocusable( true );
		this.jpgOutputInput.setSelected( this.preferences.useJpg() );
		this.jpgOutputInput.setFocusable( true );
		this.useWideColorSelectorInput.setSelected( this.preferences.useWideColorSelector() );
		this.useWideColorSelectorInput.setFocusable( true );
		this.enrichFileNameInput.setSelected( this.preferences.enrichFileName() );
		this.enrichFileNameInput.setFocusable( true );
		this.enrichPatternInput.setText( this.preferences.getEnrichFileNamePattern() );
		this.enrichPatternInput.setFocusable( true );
		this.useHighQualityScaleInput.setSelected( this.preferences.useHighQualityScale() );
		this.useHighQualityScaleInput.setFocusable( true );
		this.presetsIgnoreCaseInput.setSelected( this.preferences.presetsSortIgnoreCase() );
		this.presetsIgnoreCaseInput.setFocusable( true );
		this.firstUseRetinaInput.setSelected( this.preferences.firstUseNativeRetina() );
		this.firstUseRetinaInput.setFocusable( true );
		this.secondUseRetinaInput.setSelected( this.preferences.secondUseNativeRetina() );
		this.secondUseRetinaInput.setFocusable( true );
		this.enableNoUpdateSwitchInput.setSelected( this.preferences.isEnableNoUpdateSwitch() );
		this.enableNoUpdateSwitchInput.setFocusable( true );
		this.useSoloModeInput.setSelected( this.preferences.useSoloMode() );
		this.useSoloModeInput.setFocusable( true );
		this.useTimeTravelInput.setFocusable( true );
		this.useTimeTravelInput.setSelected( this.preferences.useTimeTravel() );
		this.timeTravelStepsInput.setText( String.valueOf( this.preferences.getTimeTravelSteps() ) );
		this.timeTravelStepsInput.setFocusable( true );
		this.timeTravelAutoInput.setFocusable( true );
		this.timeTravelAutoInput.setSelected( this.preferences.isTimeTravelAuto() );
		this.embedThumbnailInput.setSelected( this.preferences.embedThumbnail() );
		this.autoUseUniqueFilenamesInput.setSelected( this.preferences.autoUseUniqueFilenames() );
		this.autoUseUniqueFilenamesInput.setFocusable( true );
		this.showPreviewImageInput.setSelected( this.preferences.showImagePreviewOnLoad() );
		this.showPreviewImageInput.setFocusable( true );
		this.showThumbOnlyInput.setSelected( this.preferences.showThumbImageOnlyOnLoad() );
		this.showThumbOnlyInput.setFocusable( true );
		// Thumb-only is usable only while preview-on-load is ticked; actionPerformed repeats this
		// rule whenever that box is toggled. A disabled box keeps its tick and OK still writes it.
		this.showThumbOnlyInput.setEnabled( this.preferences.showImagePreviewOnLoad() );
		this.useDarkThemeInput.setFocusable( true );
		this.useDarkThemeInput.setSelected( this.preferences.useDarkTheme() );
		// String.valueOf of a double always contains a period, for example 2.0, which the
		// Locale.ROOT scale format and parseDouble both read.
		this.firstScaleInput.setText( String.valueOf( this.preferences.getFirstDisplayScaleFactor() ) );
		this.secondScaleInput.setText( String.valueOf( this.preferences.getSecondDisplayScaleFactor() ) );
		this.reuseProcessMemoryInput.setSelected( this.preferences.reuseProcessMemory() );
		this.reuseProcessMemoryInput.setFocusable( true );
		this.showPatternSelectorInput.setSelected( this.preferences.isShowPatternSelector() );
		this.showPatternSelectorInput.setFocusable( true );
		this.showPepperFoggingInput.setSelected( this.preferences.isShowPepperFogging() );
		this.showPepperFoggingInput.setFocusable( true );
		this.storeTestDevRecentInput.setSelected( this.preferences.getStoreTestDevInRecentImages() );
		this.storeTestDevRecentInput.setFocusable( true );
		this.autoIncludeLookupInput.setSelected( this.preferences.isPresetAutoIncludeLookupTable() );
		this.autoIncludeLookupInput.setFocusable( true );
		this.showHistogramInput.setSelected( this.preferences.isShowHistogram() );
		this.showHistogramInput.setFocusable( true );
		this.clipHistogramInput.setSelected( this.preferences.isClipHistogram() );
		this.clipHistogramInput.setFocusable( true );
		this.showHeaderPanelInput.setSelected( this.preferences.isShowHeaderPanel() );
		this.showHeaderPanelInput.setFocusable( true );


		// The Mac menu bar checkbox is filled only on Mac, matching where initialize places it.
		if ( Util.getIntegration().isMac() )
		{
			this.macUseSystemMenuBarInput.setSelected( this.preferences.isMacUseSystemMenuBar() );
			this.macUseSystemMenuBarInput.setFocusable( true );
		}

		// Picks the highest of the four low bits that is set: a mask of 5 (bits 1 and 4) selects
		// index 2. If none is set, the box keeps its current selection, index 0 on first open.
		// Saving index 2 writes 7, so a mask of 5 comes back as 7.
		if ( ( this.preferences.getLogLevelMask() & 8 ) != 0 )
			this.logLevelBox.setSelectedIndex( 3 );
		else if ( ( this.preferences.getLogLevelMask() & 4 ) != 0 )
			this.logLevelBox.setSelectedIndex( 2 );
		else if ( ( this.preferences.getLogLevelMask() & 2 ) != 0 )
			this.logLevelBox.setSelectedIndex( 1 );
		else if ( ( this.preferences.getLogLevelMask() & 1 ) != 0 )
			this.logLevelBox.setSelectedIndex( 0 );
		this.logLevelBox.setFocusable( true );

		// Selects the item at the position of the stored locale ID in PREF_LANGUAGES_ID; with no
		// match the box keeps its current selection, which on first open is the first language.
		String[] langIDs = Util.getMessage( "PREF_LANGUAGES_ID" ).split(":");
		for ( int i = 0; i < langIDs.length; i++ )
		{
			if ( langIDs[i].equals( this.preferences.getLocale() ) )
			{
				this.localeBox.setSelectedIndex( i );
				break;
			}
		}
		this.localeBox.setFocusable( true );

		this.okButton.setFocusable( true );
		this.resetButton.setFocusable( true );
		this.cancelButton.setFocusable( true );
		this.choosePatternButton.setFocusable( true );
		this.chooseSessionButton.setFocusable( true );
		this.chooseLookupButton.setFocusable( true );
	}

	/**
	 * Order matters: the three Preferences references are set first because setupFinishActionBox
	 * and the directory labels read preferences, every widget must exist before initializeFields
	 * fills them, and pack runs last so sizes reflect the filled contents.
	 */
	private void initialize( Frame frame, Preferences preferences )
	{
		this.preferences = preferences;
		this.original = preferences;
		// All edits and directory picks go into this copy, while original keeps the reference
		// passed in, which getPreferences returns after Cancel.
		this.result = preferences.copy();
		this.frame = frame;
		// Each combo box gets one item per colon-separated segment of its message.
		this.localeBox = new JComboBox<String>( Util.getMessage("PREF_LANGUAGES").split(":") );
		this.logLevelBox = new JComboBox<String>( Util.getMessage( "PREF_LOG_LEVEL_LABELS" ).split( ":" ) );
		
		this.getRootPane().setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
		this.setLayout( new BorderLayout() );

		// Grouping is off so a formatted value such as 12345 shows as 12345 rather than 12,345,
		// which Integer.parseInt on OK would reject; zero fraction digits keep the text
		// integer-only for the same reading.
		NumberFormat integerFormat = NumberFormat.getIntegerInstance();
		integerFormat.setMaximumFractionDigits( 0 );
		integerFormat.setGroupingUsed( false );
		this.historyInput = makeAutoSelect( new JFormattedTextField( integerFormat ) );
		this.recentImageInput = makeAutoSelect( new JFormattedTextField( integerFormat ) );
		this.parallelInput = makeAutoSelect( new JFormattedTextField( integerFormat ) );
		this.testParallelInput = makeAutoSelect( new JFormattedTextField( integerFormat ) );
		this.firstPreviewImageHeightInput = makeAutoSelect( new JFormattedTextField( integerFormat ) );
		this.firstPreviewImageWidthInput = makeAutoSelect( new JFormattedTextField( integerFormat ) );
		this.secondPreviewImageHeightInput = makeAutoSelect( new JFormattedTextField( integerFormat ) );
		this.secondPreviewImageWidthInput = makeAutoSelect( new JFormattedTextField( integerFormat ) );
		this.colorBalanceSizeInput = makeAutoSelect( new JFormattedTextField( integerFormat ) );
		this.timeTravelStepsInput = makeAutoSelect( new JFormattedTextField( integerFormat ) );

		// initializeFields overwrites these texts from result right after the widgets are built.
		this.patternDirLabel = new JLabel( this.preferences.getPatternDirectory().getName() );
		this.sessionDirLabel = new JLabel( this.preferences.getSessionDirectory().getName() );
		this.lookupDirLabel = new JLabel( this.preferences.getLookupDirectory().getName() );

		this.jpgQualityInput = makeAutoSelect( new JFormattedTextField( integerFormat ) );
		

		// Locale.ROOT keeps the decimal separator a period, so 1.5 is shown and read as 1.5, which
		// Double.parseDouble accepts; a default locale writing 1,5 would make OK fail.
		NumberFormat scaleFormat = NumberFormat.getNumberInstance( Locale.ROOT );
		this.firstScaleInput = makeAutoSelect( new JFormattedTextField( scaleFormat ) );
		this.secondScaleInput = makeAutoSelect( new JFormattedTextField( scaleFormat ) );
		
		// Must run after preferences is set, since it reads the stored finish action, and before
		// the user interface panel, which places the box.
		this.setupFinishActionBox();
		this.tabbedPane = new JTabbedPane();

		// Each panel array starts with a pair of blank labels and has an even number of entries;
		// the directory rows pair a chooser button with the label of its current directory.
		JPanel directoriesPanel = new TwoColumnPanel( new Component[] {
			new JLabel( " " ), new JLabel( " " ),
			this.chooseSessionButton, this.sessionDirLabel,
			this.choosePatternButton, this.patternDirLabel,
			this.chooseLookupButton, this.lookupDirLabel,
			this.hideDLPFilesInput, new JLabel(" " )
		}, MIN_SIZE );

		JPanel outputPanel = new TwoColumnPanel( new Component[] {
			new JLabel( " " ), new JLabel( " " ),
			twoInOne( this.jpgOutputInput, this.jpgQualityInput ),
			this.useHighQualityScaleInput,
			this.enrichFileNameInput,
			twoInOne( this.enrichPatternInput, this.enrichResetButton ),
			this.embedThumbnailInput,
			this.autoUseUniqueFilenamesInput,
		}, MIN_SIZE );
		
		// On Mac the preview tab shows the two native-retina checkboxes, elsewhere the two scale
		// factor fields in the same rows; actionPerformed reads only the set laid out here.
		JPanel previewPanel = OSIntegration.getIntegration().isMac() ? 
				new TwoColumnPanel( new Component[] {
					new JLabel(" "), new JLabel( " " ),
					new JLabel(Util.getMessage( "PREF_PREVIEW_IMAGE_SIZE" )),
					twoInOne( new JLabel( Util.getMessage( "PREF_WIDTH" ) ), new JLabel( Util.getMessage( "PREF_HEIGHT" ) ) ),
					twoInOne( new JLabel(Util.getMessage( "PREF_FIRST_PREVIEW_SIZE" ) ), firstUseRetinaInput ),
					twoInOne( firstPreviewImageWidthInput, firstPreviewImageHeightInput ),
					twoInOne( new JLabel(Util.getMessage( "PREF_SECOND_PREVIEW_SIZE" ) ), secondUseRetinaInput ),
					twoInOne( secondPreviewImageWidthInput, secondPreviewImageHeightInput ),
					enableNoUpdateSwitchInput,
					new JLabel( "" )
				}, MIN_SIZE ) : new TwoColumnPanel( new Component[] {
					new JLabel(" "), new JLabel( " " ),
					twoInOne( 
							new JLabel(Util.getMessage( "PREF_PREVIEW_IMAGE_SIZE" )),
							new JLabel(	Util.getMessage( "PREF_PREVIEW_SCALE_FACTOR" ) ) ),
					twoInOne( new JLabel( Util.getMessage( "PREF_WIDTH" ) ), new JLabel( Util.getMessage( "PREF_HEIGHT" ) ) ),
					twoInOne( new JLabel(Util.getMessage( "PREF_FIRST_PREVIEW_SIZE" ) ), firstScaleInput ),
					twoInOne( firstPreviewImageWidthInput, firstPreviewImageHeightInput ),
					twoInOne( new JLabel(Util.getMessage( "PREF_SECOND_PREVIEW_SIZE" ) ), secondScaleInput ),
					twoInOne( secondPreviewImageWidthInput, secondPreviewImageHeightInput ),
					enableNoUpdateSwitchInput,
					new JLabel( "" )
				}, MIN_SIZE );

		// The parallel row nests twoInOne, so the label takes half the row and the test and normal
		// parallel fields a quarter each, test level on the left.
		JPanel computePanel = new TwoColumnPanel( new Component[] {
			new JLabel( " " ), new JLabel( " " ),
			twoInOne( new JLabel( Util.getMessage( "PREF_MAX_RECENT_IMAGES_SIZE" ) ), this.recentImageInput ),
			this.storeTestDevRecentInput,
			twoInOne( new JLabel(Util.getMessage( "PREF_HISTORY_SIZE" ) ), this.historyInput ),			
			twoInOne( new JLabel( Util.getMessage( "PREF_PARALLEL_LEVEL" ) ), twoInOne( this.testParallelInput, this.parallelInput ) ),
			twoInOne( this.useTimeTravelInput, this.timeTravelAutoInput ),
			twoInOne( new JLabel( Util.getMessage( "PREF_TIME_TRAVEL_STEPS" ) ), this.timeTravelStepsInput ),
			this.autoRunOnSelectInput,
			this.autoRunDevelopmentInput,
			this.autoRunDevelopmentCropInput,
			this.reuseProcessMemoryInput,
			this.showHistogramInput,
			this.clipHistogramInput
		}, MIN_SIZE );

		// The last entry is the Mac menu bar checkbox on Mac and a blank label elsewhere, so the
		// entry count is the same on every platform.
		JPanel userInterfacePanel = new TwoColumnPanel( new Component[] {
			new JLabel( " " ), new JLabel( " " ),
			new JLabel(Util.getMessage( "PREF_LANGUAGE" ) ), this.localeBox,
			new JLabel( Util.getMessage( "PREF_LOG_LEVEL" ) ), this.logLevelBox,
			new JLabel( Util.getMessage( "PREF_FINISH_ACTION" ) ), this.finishActionBox,
			
			this.useWideColorSelectorInput,
			twoInOne(new JLabel(Util.getMessage("COLOR_BALANCE_SIZE")), this.colorBalanceSizeInput),
			this.tooltipsInput,
			this.showUnitsInput,
			this.useSoloModeInput,
			this.showDescriptionsInput,
			this.autoIncludeLookupInput,
			this.presetsIgnoreCaseInput,
			this.showPreviewImageInput, 
			this.showThumbOnlyInput,
			this.showPatternSelectorInput,
			this.showPepperFoggingInput,
			this.showHeaderPanelInput,
			this.useDarkThemeInput,
			this.autoCheckInput,
			( Util.getIntegration().isMac() ? macUseSystemMenuBarInput : new JLabel(" ") ) }, MIN_SIZE );
		

		// The order of these addTab calls fixes the indexes 0 to 4 that selectedPreferencesTab
		// remembers; reordering tabs changes which tab a remembered index opens.
		this.tabbedPane.addTab( Util.getMessage( "PREF_TAB_DIRECTORIES" ),  directoriesPanel );
		this.tabbedPane.addTab( Util.getMessage( "PREF_TAB_OUTPUT" ),  outputPanel );
		this.tabbedPane.addTab( Util.getMessage( "PREF_TAB_PREVIEWS" ),  previewPanel );
		this.tabbedPane.addTab( Util.getMessage( "PREF_TAB_COMPUTE" ),  computePanel );
		this.tabbedPane.addTab( Util.getMessage( "PREF_TAB_UI" ),  userInterfacePanel );

		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout( new FlowLayout() );
		bottomPanel.add( this.cancelButton );
		bottomPanel.add( this.resetButton );
		bottomPanel.add( this.okButton );

		// Only NORTH and SOUTH are used, so the tabs sit directly above the button row and pack
		// sizes the dialog to their preferred sizes.
		add( this.tabbedPane, BorderLayout.NORTH );
		add( bottomPanel, BorderLayout.SOUTH );

		// Other checkboxes need no listener because they are read only when OK is pressed.
		this.choosePatternButton.addActionListener( this );
		this.chooseSessionButton.addActionListener( this );
		this.chooseLookupButton.addActionListener( this );
		// Kept out of focus traversal, so tabbing leaves the pattern field without stopping on
		// this button.
		this.enrichResetButton.setFocusable( false );
		this.enrichResetButton.addActionListener( this );
		this.okButton.addActionListener( this );
		this.resetButton.addActionListener( this );
		this.cancelButton.addActionListener( this );
		this.showPreviewImageInput.addActionListener( this );

		// Runs only after every widget above exists; filling earlier would hit the still-null
		// labels and formatted fields.
		initializeFields();
		
		// Restores the tab last used in any dialog of this class during this run.
		tabbedPane.setSelectedIndex( selectedPreferencesTab );

		// Sizing happens after filling so preferred sizes account for the loaded text; with a null
		// frame the dialog keeps the position JDialog gives it.
		pack();
		if (frame != null )
			setLocationRelativeTo( frame );
	}

	/**
	 * GridLayout(1, 2) puts both components in one row with equal widths regardless of their
	 * preferred sizes; nesting a call splits one half into quarters.
	 */
	private JPanel twoInOne( JComponent component1, JComponent component2 )
	{
		JPanel panel = new JPanel();
		panel.setLayout( new GridLayout( 1, 2 ) );
		panel.add( component1 );
		panel.add( component2 );
		return panel;
	}
	
	/**
	 * Falls back to index 0 when the stored action lies outside the label list: with three labels,
	 * a stored 5 or -1 selects the first entry. initializeFields does not touch this box, so Reset
	 * leaves the finish action as it was.
	 */
	private void setupFinishActionBox()
	{
		String[] labels = Util.getMessage( "PREF_FINISH_ACTIONS" ).split(":");
		
		int selectedItem = this.preferences.getFinishAction() >= 0 && this.preferences.getFinishAction() < labels.length ?
				this.preferences.getFinishAction() : 0;
				
		this.finishActionBox = new JComboBox<>( labels );
		this.finishActionBox.setSelectedIndex( selectedItem );
	}

	/**
	 * After Cancel this returns the object the dialog was opened with, even after Reset, otherwise
	 * the edited copy. Directory choices are stored into result as soon as they are picked, so
	 * Cancel drops them as well.
	 */
	public Preferences getPreferences()
	{
		if ( this.cancelled )
			return this.original;
		else
			return result;
	}

	/**
	 * True until OK has parsed every field without error; Cancel sets it, and closing the window
	 * leaves it as it is.
	 */
	public boolean getCancelled()
	{
		return this.cancelled;
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		// Recorded on every action before dispatch, so even a chooser click updates the remembered
		// tab.
		selectedPreferencesTab = tabbedPane.getSelectedIndex();
		
		if ( e.getSource() == this.okButton )
		{
			// Holds the message key of the field being parsed so the catch can name it; each key
			// is set before the parses it covers.
			String input = null;
			try
			{
				input = "PREF_HISTORY_SIZE";
				result.setHistorySize( Integer.parseInt( this.historyInput.getText() ) );
				input = "PREF_MAX_RECENT_IMAGES_SIZE";
				result.setMaxRecentImagesEntries( Integer.parseInt( this.recentImageInput.getText() ) );
				input = "PREF_PARALLEL_LEVEL";
				result.setParallelLevel( Integer.parseInt( this.parallelInput.getText() ) );
				// The test parallel field has no key of its own, so a parse error here is reported
				// under the parallel level label.
				result.setTestParallelLevel( Integer.parseInt( this.testParallelInput.getText() ) );
				result.setShowToolTips( this.tooltipsInput.isSelected() );
				result.setShowUnits( this.showUnitsInput.isSelected() );
				result.setShowPresetDescriptions( this.showDescriptionsInput.isSelected() );
				result.setAutoCheckNewVersion( this.autoCheckInput.isSelected() );
				result.setAutoRunOnPresetSelection( this.autoRunOnSelectInput.isSelected() );
				result.setAutoRunDevelopmentOnInput( this.autoRunDevelopmentInput.isSelected() );
				result.setAutoRunDevelopmentOnCrop( this.autoRunDevelopmentCropInput.isSelected() );
				// Only here is the finish action read; Reset leaves the box alone, so OK writes
				// the index shown.
				result.setFinishAction( finishActionBox.getSelectedIndex() );
				input = "PREF_PREVIEW_IMAGE_SIZE";
				result.setFirstPreviewImageHeight( Integer.parseInt( this.firstPreviewImageHeightInput.getText() ) );
				input = "PREF_PREVIEW_IMAGE_SIZE";
				result.setFirstPreviewImageWidth( Integer.parseInt( this.firstPreviewImageWidthInput.getText() ) );
				input = "PREF_PREVIEW_IMAGE_SIZE";
				result.setSecondPreviewImageHeight( Integer.parseInt( this.secondPreviewImageHeightInput.getText() ) );
				input = "PREF_PREVIEW_IMAGE_SIZE";
				result.setSecondPreviewImageWidth( Integer.parseInt( this.secondPreviewImageWidthInput.getText() ) );
				input = "COLOR_BALANCE_SIZE";
				result.setColorBalanceSize( Integer.parseInt( this.colorBalanceSizeInput.getText() ) );
				// Builds a cumulative mask from the box index: 0 gives 1, 1 gives 3, 2 gives 7 and
				// 3 gives 15, so every bit below the chosen one is set too.
				int logLevelMask = 1;
				if ( logLevelBox.getSelectedIndex() > 0 )
					logLevelMask += 2;
				if ( logLevelBox.getSelectedIndex() > 1 )
					logLevelMask += 4;
				if ( logLevelBox.getSelectedIndex() > 2 )
					logLevelMask += 8;
				result.setLogLevelMask( logLevelMask );
				result.setUseJpg( this.jpgOutputInput.isSelected() );
				input = "PREF_JPG_COMPRESSION";
				result.setJpgQuality( Integer.parseInt( this.jpgQualityInput.getText() ) );
				result.setUseSoloMode( this.useSoloModeInput.isSelected() );
				result.setUseWideColorSelector( this.useWideColorSelectorInput.isSelected() );
				result.setEnrichFileName( this.enrichFileNameInput.isSelected() );
				result.setEnrichFileNamePattern( this.enrichPatternInput.getText() );
				result.setUseHighQualityScale( this.useHighQualityScaleInput.isSelected() );
				result.setPresetsSortIgnoreCase( this.presetsIgnoreCaseInput.isSelected() );
				result.setReuseProcessMemory( this.reuseProcessMemoryInput.isSelected() );
				// Reads only the widgets laid out on this platform; the other pair of values in
				// result is left untouched.
				if ( OSIntegration.getIntegration().isMac() )
				{
					result.setFirstUseNativeRetina( this.firstUseRetinaInput.isSelected() );
					result.setSecondUseNativeRetina( this.secondUseRetinaInput.isSelected() );
				}
				else
				{
					// Text from the Locale.ROOT format uses a period, which parseDouble requires:
					// 1.5 parses, while 1,5 throws and falls into the catch below.
					result.setFirstDisplayScaleFactor( Double.parseDouble( this.firstScaleInput.getText() ) );
					result.setSecondDisplayScaleFactor( Double.parseDouble( this.secondScaleInput.getText() ) );
				}
				result.setEnableNoUpdateSwitch( this.enableNoUpdateSwitchInput.isSelected() );
				result.setUseTimeTravel( this.useTimeTravelInput.isSelected() );
				result.setTimeTravelAuto( this.timeTravelAutoInput.isSelected() );
				input = "PREF_TIME_TRAVEL_STEPS";
				result.setTimeTravelSteps( Integer.parseInt( this.timeTravelStepsInput.getText() ) );

				// Runs after all numeric fields have been parsed into result; the locale and the
				// flags set below are written after it.
				result.validateAndFix();
				
				String[] langIDs = Util.getMessage( "PREF_LANGUAGES_ID" ).split(":");			
				// The selected index picks the ID at the same position in PREF_LANGUAGES_ID, which
				// is why the two messages must stay in step.
				result.setLocale( langIDs[this.localeBox.getSelectedIndex()] );
				result.setEmbedThumbnail( this.embedThumbnailInput.isSelected() );
				result.setAutoUseUniqueFilenames( this.autoUseUniqueFilenamesInput.isSelected() );
				result.setShowImagePreviewOnLoad( this.showPreviewImageInput.isSelected() );
				result.setShowThumbImageOnlyOnLoad( this.showThumbOnlyInput.isSelected() );
				result.setUseDarkTheme( this.useDarkThemeInput.isSelected() );
				result.setHideDLPFiles( this.hideDLPFilesInput.isSelected() );
				result.setShowPatternSelector( this.showPatternSelectorInput.isSelected() );
				result.setShowPepperFogging( this.showPepperFoggingInput.isSelected() );
				result.setMacUseSystemMenuBar( this.macUseSystemMenuBarInput.isSelected() );
				result.setStoreTestDevInRecentImages( this.storeTestDevRecentInput.isSelected() );
				result.setPresetAutoIncludeLookupTable( this.autoIncludeLookupInput.isSelected() );
				result.setShowHistogram( this.showHistogramInput.isSelected() );
				result.setClipHistogram( this.clipHistogramInput.isSelected() );
				result.setShowHeaderPanel( this.showHeaderPanelInput.isSelected() );

				// Reached only if every parse above succeeded; clearing cancelled before hiding
				// means the blocked caller sees OK once its setVisible returns.
				this.cancelled = false;
				setVisible( false );

			}
			catch ( Exception ex )
			{
				// On any failure the dialog stays open with cancelled unchanged, and setters
				// already run keep their values in result; a later successful OK overwrites them
				// and Cancel returns original. Example: 12a in the history field fails the first
				// parse, so the message names the PREF_HISTORY_SIZE label. Errors while showing
				// the message are dropped.
				try
				{
					showErrorDialog( this.frame, input );
				}
				catch ( Exception ex2 )
				{
					// swallow
				}
			}
		}
		else if ( e.getSource() == this.cancelButton )
		{
			// Set explicitly so a dialog shown again after an earlier OK still reports the cancel.
			this.cancelled = true;
			setVisible( false );
		}
		else if ( e.getSource() == this.resetButton )
		{
			// Only the source of the widget values is replaced; result and original are untouched,
			// so defaults reach result only if OK is pressed afterwards.
			this.preferences = new Preferences();
			initializeFields();
			repaint();
		}
		else if ( e.getSource() == this.choosePatternButton )
		{
			// Starts in the directory currently held in result, accepts directories only, and on
			// approval stores the pick into result at once, before OK.
			JFileChooser fc = new JFileChooser( this.result.getPatternDirectory() );
			fc.setDialogTitle( Util.getMessage( "PREF_CHOOSE_PATTERN_DIR_TITLE" ) );
			fc.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
			if ( fc.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION )
			{
				this.result.setPatternDirectory( fc.getSelectedFile() );
				this.patternDirLabel.setText( this.result.getPatternDirectory().getName() );
				repaint();
			}
		}
		else if ( e.getSource() == this.chooseLookupButton )
		{
			// Same flow as the pattern chooser, applied to the lookup directory.
			JFileChooser fc = new JFileChooser( this.result.getLookupDirectory() );
			fc.setDialogTitle( Util.getMessage( "PREF_CHOOSE_LOOKUP_DIR_TITLE" ) );
			fc.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
			if ( fc.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION )
			{
				this.result.setLookupDirectory( fc.getSelectedFile() );
				this.lookupDirLabel.setText( this.result.getLookupDirectory().getName() );
				repaint();
			}
		}
		else if ( e.getSource() == this.chooseSessionButton )
		{
			// Starts in the current session directory; picking that same directory changes nothing
			// and asks nothing.
			JFileChooser fc = new JFileChooser( this.result.getSessionDirectory() );
			fc.setDialogTitle( Util.getMessage( "PREF_CHOOSE_SESSION_DIR_TITLE" ) );
			fc.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
			if ( fc.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION )
			{
				File target = fc.getSelectedFile();
				// File.equals compares pathnames, so the same directory reached through a
				// different path still counts as a change and triggers the prompt.
				if (!target.equals(this.result.getSessionDirectory()))
				{
					Object[] options = {Util.getMessage("OVERWRITE"), Util.getMessage( "ABORT" ) };
					// Abort is the initially focused option; only index 0, Overwrite, stores the
					// new directory, so Abort and closing the prompt, which returns -1, keep the
					// old one.
					int i = JOptionPane.showOptionDialog(this, Util.getMessage("CHANGE_SESSION_DIR_WARNING"), 
							Util.getMessage("CHANGE_SESSION_DIR_TITLE"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
					if (i == 0)
						this.result.setSessionDirectory( target );					
				}
				// Refreshed in every case, showing the new name only when Overwrite was chosen.
				this.sessionDirLabel.setText( this.result.getSessionDirectory().getName() );
				

				repaint();
			}
		}
		else if (e.getSource() == this.enrichResetButton)
		{
			// A fresh Preferences supplies the default pattern; nothing is written to result until
			// OK.
			Preferences def = new Preferences();
			this.enrichPatternInput.setText( def.getEnrichFileNamePattern() );
		}
		else if (e.getSource() == this.showPreviewImageInput)
		{
			// Enables thumb-only exactly while preview-on-load is ticked, the same rule
			// initializeFields applies when loading.
			this.showThumbOnlyInput.setEnabled( this.showPreviewImageInput.isSelected() );
		}
	}

	/**
	 * input is a message key; its localized text becomes the argument of PREF_ERROR_MESSAGE. Any
	 * exception propagates to the caller, which drops it.
	 */
	private void showErrorDialog( Frame parentWindow, String input ) throws Exception
	{
		String message = Util.getMessage( "PREF_ERROR_MESSAGE", Util.getMessage( input ) );

		JOptionPane.showMessageDialog( parentWindow, message );
	}

	/**
	 * Returns the same field it was given, typed as passed in, so it can wrap a constructor call
	 * inline in assignments and field initializers.
	 */
	public <T extends JTextField> T makeAutoSelect( T textField )
	{
		textField.addFocusListener( new FocusListener()
		{
			public void focusLost( FocusEvent e )
			{
			}

			public void focusGained( FocusEvent e )
			{
				// Selecting everything on focus lets a typed value replace the current one instead
				// of being inserted into it.
				textField.selectAll();
			}
		} );
		return textField;
	}
}
