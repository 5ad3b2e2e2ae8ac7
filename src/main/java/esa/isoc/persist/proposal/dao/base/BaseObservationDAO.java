/*
 * Gives one shared ObservationDAO and a load typed to Observation, keyed by an ObservationId and
 * run inside the caller's session.
 */
package esa.isoc.persist.proposal.dao.base;

import esa.isoc.persist.dao._RootDAO;
import esa.isoc.persist.proposal.Observation;
import esa.isoc.persist.proposal.ObservationId;
import esa.isoc.persist.proposal.dao.ObservationDAO;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/** Plain Hibernate access to {@link Observation}s. */
public abstract class BaseObservationDAO extends _RootDAO {

  private static ObservationDAO instance;

  public static ObservationDAO getInstance() {
    if (instance == null) {
      instance = new ObservationDAO();
    }
    return instance;
  }

  /**
   * Casts the generic result of _RootDAO's load, so the class argument must stay Observation.class
   * for the cast to hold.
   */
  public Observation load(ObservationId id, Session s) throws HibernateException {
    return (Observation) load(Observation.class, id, s);
  }
}
