package esa.isoc.persist.proposal.dao;

import esa.isoc.persist.proposal.SourceExtentType;
import esa.isoc.persist.proposal.dao.base.BaseSourceExtentTypeDAO;
import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/** Data access for source extent types, found by their PGT key. */
public class SourceExtentTypeDAO extends BaseSourceExtentTypeDAO {

  /** The extent type for a PGT key such as SRC_EXT_POINT, or null. */
  public SourceExtentType loadWithPldKey(String key, Session s) throws HibernateException {
    return (SourceExtentType) first(s.find("from SourceExtentType t where t.pldKey = ?", key, Hibernate.STRING));
  }
}
