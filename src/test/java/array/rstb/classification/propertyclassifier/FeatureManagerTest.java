/*
 * Writes four property files, one in a sub-folder, plus a text file that must be ignored. It then
 * checks key sorting, dataset building and the even/odd split on one FeatureManager.
 */
package array.rstb.classification.propertyclassifier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.SortedSet;
import java.util.TreeSet;

import net.sf.javaml.core.Dataset;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FeatureManagerTest {

    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void keysSplitAndDatasets() throws Exception {
        // mixed is a number in a but text in b, so it must become a label.
        write("a.properties", "x=1\ny=2\nlabel=A\nmixed=3");
        write("b.properties", "x=3\nlabel=B\nmixed=text");
        write("d.properties", "x=7\ny=8\nlabel=C");
        tmp.newFolder("sub");
        write("sub/c.properties", "x=5\ny=6\nlabel=A");
        // This is not a .properties file, so z must appear in no key list.
        write("notes.txt", "z=1");
        final FeatureManager manager = new FeatureManager(tmp.getRoot());

        // a key that is not a number in one file is a label
        assertArrayEquals(new String[] { "x", "y" }, manager.getFeatureKeys());
        assertArrayEquals(new String[] { "label", "mixed" }, manager.getLabelKeys());

        // b lacks y and is left out; values follow the given key order
        final SortedSet<String> classSet = new TreeSet<>();
        final Dataset all = manager.createDataset(new String[] { "y", "x" }, "label", null, classSet);
        assertEquals(3, all.size());
        // After b is skipped the order is a, d, sub/c, so index 1 is d, with y=8 before x=7. Label
        // B never reaches classSet.
        assertArrayEquals(new double[] { 8, 7 }, all.get(1).values(), 0);
        assertEquals("[A, C]", classSet.toString());

        final Dataset limited = manager.createDataset(new String[] { "x" }, "label", new String[] { "A" }, new TreeSet<>());
        assertEquals(2, limited.size());
        // Only a (x=1) and sub/c (x=5) have label A; b has x but its label is B.
        assertEquals(5, limited.get(1).values()[0], 0);

        // path order a, b, d, sub/c: even positions train, odd ones test
        final FeatureManager[] split = manager.split();
        assertEquals("[A, C]", labels(split[0]));
        assertEquals("[A, B]", labels(split[1]));
    }

    private static String labels(FeatureManager manager) {
        final SortedSet<String> classSet = new TreeSet<>();
        manager.createDataset(new String[] { "x" }, "label", null, classSet);
        return classSet.toString();
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(tmp.getRoot(), name).toPath(), text.getBytes());
    }
}
