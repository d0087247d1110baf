// Plain stand-in for the desktop host's classifier report, which is not rebuilt: it collects text
// and shows it in a window.
package org.esa.snap.classification.gpf;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ClassifierReport {

    private final String classifierType;
    private final StringBuilder text = new StringBuilder();

    public ClassifierReport(String classifierType, String classifierName) {
        this.classifierType = classifierType;
    }

    public void addToReport(String line) {
        text.append(line).append('\n');
    }

    /**
     * Opens later on the event thread, so it may be called from a worker.
     */
    public void openClassifierReport() {
        final String reportText = text.toString();
        SwingUtilities.invokeLater(() -> {
            final JFrame frame = new JFrame(classifierType + " classifier report");
            frame.add(new JScrollPane(new JTextArea(reportText, 20, 60)));
            frame.pack();
            frame.setVisible(true);
        });
    }
}
