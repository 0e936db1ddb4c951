package utils;

import java.io.Serializable;

/**
 * Identifies a method by its name, signature and class, and whether it is static.
 */
public class MethodID implements Serializable {

    /**
     * There is no equals or hashCode here, so two IDs with equal fields are different keys.
     */
    protected String name;
    protected String signature;
    protected String className;
    protected boolean isStatic;

    public MethodID(String name, String signature, String className, boolean isStatic) {
        this.name = name;
        this.signature = signature;
        this.className = className;
        this.isStatic = isStatic;
    }

    public String getClassName() {
        return className;
    }
}
