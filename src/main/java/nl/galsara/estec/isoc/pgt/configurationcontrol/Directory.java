/*
 * Maps directory type names to paths from two parallel arrays; the constructor fills a hashtable
 * that getDirPath reads, while the getters return the arrays as given.
 */
package nl.galsara.estec.isoc.pgt.configurationcontrol;

import java.util.Hashtable;

public class Directory {

  protected String[] dirType;
  private String[] dirPath;
  protected Hashtable hashtable;
	
  public String[] getDirTypes(){
		
   return dirType;
  }
 
  public String[] getDirPaths(){
		
   return dirPath;
  }

  public String getDirPath(String type) {
    // Yields null when the type was never passed to the constructor.
    return (String)hashtable.get(type);
  }
  
  public Directory(String[] types, String[] paths){
	
    this.dirType = types;
    this.dirPath = paths;
    this.hashtable = new Hashtable();
    // Bounded by the types array, so paths must be at least as long; a duplicate type keeps its
    // last path, and a null entry makes Hashtable throw NullPointerException.
    for (int i = 0; i < this.dirType.length; i++)
      hashtable.put(types[i], paths[i]);
 }
}
