/*
 * Keeps one shared SourceExtentTypeDAO; lookups by PGT key live in the subclass's loadWithPldKey.
 */
package esa.isoc.persist.proposal.dao.base;

import esa.isoc.persist.dao._RootDAO;
import esa.isoc.persist.proposal.dao.SourceExtentTypeDAO;

/** Plain Hibernate access to source extent types. */
public abstract class BaseSourceExtentTypeDAO extends _RootDAO {

  private static SourceExtentTypeDAO instance;

  /**
   * The first call creates it; later calls reuse it.
   */
  public static SourceExtentTypeDAO getInstance() {
    if (instance == null) {
      instance = new SourceExtentTypeDAO();
    }
    return instance;
  }
}
