package utils;

/**
 *
 * ClassHierarchyNode corresponding to a user-defined class.
 */

class UserClass extends ClassHierarchyNode {

    /**
     * Adds nothing to ClassHierarchyNode.
     */
    public UserClass() {
    }
}
