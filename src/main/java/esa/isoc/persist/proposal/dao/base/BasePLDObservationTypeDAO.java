/*
 * Gives one shared PLDObservationTypeDAO and a typed load of an observation type by its String key
 * within the caller's session.
 */
package esa.isoc.persist.proposal.dao.base;

import esa.isoc.persist.dao._RootDAO;
import esa.isoc.persist.proposal.PLDObservationType;
import esa.isoc.persist.proposal.dao.PLDObservationTypeDAO;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/** Plain Hibernate access to {@link PLDObservationType}s, by PGT observation type key. */
public abstract class BasePLDObservationTypeDAO extends _RootDAO {

  private static PLDObservationTypeDAO instance;

  public static PLDObservationTypeDAO getInstance() {
    if (instance == null) {
      instance = new PLDObservationTypeDAO();
    }
    return instance;
  }

  /**
   * The id is the key itself, so callers pass the PGT key directly; the cast holds because the
   * class argument is PLDObservationType.class.
   */
  public PLDObservationType load(String id, Session s) throws HibernateException {
    return (PLDObservationType) load(PLDObservationType.class, id, s);
  }
}
