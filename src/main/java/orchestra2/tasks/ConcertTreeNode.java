/*
 * Tree-navigation contract for concert elements: child count, child by index, leaf test and index
 * lookup.
 */
package orchestra2.tasks;

public interface ConcertTreeNode {
	public int getChildCount();

	public ConcertTreeNode getChild(int i);

	public boolean isLeaf();

	public int getIndexOfChild(Object o);
}
