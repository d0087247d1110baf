/*
 * Drives the property classifier dialog through the host application. Before each test it stores a
 * feature folder path in the host preferences and starts the host with the action as its only
 * Tools item. It then clicks that item and locates widgets inside the dialog by type and position.
 * The tests check the keys shown on open, reloading by Enter, the remembered paths, and the
 * results of Classify and Evaluate. The report window is polled for because it opens later on the
 * event thread.
 */
package array.rstb.classification.propertyclassifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.esa.snap.rcp.SnapApp;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each job of the dialog as the host opens it from its Tools menu.
 */
public class PropertyClassifierDialogTest {

    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    private final Preferences preferences = SnapApp.getDefault().getPreferences();
    private Window dialog;

    @Before
    public void openDialog() throws Exception {
        // These are the user preferences of SnapApp's package and they outlive a run, so they are
        // cleared first to keep paths stored earlier out of the test.
        preferences.clear();
        preferences.put("snap.propertyclassifier.last_feature_path", samples("features", 20).getPath());
        // Builds a Tools menu whose only item is this action, so getMenu(0).getItem(0) below is
        // that item.
        SnapApp.main(new String[] { PropertyClassifierAction.class.getName() });
        SwingUtilities.invokeAndWait(() -> SnapApp.getDefault().getMainFrame().getJMenuBar().getMenu(0).getItem(0).doClick());
        // Keeps the last visible window owned by the main frame. Dialogs disposed by an earlier
        // test are no longer visible and are passed over.
        for (Window window : SnapApp.getDefault().getMainFrame().getOwnedWindows()) {
            dialog = window.isVisible() ? window : dialog;
        }
    }

    @After
    public void closeWindows() {
        // Report frames and error dialogs are disposed too, so report() in the next test cannot
        // pick up a stale frame.
        for (Window window : Window.getWindows()) {
            if (window != SnapApp.getDefault().getMainFrame()) {
                window.dispose();
            }
        }
    }

    @Test
    public void openShowsRememberedPathAndItsKeys() {
        assertEquals(new File(tmp.getRoot(), "features").getPath(), field(0).getText());
        // The samples hold band1 and noise as numbers and class and name as text, so the sorted
        // keys are band1, noise and class, name.
        assertEquals("noise", list().getModel().getElementAt(1));
        assertEquals("name", combo().getItemAt(1));
    }

    @Test
    public void enterLoadsFolderRemembersPathAndKeepsLabel() throws Exception {
        final File other = samples("other", 4);
        // band2 is numeric, so the features become band1, band2, noise.
        Files.write(new File(other, "extra.properties").toPath(), "band2=1\n".getBytes());
        SwingUtilities.invokeAndWait(() -> {
            combo().setSelectedItem("name");
            field(0).setText(other.getPath());
            // postActionEvent fires the field's action listeners the same way pressing Enter does.
            field(0).postActionEvent();
        });
        assertEquals(other.getPath(), preferences.get("snap.propertyclassifier.last_feature_path", ""));
        assertEquals("band2", list().getModel().getElementAt(1));
        assertEquals("name", combo().getSelectedItem());
    }

    @Test
    public void classifySplitsFeatureFolderAndOpensReport() throws Exception {
        // 20 samples split by even and odd position leave 10 for testing. band1 tells the classes
        // apart, so no prediction is wrong.
        SwingUtilities.invokeAndWait(() -> button("Classify").doClick());
        assertTrue(resultArea().getText().startsWith("0 features\n100%  Correct predictions  10  Wrong predictions 0"));
        assertEquals("Features: band1, noise\nTest instances: 10\nAccuracy: 100%\n" +
                "Class forest precision: 100% recall: 100%\nClass water precision: 100% recall: 100%\n", report());
    }

    @Test
    public void evaluateWithTestFolderKeepsSeparatingFeature() throws Exception {
        final File test = samples("test", 8);
        SwingUtilities.invokeAndWait(() -> {
            field(1).setText(test.getPath());
            field(1).postActionEvent();
            list().setSelectionInterval(0, 1);
        });
        assertEquals(test.getPath(), preferences.get("snap.propertyclassifier.last_test_path", ""));
        assertEquals("2 features", resultArea().getText());

        SwingUtilities.invokeAndWait(() -> button("Evaluate").doClick());
        assertTrue(report().startsWith("Features: band1\nTest instances: 8\n"));
        assertTrue(resultArea().getText().startsWith("2 features\n100%"));
    }

    /**
     * One property file per sample: band1 separates the classes, noise does not.
     */
    private File samples(String folderName, int count) throws Exception {
        final File folder = tmp.newFolder(folderName);
        for (int i = 0; i < count; ++i) {
            // Positions 0 and 1 of every four are water and 2 and 3 are forest, so both even and
            // odd positions hold both classes. band1 is near 100 for water and near 500 for
            // forest. noise is 0 at every even position and 1 at every odd one.
            final boolean water = i % 4 < 2;
            final String text = "band1=" + (water ? 100 + i : 500 + i) + "\nnoise=" + i % 2 + "\nclass=" +
                    (water ? "water" : "forest") + "\nname=s" + i + "\n";
            // Zero-padded names keep path order equal to number order; without padding, s10 would
            // sort before s2.
            Files.write(new File(folder, String.format("s%02d.properties", i)).toPath(), text.getBytes());
        }
        return folder;
    }

    /**
     * Waits for the report window, which opens later on the event thread, and returns its text.
     */
    private static String report() throws Exception {
        // Makes up to 600 tries 100 ms apart, about a minute in all. The empty invokeAndWait lets
        // any frame queued with invokeLater open first. The title suffix matches the one
        // ClassifierReport gives its frame.
        for (int tries = 0; tries < 600; ++tries) {
            SwingUtilities.invokeAndWait(() -> { });
            for (Frame frame : Frame.getFrames()) {
                if (frame.isVisible() && frame.getTitle().endsWith("classifier report")) {
                    return all(frame, JTextArea.class).get(0).getText();
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no classifier report");
    }

    private JTextField field(int index) {
        return all(dialog, JTextField.class).get(index);
    }

    private JList<?> list() {
        return all(dialog, JList.class).get(0);
    }

    private JComboBox<?> combo() {
        return all(dialog, JComboBox.class).get(0);
    }

    private JTextArea resultArea() {
        return all(dialog, JTextArea.class).get(0);
    }

    private AbstractButton button(String text) {
        // get throws NoSuchElementException when no button has that text.
        return all(dialog, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }

    /**
     * Searches depth first in component order, so the indexes used by field, list and resultArea
     * follow the dialog's layout. Components nested in scroll panes are found as well.
     */
    private static <T> List<T> all(Container root, Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (Component component : root.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(all((Container) component, type));
            }
        }
        return found;
    }
}
