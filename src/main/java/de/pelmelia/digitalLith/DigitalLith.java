/*
 * Runs the application's main Swing window, which has a parameter panel, an image preview and a
 * preset tree, and routes every button, menu and mouse event through actionPerformed and the mouse
 * callbacks. A loaded image goes from originalImage through optional scaling and border padding
 * into srcImage, then into workImage, which is either downscaled or cropped for previews. Test,
 * continue and develop runs execute DigitalLithProcess on background threads that report back
 * through updateImage, updateCounter and setFinished. Buttons are disabled before a run and
 * re-enabled when it ends. A JVM shutdown hook writes preferences, session and presets unless
 * normalExit was cleared.
 */
package de.pelmelia.digitalLith;

import com.formdev.flatlaf.FlatDarculaLaf;
import com.formdev.flatlaf.FlatIntelliJLaf;

import de.pelmelia.digitalLith.lut.LutDefinition;
import de.pelmelia.digitalLith.sdk.StreakingModule;
import de.pelmelia.options.Options;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.metadata.IIOMetadataNode;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.Popup;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Main window of the DigitalLith application: parameters, image preview and
 * presets, plus the test, develop and batch processing actions.
 */
public class DigitalLith extends JFrame implements ActionListener, MouseListener, LithProcessUI {
    // Constants for some calculations

    private static final int HIST_WIDTH = 256;
    // normal exit with data saving, can be set to false with the emergency quit option
    private boolean normalExit = true;
    
    /**
     * Indentation put before preset names in presetsListModel, so that preset rows show nested
     * under their category row in the flattened list built by fillPresetsListModel.
     */
    private static final String PRESET_LIST_PREFIX = "      ";
    /**
     * Run state, read and written only inside synchronized(this) blocks because worker threads and
     * the event thread both touch it. The snatch action uses it to choose between stopping the
     * running process (false) and starting a new snatch test (true).
     */
    private transient Boolean finished = true;
    /**
     * Set by handleTestAction from its modeSnatch argument; the test worker then raises the
     * development time to 100000 rounds, so the run continues until the user snatches it.
     */
    private boolean withSnatch = false;
    /**
     * Number of rounds the last full develop needed, copied from the process and written into the
     * output file's metadata.
     */
    private int developmentTimeNeeded = 0;
    /**
     * Whether the last full develop was stopped by a snatch. It is reset before each develop and
     * stored in the output metadata next to developmentTimeNeeded.
     */
    private boolean snatched = false;
    /**
     * Image file currently loaded; null after the gray gradient was loaded, in which case develop
     * output uses a fixed default name and recent-image settings are not stored.
     */
    private File inputFile;
    /**
     * Target of the current develop. It is also read by the develop worker thread, which writes a
     * placeholder to it and later the final image, or deletes it on failure.
     */
    private File outputFile;
    /**
     * Counter value of the newest step reported by the process through updateCounter(value, true);
     * addDevStep stores it next to the matching image.
     */
    private int bufferedCounter = 0;
    /**
     * Index into bufferedDevSteps of the step shown while time travelling. It is -1 when nothing
     * is selected and is set to the last index when a test run or continue ends.
     */
    private int currentStepPosition = 0;
    /**
     * Buffered test-run steps for time travel, oldest first. addDevStep drops the oldest entry
     * once the list reaches the configured step count, so the list never grows past that
     * preference.
     */
    private List<ImageWithCounter> bufferedDevSteps = new ArrayList<>();
    /**
     * Queue for batch develops, created on the first batch request and reused afterwards; shutdown
     * stops it before session data is written.
     */
    private BatchProcess batchProcess = null;

    // UI components
    // Abstractions for the three sections of the UI
    /**
     * Panel where all components are gathered
     */
    private JPanel mainPanel = null;

    /**
     * Two horizontal split panes for the three UI sections
     */
    private JSplitPane leftPane = null;
    /**
     * Outer split with leftPane on the left and the presets panel on the right. Resize weight 1
     * gives extra window width to leftPane, and both divider positions are saved through
     * getSession.
     */
    private JSplitPane rightPane = null;

    /**
     * Software identity
     */
    private static ImageIcon digitalLithIcon = null;
    /**
     * Both icons are loaded lazily and cached in static fields, so the dark or light logo is
     * picked only on the first call. A missing resource is logged and replaced by an empty
     * ImageIcon, so callers never get null.
     */
    private static ImageIcon headerLogoIcon = null;

    // Images where the lith work is happening
    private BufferedImage srcImage = null;
    /**
     * Image exactly as read from disk or generated as the gray gradient. It is kept unmodified so
     * that handleChangeBorderOrScale can rebuild srcImage from it, and scaling or borders never
     * pile up across changes.
     */
    private BufferedImage originalImage = null;
    /**
     * Preview-sized input for test runs: either all of srcImage scaled to fit the preview, or an
     * unscaled crop of srcImage when scaleWorkImage is false.
     */
    private BufferedImage workImage;
    /**
     * All of srcImage scaled to the preview size; in the in-image crop view it is drawn as the
     * background behind the developed crop.
     */
    private BufferedImage scaledWorkImage;
    /**
     * Image the histogram is computed from: the latest buffered development step, the shown
     * time-travel step, or the unprocessed preview after a load or crop change.
     */
    private BufferedImage lastDevStepImage = null;
    /**
     * Border width in pixels that was added around srcImage, or 0 without a border. It is passed
     * into ProcessData for test runs and develops.
     */
    private int borderForPattern;
    /**
     * Top-left corner of the current crop in srcImage pixel coordinates; null while the whole
     * image is shown scaled.
     */
    private Point cropSource = null;
    /**
     * Crop corner converted into the scaled preview's coordinates, which is where updateImage
     * draws the developed crop in the in-image view.
     */
    private Point scaledCropSource = null;
    /**
     * Crop size in scaled preview coordinates; updateImage scales the developed crop to this size
     * before drawing it over scaledWorkImage.
     */
    private Dimension scaledDim = null;
    /**
     * Whether the developed crop is shown inside the whole scaled image rather than on its own;
     * set by shift-clicks and the toggle menu item.
     */
    private boolean showInImageCrop = false;
    /**
     * When false, updateImage shows the unprocessed workImage instead of the developed result.
     */
    private boolean showLithedImage = true;
    private boolean showImageBlur = false;
    /**
     * When true and a previous test result exists, updateImage shows that result with a red frame
     * so it can be compared with the current one.
     */
    private boolean showLastTestDevelopment = false;

    // Miscellaneous UI components
    private final JLabel fileNameLabel = new JLabel(Util.getMessage("NO_FILE_LOADED"));
    /**
     * Shows the batch queue length; setBatch also sets its tooltip to the file names still
     * waiting.
     */
    private final JLabel batchLabel = new JLabel("");
    private final JLabel progressLabel = new JLabel(" ");
    /**
     * Progress bar with range 0 to 100; updateBatchProgress clamps incoming values into that
     * range.
     */
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    /**
     * Flat list form of the presets: category rows followed by indented preset rows for open
     * categories. It is filled by fillPresetsListModel.
     */
    private final DefaultListModel<String> presetsListModel = new DefaultListModel<>();
    /**
     * Hidden root of the presets tree; its children are category nodes and their children are
     * preset nodes. updatePresetsRootNode rebuilds them.
     */
    private DefaultMutableTreeNode presetsRootNode = new DefaultMutableTreeNode("Categories");
    private final DefaultTreeModel presetsTreeModel = new DefaultTreeModel(presetsRootNode);
    /**
     * Names of the preset categories shown expanded. The set is loaded from and saved to the
     * session, and updatePresetsRootNode uses it to re-expand nodes after each rebuild.
     */
    private final Set<String> presetCategoryOpen = new HashSet<>();
    /**
     * Row indexes of the category rows in presetsListModel, recorded by fillPresetsListModel.
     */
    private final Set<Integer> presetsCategoryIndexes = new HashSet<>();
    private JTree presetsTree = null;

    // UI buttons
    private final JButton snatchButton = new JButton(Util.getMessage("SNATCH_BUTTON"));
    private final JButton testButton = new JButton(Util.getMessage("TEST_BUTTON"));
    private final JButton developButton = new JButton(Util.getMessage("DEVELOP_BUTTON"));
    private final JButton loadButton = new JButton(Util.getMessage("LOAD_BUTTON"));
    private final JButton newPresetButton = new JButton(Util.getMessage("NEW_PRESET_BUTTON"));
    private final JButton batchButton = new JButton(Util.getMessage("BATCH_BUTTON"));
    private final JButton importButton = new JButton(Util.getMessage("IMPORT_BUTTON"));
    private final JButton quitButton = new JButton(Util.getMessage("QUIT_BUTTON"));
    private final JButton exchangeButton = new JButton(Util.getMessage("EXCHANGE_BUTTON"));
    private final JButton stopBatchButton = new JButton(Util.getMessage("STOP_BATCH_BUTTON"));
    /**
     * With backwardButton, steps through the parameter history kept by History.
     */
    private final JButton forwardButton = new JButton(Util.getMessage("FORWARD_BUTTON"));
    private final JButton backwardButton = new JButton(Util.getMessage("BACKWARD_BUTTON"));
    /**
     * Loads parameters stored in a developed image file, through handleReadPresetFromImage.
     */
    private final JButton readFromFileButton = new JButton(Util.getMessage("READ_FROM_FILE_BUTTON"));
    /**
     * Replaces every parameter with a new default ParameterSet.
     */
    private final JButton resetButton = new JButton(Util.getMessage("RESET_PARAM_BUTTON"));

    /**
     * Preview surface; clicks on it go through mouseClicked to handleClickImageAction, which picks
     * or removes the crop.
     */
    private ImagePreviewPanel imagePreviewLabel;
    private JScrollPane imagePreviewScroll;

    // main reference to be used in callbacks
    private DigitalLith theFrame = null;

    // Files submenu
    private final JMenu recentImagesMenu = new JMenu(Util.getMessage("MENU_FILE_RECENT_IMAGES"));
    /**
     * Menu items in the same order as RecentImagesManager.getPaths(); actionPerformed finds the
     * clicked path by the item's index in this list.
     */
    private final List<JMenuItem> recentImageItems = new ArrayList<>();

    private final JMenu recentImagesWithSettingsMenu = new JMenu(Util.getMessage("MENU_FILE_RECENT_IMAGES_WITH_SETTINGS"));
    /**
     * Items only for recent paths that have stored settings. actionPerformed looks the clicked one
     * up by index in getPathsWithSettings(), so both lists must hold the same paths in the same
     * order.
     */
    private final List<JMenuItem> recentImageWithSettingsItems = new ArrayList<>();

    /**
     * Added to the recent images menu, after a separator, only while that menu has entries.
     */
    private final JMenuItem itemClearRecentImages = new JMenuItem(Util.getMessage("MENU_FILE_CLEAR_RECENT_IMAGES"));

    // Favorites menu
    private final JMenu favoritesMenu = new JMenu(Util.getMessage("MENU_FAVORITES"));
    /**
     * One item per favorite preset; setupFavoritesMenu rebuilds the list and actionPerformed
     * searches it when no fixed source matched.
     */
    private final List<FavoriteMenuItem> favoriteItems = new ArrayList<>();

    // Tree popup menu items
    private final JMenuItem itemDelete = new JMenuItem(Util.getMessage("REMOVE_ITEM"));
    private final JMenuItem itemRename = new JMenuItem(Util.getMessage("RENAME_ITEM"));
    private final JMenuItem itemRedefine = new JMenuItem(Util.getMessage("REDEFINE_ITEM"));
    private final JMenuItem itemExport = new JMenuItem(Util.getMessage("EXPORT_ITEM"));
    /**
     * Enabled or disabled per preset right before the presets popup is shown, depending on whether
     * the preset embeds a lookup definition.
     */
    private final JMenuItem itemExtractLut = new JMenuItem(Util.getMessage("EXTRACT_LUT"));

    private final JMenuItem itemCategoryRename = new JMenuItem(Util.getMessage("RENAME_CATEGORY"));
    private final JMenuItem itemCategoryDelete = new JMenuItem(Util.getMessage("REMOVE_CATEGORY"));
    /**
     * Together with itemCategoryOpenAll, clears or fills presetCategoryOpen and rebuilds the tree.
     */
    private final JMenuItem itemCategoryCollapseAll = new JMenuItem(Util.getMessage("COLLAPSE_ALL_CATEGORIES"));
    private final JMenuItem itemCategoryOpenAll = new JMenuItem(Util.getMessage("OPEN_ALL_CATEGORIES"));

    // Process menu items
    private final JMenuItem itemTest = new JMenuItem(Util.getMessage("MENU_PROCESS_TEST"));
    /**
     * Starts a test run with the opposite panel-update choice from itemTest; see actionPerformed
     * for the rule.
     */
    private final JMenuItem itemTestNoUpdate = new JMenuItem(Util.getMessage("MENU_PROCESS_TEST_NO_UPDATE"));
    private final JMenuItem itemSnatch = new JMenuItem(Util.getMessage("MENU_PROCESS_SNATCH"));
    private final JMenuItem itemDevelop = new JMenuItem(Util.getMessage("MENU_PROCESS_DEVELOP"));
    private final JMenuItem itemBatch = new JMenuItem(Util.getMessage("MENU_PROCESS_BATCH"));
    private final JMenuItem itemStopBatch = new JMenuItem(Util.getMessage("MENU_PROCESS_STOP_BATCH"));
    private final JMenuItem itemStepBack = new JMenuItem(Util.getMessage("MENU_PROCESS_STEP_BACK"));
    private final JMenuItem itemStepAllBack = new JMenuItem(Util.getMessage("MENU_PROCESS_STEP_ALL_BACK"));
    private final JMenuItem itemStepForward = new JMenuItem(Util.getMessage("MENU_PROCESS_STEP_FORWARD"));
    private final JMenuItem itemStepAllForward = new JMenuItem(Util.getMessage("MENU_PROCESS_STEP_ALL_FORWARD"));
    /**
     * Copies the counter of the step being shown into the development time parameter.
     */
    private final JMenuItem itemTakeCurrentStep = new JMenuItem(Util.getMessage("MENU_PROCESS_TAKE_CURRENT_STEP"));
    /**
     * Continues the last test run from where it stopped; handled by handleProcessContinue.
     */
    private final JMenuItem itemContinueDevelopment = new JMenuItem(Util.getMessage("MENU_PROCESS_CONTINUE_DEVELOPMENT"));
    private final JMenuItem itemToggleInImagePreview = new JMenuItem(Util.getMessage("MENU_PROCESS_TOGGLE_IN_IMAGE"));
    private final JMenuItem itemToggleShowLithedImage = new JMenuItem(Util.getMessage("MENU_PROCESS_TOGGLE_SHOW_LITHED_IMAGE"));
    /**
     * Disabled at startup and enabled by enableButtons, and disabled again while a full develop
     * runs.
     */
    private final JMenuItem itemToggleShowSavedCroppedImage = new JMenuItem(Util.getMessage("MENU_PROCESS_TOGGLE_SHOW_SAVED_CROPPED_IMAGE"));
    /**
     * With itemUseSecondImagePreviewSize, switches the preference between the two configured
     * preview sizes and rebuilds the preview.
     */
    private final JMenuItem itemUseFirstImagePreviewSize = new JMenuItem(Util.getMessage("MENU_PROCESS_SHOW_FIRST_PREVIEW_SIZE"));
    private final JMenuItem itemUseSecondImagePreviewSize = new JMenuItem(Util.getMessage("MENU_PROCESS_SHOW_SECOND_PREVIEW_SIZE"));

    // preset menu items
    private final JMenuItem itemAdd = new JMenuItem(Util.getMessage("MENU_PRESETS_ADD"));
    private final JMenuItem itemImport = new JMenuItem(Util.getMessage("MENU_PRESETS_IMPORT"));
    private final JMenuItem itemExchange = new JMenuItem(Util.getMessage("MENU_PRESETS_EXCHANGE"));
    private final JMenuItem itemAddFavorite = new JMenuItem(Util.getMessage("MENU_PRESETS_ADD_FAVORITE"));
    private final JMenuItem itemManagePresets = new JMenuItem(Util.getMessage("MENU_PRESETS_MANAGE"));

    // application, history and file menu items
    private final JMenuItem itemAbout = new JMenuItem(Util.getMessage("MENU_APP_ABOUT"));
    private final JMenuItem itemPreferences = new JMenuItem(Util.getMessage("MENU_APP_PREFERENCES"));
    private final JMenuItem itemQuit = new JMenuItem(Util.getMessage("MENU_APP_QUIT"));
    /**
     * Exits without writing session, preferences or presets, because it clears normalExit before
     * System.exit.
     */
    private final JMenuItem itemEmergencyQuit = new JMenuItem(Util.getMessage("MENU_APP_EMERGENCY_QUIT"));
    private final JMenuItem itemNext = new JMenuItem(Util.getMessage("MENU_HISTORY_NEXT"));
    private final JMenuItem itemPrevious = new JMenuItem(Util.getMessage("MENU_HISTORY_PREVIOUS"));
    private final JMenuItem itemLoad = new JMenuItem(Util.getMessage("MENU_FILE_LOAD"));
    /**
     * Loads a generated gray gradient instead of an image file.
     */
    private final JMenuItem itemGrayGradient = new JMenuItem(Util.getMessage("MENU_FILE_USE_GRAY_GRADIENT"));
    // help menu items
    private final JMenuItem itemHelpTutorialLarge = new JMenuItem(Util.getMessage("MENU_HELP_TUTORIAL_LARGE"));
    private final JMenuItem itemHelpTutorialSmall = new JMenuItem(Util.getMessage("MENU_HELP_TUTORIAL_SMALL"));
    private final JMenuItem itemHelpGoto = new JMenuItem(Util.getMessage("MENU_HELP_GOTO_DLP"));
    private final JMenuItem itemCheckVersion = new JMenuItem(Util.getMessage("MENU_HELP_CHECK_VERSION"));
    private final JMenuItem itemShowErrors = new JMenuItem(Util.getMessage("MENU_HELP_SHOW_ERRORS"));

    // Feature Test
    private final JButton featureTestButton = new JButton("FeatureTest");

    // popup menu
    private JPopupMenu presetsPopup = null;
    /**
     * Shown for right-clicks or ctrl-clicks on category rows; presetsPopup serves preset rows.
     */
    private JPopupMenu categoriesPopup = null;

    // persistent settings
    private File workingDirectory = null;
    private File developDirectory = null;
    /**
     * Folder used by preset import and export and by lookup table export dialogs; it is updated
     * after each successful choice.
     */
    protected File importDirectory = null;

    /**
     * Session directories and file name saved before a file given at startup replaced them.
     * getSession writes these back, so the opened file does not change the stored session.
     */
    private File tempWorkingDirectory = null;
    private File tempDevelopDirectory = null;
    private String tempInputFileName = null;

    /**
     * True when the program was started with a file; loading and batch stay disabled for the whole
     * run and no save dialog is shown on develop.
     */
    private boolean fileProvided = false;

    /**
     * Stored in the session so the next start loads the gradient again; set by
     * handleLoadGrayGradient and cleared by a successful file load.
     */
    private boolean useGrayGradient = false;

    /**
     * Top-left corner in srcImage of the crop chosen by the last click; handleTestAction clamps it
     * again when it cuts the crop.
     */
    private int xmin = 0;
    private int ymin = 0;
    /**
     * True while workImage is the whole image scaled to the preview; false after a click picked a
     * crop, which decides how handleTestAction builds workImage.
     */
    private boolean scaleWorkImage = true;

    // Flag to keep track if any processing is running
    private boolean devRunning = false;
    /**
     * True for test runs and false for full develops; only test runs buffer their steps in
     * updateImage.
     */
    private boolean isTestRun = false;

