/*
 * Gives one shared PgtMessagesDAO with save for new message records and update for ones already
 * stored, both run in the caller's session.
 */
package esa.isoc.persist.proposal.dao.base;

import esa.isoc.persist.dao._RootDAO;
import esa.isoc.persist.proposal.PgtMessages;
import esa.isoc.persist.proposal.dao.PgtMessagesDAO;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/** Plain Hibernate access to the PGT warnings stored with proposals. */
public abstract class BasePgtMessagesDAO extends _RootDAO {

  private static PgtMessagesDAO instance;

  public static PgtMessagesDAO getInstance() {
    if (instance == null) {
      instance = new PgtMessagesDAO();
    }
    return instance;
  }

  /**
   * Returns the identifier Hibernate gives the new record.
   */
  public java.io.Serializable save(PgtMessages m, Session s) throws HibernateException {
    return s.save(m);
  }

  /**
   * Reattaches a record to the session so its changes are written when the session flushes.
   */
  public void update(PgtMessages m, Session s) throws HibernateException {
    s.update(m);
  }
}
