package esa.isoc.persist.proposal.dao;

import esa.isoc.persist.proposal.dao.base.BaseSourceStatusDAO;

/** Data access for {@link esa.isoc.persist.proposal.SourceStatus}; the plain calls are inherited. */
public class SourceStatusDAO extends BaseSourceStatusDAO {
}
