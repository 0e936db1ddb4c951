package utils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;

/**
 * The class files of one jar.
 */
public class ClassFileCollection {

    private String jarPath;
    private Vector classNames = new Vector();

    /**
     * Lists the jar's .class entries; throws IOException when the jar can't be read.
     */
    public ClassFileCollection(String jarPath) throws IOException {
        this.jarPath = jarPath;
        // Opened only to list entries; getClass reads the jar again by path.
        JarFile jar = new JarFile(jarPath);
        try {
            for (Enumeration entries = jar.entries(); entries.hasMoreElements(); ) {
                String entry = ((JarEntry) entries.nextElement()).getName();
                if (entry.endsWith(".class"))
                    classNames.addElement(entry.substring(0, entry.length() - 6).replace('/', '.'));
            }
        } finally {
            // Closed even when listing fails.
            jar.close();
        }
    }

    /**
     * Iterates the dotted names of the classes, as "pkg.sub.Name", in the jar's order.
     */
    public Iterator classes() {
        return classNames.iterator();
    }

    /**
     * Parses the named class from the jar; IOException when the jar has no such class.
     */
    public JavaClass getClass(String dottedName) throws IOException {
        // Parses anew on each call, so two calls give two distinct JavaClass objects.
        return new ClassParser(jarPath, dottedName.replace('.', '/') + ".class").parse();
    }
}
