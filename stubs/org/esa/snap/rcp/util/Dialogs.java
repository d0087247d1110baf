// Plain stand-in for the desktop host's dialogs, which are not rebuilt. Errors are shown later on
// the event thread, so a worker that reports one never waits on it.
package org.esa.snap.rcp.util;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.esa.snap.rcp.SnapApp;

public class Dialogs {

    public static void showError(String message) {
        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(SnapApp.getDefault().getMainFrame(), message,
                "Error", JOptionPane.ERROR_MESSAGE));
    }

    /**
     * Starts at the path stored under the preferences key and stores the chosen path there.
     */
    public static File requestFileForOpen(String title, boolean dirsOnly, FileFilter filter, String preferencesKey) {
        // The filter argument is ignored here, whereas SNAP's Dialogs applies it to the file
        // chooser.
        final JFileChooser chooser = new JFileChooser(SnapApp.getDefault().getPreferences().get(preferencesKey, null));
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(dirsOnly ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
        if (chooser.showOpenDialog(SnapApp.getDefault().getMainFrame()) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        final File file = chooser.getSelectedFile();
        SnapApp.getDefault().getPreferences().put(preferencesKey, file.getAbsolutePath());
        return file;
    }
}
