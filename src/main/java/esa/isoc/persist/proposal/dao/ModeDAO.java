package esa.isoc.persist.proposal.dao;

import esa.isoc.persist.proposal.Instrument;
import esa.isoc.persist.proposal.Mode;
import esa.isoc.persist.proposal.dao.base.BaseModeDAO;
import java.util.List;
import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/** Data access for instrument modes. */
public class ModeDAO extends BaseModeDAO {

  /** The modes of an instrument, in a session of their own. */
  @SuppressWarnings("unchecked")
  public List<Mode> findForInstrument(Instrument instrument) throws HibernateException {
    Session s = createSession();
    try {
      return s.find("from Mode m where m.id.instrumentId = ?", instrument.getId(), Hibernate.STRING);
    } finally {
      closeSession(s);
    }
  }
}
