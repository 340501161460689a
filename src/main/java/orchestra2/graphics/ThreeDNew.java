package orchestra2.graphics;

/**
 * Stand-in for the 3D view of a SurfacePlotModel. The renderer is not part of this program, so
 * this class draws nothing.
 */
class ThreeDNew {
}
