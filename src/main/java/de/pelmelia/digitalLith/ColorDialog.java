/*
 * A modal dialog for editing a working copy of a coloring definition. It offers three HSB
 * selectors for the shadow, midtone and highlight colors, a curve editor whose active curve is
 * picked by radio buttons, and a version combo box. Every change is written into the working copy
 * and re-rendered in the gradient preview. If a previous run exists, that run's frontend is also
 * refreshed with the gradient's lookup table and the histogram is recomputed. OK and Cancel only
 * hide the dialog, so the caller reads isCancelled and getColors after the modal call returns. A
 * save button writes the current coloring as a one-row PNG lookup image.
 */
package de.pelmelia.digitalLith;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as the ChangeListener for the selectors and curve editor, and as the ActionListener for the
 * buttons, radio buttons and version box; each handler tells the sources apart by identity.
 */
public class ColorDialog extends JDialog implements ChangeListener, ActionListener {

	private DigitalLith digitalLith = null;
	/**
	 * Working copy that every handler edits; reset replaces the whole object, and getColors
	 * returns it whether or not the dialog was cancelled.
	 */
	private ColoringDefinition newColors = null;

	private boolean cancelled = false;

	private final JButton okButton = new JButton( Util.getMessage( "OK_BUTTON"));
	private final JButton cancelButton = new JButton( Util.getMessage( "CANCEL_BUTTON"));
	private final JButton resetButton = new JButton( Util.getMessage( "RESET_BUTTON"));
	private final JButton resetCurveButton = new JButton( Util.getMessage( "RESET_CURVE_BUTTON"));
	private final JButton saveAsLutButton = new JButton( Util.getMessage( "SAVE_AS_LUT_BUTTON"));

	private HSBColorSelector shadowColorSelector = null;
	private HSBColorSelector midtoneColorSelector = null;
	private HSBColorSelector highlightColorSelector = null;

	private ColorGradient colorGradient = null;

	private ColorBalance colorBalance = null;

	private final JRadioButton shadowRadioButton = new JRadioButton( Util.getMessage( "SHADOW_CURVE_BUTTON"));
	private final JRadioButton highlightRadioButton = new JRadioButton( Util.getMessage( "HIGHLIGHT_CURVE_BUTTON"));
	private final JRadioButton midtoneRadioButton = new JRadioButton( Util.getMessage( "MIDTONE_CURVE_BUTTON"));
	private final JRadioButton saturationRadioButton = new JRadioButton( Util.getMessage( "SATURATION_CURVE_BUTTON"));
	private final JRadioButton fadingRadioButton = new JRadioButton( Util.getMessage( "FADING_CURVE_BUTTON"));

	private final ButtonGroup buttonGroup = new ButtonGroup();

	private JComboBox<String> versionBox = new JComboBox<>();

	public ColorDialog( DigitalLith digitalLith, ColoringDefinition oldColors ) {
		// The true flag makes the dialog modal, so setVisible(true) blocks the caller until OK or
		// Cancel hides it.
		super( digitalLith, Util.getMessage( "COLOR_DIALOG_TITLE"), true);

		initialize( digitalLith, oldColors);
	}

