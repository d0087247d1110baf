// Stand-in for the Java-ML library's classifier, which no registry here serves: only the members
// that this project calls.
package net.sf.javaml.classification;

import net.sf.javaml.core.Dataset;
import net.sf.javaml.core.Instance;

public interface Classifier {

    void buildClassifier(Dataset data);

    Object classify(Instance instance);
}
