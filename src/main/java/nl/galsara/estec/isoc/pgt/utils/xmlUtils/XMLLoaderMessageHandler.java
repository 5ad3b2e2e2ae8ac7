package nl.galsara.estec.isoc.pgt.utils.xmlUtils;

public interface XMLLoaderMessageHandler {
	
	/**
	 * This method is used to handle information messages in the XML loader
	 * corresponding to different implementations.
	 * @param msg Message text.
	 */
    public void handleInformationMessage( String msg );
    
    /**
	 * This method is used to handle error messages in the XML loader
	 * corresponding to different implementations.
	 * @param msg Message text.
	 */
	public void handleErrorMessage( String msg );

}
