/*
 * Provides a modeless dialog in which the user picks a folder of feature datasets, an optional
 * test folder, a subset of feature keys and a label key, then either trains and tests a random
 * forest or first searches feature subsets. The chosen folder is read into the featureManager
 * field, from which populateFeatureKeys refills the feature list and label combo. Both actions
 * read that field, so a folder that exists must have been loaded first. Classify splits or loads
 * train and test data, trains, shows Validator's summary in the text area and opens a report
 * filled by Evaluator. Evaluate runs a PowerSetEvaluator off the event thread and then classifies
 * with the features it returns.
 */
package array.rstb.classification.propertyclassifier;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.sf.javaml.classification.Classifier;
import net.sf.javaml.classification.tree.RandomForest;
import net.sf.javaml.core.Dataset;

import org.esa.snap.classification.gpf.ClassifierReport;
import org.esa.snap.core.util.StringUtils;
import org.esa.snap.core.util.SystemUtils;
import org.esa.snap.graphbuilder.rcp.utils.DialogUtils;
import org.esa.snap.rcp.SnapApp;
import org.esa.snap.rcp.util.Dialogs;
import org.esa.snap.rcp.util.ProgressHandleMonitor;
import org.esa.snap.ui.ModelessDialog;
import org.netbeans.api.progress.ProgressUtils;

/**
 * Main classification dialog
 */
public class PropertyClassifierDialog extends ModelessDialog {

    /**
     * Folder of feature datasets used for training, or split into train and test when no test path
     * is given.
     */
    private final JTextField featurePathField = new JTextField();
    private final JButton featurePathBrowseButton = new JButton("...");

    /**
     * Optional folder of test data; when empty, both actions split the feature folder instead.
     */
    private final JTextField testPathField = new JTextField();
    private final JButton testPathBrowseButton = new JButton("...");

    /**
     * An empty selection here means every feature key, as resolved by getSelectedFeatures.
     */
    private final JList<String> featureKeyList = new JList<>();
    /**
     * Chooses which key of the datasets is the class label; each new selection is stored under
     * LAST_TRAINING_LABEL.
     */
    private final JComboBox<String> labelKeyCombo = new JComboBox<>();

    /**
     * Shows either the count of selected features or the validation summary of the last
     * classification.
     */
    private final JTextArea resultArea = new JTextArea();

    /**
     * Replaced by train on every run and then read by classify(Dataset) and evaluate.
     */
    private Classifier classifier;
    /**
     * Stays null until populateFeatureKeys reads a path that exists; the old manager is kept if a
     * later path does not exist.
     */
    private FeatureManager featureManager;
    /**
     * Created fresh in train, filled by Evaluator, then opened.
     */
    private ClassifierReport classifierReport;
    private boolean ok = false;

    /**
     * Preference keys for the last feature path, test path and label.
     */
    private final static String LAST_FEATURE_PATH = "snap.propertyclassifier.last_feature_path";
    private final static String LAST_TEST_PATH = "snap.propertyclassifier.last_test_path";
    private final static String LAST_TRAINING_LABEL = "snap.propertyclassifier.last_training_label";

    public PropertyClassifierDialog() {
        super(SnapApp.getDefault().getMainFrame(), "Classify property files", 161, "PropertyClassifier");

        // Restores the stored paths and fills the lists; a failure is only reported, so the layout
        // below is still built.
        try {
            final String lastDir = SnapApp.getDefault().getPreferences().get(LAST_FEATURE_PATH, "");
            featurePathField.setText(lastDir);

            final String lastTestDir = SnapApp.getDefault().getPreferences().get(LAST_TEST_PATH, "");
            testPathField.setText(lastTestDir);

            populateFeatureKeys();
        } catch (Exception e) {
            Dialogs.showError("Unable to init classifier dialog: " + e.getMessage());
        }

        initContent();
    }

