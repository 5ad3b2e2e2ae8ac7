/*
 * Swing table model over ProposalInfo rows loaded once when the model is created. The subscription
 * check-box column is the only editable cell. Edits write through to the shared ProposalInfo
 * objects. setAssociations and getAssociations convert between those subscription flags and a list
 * of proposal IDs, and each bulk change fires a full table refresh.
 */
package esa.isoc.pgt.model;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import nl.galsara.estec.isoc.pgt.proposals.ProposalInfo;

public class ProposalInfoTableModel extends AbstractTableModel
{
    private String columns[]  =
    {
        "Subscribe", "ID", "Proposal Title", "Russian"
    };
    
    private List<ProposalInfo> proposals = ProposalInfo.load();
    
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
        return proposals.size();
    }
    
    public Object getValueAt(int r, int c)
    {
        ProposalInfo pi = proposals.get(r);
        switch (c)
        {
            case 0:
                return new Boolean(pi.isSubscribed());
            case 1:
                return pi.getId();
            case 2:
                return pi.getTitle();
            case 3:
                return pi.isRussian();
            default: return "";
        }
    }
    
    /**
     * Column 3 is never written here, and isCellEditable limits edits to column 0.
     */
    public void setValueAt(Object o, int r, int c)
    {
        ProposalInfo pi = proposals.get(r);
        switch (c)
        {
            case 0: pi.setSubscribed((Boolean) o); break;
            case 1: pi.setId(o.toString());        break;
            case 2: pi.setTitle(o.toString());     break;
        }
        fireTableCellUpdated(r, c);
    }
    
    /**
     * The column type comes from row 0's value, so JTable renders column 0 (Boolean) as a check
     * box; at least one row must exist.
     */
    public Class getColumnClass(int c)
    {
        return getValueAt(0, c).getClass();
    }
    
    public boolean isCellEditable(int r, int c)
    {
        switch (c)
        {
            case 0:  return true;
            default: return false;
        }
    }
    
    /**
     * Returns the model's own list, not a copy, and changes made through it fire no table events.
     */
    public List<ProposalInfo> getProposalInfo()
    {
        return proposals;
    }
    
    public void resetProposalInfo()
    {
        for (ProposalInfo pi : proposals)
        {
            pi.setSubscribed(false);
        }
        fireTableDataChanged();
    }

    /**
     * Each row becomes subscribed exactly when its ID is in assoc, and IDs with no row are
     * ignored. Example: assoc [A, C] over rows A, B leaves A subscribed and B not.
     */
    public void setAssociations(List<String> assoc)
    {
        for (ProposalInfo pi : proposals)
        {
            pi.setSubscribed(assoc.contains(pi.getId()));
        }
        fireTableDataChanged();
    }
    
    /**
     * Inverse of setAssociations: returns the subscribed IDs in row order.
     */
    public List<String> getAssociations()
    {
        List<String> assoc = new ArrayList<String>();
        for (ProposalInfo pi : proposals)
        {
            if (pi.isSubscribed()) assoc.add(pi.getId());
        }
        return assoc;
    }
}
