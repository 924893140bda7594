// Stand-in for the engine's actor scripts: a motion between minX and maxX on screen. At start the
// bounds become world x at the actor's depth, widened by half the actor's width.
package core.gl.stage.actor;

import rs.lib.mp.projector.Projector;
import yo.lib.gl.stage.landscape.LandscapeActor;

public abstract class ActorMotion extends Motion {
    public float minX;
    public float maxX;
    protected float lowerBound;
    protected float upperBound;

    public ActorMotion(LandscapeActor actor) {
        super(actor);
    }

    @Override
    protected void doStart() {
        LandscapeActor actor = getActor();
        Projector projector = actor.getProjector();
        float halfWidth = actor.getWidth() / 2;
        lowerBound = projector.screenToWorldX(minX, actor.getWorldZ()) - halfWidth;
        upperBound = projector.screenToWorldX(maxX, actor.getWorldZ()) + halfWidth;
    }
}