    // Process instance indicating when a process runs
    private DigitalLithProcess lithProcess = null;
    /**
     * Process of the last finished run. It is used for the previous-result comparison, continue,
     * time travel stepping and to redraw the preview with a new lookup table.
     */
    private DigitalLithProcess lastRun = null;

    /**
     * Result of the test run before the current one, taken when a new test run starts; cleared by
     * loads, crops and full develops.
     */
    private BufferedImage nextToLastResult = null;
    private Popup histogramPopup = null;
    private ImagePreviewPanel histComponent = null;

    // reference to main window
    private JFrame mainWindow = null;

    /**
     * Preview size in image pixels, read from preferences; both the scaled work image and crops
     * use it.
     */
    private int previewWidth;
    private int previewHeight;

    private ParameterSetPanel parameterPanel = null;

    /**
     * Canonical path of the loaded file, used as the key for recent images and their stored
     * settings; null for the gray gradient.
     */
    private String currentImagePath = null;
    /**
     * Names of expanded parameter panels; in solo mode at most one is kept, and the set is saved
     * with the session.
     */
    private Set<String> expandedPanels = new HashSet<>();
    /**
     * Taken from the session at startup and written back unchanged by getSession.
     */
    private ParameterSet personalDefaults = new ParameterSet();

    /**
     * Category under the last right-click or ctrl-click in the tree; the category rename and
     * delete actions work on it.
     */
    private String selectedPresetCategoryName = null;

