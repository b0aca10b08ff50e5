/*
 * A modal dialog that lets the user pick presets from a list of exchange preset descriptors and
 * choose a target category for them. The constructor groups the descriptors by category once, and
 * that map both builds the tree (categories sorted case-insensitively, presets inside sorted by
 * name) and expands selected category nodes when Import is pressed. Import stores the picked
 * descriptors and the chosen target category, then hides the dialog. Because the dialog is modal,
 * a caller reads getSelectedPresets and getSelectedCategory after setVisible(true) returns. A
 * right click or ctrl-click on a row opens that entry's exchange web page instead.
 */
package de.pelmelia.digitalLith;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class PresetExchangeDialog extends JDialog implements ActionListener, ListSelectionListener, MouseListener {

    private final JButton importButton = new JButton(Util.getMessage("IMPORT_BUTTON"));
    private final JButton cancelButton = new JButton(Util.getMessage("CANCEL_BUTTON"));
    private final PresetCategorySelection categorySelector = new PresetCategorySelection();
    private List<ExchangePresetDescriptor> presets;
    /**
     * A set, so a preset picked both directly and through its category node is held only once; it
     * stays empty when the user cancels.
     */
    private Set<ExchangePresetDescriptor> selectedPresets = new HashSet<>();
    private Map<String, Set<ExchangePresetDescriptor>> presetsByCategory;
    private final DefaultListModel<String> presetsListModel = new DefaultListModel<>();
    /**
     * The "Categories" label is never shown because setupPresetsTree hides the root, so only
     * category nodes appear at the top level.
     */
    private DefaultMutableTreeNode presetsRootNode = new DefaultMutableTreeNode("Categories");
    private final DefaultTreeModel presetsTreeModel = new DefaultTreeModel(presetsRootNode);
    private JTree presetsTree;
    /**
     * Stays null until Import is pressed, so after a cancel the caller sees null here.
     */
    private String selectedCategory;

    public PresetExchangeDialog(Frame owner, List<ExchangePresetDescriptor> presets) {
        super(owner, Util.getMessage("EXCHANGE_DIALOG_TITLE"), true);
        initialize(presets);
        if (owner != null) {
            setLocationRelativeTo(owner);
        }
    }

    /**
     * Each distinct getCategory() value becomes one key whose set collects that category's
     * descriptors; the sets are unordered, so sorting for display happens later in
     * updatePresetsRootNode.
     */
    private static Map<String, Set<ExchangePresetDescriptor>> organizeByCategory(List<ExchangePresetDescriptor> presets) {
        Map<String, Set<ExchangePresetDescriptor>> ret = new HashMap<>();

        for (ExchangePresetDescriptor preset : presets) {
            Set<ExchangePresetDescriptor> set = ret.computeIfAbsent(preset.getCategory(), k -> new HashSet<>());
            set.add(preset);
        }
        return ret;
    }

    /**
     * Rebuilds the tree from presetsByCategory with one node per category in case-insensitive
     * order. Each preset leaf is labelled "name - summary (by author)", for example "Soft - low
     * contrast (by author)", and keeps its descriptor so Import and the mouse handler can reach
     * it.
     */
    private void updatePresetsRootNode() {
        presetsRootNode.removeAllChildren();

        List<String> categoryKeys = new ArrayList<>();
        categoryKeys.addAll(presetsByCategory.keySet());
        categoryKeys.sort(new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });

        Map<String, DefaultMutableTreeNode> categoryNodes = new HashMap<>();
        for (String category : categoryKeys) {
            // The one-argument constructor sets the node's category, which is what isCategoryNode
            // tests later.
            DefaultMutableTreeNode categoryNode = new ExchangePresetTreeNode(category);
            categoryNodes.put(category, categoryNode);

            List<ExchangePresetDescriptor> categoryPresets = new ArrayList<>();
            categoryPresets.addAll(presetsByCategory.get(category));
            categoryPresets.sort(new Comparator<ExchangePresetDescriptor>() {
                @Override
                public int compare(ExchangePresetDescriptor p1, ExchangePresetDescriptor p2) {
                    return p1.getName().compareToIgnoreCase(p2.getName());
                }
            });

            presetsRootNode.add(categoryNode);
            for (ExchangePresetDescriptor preset : categoryPresets) {
                categoryNode.add(new ExchangePresetTreeNode(preset.getName() + " - "
                        + preset.getSummary()
                        + " (by " + preset.getAuthor() + ")", preset));
            }
        }
        // Tells the tree that its structure changed; without it the JTree would keep showing the
        // old children.
        presetsTreeModel.reload();
    }

    private void setupPresetsTree() {
        presetsRootNode.removeAllChildren();
        presetsTree = new JTree(presetsTreeModel);
        presetsTree.setRootVisible(false);
        presetsTree.setShowsRootHandles(true);
        // Discontiguous selection lets the user ctrl- or shift-pick several categories and single
        // presets in one go.
        presetsTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        updatePresetsRootNode();
        presetsTree.addMouseListener(this);
    }

    private void initialize(List<ExchangePresetDescriptor> presets) {
        this.presets = presets;
        presetsByCategory = organizeByCategory(presets);

        setupPresetsTree();

        setPreferredSize(new Dimension(800, 600));
        getRootPane().setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(importButton);
        buttonPanel.add(cancelButton);

        setLayout(new BorderLayout());

        JLabel hintLabel = new JLabel("<html>" + Util.getMessage("EXCHANGE_PRESETS_MESSAGE") + "</html>");
        hintLabel.setBorder(BorderFactory.createEmptyBorder(20, 0, 20, 0));
        add(hintLabel, BorderLayout.NORTH);
        add(new JScrollPane(presetsTree), BorderLayout.CENTER);
        JPanel pl = new JPanel();
        pl.setLayout(new BorderLayout());
        pl.add(categorySelector, BorderLayout.CENTER);
        pl.add(buttonPanel, BorderLayout.PAGE_END);
        pl.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
        add(pl, BorderLayout.PAGE_END);
        importButton.addActionListener(this);
        cancelButton.addActionListener(this);
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == importButton) {
            TreePath[] paths = presetsTree.getSelectionPaths();
            if (paths != null && paths.length > 0) {
                for (TreePath path : paths) {
                    // The cast holds because updatePresetsRootNode builds every node under the
                    // root as an ExchangePresetTreeNode, and the root itself is hidden and cannot
                    // be clicked.
                    ExchangePresetTreeNode node = (ExchangePresetTreeNode) path.getLastPathComponent();
                    if (node.isCategoryNode()) {
                        String category = node.getCategory();
                        // A selected category pulls in all of its presets, whether or not the
                        // category is expanded.
                        selectedPresets.addAll(presetsByCategory.get(category));
                    } else {
                        selectedPresets.add(node.getPreset());
                    }
                }
            }
            // The target category is read even when nothing is selected, so the caller may get a
            // category with an empty preset set.
            selectedCategory = categorySelector.getPresetCategoryName();
            // Hiding the modal dialog is what returns control to the code that opened it.
            this.setVisible(false);
        } else if (e.getSource() == cancelButton) {
            this.setVisible(false);
        }
    }

    Set<ExchangePresetDescriptor> getSelectedPresets() {
        return selectedPresets;
    }

    String getSelectedCategory() {
        return selectedCategory;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {

    }

    private void handleBrowserAction(String url) {
        if (Util.checkBrowser()) {
            Util.browse(url);
        } else {
            Util.logMessage(1, "No browser to go to exchange");
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // right click or ctrl-click opens the exchange page of the clicked entry
        if (SwingUtilities.isRightMouseButton(e)
                || (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0) {
            // The closest row is used, so a click below the last row still picks the last row;
            // only an empty tree gives a negative row.
            int row = presetsTree.getClosestRowForLocation(e.getX(), e.getY());
            if (row < 0) {
                return;
            }
            // Selecting the clicked row replaces any multi-selection, so that getSelectionPath
            // below returns exactly the clicked node.
            presetsTree.setSelectionRow(row);
            ExchangePresetTreeNode node = (ExchangePresetTreeNode) presetsTree.getSelectionPath().getLastPathComponent();
            if(node.isCategoryNode()) {
                // Category nodes link to an anchor named after the category, and preset nodes link
                // to an anchor named after the preset's id, both on the exchange index page.
                handleBrowserAction(Util.EXCHANGE_PREFIX+"index.html#"+node.getCategory());
            }
            else {
                handleBrowserAction(Util.EXCHANGE_PREFIX+"index.html#"+node.getPreset().getId());
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {

    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    /**
     * A tree node that is either a category (category set, preset null) or a preset leaf (preset
     * set, category null); isCategoryNode tells the two apart.
     */
    public class ExchangePresetTreeNode extends DefaultMutableTreeNode {
        private ExchangePresetDescriptor preset;
        private String category;

        public ExchangePresetTreeNode(String s, ExchangePresetDescriptor preset) {
            super(s);
            this.preset = preset;
            this.category = null;
        }

        public ExchangePresetTreeNode(String category) {
            super(category);
            this.preset = null;
            this.category = category;
        }

        public boolean isCategoryNode() {return category != null;}

        ExchangePresetDescriptor getPreset() {return preset;}

        String getCategory() {return category;}
    }
}
