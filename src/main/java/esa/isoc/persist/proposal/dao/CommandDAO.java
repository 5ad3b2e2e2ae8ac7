package esa.isoc.persist.proposal.dao;

import esa.isoc.persist.proposal.dao.base.BaseCommandDAO;

/** Data access for {@link esa.isoc.persist.proposal.Command}; the plain calls are inherited. */
public class CommandDAO extends BaseCommandDAO {
}
