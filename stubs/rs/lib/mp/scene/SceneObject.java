// Stand-in for the engine's scene object, which a landscape builder creates.
package rs.lib.mp.scene;

public class SceneObject {
}
