package esa.isoc.persist.proposal.dao;

import esa.isoc.persist.proposal.dao.base.BasePLDPatternDAO;

/** Data access for {@link esa.isoc.persist.proposal.PLDPattern}; the plain calls are inherited. */
public class PLDPatternDAO extends BasePLDPatternDAO {
}
