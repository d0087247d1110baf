// Plain stand-in for the desktop host's modeless dialog, which is not rebuilt: a non-modal window
// that shows the content it is given.
package org.esa.snap.ui;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;

public class ModelessDialog {

    private final JDialog dialog;

    /**
     * buttonMask and helpId are ignored here, whereas SNAP's dialog builds its buttons from the
     * mask.
     */
    public ModelessDialog(Window parent, String title, int buttonMask, String helpId) {
        dialog = new JDialog(parent, title, Dialog.ModalityType.MODELESS);
    }

    public void setContent(JComponent content) {
        // scrolls rather than shrinking the content when it outgrows the packed window
        dialog.setContentPane(new JScrollPane(content));
    }

    protected void onOK() {
    }

    public void show() {
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
    }
}
