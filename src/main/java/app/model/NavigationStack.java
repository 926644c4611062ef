/*
 * Keeps a stack of list pages; push adds a page on top and pop goes back one page.
 */
package app.model;

import app.list.ListItem;
import app.list.WordItem;

import java.util.ArrayList;
import java.util.List;

public class NavigationStack {

    private ArrayList<List<ListItem>> stack;

    public NavigationStack() {
        stack = new ArrayList<List<ListItem>>();
    }

    public void push(List<ListItem> items) {
        stack.add(items);
    }

    public List<ListItem> pop() {
        // The bottom page is never removed: at depth 1 this returns null and changes nothing; at
        // depth 3 it drops the top page and returns the new top.
        if (stack.size() > 1) {
            stack.remove(stack.size() - 1);
            return stack.get(stack.size() - 1);
        }
        return null;
    }

    public List<ListItem> peek() {
        // Throws IndexOutOfBoundsException when the stack is empty.
        return stack.get(stack.size() - 1);
    }

    public Label peekEntry() {
        if (stack.size() > 0) {
            // Assumes the first item on the top page is a WordItem; any other item type throws
            // ClassCastException.
            return ((WordItem) stack.get(stack.size() - 1).get(0)).getTerm();
        }
        return null;
    }

    public int getDepth() {
        return stack.size();
    }

}
