/*
 * Editable Swing table model over an initially empty list of SourceListItem rows, showing name,
 * right ascension and declination. Cell edits pass the text to the item's string setters, which
 * rebuild the coordinate objects. Rows are added or removed through the live list returned by
 * sourceItems.
 */
package esa.isoc.pgt.model;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SourceListTableModel extends AbstractTableModel
{
    private String columns[]  =
    {
        "Source name", "RA (J2000) hr:min:sec", "DEC (J2000) deg:arcmin:arcsec"
    };
    
    private List<SourceListItem> sources = new ArrayList<SourceListItem>();
    
    public String getColumnName(int c)
    {
        return columns[c];
    }

    public int getColumnCount()
    {
        return columns.length;
    }

    public int getRowCount()
    {
        return sources.size();
    }
    
    public Object getValueAt(int r, int c)
    {
        SourceListItem source = sources.get(r);
        switch (c)
        {
            case 0:
                return source.getName();
            case 1:
                // Returns the HMS object itself; setValueAt turns edits back into one through its
                // string form.
                return source.getRa();
            case 2:
                return source.getDec();
            default: return "";
        }
    }
    
    public void setValueAt(Object o, int r, int c)
    {
        SourceListItem source = sources.get(r);
        switch (c)
        {
            case 0: source.setName(o.toString()); break;
            case 1: source.setRa(o.toString());   break;
            case 2: source.setDec(o.toString());  break;
        }
        fireTableCellUpdated(r, c);
    }
    
    public Class getColumnClass(int c)
    {
        // Takes the type from row 0, so at least one row must exist.
        return getValueAt(0, c).getClass();
    }
    
    public boolean isCellEditable(int r, int c)
    {
        switch (c)
        {
            case 0:  return true;
            case 1:  return true;
            case 2:  return true;
            default: return false;
        }
    }
    
    /**
     * Changes made through this list fire no table events by themselves.
     */
    public List<SourceListItem> sourceItems()
    {
        return sources;
    }
}
