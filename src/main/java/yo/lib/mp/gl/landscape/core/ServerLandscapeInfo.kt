package yo.lib.mp.gl.landscape.core

/**
 * What the server tells of a landscape.
 */
class ServerLandscapeInfo
