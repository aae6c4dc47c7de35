package daltaDor;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Reports each edit of a table cell that changed its value to an Action. The ActionEvent's source
 * is a TableCellListener holding the edited cell's model row and column and its old and new
 * values.
 */
public class TableCellListener implements PropertyChangeListener, Runnable {
    private final JTable table;
    private final Action action;
    private int row;
    private int column;
    private Object oldValue;
    private Object newValue;

    public TableCellListener(JTable table, Action action) {
        this.table = table;
        this.action = action;
        table.addPropertyChangeListener(this);
    }

    private TableCellListener(JTable table, int row, int column, Object oldValue, Object newValue) {
        this.table = table;
        this.action = null;
        this.row = row;
        this.column = column;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public int getRow() { return row; }
    public int getColumn() { return column; }
    public Object getOldValue() { return oldValue; }
    public Object getNewValue() { return newValue; }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        if ("tableCellEditor".equals(e.getPropertyName())) {
            if (table.isEditing()) {
                // editing starts: remember the cell and its value (run later, once the editor has it)
                SwingUtilities.invokeLater(this);
            } else {
                newValue = table.getModel().getValueAt(row, column);
                if (newValue == null ? oldValue != null : !newValue.equals(oldValue)) {
                    TableCellListener tcl = new TableCellListener(table, row, column, oldValue, newValue);
                    action.actionPerformed(new ActionEvent(tcl, ActionEvent.ACTION_PERFORMED, ""));
                }
            }
        }
    }

    @Override
    public void run() {
        row = table.convertRowIndexToModel(table.getEditingRow());
        column = table.convertColumnIndexToModel(table.getEditingColumn());
        oldValue = table.getModel().getValueAt(row, column);
        newValue = null;
    }
}
