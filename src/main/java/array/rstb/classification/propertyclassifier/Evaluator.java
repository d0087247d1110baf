/*
 * Scores a trained classifier on a test dataset in one pass. For each class it counts how often
 * the class was predicted, how often it was the true label and how often it was predicted right.
 * It then writes the feature names, test size, accuracy and per-class precision and recall into
 * the caller's report.
 */
package array.rstb.classification.propertyclassifier;

import java.util.Map;
import java.util.TreeMap;

import net.sf.javaml.classification.Classifier;
import net.sf.javaml.core.Dataset;
import net.sf.javaml.core.Instance;

import org.esa.snap.classification.gpf.ClassifierReport;

/**
 * Classifies the test data and adds accuracy, per class precision and recall to the report.
 */
public class Evaluator {

    private final Classifier classifier;
    private final ClassifierReport classifierReport;
    private final String[] featureNames;

    public Evaluator(Classifier classifier, ClassifierReport classifierReport, String[] featureNames) {
        this.classifier = classifier;
        this.classifierReport = classifierReport;
        this.featureNames = featureNames;
    }

    /**
     * Labels are compared as their String.valueOf text. A class that is only ever predicted still
     * gets a report line, and its recall of 0 out of 0 is shown as 0%.
     */
    public void evaluateClassifier(Dataset testDataset) {
        // key is the class, value is {correct, predicted, actual}
        final Map<String, int[]> counts = new TreeMap<>();
        int correct = 0;
        for (Instance inst : testDataset) {
            final String predicted = String.valueOf(classifier.classify(inst));
            final String actual = String.valueOf(inst.classValue());
            counts.computeIfAbsent(predicted, k -> new int[3])[1]++;
            counts.computeIfAbsent(actual, k -> new int[3])[2]++;
            if (actual.equals(predicted)) {
                counts.get(actual)[0]++;
                ++correct;
            }
        }

        classifierReport.addToReport("Features: " + String.join(", ", featureNames));
        classifierReport.addToReport("Test instances: " + testDataset.size());
        classifierReport.addToReport("Accuracy: " + percent(correct, testDataset.size()) + '%');
        for (Map.Entry<String, int[]> entry : counts.entrySet()) {
            final int[] count = entry.getValue();
            classifierReport.addToReport("Class " + entry.getKey() + " precision: " + percent(count[0], count[1]) +
                    "% recall: " + percent(count[0], count[2]) + '%');
        }
    }

    /**
     * This truncates rather than rounds: 2 of 3 is 66.67, shown as 66. When b is 0, a is 0 too, so
     * the quotient is NaN, and casting NaN to int gives 0.
     */
    private static int percent(int a, int b) {
        return (int) (a / (double) b * 100);
    }
}
