/*
 * Tests whether an observation exists and deletes one after its commands. Both queries take the
 * proposal ID and the observation number as two strings.
 */
package esa.isoc.persist.proposal.dao;

import esa.isoc.persist.proposal.ObservationId;
import esa.isoc.persist.proposal.dao.base.BaseObservationDAO;
import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.type.Type;

/** Data access for observations: whether one exists, and deep deletes. */
public class ObservationDAO extends BaseObservationDAO {

  private static final Type[] KEY_TYPES = {Hibernate.STRING, Hibernate.STRING};

  public boolean exists(String propId, String obsno, Session s) throws HibernateException {
    // Counts the rows rather than loading them; any count above zero means the observation exists.
    return count(s.find("select count(*) from Observation o where o.id.propId = ? and o.id.obsno = ?",
        new Object[] {propId, obsno}, KEY_TYPES)) > 0;
  }

  /** Deletes an observation with its commands and their parameters. */
  public void deleteDeeply(ObservationId id, Session s) throws HibernateException {
    // Removes the commands by query before the observation itself is loaded and deleted.
    s.delete("from Command c where c.id.proposalId = ? and c.id.observationNumber = ?",
        new Object[] {id.getPropId(), id.getObsno()}, KEY_TYPES);
    s.delete(load(id, s));
  }
}
