// Stand-in for the Java-ML library's random forest, which no registry here serves: it hands the
// work to Weka's random forest. Class values are the distinct label texts.
package net.sf.javaml.classification.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.sf.javaml.classification.Classifier;
import net.sf.javaml.core.Dataset;
import net.sf.javaml.core.Instance;
import weka.core.Attribute;
import weka.core.Instances;

public class RandomForest implements Classifier {

    private final weka.classifiers.trees.RandomForest forest = new weka.classifiers.trees.RandomForest();
    private final List<String> classValues = new ArrayList<>();
    private Instances header;

    /**
     * The balanced argument is ignored here, unlike in Java-ML's RandomForest, which uses it to
     * build its trees.
     */
    public RandomForest(int trees, boolean balanced, int featuresPerSplit, Random random) {
        forest.setNumIterations(trees);
        forest.setNumFeatures(featuresPerSplit);
        forest.setSeed(random.nextInt());
    }

    @Override
    public void buildClassifier(Dataset data) {
        classValues.clear();
        for (Instance inst : data) {
            if (!classValues.contains(String.valueOf(inst.classValue()))) {
                classValues.add(String.valueOf(inst.classValue()));
            }
        }
        final ArrayList<Attribute> attributes = new ArrayList<>();
        final int features = data.isEmpty() ? 0 : data.get(0).values().length;
        for (int i = 0; i < features; ++i) {
            attributes.add(new Attribute("f" + i));
        }
        attributes.add(new Attribute("class", classValues));
        header = new Instances("data", attributes, data.size());
        header.setClassIndex(features);

        final Instances train = new Instances(header, data.size());
        for (Instance inst : data) {
            train.add(toWeka(inst, classValues.indexOf(String.valueOf(inst.classValue()))));
        }
        try {
            forest.buildClassifier(train);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public Object classify(Instance instance) {
        try {
            return classValues.get((int) forest.classifyInstance(toWeka(instance, 0)));
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private weka.core.Instance toWeka(Instance inst, int classIndex) {
        final double[] values = inst.values();
        final double[] row = new double[values.length + 1];
        System.arraycopy(values, 0, row, 0, values.length);
        row[values.length] = classIndex;
        final weka.core.Instance wekaInstance = new weka.core.DenseInstance(1.0, row);
        wekaInstance.setDataset(header);
        return wekaInstance;
    }
}
