// Stand-in for the Java-ML library's instance, which no registry here serves.
package net.sf.javaml.core;

public interface Instance {

    Object classValue();

    double[] values();
}
