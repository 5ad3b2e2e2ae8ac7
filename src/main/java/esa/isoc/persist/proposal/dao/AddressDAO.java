package esa.isoc.persist.proposal.dao;

import esa.isoc.persist.proposal.dao.base.BaseAddressDAO;
import java.util.List;
import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.type.Type;

/** Data access for PI addresses, found by surname, e-mail and country. */
public class AddressDAO extends BaseAddressDAO {

  /** The addresses with exactly this surname, e-mail address and country. */
  public List<?> find(String surname, String email, String country, Session s) throws HibernateException {
    return s.find("from Address a where a.surname = ? and a.email = ? and a.country = ?",
        new Object[] {surname, email, country}, new Type[] {Hibernate.STRING, Hibernate.STRING, Hibernate.STRING});
  }
}
