package esa.isoc.persist.proposal.dao.base;

import esa.isoc.persist.dao._RootDAO;
import esa.isoc.persist.proposal.Proposal;
import esa.isoc.persist.proposal.dao.ProposalDAO;
import java.io.Serializable;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/** Plain Hibernate access to normal {@link Proposal}s. */
public abstract class BaseProposalDAO extends _RootDAO {

  private static ProposalDAO instance;

  public static ProposalDAO getInstance() {
    if (instance == null) {
      instance = new ProposalDAO();
    }
    return instance;
  }

  public Proposal load(String id, Session s) throws HibernateException {
    return (Proposal) load(Proposal.class, id, s);
  }

  /** In a session of its own; throws ObjectNotFoundException when there is no such proposal. */
  public Proposal load(String id) throws HibernateException {
    return (Proposal) load(Proposal.class, id);
  }

  public Serializable save(Proposal p, Session s) throws HibernateException {
    return s.save(p);
  }
}
