/*
 * Adds a Tools menu entry through the NetBeans action annotations and opens a newly built property
 * classifier dialog each time the entry is chosen.
 */
package array.rstb.classification.propertyclassifier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;

/**
 * Opens the property classifier dialog from the host's Tools menu.
 */
@ActionID(category = "Tools", id = "array.rstb.classification.propertyclassifier.PropertyClassifierAction")
@ActionRegistration(displayName = "Classify property files")
@ActionReference(path = "Menu/Tools")
public class PropertyClassifierAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        new PropertyClassifierDialog().show();
    }
}