    private void initContent() {
        final JPanel contentPane = new JPanel(new BorderLayout());
        final JPanel parametersPane = new JPanel(new GridBagLayout());
        final GridBagConstraints gbc = DialogUtils.createGridBagConstraints();
        // Rows advance by bumping gridy; each browse button sits in column 3 and gridx is reset to
        // 0 before the next row.
        gbc.gridy++;

        featurePathBrowseButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    final File featureFolder = Dialogs.requestFileForOpen("Feature Datasets", true, null, LAST_FEATURE_PATH);
                    if (featureFolder != null) {
                        featurePathField.setText(featureFolder.getAbsolutePath());
                        // Choosing a folder reloads the keys at once, but the path is written to
                        // preferences only when Enter is pressed in the field.
                        populateFeatureKeys();
                    }
                } catch (Exception ex) {
                    Dialogs.showError("Unable to read features: " + ex.getMessage());
                }
            }
        });
        featurePathField.setColumns(60);
        featurePathField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                try {
                    // Enter in the field stores the typed path before reloading, so a bad path is
                    // still remembered.
                    SnapApp.getDefault().getPreferences().put(LAST_FEATURE_PATH, featurePathField.getText());
                    populateFeatureKeys();
                } catch (Exception ex) {
                    Dialogs.showError("Unable to read features: " + ex.getMessage());
                }
            }
        });
        DialogUtils.addComponent(parametersPane, gbc, "Feature path: ", featurePathField);
        gbc.gridx = 3;
        parametersPane.add(featurePathBrowseButton, gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        testPathBrowseButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                final File testFolder = Dialogs.requestFileForOpen("Feature Datasets", true, null, LAST_TEST_PATH);
                if (testFolder != null) {
                    // As with the feature path, a browsed test folder is stored only when Enter is
                    // pressed in the field.
                    testPathField.setText(testFolder.getAbsolutePath());
                }
            }
        });
        testPathField.setColumns(60);
        testPathField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                SnapApp.getDefault().getPreferences().put(LAST_TEST_PATH, testPathField.getText());
            }
        });
        DialogUtils.addComponent(parametersPane, gbc, "Test path: ", testPathField);
        gbc.gridx = 3;
        parametersPane.add(testPathBrowseButton, gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        DialogUtils.addComponent(parametersPane, gbc, "Features: ", new JScrollPane(featureKeyList));
        gbc.gridy++;
        featureKeyList.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Changing the selection only updates the count shown; no data is loaded.
                resultArea.setText(featureKeyList.getSelectedIndices().length + " features");
            }
        });

        labelKeyCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // A change of selection also fires DESELECTED for the old item, so only SELECTED
                // events write the preference.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    SnapApp.getDefault().getPreferences().put(LAST_TRAINING_LABEL, (String) labelKeyCombo.getSelectedItem());
                }
            }
        });
        DialogUtils.addComponent(parametersPane, gbc, "Label: ", labelKeyCombo);

        gbc.gridy++;
        resultArea.setColumns(60);
        resultArea.setRows(4);
        DialogUtils.addComponent(parametersPane, gbc, "", resultArea);

        final JPanel controlsPane = new JPanel(new FlowLayout());

        final JButton evaluateBtn = new JButton("Evaluate");
        evaluateBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Evaluate refuses more than 40 features, checked in runFeaturePowerSet.
                    runFeaturePowerSet(getSelectedFeatures());
                } catch (Exception ex) {
                    Dialogs.showError("Unable to evaluate: " + ex.getMessage());
                }
            }
        });

        final JButton classifyBtn = new JButton("Classify");
        classifyBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    classify(getSelectedFeatures());
                } catch (Exception ex) {
                    Dialogs.showError("Unable to classify: " + ex.getMessage());
                }
            }
        });

        controlsPane.add(evaluateBtn);
        controlsPane.add(classifyBtn);

        contentPane.add(parametersPane, BorderLayout.CENTER);
        contentPane.add(controlsPane, BorderLayout.SOUTH);

        setContent(contentPane);
    }

    /**
     * Rebuilds the feature list and label choices from the folder in the feature path field; a
     * path that does not exist leaves the manager and both lists as they were.
     */
    private void populateFeatureKeys() throws Exception {
        final File featurePath = new File(featurePathField.getText());
        if (featurePath.exists()) {
            featureManager = new FeatureManager(featurePath);
            final String[] featureKeys = featureManager.getFeatureKeys();
            featureKeyList.removeAll();
            // Replacing the list data also drops any earlier feature selection.
            featureKeyList.setListData(featureKeys);

            // The stored label is read before the combo is refilled, because adding the first item
            // selects it and the item listener would overwrite the preference.
            final String lastLabel = SnapApp.getDefault().getPreferences().get(LAST_TRAINING_LABEL, "");
            final String[] labelKeys = featureManager.getLabelKeys();
            labelKeyCombo.removeAllItems();
            for(String label : labelKeys) {
                labelKeyCombo.addItem(label);
            }

            // The stored label is restored only if the new folder still offers it; otherwise the
            // first label added stays selected.
            if(!lastLabel.isEmpty() && StringUtils.contains(labelKeys, lastLabel)) {
                labelKeyCombo.setSelectedItem(lastLabel);
            }
        }
    }

    /**
     * With no selection, falls back to every key of the loaded manager, so this needs
     * featureManager to be set.
     */
    private String[] getSelectedFeatures() {
        final List<String> selected = featureKeyList.getSelectedValuesList();
        if (!selected.isEmpty()) {
            return selected.toArray(new String[selected.size()]);
        } else {
            return featureManager.getFeatureKeys();
        }
    }

    @Override
    protected void onOK() {
        // not used
    }

    private void train(String[] selectedFeatures, Dataset data) {
        // Uses 100 trees and the truncated square root of the feature count as the integer
        // argument, e.g. 10 features give 3 and 1 to 3 features give 1; the unseeded Random makes
        // results differ between runs.
        classifier = new RandomForest(100, false, (int) Math.sqrt(selectedFeatures.length), new Random());
        classifier.buildClassifier(data);

        classifierReport = new ClassifierReport("RF", "classifiername");
    }

    /**
     * Trains on the train data restricted to the selected features and current label, then
     * validates and evaluates the same classifier on the test data.
     */
    private void classify(String[] selectedFeatures) throws Exception {

        final FeatureManager trainDataManager, testDataManager;
        // An empty test path selects the split; any text, even a wrong path, is read as a test
        // folder.
        if(testPathField.getText().isEmpty()) {
            // no test path, split input into train and test (default)
            final FeatureManager[] splitData = featureManager.split();
            trainDataManager = splitData[0];
            testDataManager = splitData[1];
        } else {
            trainDataManager = featureManager;
            testDataManager = new FeatureManager(new File(testPathField.getText()));
        }

        // load train data into a dataset
        final SortedSet<String> classSet = new TreeSet<>();
        // createDataset fills classSet with the training classes, which must be complete before
        // the test dataset is built below.
        train(selectedFeatures, trainDataManager.createDataset(selectedFeatures, (String)labelKeyCombo.getSelectedItem(), null, classSet));

        // load test data into a dataset, limiting classes to the training ones
        final String[] trainClassSet = classSet.toArray(new String[classSet.size()]);
        printStrings("Training classes", trainClassSet);

        final SortedSet<String> testClassSet = new TreeSet<>();
        final Dataset testDataset = testDataManager.createDataset(selectedFeatures, (String)labelKeyCombo.getSelectedItem(), trainClassSet, testClassSet);
        printStrings("Test classes", testClassSet.toArray(new String[testClassSet.size()]));

        // run the classification
        classify(testDataset);
        // Evaluation must follow training, since it fills the report that train created.
        evaluate(testDataset, selectedFeatures);
    }

    /**
     * Writes the strings to standard output on one line, each followed by a comma.
     */
    private static void printStrings(String title, String[] strings) {
        System.out.println("---- " + title + " ----");
        for(String text : strings) {
            System.out.print(text + ", ");
        }
        System.out.println();
    }

    /**
     * Validates the trained classifier, logs the summary and shows it below a count of the list's
     * current selection, which is 0 when all features were used by default.
     */
    private void classify(Dataset dataForClassification) {
        try {
            final Validator validator = new Validator(classifier, dataForClassification);
            String resultStr = validator.validate();
            SystemUtils.LOG.info(resultStr);

            resultStr = featureKeyList.getSelectedIndices().length + " features\n" + resultStr;
            resultArea.setText(resultStr);
        } catch (Exception e) {
            Dialogs.showError("Error: " + e.getMessage());
        }
    }

    /**
     * Evaluator writes its results into classifierReport, which is then opened; both classifier
     * and report come from the last train call.
     */
    private void evaluate(Dataset testDataset, String[] selectedFeatures) {
        try {
            final Evaluator evaluator = new Evaluator(classifier, classifierReport, selectedFeatures);
            evaluator.evaluateClassifier(testDataset);

            classifierReport.openClassifierReport();
        } catch (Exception e) {
            Dialogs.showError("Unable to evaluate: " + e.getMessage());
        }
    }

    /**
     * Checks the feature limit and picks train and test data on the event thread, then runs the
     * subset search in a background task with a progress dialog.
     */
    private void runFeaturePowerSet(String[] selectedFeatures) {
        try {
            // A power set of n features has 2^n members, so 40 features would already mean about
            // 1.1e12 subsets.
            if(selectedFeatures.length > 40) {
                throw new Exception("Powersset of more than 40 features is not supported");
            }
            final FeatureManager trainDataManager, testDataManager;

            if(testPathField.getText().isEmpty()) {
                // no test path, split input into train and test (default)
                final FeatureManager[] splitData = featureManager.split();
                trainDataManager = splitData[0];
                testDataManager = splitData[1];
            } else {
                trainDataManager = featureManager;
                testDataManager = new FeatureManager(new File(testPathField.getText()));
            }

            // The label is read here on the event thread, because the task below runs on another
            // thread.
            final String label = (String)labelKeyCombo.getSelectedItem();
            final PowerSetEvaluator evaluator = new PowerSetEvaluator(trainDataManager, testDataManager, selectedFeatures);

            final ProgressHandleMonitor pm = ProgressHandleMonitor.create("Extracting and writing features");
            final Runnable operation = () -> {
                try {
                    // The returned feature set becomes the selection passed to classify.
                    final Set<String> topFeatures = evaluator.evaluate(label, pm);
                    // classify reads and writes the dialog's fields, so it runs on the event thread
                    SwingUtilities.invokeLater(() -> {
                        try {
                            classify(topFeatures.toArray(new String[topFeatures.size()]));
                        } catch (Exception e2) {
                            SnapApp.getDefault().handleError("Failed to write features", e2);
                        }
                    });
                } catch (Exception e1) {
                    SnapApp.getDefault().handleError("Failed to write features", e1);
                } finally {
                    // Always ends the progress handle, even when evaluation throws.
                    pm.done();
                }
            };
            ProgressUtils.runOffEventThreadWithProgressDialog(operation, "Evaluating Features", pm.getProgressHandle(),
                    true, 50, 1000);

        } catch(Exception e) {
            // Errors, including the 40 feature limit, are shown in a dialog.
            e.printStackTrace();
            Dialogs.showError("Unable to evaluate: " + e.getMessage());
        }
    }
}
