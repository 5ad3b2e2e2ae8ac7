package esa.isoc.persist.proposal.dao;

import esa.isoc.persist.proposal.ProposalCategory;
import esa.isoc.persist.proposal.dao.base.BaseProposalCategoryDAO;
import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/** Data access for proposal categories, found by their PGT key. */
public class ProposalCategoryDAO extends BaseProposalCategoryDAO {

  /** The category for a PGT key such as PROP_CAT_AGN, or null. */
  public ProposalCategory loadByPldKey(String key, Session s) throws HibernateException {
    return (ProposalCategory) first(s.find("from ProposalCategory c where c.pldKey = ?", key, Hibernate.STRING));
  }
}
