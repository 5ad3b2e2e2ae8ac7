/*
 * Gives one shared PLDPatternDAO and a typed load of a pattern by its String key within the
 * caller's session.
 */
package esa.isoc.persist.proposal.dao.base;

import esa.isoc.persist.dao._RootDAO;
import esa.isoc.persist.proposal.PLDPattern;
import esa.isoc.persist.proposal.dao.PLDPatternDAO;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/** Plain Hibernate access to {@link PLDPattern}s, by PGT dither key. */
public abstract class BasePLDPatternDAO extends _RootDAO {

  private static PLDPatternDAO instance;

  public static PLDPatternDAO getInstance() {
    if (instance == null) {
      instance = new PLDPatternDAO();
    }
    return instance;
  }

  /**
   * Casts the generic result of _RootDAO's load, which looks the row up by PLDPattern.class and
   * the key.
   */
  public PLDPattern load(String id, Session s) throws HibernateException {
    return (PLDPattern) load(PLDPattern.class, id, s);
  }
}
