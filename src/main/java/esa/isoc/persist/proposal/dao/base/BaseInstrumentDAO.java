/*
 * Keeps one shared InstrumentDAO for callers; its query methods come from _RootDAO.
 */
package esa.isoc.persist.proposal.dao.base;

import esa.isoc.persist.dao._RootDAO;
import esa.isoc.persist.proposal.dao.InstrumentDAO;

/** Plain Hibernate access to instruments. */
public abstract class BaseInstrumentDAO extends _RootDAO {

  private static InstrumentDAO instance;

  /**
   * Builds the subclass on the first call and returns that same object on every later call.
   */
  public static InstrumentDAO getInstance() {
    if (instance == null) {
      instance = new InstrumentDAO();
    }
    return instance;
  }
}
