/*
 * Runs a classifier on every instance of a dataset and counts, per actual class, the right and
 * wrong predictions and which classes were predicted. validate returns a one-line overall accuracy
 * summary and prints per-class results and a confusion matrix to standard output. The tallies are
 * cleared at the start of each validate call, so repeated calls do not accumulate.
 */
package array.rstb.classification.propertyclassifier;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.sf.javaml.classification.Classifier;
import net.sf.javaml.core.Dataset;
import net.sf.javaml.core.Instance;

public class Validator {

    private final Classifier classifier;
    private final Dataset data;
    /**
     * Keyed by actual class value; entries are created on first sight of each class.
     */
    private final Map<Object, TallyCount> tallyMap = new HashMap<>();

    public Validator(Classifier classifier, Dataset dataForClassification) {
        this.classifier = classifier;
        this.data = dataForClassification;
    }

    public String validate() {
        int correct = 0;
        int wrong = 0;

        // The set of unique classes in the predicted AND actual data
        Set<Object> classes = new HashSet<Object>();

        tallyMap.clear();

        for (Instance inst : data) {
            Object predicted = classifier.classify(inst);
            Object actual = inst.classValue();

            // A tally is created the first time an actual class is met.
            TallyCount tallyCount = tallyMap.get(actual);
            if(tallyCount == null) {
                tallyCount = new TallyCount();
                tallyMap.put(actual, tallyCount);
            }
            tallyCount.total++;

            // Predicted classes are collected too, so a class that is only predicted still gets a
            // matrix row and column.
            classes.add(predicted);
            classes.add(actual);

            tallyCount.incConfusionMatrix(predicted);
            // Each instance needs a class value, as equals is called on it.
            if (actual.equals(predicted)) {
                ++tallyCount.correct;
                ++correct;
            } else {
                ++tallyCount.wrong;
                ++wrong;
            }
        }

        // Truncates the percentage: 2 of 3 correct gives 66; an empty dataset gives 0 / 0.0, which
        // is NaN and casts to 0.
        final int percent = (int) (correct / (double) data.size() * 100);
        String resultStr = percent + "%" + "  Correct predictions  " + correct + "  Wrong predictions " + wrong;

        printResult();
        printConfusionMatrix(classes.toArray(new Object[classes.size()]));

        return resultStr;
    }

    /**
     * Counters for one actual class plus its confusion-matrix row, which maps each predicted class
     * to how often it was predicted.
     */
    private static class TallyCount {
        public int correct = 0;
        public int wrong = 0;
        public int total = 0;

        // key is the predicted class, value is the frequency
        public final Map<Object, Integer> confusionMatrixColumn = new HashMap<>();

        public void incConfusionMatrix(Object predicted) {
            Integer colCnt = confusionMatrixColumn.get(predicted);
            if(colCnt == null) {
                colCnt = 0;
            }
            colCnt += 1;
            confusionMatrixColumn.put(predicted, colCnt);
        }
    }

    /**
     * Prints each actual class's correct count over its total, truncated like the overall
     * percentage, in HashMap order.
     */
    private void printResult() {
        System.out.println("===== Class Validation =====");
        for(Map.Entry<Object, TallyCount> entry : tallyMap.entrySet()) {
            TallyCount tallyCount = entry.getValue();
            System.out.println("Class " + entry.getKey() + " correct: " + tallyCount.correct + " wrong: " + tallyCount.wrong +
                    " class precision: " + (int) (tallyCount.correct / (double) tallyCount.total * 100) + '%');
        }
        System.out.println();
    }

    /**
     * The header lists classes in HashSet order; each row is an actual class's tally, printed with
     * the prefix Pred, and each column a predicted class.
     */
    private void printConfusionMatrix(Object[] classes) {
        System.out.println("===== Confusion Matrix =====");

        // print classes
        System.out.print("        ");
        for(Object classObj : classes) {
            System.out.print(classObj.toString() + "\t");
        }
        System.out.println();

        for(Object classObj: classes) {
            TallyCount tallyCount = tallyMap.get(classObj);
            // A class that was only predicted has no tally, so an empty one prints a row of zeros.
            if(tallyCount == null) {
                tallyCount = new TallyCount();
            }
            System.out.print("Pred"  + classObj.toString() + "\t");
            for(Object predClassObj : classes) {
                Integer colCnt = tallyCount.confusionMatrixColumn.get(predClassObj);
                if(colCnt == null) {
                    colCnt = 0;
                }
                System.out.print(colCnt + "\t");
            }
            System.out.println();
        }
        System.out.println();
    }
}
