package utils;

/**
 * A node of the class hierarchy; UserClass and SpecialClass extend it and add nothing.
 */
class ClassHierarchyNode {
}
