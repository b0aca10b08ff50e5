/*
 * Swing panel that edits one ParameterSet through five section helpers plus a histogram helper, in
 * a fixed top area and a scrollable lower area. Every rebuild runs through the five-argument
 * reInitialize, which clears all containers, optionally lets the old helpers clean up, then
 * creates and lays out fresh helpers. getSettings assembles a new ParameterSet from the helpers'
 * current values on each call. reInitialize() and updateSettings rely on it to rebuild the panel
 * after a process change or a preset merge.
 */
package de.pelmelia.digitalLith;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

public class ParameterSetPanel extends JPanel {
  private final DigitalLith frame;
  private DevelopmentTimeHelper developmentTimeHelper;
  private ColoringHelper coloringHelper;
  private UnevenDevelopmentHelper unevenDevelopmentHelper;
  private ProcessSettingsHelper processSettingsHelper;
  /**
   * Process id last shown; reInitialize() compares it with the current one to decide whether
   * development time may be reset.
   */
  private int processId;
  private ImageAdjustmentsHelper imageAdjustmentsHelper;
  private HistogramHelper histogramHelper;
  private JPanel upperPart;
  private JPanel lowerPart;
  private JPanel helper;
  private JPanel inner;
  /**
   * Set last handed to the five-argument reInitialize; reInitialize() compares its process id to
   * keep or replace the base preset.
   */
  private de.pelmelia.digitalLith.ParameterSet settings;

  public ParameterSetPanel(DigitalLith parent, ParameterSet settings, boolean switchToKeepColor, boolean switchToBw) {
    this(parent, settings, "F", switchToKeepColor, switchToBw);
  }

  public ParameterSetPanel(DigitalLith parent, ParameterSet settings, String presetType, boolean switchToKeepColor, boolean switchToBw) {
    // A copy is stored first, but initialize then calls the five-argument reInitialize, which
    // replaces it with the set passed here.
    this.settings = settings.copy();
    frame = parent;
    this.initialize(settings, presetType, switchToKeepColor, switchToBw);
  }

  /**
   * Data is dropped silently when no histogram helper exists.
   */
  public void updateHistogram(int[] data) {
    if (histogramHelper!=null) {
      histogramHelper.setHistogram(data);
    }
  }

  private void initialize(ParameterSet parameterSet, String presetType, boolean switchToKeepColor, boolean switchToBw) {
    processId = parameterSet.getProcessSettings().getProcessId();
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    setLayout(new BorderLayout());

    GridBagLayout plainGridBagLayout = new GridBagLayout();
    // Four columns where only the third takes extra width, and fourteen rows of zero weight.
    plainGridBagLayout.columnWidths = new int[] {0, 0, 0, 0};
    plainGridBagLayout.rowHeights = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    plainGridBagLayout.columnWeights = new double[] {0.0, 0.0, 1.0, Double.MIN_VALUE};
    plainGridBagLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};

