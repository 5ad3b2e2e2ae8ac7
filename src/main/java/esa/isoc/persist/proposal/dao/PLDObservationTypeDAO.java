package esa.isoc.persist.proposal.dao;

import esa.isoc.persist.proposal.dao.base.BasePLDObservationTypeDAO;

/** Data access for {@link esa.isoc.persist.proposal.PLDObservationType}; the plain calls are inherited. */
public class PLDObservationTypeDAO extends BasePLDObservationTypeDAO {
}
