package esa.isoc.persist.dao.base;

import esa.isoc.persist.Domain;
import esa.isoc.persist.dao.DomainDAO;
import esa.isoc.persist.dao._RootDAO;
import net.sf.hibernate.HibernateException;

/** Plain Hibernate access to {@link Domain} entries. */
public abstract class BaseDomainDAO extends _RootDAO {

  private static DomainDAO instance;

  public static DomainDAO getInstance() {
    if (instance == null) {
      instance = new DomainDAO();
    }
    return instance;
  }

  /** In a session of its own; throws ObjectNotFoundException for an unknown key. */
  public Domain load(String key) throws HibernateException {
    return (Domain) load(Domain.class, key);
  }
}
