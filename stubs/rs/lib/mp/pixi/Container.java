// Stand-in for the engine's display list: a display object with children.
package rs.lib.mp.pixi;

import java.util.ArrayList;
import java.util.List;

public class Container extends DisplayObject {
    private final ArrayList<DisplayObject> children = new ArrayList<>();

    public List<DisplayObject> getChildren() {
        return children;
    }

    public void addChild(DisplayObject child) {
        addChildAt(child, children.size());
    }

    public void addChildAt(DisplayObject child, int index) {
        if (child.getParent() != null) child.getParent().removeChild(child);
        children.add(index, child);
        child.setParent(this);
        child.setOnStage(isOnStage());
    }

    public void removeChild(DisplayObject child) {
        if (!children.remove(child)) return;
        child.setParent(null);
        child.setOnStage(false);
    }

    public DisplayObject getChildByNameOrNull(String name) {
        for (DisplayObject child : children) {
            if (name.equals(child.getName())) return child;
        }
        return null;
    }

    @Override
    public void setOnStage(boolean value) {
        if (isOnStage() == value) return;
        super.setOnStage(value);
        for (DisplayObject child : new ArrayList<>(children)) child.setOnStage(value);
    }
}
