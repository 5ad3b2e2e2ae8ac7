package esa.isoc.persist.proposal.dao;

import esa.isoc.persist.proposal.dao.base.BaseProposalStatusDAO;

/** Data access for {@link esa.isoc.persist.proposal.ProposalStatus}; the plain calls are inherited. */
public class ProposalStatusDAO extends BaseProposalStatusDAO {
}
