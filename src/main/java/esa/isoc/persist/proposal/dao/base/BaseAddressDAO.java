package esa.isoc.persist.proposal.dao.base;

import esa.isoc.persist.dao._RootDAO;
import esa.isoc.persist.proposal.Address;
import esa.isoc.persist.proposal.dao.AddressDAO;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/** Plain Hibernate access to PI {@link Address}es. */
public abstract class BaseAddressDAO extends _RootDAO {

  private static AddressDAO instance;

  public static AddressDAO getInstance() {
    if (instance == null) {
      instance = new AddressDAO();
    }
    return instance;
  }

  /** Saves a new address; an address already in the session stays as it is. */
  public java.io.Serializable save(Address a, Session s) throws HibernateException {
    return s.save(a);
  }
}
