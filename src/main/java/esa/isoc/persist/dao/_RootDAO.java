package esa.isoc.persist.dao;

import java.io.Serializable;
import java.util.List;

import esa.isoc.persist.hibernate.UserConnectionSessionFactory;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/**
 * Root of the data access objects: holds the session factory given at start-up and the plain
 * Hibernate calls the DAOs share. A call without a session opens its own one on the shared
 * connection and closes it afterwards.
 */
public abstract class _RootDAO {

  private static UserConnectionSessionFactory sessionFactory;

  public static void initialize(UserConnectionSessionFactory factory) {
    sessionFactory = factory;
  }

  protected Session createSession() throws HibernateException {
    return sessionFactory.openSession();
  }

  protected void closeSession(Session s) throws HibernateException {
    s.close();
  }

  /** Throws ObjectNotFoundException when there is no such row. */
  protected Object load(Class<?> c, Serializable id, Session s) throws HibernateException {
    return s.load(c, id);
  }

  protected Object load(Class<?> c, Serializable id) throws HibernateException {
    Session s = createSession();
    try {
      return load(c, id, s);
    } finally {
      closeSession(s);
    }
  }

  /** Deletes the row with this id, after loading it. */
  protected void delete(Class<?> c, Serializable id, Session s) throws HibernateException {
    s.delete(load(c, id, s));
  }

  /** The first result of a query, or null when there is none. */
  protected static Object first(List<?> results) {
    return results.isEmpty() ? null : results.get(0);
  }

  /** The number a "select count(*)" query gives. */
  protected static int count(List<?> results) {
    return ((Number) results.get(0)).intValue();
  }
}
