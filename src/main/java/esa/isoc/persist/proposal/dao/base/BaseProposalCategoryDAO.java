/*
 * Keeps one shared ProposalCategoryDAO; this base adds no typed calls of its own, so queries come
 * from _RootDAO or the subclass.
 */
package esa.isoc.persist.proposal.dao.base;

import esa.isoc.persist.dao._RootDAO;
import esa.isoc.persist.proposal.ProposalCategory;
import esa.isoc.persist.proposal.dao.ProposalCategoryDAO;

/** Plain Hibernate access to {@link ProposalCategory}s. */
public abstract class BaseProposalCategoryDAO extends _RootDAO {

  private static ProposalCategoryDAO instance;

  /**
   * Created lazily on the first call.
   */
  public static ProposalCategoryDAO getInstance() {
    if (instance == null) {
      instance = new ProposalCategoryDAO();
    }
    return instance;
  }
}
