/*
 * Holds one row of a source list: a name plus right ascension and declination values. The setters
 * used by table editing take strings and build HMS and DMS objects from them.
 */
package esa.isoc.pgt.model;

public class SourceListItem
{
    private String name;
    private HMS ra;
    private DMS dec;
    
    public SourceListItem()
    {
        
    }
    
    public SourceListItem(String n, HMS r, DMS d)
    {
        name = n;
        ra   = r;
        dec  = d;
    }

    public DMS getDec()
    {
        return dec;
    }

    public void setDec(String sdec)
    {
        this.dec = new DMS(sdec);
    }

    public String getName()
    {
        // The stored name stays complete; only the value read back is cut to its first 20
        // characters.
        return name.length() > 20 ? name.substring(0, 20) : name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public HMS getRa()
    {
        return ra;
    }

    public void setRa(String ra)
    {
        this.ra = new HMS(ra);
    }
}
