/*
 * Searches every non-empty subset of the given features for the one on which a random forest best
 * predicts a label. For each subset it builds training data from train and test data from test,
 * keeping only classes seen in training. It then trains a fresh forest and keeps the subset if its
 * accuracy beats the best so far. The caller's monitor advances by one per subset.
 */
package array.rstb.classification.propertyclassifier;

import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import net.sf.javaml.classification.Classifier;
import net.sf.javaml.classification.tree.RandomForest;
import net.sf.javaml.core.Dataset;
import net.sf.javaml.core.Instance;

import org.esa.snap.rcp.util.ProgressHandleMonitor;

/**
 * Trains and tests a random forest on every non-empty subset of the features to find the most
 * accurate one.
 */
public class PowerSetEvaluator {

    private final FeatureManager train;
    private final FeatureManager test;
    private final String[] features;

    public PowerSetEvaluator(FeatureManager train, FeatureManager test, String[] features) {
        this.train = train;
        this.test = test;
        this.features = features;
    }

    /**
     * Returns the first subset with the highest accuracy, in feature order.
     */
    public Set<String> evaluate(String label, ProgressHandleMonitor pm) {
        // each bit of the mask selects one feature
        final long subsets = (1L << features.length) - 1;
        pm.beginTask("Evaluating feature subsets", (int) Math.min(subsets, Integer.MAX_VALUE));

        double bestAccuracy = -1;
        Set<String> best = new LinkedHashSet<>();
        // n features give 2^n - 1 masks; with three features the masks run from 1 to 7.
        for (long mask = 1; mask <= subsets; ++mask) {
            final Set<String> subset = new LinkedHashSet<>();
            for (int i = 0; i < features.length; ++i) {
                // Bit i picks features[i], so with features a, b, c, mask 5 (binary 101) gives {a,
                // c}.
                if ((mask & (1L << i)) != 0) {
                    subset.add(features[i]);
                }
            }
            final String[] subsetFeatures = subset.toArray(new String[subset.size()]);

            final SortedSet<String> classSet = new TreeSet<>();
            final Dataset trainDataset = train.createDataset(subsetFeatures, label, null, classSet);
            // Test instances of classes never seen in training are left out rather than counted as
            // wrong.
            final Dataset testDataset = test.createDataset(subsetFeatures, label,
                    classSet.toArray(new String[classSet.size()]), new TreeSet<>());

            // Features per split is the truncated square root: 3 features give 1, and 4 give 2.
            final Classifier classifier = new RandomForest(100, false, (int) Math.sqrt(subsetFeatures.length), new Random());
            classifier.buildClassifier(trainDataset);
            int correct = 0;
            for (Instance inst : testDataset) {
                if (inst.classValue().equals(classifier.classify(inst))) {
                    ++correct;
                }
            }
            final double accuracy = correct / (double) testDataset.size();
            // Since the start value is -1, any real accuracy beats it, even 0. Ties keep the
            // earlier mask. An empty test set gives NaN, which never wins.
            if (accuracy > bestAccuracy) {
                bestAccuracy = accuracy;
                best = subset;
            }
            pm.worked(1);
        }
        return best;
    }
}
