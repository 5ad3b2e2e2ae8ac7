package nl.galsara.estec.isoc.pgt.taskmanagement.pgttask;

import nl.galsara.estec.isoc.pgt.utils.Reference;

/**
 * Class for storing all information that shall be used to produce the mode
 * definition file (or part of it).
 * 
 */
class ModeInfo {
  /** Lists the (unambiguous) reference to every mode considered */
  Reference[] modes;

  /**
   * Lists the number of parameters for each mode defined in <code> modes[] </code>
   * in the order specified there ( <code> numParams[i] </code> refers to
   * <code> modes[i] </code>
   */
  int[] numParams;

}
