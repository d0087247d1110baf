/*
 * Loads every .properties file below a folder as one sample. It sorts the keys of all samples into
 * features, which are keys whose value parses as a number in every sample that has them, and
 * labels, which are all other keys. The folder constructor reads the files in path order and hands
 * them to the private constructor that sorts the keys. split feeds that same constructor with each
 * half, so each half works out its own keys from its own samples. createDataset then turns the
 * samples into instances for the chosen feature keys and one label key.
 */
package array.rstb.classification.propertyclassifier;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sf.javaml.core.Dataset;
import net.sf.javaml.core.DefaultDataset;
import net.sf.javaml.core.DenseInstance;

import org.esa.snap.core.util.StringUtils;

/**
 * Holds the samples of a folder of property files, one sample per file. Keys whose value is a
 * number in every file are features, the other keys are labels.
 */
public class FeatureManager {

    private final List<Properties> samples;
    private final String[] featureKeys;
    private final String[] labelKeys;

    public FeatureManager(File folder) throws IOException {
        this(load(folder));
    }

    private FeatureManager(List<Properties> samples) {
        this.samples = samples;

        final SortedSet<String> features = new TreeSet<>();
        final SortedSet<String> labels = new TreeSet<>();
        for (Properties sample : samples) {
            // A key that is numeric in one file and text in another lands in both sets here, until
            // the removeAll below drops it from the features.
            for (String key : sample.stringPropertyNames()) {
                (isNumber(sample.getProperty(key)) ? features : labels).add(key);
            }
        }
        // a key that is not a number in one file is a label
        features.removeAll(labels);
        featureKeys = features.toArray(new String[features.size()]);
        labelKeys = labels.toArray(new String[labels.size()]);
    }

    /**
     * Reads every property file under the folder, sub-folders included, in path order.
     */
    private static List<Properties> load(File folder) throws IOException {
        final List<Path> paths;
        // The walk includes sub-folders and is closed by the try. Sorting compares whole paths, so
        // a, b and d come before sub/c.
        try (Stream<Path> walk = Files.walk(folder.toPath())) {
            paths = walk.filter(p -> p.toString().endsWith(".properties")).sorted().collect(Collectors.toList());
        }
        final List<Properties> samples = new ArrayList<>();
        for (Path path : paths) {
            final Properties sample = new Properties();
            try (InputStream in = Files.newInputStream(path)) {
                sample.load(in);
            }
            samples.add(sample);
        }
        return samples;
    }

    private static boolean isNumber(String value) {
        try {
            // This also accepts forms such as 1e3, NaN and Infinity, and it ignores surrounding
            // whitespace.
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public String[] getFeatureKeys() {
        return featureKeys;
    }

    public String[] getLabelKeys() {
        return labelKeys;
    }

    /**
     * Files at even positions go to train, odd ones to test.
     */
    public FeatureManager[] split() {
        final List<Properties> train = new ArrayList<>();
        final List<Properties> test = new ArrayList<>();
        // With five files, positions 0, 2 and 4 go to train and 1 and 3 go to test, so train gets
        // the extra file when the count is odd.
        for (int i = 0; i < samples.size(); ++i) {
            (i % 2 == 0 ? train : test).add(samples.get(i));
        }
        return new FeatureManager[] { new FeatureManager(train), new FeatureManager(test) };
    }

    /**
     * One instance per file that has the label and every feature, values in the given key order.
     * When classLimit is not null, files whose label is not in it are left out. Every label used is
     * added to classSet.
     */
    public Dataset createDataset(String[] featureKeys, String labelKey, String[] classLimit, SortedSet<String> classSet) {
        final Dataset dataset = new DefaultDataset();
        samples:
        for (Properties sample : samples) {
            final String label = sample.getProperty(labelKey);
            if (label == null || (classLimit != null && !StringUtils.contains(classLimit, label))) {
                continue;
            }
            final double[] values = new double[featureKeys.length];
            for (int i = 0; i < featureKeys.length; ++i) {
                final String value = sample.getProperty(featureKeys[i]);
                if (value == null) {
                    continue samples;
                }
                // The given keys need not be this manager's features, so a value that is not a
                // number throws NumberFormatException here.
                values[i] = Double.parseDouble(value);
            }
            dataset.add(new DenseInstance(values, label));
            // Only the labels of instances that were actually added reach classSet.
            classSet.add(label);
        }
        return dataset;
    }
}
