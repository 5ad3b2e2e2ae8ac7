package esa.isoc.persist.iodb.dao;

import esa.isoc.persist.iodb.dao.base.BaseEDDAO;

/** Data access for {@link esa.isoc.persist.iodb.ED}; the plain calls are inherited. */
public class EDDAO extends BaseEDDAO {
}
