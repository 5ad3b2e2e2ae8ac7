package esa.isoc.persist.proposal.dao;

import esa.isoc.persist.proposal.Instrument;
import esa.isoc.persist.proposal.dao.base.BaseInstrumentDAO;
import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/** Data access for instruments, found by their PGT name. */
public class InstrumentDAO extends BaseInstrumentDAO {

  /** The instrument with this name (IBIS, SPI, JEMX1, JEMX2 or OMC), or null. */
  public Instrument loadWithName(String name, Session s) throws HibernateException {
    return (Instrument) first(s.find("from Instrument i where i.name = ?", name, Hibernate.STRING));
  }
}
