/*
 * Holds one payload object with links to its previous and next nodes.
 */
package utils;

class Node {
    Object data;
    Node prev;
    Node next;
}
