/*
 * Gives one shared ProposalSubscriptionDAO with a typed load, an eager variant and save, all in
 * the caller's session; ProposalSubscriptionDAO builds on these for new IDs and deep deletes.
 */
package esa.isoc.persist.proposal.dao.base;

import esa.isoc.persist.dao._RootDAO;
import esa.isoc.persist.proposal.ProposalSubscription;
import esa.isoc.persist.proposal.dao.ProposalSubscriptionDAO;
import java.io.Serializable;
import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/** Plain Hibernate access to {@link ProposalSubscription}s. */
public abstract class BaseProposalSubscriptionDAO extends _RootDAO {

  private static ProposalSubscriptionDAO instance;

  public static ProposalSubscriptionDAO getInstance() {
    if (instance == null) {
      instance = new ProposalSubscriptionDAO();
    }
    return instance;
  }

  public ProposalSubscription load(String id, Session s) throws HibernateException {
    return (ProposalSubscription) load(ProposalSubscription.class, id, s);
  }

  /** Loads the subscription with everything it refers to. */
  public ProposalSubscription loadInitialize(String id, Session s) throws HibernateException {
    // load may hand back an uninitialised proxy; Hibernate.initialize fetches its state now, so
    // the object can still be read after the session closes.
    ProposalSubscription p = load(id, s);
    Hibernate.initialize(p);
    return p;
  }

  /**
   * Returns the identifier Hibernate records for the new subscription.
   */
  public Serializable save(ProposalSubscription p, Session s) throws HibernateException {
    return s.save(p);
  }
}
