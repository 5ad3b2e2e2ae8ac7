package nl.galsara.estec.isoc.pgt.taskmanagement.pldtask;

import esa.isoc.persist.hibernate.UserConnectionSessionFactory;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Data access for the proposal locking logic implemented in the isoc_lock database package.
 */
public class Lock {

	/**
	 * Single shared instance: the statements are prepared once in the constructor and then reused
	 * by every call.
	 */
	private static Lock instance;

	/**
	 * JDBC escape syntax for stored procedure calls. Parameter 1 is the proposal id, and parameter
	 * 2 of request_prop is the numeric OUT result.
	 */
	private static String requestPropSQL = "{call isoc_lock.request_prop(?,?)}";
	private static String releasePropSQL = "{call isoc_lock.release_prop(?)}";

	/**
	 * Both placeholders receive the proposal id. A row matches when the id occurs in name at or
	 * after position 7 and the 7 characters taken from there equal it, so only 7-character ids can
	 * match.
	 */
	private static String blockingPropUserSQL = 
		"select unique username from v_isoc_lock where substr(name,instr(name,?,7),7) = ?";

	/**
	 * The statements hold their bound parameters between calls, which is why every method using
	 * them is synchronized.
	 */
	private CallableStatement requestProp, releaseProp;
	private PreparedStatement blockingPropUser;

	private UserConnectionSessionFactory sessionFactory;
	private final static Log log = LogFactory.getLog(Lock.class.getName());

	private Lock(UserConnectionSessionFactory _sessionFactory) {
		try {
			// Prepare the statements to speed up access
			sessionFactory = _sessionFactory;
			requestProp = sessionFactory.getConnection().prepareCall(requestPropSQL);
			// The OUT parameter must be registered before execute so that getInt(2) can read it
			// afterwards.
			requestProp.registerOutParameter(2, Types.NUMERIC);
			releaseProp = sessionFactory.getConnection().prepareCall(releasePropSQL);
			blockingPropUser = sessionFactory.getConnection().prepareStatement(blockingPropUserSQL);
		}
		catch (Exception e) {
			final String msg = "Unable to create instance of " + this.getClass().getName() + " because of the following "
					+ e.getClass().getName() + ": " + e.getMessage();
			log.error(msg, e);
			// Any failure while preparing aborts construction, so no instance is ever returned
			// with unprepared statements.
			throw new RuntimeException(msg);
		}
	}

	/**
	 * The factory is used only on the first call. Later calls return the existing instance
	 * whatever factory they pass.
	 */
	public static synchronized Lock getInstance(UserConnectionSessionFactory sessionFactory) {
		if (instance == null) {
			instance = new Lock(sessionFactory);
		}
		return instance;
	}

	/**
	 * Get a code back from the stored procedure depending on the success of the lock request
	 * 
	 * The return codes 0 and 4 are treated as a successful lock; any other code means the lock
	 * has not been acquired.
	 * 
	 * @param propId
	 *            the proposal identifier
	 * @return true if the lock has been acquired
	 */
	public synchronized boolean requestProp(String propId) {

		ResultSet r = null;
		boolean lock = false;

		try {
			requestProp.setString(1, propId);
			requestProp.execute();

			int result = requestProp.getInt(2);
			log.debug("Proposal request result: " + result);
			lock = (result == 0 || result == 4);

		}
		catch (SQLException sqle) {
			log.error("Can't lock proposal: " + propId, sqle);
			throw new RuntimeException("Cant't lock proposal: " + propId, sqle);
		}
		finally {
			try {
				// Runs in finally so that no binding is left on the shared statement, even after a
				// failed call.
				requestProp.clearParameters();
				if (r != null) {
					r.close();
				}
			}
			catch (SQLException sql) {
				log.error(sql.getMessage(), sql);
			}
		}
		return lock;
	}

	/**
	 * Releases the proposal lock through the stored procedure. A SQL failure is rethrown as a
	 * RuntimeException.
	 */
	public synchronized void releaseProp(String propId) {

		try {
			releaseProp.setString(1, propId);
			releaseProp.execute();
		}
		catch (SQLException sqle) {
			log.error("Can't release proposal: " + propId, sqle);
			throw new RuntimeException("Cant't release proposal: " + propId, sqle);
		}
		finally {
			try {
				releaseProp.clearParameters();
			}
			catch (SQLException sql) {
				log.error(sql.getMessage(), sql);
			}
		}
	}

	/**
	 * Get the user name of the account locking a proposal
	 * 
	 * @param propId
	 *            proposal identifier
	 * @return the user name of the account locking a proposal
	 */
	public synchronized String getBlockingPropUser(String propId) {

		// Returned when no lock row matches the proposal.
		String result = "unknown";
		ResultSet r = null;

		try {
			blockingPropUser.setString(1, propId);
			blockingPropUser.setString(2, propId);
			r = blockingPropUser.executeQuery();
			// Only the first row is used. If several users match, the one reported depends on the
			// row order the query returns.
			if (r.next()) {
				result = r.getString(1);
			}
		}
		catch (SQLException sqle) {
			log.error("Can't query the active proposal locks for " + propId, sqle);
			throw new RuntimeException("Can't query the active proposal locks for " + propId, sqle);
		}
		finally {
			try {
				blockingPropUser.clearParameters();
				if (r != null) {
					r.close();
				}
			}
			catch (SQLException sql) {
				log.error(sql.getMessage(), sql);
			}
		}

		return result;
	}

}
