/*
 * Keeps one shared ModeDAO for callers; its query methods come from _RootDAO.
 */
package esa.isoc.persist.proposal.dao.base;

import esa.isoc.persist.dao._RootDAO;
import esa.isoc.persist.proposal.dao.ModeDAO;

/** Plain Hibernate access to instrument modes. */
public abstract class BaseModeDAO extends _RootDAO {

  private static ModeDAO instance;

  /**
   * The first call creates the instance; later calls reuse it.
   */
  public static ModeDAO getInstance() {
    if (instance == null) {
      instance = new ModeDAO();
    }
    return instance;
  }
}
