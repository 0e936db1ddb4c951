/*
 * Subclass of ClassHierarchyNode adding no fields or behavior; its constructor only runs the
 * parent's no-argument constructor.
 */
package utils;

class SpecialClass extends ClassHierarchyNode {

    public SpecialClass() {
    }
}
