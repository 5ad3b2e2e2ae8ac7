/*
 * Keeps one shared PrimeInstrumentDAO for callers; its queries come from _RootDAO.
 */
package esa.isoc.persist.proposal.dao.base;

import esa.isoc.persist.dao._RootDAO;
import esa.isoc.persist.proposal.dao.PrimeInstrumentDAO;

/** Plain Hibernate access to prime instrument choices. */
public abstract class BasePrimeInstrumentDAO extends _RootDAO {

  private static PrimeInstrumentDAO instance;

  /**
   * Created on the first call, then the same object is returned each time.
   */
  public static PrimeInstrumentDAO getInstance() {
    if (instance == null) {
      instance = new PrimeInstrumentDAO();
    }
    return instance;
  }
}
