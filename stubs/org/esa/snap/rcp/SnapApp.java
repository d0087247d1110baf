// Plain stand-in for the desktop host's application (org.esa.snap.rcp.SnapApp), which is not
// rebuilt: a main frame whose Tools menu holds one item per action class named in the arguments.
package org.esa.snap.rcp;

import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.esa.snap.core.util.SystemUtils;
import org.esa.snap.rcp.util.Dialogs;

public class SnapApp {

    private static final SnapApp DEFAULT = new SnapApp();

    private final JFrame mainFrame = new JFrame("SnapApp");

    public static SnapApp getDefault() {
        return DEFAULT;
    }

    public JFrame getMainFrame() {
        return mainFrame;
    }

    public Preferences getPreferences() {
        return Preferences.userNodeForPackage(SnapApp.class);
    }

    public void handleError(String message, Throwable t) {
        SystemUtils.LOG.log(Level.SEVERE, message, t);
        Dialogs.showError(message + ": " + t.getMessage());
    }

    public static void main(String[] args) throws Exception {
        final JMenu toolsMenu = new JMenu("Tools");
        for (String className : args) {
            final Class<?> actionClass = Class.forName(className);
            final JMenuItem item = new JMenuItem(actionClass.getSimpleName());
            item.addActionListener((ActionListener) actionClass.getDeclaredConstructor().newInstance());
            toolsMenu.add(item);
        }
        final JMenuBar menuBar = new JMenuBar();
        menuBar.add(toolsMenu);
        final JFrame frame = getDefault().getMainFrame();
        frame.setJMenuBar(menuBar);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(640, 480);
        frame.setVisible(true);
    }
}
