package esa.isoc.persist.dao;

import esa.isoc.persist.dao.base.BaseDomainDAO;

/** Data access for {@link esa.isoc.persist.Domain} entries; the plain calls are inherited. */
public class DomainDAO extends BaseDomainDAO {
}