    // A second identical layout is needed because a GridBagLayout keeps constraints per component
    // and cannot be shared between upperPart and lowerPart.
    GridBagLayout plainGridBagLayout2 = new GridBagLayout();
    plainGridBagLayout2.columnWidths = new int[] {0, 0, 0, 0};
    plainGridBagLayout2.rowHeights = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    plainGridBagLayout2.columnWeights = new double[] {0.0, 0.0, 1.0, Double.MIN_VALUE};
    plainGridBagLayout2.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};

    upperPart = new JPanel();
    upperPart.setLayout(plainGridBagLayout2);
    upperPart.setAlignmentY(Component.TOP_ALIGNMENT);

    lowerPart = new JPanel();
    lowerPart.setLayout(plainGridBagLayout);
    lowerPart.setAlignmentY(Component.TOP_ALIGNMENT);

    helper = new JPanel();
    helper.setLayout(new BorderLayout());
    inner = new JPanel();
    inner.setLayout(new BorderLayout());

    setAlignmentY(Component.TOP_ALIGNMENT);
    inner.setAlignmentY(Component.TOP_ALIGNMENT);

    // cleanupOld is false because no helpers exist yet, and cleanup would dereference them.
    reInitialize(parameterSet, presetType, switchToKeepColor, switchToBw, false);
  }

  public void reInitialize() {
    this.reInitialize(false);
  }

  public void reInitialize(boolean resetDevelopmentTime) {
    // Reads the widgets without refresh; after a process change with resetDevelopmentTime set,
    // development time is zeroed unless the process helper asks to keep it.
    ParameterSet ps = this.getSettings(false);
    if (processId!=ps.getProcessSettings().getProcessId()) {
      if (resetDevelopmentTime && ! processSettingsHelper.keepDevTime()) {
        ps.setDevelopmentTime(0);
      }
      processId = ps.getProcessSettings().getProcessId();
    }

    // The base preset name survives only while the process matches the settings last shown;
    // otherwise it becomes N/A.
    if (ps.getProcessSettings().getProcessId()==settings.getProcessSettings().getProcessId()) {
      ps.setBasePreset(settings.getBasePreset());
    } else {
      ps.setBasePreset("N/A");
    }

    settings = ps;
    this.reInitialize(ps, "F", this.keepColor(), this.blackAndWhiteOnly(), true);
  }

  public void reInitialize(ParameterSet parameterSet, String presetType, boolean switchToKeepColor, boolean switchToBw, boolean cleanupOld) {
    settings = parameterSet;
    if (cleanupOld) {
      cleanup();
    }
    // Everything is removed and rebuilt, so each call creates new helper objects and widgets.
    lowerPart.removeAll();
    upperPart.removeAll();
    helper.removeAll();
    inner.removeAll();
    removeAll();
    inner.add(upperPart, BorderLayout.NORTH);

    inner.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    helper.add(lowerPart, BorderLayout.NORTH);

    JScrollPane scrollPane = new JScrollPane(helper);
    // The scroll pane's own border is moved onto this panel, replacing the empty border set in
    // initialize, and the scroll pane gets an empty one.
    final Border border = scrollPane.getBorder();
    scrollPane.setBorder(BorderFactory.createEmptyBorder());
    inner.add(scrollPane, BorderLayout.CENTER);
    add(inner, BorderLayout.CENTER);

    setBorder(border);
    // The histogram helper is always created and filled, but only laid out when the preference
    // shows it, so updateHistogram works either way.
    histogramHelper = new HistogramHelper(this);
    histogramHelper.setHistogram(frame.computeHistogram());

    // Rounds from the last run are passed only when a finished run exists; while running or before
    // any run, 0 is used.
    if (frame.getRunning()||frame.getLastRun()==null) {
      developmentTimeHelper = new DevelopmentTimeHelper(this, parameterSet.getDevelopmentTime(), 0);
    } else {
      developmentTimeHelper = new DevelopmentTimeHelper(this, parameterSet.getDevelopmentTime(), frame.getLastRun().getRoundsNeeded());
    }

    coloringHelper = new ColoringHelper(frame, this, parameterSet.getColoring(), switchToKeepColor, switchToBw);
    unevenDevelopmentHelper = new UnevenDevelopmentHelper(frame, this, parameterSet.getUnevenDevelopment());
    processSettingsHelper = new ProcessSettingsHelper(frame, this, parameterSet.getProcessSettings(), parameterSet.getBasePreset());
    imageAdjustmentsHelper = new ImageAdjustmentsHelper(frame, this, parameterSet.getAdjustments());

    if (Preferences.getPreferences().isShowHistogram()) {
      histogramHelper.layout(upperPart);
    }

    // Call order sets section order: histogram then development time on top, then process
    // settings, coloring, adjustments and uneven development in the scrolling area.
    developmentTimeHelper.layout(upperPart);
    processSettingsHelper.layout(lowerPart);
    coloringHelper.layout(lowerPart);
    imageAdjustmentsHelper.layout(lowerPart);
    unevenDevelopmentHelper.layout(lowerPart);
    setupToolTips();

    invalidate();
    revalidate();
    repaint();
  }

  /**
   * Only valid once helpers exist, that is after the first reInitialize.
   */
  public void cleanup() {
    developmentTimeHelper.cleanup();
    coloringHelper.cleanup();
    unevenDevelopmentHelper.cleanup();
    processSettingsHelper.cleanup();
    imageAdjustmentsHelper.cleanup();
  }

  public void preDevStep() {
    unevenDevelopmentHelper.preDevStep();
  }

  public boolean blackAndWhiteOnly() {
    return coloringHelper.blackAndWhiteOnly();
  }

  public boolean keepColor() {
    return coloringHelper.keepColor();
  }

  public void updateSettings(ParameterSet ps, String presetType) {
    ParameterSet myPs = this.getSettings(true);
    // The merge rule is chosen by presetType. With keepColor on, the current coloring overrides
    // whatever was merged in.
    myPs = myPs.mergeWith(ps, presetType);

    if (keepColor()) {
      myPs.setColoring(coloringHelper.getSettings());
    } else {
      // When the merged lookup table can't be accessed, the user is told and the table name is
      // cleared before the rebuild.
      if (!myPs.getColoring().checkLookupTable()) {
        frame.showDialog(Util.getMessage("CAN_NON_ACCESS_LOOKUP_TABLE_ERROR", myPs.getColoring().getLookupTableName()), false);
        myPs.getColoring().setLookupTableName(null);
      }
    }

    reInitialize(myPs, presetType, keepColor(), blackAndWhiteOnly(), true);
  }

  public JLabel getDevelopmentTimeCounterLabel() {
    return developmentTimeHelper.getDevelopmentTimeCounter();
  }

  public ParameterSet getSettings() {
    return getSettings(true);
  }

  public void runDevelopment(boolean noTest) {
    frame.handleTestAction(false, !noTest);
  }

  /**
   * refresh reaches only the uneven-development helper; getSettings() passes true, while
   * reInitialize() passes false.
   */
  public ParameterSet getSettings(boolean refresh) {
    ParameterSet out = new ParameterSet();
    out.setDevelopmentTime(developmentTimeHelper.getSettings());
    out.setColoring(coloringHelper.getSettings());
    out.setUnevenDevelopment(unevenDevelopmentHelper.getSettings(refresh));
    out.setProcessSettings(processSettingsHelper.getSettings());
    out.setAdjustments(imageAdjustmentsHelper.getSettings());
    out.setBasePreset(processSettingsHelper.getBasePreset());

    return out;
  }

  public void setupToolTips() {
    developmentTimeHelper.setupToolTips();
    coloringHelper.setupToolTips();
    unevenDevelopmentHelper.setupToolTips();
    processSettingsHelper.setupToolTips();
    imageAdjustmentsHelper.setupToolTips();
  }
}
