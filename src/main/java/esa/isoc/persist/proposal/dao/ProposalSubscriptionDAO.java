package esa.isoc.persist.proposal.dao;

import esa.isoc.persist.proposal.dao.base.BaseProposalDAO;
import esa.isoc.persist.proposal.dao.base.BaseProposalSubscriptionDAO;
import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/** Data access for subscriptions: new IDs, their sources and deep deletes. */
public class ProposalSubscriptionDAO extends BaseProposalSubscriptionDAO {

  /** A new ID for a subscription (PGT type PROP_TYPE_KEYPROG), from the shared sequence. */
  public String nextSubscriptionID(Session s) throws HibernateException {
    return BaseProposalDAO.getInstance().getNewId("PROP_TYPE_KEYPROG", s);
  }

  /** Deletes the sources of a subscription. */
  public void deleteSources(String id, Session s) throws HibernateException {
    s.delete("from SubscriptionSource src where src.subscription.id = ?", id, Hibernate.STRING);
  }

  /** Deletes a subscription with its sources, its coordinated time and its associations. */
  public void deleteDeeply(String id, Session s) throws HibernateException {
    s.flush();
    s.evict(load(id, s));
    ProposalDAO.execute(s, "delete from subscr_source where subscr_id = ?", id);
    ProposalDAO.deleteRows(id, s);
  }
}
