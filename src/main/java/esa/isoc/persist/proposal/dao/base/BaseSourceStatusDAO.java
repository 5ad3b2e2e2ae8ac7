/*
 * Gives one shared SourceStatusDAO and two typed loads of a status code by String key: one inside
 * the caller's session, one without a session.
 */
package esa.isoc.persist.proposal.dao.base;

import esa.isoc.persist.dao._RootDAO;
import esa.isoc.persist.proposal.SourceStatus;
import esa.isoc.persist.proposal.dao.SourceStatusDAO;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/** Plain Hibernate access to {@link SourceStatus} codes. */
public abstract class BaseSourceStatusDAO extends _RootDAO {

  private static SourceStatusDAO instance;

  public static SourceStatusDAO getInstance() {
    if (instance == null) {
      instance = new SourceStatusDAO();
    }
    return instance;
  }

  /** In a session of its own. */
  public SourceStatus load(String id) throws HibernateException {
    // For callers that hold no Session.
    return (SourceStatus) load(SourceStatus.class, id);
  }

  /**
   * Uses the caller's session, so the status belongs to the same session as the objects the caller
   * is already working on.
   */
  public SourceStatus load(String id, Session s) throws HibernateException {
    return (SourceStatus) load(SourceStatus.class, id, s);
  }
}
