/*
 * A node in a tree of LayoutGuard items whose flatten walks its children depth-first, in order,
 * and returns the leaves as one list. A child whose isEnabled returns true, as GroupItem's does,
 * is treated as a group and flattened recursively; any other child is cast to PageInfo4 and added
 * as a leaf.
 */
package app.reader;

import java.util.ArrayList;

class GroupItem extends LayoutGuard {

    ArrayList children = new ArrayList();

    public ArrayList flatten()
    {
        ArrayList flattened = new ArrayList();
        int a = 0;
        for (a = 0; a < this.children.size(); a = a + 1) {
            LayoutGuard item = (LayoutGuard) this.children.get(a);
            if (!item.isEnabled()) {
                flattened.add((PageInfo4) item);
            } else {
                ArrayList p = ((GroupItem) this.children.get(a)).flatten();
                int b = 0;
                for (b = 0; b < p.size(); b = b + 1) {
                    flattened.add((PageInfo4) p.get(b));
                }
            }
        }
        return flattened;
    }

    @Override
    public boolean isEnabled(){
        return true;
    }
    GroupItem()
    {
    }
}
