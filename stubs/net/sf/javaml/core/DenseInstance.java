// Stand-in for the Java-ML library's dense instance, which no registry here serves.
package net.sf.javaml.core;

public class DenseInstance implements Instance {

    private final double[] values;
    private final Object classValue;

    public DenseInstance(double[] values, Object classValue) {
        this.values = values;
        this.classValue = classValue;
    }

    @Override
    public Object classValue() {
        return classValue;
    }

    @Override
    public double[] values() {
        return values;
    }
}
