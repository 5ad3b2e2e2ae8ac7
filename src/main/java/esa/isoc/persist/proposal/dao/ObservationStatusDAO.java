package esa.isoc.persist.proposal.dao;

import esa.isoc.persist.proposal.dao.base.BaseObservationStatusDAO;

/** Data access for {@link esa.isoc.persist.proposal.ObservationStatus}; the plain calls are inherited. */
public class ObservationStatusDAO extends BaseObservationStatusDAO {
}
