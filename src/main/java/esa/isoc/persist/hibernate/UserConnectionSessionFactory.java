package esa.isoc.persist.hibernate;

import java.sql.Connection;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

/**
 * Opens Hibernate sessions on one JDBC connection that the application supplies, so that every
 * session, the proposal locks and the raw SQL share that connection and its transaction.
 */
public class UserConnectionSessionFactory {

  private static UserConnectionSessionFactory instance;

  private Connection connection;

  private SessionFactory sessionFactory;

  public static UserConnectionSessionFactory getInstance() {
    if (instance == null) {
      instance = new UserConnectionSessionFactory();
    }
    return instance;
  }

  /** Null until {@link #setConnection} has been called. */
  public Connection getConnection() {
    return connection;
  }

  public void setConnection(Connection connection) {
    this.connection = connection;
  }

  public SessionFactory getSessionFactory() {
    return sessionFactory;
  }

  public void setSessionFactory(SessionFactory sessionFactory) {
    this.sessionFactory = sessionFactory;
  }

  /** A new session on the shared connection; closing it leaves the connection open. */
  public Session openSession() throws HibernateException {
    return getSessionFactory().openSession(getConnection());
  }
}
