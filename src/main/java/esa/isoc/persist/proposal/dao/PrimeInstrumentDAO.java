package esa.isoc.persist.proposal.dao;

import esa.isoc.persist.proposal.PrimeInstrument;
import esa.isoc.persist.proposal.dao.base.BasePrimeInstrumentDAO;
import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/** Data access for prime instrument choices, found by their PGT key. */
public class PrimeInstrumentDAO extends BasePrimeInstrumentDAO {

  /** The prime instrument for a PGT key such as PRIME_INST_IBIS, or null. */
  public PrimeInstrument loadWithPldKey(String key, Session s) throws HibernateException {
    return (PrimeInstrument) first(s.find("from PrimeInstrument p where p.pldKey = ?", key, Hibernate.STRING));
  }
}
