/*
 * Wraps another ConfirmationCodeService and refuses every verification for five minutes once more
 * than two consecutive attempts have failed. One counter and one deadline are shared by every
 * proposal checked through the instance.
 */
package esa.isoc.pgt.model;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LockingOutCodeServiceImpl implements ConfirmationCodeService
{
   private static final Log log = LogFactory.getLog( LockingOutCodeServiceImpl.class );

   private ConfirmationCodeService delegate;
   private AtomicInteger failedAttempts = new AtomicInteger( 0 );
   private long lockedOutUntil = 0l;


   public LockingOutCodeServiceImpl( ConfirmationCodeService service )
   {
      if( service == null )
      {
         throw new NullPointerException( "Can't accept null service" );
      }
      this.delegate = service;
   }

   public boolean verifyCode( String propno, String code )
   {

      // Locking starts with the third failure, and the deadline falls five minutes after the last
      // failure. Calls rejected here neither reach the delegate nor extend the deadline.
      if( failedAttempts.get() > 2 && System.currentTimeMillis() < lockedOutUntil )
      {
         log.info( "You are locked out after " + failedAttempts.get() + " failed attempts" );
         return false;
      }

      boolean result = delegate.verifyCode( propno, code );

      // After the deadline passes the counter is still above two, so one more wrong code locks the
      // instance out again at once.
      if( !result )
      {
         failedAttempts.incrementAndGet();
         lockedOutUntil = System.currentTimeMillis() + 5 * 60 * 1000;

      }
      else
      {
         // if we got it right, we can reset the lockout
         failedAttempts.set( 0 );
      }

      return result;
   }
}
