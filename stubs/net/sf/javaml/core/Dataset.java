// Stand-in for the Java-ML library's data set, which no registry here serves.
package net.sf.javaml.core;

import java.util.List;

/**
 * Unlike Java-ML's Dataset, this declares no methods beyond those of List, such as classes().
 */
public interface Dataset extends List<Instance> {
}
