package esa.isoc.persist.proposal.dao;

import esa.isoc.persist.proposal.dao.base.BasePgtMessagesDAO;
import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/** Data access for the PGT warnings stored with proposals. */
public class PgtMessagesDAO extends BasePgtMessagesDAO {

  /** Whether warnings are stored for this proposal; counts them, so that nothing is loaded. */
  public boolean exists(String propId, Session s) throws HibernateException {
    return count(s.find("select count(*) from PgtMessages m where m.propId = ?", propId, Hibernate.STRING)) > 0;
  }
}
