/*
 * Adds typed save and delete for multi-year links to _RootDAO, with one shared MultiyearDAO
 * reached through getInstance; both calls run in the caller's session.
 */
package esa.isoc.persist.proposal.dao.base;

import esa.isoc.persist.dao._RootDAO;
import esa.isoc.persist.proposal.Multiyear;
import esa.isoc.persist.proposal.MultiyearId;
import esa.isoc.persist.proposal.dao.MultiyearDAO;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/** Plain Hibernate access to multi-year links. */
public abstract class BaseMultiyearDAO extends _RootDAO {

  private static MultiyearDAO instance;

  public static MultiyearDAO getInstance() {
    if (instance == null) {
      instance = new MultiyearDAO();
    }
    return instance;
  }

  /**
   * Returns the identifier Hibernate records for the new link.
   */
  public java.io.Serializable save(Multiyear m, Session s) throws HibernateException {
    return s.save(m);
  }

  /**
   * Passes the class and the MultiyearId key to _RootDAO's generic delete.
   */
  public void delete(MultiyearId id, Session s) throws HibernateException {
    delete(Multiyear.class, id, s);
  }
}
