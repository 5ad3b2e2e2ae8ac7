package esa.isoc.persist.proposal.dao;

import esa.isoc.persist.Domain;
import esa.isoc.persist.proposal.dao.base.BaseProposalDAO;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.List;
import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.JDBCException;
import net.sf.hibernate.Session;
import net.sf.hibernate.engine.SessionImplementor;

/**
 * Data access for normal proposals: new IDs, deep deletes and the search by ID prefix. A
 * proposal ID is the current AO of its type (domain entry isoc.AO.&lt;type&gt;), the type
 * character and a 4-digit number from the sequence all types share, e.g. "2020015".
 */
public class ProposalDAO extends BaseProposalDAO {

  /**
   * A new ID for a proposal of this PGT type, e.g. PROP_TYPE_OPEN_TIME.
   *
   * @throws HibernateException if the type or its current AO is not in the database
   */
  public String getNewId(String propTypeKey, Session s) throws HibernateException {
    Object type = select(s, "select code from prop_type where pld_key = ?", propTypeKey);
    if (type == null) {
      throw new HibernateException("Unknown proposal type " + propTypeKey);
    }
    String ao = ((Domain) s.load(Domain.class, "isoc.AO." + type)).getValue();
    return ao + type + new DecimalFormat("0000").format(nextValue(s, "prop_seq"));
  }

  /** A new ID for a multi-year scratch proposal: the prefix ("66" and the AO) and 3 digits. */
  public String nextMultiYearID(String prefix, Session s) throws HibernateException {
    return prefix + new DecimalFormat("000").format(nextValue(s, "multiyear_seq"));
  }

  /** The normal proposals whose ID begins with this text. */
  public List<?> findAllWhereIdBeginsWith(String id, Session s) throws HibernateException {
    return s.find("from Proposal p where p.id like ?", id + "%", Hibernate.STRING);
  }

  /**
   * Deletes a normal proposal with its observations, their commands and parameters, its
   * coordinated time and its links to subscriptions.
   */
  public void deleteDeeply(String id, Session s) throws HibernateException {
    s.flush();
    s.evict(load(id, s));
    execute(s, "delete from command_param where prop_id = ?", id);
    execute(s, "delete from command where prop_id = ?", id);
    execute(s, "delete from obs where prop_id = ?", id);
    deleteRows(id, s);
  }

  /**
   * Deletes the row of an evicted proposal with its coordinated time and associations. This is
   * done in SQL because the loader saves a new proposal under the same ID in the same session, and
   * a session that deleted an entity itself writes null for every later reference to its ID.
   */
  static void deleteRows(String id, Session s) throws HibernateException {
    execute(s, "delete from prop_coord_time where prop_id = ?", id);
    execute(s, "delete from prop_assoc where prop_id = ? or subscr_id = ?", id, id);
    execute(s, "delete from prop where id = ?", id);
  }

  private static long nextValue(Session s, String sequence) throws HibernateException {
    String sql = ((SessionImplementor) s).getFactory().getDialect().getSequenceNextValString(sequence);
    return ((Number) select(s, sql)).longValue();
  }

  /** The first column of the first row of a query, or null. */
  private static Object select(Session s, String sql, String... parameters) throws HibernateException {
    try {
      PreparedStatement st = prepare(s, sql, parameters);
      try {
        ResultSet r = st.executeQuery();
        return r.next() ? r.getObject(1) : null;
      } finally {
        st.close();
      }
    } catch (SQLException e) {
      throw new JDBCException("Could not run " + sql, e);
    }
  }

  static void execute(Session s, String sql, String... parameters) throws HibernateException {
    try {
      PreparedStatement st = prepare(s, sql, parameters);
      try {
        st.executeUpdate();
      } finally {
        st.close();
      }
    } catch (SQLException e) {
      throw new JDBCException("Could not run " + sql, e);
    }
  }

  private static PreparedStatement prepare(Session s, String sql, String... parameters)
      throws HibernateException, SQLException {
    PreparedStatement st = s.connection().prepareStatement(sql);
    for (int i = 0; i < parameters.length; i++) {
      st.setString(i + 1, parameters[i]);
    }
    return st;
  }
}
