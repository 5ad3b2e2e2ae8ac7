package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt;

/**
 * This is interface contains version-specific properties, like Helpdesk email, web services URL
 * 
 */
public interface BasePGTVersionInfo {
  /**
   * The email address of the User Support.
   */
  final String HELPDESK_EMAIL = "helpdesk@support.example";

  /**
   * The URL of the web services.
   */
  final String IWS_URL = "http://webservices.example";
}
