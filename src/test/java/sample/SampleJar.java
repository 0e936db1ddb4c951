package sample;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * Makes jars of the compiled sample classes for the tests.
 */
public class SampleJar {

    /**
     * Writes target/NAME holding the named classes, in the order given, and returns its path.
     */
    public static String make(String name, String[] classNames) throws IOException {
        // The target directory must exist; FileOutputStream does not create it.
        File jar = new File("target", name);
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        for (int i = 0; i < classNames.length; i++) {
            String entry = classNames[i].replace('.', '/') + ".class";
            out.putNextEntry(new JarEntry(entry));
            // Reads the compiled test classes, so they must be built before this runs.
            out.write(Files.readAllBytes(new File("target/test-classes", entry).toPath()));
            out.closeEntry();
        }
        // Closing writes the jar's central directory; before it, the file cannot be read as a jar.
        out.close();
        return jar.getPath();
    }
}
