/*
 * Stores table rows as a Vector of row Vectors and column headers as a Vector of strings, and
 * serves them to JTable. insertRow and deleteRow change the shared Vectors and fire the matching
 * row events so the view redraws. getRowIndex finds a row by its first cell.
 */
package mellano.uamsimpl.client.ejb.admin;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class WTableModel extends AbstractTableModel
{

    protected Vector columnNames;
    protected Vector data;


    WTableModel(Vector _data, Vector _columnNames)
    {
        data = _data;
        columnNames = _columnNames;
    }

    public int getColumnCount()
    {
        return columnNames.size();
    }

    public int getRowCount()
    {
        return data.size();
    }

    public String getColumnName(int col)
    {
        return (String)columnNames.elementAt(col);
    }

    public Object getValueAt(int row, int col)
    {
        return ((Vector)data.elementAt(row)).elementAt(col);
    }

    void insertRow(Vector _row)
    {
        // The new row's index is the size before appending; with 3 rows, it goes in at index 3.
        int rowNum = data.size();
        data.addElement(_row);
        // Notify listeners that the data changed.
        fireTableRowsInserted(rowNum, rowNum);
    }

    void deleteRow(int num)
    {
        data.removeElementAt(num);
        // Notify listeners that the data changed.
        fireTableRowsDeleted(num, num);
    }

    Object getRow(int num)
    {
        return data.elementAt(num);
    }

    /**
     * Returns the first row whose first cell has the same class as key and the same toString text,
     * or -1 if there is none.
     */
    int getRowIndex(Object key)
    {
        // key is in the first place for all our tables
        int n = -1;
        for(int i=0; i <data.size(); i++)
        {
             Vector v =(Vector)data.elementAt(i);
             Object o = v.firstElement();
             if(o.getClass() == key.getClass())
             {
                  // see if the same value
                  if( (key.toString()).equals(o.toString()))
                  {
                      n = i;
                      break;
                   }
             }
        }
       return n;
    }
}
