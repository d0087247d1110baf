/*
 * Runs Validator on three instances with a hand-written classifier. The classifier returns the
 * true class, except for the instance with value 1, which it calls c. The test checks the returned
 * summary and the per-class lines printed to standard output.
 */
package array.rstb.classification.propertyclassifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.sf.javaml.classification.Classifier;
import net.sf.javaml.core.Dataset;
import net.sf.javaml.core.DefaultDataset;
import net.sf.javaml.core.DenseInstance;
import net.sf.javaml.core.Instance;

import org.junit.Test;

public class ValidatorTest {

    @Test
    public void countsWrongPredictionsAndPredictedOnlyClass() {
        final Dataset data = new DefaultDataset();
        data.add(new DenseInstance(new double[] { 0 }, "a"));
        data.add(new DenseInstance(new double[] { 1 }, "a"));
        data.add(new DenseInstance(new double[] { 2 }, "b"));
        // predicts the second instance as c, a class no instance has
        final Classifier classifier = new Classifier() {
            @Override
            public void buildClassifier(Dataset data) {
            }

            @Override
            public Object classify(Instance instance) {
                return instance.values()[0] == 1 ? "c" : instance.classValue();
            }
        };

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final PrintStream stdout = System.out;
        // System.out is restored in the finally block, so a failing validate does not leave later
        // output going into the buffer.
        System.setOut(new PrintStream(out));
        final String result;
        try {
            result = new Validator(classifier, data).validate();
        } finally {
            System.setOut(stdout);
        }

        // 2 of 3 correct is 66.67%, shown truncated as 66.
        assertEquals("66%  Correct predictions  2  Wrong predictions 1", result);
        // Class a has one right and one wrong prediction, so its precision is 1 of 2.
        assertTrue(out.toString().contains("Class a correct: 1 wrong: 1 class precision: 50%"));
        assertTrue(out.toString().contains("Class b correct: 1 wrong: 0 class precision: 100%"));
        assertTrue(out.toString().contains("Predc\t0\t0\t0\t"));
    }
}
