/*
 * Gives one shared ProposalStatusDAO and a typed load of a status code by its String key in the
 * caller's session; ProposalStatusDAO adds nothing to it.
 */
package esa.isoc.persist.proposal.dao.base;

import esa.isoc.persist.dao._RootDAO;
import esa.isoc.persist.proposal.ProposalStatus;
import esa.isoc.persist.proposal.dao.ProposalStatusDAO;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/** Plain Hibernate access to {@link ProposalStatus} codes. */
public abstract class BaseProposalStatusDAO extends _RootDAO {

  private static ProposalStatusDAO instance;

  public static ProposalStatusDAO getInstance() {
    if (instance == null) {
      instance = new ProposalStatusDAO();
    }
    return instance;
  }

  /**
   * Casts the generic result of _RootDAO's load; the class argument decides which mapped entity is
   * read.
   */
  public ProposalStatus load(String id, Session s) throws HibernateException {
    return (ProposalStatus) load(ProposalStatus.class, id, s);
  }
}
