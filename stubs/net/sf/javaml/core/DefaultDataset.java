// Stand-in for the Java-ML library's default data set, which no registry here serves.
package net.sf.javaml.core;

import java.util.ArrayList;

public class DefaultDataset extends ArrayList<Instance> implements Dataset {
}
