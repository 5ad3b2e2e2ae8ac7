/*
 * Loads event designators by name through one lazily created EDDAO, inside a session that the
 * caller supplies.
 */
package esa.isoc.persist.iodb.dao.base;

import esa.isoc.persist.dao._RootDAO;
import esa.isoc.persist.iodb.ED;
import esa.isoc.persist.iodb.dao.EDDAO;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/** Plain Hibernate access to event designators ({@link ED}). */
public abstract class BaseEDDAO extends _RootDAO {

  private static EDDAO instance;

  public static EDDAO getInstance() {
    if (instance == null) {
      instance = new EDDAO();
    }
    return instance;
  }

  /**
   * The caller opens and closes s; an unknown name throws ObjectNotFoundException.
   */
  public ED load(String id, Session s) throws HibernateException {
    return (ED) load(ED.class, id, s);
  }
}
