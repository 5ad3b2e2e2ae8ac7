/*
 * Gives one shared ObservationStatusDAO and a load of a status code by its String key that needs
 * no session from the caller.
 */
package esa.isoc.persist.proposal.dao.base;

import esa.isoc.persist.dao._RootDAO;
import esa.isoc.persist.proposal.ObservationStatus;
import esa.isoc.persist.proposal.dao.ObservationStatusDAO;
import net.sf.hibernate.HibernateException;

/** Plain Hibernate access to {@link ObservationStatus} codes. */
public abstract class BaseObservationStatusDAO extends _RootDAO {

  private static ObservationStatusDAO instance;

  public static ObservationStatusDAO getInstance() {
    if (instance == null) {
      instance = new ObservationStatusDAO();
    }
    return instance;
  }

  /** In a session of its own. */
  public ObservationStatus load(String id) throws HibernateException {
    // Uses _RootDAO's load without a Session argument, unlike the loads in the other DAOs here
    // that take the caller's session.
    return (ObservationStatus) load(ObservationStatus.class, id);
  }
}