	private void initialize( DigitalLith digitalLith, ColoringDefinition c) {
		this.digitalLith = digitalLith;
		// Edits go to a copy, so the caller's definition stays untouched; curves are switched on
		// because this dialog always edits with them.
		newColors = c.copy();
		newColors.setUseCurves( true);

		versionBox = new JComboBox<>( Util.getMessage( "COLORING_VERSIONS").split( ":")); // the version names are stored colon-separated in one message

		// Version 0 selects index 0 and any other version selects index 1, so only two versions
		// are distinguished.
		if ( c.getVersion() == 0)
			versionBox.setSelectedIndex( 0);
		else
			versionBox.setSelectedIndex( 1);

		colorGradient = new ColorGradient( newColors);
		colorGradient.setPreferredSize( new Dimension( 500, 40));

		// Only hue and saturation come from the definition; brightness is fixed at 0.6, 0.8 and
		// 0.9, and the reset handler reuses the same three values.
		shadowColorSelector = new HSBColorSelector( setBrightness( c.getShadowColor(), 0.6f));
		midtoneColorSelector = new HSBColorSelector( setBrightness( c.getMidtoneColor(), 0.8f));
		highlightColorSelector = new HSBColorSelector( setBrightness( c.getHighlightColor(), 0.9f));

		// Built from the caller's definition; its curves are copied into the working copy on its
		// first change event.
		colorBalance = new ColorBalance( c);

		shadowColorSelector.addChangeListener( this);
		midtoneColorSelector.addChangeListener( this);
		highlightColorSelector.addChangeListener( this);
		colorBalance.addChangeListener( this);

		shadowColorSelector.setBorder( BorderFactory.createEtchedBorder());
		midtoneColorSelector.setBorder( BorderFactory.createEtchedBorder());
		highlightColorSelector.setBorder( BorderFactory.createEtchedBorder());

		/////////////////////////

		JPanel colorSelectionPanel = new JPanel();
		colorSelectionPanel.setLayout( new GridLayout( 1, 3));
		colorSelectionPanel.add( shadowColorSelector);
		colorSelectionPanel.add( midtoneColorSelector);
		colorSelectionPanel.add( highlightColorSelector);

		colorSelectionPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10));

		/////////////////////////

		colorBalance.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10));

		/////////////////////////

		JPanel buttonPanel = new JPanel();
		buttonGroup.add( shadowRadioButton);
		buttonGroup.add( midtoneRadioButton);
		buttonGroup.add( highlightRadioButton);
		buttonGroup.add( saturationRadioButton);
		buttonGroup.add( fadingRadioButton);
		buttonGroup.clearSelection();
		// Shadow starts selected, which is the same state the version handler restores through
		// setSelectedCurve(0).
		buttonGroup.setSelected( shadowRadioButton.getModel(), true);

		buttonPanel.setLayout( new GridLayout( 1, 4));
		buttonPanel.add( shadowRadioButton);
		buttonPanel.add( midtoneRadioButton);
		buttonPanel.add( highlightRadioButton);
		buttonPanel.add( saturationRadioButton);
		buttonPanel.add( fadingRadioButton);

		/////////////////////////

		JPanel curveButtonPanel = new JPanel();
		curveButtonPanel.setLayout( new FlowLayout());
		curveButtonPanel.add( resetCurveButton);
		curveButtonPanel.add( resetButton);
		curveButtonPanel.add( saveAsLutButton);
		curveButtonPanel.add( cancelButton);
		curveButtonPanel.add( okButton);

		/////////////////////////

		setLayout( new GridBagLayout());
		GridBagConstraints g = new GridBagConstraints();

		g.weighty = 0.0;
		g.weightx = 0.0;
		g.gridwidth = GridBagConstraints.REMAINDER;
		g.anchor = GridBagConstraints.CENTER;

		add( versionBox, g);
		add( colorGradient, g);
		add( colorSelectionPanel, g);
		add( colorBalance, g);
		add( buttonPanel, g);
		add( curveButtonPanel, g);

		/////////////////////////

		okButton.addActionListener( this);
		cancelButton.addActionListener( this);
		resetButton.addActionListener( this);
		resetCurveButton.addActionListener( this);
		saveAsLutButton.addActionListener( this);

		okButton.setFocusable( false);
		cancelButton.setFocusable( false);
		resetButton.setFocusable( false);
		resetCurveButton.setFocusable( false);
		saveAsLutButton.setFocusable( false);

		shadowRadioButton.addActionListener( this);
		highlightRadioButton.addActionListener( this);
		saturationRadioButton.addActionListener( this);
		fadingRadioButton.addActionListener( this);
		midtoneRadioButton.addActionListener( this);
		versionBox.addActionListener( this);

		// The midtone curve exists only for version 1; the version handler keeps this enabled
		// state in sync with the combo box.
		midtoneRadioButton.setEnabled( c.getVersion() == 1);

		((JPanel)getContentPane()).setBorder( new EmptyBorder( 10, 10, 10, 10));

		pack();

		// Positioning is skipped when there is no parent window.
		if ( digitalLith != null)
			setLocationRelativeTo( digitalLith);
	}

	/**
	 * Keeps hue and saturation but replaces brightness, and returns an opaque color. For example,
	 * red (255,0,0) with 0.6 becomes HSB (0,1,0.6), which is (153,0,0).
	 */
	private Color setBrightness( Color color, float brightness) {
		float[] hsb = new float[ 3];
		Color.RGBtoHSB( color.getRed(), color.getGreen(), color.getBlue(), hsb);
		return new Color( Color.HSBtoRGB( hsb[0], hsb[1], brightness));
	}

	/**
	  * Invoked when a change occured!
	  */

	@Override
	public void stateChanged( ChangeEvent e) {

		// A selector event updates one color, while an event from the curve editor copies all five
		// of its curves at once.
		if ( e.getSource() == highlightColorSelector)
			newColors.setHighlightColor( highlightColorSelector.getColor());
		else if ( e.getSource() == midtoneColorSelector)
				newColors.setMidtoneColor( midtoneColorSelector.getColor());
		else if ( e.getSource() == shadowColorSelector)
				newColors.setShadowColor( shadowColorSelector.getColor());
		else if ( e.getSource() == colorBalance) {
			newColors.setShadowCurve( colorBalance.getShadowCurve());
			newColors.setHighlightCurve( colorBalance.getHighlightCurve());
			newColors.setSaturationCurve( colorBalance.getSaturationCurve());
			newColors.setFadingCurve( colorBalance.getFadingCurve());
			newColors.setMidtoneCurve( colorBalance.getMidtoneCurve());
		}

		// Curves and version are reasserted on every change, so the working copy follows the combo
		// box whichever control fired.
		newColors.setUseCurves( true);

		if ( versionBox.getSelectedIndex() == 0)
			newColors.setVersion( 0);
		else
			newColors.setVersion( 1);

		colorGradient.setColoring( newColors);

		// The live preview runs only after a first run exists; that run gets the gradient's
		// 2000-entry table.
		if ( digitalLith.getLastRun() != null) {
			digitalLith.getLastRun().updateFrontendUI( colorGradient.getLookupTable(), true);
			digitalLith.updateHistogram();
    	}

		repaint();
	}

	/**
	  * Invoked when an action occurs.
	  */

	@Override
	public void actionPerformed( ActionEvent e) {

		/////////////////////////

		if ( e.getSource() == okButton) {
			cancelled = false;
			// Hiding the dialog returns control to the code that showed it.
			setVisible( false);
		}

		/////////////////////////

		else if ( e.getSource() == cancelButton) {
			cancelled = true;
			setVisible( false);
		}

		/////////////////////////

		else if ( e.getSource() == versionBox) {
			// Version 0 disables the midtone radio button, and any other index enables it.
			if ( versionBox.getSelectedIndex() == 0) {
				midtoneRadioButton.setEnabled( false);
				newColors.setVersion( 0);
			}
			else {
				midtoneRadioButton.setEnabled( true);
				newColors.setVersion( 1);
			}

			// The curve selection goes back to shadow in both the editor and the radio group, so a
			// disabled midtone button cannot stay selected.
			colorBalance.setSelectedCurve( 0);
			shadowRadioButton.setSelected( true);

			colorBalance.setColoring( newColors);
			colorGradient.setColoring( newColors);
			repaint();
		}

		/////////////////////////

		else if ( e.getSource() == resetButton) {

			// A fresh default definition is built for the current version; the selectors, editor
			// and preview are pointed at it before it replaces the working copy.
			ColoringDefinition newCD = new ColoringDefinition( newColors.getVersion());

			highlightColorSelector.setColor( setBrightness( newCD.getHighlightColor(), 0.9f));
			midtoneColorSelector.setColor( setBrightness( newCD.getMidtoneColor(), 0.8f));
			shadowColorSelector.setColor( setBrightness( newCD.getShadowColor(), 0.6f));

			colorBalance.setColoring( newCD);
			colorGradient.setColoring( newCD);
			newColors = newCD;
		}

		/////////////////////////

		else if ( e.getSource() == saveAsLutButton) {
			File path = Preferences.getPreferences().getLookupDirectory();

			File lutFile = Util.chooseFile(
				digitalLith,
				Util.getMessage( "SAVE_LUT_FILE_MESSAGE"),
				path,
				"Untitled.png",
				false,
				false,
				false,
				"PNG"
			);

			if ( lutFile == null) return;

			// The table has 10000 entries, and entry i becomes the RGB pixel at x = i in a 10000
			// by 1 image.
			int[][] lut = newColors.setupLookupTable( 10000);
			BufferedImage img = new BufferedImage( 10000, 1, BufferedImage.TYPE_INT_RGB);
			WritableRaster raster = img.getRaster();
			for ( int i = 0; i < 10000; i++)
				raster.setPixel( i, 0, lut[i]);

			// The extension check ignores case, so "lut.PNG" is kept while "lut" becomes
			// "lut.png".
			if ( ! lutFile.getName().toLowerCase().endsWith( ".png"))
				lutFile = new File( lutFile.getParentFile(), lutFile.getName() + ".png");

			try {
				// The metadata comes from a copy with the three lookup fields nulled, which leaves
				// the working copy itself unchanged.
				ColoringDefinition c = newColors.copy();
				c.setLookupDefinition( null);
				c.setLookupTableData( null);
				c.setLookupTableName( null);

				Util.writeImage(
					lutFile,
					img,
					Util.createColorMetadataForLUT( c),
					null,
					0
				);
			}
			catch ( Exception ex) {
				// Any failure while writing is only reported; the dialog stays open with its state
				// intact.
				JOptionPane.showMessageDialog( digitalLith, Util.getMessage( "WRITING_FILE_ERROR"));
			}
		}

		/////////////////////////

		else if ( e.getSource() == resetCurveButton)
			colorBalance.resetSelectedCurve();

		else if ( e.getSource() == shadowRadioButton)
			colorBalance.selectShadowCurve();

		else if ( e.getSource() == midtoneRadioButton)
			colorBalance.selectMidtoneCurve();

		else if ( e.getSource() == highlightRadioButton)
			colorBalance.selectHighlightCurve();

		else if ( e.getSource() == saturationRadioButton)
			colorBalance.selectSaturationCurve();

		else if ( e.getSource() == fadingRadioButton)
			colorBalance.selectFadingCurve();
	}

	/**
	 * Returns the live working object, not a copy.
	 */
	public ColoringDefinition getColors() {
		return newColors;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
