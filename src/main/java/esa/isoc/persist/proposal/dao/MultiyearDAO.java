package esa.isoc.persist.proposal.dao;

import esa.isoc.persist.proposal.Multiyear;
import esa.isoc.persist.proposal.dao.base.BaseMultiyearDAO;
import java.util.List;
import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/** Data access for the links between multi-year proposals and their follow-ups. */
public class MultiyearDAO extends BaseMultiyearDAO {

  /** The links in which this proposal is the follow-up (a scratch proposal or a confirmation). */
  public List<Multiyear> findMultiyearForConfirmation(String id, Session s) throws HibernateException {
    return find("from Multiyear m where m.id.my_id = ?", id, s);
  }

  /** The follow-ups of this multi-year proposal, a confirmation before a "66" scratch proposal. */
  public List<Multiyear> findConfirmationForMultiyear(String id, Session s) throws HibernateException {
    return find("from Multiyear m where m.id.propId = ? order by m.id.my_id", id, s);
  }

  /** The follow-ups of this multi-year proposal; the scratch proposals are those starting "66". */
  public List<Multiyear> findScratchForMultiyear(String id, Session s) throws HibernateException {
    return find("from Multiyear m where m.id.propId = ?", id, s);
  }

  @SuppressWarnings("unchecked")
  private List<Multiyear> find(String query, String id, Session s) throws HibernateException {
    return s.find(query, id, Hibernate.STRING);
  }
}