    /**
     * Builds the window from the session and shows it. Order matters: the presets tree is built
     * before it is put into a scroll pane, the frame is shown before the first image is loaded,
     * and the output streams are redirected last. All buttons and menu items register this frame
     * as their listener, so actionPerformed receives every command.
     */
    public void initializeAndRun(Session session, OSIntegration integration, File openFile) {
        Preferences preferences = Preferences.getPreferences();
        personalDefaults = session.getPersonalDefaults();

        previewWidth = preferences.getPreviewImageWidth();
        previewHeight = preferences.getPreviewImageHeight();

        expandedPanels = new HashSet<>();
        expandedPanels.addAll(session.getExpandedPanels());
        presetCategoryOpen.addAll(session.getExpandedPresetCategories());
        // Creates presetsTree, which the presets panel further down needs, and expands the
        // categories taken from the session.
        setupPresetsTree();

        imagePreviewLabel = new ImagePreviewPanel(
                previewWidth,
                previewHeight,
                Preferences.getPreferences().getScaleFactor());
        // Gives the preview a blank image of the preview size, so it has something to paint before
        // any image is loaded.
        imagePreviewLabel.setImage(new BufferedImage(previewWidth, previewHeight, BufferedImage.TYPE_INT_ARGB));

        integration.initialize(this);

        // Keeps tooltips up for 20 seconds instead of the Swing default.
        ToolTipManager.sharedInstance().setDismissDelay(20000);

        this.mainPanel = new JPanel();

        // When a file is passed at startup, the session's directories and file name are saved
        // first, because setInputFile then replaces the session's input file with the one passed
        // in.
        if (openFile != null) {
            tempWorkingDirectory = session.getWorkingDir();
            tempDevelopDirectory = session.getDevelopDir();

            tempInputFileName = session.getInputFileName();
            fileProvided = true;
            session.setInputFile(openFile);
        }

        workingDirectory = session.getWorkingDir();
        developDirectory = session.getDevelopDir();
        importDirectory = session.getImportDir();
        // This local copy, not the field, decides the first load near the end of this method; the
        // field is set only when handleLoadGrayGradient runs.
        boolean useGrayGradient = session.useGrayGradient();
        // Read after setInputFile, so with a startup file it names that file, and it is resolved
        // against the working directory in handleLoadAction.
        final String openFileName = session.getInputFileName();

        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        final JMenuBar menuBar = new JMenuBar();

        // The application menu is built here unless the program runs on a Mac set to use the
        // system menu bar; in that case the emergency quit item goes into the File menu instead.
        if (!integration.isMac() || !Preferences.getPreferences().isMacUseSystemMenuBar()) {
            final JMenu appMenu = new JMenu(Util.getMessage("MENU_APP"));
            menuBar.add(appMenu);
            appMenu.add(itemAbout);
            appMenu.add(itemPreferences);
            appMenu.addSeparator();
            appMenu.add(itemQuit);
            appMenu.add(itemEmergencyQuit);
            itemQuit.setAccelerator(getKeyStroke(KeyEvent.VK_Q));

            itemQuit.addActionListener(this);
            itemAbout.addActionListener(this);
            itemPreferences.addActionListener(this);
            itemEmergencyQuit.addActionListener(this);
        }

        final JMenu fileMenu = new JMenu(Util.getMessage("MENU_FILE"));
        menuBar.add(fileMenu);
        final JMenu processMenu = new JMenu(Util.getMessage("MENU_PROCESS"));
        menuBar.add(processMenu);
        final JMenu presetsMenu = new JMenu(Util.getMessage("MENU_PRESETS"));
        menuBar.add(presetsMenu);
        final JMenu historyMenu = new JMenu(Util.getMessage("MENU_HISTORY"));
        menuBar.add(historyMenu);
        setupFavoritesMenu();
        itemManagePresets.addActionListener(this);
        menuBar.add(favoritesMenu);
        final JMenu helpMenu = new JMenu(Util.getMessage("MENU_HELP"));
        menuBar.add(helpMenu);

        processMenu.add(itemTest);
        processMenu.add(itemTestNoUpdate);
        processMenu.add(itemSnatch);
        processMenu.add(itemDevelop);
        processMenu.add(itemBatch);
        processMenu.add(itemStopBatch);
        processMenu.add(itemToggleInImagePreview);
        processMenu.add(itemToggleShowLithedImage);
        processMenu.add(itemToggleShowSavedCroppedImage);
        processMenu.add(itemStepBack);
        processMenu.add(itemStepForward);
        processMenu.add(itemStepAllBack);
        processMenu.add(itemStepAllForward);
        processMenu.add(itemTakeCurrentStep);
        processMenu.add(itemContinueDevelopment);
        processMenu.add(itemUseFirstImagePreviewSize);
        processMenu.add(itemUseSecondImagePreviewSize);
        // getKeyStroke combines the key with the platform's menu shortcut modifier;
        // getKeyStrokePlusShift adds Shift, so T and Shift-T map to the two test items.
        itemTest.setAccelerator(getKeyStroke(KeyEvent.VK_T));
        itemTestNoUpdate.setAccelerator(getKeyStrokePlusShift(KeyEvent.VK_T));
        itemUseFirstImagePreviewSize.setAccelerator(getKeyStroke(KeyEvent.VK_1));
        itemUseSecondImagePreviewSize.setAccelerator(getKeyStroke(KeyEvent.VK_2));
        itemSnatch.setAccelerator(getKeyStroke(KeyEvent.VK_S));
        itemDevelop.setAccelerator(getKeyStroke(KeyEvent.VK_D));
        itemStepBack.setAccelerator(getKeyStroke(KeyEvent.VK_LEFT));
        itemStepAllBack.setAccelerator(getKeyStroke(KeyEvent.VK_DOWN));
        itemStepForward.setAccelerator(getKeyStroke(KeyEvent.VK_RIGHT));
        itemStepAllForward.setAccelerator(getKeyStroke(KeyEvent.VK_UP));
        itemTakeCurrentStep.setAccelerator(getKeyStroke(KeyEvent.VK_PERIOD));
        itemContinueDevelopment.setAccelerator(getKeyStrokePlusShift(KeyEvent.VK_S));
        // Time-travel items start disabled and the step buffer empty; they are enabled only after
        // a test run or continue finishes.
        disableTimeTravel();
        itemBatch.setAccelerator(getKeyStroke(KeyEvent.VK_B));
        itemToggleInImagePreview.setAccelerator(getKeyStroke(KeyEvent.VK_I));
        itemToggleShowLithedImage.setAccelerator(getKeyStroke(KeyEvent.VK_J));
        itemToggleShowSavedCroppedImage.setAccelerator(getKeyStroke(KeyEvent.VK_L));

        itemTest.addActionListener(this);
        itemTestNoUpdate.addActionListener(this);
        itemUseFirstImagePreviewSize.addActionListener(this);
        itemUseSecondImagePreviewSize.addActionListener(this);
        itemSnatch.addActionListener(this);
        itemDevelop.addActionListener(this);
        itemStepBack.addActionListener(this);
        itemStepAllBack.addActionListener(this);
        itemStepForward.addActionListener(this);
        itemStepAllForward.addActionListener(this);
        itemTakeCurrentStep.addActionListener(this);
        itemContinueDevelopment.addActionListener(this);
        itemBatch.addActionListener(this);
        itemStopBatch.addActionListener(this);
        itemToggleInImagePreview.addActionListener(this);
        itemToggleShowLithedImage.addActionListener(this);
        itemToggleShowSavedCroppedImage.addActionListener(this);
        // Stays disabled until enableButtons runs after a load or a run.
        itemToggleShowSavedCroppedImage.setEnabled(false);

        helpMenu.add(itemHelpTutorialLarge);
        helpMenu.add(itemHelpTutorialSmall);
        helpMenu.add(itemCheckVersion);
        helpMenu.add(itemShowErrors);
        // The link to the online page is added only when a browser can be opened.
        if (Util.checkBrowser()) {
            helpMenu.add(itemHelpGoto);
            itemHelpGoto.addActionListener(this);
        }

        itemHelpTutorialLarge.addActionListener(this);
        itemHelpTutorialSmall.addActionListener(this);
        itemCheckVersion.addActionListener(this);
        itemShowErrors.addActionListener(this);

        presetsMenu.add(itemAdd);
        presetsMenu.add(itemImport);
        presetsMenu.add(itemExchange);
        presetsMenu.add(itemManagePresets);

        itemAdd.addActionListener(this);
        itemImport.addActionListener(this);
        itemExchange.addActionListener(this);

        historyMenu.add(itemNext);
        historyMenu.add(itemPrevious);

        itemNext.addActionListener(this);
        itemPrevious.addActionListener(this);
        itemNext.setAccelerator(getKeyStroke(KeyEvent.VK_N));
        itemPrevious.setAccelerator(getKeyStroke(KeyEvent.VK_P));

        fileMenu.add(itemLoad);
        fileMenu.add(itemGrayGradient);
        fileMenu.add(recentImagesMenu);
        fileMenu.add(recentImagesWithSettingsMenu);

        // The emergency quit item is placed here only when the application menu above was skipped.
        if (integration.isMac() && Preferences.getPreferences().isMacUseSystemMenuBar()) {
            fileMenu.addSeparator();
            fileMenu.add(itemEmergencyQuit);
            itemEmergencyQuit.addActionListener(this);
        }
        itemLoad.setAccelerator(getKeyStroke(KeyEvent.VK_O));

        itemLoad.addActionListener(this);
        itemGrayGradient.addActionListener(this);

        setJMenuBar(menuBar);

        // The panel receives this frame as its owner and starts from the session's parameters and
        // color flags.
        this.parameterPanel = new ParameterSetPanel(this, session.getParameters(), session.getKeepColor(), session.getBlackAndWhiteOnly());
        final ButtonBar resetButtonBar = new ButtonBar(new JButton[]{backwardButton, forwardButton, readFromFileButton, resetButton});

        final JPanel parameterMainPanel = new JPanel();
        parameterMainPanel.setLayout(new BorderLayout());

        parameterMainPanel.add(Util.getBoldLabel(Util.getMessage("PARAMETER_LABEL")), BorderLayout.NORTH);
        parameterMainPanel.add(parameterPanel, BorderLayout.CENTER);
        parameterMainPanel.add(resetButtonBar, BorderLayout.SOUTH);

        final ButtonBar presetButtonBar = new ButtonBar(new JButton[]{newPresetButton, importButton, exchangeButton});

        final JPanel presetsMainPanel = new JPanel();
        presetsTree.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        presetsMainPanel.setLayout(new BorderLayout());
        presetsMainPanel.add(Util.getBoldLabel(Util.getMessage("PRESETS_LABEL")), BorderLayout.PAGE_START);
        presetsMainPanel.add(new JScrollPane(presetsTree), BorderLayout.CENTER);
        presetsMainPanel.add(presetButtonBar, BorderLayout.PAGE_END);

        // Popup Menu
        presetsPopup = new JPopupMenu(Util.getMessage("PRESETS_POPUP"));
        presetsPopup.add(itemRename);
        presetsPopup.add(itemRedefine);
        presetsPopup.add(itemDelete);
        presetsPopup.add(itemExport);
        presetsPopup.add(itemAddFavorite);
        presetsPopup.add(itemExtractLut);

        categoriesPopup = new JPopupMenu(Util.getMessage("CATEGORY_POPUP"));
        categoriesPopup.add(itemCategoryRename);
        categoriesPopup.add(itemCategoryDelete);
        categoriesPopup.add(itemCategoryOpenAll);
        categoriesPopup.add(itemCategoryCollapseAll);

        itemRename.addActionListener(this);
        itemRedefine.addActionListener(this);
        itemDelete.addActionListener(this);
        itemExport.addActionListener(this);
        itemAddFavorite.addActionListener(this);
        itemExtractLut.addActionListener(this);

        itemCategoryRename.addActionListener(this);
        itemCategoryDelete.addActionListener(this);
        itemCategoryCollapseAll.addActionListener(this);
        itemCategoryOpenAll.addActionListener(this);

        // The stop-batch button is in this bar but disabled until setBatchStart enables it.
        final ButtonBar mainButtonBar = new ButtonBar(new JButton[]{snatchButton, testButton, batchButton, stopBatchButton, developButton, loadButton,
            quitButton});

        final JPanel statusPanel = new JPanel();
        final JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        progressPanel.add(progressLabel);
        progressPanel.add(progressBar);
        progressPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
        statusPanel.setLayout(new BorderLayout(0, 0));
        statusPanel.add(fileNameLabel, BorderLayout.WEST);
        statusPanel.add(batchLabel, BorderLayout.EAST);
        statusPanel.add(progressPanel, BorderLayout.CENTER);

        final JPanel imagePreviewMainPanel = new JPanel();
        imagePreviewMainPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        imagePreviewMainPanel.setLayout(new BorderLayout());
        imagePreviewMainPanel.add(statusPanel, BorderLayout.PAGE_START);

        JPanel bgPanel = new JPanel();
        bgPanel.setBackground(Color.WHITE);
        bgPanel.setLayout(new GridBagLayout());
        bgPanel.add(imagePreviewLabel);
        this.imagePreviewScroll = new JScrollPane(bgPanel);
        imagePreviewMainPanel.add(imagePreviewScroll, BorderLayout.CENTER);
        imagePreviewMainPanel.add(mainButtonBar, BorderLayout.PAGE_END);

        // No batch process exists yet, so the label shows zero and the tooltip says no images are
        // waiting.
        setBatch(0);
        mainPanel.setLayout(new BorderLayout(10, 10));
        mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        if (Preferences.getPreferences().isShowHeaderPanel()) {
            final JPanel headerPanel = new JPanel();
            headerPanel.setLayout(new BorderLayout());
            headerPanel.add(new JLabel(getHeaderLogoIcon()), BorderLayout.WEST);
            headerPanel.add(new JLabel(getDigitalLithIcon()), BorderLayout.EAST);
            mainPanel.add(headerPanel, BorderLayout.PAGE_START);
        }

        // Resize weight 0 gives extra width to the right component, the preview. With rightPane's
        // weight of 1, resizing the window changes only the preview width.
        leftPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, parameterMainPanel, imagePreviewMainPanel);
        leftPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        leftPane.setResizeWeight(0);
        rightPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPane, presetsMainPanel);
        rightPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        rightPane.setResizeWeight(1);
        mainPanel.add(rightPane, BorderLayout.CENTER);

        loadButton.addActionListener(this);
        testButton.addActionListener(this);
        batchButton.addActionListener(this);
        stopBatchButton.addActionListener(this);
        developButton.addActionListener(this);
        snatchButton.addActionListener(this);
        quitButton.addActionListener(this);
        featureTestButton.addActionListener(this);
        newPresetButton.addActionListener(this);
        importButton.addActionListener(this);
        exchangeButton.addActionListener(this);
        forwardButton.addActionListener(this);
        backwardButton.addActionListener(this);
        resetButton.addActionListener(this);
        readFromFileButton.addActionListener(this);
        // Non-focusable buttons leave keyboard focus where it was when they are clicked.
        quitButton.setFocusable(false);

        loadButton.setFocusable(false);
        testButton.setFocusable(false);
        batchButton.setFocusable(false);
        stopBatchButton.setFocusable(false);
        developButton.setFocusable(false);
        snatchButton.setFocusable(false);
        forwardButton.setFocusable(false);
        backwardButton.setFocusable(false);
        newPresetButton.setFocusable(false);
        importButton.setFocusable(false);
        readFromFileButton.setFocusable(false);
        exchangeButton.setFocusable(false);
        resetButton.setFocusable(false);

        stopBatchButton.setEnabled(false);
        // Clicks on the preview select or remove a crop through mouseClicked.
        imagePreviewLabel.addMouseListener(this);

        // Kept so the worker lambdas can pass this frame to processImage as the UI callback.
        theFrame = this;

        setupToolTips();

        // When the scale factor is below 1, one pixel is added before multiplying, because the int
        // cast truncates. Example: width 801 at 0.5 gives 400 without and 401 with the extra
        // pixel.
        double scaleFactor = Preferences.getPreferences().getScaleFactor();
        int scaleCompensationWidth = (scaleFactor < 1.0) ? 1 : 0;
        int scaleCompensationHeight = (scaleFactor < 1.0) ? 1 : 0;
        int scaledWidth = (int) ((previewWidth + scaleCompensationWidth) * scaleFactor);
        int scaledHeight = (int) ((previewHeight + scaleCompensationHeight) * scaleFactor);
        imagePreviewLabel.setScaleFactor(scaleFactor);

        Dimension previewSize = new Dimension(scaledWidth, scaledHeight);
        imagePreviewLabel.setMinimumSize(previewSize);
        imagePreviewLabel.setSize(previewSize);
        imagePreviewLabel.setMaximumSize(previewSize);
        imagePreviewLabel.setPreferredSize(previewSize);

        // With a null image updateImage paints only a white preview.
        updateImage(null, false);

        // Add shutdown method by shutdown hook in case that the window gets closed
        Runnable shutdownRunnable = this::shutdown;
        // The hook runs on every normal JVM exit, including the System.exit calls of the quit
        // actions, and saves data unless normalExit was cleared.
        Runtime.getRuntime().addShutdownHook(new Thread(shutdownRunnable, "Shutdown hook"));

        // No image is loaded yet at this point, so any border change stops early in
        // handleChangeBorderOrScale; the call only fills the panel.
        resetParameters(session.getParameters());
        showImageBlur = session.getParameters().getAdjustments().showImageBlurInUI();

        // Main UI initialization
        getContentPane().add(mainPanel);
        setupRecentImages();
        // If called with a file then disable loading so the user can't change it
        if (fileProvided) {
            itemLoad.setEnabled(false);
            itemBatch.setEnabled(false);
            loadButton.setEnabled(false);
            batchButton.setEnabled(false);
        }
        mainWindow = this;

        // Show UI
        pack();
        ScreenLayout sl = session.getScreenLayout();
        // Restores window size, position and both divider locations only when the session's layout
        // says to use them; otherwise pack's sizes stay.
        if (sl.useLayout()) {
            mainWindow.setSize(sl.getWindowWidth(), sl.getWindowHeight());
            mainWindow.setLocation(sl.getWindowPosX(), sl.getWindowPosY());
            rightPane.setDividerLocation(sl.getRightPanelWidth());
            leftPane.setDividerLocation(sl.getLeftPanelWidth());
        }

        // The frame is shown before the first load so the loaded image is painted into a visible
        // window.
        setVisible(true);

        // The gradient takes precedence over a stored or passed file name; a failed load of the
        // named file shows no dialog because its name is not null.
        if (useGrayGradient) {
            handleLoadGrayGradient();
        } else if (openFileName != null) {
            handleLoadAction(openFileName, true);
        }

        if (preferences.autoCheckNewVersion()) {
            autoCheckVersion();
        }

        // Standard output and error are redirected to one stream that also forwards to the
        // original error stream; anything printed before this point still went to the original
        // streams.
        DigitalLithErrorOutputStream errorsOut = new DigitalLithErrorOutputStream(this, System.err);
        PrintStream printStream = new PrintStream(errorsOut);
        System.setErr(printStream);
        System.setOut(printStream);
    }

    /**
     * Rebuilds the favorites menu from PresetManager. Old items first lose this frame as listener
     * and are dropped, favorites are synced with the existing presets, and one FavoriteMenuItem is
     * added per favorite after a leading separator.
     */
    private void setupFavoritesMenu() {
        for (FavoriteMenuItem item : favoriteItems) {
            item.removeActionListener(this);
        }
        favoritesMenu.removeAll();
        favoriteItems.clear();
        favoritesMenu.addSeparator();
        PresetManager.getInstance().syncFavoritesWithPresets();
        for (PresetId presetId : PresetManager.getInstance().getFavorites()) {
            FavoriteMenuItem item = new FavoriteMenuItem(presetId);
            item.addActionListener(this);
            favoriteItems.add(item);
            favoritesMenu.add(item);
        }
    }

    /**
     * Rebuilds both recent-image menus from RecentImagesManager. Every path gets an item in the
     * first menu; only paths with stored settings also appear in the second. Listeners on the old
     * items are removed first, so a rebuild never leaves a handler registered twice.
     */
    private void setupRecentImages() {
        for (JMenuItem item : recentImageItems) {
            item.removeActionListener(this);
        }
        itemClearRecentImages.removeActionListener(this);
        for (JMenuItem item : recentImageWithSettingsItems) {
            item.removeActionListener(this);
        }
        recentImagesMenu.removeAll();
        recentImagesWithSettingsMenu.removeAll();
        recentImageItems.clear();
        recentImageWithSettingsItems.clear();

        List<String> recentImages = RecentImagesManager.getInstance().getPaths();
        for (String path : recentImages) {
            JMenuItem item = new JMenuItem(path);
            item.addActionListener(this);
            recentImageItems.add(item);
            recentImagesMenu.add(item);
            ParameterSet settings = RecentImagesManager.getInstance().getSettings(path);
            if (settings != null) {
                JMenuItem item2 = new JMenuItem(path);
                item2.addActionListener(this);
                recentImageWithSettingsItems.add(item2);
                recentImagesWithSettingsMenu.add(item2);
            }
        }
        // The separator and the clear item are added only when there are entries; an empty menu is
        // disabled instead. The settings submenu is disabled when it has no items.
        if (!recentImageItems.isEmpty()) {
            recentImagesMenu.addSeparator();
            recentImagesMenu.add(itemClearRecentImages);
            itemClearRecentImages.addActionListener(this);
            recentImagesMenu.setEnabled(true);
        } else {
            recentImagesMenu.setEnabled(false);
        }
        recentImagesWithSettingsMenu.setEnabled(!recentImageWithSettingsItems.isEmpty());
    }

    /**
     * Besides disabling the step items this empties the step buffer and sets the position to -1,
     * so earlier steps can no longer be shown after a new image, crop or run.
     */
    private void disableTimeTravel() {
        itemStepBack.setEnabled(false);
        itemStepAllBack.setEnabled(false);
        itemStepForward.setEnabled(false);
        itemStepAllForward.setEnabled(false);
        itemTakeCurrentStep.setEnabled(false);
        itemContinueDevelopment.setEnabled(false);
        this.bufferedCounter = 0;
        bufferedDevSteps = new ArrayList<>();
        currentStepPosition = -1;
    }

    /**
     * Only enables the items; the buffer and position are left as the finished run left them.
     */
    private void enableTimeTravel() {
        itemStepBack.setEnabled(true);
        itemStepAllBack.setEnabled(true);
        itemStepForward.setEnabled(true);
        itemStepAllForward.setEnabled(true);
        itemTakeCurrentStep.setEnabled(true);
        itemContinueDevelopment.setEnabled(true);
    }

    public DigitalLithProcess getLastRun() {
        return lastRun;
    }

    /**
     * Uses the platform's menu shortcut modifier, so the same key works with Ctrl or Command.
     */
    private KeyStroke getKeyStroke(int letter) {
        return KeyStroke.getKeyStroke(letter, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
    }

    private KeyStroke getKeyStrokePlusShift(int letter) {
        return KeyStroke.getKeyStroke(letter, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.SHIFT_DOWN_MASK);
    }

    private KeyStroke getKeyStroke(char letter) {
        return KeyStroke.getKeyStroke(letter, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
    }

    // Get the icon for the application
    public static ImageIcon getDigitalLithIcon() {
        // Loaded once from the class's resources and cached; a missing resource is logged and an
        // empty icon is cached instead.
        if (digitalLithIcon == null) {
            final URL url = DigitalLith.class.getResource("resources/DigitalLithSmall.png");
            if (url != null) {
                digitalLithIcon = new ImageIcon(url);
            } else {
                Util.logMessage(2, "Can not load icon image");
                digitalLithIcon = new ImageIcon();
            }
        }
        return digitalLithIcon;
    }

    public static ImageIcon getHeaderLogoIcon() {
        if (headerLogoIcon == null) {
            final URL url = DigitalLith.class.getResource(Util.useDarkTheme() ? "resources/DigitalLithLogoDark.png" : "resources/DigitalLithLogo.png");
            if (url != null) {
                headerLogoIcon = new ImageIcon(url);
            } else {
                Util.logMessage(2, "Can not load header logo image");
                headerLogoIcon = new ImageIcon();
            }
        }
        return headerLogoIcon;
    }
    
    /**
     * The message key gives the name of a bundled help resource; when it is missing, the online
     * help page is used. If building that address fails, an error is logged and null is returned.
     */
    private URL getHelpURL(String key) {
        URL url = getClass().getResource("resources/" + Util.getMessage(key));
        if (url == null) {
            try {
                url = new URI("http://docs.product.example/help.html").toURL();
            } catch (Exception e) {
                addLogMessage(4, "Error getting help");
            }
        }
        return url;
    }

    /**
     * Tooltips of the parameter panel are set up by the panel itself.
     */
    private void setupToolTips() {
        parameterPanel.setupToolTips();
        if (Preferences.getPreferences().showToolTips()) {
        }
    }

    /**
     * Flattens the categories into presetsListModel, adding the presets only under open
     * categories. counter tracks each row index. Example: category A open with two presets, then
     * B, gives rows A(0), two presets (1, 2), B(3), and category indexes {0, 3}.
     */
    private void fillPresetsListModel() {
        presetsListModel.clear();
        presetsCategoryIndexes.clear();
        List<String> categories = PresetManager.getInstance().getPresetCategoryNames();
        int counter = 0;
        for (String category : categories) {
            presetsListModel.addElement(category);
            presetsCategoryIndexes.add(counter);
            counter++;
            if (presetCategoryOpen.contains(category)) {
                List<String> presets = PresetManager.getInstance().getPresetNamesForCategory(category);
                for (String preset : presets) {
                    counter++;
                    presetsListModel.addElement(PRESET_LIST_PREFIX + preset);
                }
            }
        }
    }

    /**
     * Rebuilds the tree nodes from PresetManager. reload collapses every node, so the categories
     * named in presetCategoryOpen are expanded again afterwards; names with no current category
     * are skipped.
     */
    private void updatePresetsRootNode() {
        presetsRootNode.removeAllChildren();
        List<String> categories = PresetManager.getInstance().getPresetCategoryNames();
        Map<String, DefaultMutableTreeNode> categoryNodes = new HashMap<>();
        for (String category : categories) {
            DefaultMutableTreeNode categoryNode = new DefaultMutableTreeNode(category);
            categoryNodes.put(category, categoryNode);
            List<String> presets = PresetManager.getInstance().getPresetNamesForCategory(category);
            presetsRootNode.add(categoryNode);
            for (String preset : presets) {
                DefaultMutableTreeNode presetNode = new DefaultMutableTreeNode(preset);
                categoryNode.add(presetNode);
            }
        }
        presetsTreeModel.reload();
        for (String category : presetCategoryOpen) {
            DefaultMutableTreeNode categoryNode = categoryNodes.get(category);
            if (categoryNode != null) {
                presetsTree.expandPath(new TreePath(categoryNode.getPath()));
            }
        }
    }

    /**
     * Creates the tree with a hidden root and root handles, so categories appear as top-level
     * rows; several rows can be selected.
     */
    private void setupPresetsTree() {
        presetsRootNode.removeAllChildren();
        this.presetsTree = new JTree(presetsTreeModel);
        this.presetsTree.setRootVisible(false);
        this.presetsTree.setShowsRootHandles(true);
        this.presetsTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        updatePresetsRootNode();

        this.presetsTree.addMouseListener(this);
    }

    /**
     * Applies a whole parameter set, type "F", without merging.
     */
    private void resetParameters(ParameterSet settings) {
        resetParameters(settings, "F", false);
    }

    /**
     * type is a string of flags: A stands for adjustments and F for all parameters.
     * handleBorderChange is computed before updateSettings, because afterwards the panel already
     * holds the new adjustments and the comparison would always find them equal. With the flag
     * set, settings are merged by type into a fresh ParameterSet, which is then applied as a full
     * set.
     */
    private void resetParameters(ParameterSet settings, String type, boolean keepCurrentAdjustmentsAndCoordinates) {
        boolean handleBorderChange = (type.contains("A") || type.contains("F"))
                && !(parameterPanel.getSettings().getAdjustments().equals(settings.getAdjustments()));
        ParameterSet finalSettings;
        String finalType;
        if (keepCurrentAdjustmentsAndCoordinates) {
            finalSettings = new ParameterSet();
            finalSettings.mergeWith(settings, type);
            finalType = "F";
        } else {
            finalSettings = settings;
            finalType = type;
        }

        parameterPanel.updateSettings(finalSettings, finalType);
        // Changed adjustments rebuild srcImage from the original image; otherwise an uncropped
        // preview is just redrawn with the new settings.
        if (handleBorderChange) {
            handleChangeBorderOrScale(parameterPanel.getSettings().getAdjustments());
        } else if (this.scaleWorkImage) {
            updateImage(this.workImage, false);
        }
        showImageBlur = parameterPanel.getSettings().getAdjustments().showImageBlurInUI();
    }

    /**
     * Fills any unset directory: working and import folders fall back to the process's current
     * directory, and the develop folder to the working folder.
     */
    private void checkWorkingDirectory() {
        String userDirectory = System.getProperty("user.dir");
        if (workingDirectory == null) {
            workingDirectory = new File(userDirectory);
        }
        if (developDirectory == null) {
            developDirectory = workingDirectory;
        }
        if (importDirectory == null) {
            importDirectory = new File(userDirectory);
        }
    }

    /**
     * Collects validation errors from the process module, the coloring and every enabled streaking
     * entry whose module is found, into one HTML message. It shows a single dialog and returns
     * true when any check failed, and false without a dialog otherwise.
     */
    private boolean invalidParams(ParameterSet settings) {
        boolean invalid = false;
        StringBuilder buf = new StringBuilder("<html><body>");

        List<String> processErrors = ExtensionManager.getInstance().getProcessModule(settings.getProcessSettings().getProcessId()).validateParameters(settings.getProcessSettings().getCustomParameters());
        if (!processErrors.isEmpty()) {
            invalid = true;
            buf.append("<p width=500>").append(Util.getMessage("INVALID_PROCESS_PARAMS", String.join(", ", processErrors))).append("</p>");
        }
        List<String> coloringErrors = settings.getColoring().invalidParameterNames();
        if (!coloringErrors.isEmpty()) {
            invalid = true;
            buf.append("<p width=500>").append(Util.getMessage("INVALID_COLORING_PARAMS", String.join(", ", coloringErrors))).append("</p>");
        }
        for (Streaking streaking : settings.getUnevenDevelopment().getStreaking()) {
            if (streaking.isEnabled()) {
                ExtensionManager.StreakingLookup lookup = ExtensionManager.getInstance().lookupStreakingModule(streaking.getStreakingType(), streaking.getParameters());
                if (lookup != null) {
                    StreakingModule streakingModule = lookup.streakingModule();
                    int streakingTypeId = lookup.streakingType();
                    List<String> streakingErrors = streakingModule.validateParameters(streakingTypeId, lookup.params());
                    if (!streakingErrors.isEmpty()) {
                        invalid = true;
                        String streakingTypeName = ExtensionManager.getInstance().getStreakingTypeNameById(streakingTypeId);
                        buf.append("<p width=500>").append(Util.getMessage("INVALID_STREAKING_PARAMS", streakingTypeName, String.join(", ", streakingErrors))).append("</p>");
                    }
                }
            }
        }

        buf.append("</body></html>");
        if (invalid) {
            JOptionPane.showMessageDialog(this, buf.toString());
            return true;
        }
        return false;
    }

    /**
     * Runs a test development on the preview image
     */
    public void handleTestAction(boolean modeSnatch, boolean updatePanel) {
        if (!testButton.isEnabled()) {
            return;
        }
        parameterPanel.reInitialize();
        parameterPanel.preDevStep();

        ParameterSet settings = parameterPanel.getSettings().copy();
        // The step buffer is reset before validation, so even an invalid start discards the
        // earlier steps.
        this.bufferedDevSteps = new ArrayList<>();
        this.currentStepPosition = -1;
        if (invalidParams(settings)) {
            return;
        }

        String error = null;
        this.withSnatch = modeSnatch;
        if (this.srcImage == null) {
            error = Util.getMessage("NO_IMAGE_LOADED_ERROR");
        } else {

            // Depending on preferences, the test parameters are stored as the image's recent
            // settings, keyed by its canonical path.
            if (Preferences.getPreferences().getStoreTestDevInRecentImages()) {
                RecentImagesManager.getInstance().addSetting(currentImagePath, settings.copy());
            }
            setupRecentImages();
            // Everything that could start another run or change the image is disabled; snatch
            // stays enabled so the run can be stopped early.
            this.loadButton.setEnabled(false);
            this.testButton.setEnabled(false);
            this.developButton.setEnabled(false);
            this.batchButton.setEnabled(false);
            this.snatchButton.setEnabled(true);
            itemLoad.setEnabled(false);
            itemTest.setEnabled(false);
            itemTestNoUpdate.setEnabled(false);
            itemUseFirstImagePreviewSize.setEnabled(false);
            itemUseSecondImagePreviewSize.setEnabled(false);
            itemDevelop.setEnabled(false);
            itemBatch.setEnabled(false);
            itemSnatch.setEnabled(true);

            this.devRunning = true;
            this.isTestRun = true;
            showLithedImage = true;
            itemToggleShowLithedImage.setSelected(true);
            itemToggleShowSavedCroppedImage.setSelected(false);
            // This also clears the step buffer, so only steps of this run can be travelled.
            disableTimeTravel();
            Util.logMessage(4, "Test development with parameters=" + settings.encode("F").encode());

            // The whole image is scaled down to fit the preview, or a preview-sized crop is cut at
            // the clicked corner. Example: source 1000 wide, preview 800, xmin 300: 300 + 800
            // exceeds 1000, so xmin becomes 200. A source 600 wide gives xmin 0 and width 600.
            if (this.scaleWorkImage) {
                this.workImage = ImageScaler.scaleImage(this.srcImage, new Dimension(this.previewWidth, this.previewHeight), false);
            } else {
                this.cropSource = new Point(this.xmin, this.ymin);
                // An image no larger than the preview is used whole.
                if (this.srcImage.getWidth() <= this.previewWidth && this.srcImage.getHeight() <= this.previewHeight) {
                    this.workImage = this.srcImage.getSubimage(0, 0, this.srcImage.getWidth(), this.srcImage.getHeight());
                } else {
                    int xmin = this.xmin;
                    int ymin = this.ymin;
                    int w = this.previewWidth;
                    int h = this.previewHeight;
                    if (this.srcImage.getWidth() < (this.xmin + this.previewWidth)) {
                        xmin = this.srcImage.getWidth() - this.previewWidth;
                        if (xmin < 0) {
                            xmin = 0;
                            w = this.srcImage.getWidth();
                        }
                    }
                    if (this.srcImage.getHeight() < (this.ymin + this.previewHeight)) {
                        ymin = this.srcImage.getHeight() - this.previewHeight;
                        if (ymin < 0) {
                            ymin = 0;
                            h = this.srcImage.getHeight();
                        }
                    }
                    this.workImage = this.srcImage.getSubimage(xmin, ymin, w, h);
                }
            }

            // The result of the previous test run is kept for the comparison view; after a full
            // develop there is no result to compare.
            if (lastRun != null && lastRun.getIsTestDevelopment()) {
                this.nextToLastResult = lastRun.getResult(false);
            } else {
                this.nextToLastResult = null;
            }

            // The run happens off the event thread; the process calls back into this frame with
            // images and counters while it works.
            new Thread(() -> {
                String errorDenoise = null;
                if (withSnatch) {
                    settings.setDevelopmentTime(100000);
                }
                setRunning();

                // srcImage size, crop corner and border width go along, so the process can relate
                // the preview crop to the full image.
                ProcessData dat = new ProcessData(
                        settings,
                        parameterPanel.blackAndWhiteOnly(),
                        new Dimension(srcImage.getWidth(), srcImage.getHeight()),
                        cropSource,
                        borderForPattern);

                lithProcess = new DigitalLithProcess(this.workImage, dat, true, updatePanel);
                // With panel updates off, the unprocessed work image is shown once. Through the
                // one-argument updateImage and isTestRun it also becomes the first buffered step.
                if (!updatePanel) {
                    updateImage(workImage);
                }

                try {
                    lithProcess.processImage(theFrame, null, null, null);
                    // A snatched run writes the number of rounds it reached back as the
                    // development time, so the next run matches the snatch point.
                    if (lithProcess.snatched()) {
                        ParameterSet newSettings = parameterPanel.getSettings();
                        newSettings.setDevelopmentTime(lithProcess.getRoundsNeeded());
                        parameterPanel.updateSettings(newSettings, "F");
                    }
                    addHistory();
                } catch (Throwable denoiserExcp) {
                    errorDenoise = Util.getMessage("PROCESSING_ERROR");
                    addLogMessage(1, errorDenoise + ": " + denoiserExcp.getMessage());
                }
                Preferences preferences = Preferences.getPreferences();
                OSIntegration.getIntegration().requestUserAttention();
                if (preferences.playSoundOnFinish()) {
                    Toolkit.getDefaultToolkit().beep();
                }
                if (errorDenoise != null) {
                    showDialog(errorDenoise);
                }
                // Restores the buttons, keeps the process for comparison and continue, and points
                // the time-travel position at the newest buffered step.
                enableButtons(true);
                lastRun = lithProcess;
                lithProcess = null;
                setFinished();
                updateImageBlur();
                snatchButton.setEnabled(true);
                enableTimeTravel();
                currentStepPosition = bufferedDevSteps.size() - 1;
            }).start();

        }
        if (error != null) {
            JOptionPane.showMessageDialog(this, error);
        }
    }

    /**
     * Rebuilds srcImage from the unmodified original: first optional scaling of the long side,
     * then optional border padding. Crop, last run, comparison result and step buffer are reset,
     * because positions in the old srcImage no longer fit. Does nothing before an image is loaded.
     */
    public void handleChangeBorderOrScale(ImageAdjustments ia) {
        if (this.originalImage == null) {
            return;
        }
        this.srcImage = originalImage;
        // Scaling is skipped when the long-side value is 0 or less, even if scaling is switched
        // on.
        if (ia.scaleImage() && ia.getScaleLongSide() > 0) {
            this.srcImage = Util.scaleImage(this.srcImage, ia.getScaleLongSide());
        }
        if (ia.useImageBorder() && ia.getImageBorder() > 0) {
            // A percentage border is converted to pixels by Util, based on either the long side or
            // the other side; an absolute border is cast to int, so 12.7 becomes 12 pixels.
            if (ia.isBorderInPercentage()) {
                this.borderForPattern = Util.getBorderInPixels(this.srcImage, ia.getImageBorder(), ia.computeBorderOnLongSide());
            } else {
                this.borderForPattern = (int) ia.getImageBorder();
            }
            this.srcImage = Util.addBorder(this.srcImage, borderForPattern, ia.getImageBorderTone());
        } else {
            this.borderForPattern = 0;
        }
        this.cropSource = null;
        this.lastRun = null;
        this.showInImageCrop = false;
        this.showLithedImage = true;
        this.nextToLastResult = null;
        this.showLastTestDevelopment = false;
        disableTimeTravel();
        scaleToWork();
        revalidate();
        repaint();
    }

    /**
     * Makes workImage the whole srcImage scaled to the preview and clears all crop state. The
     * unprocessed image is also used as the histogram source and is shown right away.
     */
    private void scaleToWork() {
        if (this.srcImage != null) {
            scaleWorkImage = true;
            this.workImage = ImageScaler.scaleImage(this.srcImage, new Dimension(this.previewWidth, this.previewHeight), false);
            this.cropSource = null;
            this.scaledCropSource = null;
            this.scaledDim = null;
            this.scaleWorkImage = true;
            this.lastDevStepImage = workImage;
            updateHistogram();
            updateImage(workImage, false);
        }
    }

    /**
     * Loads a generated 1500 by 1000 gray gradient as if it were an image file, with the same
     * scaling and border steps as a file load. inputFile and currentImagePath are cleared, so
     * develop uses the default output name and no recent-image entries are written.
     */
    private void handleLoadGrayGradient() {
        srcImage = null;
        originalImage = null;
        this.fileNameLabel.setText("");
        this.cropSource = null;
        this.lastRun = null;
        this.showLastTestDevelopment = false;
        this.showInImageCrop = false;
        this.showLithedImage = true;
        this.nextToLastResult = null;
        disableTimeTravel();
        this.inputFile = null;
        originalImage = Util.getGrayGradient(1500, 1000);
        currentImagePath = null;
        srcImage = originalImage;
        ImageAdjustments imageAdjust = parameterPanel.getSettings(false).getAdjustments();
        if (imageAdjust.scaleImage() && imageAdjust.getScaleLongSide() > 0) {
            this.srcImage = Util.scaleImage(this.srcImage, imageAdjust.getScaleLongSide());
        }
        if (imageAdjust.useImageBorder() && imageAdjust.getImageBorder() > 0) {
            if (imageAdjust.isBorderInPercentage()) {
                this.borderForPattern = Util.getBorderInPixels(this.srcImage, imageAdjust.getImageBorder(), imageAdjust.computeBorderOnLongSide());
            } else {
                this.borderForPattern = (int) imageAdjust.getImageBorder();
            }
            this.srcImage = Util.addBorder(this.srcImage, borderForPattern, imageAdjust.getImageBorderTone());
        } else {
            this.borderForPattern = 0;
        }
        scaleToWork();
        this.fileNameLabel.setText("DigitalLithGrayGradient");
        enableButtons(true);
        useGrayGradient = true;
        revalidate();
        repaint();
    }

    /**
     * Handles loading file of provided file name. If the filename is null the
     * load dialog is shown
     *
     * @param filename
     * @param real true if the file name is relative to the working directory
     */
    private void handleLoadAction(String filename, boolean real) {
        checkWorkingDirectory();
        File loadFile;
        if (filename == null) {
            loadFile = chooseFile(Util.getMessage("LOAD_FILE_MESSAGE"), workingDirectory, null, true, true);
        } else if (real) {
            loadFile = new File(workingDirectory, filename);
        } else {
            loadFile = new File(filename);
        }
        if (loadFile != null) {
            try {
                // State from the previous image is cleared before reading, so a failed read leaves
                // no old image behind.
                this.srcImage = null;
                originalImage = null;
                this.fileNameLabel.setText("");
                cropSource = null;
                this.lastRun = null;
                this.showInImageCrop = false;
                this.showLithedImage = true;
                this.showLastTestDevelopment = false;
                this.nextToLastResult = null;
                disableTimeTravel();

                this.inputFile = loadFile;
                originalImage = Util.readImage(inputFile);
                // The canonical path identifies the image in the recent lists, so the same file
                // reached by different paths gives one entry.
                currentImagePath = loadFile.getCanonicalPath();
                RecentImagesManager.getInstance().addPath(currentImagePath);
                setupRecentImages();
                srcImage = originalImage;
                ImageAdjustments imageAdjust = parameterPanel.getSettings(false).getAdjustments();
                if (imageAdjust.scaleImage() && imageAdjust.getScaleLongSide() > 0) {
                    this.srcImage = Util.scaleImage(this.srcImage, imageAdjust.getScaleLongSide());
                }
                if (imageAdjust.useImageBorder() && imageAdjust.getImageBorder() > 0) {
                    if (imageAdjust.isBorderInPercentage()) {
                        this.borderForPattern = Util.getBorderInPixels(this.srcImage, imageAdjust.getImageBorder(), imageAdjust.computeBorderOnLongSide());
                    } else {
                        this.borderForPattern = (int) imageAdjust.getImageBorder();
                    }
                    this.srcImage = Util.addBorder(this.srcImage, borderForPattern, imageAdjust.getImageBorderTone());
                } else {
                    this.borderForPattern = 0;
                }
                // The next load dialog opens in the image's folder, and the session's bare file
                // name resolves against this folder at the next start.
                workingDirectory = this.inputFile.getParentFile();

                scaleToWork();
                this.fileNameLabel.setText(this.inputFile.getName());
                useGrayGradient = false;
                enableButtons(true);
            } catch (Exception f) {
                if (filename == null) {
                    Util.logMessage(1, f.getMessage());
                    JOptionPane.showMessageDialog(this, Util.getMessage("READING_FILE_ERROR", loadFile.getName()));
                }
                updateImage(null, false);
                enableDisableDevButtons(true);
            } finally {
                revalidate();
                repaint();
            }
        }
    }

    /**
     * Helper for setting the wait cursor for various elements
     *
     * @param c Component to interact with
     * @param changeState mode which state to enable
     */
    private void setWait(Component c, boolean changeState) {
        c.setCursor((changeState ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor()));
    }

    public void showDialog(String msg) {
        showDialog(msg, true);
    }

    /**
     * Shows a message, then re-enables the main buttons; load and batch stay off when a file was
     * given at startup. With wait set, both run on the event thread through invokeAndWait and the
     * caller blocks until the dialog closes, which is how the worker threads use it. Exceptions
     * from invokeAndWait are ignored.
     */
    public void showDialog(String msg, boolean wait) {
        final String useMessage = msg;
        final Runnable runWhenFinished = () -> {
            JOptionPane.showMessageDialog(mainWindow, useMessage);
            loadButton.setEnabled(!fileProvided);
            testButton.setEnabled(true);
            developButton.setEnabled(true);
            snatchButton.setEnabled(true);
            batchButton.setEnabled(!fileProvided);
        };
        try {
            if (wait) {
                SwingUtilities.invokeAndWait(runWhenFinished);
            } else {
                JOptionPane.showMessageDialog(mainWindow, useMessage);
                loadButton.setEnabled(!fileProvided);
                testButton.setEnabled(true);
                developButton.setEnabled(true);
                snatchButton.setEnabled(true);
                batchButton.setEnabled(!fileProvided);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Re-enables the controls after a run or load and clears devRunning. With now set, this runs
     * on the calling thread; otherwise it runs on the event thread and the caller waits for it.
     * Load and batch stay disabled when a file was given at startup.
     */
    private void enableButtons(boolean now) {
        final Runnable runWhenFinished = () -> {
            loadButton.setEnabled(!fileProvided);
            testButton.setEnabled(true);
            batchButton.setEnabled(!fileProvided);
            developButton.setEnabled(true);
            snatchButton.setEnabled(true);

            itemLoad.setEnabled(!fileProvided);
            itemDevelop.setEnabled(true);
            itemTest.setEnabled(true);
            itemTestNoUpdate.setEnabled(true);
            itemUseFirstImagePreviewSize.setEnabled(true);
            itemUseSecondImagePreviewSize.setEnabled(true);
            itemSnatch.setEnabled(true);
            itemBatch.setEnabled(!fileProvided);
            itemToggleShowLithedImage.setEnabled(true);
            itemToggleShowSavedCroppedImage.setEnabled(true);
            devRunning = false;
        };
        if (now) {
            runWhenFinished.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runWhenFinished);
            } catch (InterruptedException | InvocationTargetException e) {
            }
        }
    }

    /**
     * Enables or disables the run controls depending only on whether srcImage is set, as after a
     * failed load.
     */
    private void enableDisableDevButtons(boolean now) {
        final Runnable runWhenFinished = () -> {
            boolean enable = (this.srcImage != null);
            this.testButton.setEnabled(enable);
            this.batchButton.setEnabled(enable);
            this.developButton.setEnabled(enable);
            this.snatchButton.setEnabled(enable);
            this.itemDevelop.setEnabled(enable);
            this.itemTest.setEnabled(enable);
            this.itemTestNoUpdate.setEnabled(enable);
            this.itemSnatch.setEnabled(enable);
            this.itemBatch.setEnabled(enable);
            itemToggleShowLithedImage.setEnabled(enable);
            itemToggleShowSavedCroppedImage.setEnabled(enable);
        };
        if (now) {
            runWhenFinished.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runWhenFinished);
            } catch (InterruptedException | InvocationTargetException e) {
            }
        }
    }

    /**
     * When enabled in preferences, the pattern is inserted before the extension with SIZE, BORDER
     * and TIMESTAMP replaced. Example: "photo.png", pattern "_SIZE_BORDER", scaling to 2000 and
     * border 50.4 give "photo_2000_50.png". A negative border becomes 0 and a negative size
     * becomes the original long side.
     */
    private String enrichFileName(String origFileName, ParameterSet settings) {
        if (Preferences.getPreferences().enrichFileName()) {
            int longestSide = Math.max(this.originalImage.getHeight(), this.originalImage.getWidth());
            int size = settings.getAdjustments().scaleImage() ? settings.getAdjustments().getScaleLongSide() : longestSide;
            int border = settings.getAdjustments().useImageBorder() ? (int) Math.round(settings.getAdjustments().getImageBorder()) : 0;
            long timeStamp = System.currentTimeMillis();
            if (border < 0) {
                border = 0;
            }
            if (size < 0) {
                size = longestSide;
            }
            String extension = Util.getExtension(origFileName);
            origFileName = Util.stripExtension(origFileName) + Preferences.getPreferences().getEnrichFileNamePattern()
                    .replaceAll("SIZE", String.valueOf(size))
                    .replaceAll("BORDER", String.valueOf(border))
                    .replaceAll("TIMESTAMP", String.valueOf(timeStamp))
                    + "." + extension;
        }
        return origFileName;
    }

    /**
     * Develops the full image into a file, either directly or via the batch
     * queue
     */
    private void handleDevelopAction(boolean batch) {
        parameterPanel.reInitialize();
        ParameterSet settings = parameterPanel.getSettings().copy();
        if (invalidParams(settings)) {
            return;
        }
        String error = null;
        if (this.srcImage == null) {
            error = Util.getMessage("NO_IMAGE_LOADED_ERROR");
        } else {
            checkWorkingDirectory();
            boolean useJpg = Preferences.getPreferences().useJpg();
            // storedExtension is always the other format, so the existence check also catches a
            // file of the same name in the other format.
            String extension = useJpg ? ".jpg" : ".png";
            String storedExtension = useJpg ? ".png" : ".jpg";

            String newFileName = (this.inputFile == null) ? "DigitalLithGrayGradient" : this.inputFile.getName();
            newFileName = enrichFileName(Util.stripExtension(newFileName) + extension, settings);

            File file = new File(developDirectory, newFileName);
            // Without a startup file the user confirms or changes the name; cancelling returns
            // null and nothing is developed.
            if (!fileProvided) {
                file = chooseFile(Util.getMessage("SAVE_FILE_MESSAGE"), developDirectory, file.getName(), false, false);
            }
            if (file != null) {
                developDirectory = file.getParentFile();
                String newName = file.getName();
                String currentExtension = Util.getExtension(file);
                // A name without extension gets the preferred format. A chosen png or jpg
                // extension overrides the preference, and any other extension keeps the preferred
                // one and gets it appended.
                if (currentExtension == null) {
                    currentExtension = extension;
                }
                currentExtension = currentExtension.toLowerCase();
                if (currentExtension.equals("png")) {
                    extension = ".png";
                    storedExtension = ".jpg";
                } else if (currentExtension.equals("jpg")) {
                    extension = ".jpg";
                    storedExtension = ".png";
                }
                // Output in black-and-white-only mode is refused for JPEG, with an error dialog.
                if (extension.equals(".jpg") && parameterPanel.blackAndWhiteOnly()) {
                    JOptionPane.showMessageDialog(this, Util.getMessage("CANNOT_WRITE_16_BIT_JPG_ERROR"));
                    return;
                }
                if (!newName.toLowerCase().endsWith(extension)) {
                    newName = newName + extension;
                }
                this.outputFile = new File(developDirectory, newName);
                File alternateFile = new File(developDirectory, Util.stripExtension(newName) + storedExtension);
                // Option indexes match JOptionPane's constants: 0 = YES_OPTION overwrites, 1 =
                // NO_OPTION picks a unique name, 2 = CANCEL_OPTION aborts, as does closing. With
                // auto-unique names on, no dialog is shown and overwrite keeps its default
                // NO_OPTION, so a unique name is picked.
                if (!fileProvided && (outputFile.exists() || alternateFile.exists())) {
                    // options: 0 = overwrite, 1 = use unique name, 2 = abort
                    int overwrite = JOptionPane.NO_OPTION;
                    if (!Preferences.getPreferences().autoUseUniqueFilenames()) {
                        Object[] options = {Util.getMessage("YES"), Util.getMessage("USE_UNIQUE_NAME"), Util.getMessage("ABORT")};
                        overwrite = JOptionPane.showOptionDialog(this,
                                Util.getMessage("FILE_EXISTS_WARNING", newName),
                                Util.getMessage("FILE_EXISTS_TITLE"),
                                JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                                null, options, options[1]);
                    }
                    if (overwrite == JOptionPane.CANCEL_OPTION || overwrite == JOptionPane.CLOSED_OPTION) {
                        return;
                    }
                    // Numbers from 1 upward until neither format exists. Example: with print.png
                    // present, print-1.png and print-1.jpg are tried first, then print-2, and so
                    // on.
                    if (overwrite == JOptionPane.NO_OPTION) {
                        newName = Util.stripExtension(newName);
                        int nr = 1;
                        boolean foundFreeName = false;
                        alternateFile = null;
                        while (!foundFreeName) {
                            outputFile = new File(developDirectory, newName + "-" + nr + extension);
                            alternateFile = new File(developDirectory, newName + "-" + nr + storedExtension);
                            foundFreeName = !outputFile.exists() && !alternateFile.exists();
                            nr++;
                        }
                    }
                }
                // Settings are stored per image only for real files; the gray gradient has no
                // path.
                if (inputFile != null) {
                    RecentImagesManager.getInstance().addSetting(currentImagePath, settings);
                    setupRecentImages();
                }
                // Batch mode records the parameters in the history, creates the batch queue on
                // first use and writes a placeholder, so the existence check of the next develop
                // already treats the name as taken. The batch element gets the raw adjustment
                // values: border 0, scale 0 and tone 100 stand for features switched off.
                if (batch) {
                    addHistory();
                    if (batchProcess == null) {
                        batchProcess = new BatchProcess(this);
                    }
                    try {
                        Util.logMessage(4, "Schedule batch with parameters=" + settings.encode("F").encode());
                        Util.logMessage(4, "Writing placeholder file: " + this.outputFile.getName());
                        Util.writePlaceholder(this.outputFile);
                        Util.logMessage(4, "Creating process data");
                        ProcessData dat = new ProcessData(
                                settings,
                                parameterPanel.blackAndWhiteOnly(),
                                new Dimension(srcImage.getWidth(), srcImage.getHeight()),
                                null,
                                borderForPattern);
                        ImageAdjustments adjust = settings.getAdjustments();
                        double border = adjust.useImageBorder() ? adjust.getImageBorder() : 0;
                        int scaleLongSide = adjust.scaleImage() ? adjust.getScaleLongSide() : 0;
                        double borderColorTone = adjust.useImageBorder() ? adjust.getImageBorderTone() : 100;
                        Util.logMessage(4, "Adding batch process");
                        batchProcess.add(new BatchElement(dat, border, adjust.computeBorderOnLongSide(), adjust.isBorderInPercentage(), borderColorTone, scaleLongSide, false, inputFile, outputFile));
                    } catch (Throwable denoiserExcp) {
                        Toolkit.getDefaultToolkit().beep();
                        String errorDenoise = Util.getMessage("ERROR_DURING_BATCH", outputFile.getName());
                        addLogMessage(1, "Error during batch process of file: " + outputFile.getName() + ": " + denoiserExcp.getMessage());
                        showDialog(errorDenoise);
                    }
                } else {
                    // Direct develop: all starting controls are disabled except snatch, the crop
                    // and comparison views are reset, and isTestRun is cleared, so updateImage
                    // does not buffer steps of this run.
                    this.loadButton.setEnabled(false);
                    this.testButton.setEnabled(false);
                    this.developButton.setEnabled(false);
                    this.batchButton.setEnabled(false);
                    this.snatchButton.setEnabled(true);
                    itemLoad.setEnabled(false);
                    itemTest.setEnabled(false);
                    itemTestNoUpdate.setEnabled(false);
                    itemUseFirstImagePreviewSize.setEnabled(false);
                    itemUseSecondImagePreviewSize.setEnabled(false);
                    itemDevelop.setEnabled(false);
                    itemBatch.setEnabled(false);
                    itemSnatch.setEnabled(true);
                    this.cropSource = null;
                    this.showLithedImage = true;
                    this.showLastTestDevelopment = false;
                    itemToggleShowLithedImage.setSelected(true);
                    itemToggleShowLithedImage.setEnabled(false);
                    itemToggleShowSavedCroppedImage.setEnabled(false);
                    itemToggleShowSavedCroppedImage.setSelected(false);
                    devRunning = true;
                    this.nextToLastResult = null;
                    bufferedDevSteps = new ArrayList<>();
                    currentStepPosition = -1;
                    this.isTestRun = false;

                    Thread job = new Thread(() -> {
                        String errorDenoise = null;
                        // The parameters as they were at start; a snatch changes only the panel,
                        // and its rounds are stored separately in the metadata.
                        ParameterSet resultParams = settings.copy();

                        Util.logMessage(4, "Develop with parameters=" + settings.encode("F").encode());
                        try {
                            Util.logMessage(4, "Writing placeholder file: " + outputFile.getName());
                            // The placeholder is written before the run; if that fails, the
                            // controls are restored and the thread ends before setRunning, so the
                            // finished flag stays true.
                            Util.writePlaceholder(outputFile);
                        } catch (Exception e) {
                            addLogMessage(1, "Error writing image file: " + outputFile.getName());
                            errorDenoise = Util.getMessage("WRITING_FILE_ERROR", outputFile.getName());
                            showDialog(errorDenoise);

                            // Restore the UI state after the write error
                            enableButtons(true);
                            this.lastRun = this.lithProcess;
                            this.lithProcess = null;
                            this.snatchButton.setEnabled(true);
                            return;
                        }
                        setRunning();
                        this.snatched = false;
                        ProcessData dat = new ProcessData(
                                settings,
                                parameterPanel.blackAndWhiteOnly(),
                                new Dimension(srcImage.getWidth(), srcImage.getHeight()),
                                null,
                                borderForPattern);

                        try {
                            // The full-size srcImage is processed, not the preview; the preview
                            // size is passed to processImage along with this frame.
                            lithProcess = new DigitalLithProcess(this.srcImage, dat, false);
                            lithProcess.processImage(theFrame, null, new Dimension(previewWidth, previewHeight), null);
                            developmentTimeNeeded = lithProcess.getRoundsNeeded();
                            if (lithProcess.snatched()) {
                                snatched = true;
                                ParameterSet newSettings = parameterPanel.getSettings();
                                newSettings.setDevelopmentTime(lithProcess.getRoundsNeeded());
                                parameterPanel.updateSettings(newSettings, "F");
                            }
                            addHistory();

                            // The metadata format follows the output file's extension.
                            final IIOMetadataNode metadata;
                            if (Util.getExtension(outputFile).equals("jpg")) {
                                metadata = Util.createJPGMetadata(developmentTimeNeeded, snatched, resultParams);
                            } else {
                                metadata = Util.createPNGMetadata(developmentTimeNeeded, snatched, resultParams);
                            }

                            try {
                                BufferedImage result = lithProcess.getResult(true);
                                // An enabled image blur is applied to the final result before
                                // writing.
                                if (dat.params.getAdjustments().getApplyImageBlur()) {
                                    result = Util.blurImage(result, dat.params.getAdjustments().getImageBlur());
                                }
                                Util.writeImage(outputFile, result, metadata, null, lithProcess.getCurrentProcessingId());
                            } catch (Exception f) {
                                errorDenoise = Util.getMessage("PROCESSING_ERROR_FILE");
                                addLogMessage(1, errorDenoise + ": " + f.getMessage());
                            }
                        } catch (Throwable denoiserExcp) {
                            lithProcess = null;
                            System.gc();
                            try {
                                if (!outputFile.delete()) {
                                    Util.logMessage(1, "Error removing file: " + outputFile.getName());
                                }
                            } catch (Exception f) {
                                Util.logMessage(1, "Error while deleting output file: " + outputFile.getName());
                            }
                            if (denoiserExcp instanceof OutOfMemoryError) {
                                errorDenoise = Util.getMessage("OUT_OF_MEMORY_ERROR");
                            } else {
                                errorDenoise = Util.getMessage("PROCESSING_ERROR");
                            }
                            addLogMessage(1, errorDenoise + ": " + denoiserExcp.getMessage());
                        }
                        try {
                            Preferences preferences = Preferences.getPreferences();
                            OSIntegration.getIntegration().requestUserAttention();
                            if (preferences.playSoundOnFinish()) {
                                Toolkit.getDefaultToolkit().beep();
                            }
                            // A finish dialog appears when the preference asks for it or an error
                            // occurred; an error message takes the place of the done message.
                            if (preferences.showDialogOnFinish() || errorDenoise != null) {
                                if (errorDenoise == null) {
                                    errorDenoise = Util.getMessage("PROCESSING_DONE");
                                }
                                showDialog(errorDenoise);
                            }
                        } catch (Exception e) {
                        }
                        setFinished();
                        enableButtons(true);
                        this.lastRun = this.lithProcess;
                        this.lithProcess = null;
                        this.snatchButton.setEnabled(true);
                    });
                    job.start();
                }
            }
        }
        if (error != null) {
            JOptionPane.showMessageDialog(this, error);
        }
    }

    /**
     * Takes a snapshot of parameters, window layout, expanded panels and open categories for
     * saving. With a startup file, the saved directories and file name are written instead of the
     * current ones, and the gradient flag is false.
     */
    public Session getSession() {
        ParameterSet settings = parameterPanel.getSettings().copy();
        String fileName = null;
        if (inputFile != null) {
            fileName = this.inputFile.getName();
        }
        int windowWidth = mainWindow.getWidth();
        int windowHeight = mainWindow.getHeight();
        int leftPaneWidth = leftPane.getDividerLocation();
        int rightPaneWidth = rightPane.getDividerLocation();
        int windowPosX = mainWindow.getX();
        int windowPosY = mainWindow.getY();
        ScreenLayout sc = new ScreenLayout(windowPosX, windowPosY, windowWidth, windowHeight, leftPaneWidth, rightPaneWidth);
        List<String> expandedList = new ArrayList<>(expandedPanels);
        if (fileProvided) {
            return new Session(
                    settings, tempWorkingDirectory, tempDevelopDirectory,
                    importDirectory,
                    tempInputFileName,
                    parameterPanel.keepColor(), parameterPanel.blackAndWhiteOnly(),
                    sc,
                    expandedList,
                    new ArrayList<>(presetCategoryOpen),
                    personalDefaults,
                    false);
        } else {
            return new Session(
                    settings, workingDirectory, developDirectory,
                    importDirectory,
                    fileName,
                    parameterPanel.keepColor(), parameterPanel.blackAndWhiteOnly(),
                    sc,
                    expandedList,
                    new ArrayList<>(presetCategoryOpen),
                    personalDefaults,
                    useGrayGradient);
        }
    }

    /**
     * Adds a copy of the current parameters, so later panel edits do not change the stored entry.
     */
    public void addHistory() {
        ParameterSet set = parameterPanel.getSettings().copy();
        History.getInstance().add(set);
    }

    /**
     * Writes the lookup definition embedded in the selected preset to a file chosen by the user:
     * one comment line followed by the encoded definition. Shows an error when the preset has
     * none.
     */
    public void handleExtractLookupTableAction() {
        PresetId presetName = getPresetNameFromTreeSelection();
        Preset preset = PresetManager.getInstance().getPreset(presetName);
        if (preset.getParameters().getColoring().getLookupDefinition() == null) {
            JOptionPane.showMessageDialog(this, Util.getMessage("NO_LUT_EMBEDDED_ERROR"));
            return;
        }

        LutDefinition lutDefinition = preset.getParameters().getColoring().getLookupDefinition();

        checkWorkingDirectory();
        String fileName = "Unknown.lut";

        File currentExportFile = Util.chooseFile(this, Util.getMessage("EXPORT_LUT_MESSAGE"), importDirectory, fileName, false, false, false, "LUT");
        if (currentExportFile != null) {
            try {
                importDirectory = currentExportFile.getParentFile();
                try (PrintWriter writer = new PrintWriter(currentExportFile)) {
                    writer.println("# Extracted LUT definition");
                    writer.println(lutDefinition.encode().encode());
                }
            } catch (Exception f) {
                String err = Util.getMessage("WRITING_FILE_ERROR", fileName);
                addLogMessage(1, "Error writing extracted lut file: " + fileName + " -> " + f.getMessage());
                JOptionPane.showMessageDialog(this, err);
            }
        }
    }

    /**
     * Renames the selected preset within its category. If a preset of that name already exists
     * there and the user picks a unique name, the import prefix is put in front; otherwise the
     * name is passed on unchanged. Favorites, tree and parameters are refreshed from the renamed
     * preset.
     */
    public void handleRenamePresetAction() {
        PresetId currentPresetId = getPresetNameFromTreeSelection();
        String currentName = currentPresetId.getName();
        if (currentName != null) {
            String newPresetName = JOptionPane.showInputDialog(Util.getMessage("RENAME_PRESET_MESSAGE"), currentName);
            if (newPresetName != null && !newPresetName.isEmpty() && !newPresetName.equals(currentName)) {
                // For the case the final name would become existing we prefix with the import prefix
                if (PresetManager.getInstance().presetExists(new PresetId(currentPresetId.getCategory(), newPresetName))) {
                    if (showExistingPresetsDialog()) {
                        newPresetName = Util.getImportPrefix() + newPresetName;
                    }
                }
                PresetId newId = PresetManager.getInstance().renamePreset(currentPresetId, newPresetName);
                setupFavoritesMenu();
                updatePresetsRootNode();
                presetsTree.updateUI();
                handlePresetSelection(newId, false, false);
                revalidate();
                repaint();
            }
        }
    }

    /**
     * Opens the add-preset dialog filled from the selected preset; on save, handleAddPresetAction
     * removes the old preset before adding the new one.
     */
    public void handleRedefinePresetAction() {
        PresetId currentPresetId = getPresetNameFromTreeSelection();
        if (currentPresetId != null) {
            handleAddPresetAction(PresetManager.getInstance().getPreset(currentPresetId));
        }
    }

    /**
     * Saves the current parameters as a preset, or replaces the given one. Flavor letters: F full,
     * C color or lookup table, D development, U uneven development, A adjustments, S streaking
     * add-on; an empty flavor saves nothing. The four partial checkboxes are usable only in the
     * partial mode, and the listener keeps them in step with the radio buttons.
     */
    public void handleAddPresetAction(Preset preset) {
        ParameterSet parameters = parameterPanel.getSettings().copy();
        JTextField namePresetField = new JTextField();
        JRadioButton allParameters = new JRadioButton(Util.getMessage("FULL_PRESET_BUTTON"));
        JRadioButton someParameters = new JRadioButton(Util.getMessage("SELECT_PRESET_BUTTON"));
        JComboBox categoriesCombo = new JComboBox<String>();
        JCheckBox presetColor = new JCheckBox(Util.getMessage("COLOR_PRESET_BUTTON"));
        JCheckBox presetLut = new JCheckBox(Util.getMessage("LUT_PRESET_BUTTON"));
        JCheckBox presetLutFromDef = new JCheckBox(Util.getMessage("LUT_FROM_DEF_PRESET_BUTTON"));
        JCheckBox presetDevelopment = new JCheckBox(Util.getMessage("DEVELOP_PRESET_BUTTON"));
        JCheckBox presetUnevenDev = new JCheckBox(Util.getMessage("UNEVEN_DEV_PRESET_BUTTON"));
        JCheckBox presetAdjustments = new JCheckBox(Util.getMessage("ADJUSTMENTS_PRESET_BUTTON"));
        JRadioButton addStreaking = new JRadioButton(Util.getMessage("STREAKING_PRESET_BUTTON"));
        ButtonGroup selectButtons = new ButtonGroup();
        selectButtons.add(allParameters);
        selectButtons.add(someParameters);
        selectButtons.add(addStreaking);
        selectButtons.clearSelection();
        if (preset == null || preset.isFull()) {
            selectButtons.setSelected(allParameters.getModel(), true);
        } else if (preset.isStreakingAdd()) {
            selectButtons.setSelected(addStreaking.getModel(), true);
        } else {
            selectButtons.setSelected(someParameters.getModel(), true);
        }
        // An empty first entry plus the editable combo allow a new category; a blank choice
        // becomes "Default".
        categoriesCombo.addItem("");
        List<String> categories = PresetManager.getInstance().getPresetCategoryNames();
        for (String category : categories) {
            categoriesCombo.addItem(category);
        }
        categoriesCombo.setEditable(true);
        if (preset != null) {
            categoriesCombo.setSelectedItem(preset.getCategory());
        }

        JPanel panel = new JPanel();
        // Thirteen rows, one for each component added below.
        panel.setLayout(new GridLayout(13, 1));
        panel.add(Util.getBoldLabel(Util.getMessage("PRESET_NAME_LABEL")));
        panel.add(namePresetField);
        panel.add(Util.getBoldLabel(Util.getMessage("CATEGORY_LABEL")));
        panel.add(categoriesCombo);
        panel.add(allParameters);
        panel.add(someParameters);
        panel.add(presetColor);
        panel.add(presetDevelopment);
        panel.add(presetUnevenDev);
        panel.add(presetAdjustments);
        panel.add(addStreaking);
        panel.add(presetLut);
        panel.add(presetLutFromDef);

        JPanel outerPanel = new JPanel();
        outerPanel.setLayout(new BorderLayout());
        JTextArea description = new JTextArea(4, 20);
        description.setWrapStyleWord(true);
        description.setLineWrap(true);
        JPanel descPanel = new JPanel();
        descPanel.setLayout(new BorderLayout());
        descPanel.add(Util.getBoldLabel(Util.getMessage("DESCRIPTION_LABEL")), BorderLayout.NORTH);
        descPanel.add(new JScrollPane(description), BorderLayout.CENTER);
        outerPanel.add(panel, BorderLayout.NORTH);
        outerPanel.add(descPanel, BorderLayout.CENTER);

        boolean someSelected = (preset != null) && !preset.isFull() && !preset.isStreakingAdd();

        presetColor.setEnabled(someSelected);
        presetLut.setEnabled(true);
        presetLutFromDef.setEnabled(true);
        presetDevelopment.setEnabled(someSelected);
        presetUnevenDev.setEnabled(someSelected);
        presetAdjustments.setEnabled(someSelected);

        namePresetField.setText((preset == null) ? "" : preset.getName());
        description.setText((preset == null) ? "" : preset.getDescription());
        presetColor.setSelected((preset != null) && preset.isColor());
        // The lookup table box starts checked only when the preference asks for it and the current
        // coloring has a lookup definition; the from-definition box follows it.
        presetLut.setSelected(Preferences.getPreferences().isPresetAutoIncludeLookupTable() && parameters.getColoring().getLookupDefinition() != null);
        presetLutFromDef.setEnabled(presetLut.isSelected());
        presetDevelopment.setSelected((preset != null) && preset.isDevelopment());
        presetUnevenDev.setSelected((preset != null) && preset.isUnevenDepelopment());
        presetAdjustments.setSelected((preset != null) && preset.isAdjustments());
        ActionListener actionListener = e -> {
            if (allParameters.isSelected() || addStreaking.isSelected()) {
                presetColor.setEnabled(false);
                presetDevelopment.setEnabled(false);
                presetUnevenDev.setEnabled(false);
                presetAdjustments.setEnabled(false);
            } else {
                presetColor.setEnabled(true);
                presetDevelopment.setEnabled(true);
                presetUnevenDev.setEnabled(true);
                presetAdjustments.setEnabled(true);
            }
            presetLut.setEnabled(!addStreaking.isSelected());
            presetLutFromDef.setEnabled(presetLut.isEnabled() && presetLut.isSelected());
        };
        allParameters.addActionListener(actionListener);
        someParameters.addActionListener(actionListener);
        addStreaking.addActionListener(actionListener);
        presetLut.addActionListener(actionListener);

        int ok = JOptionPane.showOptionDialog(this, outerPanel, (preset == null) ? Util.getMessage("ADD_PRESET_MESSAGE") : Util.getMessage("UPDATE_PRESET_MESSAGE"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null);
        if (ok == JOptionPane.CANCEL_OPTION || ok == JOptionPane.CLOSED_OPTION) {
            return;
        }
        String name = namePresetField.getText();
        if (name == null || name.trim().isEmpty()) {
            return;
        }
        String desc = description.getText().trim();
        String category = (String) categoriesCombo.getSelectedItem();
        if (category == null || category.trim().isEmpty()) {
            category = "Default";
        }
        String flavor = "";
        if (selectButtons.isSelected(allParameters.getModel())) {
            flavor = "F";
        } else if (selectButtons.isSelected(someParameters.getModel())) {
            if (presetColor.isSelected() || presetLut.isSelected()) {
                flavor += "C";
            }
            if (presetDevelopment.isSelected()) {
                flavor += "D";
            }
            if (presetUnevenDev.isSelected()) {
                flavor += "U";
            }
            if (presetAdjustments.isSelected()) {
                flavor += "A";
            }
        } else {
            flavor = "S";
        }
        if (flavor.isEmpty()) {
            return;
        }
        name = name.trim();
        Preset newPreset = new Preset(new PresetId(category, name), desc, flavor, parameters);
        ColoringDefinition coloring = newPreset.getParameters().getColoring();
        // With the lookup table included, it is encoded into the preset data when the table comes
        // from a png file or the from-definition box is checked, and the table name is cleared so
        // the preset needs no external file. An IOException drops the data.
        if (presetLut.isSelected() && presetLut.isEnabled()) {
            try {
                if ((coloring.getLookupTableName() != null && coloring.getLookupTableName().toLowerCase().endsWith(".png")) || presetLutFromDef.isSelected()) {
                    coloring.setLookupTableData(Util.encodeLut(coloring.setupLookupTable(0)));
                }
                coloring.setLookupTableName(null);
            } catch (IOException e) {
                Util.logMessage(1, "Could not burn lookup table into preset");
                coloring.setLookupTableData(null);
            }
        }
        // Name clashes are checked only for new or renamed presets and across all categories.
        // Choosing a unique name appends a number: "Warm" becomes "Warm 1", or "Warm 2" if that
        // exists too.
        if (preset == null || !name.equals(preset.getName())) {
            if (PresetManager.getInstance().findPresetIdByName(newPreset.getName()) != null) {
                if (showExistingPresetsDialog()) {
                    // Find new unique name
                    int counter = 1;
                    String newName = newPreset.getName() + " " + counter;
                    while (PresetManager.getInstance().findPresetIdByName(newName) != null) {
                        counter++;
                        newName = newPreset.getName() + " " + counter;
                    }
                    newPreset.setName(newName);
                }
            }
        }
        if (preset != null) {
            PresetManager.getInstance().removePreset(preset.getId());
        }
        // The preset records its own id as base preset before it is stored.
        newPreset.getParameters().setBasePreset(newPreset.getId().getFavName());
        PresetManager.getInstance().addPreset(newPreset);
        presetCategoryOpen.add(category);
        updatePresetsRootNode();
        presetsTree.updateUI();
        handlePresetSelection(newPreset.getId(), false, false);
        revalidate();
        repaint();
    }

    /**
     * Asks whether clashing presets replace existing ones or get unique names. Returns true for
     * the unique-name choice (index 1, NO_OPTION) and also when the dialog is closed, so closing
     * never replaces anything.
     */
    public boolean showExistingPresetsDialog() {
        requestFocus();

        Object[] options = {Util.getMessage("IMPORT_EXISTING_REPLACE"), Util.getMessage("USE_UNIQUE_NAME")};
        int override = JOptionPane.showOptionDialog(this,
                Util.getMessage("IMPORT_EXISTING_MESSAGE"),
                Util.getMessage("IMPORT_EXISTING_TITLE"),
                JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                null, options, options[1]);
        return override == JOptionPane.NO_OPTION || override == JOptionPane.CLOSED_OPTION;
    }

    /**
     * Handle presets with an id which might already exist in the presets
     * database
     *
     * @param potentialPresets set of presets to import
     */
    public void handleNotStoredPresets(List<Preset> potentialPresets, String category) {
        String prefix = "";
        if (showExistingPresetsDialog()) {
            prefix = Util.getImportPrefix();
        }
        for (Preset preset : potentialPresets) {
            preset.setName(prefix + preset.getName());
            if (category != null) {
                preset.setCategory(category);
            }
        }
        PresetManager pm = PresetManager.getInstance();
        pm.addPresets(potentialPresets);
        pm.publishCategories();
    }

    /**
     * Imports presets from a file into a category picked in a dialog. Presets that importPresets
     * returns as not stored, which handleNotStoredPresets treats as name clashes, go through the
     * replace or unique-name decision. A read error shows a dialog.
     */
    public void handleImportPresetsAction() {
        checkWorkingDirectory();
        File currentImportFile = chooseFile(Util.getMessage("IMPORT_PRESETS_MESSAGE"), importDirectory, null, true, false);
        if (currentImportFile != null) {
            PresetCategorySelection categorySelection = new PresetCategorySelection();
            int result = JOptionPane.showConfirmDialog(this, categorySelection, Util.getMessage("IMPORT_PRESETS_CATEGORY_MESSAGE"), JOptionPane.OK_CANCEL_OPTION);
            if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION) {
                return;
            }
            try {
                String selectedCategory = categorySelection.getPresetCategoryName();

                importDirectory = currentImportFile.getParentFile();
                List<Preset> potentialPresets = PresetManager.getInstance().importPresets(currentImportFile, selectedCategory);
                if (!potentialPresets.isEmpty()) {
                    handleNotStoredPresets(potentialPresets, selectedCategory);
                }
                updatePresetsRootNode();
                presetsTree.updateUI();
                revalidate();
                repaint();
                // Brings the application back to the front after the dialogs, where supported.
                if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_REQUEST_FOREGROUND)) {
                    Desktop.getDesktop().requestForeground(true);
                }
            } catch (Exception f) {
                addLogMessage(1, "Error reading file: " + currentImportFile.getName());
                JOptionPane.showMessageDialog(this, Util.getMessage("READING_FILE_ERROR", currentImportFile.getName()));
            }
        }
    }

    /**
     * Exports the preset selected in the tree to a file named after it with a ".preset" extension
     * in the import folder.
     */
    public void handleExportPresetAction(boolean exportAll) {
        PresetId name = getPresetNameFromTreeSelection();
        String fileName = name.getName();

        checkWorkingDirectory();
        String exportFileName = fileName + ".preset";

        File currentExportFile = chooseFile(Util.getMessage("EXPORT_PRESET_MESSAGE"), importDirectory, exportFileName, false, false);
        if (currentExportFile != null) {
            try {
                importDirectory = currentExportFile.getParentFile();
                PresetManager.getInstance().exportPreset(name, currentExportFile);
            } catch (Exception f) {
                String err = Util.getMessage("WRITING_FILE_ERROR", exportFileName);
                addLogMessage(1, "Error writing export file: " + exportFileName + " -> " + f.getMessage());
                JOptionPane.showMessageDialog(this, err);
            }
        }
    }

    /**
     * Adds the selected tree preset to the favorites and rebuilds the favorites menu.
     */
    public void handleAddFavoriteAction() {
        PresetId name = getPresetNameFromTreeSelection();

        PresetManager.getInstance().addToFavorites(name);
        setupFavoritesMenu();
    }

    /**
     * Applies the changes from the preset manager dialog after it closes: favorites are always
     * taken over, removals only after confirmation, and category updates report the presets that
     * failed. A single removal names the preset; several are listed in a scrollable text area
     * wrapped at 80 characters.
     */
    public void handleManagePresetsAction() {
        PresetsDialog pd = new PresetsDialog(this);
        pd.setVisible(true);

        if (pd.getCanceled()) {
            return;
        }
        PresetManager.getInstance().setFavorites(pd.getFavoritePresets());
        List<PresetId> toBeRemoved = pd.getRemovedPresets();
        if (!toBeRemoved.isEmpty()) {
            int deleteConfirmed = JOptionPane.YES_OPTION;
            Object[] options = {Util.getMessage("YES"), Util.getMessage("NO")};
            if (toBeRemoved.size() == 1) {
                deleteConfirmed = JOptionPane.showOptionDialog(this,
                        Util.getMessage("DELETE_PRESET_CONFIRMATION", toBeRemoved.get(0).getName()),
                        Util.getMessage("DELETE_PRESET_TITLE"),
                        JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                        null, options, options[0]);
            } else {
                String joined = Util.getCommaSeparatedList(toBeRemoved, 80);
                int lines = Util.countLines(joined);
                JTextArea textArea = new JTextArea(lines, 100);
                textArea.setText(Util.getMessage("DELETE_PRESETS_CONFIRMATION", joined));
                JScrollPane scrollPane = new JScrollPane(textArea);
                deleteConfirmed = JOptionPane.showOptionDialog(this,
                        scrollPane,
                        Util.getMessage("DELETE_PRESETS_TITLE"),
                        JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                        null, options, options[0]);
            }
            if (deleteConfirmed == JOptionPane.YES_OPTION) {
                PresetManager.getInstance().removePresets(pd.getRemovedPresets());
            }
        }
        List<PresetId> failed = PresetManager.getInstance().updateCategories(pd.getUpdatedCategories());
        if (!failed.isEmpty()) {
            String joined = Util.getCommaSeparatedList(failed, 80);
            JOptionPane.showMessageDialog(this, Util.getMessage("UPDATE_CATEGORIES_ERROR", joined));
        }
        setupFavoritesMenu();
        updatePresetsRootNode();
        presetsTree.updateUI();
        revalidate();
        repaint();
    }

    /**
     * Removes the selected preset after a yes or no dialog, then rebuilds the tree and the
     * favorites menu.
     */
    public void handleRemovePresetAction() {
        PresetId name = getPresetNameFromTreeSelection();
        if (name != null) {
            int deleteConfirmed = JOptionPane.YES_OPTION;
            Object[] options = {Util.getMessage("YES"), Util.getMessage("NO")};
            deleteConfirmed = JOptionPane.showOptionDialog(this,
                    Util.getMessage("DELETE_PRESET_CONFIRMATION", name.getName()),
                    Util.getMessage("DELETE_PRESET_TITLE"),
                    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                    null, options, options[0]);
            if (deleteConfirmed == JOptionPane.YES_OPTION) {
                PresetManager.getInstance().removePreset(name);
                updatePresetsRootNode();
                setupFavoritesMenu();
                presetsTree.updateUI();
                repaint();
            }
        }
    }

    /**
     * Reads parameters stored in a developed image file and applies them. When there is a last run
     * and color is not kept, its preview is redrawn with a 256-entry lookup table from the new
     * coloring.
     */
    public void handleReadPresetFromImage() {
        checkWorkingDirectory();
        File currentImportFile = chooseFileForcePreview(Util.getMessage("IMPORT_PRESET_FROM_IMAGE_MESSAGE"), developDirectory, null, true, true);
        if (currentImportFile != null) {
            try {
                ParameterSet set = Util.readPresetFromImage(currentImportFile, "|");
                resetParameters(set);
                if (getLastRun() != null && !parameterPanel.keepColor()) {
                    getLastRun().updateFrontendUI(set.getColoring().setupLookupTable(256), true);
                }
                revalidate();
                repaint();
            } catch (Exception f) {
                addLogMessage(1, "Error reading preset from file.");
                JOptionPane.showMessageDialog(this, Util.getMessage("NO_PRESET_FOUND_ERROR"));
            }
        }
    }

    /**
     * Moves forward in the parameter history and applies that set, redrawing the last run's colors
     * like handleReadPresetFromImage.
     */
    public void handleHistoryForwardAction() {
        if (History.getInstance().hasHistory()) {
            ParameterSet set = History.getInstance().historyForward();
            resetParameters(set);
            if (getLastRun() != null && !parameterPanel.keepColor()) {
                getLastRun().updateFrontendUI(set.getColoring().setupLookupTable(256), true);
            }
            revalidate();
            repaint();
        }
    }

    public void handleHistoryBackwardAction() {
        if (History.getInstance().hasHistory()) {
            ParameterSet set = History.getInstance().historyBackward();
            resetParameters(set);
            if (getLastRun() != null && !parameterPanel.keepColor()) {
                getLastRun().updateFrontendUI(set.getColoring().setupLookupTable(256), true);
            }
            revalidate();
            repaint();
        }
    }

    /**
     * Imports presets picked from the exchange list. Each selected preset is fetched on its own;
     * failures are collected by name, so the final message reports full success, partial failure
     * with the names, or total failure.
     */
    public void handleExchangeAction() {
        List catList = null;
        try {
            catList = Util.readExchangePresetsList();
        } catch (Exception e) {
            Util.logMessage(1, "failed to read preset exchange list", e);
            JOptionPane.showMessageDialog(this, Util.getMessage("EXCHANGE_IMPORT_LIST_FAILED"), Util.getMessage("EXCHANGE_DIALOG_TITLE"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        PresetExchangeDialog dialog = new PresetExchangeDialog(this, catList);
        dialog.setVisible(true);
        Set<ExchangePresetDescriptor> selectedPresets = dialog.getSelectedPresets();
        if (selectedPresets.isEmpty()) {
            return;
        }
        String category = dialog.getSelectedCategory();
        if (selectedPresets.isEmpty()) {
            return;
        }
        StringBuilder failedPresets = null;
        boolean someSuccess = false;
        List<Preset> potentialPresets = new ArrayList<>();
        for (ExchangePresetDescriptor presetDescriptor : selectedPresets) {
            try {
                potentialPresets.addAll(Util.importExchangePreset(presetDescriptor.getId(), category));
                someSuccess = true;
            } catch (Exception e) {
                if (failedPresets == null) {
                    failedPresets = new StringBuilder(presetDescriptor.getName());
                } else {
                    failedPresets.append(", ").append(presetDescriptor.getName());
                }
            }
        }
        if (!potentialPresets.isEmpty()) {
            handleNotStoredPresets(potentialPresets, category);
        }
        if (failedPresets == null) {
            JOptionPane.showMessageDialog(this, Util.getMessage("EXCHANGE_IMPORT_OK"), Util.getMessage("EXCHANGE_DIALOG_TITLE"), JOptionPane.INFORMATION_MESSAGE);
        } else {
            if (someSuccess) {
                String failed = failedPresets.toString();
                JOptionPane.showMessageDialog(this, Util.getMessage("EXCHANGE_IMPORT_SOME_FAILED", failed), Util.getMessage("EXCHANGE_DIALOG_TITLE"), JOptionPane.ERROR_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(this, Util.getMessage("EXCHANGE_IMPORT_ALL_FAILED"), Util.getMessage("EXCHANGE_DIALOG_TITLE"), JOptionPane.ERROR_MESSAGE);
            }
        }
        updatePresetsRootNode();
        presetsTree.updateUI();
        revalidate();
        repaint();
    }

    /**
     * Stops the batch queue processing.
     */
    public void handleStopBatchAction() {
        if (batchProcess != null) {
            batchProcess.stopProcessing();
            stopBatchButton.setEnabled(false);
        }
    }

    /**
     * Shuts down all worker threads. Store session data if shutdown was not a
     * bail out.
     */
    public void handleQuitAction() {
        normalExit = true;
        System.exit(0);
    }

    /**
     * Show the about dialog
     */
    public void handleAboutAction() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        String version = "25.0 ";
        panel.add(new JLabel(Util.getMessage("ABOUT_DIALOG_MESSAGE1")));
        panel.add(new JLabel(" "));
        panel.add(new JLabel(Util.getMessage("ABOUT_DIALOG_VERSION", version)));
        panel.add(new JLabel(" "));
        panel.add(new JLabel(Util.getMessage("ABOUT_DIALOG_COPYRIGHT")));
        panel.add(new JLabel(" "));
        panel.add(new JLabel(Util.getMessage("ABOUT_DIALOG_DLP_MESSAGE")));
        panel.add(new JLabel(" "));
        for (String line : Util.getMessage("ABOUT_THANKS_MESSAGE").split("\n")) {
            panel.add(new JLabel(line));
        }

        JOptionPane.showMessageDialog(this, panel, Util.getMessage("ABOUT_DIALOG_TITLE"), JOptionPane.INFORMATION_MESSAGE, getDigitalLithIcon());
    }

    /**
     * Rebuilds the preview for the current preference size. A non-null argument first selects the
     * second size (true) or the first (false). Crop, last run, comparison result and step buffer
     * are reset because they refer to the old size, and the image is scaled to the new size.
     */
    public void handleImagePreviewChange(Boolean firstSecond) {
        if (firstSecond != null) {
            Preferences.getPreferences().setUseSecondPreviewSize(firstSecond);
        }
        previewHeight = Preferences.getPreferences().getPreviewImageHeight();
        previewWidth = Preferences.getPreferences().getPreviewImageWidth();
        imagePreviewLabel.setPreviewHeight(previewHeight);
        imagePreviewLabel.setPreviewWidth(previewWidth);
        double scaleFactor = Preferences.getPreferences().getScaleFactor();
        int scaleCompensationWidth = (scaleFactor < 1.0) ? 1 : 0;
        int scaleCompensationHeight = (scaleFactor < 1.0) ? 1 : 0;
        int scaledWidth = (int) ((previewWidth + scaleCompensationWidth) * scaleFactor);
        int scaledHeight = (int) ((previewHeight + scaleCompensationHeight) * scaleFactor);
        imagePreviewLabel.setScaleFactor(scaleFactor);

        Dimension previewSize = new Dimension(scaledWidth, scaledHeight);
        imagePreviewLabel.setMinimumSize(previewSize);
        imagePreviewLabel.setSize(previewSize);
        imagePreviewLabel.setMaximumSize(previewSize);
        imagePreviewLabel.setPreferredSize(previewSize);

        imagePreviewScroll.revalidate();
        cropSource = null;
        this.lastRun = null;
        this.nextToLastResult = null;
        this.showInImageCrop = false;
        this.showLithedImage = true;
        disableTimeTravel();
        scaleToWork();
    }

    /**
     * Opens the preferences dialog and applies the result unless it was cancelled. The old scale
     * factor and solo mode are read first so changes can be detected. Recent images are trimmed
     * before the new preferences replace the old, since the comparison needs the old maximum.
     */
    public void handlePreferencesAction() {
        double scaleFactor = Preferences.getPreferences().getScaleFactor();
        boolean soloMode = Preferences.getPreferences().useSoloMode();
        PreferencesDialog pd = new PreferencesDialog(this, Preferences.getPreferences());
        pd.setVisible(true);
        if (!pd.getCancelled()) {
            Preferences newPreferences = pd.getPreferences();
            if (newPreferences.getMaxRecentImagesEntries() < Preferences.getPreferences().getMaxRecentImagesEntries()) {
                RecentImagesManager.getInstance().stripPaths(newPreferences.getMaxRecentImagesEntries());
                setupRecentImages();
            }
            Preferences.setPreferences(newPreferences);
            // The preview is rebuilt only when its size or scale factor changed.
            if (newPreferences.getPreviewImageHeight() != previewHeight
                    || newPreferences.getPreviewImageWidth() != previewWidth
                    || newPreferences.getScaleFactor() != scaleFactor) {
                handleImagePreviewChange(null);
            }
            // Turning solo mode on collapses every parameter panel.
            if (newPreferences.useSoloMode() != soloMode && newPreferences.useSoloMode()) {
                expandedPanels.clear();
            }
            parameterPanel.reInitialize();
            updatePresetsRootNode();
            presetsTree.updateUI();
            this.mainPanel.repaint();
            invalidate();
            revalidate();
            repaint();
            setupToolTips();
        }
    }

    /**
     * Opens the address in the system browser, or shows it in a dialog when no browser is
     * available.
     */
    public void handleBrowserAction(String url) {
        if (Util.checkBrowser()) {
            Util.browse(url);
        } else {
            JOptionPane.showMessageDialog(this, Util.getMessage("NO_BROWSER", url));
        }
    }

    /**
     * Checks for a newer version on a background thread and posts dialogs to the event thread with
     * invokeLater. It shows an error when the latest version cannot be read and nothing when the
     * versions match.
     */
    private void autoCheckVersion() {
        final Runnable checkVersionAuto = () -> {
            String last = Util.readLatestVersion();
            String current = DigitalLithVersion.getDigitalLithVersionForCheck();
            if (last == null) {
                SwingUtilities.invokeLater(() -> {
                    JOptionPane.showMessageDialog(
                            this,
                            Util.getMessage("HELP_DIALOG_VERSION_ERROR"),
                            Util.getMessage("HELP_DIALOG_VERSION_TITLE"),
                            JOptionPane.ERROR_MESSAGE,
                            getDigitalLithIcon()
                    );
                });
            } else if (!last.equals(current)) {
                SwingUtilities.invokeLater(() -> {
                    JOptionPane.showMessageDialog(
                            this,
                            Util.getMessage("HELP_DIALOG_VERSION_NEW", "http://docs.product.example"),
                            Util.getMessage("HELP_DIALOG_VERSION_TITLE"),
                            JOptionPane.INFORMATION_MESSAGE,
                            getDigitalLithIcon()
                    );
                });
            }
        };
        Thread thread = new Thread(checkVersionAuto);
        thread.start();
    }

    /**
     * Runs the check on the calling thread. With invokedByUser set, an unreadable remote version
     * gives an error and a matching one a confirmation; every other case shows the new-version
     * message.
     */
    public void handleCheckVersion(boolean invokedByUser) {
        String last = Util.readLatestVersion();
        String current = DigitalLithVersion.getDigitalLithVersionForCheck();
        if (invokedByUser && last == null) {
            JOptionPane.showMessageDialog(
                    this,
                    Util.getMessage("HELP_DIALOG_VERSION_ERROR"),
                    Util.getMessage("HELP_DIALOG_VERSION_TITLE"),
                    JOptionPane.ERROR_MESSAGE,
                    getDigitalLithIcon()
            );
        } else if (invokedByUser && last.equals(current)) {
            JOptionPane.showMessageDialog(
                    this,
                    Util.getMessage("HELP_DIALOG_VERSION_OK"),
                    Util.getMessage("HELP_DIALOG_VERSION_TITLE"),
                    JOptionPane.INFORMATION_MESSAGE,
                    getDigitalLithIcon()
            );

        } else {
            JOptionPane.showMessageDialog(
                    this,
                    Util.getMessage("HELP_DIALOG_VERSION_NEW", "http://docs.product.example"),
                    Util.getMessage("HELP_DIALOG_VERSION_TITLE"),
                    JOptionPane.INFORMATION_MESSAGE,
                    getDigitalLithIcon()
            );
        }
    }

    /**
     * Shows the recently logged errors in a read-only 800 by 600 text area.
     */
    public void handleShowErrors() {
        JTextArea textArea = new JTextArea(Util.getLastErrorMessages());
        textArea.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setMinimumSize(new Dimension(800, 600));
        scrollPane.setPreferredSize(new Dimension(800, 600));
        JOptionPane.showMessageDialog(this, scrollPane, Util.getMessage("HELP_DIALOG_ERRORS_TITLE"), JOptionPane.INFORMATION_MESSAGE, getDigitalLithIcon());
    }

    /**
     * Toggles the in-image crop view. The preview is redrawn now only when no run is active and a
     * previous run exists; otherwise the flag applies at the next updateImage.
     */
    public void handleToggleInImagePreview() {
        showInImageCrop = !showInImageCrop;
        if (!devRunning && getLastRun() != null) {
            showTimeTravelImage();
        }
    }

    /**
     * Toggles between the developed and the unprocessed image, redrawing under the same rule as
     * the crop view toggle.
     */
    public void handleToggleShowLithedImage() {
        showLithedImage = !showLithedImage;
        if (!devRunning && getLastRun() != null) {
            showTimeTravelImage();
        }
    }

    /**
     * Toggles the comparison with the previous test result, redrawing under the same rule as the
     * other view toggles.
     */
    public void handleToggleShowLastCroppedImage() {
        showLastTestDevelopment = !showLastTestDevelopment;
        if (!devRunning && getLastRun() != null) {
            showTimeTravelImage();
        }
    }

    public void handleClearRecentImages() {
        RecentImagesManager.getInstance().clearPaths();
        setupRecentImages();
    }

    /**
     * Copies the counter of the shown step into the development time, so the next run stops at
     * that step. Does nothing when time travel is off or no valid step is selected.
     */
    public void handleTakeTimeTraveledStep() {
        if (Preferences.getPreferences().useTimeTravel() && currentStepPosition >= 0 && currentStepPosition < bufferedDevSteps.size()) {
            ParameterSet newSettings = parameterPanel.getSettings();
            newSettings.setDevelopmentTime(bufferedDevSteps.get(currentStepPosition).count());
            parameterPanel.updateSettings(newSettings, "F");
        }
    }

    /**
     * With time travel on and a step selected, draws the buffered step without counting it as new:
     * the counter is shown without updating bufferedCounter, and updateImage does not buffer it.
     * Otherwise the last run redraws its own result.
     */
    private void showTimeTravelImage() {
        if (Preferences.getPreferences().useTimeTravel() && currentStepPosition >= 0) {
            ImageWithCounter data = bufferedDevSteps.get(currentStepPosition);
            updateCounter(data.count(), false);
            updateImage(data.image(), false);
            lastDevStepImage = data.image();
        } else {
            getLastRun().updateFrontendUI(null, true);
        }
    }

    /**
     * Moves through the buffered steps. Forward from the newest step runs one more step of the
     * last run on the calling thread, then points at the newest entry; allSteps jumps to either
     * end. Backward at position 0 does nothing. Example: five steps at position 2: back gives 1,
     * all-back gives 0, all-forward gives 4.
     */
    public void handleTimeTravel(boolean traveledForward, boolean allSteps) {
        if (Preferences.getPreferences().useTimeTravel() && currentStepPosition >= 0) {
            if (traveledForward || currentStepPosition > 0) {
                if (traveledForward && currentStepPosition >= bufferedDevSteps.size() - 1) {
                    lastRun.processImage(this, null, null, DigitalLithProcess.ProcessContinueType.SINGLE_STEP);
                    currentStepPosition = bufferedDevSteps.size() - 1;
                } else {
                    if (traveledForward) {
                        if (allSteps) {
                            currentStepPosition = bufferedDevSteps.size() - 1;
                        } else {
                            currentStepPosition++;
                        }
                    } else {
                        if (allSteps) {
                            currentStepPosition = 0;
                        } else {
                            currentStepPosition--;
                        }
                    }
                }
                // With auto-take on, each move also copies the step's counter into the development
                // time.
                if (Preferences.getPreferences().isTimeTravelAuto()) {
                    handleTakeTimeTraveledStep();
                }
                showTimeTravelImage();
                updateHistogram();
            }
        }
    }

    /**
     * Continues the last test run: one single step runs on the calling thread, then a worker runs
     * multiple steps on the same process object. Other runs and stepping are disabled meanwhile
     * and restored like at the end of a test run. Does nothing without a previous test run.
     */
    public void handleProcessContinue() {
        if (lastRun == null || !lastRun.getIsTestDevelopment()) {
            return;
        }
        lastRun.processImage(this, null, null, DigitalLithProcess.ProcessContinueType.SINGLE_STEP);
        currentStepPosition = bufferedDevSteps.size() - 1;
        this.loadButton.setEnabled(false);
        this.testButton.setEnabled(false);
        this.developButton.setEnabled(false);
        this.batchButton.setEnabled(false);
        itemLoad.setEnabled(false);
        itemTest.setEnabled(false);
        itemTestNoUpdate.setEnabled(false);
        itemUseFirstImagePreviewSize.setEnabled(false);
        itemUseSecondImagePreviewSize.setEnabled(false);
        itemDevelop.setEnabled(false);
        itemBatch.setEnabled(false);
        itemStepBack.setEnabled(false);
        itemStepAllBack.setEnabled(false);
        itemStepForward.setEnabled(false);
        itemStepAllForward.setEnabled(false);
        itemTakeCurrentStep.setEnabled(false);
        itemContinueDevelopment.setEnabled(false);
        this.devRunning = true;

        Thread job = new Thread(() -> {
            String errorDenoise = null;
            setRunning();
            lithProcess = lastRun;

            try {
                lithProcess.processImage(theFrame, null, null, DigitalLithProcess.ProcessContinueType.MULTIPLE_STEP);
                if (lithProcess.snatched()) {
                    ParameterSet newSettings = parameterPanel.getSettings();
                    newSettings.setDevelopmentTime(lithProcess.getRoundsNeeded());
                    parameterPanel.updateSettings(newSettings, "F");
                }
                addHistory();
            } catch (Throwable denoiserExcp) {
                errorDenoise = Util.getMessage("PROCESSING_ERROR");
                addLogMessage(1, errorDenoise + ": " + denoiserExcp.getMessage());
            }
            Preferences preferences = Preferences.getPreferences();
            OSIntegration.getIntegration().requestUserAttention();
            if (preferences.playSoundOnFinish()) {
                Toolkit.getDefaultToolkit().beep();
            }
            if (errorDenoise != null) {
                showDialog(errorDenoise);
            }
            enableButtons(true);
            this.lastRun = this.lithProcess;
            this.lithProcess = null;
            setFinished();
            this.snatchButton.setEnabled(true);
            enableTimeTravel();
            currentStepPosition = bufferedDevSteps.size() - 1;
        }
        );
        job.start();
    }

    /**
     * true collapses all categories and false opens them all; the tree is rebuilt from
     * presetCategoryOpen.
     */
    public void handleCollapseOrOpenAllCategories(boolean mode) {
        if (mode) {
            presetCategoryOpen.clear();
        } else {
            presetCategoryOpen.addAll(PresetManager.getInstance().getPresetCategoryNames());
        }
        updatePresetsRootNode();
        presetsTree.updateUI();
    }

    /**
     * Renames the category last right-clicked. The stored name is cleared first, so a repeated
     * action without a new click does nothing. Blank names and names of existing categories are
     * refused with an error, an unchanged name does nothing, and an open category stays open under
     * its new name.
     */
    public void handleRenameCategory() {
        String currentName = this.selectedPresetCategoryName;
        if (currentName != null) {
            selectedPresetCategoryName = null;
            String newName = JOptionPane.showInputDialog(this, "Please enter new name", currentName);
            if (newName != null) {
                newName = newName.trim();
                if (newName.isEmpty()) {
                    JOptionPane.showMessageDialog(this, Util.getMessage("CATEGORY_EMPTY_ERROR"), Util.getMessage("CATEGORY_EMPTY_TITLE"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                if (newName.equals(currentName)) {
                    return;
                }
                if (PresetManager.getInstance().getPresetCategoryNames().contains(newName)) {
                    JOptionPane.showMessageDialog(this, Util.getMessage("CATEGORY_EXISTS_ERROR"), Util.getMessage("CATEGORY_EXISTS_TITLE"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Category can be updated
                PresetManager.getInstance().renameCategory(currentName, newName);
                if (presetCategoryOpen.contains(currentName)) {
                    presetCategoryOpen.remove(currentName);
                    presetCategoryOpen.add(newName);
                }

                setupFavoritesMenu();
                updatePresetsRootNode();
                presetsTree.updateUI();
                revalidate();
                repaint();
            }
        }
    }

    /**
     * Deletes the category last right-clicked, after a yes or no dialog, and forgets its open
     * state.
     */
    public void handleDeleteCategory() {
        String currentName = selectedPresetCategoryName;
        Object[] options = {Util.getMessage("YES"), Util.getMessage("NO")};
        int deleteMode = JOptionPane.showOptionDialog(this, Util.getMessage("DELETE_CATEGORY_CONFIRMATION", selectedPresetCategoryName),
                Util.getMessage("DELETE_CATEGORY_TITLE"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
        if (deleteMode == JOptionPane.YES_OPTION) {
            PresetManager.getInstance().removeCategory(selectedPresetCategoryName);
            presetCategoryOpen.remove(selectedPresetCategoryName);

            setupFavoritesMenu();
            updatePresetsRootNode();
            presetsTree.updateUI();
            revalidate();
            repaint();
        }
    }

    /**
     * Shows a confirmation and an optional second message, requesting focus for the window after
     * each dialog.
     */
    public void handleFeatureTest() {
        int answer = JOptionPane.showConfirmDialog(this, "Show another one?", "TITLE", JOptionPane.OK_CANCEL_OPTION);
        requestFocusInWindow();
        if (answer == JOptionPane.OK_OPTION) {
            JOptionPane.showMessageDialog(this, "This is the other one");
        }
        requestFocusInWindow();
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == loadButton || evt.getSource() == itemLoad) {
            handleLoadAction(null, false);
        } else if (evt.getSource() == snatchButton || evt.getSource() == itemSnatch) {
            if (!getFinished()) {
                if (lithProcess != null) {
                    lithProcess.snatch();
                }
            } else {
                handleTestAction(true, true);
            }
        } else if (evt.getSource() == itemGrayGradient) {
            handleLoadGrayGradient();
        } else if (evt.getSource() == testButton || evt.getSource() == itemTest) {
            // Example: with the second preview size and the no-update switch both on, the test
            // button runs without panel updates and the no-update item with them; otherwise the
            // test button updates the panel and the no-update item does not.
            handleTestAction(false, !Preferences.getPreferences().useSecondPreviewSize() || !Preferences.getPreferences().isEnableNoUpdateSwitch());
        } else if (evt.getSource() == itemTestNoUpdate) {
            handleTestAction(false, Preferences.getPreferences().useSecondPreviewSize() && Preferences.getPreferences().isEnableNoUpdateSwitch());
        } else if (evt.getSource() == batchButton || evt.getSource() == itemBatch) {
            handleDevelopAction(true);
        } else if (evt.getSource() == developButton || evt.getSource() == itemDevelop) {
            handleDevelopAction(false);
        } else if (evt.getSource() == stopBatchButton || evt.getSource() == itemStopBatch) {
            handleStopBatchAction();
        } else if (evt.getSource() == itemToggleInImagePreview) {
            handleToggleInImagePreview();
        } else if (evt.getSource() == itemToggleShowLithedImage) {
            handleToggleShowLithedImage();
        } else if (evt.getSource() == itemToggleShowSavedCroppedImage) {
            handleToggleShowLastCroppedImage();
        } else if (evt.getSource() == newPresetButton || evt.getSource() == itemAdd) {
            handleAddPresetAction(null);
        } else if (evt.getSource() == importButton || evt.getSource() == itemImport) {
            handleImportPresetsAction();
        } else if (evt.getSource() == readFromFileButton) {
            handleReadPresetFromImage();
        } else if (evt.getSource() == resetButton) {
            resetParameters(new ParameterSet());
        } else if (evt.getSource() == itemHelpGoto) {
            handleBrowserAction("http://docs.product.example");
        } else if (evt.getSource() == itemHelpTutorialLarge) {
            handleBrowserAction("http://docs.product.example/DigitalLithTutorialPrint.pdf");
        } else if (evt.getSource() == itemHelpTutorialSmall) {
            handleBrowserAction("http://docs.product.example/DigitalLithTutorialScreen.pdf");
        } else if (evt.getSource() == itemCheckVersion) {
            handleCheckVersion(true);
        } else if (evt.getSource() == itemShowErrors) {
            handleShowErrors();
        } else if (evt.getSource() == quitButton || evt.getSource() == itemQuit) {
            // Both quit paths exit through System.exit; only the emergency path clears normalExit,
            // so the shutdown hook skips saving.
            normalExit = true;
            System.exit(0);
        } else if (evt.getSource() == itemEmergencyQuit) {
            normalExit = false;
            System.exit(0);
        } else if (evt.getSource() == itemAbout) {
            handleAboutAction();
        } else if (evt.getSource() == itemDelete) {
            handleRemovePresetAction();
        } else if (evt.getSource() == itemRedefine) {
            handleRedefinePresetAction();
        } else if (evt.getSource() == itemRename) {
            handleRenamePresetAction();
        } else if (evt.getSource() == itemExport) {
            handleExportPresetAction(false);
        } else if (evt.getSource() == itemAddFavorite) {
            handleAddFavoriteAction();
        } else if (evt.getSource() == itemManagePresets) {
            handleManagePresetsAction();
        } else if (evt.getSource() == forwardButton || evt.getSource() == itemNext) {
            handleHistoryForwardAction();
        } else if (evt.getSource() == backwardButton || evt.getSource() == itemPrevious) {
            handleHistoryBackwardAction();
        } else if (evt.getSource() == exchangeButton || evt.getSource() == itemExchange) {
            handleExchangeAction();
        } else if (evt.getSource() == itemUseFirstImagePreviewSize) {
            handleImagePreviewChange(false);
        } else if (evt.getSource() == itemUseSecondImagePreviewSize) {
            handleImagePreviewChange(true);
        } else if (evt.getSource() == itemCategoryCollapseAll) {
            handleCollapseOrOpenAllCategories(true);
        } else if (evt.getSource() == itemCategoryOpenAll) {
            handleCollapseOrOpenAllCategories(false);
        } else if (evt.getSource() == itemCategoryRename) {
            handleRenameCategory();
        } else if (evt.getSource() == itemCategoryDelete) {
            handleDeleteCategory();
        } else if (evt.getSource() == itemExtractLut) {
            handleExtractLookupTableAction();
        } else if (evt.getSource() == itemPreferences) {
            handlePreferencesAction();
        } else if (evt.getSource() == itemClearRecentImages) {
            handleClearRecentImages();
        } else if (evt.getSource() == itemStepBack) {
            handleTimeTravel(false, false);
        } else if (evt.getSource() == itemStepForward) {
            handleTimeTravel(true, false);
        } else if (evt.getSource() == itemStepAllBack) {
            handleTimeTravel(false, true);
        } else if (evt.getSource() == itemStepAllForward) {
            handleTimeTravel(true, true);
        } else if (evt.getSource() == itemTakeCurrentStep) {
            handleTakeTimeTraveledStep();
        } else if (evt.getSource() == itemContinueDevelopment) {
            handleProcessContinue();
        } else if (evt.getSource() == featureTestButton) {
            handleFeatureTest();
        } else {
            // Favorites are matched first, then recent images, then recent images with settings;
            // the first match ends the search.
            boolean foundSource = false;
            // Favorites
            for (FavoriteMenuItem item : favoriteItems) {
                if (evt.getSource() == item) {
                    handlePresetSelection(
                            item.getPresetId(),
                            Preferences.getPreferences().autoRunOnPresetSelection(),
                            false
                    );
                    foundSource = true;
                    break;
                }
            }
            // Recent images
            if (!foundSource) {
                List<String> paths = RecentImagesManager.getInstance().getPaths();
                for (int index = 0; index < recentImageItems.size(); index++) {
                    JMenuItem item = recentImageItems.get(index);
                    if (evt.getSource() == item) {
                        // The path is picked by the item's index, relying on the menu being built
                        // in getPaths order.
                        handleLoadAction(paths.get(index), false);
                        foundSource = true;
                        break;
                    }
                }
            }
            if (!foundSource) {
                List<String> paths = RecentImagesManager.getInstance().getPathsWithSettings();
                for (int index = 0; index < recentImageWithSettingsItems.size(); index++) {
                    JMenuItem item = recentImageWithSettingsItems.get(index);
                    if (evt.getSource() == item) {
                        // Loads the image, then applies the settings stored for it and refreshes
                        // the last run's colors unless color is kept.
                        handleLoadAction(paths.get(index), false);
                        ParameterSet set = RecentImagesManager.getInstance().getSettings(paths.get(index));
                        resetParameters(set);
                        if (getLastRun() != null && !parameterPanel.keepColor()) {
                            getLastRun().updateFrontendUI(set.getColoring().setupLookupTable(256), true);
                        }
                        revalidate();
                        repaint();
                        foundSource = true;
                        break;
                    }
                }
            }
            if (!foundSource) {
                revalidate();
                repaint();
            }
        }
    }

    /**
     * Handles a click on the preview when no run is active and an image is loaded; every click
     * drops the previous run and the step buffer. A click on the whole scaled image, or a
     * shift-click in the in-image view, picks a preview-sized crop centred on the clicked point;
     * any other click returns to the whole image. The method is synchronized.
     */
    public synchronized void handleClickImageAction(MouseEvent me) {
        if (!devRunning && this.srcImage != null) {
            this.showLithedImage = true;
            this.showLastTestDevelopment = false;
            this.lastRun = null;
            this.nextToLastResult = null;
            disableTimeTravel();
            int modEx = me.getModifiersEx();
            boolean shiftDown = (modEx & InputEvent.SHIFT_DOWN_MASK) != 0;
            boolean ctrlDown = (modEx & InputEvent.CTRL_DOWN_MASK) != 0;
            if (this.workImage != null && (scaleWorkImage || (showInImageCrop && shiftDown))) {
                Util.logMessage(16, "Click image with shiftDown=" + shiftDown + ", ctrlDown=" + ctrlDown + ", showInImageCrop=" + showInImageCrop);
                // In the in-image view workImage is the crop, so it is rebuilt as the whole scaled
                // image before the click is mapped.
                if (!scaleWorkImage) {
                    Util.logMessage(16, "Click image for refresh crop");
                    this.workImage = ImageScaler.scaleImage(this.srcImage, new Dimension(this.previewWidth, this.previewHeight), false);
                }
                Dimension rectDim = this.imagePreviewLabel.getSize();
                int rectWidth = rectDim.width;
                int rectHeight = rectDim.height;
                int imgWidth = this.workImage.getWidth();
                int imgHeight = this.workImage.getHeight();
                int origWidth = this.srcImage.getWidth();
                int origHeight = this.srcImage.getHeight();
                double resizeRatio = ((double) origWidth / (double) imgWidth);
                int xpreview = me.getX();
                int ypreview = me.getY();
                // The click is divided by the display scale factor, then corrected for the
                // centring offset when the panel and image sizes differ, then multiplied by
                // resizeRatio. Example: source 4000 wide, work image 800 wide, ratio 5; a click at
                // x 400 maps to 2000, and an 800-wide crop starts at 1600.
                double scaleFactor = Preferences.getPreferences().getScaleFactor();
                xpreview = (int) (xpreview / scaleFactor);
                ypreview = (int) (ypreview / scaleFactor);
                rectWidth = (int) (rectWidth / scaleFactor);
                rectHeight = (int) (rectHeight / scaleFactor);
                // if there is a image offset when showing the image correct it to not change the selected tile dynamically
                if (rectWidth > imgWidth) {
                    xpreview -= (rectWidth - imgWidth) / 2;
                } else if (rectWidth < imgWidth) {
                    xpreview += (imgWidth - rectWidth) / 2;
                }
                if (rectHeight > imgHeight) {
                    ypreview -= (rectHeight - imgHeight) / 2;
                } else if (rectHeight < imgHeight) {
                    ypreview += (imgHeight - rectHeight) / 2;
                }
                int xSource = (int) Math.round((resizeRatio) * xpreview);
                int ySource = (int) Math.round((resizeRatio) * ypreview);
                // A click less than half a preview width from the right or bottom edge pulls the
                // crop inside the image; later clamps make sure it stays in range. Example: width
                // 4000, preview 800, xSource 3900 gives xmin 3199.
                if ((xSource + this.previewWidth / 2) > origWidth) {
                    xmin = origWidth - this.previewWidth - 1;
                } else {
                    xmin = Math.max(xSource - this.previewWidth / 2, 0);
                }
                if ((ySource + this.previewHeight / 2) > origHeight) {
                    ymin = origHeight - this.previewHeight - 1;
                } else {
                    ymin = Math.max(ySource - this.previewHeight / 2, 0);
                }

                this.scaleWorkImage = false;
                int trueWidth = this.previewWidth;
                int trueHeight = this.previewHeight;
                if (xmin < 0) {
                    xmin = 0;
                }
                if (ymin < 0) {
                    ymin = 0;
                }
                // Images smaller than the preview get corner 0 and a crop as large as the image
                // itself.
                if (xmin + this.previewWidth > origWidth) {
                    xmin = origWidth - this.previewWidth;
                    if (xmin < 0) {
                        xmin = 0;
                        trueWidth = origWidth;
                    }
                }
                if (ymin + this.previewHeight > origHeight) {
                    ymin = origHeight - this.previewHeight;
                    if (ymin < 0) {
                        ymin = 0;
                        trueHeight = origHeight;
                    }
                }
                // Shift-clicks switch on the in-image view and plain clicks switch it off.
                showInImageCrop = shiftDown;
                BufferedImage trueImage = this.srcImage.getSubimage(xmin, ymin, trueWidth, trueHeight);
                this.cropSource = new Point(xmin, ymin);
                // Crop corner and size are also converted into scaled preview coordinates for the
                // in-image view. Example: xmin 1600 with ratio 5 gives x 320, and an 800-pixel
                // width gives 160.
                scaledWorkImage = ImageScaler.scaleImage(this.srcImage, new Dimension(this.previewWidth, this.previewHeight), false);
                scaledCropSource = new Point((int) Math.round((xmin / resizeRatio)), (int) Math.round((ymin / resizeRatio)));
                scaledDim = new Dimension((int) Math.round((trueWidth / resizeRatio)), (int) Math.round((trueHeight / resizeRatio)));
                updateImage(trueImage, false);
                lastDevStepImage = trueImage;
                updateHistogram();

                // With auto-run on, a test run starts on the new crop; holding ctrl runs it
                // without panel updates.
                if (Preferences.getPreferences().isAutoRunDevelopmentOnCrop()) {
                    handleTestAction(false, !ctrlDown && (!Preferences.getPreferences().useSecondPreviewSize() || !Preferences.getPreferences().isEnableNoUpdateSwitch()));
                }
            } else if (this.workImage != null) {
                Util.logMessage(16, "Click Image action to remove crop");
                showInImageCrop = false;
                // Back to whole image mode
                this.workImage = ImageScaler.scaleImage(this.srcImage, new Dimension(this.previewWidth, this.previewHeight), false);
                this.cropSource = null;
                this.scaledCropSource = null;
                this.scaledDim = null;
                this.scaleWorkImage = true;
                updateImage(this.workImage, false);
                lastDevStepImage = this.workImage;
                updateHistogram();
            }
            Util.logMessage(16, "Finished Click Image Action");
        } else {
            if (devRunning) {
                Util.logMessage(16, "Click image action while development still running");
            } else {
                Util.logMessage(16, "Click image action without work image");
            }
        }
    }

    /**
     * Applies a preset by its type, records the result in the history and optionally starts a test
     * run. updatePanel is passed on as the merge flag of resetParameters. The last run is then
     * redrawn with the new lookup table unless color is kept.
     */
    private void handlePresetSelection(PresetId name, boolean autoRun, boolean updatePanel) {
        Preset preset = PresetManager.getInstance().getPreset(name);
        preset.getParameters().setBasePreset(name.getFavName());
        resetParameters(preset.getParameters(), preset.getPresetType(), updatePanel);
        addHistory();
        if (autoRun) {
            handleTestAction(false, !Preferences.getPreferences().useSecondPreviewSize() || !Preferences.getPreferences().isEnableNoUpdateSwitch());
        }
        if (getLastRun() != null && !parameterPanel.keepColor()) {
            getLastRun().updateFrontendUI(parameterPanel.getSettings().getColoring().setupLookupTable(256), true);
        }
    }

    /**
     * Handles a mouse press on the presets tree. Paths of length 2 are category rows, since the
     * root is hidden: right-click or ctrl-click opens the category popup, and a plain click
     * toggles the category's open state. Deeper paths are presets: right-click or ctrl-click opens
     * the preset popup, and a plain click applies the preset.
     */
    public void handlePresetSelection(MouseEvent me) {
        int row = presetsTree.getClosestRowForLocation(me.getX(), me.getY());
        presetsTree.setSelectionRow(row);
        TreePath path = presetsTree.getSelectionPath();
        if (path == null) {
            return;
        }
        Object[] nodes = path.getPath();
        String value = nodes[nodes.length - 1].toString();
        if (nodes.length == 2) {
            if (SwingUtilities.isRightMouseButton(me) || (me.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0) {
                selectedPresetCategoryName = value;
                categoriesPopup.show(presetsTree, me.getX(), me.getY());
            } else {
                if (presetCategoryOpen.contains(value)) {
                    presetCategoryOpen.remove(value);
                } else {
                    presetCategoryOpen.add(value);
                }
            }
            presetsTree.clearSelection();
        } else {
            String category = nodes[nodes.length - 2].toString();
            PresetId name = new PresetId(category, value);
            if (SwingUtilities.isRightMouseButton(me) || (me.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0) {
                Preset selectedPreset = PresetManager.getInstance().getPreset(name);
                // Extract LUT is disabled for the popup of a preset without an embedded lookup
                // definition.
                if (selectedPreset.getParameters().getColoring().getLookupDefinition() == null) {
                    itemExtractLut.setEnabled(false);
                }
                presetsPopup.show(presetsTree, me.getX(), me.getY());
                itemExtractLut.setEnabled(true);
                return;
            } else {
                // Shift applies the preset with panel updates. Alt inverts the auto-run
                // preference: preference on without alt runs, preference on with alt does not,
                // preference off with alt runs. No run starts while one is active.
                boolean updatePanel = ((me.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0);
                // holding alt inverts the auto run on preset selection preference
                handlePresetSelection(
                        name,
                        ((Preferences.getPreferences().autoRunOnPresetSelection() && ((me.getModifiersEx() & InputEvent.ALT_DOWN_MASK) != InputEvent.ALT_DOWN_MASK))
                        || (!Preferences.getPreferences().autoRunOnPresetSelection() && ((me.getModifiersEx() & InputEvent.ALT_DOWN_MASK) == InputEvent.ALT_DOWN_MASK)))
                        && !this.devRunning,
                        updatePanel);
            }
        }
    }

    /**
     * Shows the blur in the preview only when it is both applied and set to show in the UI, then
     * redraws the last run's current image.
     */
    public void updateImageBlur() {
        showImageBlur = parameterPanel.getSettings().getAdjustments().getApplyImageBlur()
                && parameterPanel.getSettings().getAdjustments().showImageBlurInUI();
        if (lastRun != null) {
            showTimeTravelImage();
        }
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        if (me.getSource() == imagePreviewLabel) {
            handleClickImageAction(me);
        }
    }

    @Override
    public void mousePressed(MouseEvent me) {
        if (me.getSource() == presetsTree) {
            handlePresetSelection(me);
        }
    }

    @Override
    public void mouseReleased(MouseEvent me) {
    }

    @Override
    public void mouseEntered(MouseEvent me) {

    }

    @Override
    public void mouseExited(MouseEvent me) {

    }

    /**
     * Builds a preset id from the last two elements of the selected path, the preset and its
     * category. It needs a selected preset row; without a selection, getSelectionPath returns
     * null.
     */
    private PresetId getPresetNameFromTreeSelection() {
        TreePath path = presetsTree.getSelectionPath();
        Object[] nodes = path.getPath();
        String value = nodes[nodes.length - 1].toString();
        String category = nodes[nodes.length - 2].toString();
        return new PresetId(category, value);
    }

    /**
     * Returns the last element of the selected path, which is the category name when a category
     * row is selected.
     */
    private String getCategoryFromTreeSelection() {
        TreePath path = presetsTree.getSelectionPath();
        Object[] nodes = path.getPath();
        return nodes[nodes.length - 1].toString();
    }

    @Override
    public void setFinished() {
        synchronized (this) {
            this.finished = true;
        }
    }

    @Override
    public void setBatchStart() {
        this.stopBatchButton.setEnabled(true);
    }

    @Override
    public void setBatchFinished() {
        this.stopBatchButton.setEnabled(false);
    }

    @Override
    public void updateHistogram() {
        if (Preferences.getPreferences().isShowHistogram()) {
            parameterPanel.updateHistogram(computeHistogram());
        }
    }

    /**
     * Marks a run as active; the worker threads call it before processing starts.
     */
    public void setRunning() {
        synchronized (this) {
            this.finished = false;
        }
    }

    public boolean getRunning() {
        synchronized (this) {
            return !this.finished;
        }
    }

    public boolean getFinished() {
        synchronized (this) {
            return this.finished;
        }
    }

    @Override
    public void updateCounter(int value) {
        updateCounter(value, true);
    }

    /**
     * With newStep false only the label changes, as when a buffered step is shown during time
     * travel.
     */
    public void updateCounter(int value, boolean newStep) {
        if (newStep) {
            this.bufferedCounter = value;
        }
        parameterPanel.getDevelopmentTimeCounterLabel().setText("" + value);
    }

    @Override
    public void updateImage(BufferedImage image) {
        updateImage(image, true);
    }

    /**
     * Replaces the preview with a new, unpainted screen-compatible image of the preview size.
     */
    public void clearImagePreviewLabel() {
        BufferedImage resized = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(this.previewWidth, this.previewHeight);
        this.imagePreviewLabel.setImage(resized);
        this.imagePreviewLabel.repaint();

    }

    /**
     * Counts each pixel's luminance into 256 bins using the Rec. 709 weights 0.2126, 0.7152 and
     * 0.0722 on the first three bands. It expects at least three bands with sample values below
     * 256. Example: (100, 50, 0) gives 57.02, cast to bin 57. Returns null when there is no image.
     */
    public int[] computeHistogram() {
        if (this.lastDevStepImage != null) {
            Raster raster = lastDevStepImage.getRaster();
            int nBands = raster.getNumBands();
            int[] bins = new int[HIST_WIDTH];
            double scale = 1.0;
            for (int y = 0; y < lastDevStepImage.getHeight(); y++) {
                for (int x = 0; x < lastDevStepImage.getWidth(); x++) {
                    int[] pixel = new int[nBands];
                    raster.getPixel(x, y, pixel);
                    int value = (int) (scale * (0.2126 * (pixel[0]) + 0.7152 * (pixel[1]) + 0.0722 * (pixel[2])));
                    bins[value]++;
                }
            }
            return bins;
        }
        return null;
    }

    /**
     * Draws a preview frame. A new step of a test run is buffered first, then blur may be applied.
     * Then the shown image is picked: the new image, the previous test result framed in red, or
     * the unprocessed workImage. It is centred on a white canvas of the preview size, and in the
     * in-image view the developed crop is scaled into its place on the whole image.
     */
    public void updateImage(BufferedImage image, boolean newDevStep) {

        if (newDevStep && isTestRun) {
            addDevStep(bufferedCounter, image);
        }
        // Blur is applied only after a run or while one is active. During a run it also needs blur
        // to be switched on and allowed while running.
        if (this.showImageBlur && (lastRun != null || devRunning)) {
            final ImageAdjustments adjust = this.parameterPanel.getSettings().getAdjustments();
            if ((adjust.getApplyImageBlur() && (adjust.showImageBlurWhileDevRunning()))
                    || !devRunning) {
                image = Util.blurImage(image, this.parameterPanel.getSettings().getAdjustments().getImageBlur());
            }
        }
        BufferedImage resized = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(this.previewWidth, this.previewHeight);

        BufferedImage selected;
        boolean showBorder = false;
        if (this.showLithedImage) {
            if (this.showLastTestDevelopment && nextToLastResult != null) {
                selected = nextToLastResult;
                if (this.showImageBlur && (lastRun != null || devRunning)) {
                    selected = Util.blurImage(selected, this.parameterPanel.getSettings().getAdjustments().getImageBlur());
                }
                showBorder = true;
            } else {
                selected = image;
            }
        } else {
            selected = this.workImage;
        }

        Graphics2D g = resized.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, previewWidth, previewHeight);
        if (image != null) {
            if (showInImageCrop && this.cropSource != null) {
                selected = this.scaledWorkImage;
            }
            int offsetX = 0;
            int offsetY = 0;
            // Smaller images are centred. Example: preview 800 by 600 and image 800 by 450 give
            // offsetY 75.
            if (selected.getWidth() < previewWidth) {
                offsetX = (previewWidth - selected.getWidth()) / 2;
            }
            if (selected.getHeight() < previewHeight) {
                offsetY = (previewHeight - selected.getHeight()) / 2;
            }
            g.drawImage(selected, offsetX, offsetY, null);
            if (showInImageCrop && cropSource != null && showLithedImage) {
                if (showLastTestDevelopment && nextToLastResult != null) {
                    g.drawImage(ImageScaler.scaleImage(this.nextToLastResult, this.scaledDim, false), offsetX + this.scaledCropSource.x, offsetY + this.scaledCropSource.y, null);
                    showBorder = true;
                } else {
                    g.drawImage(ImageScaler.scaleImage(image, this.scaledDim, false), offsetX + this.scaledCropSource.x, offsetY + this.scaledCropSource.y, null);
                }
            }
            if (showBorder) {
                g.setColor(Color.RED);
                g.setStroke(new BasicStroke(3));
                g.drawRect(offsetX, offsetY, selected.getWidth() - 1, selected.getHeight() - 1);
            }
        }
        g.dispose();
        imagePreviewLabel.setImage(resized);
        imagePreviewLabel.repaint();
        revalidate();
        repaint();
    }

    /**
     * Remembers the image for the histogram and, with time travel on, buffers a copy with its
     * counter. When the buffer already holds the configured number of steps, the oldest is dropped
     * first. Example: with a limit of 3 and steps 1 to 3 buffered, step 4 leaves 2, 3, 4. The copy
     * keeps the stored step unchanged by later changes to the passed image.
     */
    private void addDevStep(int count, BufferedImage image) {
        lastDevStepImage = image;
        if (Preferences.getPreferences().useTimeTravel()) {
            if (bufferedDevSteps.size() == Preferences.getPreferences().getTimeTravelSteps()) {
                bufferedDevSteps.remove(0);
            }
            BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), image.getType());
            copy.getGraphics().drawImage(image, 0, 0, null);
            bufferedDevSteps.add(new ImageWithCounter(count, copy));
        }
    }

    /**
     * Update the progress line
     *
     * @param newProgress progress message
     * @param logPriority log priority
     * @param percentage new progress percentage
     */
    @Override
    public void updateBatchProgress(String newProgress, int logPriority, int percentage) {
        final String useProgress = newProgress;
        final int usePercentage = percentage;
        final Runnable setTo = () -> {
            this.progressLabel.setText((useProgress.isEmpty()) ? " " : useProgress);
            int shownPercentage = usePercentage;
            if (usePercentage < 0) {
                shownPercentage = 0;
            } else if (usePercentage > 100) {
                shownPercentage = 100;
            }
            this.progressBar.setValue(shownPercentage);
        };
        try {
            SwingUtilities.invokeAndWait(setTo);
        } catch (InterruptedException | InvocationTargetException e) {
        }
        if (logPriority > 0) {
            addLogMessage(16, "Progress (" + logPriority + "): " + useProgress + ": " + usePercentage + "%");
        }
    }

    /**
     * Asks the process module selected in the panel; false before the panel exists.
     */
    public boolean supportsBorder() {
        if (parameterPanel != null) {
            return ExtensionManager.getInstance().getProcessModule(parameterPanel.getSettings().getProcessSettings().getProcessId()).supportsBorder();
        }
        return false;
    }

    public boolean supportsTransparency() {
        if (parameterPanel != null) {
            return ExtensionManager.getInstance().getProcessModule(parameterPanel.getSettings().getProcessSettings().getProcessId()).supportsTransparency();
        }
        return false;
    }

    @Override
    public void setBatch(int value) {
        this.batchLabel.setText(Util.getMessage("BATCH_QUEUE", "" + value));
        if (batchProcess != null) {
            List<String> imagesWaiting = batchProcess.getFilenamesOnQueue();
            if (imagesWaiting.isEmpty()) {
                this.batchLabel.setToolTipText("No images waiting");
            } else {
                StringBuilder toolTip = new StringBuilder();
                toolTip.append("<html><body>");
                String joiner = "";
                for (String batchItem : imagesWaiting) {
                    toolTip.append(joiner).append(batchItem);
                    joiner = "<br/>";
                }
                toolTip.append("</body></html>");
                this.batchLabel.setToolTipText(toolTip.toString());
            }
        } else {
            this.batchLabel.setToolTipText("No images waiting");
        }
    }

    @Override
    public void setFilename(String name) {
        this.progressBar.setToolTipText(name);
    }

    /**
     * Both helpers open the same file dialog; the second one forces the preview.
     */
    private File chooseFile(String title, File sessionFile, String defaultFileName, boolean open, boolean real) {
        return Util.chooseFile(this, title, sessionFile, defaultFileName, open, real, false);
    }

    private File chooseFileForcePreview(String title, File sessionFile, String defaultFileName, boolean open, boolean real) {
        return Util.chooseFile(this, title, sessionFile, defaultFileName, open, real, true);
    }

    /**
     * Removes a panel from the expanded set, whatever the mode.
     */
    public void collapsePanel(String panel) {
        this.expandedPanels.remove(panel);
    }

    /**
     * Collapses an expanded panel, or expands it; in solo mode expanding first collapses all
     * others, so at most one stays open.
     */
    public void togglePanelExpansion(String panel) {
        if (expandedPanels.contains(panel)) {
            this.expandedPanels.remove(panel);
        } else {
            if (Preferences.getPreferences().useSoloMode()) {
                this.expandedPanels.clear();
            }
            this.expandedPanels.add(panel);
        }
    }

    /**
     * Expands a panel, first collapsing the others in solo mode.
     */
    public void expandPanel(String panel) {
        if (Preferences.getPreferences().useSoloMode()) {
            expandedPanels.clear();
        }
        expandedPanels.add(panel);
    }

    public boolean isExpanded(String panel) {
        return expandedPanels.contains(panel);
    }

    /**
     * Shutdown hook worker method which is called by the JVM
     */
    private void shutdown() {
        if (batchProcess != null) {
            batchProcess.stopProcessing();
        }
        if (normalExit) {
            try {
                Util.writeInitialDotFile();
                Util.writePreferences();
                Util.writeSession(getSession());
                PresetManager.getInstance().writePresets();
            } catch (Exception e) {
                addLogMessage(1, "Error writing session file: " + e.getMessage());
            }
        } else {
            addLogMessage(4, "Emergency Quit or stopped by killing process, not storing any data");
        }
        Util.finalizeUtil();
    }

    /**
     * Log via the application's logging.
     *
     * @param priority log priority
     * @param message message to display
     */
    @Override
    public void addLogMessage(int priority, String message) {
        Util.logMessage(priority, message);
    }

    @Override
    public void addLogMessage(int priority, String message, Throwable exc) {
        Util.logMessage(priority, message, exc);
    }

    /**
     * Chooses the dark or light FlatLaf theme, stores a default font size two points below the
     * theme's, and installs the integration's font as the default font.
     */
    public static void setUIManager() throws Exception {
        // Set the theme
        OSIntegration integration = Util.getIntegration();
        UIManager.setLookAndFeel(Util.useDarkTheme() ? new FlatDarculaLaf() : new FlatIntelliJLaf());

        integration.setDefaultFontSize(UIManager.getLookAndFeel().getDefaults().getFont("defaultFont").getSize() - 2);
        UIManager.getLookAndFeelDefaults().put("defaultFont", integration.getFont());
    }

    /**
     * Parses the sandbox, open and integration options, then sets up Util, preferences, locale,
     * proxy, OS integration, look and feel, presets and session in that order before building the
     * window. A startup file is kept only if it exists and is readable; otherwise the stored
     * session decides what loads.
     */
    public static void main(String[] args) throws Exception {
        Options options = new Options("-sandbox=v:-open=v:-help=b:-integration=v", "-help", true);
        options.parse(args);
        String sandboxOpt = options.getValueOption("-sandbox");
        String fileOpt = options.getValueOption("-open");
        String integrationOpt = options.getValueOption("-integration");
        Util.initializeUtil(sandboxOpt);
        Util.readPreferences();
        Util.setCurrentLocale(Preferences.getPreferences().getLocale());
        ProxyConfig.init();
        OSIntegration.forceIntegration(integrationOpt);
        OSIntegration integration = OSIntegration.getIntegration();
        Util.setIntegration(integration);
        setUIManager();
        PresetManager.getInstance().readPresets();
        Session session = null;
        try {
            session = Util.readSession();
        } catch (Exception e) {
            Util.logMessage(1, "Error reading the session file. Aborting start to not delete the current session which might be fixed.");
            return;
        }
        File loadFile = null;
        if (fileOpt != null) {
            loadFile = new File(fileOpt);
            if (!loadFile.exists() || !loadFile.canRead()) {
                loadFile = null;
            }
        }
        new DigitalLith().initializeAndRun(session, integration, loadFile);
    }
}
