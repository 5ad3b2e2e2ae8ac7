package esa.isoc.persist.proposal.dao.base;

import esa.isoc.persist.dao._RootDAO;
import esa.isoc.persist.proposal.Command;
import esa.isoc.persist.proposal.CommandId;
import esa.isoc.persist.proposal.dao.CommandDAO;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/** Plain Hibernate access to {@link Command}s. */
public abstract class BaseCommandDAO extends _RootDAO {

  private static CommandDAO instance;

  public static CommandDAO getInstance() {
    if (instance == null) {
      instance = new CommandDAO();
    }
    return instance;
  }

  public Command load(CommandId id, Session s) throws HibernateException {
    return (Command) load(Command.class, id, s);
  }

  /** Saves a new command, or updates a stored one; its parameters go with it. */
  public void saveOrUpdate(Command c, Session s) throws HibernateException {
    s.saveOrUpdate(c);
  }
}
