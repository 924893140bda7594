// Stand-in for the engine's actor scripts: a script that moves its actor.
package core.gl.stage.actor;

import rs.lib.gl.actor.ActorScript;
import yo.lib.gl.stage.landscape.LandscapeActor;

public abstract class Motion extends ActorScript {
    public Motion(LandscapeActor actor) {
        super(actor);
    }
}
